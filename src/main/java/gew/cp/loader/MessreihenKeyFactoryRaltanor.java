/*
 * Factory variant that takes the key id from the PNST_NR column instead of MR_ID; that cell must
 * hold a non-null Long.
 */
package gew.cp.loader;

import xcnf.core.view.model.ViewModel;

public final class MessreihenKeyFactoryRaltanor extends MessreihenKey.MessreihenKeyFactory {
    @Override
    public MessreihenKey messreihenKeyFromModel(ViewModel viewModel, int row) {
        final int colIdPnstNr = viewModel.findColumn("PNST_NR");
        final Long pnstNr = (Long) viewModel.getValueAt(row, colIdPnstNr);
        return new MessreihenKey(pnstNr, row);
    }

}
