/*
 * Pastes into a PNST view by first overwriting the selected target rows with source rows pair by
 * pair, then handing the leftover source rows to the model's normal paste. With 2 targets selected
 * and 5 source rows, sources 0 and 1 overwrite the targets and 2 to 4 are inserted; with 4 targets
 * and 2 sources both are copied and nothing is inserted.
 */
package was;

import javax.swing.table.TableModel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.LinkPaster;

/**
 * Paster für PNST
 */
public final class PnstPaster extends LinkPaster {

    /**
     * führt den Paste-Vorgang durch und kopiert für die ersten dstSelected.length Zeilen die Daten direkt in die
     * selektierten Zielzeilen; die restlichen Quellzeilen werden normal eingefügt.
     */
    public int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
            int[] dstIndex, boolean accessControl, boolean mustPaste, boolean ctrl) {

        // A null source selection means every source row, in order.
        if (srcSelected == null) {
            srcSelected = new int[srcModel.getRowCount()];
            for (int i = 0; i < srcSelected.length; i++) {
                srcSelected[i] = i;
            }
        }
        // Sonder-Behandlung der Selektion im unteren View
        if (dstSelected != null && dstSelected.length > 0) {
            int copied = dstSelected.length;
            int srcRows = srcSelected.length;
            for (int i = 0; i < dstSelected.length; i++) {
                // Stops when the sources run out, so copied ends as the number of rows actually
                // overwritten.
                if (i >= srcRows) {
                    copied = i;
                    break;
                }
                copyRow(dstModel, dstSelected[i], dstIndex, srcModel, srcSelected[i], srcIndex);
            }
            if (copied > 0) {
                int[] oldSelected = srcSelected;
                // Drops the copied rows from the front; only the rest reach dstModel.paste.
                srcSelected = new int[srcSelected.length - copied];
                for (int i = 0; i < srcSelected.length; i++) {
                    srcSelected[i] = oldSelected[i + copied];
                }
            }
        }

        return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
    }

    private static void copyRow(ViewModel dstModel, int masterRow, int[] dstIndex, TableModel srcModel,
            int srcRow, int[] srcIndex) {
        // srcIndex and dstIndex are parallel column maps, so dstIndex needs at least as many
        // entries as srcIndex.
        for (int k = 0; k < srcIndex.length; k++) {
            Object value = srcModel.getValueAt(srcRow, srcIndex[k]);
            dstModel.setValueAt(value, masterRow, dstIndex[k]);
        }
    }
}
