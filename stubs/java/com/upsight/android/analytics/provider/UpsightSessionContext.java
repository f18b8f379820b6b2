// Stand-in for com.upsight.android.analytics.provider.UpsightSessionContext (Upsight, not served by any registry):
// the context handed to the session callbacks before a session starts; the app reads nothing from it.
package com.upsight.android.analytics.provider;

public class UpsightSessionContext {
}
