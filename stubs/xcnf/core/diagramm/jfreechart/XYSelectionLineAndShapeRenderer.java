// Stand-in for the xcnf host framework's XYSelectionLineAndShapeRenderer (not the maker's code): the line-and-shape
// renderer that curves with selectable points use (subclasses mark the selected items).
package xcnf.core.diagramm.jfreechart;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class XYSelectionLineAndShapeRenderer extends XYLineAndShapeRenderer {

    private static final long serialVersionUID = 1L;

    public XYSelectionLineAndShapeRenderer(boolean lines, boolean shapes) {
        super(lines, shapes);
    }
}
