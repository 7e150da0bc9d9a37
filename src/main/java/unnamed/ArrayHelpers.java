/*
 * Turns an array into a read-only List through the Kotlin standard library.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
