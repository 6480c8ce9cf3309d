package unnamed;

import java.util.Collections;
import java.util.Set;

public final class Defaults {
    public static final Set<String> NO_IDS = Collections.emptySet();

    private Defaults() {
    }
}
