// Stand-in for com.upsight.android.analytics.session.UpsightSessionInfo (Upsight, not served by any registry): the
// session a callback is about; the app reads nothing from it.
package com.upsight.android.analytics.session;

public class UpsightSessionInfo {
}
