package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

import kotlin.collections.SetsKt;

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
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
