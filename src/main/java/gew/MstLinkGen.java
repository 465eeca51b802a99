/*
 * Produces a link value from measuring-station types. It ORs the M_MST_TYP bits of the selected
 * table rows, or of all rows when the model has no view panel. If that gives 0, it falls back to
 * the OR of all valid types in the GEW_SL_MST_TYP keylist. A result of exactly 2 is replaced by
 * 128, and the number is returned as a string.
 */
package gew;

import java.util.stream.IntStream;

import xcnf.cnfViewPackage.LinkValueGen;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public class MstLinkGen extends LinkValueGen {
    private final String masterColumn;

    public MstLinkGen() {
        this("M_MST_TYP");
    }

    protected MstLinkGen(String masterColumn) {
        this.masterColumn = masterColumn;
    }

    public Object makeValue() {
        int type = 0;
        // A missing master column leaves type at 0, which leads to the keylist fallback.
        int index = dataModel.findColumn(masterColumn);
        if (index != -1) {
            ViewPanel viewPanel = dataModel.getViewPanel();
            int[] rows;
            rows = viewPanel == null
                    ? IntStream.range(0, dataModel.getRowCount()).toArray()
                    : JTables.selectedModelRowsOf(viewPanel.getJTable());
            type = getType(index, rows);
        }

        // Also taken when no rows are selected or every row's type is 0.
        if (type == 0) type = getMaxType(dataModel.getViewContext());

        // Only an exact 2 is mapped; for example types 1 and 2 combine to 3, which stays 3.
        if (type == 2) type = 128;

        return String.valueOf(type);
    }

    /**
     * A row with a null type contributes all valid types.
     */
    private int getType(int mstTypColumnIndex, int[] rows) {
        int type = 0;
        for (int row : rows) {
            Integer typ = (Integer) dataModel.getValueAt(row, mstTypColumnIndex);
            if (typ == null) {
                type |= getMaxType(dataModel.getViewContext());
            } else {
                type |= typ;
            }
        }
        return type;
    }

    /**
     * ORs MST_TYP_NR over the keylist rows whose GUELTIG flag is true.
     */
    private static int getMaxType(ViewContext ctx) {
        int type = 0;
        ViewModel mstTypViewModel = ctx.getInstance(KeylistManager.class).getKeylist("GEW_SL_MST_TYP").getBaseModel();
        int rows = mstTypViewModel.getRowCount();
        for (int row = 0; row < rows; row++) {
            if (((Boolean) ViewModels.getValueAt(mstTypViewModel, row, "GUELTIG", Boolean.class))) {
                Integer typ = (Integer) ViewModels.getValueAt(mstTypViewModel, row, "MST_TYP_NR", Integer.class);
                type |= typ;
            }
        }
        return type;
    }
}
