/*
 * Thin wrappers over the Kotlin standard library: a read-only set built from an array, and the
 * closing step of a use-style block.
 */
package unnamed;

import java.io.Closeable;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;

public final class StdlibHelpers {
    private StdlibHelpers() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }

    /**
     * Closes the stream after a block ended. When the block threw, a failure to close is added to
     * that exception as suppressed, so the original one reaches the caller.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        // With a null cause, a failure to close is thrown directly.
        CloseableKt.closeFinally(closeable, cause);
    }
}
