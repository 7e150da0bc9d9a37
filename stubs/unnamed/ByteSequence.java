package unnamed;

import java.util.Arrays;

/** Replacement for a message runtime's (protocol buffers, lite) immutable byte string. */
public final class ByteSequence {
    public static final ByteSequence EMPTY = new ByteSequence(new byte[0]);

    private final byte[] bytes;

    /**
     * Copies the array through a public constructor, unlike protobuf's ByteString, which offers
     * copyFrom instead.
     */
    public ByteSequence(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteSequence && Arrays.equals(bytes, ((ByteSequence) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
