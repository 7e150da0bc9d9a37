/*
 * Posted to run later, it switches on kind and casts target only for kind 1, so any other kind
 * does nothing and its target may be anything.
 */
package unnamed;

import android.media.ToneGenerator;

/** Work posted for later. Kind 1 releases a ToneGenerator once its tone has ended. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            ((ToneGenerator) target).release();
        }
    }
}
