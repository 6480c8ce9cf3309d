package unnamed;

import java.util.AbstractList;
import java.util.regex.MatchResult;

/**
 * The groups of one match, group 0 first. A group that did not take part reads as "".
 */
public final class GroupList extends AbstractList<String> {
    public final MatchResult match;

    public GroupList(MatchResult match) {
        this.match = match;
    }

    @Override
    public String get(int index) {
        String group = match.group(index);
        return group == null ? "" : group;
    }

    @Override
    public int size() {
        return match.groupCount() + 1;
    }
}
