/*
 * Groups every call that needs a newer Android level than the app's minimum, so callers check the
 * level first and only then reach these methods. The channel and the builder share CHANNEL_ID, so
 * a notification built here lands on the channel created here once that channel is registered with
 * the NotificationManager. checkNotificationApi is the guard to call before either of them,
 * because both constructors exist only from API 26.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Calls to APIs newer than the app's minimum, kept apart from the code that checks the level. */
public final class ApiCompat {
    public static final String CHANNEL_ID = "pos";

    private ApiCompat() {
    }

    /** API 33+ requires saying whether a runtime receiver is exported; this one is not. */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Notification channels need API 26. */
    public static void checkNotificationApi() {
        if (Build.VERSION.SDK_INT < 26) {
            throw new UnsupportedOperationException("Notification channels need API 26");
        }
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "POS", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
