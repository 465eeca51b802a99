// Stand-in for the xcnf host framework's XYKurvenSource (not the maker's code): a one-series XY dataset over the
// curve's data view model: x = the X column (a date as milliseconds), y = the Y column.
package xcnf.core.diagramm.jfreechart;

import java.util.BitSet;
import java.util.Date;

import org.jfree.data.xy.AbstractXYDataset;

import xcnf.core.diagramm.Kurve;
import xcnf.core.view.model.ViewModel;

public class XYKurvenSource extends AbstractXYDataset implements KurvenSource {

    private static final long serialVersionUID = 1L;
    private final transient Kurve kurve;
    private final BitSet selection = new BitSet();
    private boolean selectable;

    public XYKurvenSource(Kurve kurve) {
        this.kurve = kurve;
    }

    public Kurve getKurve() {
        return kurve;
    }

    @Override
    public ViewModel getViewModel() {
        return kurve.getKurveBeschreibung().getDataViewModel();
    }

    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public Comparable<?> getSeriesKey(int series) {
        return kurve.getKurveBeschreibung().getName();
    }

    @Override
    public int getItemCount(int series) {
        ViewModel model = getViewModel();
        return model == null ? 0 : model.getRowCount();
    }

    private Object value(String column, int item) {
        ViewModel model = getViewModel();
        int col = model.findColumn(column);
        return col < 0 ? null : model.getValueAt(item, col);
    }

    @Override
    public Number getX(int series, int item) {
        Object x = value(kurve.getKurveBeschreibung().getXColumn(), item);
        return x instanceof Date d ? Long.valueOf(d.getTime()) : (Number) x;
    }

    @Override
    public Number getY(int series, int item) {
        Object y = value(kurve.getKurveBeschreibung().getYColumn(), item);
        return y instanceof Number n ? adjustValue(n.doubleValue()) : null;
    }

    /** The value as drawn (here unchanged). */
    protected Number adjustValue(double value) {
        return Double.valueOf(value);
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelection(int series, int item, boolean selected) {
        selection.set(item, selected);
    }

    @Override
    public boolean isSelected(int series, int item) {
        return selection.get(item);
    }

    @Override
    public boolean isModified(int series, int item) {
        ViewModel model = getViewModel();
        return model != null && item < model.getRowCount() && model.isModified(item);
    }

    @Override
    public void dataChanged() {
        selection.clear();
        fireDatasetChanged();
    }
}
