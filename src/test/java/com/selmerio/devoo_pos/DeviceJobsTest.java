/*
 * Checks MainActivity's device calls under Robolectric, with shadows that play the hardware:
 * Bluetooth and location permissions, Bluetooth listing and printing, USB listing and printing,
 * and location fixes and watching. PrinterConnection applies to the whole class and gathers every
 * USB transfer in a static buffer, while OffPrinterSocket is added only for the Bluetooth test.
 * The helpers answer permission dialogs as the system would: answerPermissions delivers a result
 * to the activity, and answerUsbPermission waits for the app's receiver and then broadcasts. Calls
 * that print run off the main thread, so the tests wait for them with await.
 */
package com.selmerio.devoo_pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import unnamed.UsbPermissionReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceJobsTest.PrinterConnection.class)
public class DeviceJobsTest {
    /** Plays a USB printer that takes at most 3000 bytes per transfer. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterConnection extends ShadowUsbDeviceConnection {
        /**
         * Static and shared by every connection, so a test resets it before printing and then
         * reads the bytes of all transfers in order.
         */
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Takes at most 3000 bytes, starting at index 0 of the buffer it is given, so 9000
            // bytes need at least three calls.
            int taken = Math.min(length, 3000);
            received.write(buffer, 0, taken);
            return taken;
        }
    }

    /** Plays a printer that is off once {@code off} is set: each connect fails, and a socket stays open until closed. */
    @Implements(BluetoothSocket.class)
    public static class OffPrinterSocket extends ShadowBluetoothSocket {
        /**
         * Static, so once a test sets it, every later socket in the run fails too.
         */
        static boolean off;
        static final Set<OffPrinterSocket> open = new HashSet<>();

        @Implementation
        @Override
        protected void connect() throws IOException {
            if (!off) {
                super.connect();
                return;
            }
            // Recorded as open before failing, so the test can see whether the app closes a socket
            // whose connect failed.
            open.add(this);
            throw new IOException("read failed, socket might closed or timeout");
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            // Closing removes the socket, so an empty set after a failed print means it was
            // closed.
            open.remove(this);
            super.close();
        }
    }

    private static final String BT = "android.permission.BLUETOOTH_CONNECT";

    /** Plays the system's permission dialog: its answer comes back as Android delivers it. */
    private static void answerPermissions(MainActivity activity, int requestCode, int... results) {
        // With no results the names are empty too, which plays a dialog dismissed without an
        // answer.
        String[] names = results.length == 0 ? new String[0] : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Goes through the activity's result dispatch, the route the platform uses for permission
        // answers.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionAnswersReachThePendingCall() {
        MainActivity activity = Engine.launch();
        Engine bluetooth = Engine.call(activity, "btPermission");
        assertEquals(7103, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The call stays open until the dialog answers.
        assertFalse(bluetooth.answered);
        // 0 is PERMISSION_GRANTED, so the pending call answers true.
        answerPermissions(activity, 7103, 0);
        assertEquals(true, bluetooth.value);

        Engine location = Engine.call(activity, "locPermission");
        assertEquals(7106, shadowOf(activity).getLastRequestedPermission().requestCode);
        // One denied (-1) and one granted (0) still answer true.
        answerPermissions(activity, 7106, -1, 0);
        assertEquals(true, location.value);
        Engine cancelled = Engine.call(activity, "locPermission");
        // An empty answer, as when the dialog is cancelled, answers false.
        answerPermissions(activity, 7106);
        assertEquals(false, cancelled.value);

        // Permissions that are already granted answer at once, without a dialog.
        shadowOf(activity.getApplication()).grantPermissions(BT, "android.permission.ACCESS_COARSE_LOCATION");
        assertEquals(true, Engine.call(activity, "btPermission").value);
        assertEquals(true, Engine.call(activity, "locPermission").value);
    }

    @Test
    @Config(shadows = OffPrinterSocket.class)
    public void bluetoothListAndPrint() throws Exception {
        MainActivity activity = Engine.launch();
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice named = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(named).setName("Stampante");
        // Two bonded devices, the second without a name, on an enabled adapter.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(named, ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"))));
        shadowOf(adapter).setEnabled(true);
        // Without BLUETOOTH_CONNECT the list is empty even though devices are bonded.
        assertEquals(List.of(), Engine.call(activity, "btList").value);

        shadowOf(activity.getApplication()).grantPermissions(BT);
        // A device without a name shows its address as the name, and the bonded order is kept.
        assertEquals(List.of(Map.of("name", "Stampante", "address", "00:11:22:33:44:55"),
                Map.of("name", "66:77:88:99:AA:BB", "address", "66:77:88:99:AA:BB")), Engine.call(activity, "btList").value);

        // The test gives an output stream to a socket for this address and sppUuid, and the print
        // is expected to write to it.
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(MainActivity.sppUuid);
        // A 64 KiB pipe holds the whole 2500-byte ticket, so the print never blocks waiting for
        // this reader, which reads only after the reply.
        PipedInputStream printer = new PipedInputStream(1 << 16);
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream(printer));
        byte[] ticket = new byte[2500];
        Arrays.fill(ticket, (byte) 'x');
        ticket[2499] = '\n';
        // await blocks until the worker's reply; the printed bytes are then compared byte for
        // byte.
        assertEquals("ok", Engine.call(activity, "btPrint", "address", "00:11:22:33:44:55", "bytes", ticket).await());
        byte[] printed = new byte[2500];
        new DataInputStream(printer).readFully(printed);
        assertArrayEquals(ticket, printed);

        OffPrinterSocket.off = true;
        // The reply is the connect failure's message, and no socket stays open afterwards.
        assertEquals("read failed, socket might closed or timeout", Engine.call(activity, "btPrint", "address", "00:11:22:33:44:55", "bytes", ticket).await());
        assertEquals(Set.of(), OffPrinterSocket.open);

        shadowOf(adapter).setEnabled(false);
        assertEquals(List.of(), Engine.call(activity, "btList").value);
        // With the adapter off, the list is empty and printing fails before any connect.
        assertEquals("Bluetooth spento", Engine.call(activity, "btPrint", "address", "00:11:22:33:44:55", "bytes", ticket).await());
    }

    private static UsbDevice usbDevice(int vendor, int deviceClass, int interfaceClass, String manufacturer, String product) {
        // 0x81 is a bulk IN endpoint and 0x01 a bulk OUT one, following the USB direction bit in
        // the address; type 2 is bulk.
        UsbEndpoint bulkOut = new UsbEndpoint(0x01, 2, 512, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "if", interfaceClass, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), bulkOut});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // The device name is built from the vendor id so each device is distinct, and product id 1
        // appears as :0001 in addresses.
        return new UsbDevice.Builder("/dev/bus/usb/001/" + vendor, vendor, 1, deviceClass, 0, 0, manufacturer, product, "1",
                new UsbConfiguration[]{configuration}, "s", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "s";
                    }
                });
    }

    @Test
    public void usbListKeepsOnlyPrinters() {
        MainActivity activity = Engine.launch();
        UsbManager manager = activity.getSystemService(UsbManager.class);
        // Interface class 7 is the USB printer class, so this device is a printer by its
        // interface.
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice(0x1234, 0, 7, "Acme", "Termica"), true);
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice(1155, 0, 255, "ST", null), true);
        // Device class 7 marks this device as a printer even though its interface class is 255.
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice(0x4321, 7, 255, null, null), true);
        shadowOf(manager).addOrUpdateUsbDevice(usbDevice(0x9999, 0, 255, "Disk", "Disk"), true);
        // Vendor 1155 (hex 0483) is kept despite class 255, while the plain class-255 disk is
        // dropped. Names fall back from product to manufacturer to "USB vid:pid".
        assertEquals(new HashSet<>(List.of(Map.of("name", "Termica", "address", "1234:0001"),
                Map.of("name", "ST", "address", "0483:0001"),
                Map.of("name", "USB 4321:0001", "address", "4321:0001"))),
                new HashSet<>((List) Engine.call(activity, "usbList").value));
    }

    @Test
    public void usbPrintAsksForPermissionAndSendsEveryByte() throws Exception {
        MainActivity activity = Engine.launch();
        // false means there is no permission yet, so printing must ask for it.
        shadowOf(activity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice(0x1234, 0, 7, "Acme", "Termica"), false);
        byte[] ticket = new byte[9000];
        for (int i = 0; i < ticket.length; i++) {
            ticket[i] = (byte) i;
        }
        // The buffer is static, so earlier transfers are cleared first.
        PrinterConnection.received.reset();
        Engine granted = Engine.call(activity, "usbPrint", "address", "1234:0001", "bytes", ticket);
        // Answered from the test thread while the print waits for it on a worker.
        answerUsbPermission(activity, true);
        assertEquals("ok", granted.await());
        // All 9000 bytes arrive in order despite the 3000-byte cap on each transfer.
        assertArrayEquals(ticket, PrinterConnection.received.toByteArray());

        Engine denied = Engine.call(activity, "usbPrint", "address", "1234:0001", "bytes", ticket);
        answerUsbPermission(activity, false);
        assertEquals("Permesso USB negato", denied.await());
        // An address with no matching device fails without asking for permission.
        assertEquals("Stampante USB non collegata", Engine.call(activity, "usbPrint", "address", "ffff:0001", "bytes", ticket).await());
    }

    /** Plays the system's permission dialog once the app waits for its answer. */
    private static void answerUsbPermission(MainActivity activity, boolean granted) throws InterruptedException {
        ShadowApplication application = shadowOf(activity.getApplication());
        // Polls every 5 ms for up to 20 s until the app registers its UsbPermissionReceiver, since
        // a broadcast sent earlier would reach no one.
        for (long end = System.currentTimeMillis() + 20000; application.getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof UsbPermissionReceiver); Thread.sleep(5)) {
            assertTrue("no permission request", System.currentTimeMillis() < end);
        }
        // Addressed to the app's own package, with the action that the receiver waits for.
        activity.sendBroadcast(new Intent("com.selmerio.devoo_pos.USB_PERMISSION").setPackage("com.selmerio.devoo_pos")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /**
     * Builds a fix at longitude 9.0 with accuracy 5 m, varying only the provider, latitude and
     * time.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(9.0);
        location.setAccuracy(5f);
        location.setTime(time);
        return location;
    }

    @Test
    public void lastLocationWatchAndLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled("network", true);
        shadowOf(manager).setLastKnownLocation("gps", fix("gps", 45.0, 1000));
        shadowOf(manager).setLastKnownLocation("network", fix("network", 46.0, 1500));
        // Without a location permission, locLast answers null.
        assertNull(Engine.call(activity, "locLast").value);

        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The network fix (46.0, time 1500) is answered rather than the older gps one (45.0, time
        // 1000), and accuracy 5f comes back as 5.0.
        assertEquals(Map.of("lat", 46.0, "lng", 9.0, "acc", 5.0), Engine.call(activity, "locLast").value);

        Engine.call(activity, "locWatch", "on", true);
        Location moved = fix("gps", 44.0, 2000);
        shadowOf(manager).simulateLocation(moved);
        // Idling the main looper delivers the simulated update to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44.0, activity.lastLocation.getLatitude(), 0);
        assertEquals(44.0, ((Map) Engine.call(activity, "locLast").value).get("lat"));
        Engine.call(activity, "locWatch", "on", false);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Stopping the watch removes the listener and clears the field.
        assertNull(activity.locationListener);

        Engine.call(activity, "locWatch", "on", true);
        Engine.call(activity, "speak", "text", "ciao");
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Destroying the activity must stop an active watch and shut down the speech engine.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(speech).isShutdown());
    }
}
