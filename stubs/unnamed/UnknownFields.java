package unnamed;

/** Replacement for a message runtime's set of unknown fields: wire tags and their values. */
public final class UnknownFields {
    public final int count;
    public final int[] tags;
    public final Object[] values;

    public UnknownFields(int[] tags, Object[] values) {
        this.count = tags.length;
        this.tags = tags;
        this.values = values;
    }
}
