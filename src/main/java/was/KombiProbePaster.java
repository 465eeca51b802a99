/*
 * Pastes rows into a combination's sample list and then sets the DM, MP and PB flags of each
 * appended row from its M_BIOKOMPONENTE bit mask.
 */
package was;

import javax.swing.table.TableModel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.paster.PasterAdapter;

public final class KombiProbePaster
        extends PasterAdapter {

    @Override
    public int[] paste(final ViewModel dstModel, final int[] dstSelected, final TableModel srcModel, final int[] srcSelected, final int[] srcIndex, final int[] dstIndex, final boolean accessControl, final boolean mustPaste, final boolean ctrl) {
        // Rows at or beyond this count after the paste are the newly appended ones.
        final int start = dstModel.getRowCount();
        final int[] res = dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
        final int rows = dstModel.getRowCount();
        for (int row = start; row < rows; row++) {
            final Integer mBiok = (Integer) ViewModels.getValueAt(dstModel, row, "M_BIOKOMPONENTE", Integer.class);
            if (mBiok != null)
                setBiok(mBiok, dstModel, row);
        }
        return res;
    }

    /**
     * Sets three boolean columns from single bits. For example, 0b10001100 sets DM, MP and PB all
     * true, and 0b100 sets only MP. KombiPaster also calls this for its link rows.
     */
    public static void setBiok(final int biok, final ViewModel dst, final int row) {
        ViewModels.setValueAt(dst, (biok & 0b10000000) != 0, row, "DM");
        ViewModels.setValueAt(dst, (biok & 0b100) != 0, row, "MP");
        ViewModels.setValueAt(dst, (biok & 0b1000) != 0, row, "PB");
    }

}
