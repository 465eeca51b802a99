// Stand-in for the xcnf host framework's ViewSatellite (not the maker's code): access to the master rows a detail model belongs to.
package xcnf.core.view.link;

import java.util.Arrays;
import java.util.Objects;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public class ViewSatellite {

    private final ViewModel master;
    private final int[] baseRows;
    private final ViewModel detail;
    private final LinkDesc link;

    /** Rows are the master's row indices; the satellite works on the master's base model. */
    public ViewSatellite(ViewModel master, int[] rows) {
        this(master, rows, null, null);
    }

    /** The one row of a model (value-holder dialogs). */
    public ViewSatellite(ViewModel model, int row) {
        this(model, new int[] {row});
    }

    public ViewSatellite(ViewModel master, int[] rows, ViewModel detail, LinkDesc link) {
        this.master = master;
        this.baseRows = Arrays.stream(rows).filter(r -> r >= 0 && r < master.getRowCount()).map(master::getBaseRow)
                .toArray();
        this.detail = detail;
        this.link = link;
    }

    public ViewModel getModel() {
        return master;
    }

    public ViewModel getMasterModel() {
        return master;
    }

    public ViewModel getMasterBaseModel() {
        return master.getBaseModel();
    }

    public int[] getBaseRowIndizes() {
        return baseRows.clone();
    }

    public int getBaseRowIndex() {
        return baseRows.length == 0 ? -1 : baseRows[0];
    }

    /** The master base row of a detail row (by the link columns), -1 if none. */
    public int resolveBaseRowIndex(int detailRow) {
        if (detail == null || link == null || link.whereTemplate != null || baseRows.length <= 1) {
            return getBaseRowIndex();
        }
        ViewModel base = getMasterBaseModel();
        for (int br : baseRows) {
            boolean eq = true;
            for (int k = 0; k < link.detailColumns.length && eq; k++) {
                int dc = detail.findColumn(link.detailColumns[k].replaceFirst(".*\\.", ""));
                int mc = base.findColumn(link.masterColumns[k].replaceFirst(".*\\.", ""));
                eq = dc >= 0 && mc >= 0 && Objects.equals(String.valueOf(detail.getValueAt(detailRow, dc)),
                        String.valueOf(base.getValueAt(br, mc)));
            }
            if (eq) {
                return br;
            }
        }
        return -1;
    }

    public int findColumn(String column) {
        return getMasterBaseModel().findColumn(column);
    }

    public AbstractColumnDesc getColumnDesc(int column) {
        return getMasterBaseModel().getColumnDesc(column);
    }

    /** Value in the (first) master row. */
    public Object getValueAt(int column) {
        return getValueAt(getBaseRowIndex(), column);
    }

    public Object getValueAt(int baseRow, int column) {
        return baseRow < 0 ? null : getMasterBaseModel().getValueAt(baseRow, column);
    }

    public void setValueAt(Object value, int column) {
        getMasterBaseModel().setValueAt(value, getBaseRowIndex(), column);
    }

    public boolean isModified(int column) {
        return getBaseRowIndex() >= 0 && getMasterBaseModel().isModified(getBaseRowIndex(), column);
    }
}
