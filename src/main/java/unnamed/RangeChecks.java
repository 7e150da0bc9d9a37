/*
 * Guards the end index of a copy: toIndex equal to size passes, while toIndex 5 with size 4 throws
 * and names both values.
 */
package unnamed;

public final class RangeChecks {
    private RangeChecks() {
    }

    /** Throws when a copy would end past the end of the source. */
    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
