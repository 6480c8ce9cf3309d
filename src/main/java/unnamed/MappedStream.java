/*
 * Every call to iterator starts a fresh, lazy pass. Kind 1 wraps the source stream's iterator and
 * applies the Function only as each element is pulled. Every other kind treats source as text and
 * mapper as a DelimiterMatcher. It yields the ranges between matches, and the last range always
 * runs to the end of the text, so n matches give n + 1 ranges.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Kind 0: the IndexRanges of a text between the delimiters that a DelimiterMatcher finds. Kind 1:
 * the elements of another stream, each passed through a Function.
 */
public final class MappedStream implements ElementStream {
    public final Object source;
    public final Object mapper;
    public final int kind;

    public MappedStream(Object source, Object mapper, int kind) {
        this.source = source;
        this.mapper = mapper;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        if (kind == 1) {
            Iterator elements = ((ElementStream) source).iterator();
            Function function = (Function) mapper;
            return new Iterator() {
                @Override
                public boolean hasNext() {
                    return elements.hasNext();
                }

                @Override
                public Object next() {
                    // Mapping happens inside next, so nothing is applied to elements that are
                    // never pulled.
                    return function.apply(elements.next());
                }
            };
        }
        CharSequence text = (CharSequence) source;
        DelimiterMatcher matcher = (DelimiterMatcher) mapper;
        return new Iterator() {
            // start is where the current range begins; searchFrom can run one past it after an
            // empty delimiter.
            int start = 0;
            int searchFrom = 0;
            boolean done = false;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public Object next() {
                if (done) {
                    throw new NoSuchElementException();
                }
                // Once searchFrom passes the end of the text, no search is made and the remainder
                // becomes the last range.
                KeyValuePair match = searchFrom > text.length() ? null : matcher.find(text, searchFrom);
                if (match == null) {
                    done = true;
                    // Example: "a,b" split at "," gives (0,0) then (2,2). A trailing delimiter, as
                    // in "a,", ends with the empty range (2,1).
                    return new IndexRange(start, text.length() - 1);
                }
                int index = (Integer) match.first;
                int length = ((String) match.second).length();
                // The range ends just before the delimiter, so a delimiter right at start gives an
                // empty range ending at start - 1.
                IndexRange range = new IndexRange(start, index - 1);
                start = index + length;
                // An empty delimiter matches everywhere, so the search moves on by one.
                searchFrom = start + (length == 0 ? 1 : 0);
                return range;
            }
        };
    }
}
