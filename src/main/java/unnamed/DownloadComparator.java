/*
 * Sorts maps by their "modified" Number in descending order, by comparing the second map against
 * the first as longs; a map without "modified" throws NullPointerException.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Newest "modified" first.
 */
public final class DownloadComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> first, Map<String, Object> second) {
        return Long.compare(((Number) second.get("modified")).longValue(), ((Number) first.get("modified")).longValue());
    }
}
