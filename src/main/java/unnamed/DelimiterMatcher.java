package unnamed;

import java.util.List;

/**
 * Finds the earliest of the delimiters in a text; kind 1 compares case-sensitively, any other kind
 * ignores case.
 */
public final class DelimiterMatcher {
    public final int kind;
    public final List delimiters;

    public DelimiterMatcher(int kind, List delimiters) {
        this.kind = kind;
        this.delimiters = delimiters;
    }

    // The pair (index, delimiter) of the first match at or after from, or null.
    public KeyValuePair find(CharSequence text, int from) {
        KeyValuePair best = null;
        for (Object delimiter : delimiters) {
            int index = TextUtils.indexOf(text, (String) delimiter, from, kind != 1);
            if (index >= 0 && (best == null || index < (Integer) best.first)) {
                best = new KeyValuePair(index, delimiter);
            }
        }
        return best;
    }
}
