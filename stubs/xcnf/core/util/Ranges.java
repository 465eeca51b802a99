// Stand-in for the xcnf host framework's Ranges (not the maker's code): checks that a Guava range is closed.
package xcnf.core.util;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;

public final class Ranges {

    private Ranges() {
    }

    public static <C extends Comparable<?>> Range<C> checkClosed(Range<C> range) {
        if (!range.hasLowerBound() || !range.hasUpperBound() || range.lowerBoundType() != BoundType.CLOSED
                || range.upperBoundType() != BoundType.CLOSED) {
            throw new IllegalArgumentException("Geschlossener Bereich erwartet: " + range);
        }
        return range;
    }
}
