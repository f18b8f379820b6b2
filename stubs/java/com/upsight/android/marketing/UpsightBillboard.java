// Stand-in for com.upsight.android.marketing.UpsightBillboard (Upsight marketing, not served by any registry): a
// billboard reserves its scope until it is destroyed. No marketing server is reached, so no content ever arrives and
// the handler is never asked to show any.
package com.upsight.android.marketing;

import com.upsight.android.UpsightContext;

import java.util.HashSet;
import java.util.Set;

public class UpsightBillboard {
    private static final Set<String> sActiveScopes = new HashSet<>();

    private final String mScope;
    private final Handler mHandler;

    /** What shows a billboard's content: the app takes the default one from UpsightBillboardHandlers. */
    public interface Handler {
    }

    private UpsightBillboard(String scope, Handler handler) {
        mScope = scope;
        mHandler = handler;
    }

    /** Returns null while another billboard holds the same scope, as the real SDK does. */
    public static UpsightBillboard create(UpsightContext upsight, String scope, Handler handler) {
        synchronized (sActiveScopes) {
            if (!sActiveScopes.add(scope)) {
                return null;
            }
        }
        return new UpsightBillboard(scope, handler);
    }

    public void destroy() {
        synchronized (sActiveScopes) {
            sActiveScopes.remove(mScope);
        }
    }
}
