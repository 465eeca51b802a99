/*
 * Serializable, unchangeable holder of a minimum, a maximum and a title for one series' band. The
 * constructor stores the values as given, and the getters only return them.
 */
package gew.cp.graph;

import java.io.Serializable;

/**
 * Toleranzbereich (Minimum bis Maximum) einer Messreihe mit Titel, gezeichnet als Intervall-Marker.
 */
public final class RangeMarkerData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double minimum;
    private final double maximum;
    private final String title;

    public RangeMarkerData(double min, double max, String title) {
        this.minimum = min;
        this.maximum = max;
        this.title = title;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public String getTitle() {
        return title;
    }
}
