/*
 * Runs on a worker thread with the activity, the target Uri, the bytes and the pending result, and
 * posts exactly one Boolean reply.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.selmerio.devoo_pos.MainActivity;

import java.io.OutputStream;

/**
 * Writes the bytes to the document that the picker created, off the main thread, and answers on
 * the main thread whether it did.
 */
public final class SaveFileTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final byte[] bytes;
    public final ChannelResult result;
    public final int kind;

    public SaveFileTask(MainActivity activity, Uri uri, byte[] bytes, ChannelResult result, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.bytes = bytes;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Starts false, so every early exit and every exception answers false.
        boolean saved = false;
        try {
            // "wt" truncates, so a shorter file leaves no tail of an older content.
            OutputStream output = activity.getContentResolver().openOutputStream(uri, "wt");
            // When the resolver returns no stream, saved stays false without any exception.
            if (output != null) {
                try {
                    output.write(bytes);
                } finally {
                    output.close();
                }
                // Reached only after both the write and the close have returned, so a failing
                // close also answers false through the catch.
                saved = true;
            }
        } catch (Exception e) {
            Log.e("POS", "salvataggio", e);
        }
        Boolean reply = Boolean.valueOf(saved);
        activity.runOnUiThread(() -> result.success(reply));
    }
}
