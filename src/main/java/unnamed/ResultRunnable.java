/*
 * Delivers a stored message string as a success reply when run, so the reply can be posted to and
 * run on another thread. Both the 0 case and the default case make the same success call.
 */
package unnamed;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final ChannelResult result;
    public final String message;

    public ResultRunnable(ChannelResult result, String message, int kind) {
        this.kind = kind;
        this.result = result;
        this.message = message;
    }

    public final void run() {
        String message = this.message;
        ChannelResult result = this.result;
        switch (this.kind) {
            case 0: {
                result.success(message);
                return;
            }
            default: {
                result.success(message);
                return;
            }
        }
    }
}
