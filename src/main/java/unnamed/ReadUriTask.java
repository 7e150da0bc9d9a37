/*
 * Built with the activity, the document's Uri, the pending result and a kind, it runs on a worker
 * thread and posts exactly one reply whatever happens; any kind other than 1 reads the raw bytes.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.selmerio.devoo_pos.MainActivity;

import java.io.InputStream;

import kotlin.io.ByteStreamsKt;

/**
 * Reads a picked document off the main thread and answers the call on the main thread: kind 0
 * with its whole bytes, kind 1 with the image compressed to WebP. A failure answers null.
 */
public final class ReadUriTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final ChannelResult result;
    public final int kind;

    public ReadUriTask(MainActivity activity, Uri uri, ChannelResult result, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        byte[] bytes = null;
        try {
            if (kind == 1) {
                // Size and quality are read from the activity when the task runs, not when it is
                // built.
                bytes = activity.compressImageToWebp(uri, activity.maxImageSize, activity.imageQuality);
            } else {
                InputStream input = activity.getContentResolver().openInputStream(uri);
                // The resolver may return no stream; bytes then stay null and the reply is null,
                // just as on a failure.
                if (input != null) {
                    try {
                        bytes = ByteStreamsKt.readBytes(input);
                    } finally {
                        // Closing in finally frees the stream even when the read throws.
                        input.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("POS", "lettura", e);
        }
        byte[] reply = bytes;
        activity.runOnUiThread(() -> result.success(reply));
    }
}
