/*
 * Exercises MainActivity's channel methods under Robolectric through the Engine helper, which
 * launches the activity and makes one call, exposing the reply as value, answered, notImplemented
 * or error. Each test sets the platform state through Robolectric shadows and makes the call. It
 * then checks both the answer and the side effect on the window, the package manager,
 * notifications, started intents, tones or speech. The last test drives MethodChannelHandler
 * directly as a ReplyListener.
 */
package com.selmerio.devoo_pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.KeyEventResponseHandler;
import unnamed.MethodChannelHandler;
import unnamed.ReplyListener;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    @Test
    public void launcherStartsMainActivityWithItsChannelHandler() {
        // Resolving the launcher intent checks that the manifest makes MainActivity the entry
        // point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selmerio.devoo_pos");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The registered handler's target must be this very activity instance.
        assertSame(activity, ((MethodChannelHandler) activity.channelHandler).target);
    }

    @Test
    public void appInfoIs64AndInstalledAt() {
        MainActivity activity = Engine.launch();
        Map info = (Map) Engine.call(activity, "appInfo").value;
        // Key order is asserted, so appInfo must answer with an insertion-ordered map.
        assertEquals(Arrays.asList("id", "model", "sdk", "package"), Arrays.asList(info.keySet().toArray()));
        assertEquals(35, info.get("sdk"));
        assertEquals("com.selmerio.devoo_pos", info.get("package"));

        // is64 follows the 64-bit ABI list: one entry answers true, and an empty list answers
        // false.
        ShadowBuild.setSupported64BitAbis(new String[]{"arm64-v8a"});
        assertEquals(true, Engine.call(activity, "is64").value);
        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertEquals(false, Engine.call(activity, "is64").value);

        // installedAt reports the package's lastUpdateTime in milliseconds.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.selmerio.devoo_pos").lastUpdateTime = 1700000000000L;
        assertEquals(1700000000000L, Engine.call(activity, "installedAt").value);
    }

    @Test
    public void openUrlMulticastKeepScreenOnAndLockTask() {
        MainActivity activity = Engine.launch();
        assertEquals(true, Engine.call(activity, "openUrl", "url", "https://example.org/a").value);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        // Without a url the call answers false.
        assertEquals(false, Engine.call(activity, "openUrl").value);

        Engine.call(activity, "multicast", "on", true);
        assertTrue(activity.multicastLock.isHeld());
        // Kept here because the activity drops its own reference once the lock is released.
        android.net.wifi.WifiManager.MulticastLock lock = activity.multicastLock;
        Engine.call(activity, "multicast", "on", false);
        assertFalse(lock.isHeld());
        assertNull(activity.multicastLock);

        Engine.call(activity, "keepScreenOn", "on", true);
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // A missing "on" argument counts as off and clears the flag.
        Engine.call(activity, "keepScreenOn");
        assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        Engine.call(activity, "lockTask", "on", true);
        assertTrue(shadowOf(activity).isLockTask());
        Engine.call(activity, "lockTask", "on", false);
        assertFalse(shadowOf(activity).isLockTask());
    }

    @Test
    public void notifyAsksForThePermissionThenPostsWithTheAppIcon() {
        MainActivity activity = Engine.launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Engine.call(activity, "notify", "id", 5, "title", "Ordine", "text", "Pronto");
        // Without POST_NOTIFICATIONS the call requests it with code 7107 and posts nothing.
        assertEquals(7107, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(manager).size());

        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Once the permission is granted, the same call posts notification id 5 and answers.
        assertTrue(Engine.call(activity, "notify", "id", 5, "title", "Ordine", "text", "Pronto").answered);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Ordine", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pronto", notification.extras.getString(Notification.EXTRA_TEXT));
        // A zero icon would make the next equality prove nothing.
        assertNotEquals(0, activity.getApplicationInfo().icon);
        assertEquals(activity.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        // The notification uses the channel that the app registered.
        assertEquals(notification.getChannelId(), manager.getNotificationChannels().get(0).getId());
    }

    @Test
    public void navigateStartsTheFirstNavigatorThatResolves() {
        MainActivity activity = Engine.launch();
        // While every intent resolves, the first navigator starts, and spaces in the address
        // become %20.
        assertEquals("google", Engine.call(activity, "navigate", "address", "Via Roma 1").value);
        Intent google = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=Via%20Roma%201", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());

        // From here on, an intent that no activity resolves fails to start, so only the registered
        // second navigator can run.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=45.5,9.25&navigate=yes")).setPackage("com.waze");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.waze";
        info.activityInfo.name = "com.waze.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(waze, info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.waze", "com.waze.Main"));
        // The coordinates go into its URL: lat 45.5 and lng 9.25 give ll=45.5,9.25, which matches
        // the registered intent.
        assertEquals("waze", Engine.call(activity, "navigate", "lat", 45.5, "lng", 9.25, "address", "x").value);
        // With no coordinates nothing resolves, and the answer is an empty string.
        assertEquals("", Engine.call(activity, "navigate", "address", "x").value);
    }

    @Test
    public void beepPlaysAToneAndSpeechWaitsForTheEngine() {
        MainActivity activity = Engine.launch();
        assertTrue(Engine.call(activity, "beep").answered);
        ShadowToneGenerator.Tone tone = ShadowToneGenerator.getPlayedTones().get(0);
        // The type and duration of the first played tone are fixed by the beep call.
        assertEquals(28, tone.type());
        assertEquals(350, tone.duration().toMillis());

        Engine.call(activity, "speak", "text", "Buongiorno");
        // This text is spoken before the engine has started, so it is neither queued nor spoken.
        Engine.call(activity, "speak", "text", "perso");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Finishing the start plays the text that created the engine.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Engine.call(activity, "speak", "text", "Hello", "lang", "en");
        // Only the first text and the one sent after the start are spoken, and the last language
        // stays set.
        assertEquals(Arrays.asList("Buongiorno", "Hello"), speech.getSpokenTextList());
        assertEquals("en", speech.getCurrentLanguage().getLanguage());
    }

    @Test
    public void unknownMethodAndMissingArgument() {
        MainActivity activity = Engine.launch();
        // An unknown method answers notImplemented rather than an error.
        assertTrue(Engine.call(activity, "fly").notImplemented);
        // A missing address or bytes argument answers an error whose message starts with "POS: ".
        assertTrue(Engine.call(activity, "btPrint", "bytes", new byte[]{1}).error.startsWith("POS: "));
        assertTrue(Engine.call(activity, "saveDownload", "name", "a.json").error.startsWith("POS: "));
    }

    @Test
    public void keyEventReplyTellsTheResponseHandler() throws Exception {
        boolean[] handled = new boolean[2];
        // The outer handler wraps one built around the response handler. {"handled":true} passes
        // true, and a null reply counts as not handled, so the second lambda stores !false, which
        // is true.
        ReplyListener reply = new MethodChannelHandler(new MethodChannelHandler((KeyEventResponseHandler) h -> handled[0] = h));
        reply.onReply(new JSONObject("{\"handled\":true}"));
        ReplyListener empty = new MethodChannelHandler(new MethodChannelHandler((KeyEventResponseHandler) h -> handled[1] = !h));
        empty.onReply(null);
        assertArrayEquals(new boolean[]{true, true}, handled);
    }
}
