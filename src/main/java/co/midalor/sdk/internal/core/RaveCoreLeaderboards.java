/*
 * Declares no members; RaveLeaderboardsManagerImpl implements it alongside the public leaderboards
 * interface.
 */
package co.midalor.sdk.internal.core;

public interface RaveCoreLeaderboards {

}
