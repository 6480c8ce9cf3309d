package unnamed;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * A pair that serves three uses: a decoded method call (method name, arguments), a found native
 * library (zip file, entry) and a regex match (matcher, input).
 */
public final class MethodCall {
    public Object first;
    public Object second;

    public MethodCall(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 29 is a call decoded from JSON; its arguments are turned into maps and lists, so
     * handlers read them as plain Java values.
     */
    public MethodCall(int kind, String method, Object arguments) {
        this(method, ValueUtils.unwrap(arguments));
    }

    /**
     * Returns null when the arguments are not a map or lack the key.
     */
    public Object argument(String key) {
        return second instanceof Map ? ((Map) second).get(key) : null;
    }

    // Only valid for the matcher pair: group 0 is the whole match.
    public GroupList groupValues() {
        return new GroupList((Matcher) first);
    }
}
