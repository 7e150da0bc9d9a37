/*
 * A single flag passed between threads; volatile makes a write on one thread visible to a read on
 * another.
 */
package unnamed;

/** A boolean that a receiver sets and the waiting thread reads. */
public final class BooleanHolder {
    public volatile boolean value;
}
