/*
 * Runs on a worker thread with everything it needs captured at construction: the activity whose
 * device methods do the work, the target (a device address or a file name), the bytes and the
 * pending ChannelResult. Every path ends in exactly one runOnUiThread post, so each call gets one
 * reply.
 */
package unnamed;

import android.util.Log;

import com.selmerio.devoo_pos.MainActivity;

/**
 * Sends bytes to a device off the main thread and answers the call on the main thread. Mode 0
 * prints over Bluetooth and mode 1 over USB, answering "ok" or the failure's message; mode 2 saves
 * to Downloads under the given file name and answers whether it did.
 */
public final class ByteTransferTask implements Runnable {
    public final MainActivity activity;
    public final String target;
    public final byte[] bytes;
    public final ChannelResult result;
    public final int mode;

    public ByteTransferTask(MainActivity activity, String target, byte[] bytes, ChannelResult result, int mode) {
        this.activity = activity;
        this.target = target;
        this.bytes = bytes;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 2) {
            // Stays false when saving throws, so a failure answers false rather than an error.
            boolean saved = false;
            try {
                saved = activity.saveToDownloads(target, bytes);
            } catch (Exception e) {
                Log.e("POS", "download", e);
            }
            Boolean reply = Boolean.valueOf(saved);
            activity.runOnUiThread(() -> result.success(reply));
            return;
        }
        String message;
        try {
            if (mode == 0) {
                activity.sendBluetoothData(target, bytes);
            } else {
                activity.printToUsbPrinter(target, bytes);
            }
            message = "ok";
        } catch (Exception e) {
            Log.e("POS", "print", e);
            message = e.getMessage();
            // getMessage can be null, and the fallback keeps the reply a non-null string.
            if (message == null) {
                message = "errore";
            }
        }
        activity.runOnUiThread(new ResultRunnable(result, message, mode));
    }
}
