// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry): a service that Fabric.with sets
// up.
package io.fabric.sdk.android;

public abstract class Kit {
}
