/*
 * Routes named calls from the native channel to actions on the main activity, such as file and
 * image pickers, Bluetooth and USB printing, location, speech, notifications and device info. Each
 * name is matched by its hash code in a switch and confirmed with equals before running. A branch
 * either replies at once, stores the reply on the activity as a pending callback to be answered
 * after an activity result or permission request, or hands it to a ByteTransferTask on a new
 * thread. Unmatched names reply notImplemented, and any exception thrown inside becomes an error
 * reply. onReply separately unpacks a JSON reply to a key event.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.WindowManager;

import com.selmerio.devoo_pos.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Dispatcher delle chiamate del canale nativo e delle risposte agli eventi tasto. */
public final class MethodChannelHandler implements ChannelCallHandler, ReplyListener {
    /**
     * Holds the activity for onCall, but another handler of this same class for onReply, so which
     * methods work depends on how the instance was built.
     */
    public final Object target;

    public MethodChannelHandler(Object target) {
        this.target = target;
    }

    @Override // ChannelCallHandler
    public final void onCall(ChannelCall call, ChannelResult result) {
        // The cast fails with a ClassCastException if the target is not the main activity; that
        // happens before the try, so it is not turned into an error reply.
        MainActivity mainActivity = (MainActivity) this.target;
        // getClass() throws NullPointerException on a null call, so a null call never reaches the
        // dispatch.
        call.getClass();
        try {
            String method = call.method;
            // Switching on the hash code narrows the match; the equals check in each case guards
            // against another name with the same hash, which breaks out and gets notImplemented.
            switch (method.hashCode()) {
                case -2073025383:
                    if (method.equals("saveFile")) {
                        // Only one save can wait at a time, so an earlier unanswered save is
                        // closed with false before its reply is replaced.
                        ChannelResult previous = mainActivity.pendingSaveCallback;
                        if (previous != null) {
                            previous.success(Boolean.FALSE);
                        }
                        mainActivity.pendingSaveCallback = result;
                        // The bytes are kept on the activity together with the pending reply while
                        // the document picker is open.
                        mainActivity.pendingSaveBytes = (byte[]) call.argument("bytes");
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        String mime = (String) call.argument("mime");
                        // A missing mime type falls back to a generic binary type, and a missing
                        // name falls back to "export" as the suggested title.
                        intent.setType(mime == null ? "application/octet-stream" : mime);
                        String name = (String) call.argument("name");
                        intent.putExtra("android.intent.extra.TITLE", name == null ? "export" : name);
                        mainActivity.startActivityForResult(intent, 7102);
                        return;
                    }
                    break;
                case -1457314374:
                    if (method.equals("pickImage")) {
                        // An earlier unanswered image request is closed with null, as if
                        // cancelled, before the new reply takes its place.
                        ChannelResult previous = mainActivity.pendingImageCallback;
                        if (previous != null) {
                            previous.success(null);
                        }
                        mainActivity.pendingImageCallback = result;
                        Integer max = (Integer) call.argument("max");
                        // Missing size and quality arguments default to 640 and 75; both are
                        // stored on the activity rather than passed with the intent.
                        mainActivity.maxImageSize = max != null ? max.intValue() : 640;
                        Integer quality = (Integer) call.argument("quality");
                        mainActivity.imageQuality = quality != null ? quality.intValue() : 75;
                        // Only an exact Boolean.TRUE selects the camera; a missing or false
                        // argument opens the gallery picker instead.
                        if (Equality.areEqual(call.argument("camera"), Boolean.TRUE)) {
                            // The capture goes to a uniquely named file in the cache directory,
                            // named from the current time in milliseconds.
                            File file = new File(mainActivity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                            mainActivity.pendingPhotoFile = file;
                            // The camera app writes through a content URI built for the
                            // package-specific authority, and the flags grant it read and write
                            // access to that URI.
                            Uri uri = ContentFileProvider.uriForFile(mainActivity, mainActivity.getPackageName() + ".posfiles", file);
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra("output", uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                mainActivity.startActivityForResult(intent, 7105);
                            } catch (Exception e) {
                                // If no camera activity can be started, the pending reply is
                                // cleared before answering null so it cannot be answered a second
                                // time later.
                                mainActivity.pendingImageCallback = null;
                                result.success(null);
                            }
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("image/*");
                        mainActivity.startActivityForResult(intent, 7104);
                        return;
                    }
                    break;
                case -1379813360:
                    if (method.equals("btList")) {
                        result.success(mainActivity.getPairedBluetoothDevices());
                        return;
                    }
                    break;
                case -1263203643:
                    if (method.equals("openUrl")) {
                        // A missing URL (NullPointerException from getClass) or no app able to
                        // open it both yield false instead of an error reply.
                        boolean opened = true;
                        try {
                            Object url = call.argument("url");
                            url.getClass();
                            Uri uri = Uri.parse((String) url);
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        } catch (Exception e) {
                            opened = false;
                        }
                        result.success(Boolean.valueOf(opened));
                        return;
                    }
                    break;
                case -1206514696:
                    if (method.equals("multicast")) {
                        try {
                            if (Equality.areEqual(call.argument("on"), Boolean.TRUE)) {
                                if (mainActivity.multicastLock == null) {
                                    // A lock is created only when none is held, so repeated "on"
                                    // calls keep a single lock.
                                    WifiManager.MulticastLock lock = ((WifiManager) mainActivity.getApplicationContext().getSystemService("wifi"))
                                            .createMulticastLock("acme_till");
                                    // With reference counting off, one release frees the lock
                                    // however many times acquire ran.
                                    lock.setReferenceCounted(false);
                                    lock.acquire();
                                    mainActivity.multicastLock = lock;
                                }
                            } else {
                                WifiManager.MulticastLock lock = mainActivity.multicastLock;
                                if (lock != null) {
                                    lock.release();
                                }
                                mainActivity.multicastLock = null;
                            }
                        } catch (Exception ignored) {
                        }
                        // Errors while changing the lock are ignored, so this branch always
                        // replies null.
                        result.success(null);
                        return;
                    }
                    break;
                case -1046876223:
                    if (method.equals("btPermission")) {
                        // The runtime check applies only from API level 31; a value other than 0
                        // (PERMISSION_GRANTED) means the permission is missing and must be
                        // requested.
                        if (Build.VERSION.SDK_INT >= 31
                                && mainActivity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                            // An earlier unanswered request is closed with false, and the
                            // permission result will answer the stored reply.
                            ChannelResult previous = mainActivity.pendingPermissionResult;
                            if (previous != null) {
                                previous.success(Boolean.FALSE);
                            }
                            mainActivity.pendingPermissionResult = result;
                            mainActivity.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT"}, 7103);
                            return;
                        }
                        // Below API level 31, or when already granted, the answer is true at once.
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
                case -1039689911:
                    if (method.equals("notify")) {
                        Integer id = (Integer) call.argument("id");
                        // Missing arguments default to id 1 and empty title and text.
                        int notificationId = id != null ? id.intValue() : 1;
                        String title = (String) call.argument("title");
                        String text = (String) call.argument("text");
                        mainActivity.showNotification(notificationId, title == null ? "" : title, text == null ? "" : text);
                        result.success(null);
                        return;
                    }
                    break;
                case -794273169:
                    if (method.equals("appInfo")) {
                        // The device identifier may be null, in which case an empty string is
                        // sent.
                        String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), "android_id");
                        // Replies with a map of four entries: id, model as manufacturer and model
                        // joined by a space, SDK level as an integer, and the package name.
                        result.success(MapHelpers.mapOf(new KeyValuePair[]{new KeyValuePair("id", androidId == null ? "" : androidId), new KeyValuePair("model", Build.MANUFACTURER + " " + Build.MODEL), new KeyValuePair("sdk", Integer.valueOf(Build.VERSION.SDK_INT)), new KeyValuePair("package", mainActivity.getPackageName())}));
                        return;
                    }
                    break;
                case -508152529:
                    if (method.equals("locPermission")) {
                        // When permission is already held the answer is true and no request is
                        // made.
                        if (mainActivity.hasLocationPermission()) {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        // An earlier waiting request is answered false before this reply becomes
                        // the pending one.
                        ChannelResult previous = mainActivity.pendingPermissionGrant;
                        if (previous != null) {
                            previous.success(Boolean.FALSE);
                        }
                        mainActivity.pendingPermissionGrant = result;
                        // Both fine and coarse location are asked for in one request.
                        mainActivity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"}, 7106);
                        return;
                    }
                    break;
                case -505062682:
                    if (method.equals("openFile")) {
                        // An earlier unanswered open request is closed with null before the new
                        // one is stored.
                        ChannelResult previous = mainActivity.pendingFileCallback;
                        if (previous != null) {
                            previous.success(null);
                        }
                        mainActivity.pendingFileCallback = result;
                        // The picker accepts any document type.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("*/*");
                        mainActivity.startActivityForResult(intent, 7101);
                        return;
                    }
                    break;
                case -382873719:
                    if (method.equals("usbPrint")) {
                        Object addressArg = call.argument("address");
                        // A missing address makes getClass() throw, which the outer catch sends
                        // back as an error reply; the same applies to missing bytes.
                        addressArg.getClass();
                        String address = (String) addressArg;
                        Object bytes = call.argument("bytes");
                        bytes.getClass();
                        // The transfer runs on its own thread and receives the reply, so nothing
                        // is answered here; the trailing 1 (0 in btPrint, 2 in saveDownload) is
                        // the only difference between the three calls.
                        new Thread(new ByteTransferTask(mainActivity, address, (byte[]) bytes, result, 1)).start();
                        return;
                    }
                    break;
                case -151025598:
                    if (method.equals("usbList")) {
                        result.success(mainActivity.listUsbPrinters());
                        return;
                    }
                    break;
                case 3019822:
                    if (method.equals("beep")) {
                        try {
                            // The tone plays for 350 ms at full volume on the notification stream.
                            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 350);
                            Looper mainLooper = mainActivity.getMainLooper();
                            // The generator is handed to a DeferredTask on the main looper 600 ms
                            // later, after the 350 ms tone has ended.
                            new Handler(mainLooper).postDelayed(new DeferredTask(1, toneGenerator), 600L);
                        } catch (Exception ignored) {
                        }
                        // Audio failures are ignored, so the caller always gets null.
                        result.success(null);
                        return;
                    }
                    break;
                case 3240296:
                    if (method.equals("is64")) {
                        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
                        // True when the device lists at least one 64-bit ABI.
                        result.success(Boolean.valueOf(abis.length != 0));
                        return;
                    }
                    break;
                case 109641682:
                    if (method.equals("speak")) {
                        String text = (String) call.argument("text");
                        // Missing text becomes empty and a missing language defaults to "it".
                        if (text == null) {
                            text = "";
                        }
                        String lang = (String) call.argument("lang");
                        if (lang == null) {
                            lang = "it";
                        }
                        mainActivity.getClass();
                        // Empty text speaks nothing but is still answered with null.
                        if (text.length() != 0) {
                            SpeechTask speech = new SpeechTask(mainActivity, lang, text);
                            // The speech engine is created on first use; the init listener carries
                            // this first utterance so it can be spoken once the engine starts.
                            if (mainActivity.textToSpeech == null) {
                                Context applicationContext = mainActivity.getApplicationContext();
                                SpeechInitListener initListener = new SpeechInitListener(mainActivity, speech);
                                mainActivity.textToSpeech = new TextToSpeech(applicationContext, initListener);
                            } else if (mainActivity.ttsReady) {
                                speech.speak();
                            }
                        }
                        result.success(null);
                        return;
                    }
                    break;
                case 179411323:
                    if (method.equals("btPrint")) {
                        Object addressArg = call.argument("address");
                        addressArg.getClass();
                        String address = (String) addressArg;
                        Object bytes = call.argument("bytes");
                        bytes.getClass();
                        new Thread(new ByteTransferTask(mainActivity, address, (byte[]) bytes, result, 0)).start();
                        return;
                    }
                    break;
                case 337775094:
                    if (method.equals("locLast")) {
                        Location location = mainActivity.lastLocation;
                        // A location already kept on the activity is preferred; providers are only
                        // queried when none is kept and permission is held.
                        if (location == null && mainActivity.hasLocationPermission()) {
                            LocationManager manager = (LocationManager) mainActivity.getSystemService("location");
                            // Only enabled providers are asked, and a provider that throws is
                            // skipped.
                            Iterator<String> iterator = manager.getProviders(true).iterator();
                            // la posizione nota più recente tra i provider attivi
                            while (iterator.hasNext()) {
                                String provider = iterator.next();
                                Location candidate = null;
                                try {
                                    candidate = manager.getLastKnownLocation(provider);
                                } catch (Exception ignored) {
                                }
                                // Candidates are compared by fix time, so a fix taken at time 2000
                                // replaces one from time 1000.
                                if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
                                    location = candidate;
                                }
                            }
                        }
                        // Replies null when no fix was found, otherwise a map with latitude,
                        // longitude and accuracy as doubles.
                        result.success(location == null ? null : MapHelpers.mapOf(new KeyValuePair[]{new KeyValuePair("lat", Double.valueOf(location.getLatitude())), new KeyValuePair("lng", Double.valueOf(location.getLongitude())), new KeyValuePair("acc", Double.valueOf(location.getAccuracy()))}));
                        return;
                    }
                    break;
                case 532060688:
                    if (method.equals("keepScreenOn")) {
                        // Anything other than Boolean.TRUE, including a missing argument, clears
                        // the keep-screen-on flag.
                        if (Equality.areEqual(call.argument("on"), Boolean.TRUE)) {
                            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        result.success(null);
                        return;
                    }
                    break;
                case 900412033:
                    if (method.equals("installApk")) {
                        String message;
                        try {
                            Object path = call.argument("path");
                            path.getClass();
                            // The reply is the string returned by the installer call; a missing
                            // path throws here and is handled by the local catch, not the outer
                            // one.
                            message = mainActivity.openApkInstaller((String) path);
                        } catch (Exception e) {
                            // The exception message becomes the reply, with "errore" when it has
                            // none, so failures still reply with success.
                            Log.e("POS", "install", e);
                            message = e.getMessage();
                            if (message == null) {
                                message = "errore";
                            }
                        }
                        result.success(message);
                        return;
                    }
                    break;
                case 1363419429:
                    if (method.equals("saveDownload")) {
                        Object nameArg = call.argument("name");
                        nameArg.getClass();
                        String name = (String) nameArg;
                        Object bytes = call.argument("bytes");
                        bytes.getClass();
                        new Thread(new ByteTransferTask(mainActivity, name, (byte[]) bytes, result, 2)).start();
                        return;
                    }
                    break;
                case 1891252591:
                    if (method.equals("locWatch")) {
                        // Turning on delegates to the activity; turning off unregisters the
                        // listener and forgets it.
                        if (Equality.areEqual(call.argument("on"), Boolean.TRUE)) {
                            mainActivity.startLocationUpdates();
                        } else {
                            PosLocationListener watcher = mainActivity.locationListener;
                            if (watcher != null) {
                                try {
                                    ((LocationManager) mainActivity.getSystemService("location")).removeUpdates(watcher);
                                } catch (Exception ignored) {
                                }
                                // The listener is cleared even if removeUpdates threw, so a later
                                // "on" starts fresh.
                                mainActivity.locationListener = null;
                            }
                        }
                        result.success(null);
                        return;
                    }
                    break;
                case 1909317968:
                    if (method.equals("lockTask")) {
                        try {
                            // Failures to enter or leave lock task mode are only logged, and the
                            // caller still gets null.
                            if (Equality.areEqual(call.argument("on"), Boolean.TRUE)) {
                                mainActivity.startLockTask();
                            } else {
                                mainActivity.stopLockTask();
                            }
                        } catch (Exception e) {
                            Log.e("POS", "lockTask", e);
                        }
                        result.success(null);
                        return;
                    }
                    break;
                case 2102494577:
                    if (method.equals("navigate")) {
                        // Latitude and longitude may be null and are passed on as they are; only
                        // the address gets an empty default.
                        Double lat = (Double) call.argument("lat");
                        Double lng = (Double) call.argument("lng");
                        String address = (String) call.argument("address");
                        result.success(mainActivity.launchNavigation(lat, lng, address == null ? "" : address));
                        return;
                    }
                    break;
                case 2144029005:
                    if (method.equals("installedAt")) {
                        // Reports the last update time in milliseconds, or 0 when the package
                        // lookup fails.
                        long lastUpdate = 0L;
                        try {
                            lastUpdate = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).lastUpdateTime;
                        } catch (Exception ignored) {
                        }
                        result.success(Long.valueOf(lastUpdate));
                        return;
                    }
                    break;
            }
            // Reached only when no case returned, meaning the name is unknown or its hash matched
            // a different name.
            result.notImplemented();
        } catch (Exception e) {
            // Any exception from a branch, including a ClassCastException from an argument of the
            // wrong type, is sent back as an error with code "POS" and "Errore" when there is no
            // message.
            String message = e.getMessage();
            result.error("POS", message == null ? "Errore" : message, null);
        }
    }

    /**
     * Used when this handler wraps another handler, as opposed to the activity used by onCall.
     */
    @Override // ReplyListener
    public final void onReply(Object obj) {
        // il target è un handler interno che avvolge il gestore della risposta all'evento tasto
        MethodChannelHandler inner = (MethodChannelHandler) this.target;
        // A null reply, or a JSON reply that cannot be read, counts as not handled.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                // Reading errors are only logged, and the response handler is still told false.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseHandler) inner.target).onResponse(handled);
    }
}
