package unnamed;

import com.google.protobuf.TextFormat;

/** Replacement for a message runtime's text escaper; the protocol buffers text format does the work. */
public final class TextEscaper {
    private TextEscaper() {
    }

    /** C-style escaping: quotes, backslashes and control bytes escaped, bytes over 0x7e as octal. */
    public static String escapeBytes(ByteSequence bytes) {
        return TextFormat.escapeBytes(bytes.toByteArray());
    }
}
