/*
 * Native side of a point-of-sale app, serving calls that arrive through the channel handler
 * registered in onCreate: it prints raw bytes to Bluetooth or USB printers, shrinks photos to
 * WebP, tracks location, opens the APK installer or a navigation app, posts notifications and
 * writes files to Downloads. Printer methods block the calling thread while they connect, sleep
 * and wait for permission, and report failures by throwing exceptions with short messages.
 * Requests that finish in another activity or a permission dialog keep their reply in a pending
 * ChannelResult field; onActivityResult and onRequestPermissionsResult match the request code,
 * clear that field and answer it once, passing file and image reads to worker threads.
 */
package com.selmerio.devoo_pos;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.RangeChecks;
import unnamed.SaveFileTask;
import unnamed.KeyValuePair;
import unnamed.PosLocationListener;
import unnamed.EmptyListHolder;
import unnamed.ReadUriTask;
import unnamed.UsbPermissionReceiver;
import unnamed.ChannelResult;
import unnamed.MethodChannelHandler;
import unnamed.ContentFileProvider;
import unnamed.BooleanHolder;
import unnamed.ApiCompat;
import unnamed.StdlibHelpers;
import unnamed.ArrayHelpers;
import unnamed.MapHelpers;
import unnamed.BaseActivity;

public final class MainActivity extends BaseActivity {
    /**
     * Used by sendBluetoothData for both the secure and the insecure RFCOMM socket, so the same
     * service record is looked up either way.
     */
    public static final UUID sppUuid;
    /**
     * A device whose vendor ID is in this set is accepted by findPrinterInterface even without a
     * printer class, as long as it has a bulk OUT endpoint.
     */
    public final Set usbPrinterVendorIds = StdlibHelpers.setOf(new Integer[]{1046, 1155, 1208, 1305, 3540, 4070, 5455, 5380, 8137, 8401, 10473, 26728, 5721, 11575, 1317});
    /**
     * Reply for request 7101; set before launching the picker and cleared by onActivityResult
     * before it is answered.
     */
    public ChannelResult pendingFileCallback;
    /**
     * Target file for request 7105; onActivityResult uses it only if it exists and is not empty,
     * and does not clear it.
     */
    public File pendingPhotoFile;
    /**
     * Shared reply for requests 7104 and 7105, so only one image request can be pending at a time.
     */
    public ChannelResult pendingImageCallback;
    /**
     * Answered with true by onRequestPermissionsResult for code 7106 when any permission in the
     * request was granted.
     */
    public ChannelResult pendingPermissionGrant;
    /**
     * Answered by onRequestPermissionsResult for code 7103 from the first permission's result
     * only.
     */
    public ChannelResult pendingPermissionResult;
    /**
     * Held here so the lock can be released later; a new assignment without release would leave
     * the old lock held.
     */
    public WifiManager.MulticastLock multicastLock;
    public PosLocationListener locationListener;
    public Location lastLocation;
    public int maxImageSize = 640;
    public int imageQuality = 75;
    public TextToSpeech textToSpeech;
    public boolean ttsReady;
    /**
     * Bytes waiting for the destination chosen under request 7102; cleared together with
     * pendingSaveCallback.
     */
    public byte[] pendingSaveBytes;
    public ChannelResult pendingSaveCallback;

    static {
        // Serial Port Profile UUID
        sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Registers the handler of the engine's channel calls, as the app does when its engine starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.channelHandler = new MethodChannelHandler(this);
    }

    /**
     * Four lowercase hex digits each for vendor and product ID, joined by a colon: vendor 4070 and
     * product 1 give "0fe6:0001". This string is the address that listUsbPrinters reports and
     * printToUsbPrinter matches case-insensitively.
     */
    public static String usbAddress(UsbDevice device) {
        return String.format("%04x:%04x", Arrays.copyOf(new Object[]{Integer.valueOf(device.getVendorId()), Integer.valueOf(device.getProductId())}, 2));
    }

