package com.selmerio.devoo_pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public final class InstallReceiver extends BroadcastReceiver {
    /**
     * Opens the installer's confirmation screen when a package install or uninstall reports that
     * user action is needed.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both getClass calls only force a NullPointerException on a null argument.
        context.getClass();
        intent.getClass();
        Intent parcelableExtra;
        // The installer needs the user to confirm the action
        if (intent.getIntExtra("android.content.pm.extra.STATUS", -999) == PackageInstaller.STATUS_PENDING_USER_ACTION
                && (parcelableExtra = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT")) != null) {
            // A new task is required to start an activity from a receiver context.
            parcelableExtra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(parcelableExtra);
            } catch (Exception e) {
                Log.e("Install", "conferma", e);
            }
        }
    }
}
