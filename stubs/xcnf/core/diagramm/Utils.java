// Stand-in for the xcnf host framework's diagram Utils (not the maker's code): line strokes by width and style.
package xcnf.core.diagramm;

import java.awt.BasicStroke;
import java.awt.Stroke;

public final class Utils {

    private Utils() {
    }

    /** style: null/0 solid, 1 dashed, 2 dotted, 3 dash-dot. */
    public static Stroke getStroke(int width, Number style) {
        float w = Math.max(1, width);
        float[] dash = switch (style == null ? 0 : style.intValue()) {
            case 1 -> new float[] {6 * w, 4 * w};
            case 2 -> new float[] {w, 3 * w};
            case 3 -> new float[] {6 * w, 3 * w, w, 3 * w};
            default -> null;
        };
        return new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
    }
}
