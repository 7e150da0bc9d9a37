/*
 * Immutable two-element holder pairing a key with a value, used to build result maps. Equality and
 * hashing both compare key and value null-safely, so two pairs with equal contents are
 * interchangeable in hash-based collections.
 */
package unnamed;

import java.io.Serializable;

public final class KeyValuePair
        implements Serializable {
    public final Object key;
    public final Object value;

    public KeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair other = (KeyValuePair) obj;
        if (!Equality.areEqual(this.key, other.key)) {
            return false;
        }
        if (!Equality.areEqual(this.value, other.value)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Object key = this.key;
        // Combines as 31 times the key hash plus the value hash, with null counting as 0; a key
        // hashing to 2 and a value hashing to 5 give 67.
        int hashCode = (key == null ? 0 : key.hashCode()) * 31;
        Object value = this.value;
        return hashCode + (value != null ? value.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Prints both parts through string concatenation, so nulls appear as "null", e.g. (id,
        // null).
        return "(" + this.key + ", " + this.value + ')';
    }
}
