package unnamed;

import java.nio.charset.Charset;

public final class Encodings {
    public static final Charset CHARSET = TextCharsets.UTF_8;

    private Encodings() {
    }
}
