/*
 * Wraps Objects.equals: a null and a non-null are unequal, otherwise the first argument's equals
 * decides.
 */
package unnamed;

import java.util.Objects;

public final class Equality {
    private Equality() {
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
