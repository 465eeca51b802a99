// Stand-in for the xcnf host framework's AxisBounds (not the maker's code): the lower and upper bound of an axis.
package xcnf.core.diagramm;

public final class AxisBounds {

    public final double lowerBound;
    public final double upperBound;

    public AxisBounds(double lowerBound, double upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
