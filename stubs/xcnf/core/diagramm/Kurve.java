// Stand-in for the xcnf host framework's Kurve (not the maker's code): one curve of a curve description, with the
// data source (KurvenSource) that the chart draws.
package xcnf.core.diagramm;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;

public final class Kurve {

    private final KurvenBeschreibung beschreibung;
    private KurvenSource source;

    Kurve(KurvenBeschreibung beschreibung) {
        this.beschreibung = beschreibung;
    }

    public KurvenBeschreibung getKurveBeschreibung() {
        return beschreibung;
    }

    public KurvenSource getSource() {
        if (source == null) {
            source = new XYKurvenSource(this);
        }
        return source;
    }

    void setSource(KurvenSource source) {
        if (this.source != null) {
            source.setSelectable(this.source.isSelectable());
        }
        this.source = source;
    }

    /** A circle of the curve's shape size (default 6). */
    public static Shape getShape(KurvenBeschreibung desc) {
        double size = desc.getShapeSize() != null ? desc.getShapeSize().doubleValue() : 6;
        return new Ellipse2D.Double(-size / 2, -size / 2, size, size);
    }
}
