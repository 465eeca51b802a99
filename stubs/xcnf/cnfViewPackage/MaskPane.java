// Stand-in for the xcnf host framework's MaskPane (not the maker's code): the standard mask pane, built on first fill.
package xcnf.cnfViewPackage;

import javax.swing.JComponent;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

public class MaskPane extends AbstractMaskPane {
    private static final long serialVersionUID = 1L;
    protected boolean toBeBuild = true;
    protected ViewTable myCnfTable;
    protected JComponent myCmdPanel;
    /** Column whose value (a bit set) decides whether the mask shows a row; -1 for all rows. */
    protected int myFilterIndex = -1;
    protected int myFilterValue;
    protected boolean allowOnNull = true;
    protected boolean mustTransfer;

    @Override
    public void build(String name, int displayColumns, ViewPanel viewPanel) {
        myName = name;
        myDisplayColumns = Math.max(1, displayColumns);
        myViewPanel = viewPanel;
        dataModel = viewPanel.getViewModel();
        toBeBuild = true;
    }

    protected void deferredBuild(int displayColumns, ViewPanel viewPanel) {
        super.build(myName, displayColumns, viewPanel);
        myCnfTable = viewPanel.getCnfTable();
        toBeBuild = false;
    }

    /** The mask's layout: row i shows model column getBaseRow(i). */
    protected ColumnModel getColumnModel() {
        return new ColumnModel((ViewModel) dataModel);
    }

    @Override
    protected void fill(int row, boolean selectionChanged, boolean refreshed) {
        if (toBeBuild) {
            deferredBuild(myDisplayColumns, myViewPanel);
        }
        mustTransfer = false;
        super.fill(row, selectionChanged, refreshed);
    }

    public boolean mustTransfer() {
        return mustTransfer;
    }

    public static final class ColumnModel {
        private final int[] columns;

        ColumnModel(ViewModel model) {
            columns = java.util.stream.IntStream.range(0, model.getColumnCount())
                    .filter(c -> model.getColumnDesc(c) != null && model.getColumnDesc(c).columnPresent).toArray();
        }

        public int getRowCount() {
            return columns.length;
        }

        public int getBaseRow(int row) {
            return row >= 0 && row < columns.length ? columns[row] : -1;
        }
    }
}
