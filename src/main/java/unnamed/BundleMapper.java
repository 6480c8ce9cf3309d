package unnamed;

import android.os.Bundle;

import java.util.function.Function;

/**
 * Kind 18: an item for encodeBundles. A Bundle is kept as it is; any other item is stored as its
 * text under "0".
 */
public final class BundleMapper implements Function {
    public final int kind;

    public BundleMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object item) {
        if (item instanceof Bundle) {
            return item;
        }
        Bundle bundle = new Bundle();
        bundle.putString("0", String.valueOf(item));
        return bundle;
    }
}
