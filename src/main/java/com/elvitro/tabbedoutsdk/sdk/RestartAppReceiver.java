/*
 * Relaunches the app's own launcher activity whenever any broadcast reaches this receiver, doing
 * the work on a new thread after a half-second pause.
 */
package com.elvitro.tabbedoutsdk.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class RestartAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startAction(context);
    }

    private void startAction(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // NEW_TASK is needed because a receiver's context is not an Activity; with
                // CLEAR_TASK the existing task is wiped, so the app starts fresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SystemClock.sleep(500);
                context.startActivity(intent);
            }
        };

               thread.start();
    }
}
