package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Replacement for a message runtime's text encoding constant. */
public final class TextEncoding {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private TextEncoding() {
    }
}
