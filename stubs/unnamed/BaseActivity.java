package unnamed;

import android.app.Activity;

/**
 * Stand-in for the UI engine's activity, which is not part of this project. It is a plain
 * Activity that offers one method channel: the app registers its handler here while it is
 * created, and the engine's part (the start program, the tests) sends each call to it.
 */
public class BaseActivity extends Activity {
    public ChannelCallHandler channelHandler;

    /** Delivers a call from the engine to the registered handler. */
    public final void sendChannelCall(ChannelCall call, ChannelResult result) {
        channelHandler.onCall(call, result);
    }
}
