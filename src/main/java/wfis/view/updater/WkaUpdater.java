/*
 * Before a store, an empty KURZNAME on a new row is filled from O_KURZNAME plus the rendered
 * BWP_NR; for example, "A" and "B" give "A  :  B". If any of these values is null, the row stays
 * unchanged.
 */
package wfis.view.updater;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * The {@link WkaUpdater} resolves the short names of new WKA rows.
 */
public final class WkaUpdater extends UpdaterAdapter {
    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
        if (!model.isModified()) { return; }
        final int rows = model.getRowCount();

        for (int row = 0; row < rows; ++row) {
            if (model.isNew(row)) {
                // Resolve WKA name.
                String kurzname = (String) ViewModels.getValueAt(model, row, "KURZNAME", String.class);
                if (null == kurzname) {
                    kurzname = (String) ViewModels.getValueAt(model, row, "O_KURZNAME", String.class);
                    if (null != kurzname) {
                        final Object bwpNr = ViewModels.getValueAt(model, row, "BWP_NR");
                        if (null != bwpNr) {
                            final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, "BWP_NR");
                            // The rendered text is used rather than the raw BWP_NR value, so the
                            // name shows what the user sees.
                            final String bwp = columnDesc.getRenderedValue(model, row, bwpNr);
                            if (null != bwp) {
                                // Two spaces sit on each side of the colon.
                                kurzname = kurzname + "  :  " + bwp;
                                ViewModels.setValueAt(model, kurzname, row, "KURZNAME");
                            }
                        }
                    }
                }
            }
        }
    }
}
