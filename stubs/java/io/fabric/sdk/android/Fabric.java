// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry): keeps the kits the app sets
// up, so each kit can find out whether it was initialized.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static volatile Fabric sInstance;

    private final Context mContext;
    private final Map<Class<? extends Kit>, Kit> mKits = new HashMap<>();

    private Fabric(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Sets Fabric up once per process; later calls keep the first instance, as the real SDK does. */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (sInstance == null) {
                Fabric fabric = new Fabric(context);
                for (Kit kit : kits) {
                    fabric.mKits.put(kit.getClass(), kit);
                }
                sInstance = fabric;
            }
        }
        return sInstance;
    }

    /** The kit of that class, or null before Fabric.with or when it wasn't passed in. */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = sInstance;
        return fabric == null ? null : type.cast(fabric.mKits.get(type));
    }
}