    /**
     * Returns one map per bonded device with "name" and "address" keys, or the shared empty list
     * when on API 31+ BLUETOOTH_CONNECT is not granted (a non-zero check result), when there is no
     * manager or adapter, or when Bluetooth is off.
     */
    public final List getPairedBluetoothDevices() {
        if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
            return EmptyListHolder.EMPTY;
        }
        Object systemService = getSystemService("bluetooth");
        BluetoothManager bluetoothManager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
        if (bluetoothManager == null) {
            return EmptyListHolder.EMPTY;
        }
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return EmptyListHolder.EMPTY;
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        ArrayList destination = new ArrayList(bondedDevices.size());
        Iterator iterator = bondedDevices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice bt = (BluetoothDevice) iterator.next();
            String name = bt.getName();
            if (name == null) {
                // Devices without a cached name are listed under their MAC address, so "name" is
                // never null.
                name = bt.getAddress();
            }
            destination.add(MapHelpers.mapOf(new KeyValuePair[]{new KeyValuePair("name", name), new KeyValuePair("address", bt.getAddress())}));
        }
        return destination;
    }

    /**
     * Opens a connection per call, writes all of data and closes the socket before returning; it
     * blocks for the connection plus the pauses below, so it must not run on the main thread.
     */
    public final void sendBluetoothData(String address, byte[] data) throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService("bluetooth")).getAdapter();
        if (adapter == null) {
            throw new Exception("Bluetooth non disponibile");
        }
        if (!adapter.isEnabled()) {
            throw new Exception("Bluetooth spento");
        }
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        try {
            // Discovery running in the background slows down RFCOMM connections, so it is stopped
            // first; a failure here does not stop the send.
            adapter.cancelDiscovery();
        } catch (Exception e) {
        }
        UUID uuid = MainActivity.sppUuid;
        BluetoothSocket primarySocket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
        try {
            primarySocket.connect();
        } catch (Exception e) {
            try {
                // The failed secure socket is closed before a second socket to the same device is
                // created.
                primarySocket.close();
            } catch (Exception ignored) {
            }
            // Fall back to an insecure socket when the secure connection fails
            primarySocket = remoteDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            // If the insecure attempt fails too, its socket is closed and its exception reaches the
            // caller.
            try {
                primarySocket.connect();
            } catch (Exception e2) {
                try {
                    primarySocket.close();
                } catch (Exception ignored) {
                }
                throw e2;
            }
        }
        try {
            OutputStream stream = primarySocket.getOutputStream();
            int offset = 0;
            // Writes at most 1024 bytes at a time with a flush and a 15 ms pause after each; 2500
            // bytes go out as 1024, 1024 and 452.
            while (offset < data.length) {
                int chunkLen = Math.min(1024, data.length - offset);
                stream.write(data, offset, chunkLen);
                stream.flush();
                offset += chunkLen;
                Thread.sleep(15);
            }
            // Give the printer time to drain its buffer before closing
            Thread.sleep((data.length / 20) + 400);
        } finally {
            // Runs after the drain wait (2500 bytes wait 2500 / 20 + 400 = 525 ms) or after any
            // write or sleep error, so the socket is closed either way.
            try {
                primarySocket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Filters the attached devices with findPrinterInterface, then builds one map per printer with
     * "name" and "address", the address coming from usbAddress.
     */
    public final List listUsbPrinters() {
        Object service = getSystemService("usb");
        UsbManager manager = service instanceof UsbManager ? (UsbManager) service : null;
        if (manager == null) {
            return EmptyListHolder.EMPTY;
        }
        ArrayList printers = new ArrayList();
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (findPrinterInterface(device) != null) {
                printers.add(device);
            }
        }
        ArrayList result = new ArrayList(printers.size());
        for (Object item : printers) {
            UsbDevice device = (UsbDevice) item;
            String name = null;
            try {
                // Reading device strings can throw when the app has no access to the device yet; a
                // failure is treated like a missing name.
                name = device.getProductName();
            } catch (Exception e) {
            }
            if (name == null) {
                try {
                    name = device.getManufacturerName();
                } catch (Exception e) {
                }
                if (name == null) {
                    // Last fallback, such as "USB 0fe6:0001", so every entry has a name.
                    name = "USB ".concat(usbAddress(device));
                }
            }
            result.add(MapHelpers.mapOf(new KeyValuePair[]{new KeyValuePair("name", name), new KeyValuePair("address", usbAddress(device))}));
        }
        return result;
    }

    /**
     * Looks for a bulk OUT endpoint and returns it with its interface as key and value. A
     * printer-class interface is returned at once; otherwise the first bulk OUT found is returned
     * only for a listed vendor ID or a printer-class device, and null in every other case,
     * including a device with no bulk OUT endpoint.
     */
    public final KeyValuePair findPrinterInterface(UsbDevice usbDevice) {
        int interfaceCount = usbDevice.getInterfaceCount();
        KeyValuePair subpair = null;
        for (int interfaceIndex = 0; interfaceIndex < interfaceCount; interfaceIndex++) {
            UsbInterface usbInterface = usbDevice.getInterface(interfaceIndex);
            int endpointCount = usbInterface.getEndpointCount();
            for (int endpointIndex = 0; endpointIndex < endpointCount; endpointIndex++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(endpointIndex);
                // Bulk OUT endpoint; a printer-class interface wins immediately
                if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                            return new KeyValuePair(usbInterface, usbEndpoint);
                        }
                        // Keeps the first match, so later bulk OUT endpoints never replace it.
                        if (subpair == null) {
                            subpair = new KeyValuePair(usbInterface, usbEndpoint);
                        }
                    }
                }
            }
        }
        if (usbPrinterVendorIds.contains(usbDevice.getVendorId()) || usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
            return subpair;
        }
        return null;
    }

    /**
     * Finds the attached device whose usbAddress equals address, asks for USB permission if
     * needed, claims the printer interface and writes data with bulk transfers, closing the
     * connection at the end. Every failure, including a refused permission, is thrown.
     */
    public final void printToUsbPrinter(String address, byte[] data) throws Exception {
        UsbManager usbManager = (UsbManager) getSystemService("usb");
        UsbDevice usbDevice = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbAddress(device).equalsIgnoreCase(address)) {
                usbDevice = device;
                break;
            }
        }
        if (usbDevice == null) {
            throw new Exception("Stampante USB non collegata");
        }
        KeyValuePair kvPair = findPrinterInterface(usbDevice);
        if (kvPair == null) {
            throw new Exception("Non \u00e8 una stampante");
        }
        UsbInterface usbInterface = (UsbInterface) kvPair.key;
        UsbEndpoint usbEndpoint = (UsbEndpoint) kvPair.value;
        if (!usbManager.hasPermission(usbDevice)) {
            // The action is built from the package name, so the receiver only reacts to this app's
            // permission broadcast.
            String action = getPackageName() + ".USB_PERMISSION";
            // The receiver gets the latch and the holder; the wait below ends when the latch
            // reaches zero or after 30 seconds.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            BooleanHolder grantResult = new BooleanHolder();
            UsbPermissionReceiver broadcastReceiver = new UsbPermissionReceiver(grantResult, countDownLatch);
            IntentFilter intentFilter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= 33) {
                ApiCompat.registerReceiverCompat(this, broadcastReceiver, intentFilter);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }
            // The system adds the grant result extras to this intent, which an immutable
            // PendingIntent would refuse on API 31+.
            int mutableFlag = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            try {
                // setPackage makes the broadcast explicit, so it is delivered only inside this
                // app.
                Intent intent = new Intent(action).setPackage(getPackageName());
                PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, intent, mutableFlag);
                // With the plain registerReceiver call the broadcast is delivered on the main
                // thread, so this method must run off the main thread or the latch is only
                // released by the 30 s timeout.
                usbManager.requestPermission(usbDevice, broadcast);
                // Wait for the user's answer to the permission dialog
                countDownLatch.await(30, TimeUnit.SECONDS);
            } finally {
                try {
                    // The receiver is unregistered even if the request or the wait throws, so no
                    // receiver stays registered after this call.
                    unregisterReceiver(broadcastReceiver);
                } catch (Exception ignored) {
                }
            }
            // The permission is checked again so a grant that arrived after the timeout, or whose
            // broadcast was missed, still lets printing continue.
            if (!grantResult.value && !usbManager.hasPermission(usbDevice)) {
                throw new Exception("Permesso USB negato");
            }
        }
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            throw new Exception("Impossibile aprire la stampante USB");
        }
        try {
            // force = true detaches any kernel driver holding the interface before claiming it.
            if (!connection.claimInterface(usbInterface, true)) {
                throw new Exception("Stampante USB occupata");
            }
            int offset = 0;
            while (offset < data.length) {
                int transferSize = Math.min(4096, data.length - offset);
                RangeChecks.checkToIndex(offset + transferSize, data.length);
                byte[] copyOfRange = Arrays.copyOfRange(data, offset, offset + transferSize);
                // Sends at most 4096 bytes per transfer with a 5 s timeout; 10000 bytes go out as
                // 4096, 4096 and 1808. The offset moves by the count the device accepted, so a
                // short transfer is resent from where it stopped, and zero or a negative count
                // throws.
                int bytesTransferred = connection.bulkTransfer(usbEndpoint, copyOfRange, transferSize, 5000);
                if (bytesTransferred <= 0) {
                    throw new Exception("Errore di stampa USB");
                }
                offset += bytesTransferred;
            }
            try {
                // The interface is released only after a complete transfer; close in the finally
                // runs on every path.
                connection.releaseInterface(usbInterface);
            } catch (Exception ignored) {
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Reads the image at uri three times: once for its size, once to decode it at a reduced sample
     * size, once for its EXIF orientation. It then scales the longest side down to maxDimension,
     * applies the rotation and returns WebP bytes at the given quality.
     */
    public final byte[] compressImageToWebp(Uri uri, int maxDimension, int quality) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read here; no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream stream = getContentResolver().openInputStream(uri);
        if (stream != null) {
            try {
                BitmapFactory.decodeStream(stream, null, options);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // On an error the stream is closed and the error is thrown again; the normal
                    // path closes it on the next line.
                    StdlibHelpers.closeFinally(stream, e);
                }
            }
            stream.close();
        }
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at or above maxDimension, so the
        // shorter side sets the limit. A 4000x3000 image with maxDimension 640 stops at 4 (4000/8
        // = 500 is below 640) and decodes to 1000x750. If the bounds could not be read the sample
        // size stays 1.
        while (options.outWidth / (inSampleSize * 2) >= maxDimension && options.outHeight / (inSampleSize * 2) >= maxDimension) {
            inSampleSize *= 2;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;
        InputStream input = getContentResolver().openInputStream(uri);
        if (input != null) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    StdlibHelpers.closeFinally(input, th);
                }
            }
            input.close();
            if (bitmap != null) {
                float rotation = 0.0f;
                // Any failure reading EXIF leaves the rotation at 0, and the mirrored orientation
                // values also map to 0.
                try {
                    InputStream orientationStream = getContentResolver().openInputStream(uri);
                    if (orientationStream != null) {
                        try {
                            int tag = new ExifInterface(orientationStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            if (tag != ExifInterface.ORIENTATION_ROTATE_180) {
                                rotation = tag != ExifInterface.ORIENTATION_ROTATE_90 ? tag != ExifInterface.ORIENTATION_ROTATE_270 ? 0.0f : 270.0f : 90.0f;
                            } else {
                                rotation = 180.0f;
                            }
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                StdlibHelpers.closeFinally(orientationStream, th);
                            }
                        }
                        orientationStream.close();
                    }
                } catch (Exception ignored) {
                }
                // Never above 1, so small images are not enlarged; the 1000x750 bitmap gets 640 /
                // 1000 = 0.64 and becomes 640x480.
                float scale = Math.min(1.0f, maxDimension / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
                Matrix matrix = new Matrix();
                if (scale < 1.0f) {
                    matrix.postScale(scale, scale);
                }
                boolean hasRotation = rotation != 0.0f;
                if (hasRotation) {
                    matrix.postRotate(rotation);
                }
                if (scale < 1.0f || hasRotation) {
                    Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap can return the same bitmap, so the source is recycled only when
                    // a new one was made.
                    if (!transformed.equals(bitmap)) {
                        bitmap.recycle();
                    }
                    bitmap = transformed;
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // On API 30+ WEBP is deprecated in favour of WEBP_LOSSY, which uses the quality
                // value in the same way.
                Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
                bitmap.compress(format, quality, output);
                bitmap.recycle();
                byte[] bytes = output.toByteArray();
                return bytes;
            }
        }
        // Reached when a stream could not be opened or the bitmap could not be decoded.
        throw new Exception("immagine non leggibile");
    }

    public final void startLocationUpdates() {
        // Does nothing without a location permission, and a non-null locationListener marks
        // updates as already started so the listener is not registered twice.
        if (!hasLocationPermission() || locationListener != null) {
            return;
        }
        Object systemService = getSystemService("location");
        systemService.getClass();
        LocationManager locationManager = (LocationManager) systemService;
        PosLocationListener listener = new PosLocationListener(this);
        this.locationListener = listener;
        // The same listener is registered for both providers, at most every 3000 ms or 5 m, with
        // callbacks on the main looper. A provider that is off or throws is skipped, so updates
        // may come from one provider or from none.
        List<String> providers = ArrayHelpers.listOf(new String[]{"gps", "network"});
        for (String provider : providers) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 3000L, 5.0f, listener, getMainLooper());
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final boolean hasLocationPermission() {
        // Either precision counts; 0 is the granted result.
        return checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Returns a status string: "file" when the file is missing or under 1,000,000 bytes,
     * "permission" after opening the unknown-sources settings for this app, and "ok" once the
     * installer view has been started.
     */
    public final String openApkInstaller(String path) {
        File file = new File(path);
        if (!file.exists() || file.length() < 1000000) {
            return "file";
        }
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return "permission";
        }
        Uri uri = ContentFileProvider.uriForFile(this, getPackageName() + ".posfiles", file);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
        startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return "ok";
    }

    /**
     * Builds a list of navigation intents and starts the first one that can be launched, returning
     * its key ("google", "petal", "waze" or "geo") or "" when none starts. With coordinates 45.1
     * and 9.2 the query is "45.1,9.2"; without them only the maps intent and a geo:0,0 search for
     * the encoded destination are tried.
     */
    public final String launchNavigation(Double latitude, Double longitude, String destination) {
        String query;
        if (latitude == null || longitude == null) {
            query = Uri.encode(destination);
        } else {
            query = latitude + "," + longitude;
        }
        ArrayList list = new ArrayList();
        Uri googleUri = Uri.parse("google.navigation:q=" + query);
        list.add(new KeyValuePair("google", new Intent("android.intent.action.VIEW", googleUri).setPackage("com.google.android.apps.maps")));
        if (latitude != null && longitude != null) {
            Uri petalUri = Uri.parse("petalmaps://navigation?daddr=" + latitude + "," + longitude + "&type=drive");
            list.add(new KeyValuePair("petal", new Intent("android.intent.action.VIEW", petalUri).setPackage("com.huawei.maps.app")));
            Uri wazeUri = Uri.parse("waze://?ll=" + latitude + "," + longitude + "&navigate=yes");
            list.add(new KeyValuePair("waze", new Intent("android.intent.action.VIEW", wazeUri).setPackage("com.waze")));
            Uri geoUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(destination) + ")");
            list.add(new KeyValuePair("geo", new Intent("android.intent.action.VIEW", geoUri)));
        } else {
            Uri geoUri = Uri.parse("geo:0,0?q=" + query);
            list.add(new KeyValuePair("geo", new Intent("android.intent.action.VIEW", geoUri)));
        }
        // Try each navigation app in order and report the first one that starts
        for (Object obj : list) {
            KeyValuePair appPair = (KeyValuePair) obj;
            String appName = (String) appPair.key;
            Intent intent = (Intent) appPair.value;
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // startActivity throws when the app is not installed, which moves on to the next
                // entry.
                return appName;
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Posts a notification under id that opens this activity on tap. On API 33+ without the
     * notification permission it asks for it with code 7107 and drops this notification; nothing
     * re-posts it after the answer. Errors are logged, not thrown.
     */
    public final void showNotification(int id, String title, String text) {
        try {
            if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7107);
                return;
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                ApiCompat.checkNotificationApi();
                notificationManager.createNotificationChannel(ApiCompat.createChannel());
                builder = ApiCompat.createBuilder(this);
            } else {
                builder = new Notification.Builder(this);
            }
            // Request code 0 makes every notification share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = builder.setSmallIcon(getApplicationInfo().icon).setContentTitle(title).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setContentIntent(pendingIntent).setAutoCancel(true).build();
            // Posting again with the same id replaces the notification already shown.
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            Log.e("POS", "notifica", e);
        }
    }

    /**
     * Writes fileData to Downloads/DevooPOS through MediaStore and returns true only when the
     * bytes were written; on API levels before 29 it does nothing and returns false.
     */
    public final boolean saveToDownloads(String fileName, byte[] fileData) throws IOException {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver resolver = getContentResolver();
            Uri externalContentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String relativePath = Environment.DIRECTORY_DOWNLOADS + "/DevooPOS/";
            // Reuse an existing entry with the same name so it gets overwritten
            Cursor cursor = resolver.query(externalContentUri, new String[]{"_id"}, "_display_name=? AND relative_path=?", new String[]{fileName, relativePath}, null);
            Uri uri = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(externalContentUri, cursor.getLong(0));
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        StdlibHelpers.closeFinally(cursor, th);
                    }
                }
                cursor.close();
            }
            if (uri == null) {
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("mime_type", "application/json");
                values.put("relative_path", relativePath);
                uri = resolver.insert(externalContentUri, values);
            }
            if (uri != null) {
                // Mode "wt" truncates, so overwriting a longer file leaves no old bytes at the
                // end.
                OutputStream stream = resolver.openOutputStream(uri, "wt");
                if (stream != null) {
                    try {
                        stream.write(fileData);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            StdlibHelpers.closeFinally(stream, th);
                        }
                    }
                    stream.close();
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of -1 is RESULT_OK. Each branch clears its pending reply before answering,
        // so a late or repeated result finds null and returns.
        switch (requestCode) {
            case 7101:
                ChannelResult callback = this.pendingFileCallback;
                if (callback == null) {
                    return;
                }
                this.pendingFileCallback = null;
                Uri data = intent != null ? intent.getData() : null;
                if (resultCode != -1 || data == null) {
                    callback.success(null);
                    return;
                } else {
                    // Reading the chosen document runs on a new thread, not on the main thread.
                    new Thread(new ReadUriTask(this, data, callback, 0)).start();
                    return;
                }
            case 7102:
                ChannelResult saveCallback = this.pendingSaveCallback;
                if (saveCallback == null) {
                    return;
                }
                byte[] bytes = this.pendingSaveBytes;
                this.pendingSaveCallback = null;
                this.pendingSaveBytes = null;
                Uri uri = intent != null ? intent.getData() : null;
                if (resultCode == -1 && uri != null && bytes != null) {
                    // Bytes are written on a worker thread; a cancelled chooser or missing bytes
                    // answer false.
                    new Thread(new SaveFileTask(this, uri, bytes, saveCallback, 3)).start();
                    return;
                } else {
                    saveCallback.success(Boolean.FALSE);
                    return;
                }
            case 7104:
            case 7105:
                ChannelResult imageCallback = this.pendingImageCallback;
                if (imageCallback == null) {
                    return;
                }
                this.pendingImageCallback = null;
                Uri imageUri = null;
                if (requestCode == 7105) {
                    File file = this.pendingPhotoFile;
                    // A camera capture counts only if the file exists and is not empty; a
                    // cancelled capture answers null.
                    if (file != null && file.exists() && file.length() > 0) {
                        imageUri = Uri.fromFile(file);
                    }
                } else {
                    imageUri = intent != null ? intent.getData() : null;
                }
                if (resultCode != -1 || imageUri == null) {
                    imageCallback.success(null);
                    return;
                } else {
                    new Thread(new ReadUriTask(this, imageUri, imageCallback, 1)).start();
                    return;
                }
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {
        // Stopping updates and clearing the listener lets a later startLocationUpdates register
        // again.
        PosLocationListener listener = this.locationListener;
        if (listener != null) {
            try {
                ((LocationManager) getSystemService("location")).removeUpdates(listener);
            } catch (Exception ignored) {
            }
            this.locationListener = null;
        }
        try {
            TextToSpeech tts = this.textToSpeech;
            if (tts != null) {
                tts.shutdown();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        // For 7106 one granted permission is enough; an empty result, as when the dialog is
        // cancelled, answers false.
        if (requestCode == 7106) {
            // Any single granted permission is enough
            for (int resultVal : grantResults) {
                if (resultVal == 0) {
                    granted = true;
                    break;
                }
            }
            ChannelResult pendingPermissionGrant = this.pendingPermissionGrant;
            if (pendingPermissionGrant != null) {
                pendingPermissionGrant.success(granted);
            }
            this.pendingPermissionGrant = null;
        }
        granted = false;
        if (requestCode == 7103) {
            // For 7103 only the first permission counts, and an empty result answers false.
            if (grantResults.length != 0 && grantResults[0] == 0) {
                granted = true;
            }
            ChannelResult pendingPermissionResult = this.pendingPermissionResult;
            if (pendingPermissionResult != null) {
                pendingPermissionResult.success(granted);
            }
            this.pendingPermissionResult = null;
        }
    }
}
