/*
 * Pastes sample rows as new combination rows and links each sample to its combination in
 * OFW_ZT_KOMBI_PROBE. paste refuses to run while the target has unsaved edits or cannot take
 * inserts, and skips source rows that already carry a KOMBI_NR. After the rows are pasted,
 * setAuswKat and setDatumBis adjust them, and the target is saved. The link rows are then written
 * through a separate empty view model and saved, after which everything is committed. Once the
 * commit succeeds, the new rows are selected in the target panel.
 */
package was;

import java.util.Date;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.paster.PasterAdapter;

public final class KombiBioPaster
        extends PasterAdapter {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns what dstModel.paste returns. It returns null when it stops early, and stays null if
     * the checks fail before the paste. No panel reselection happens when the commit fails.
     */
    @Override
    public int[] paste(final ViewModel dstModel, final int[] dstSelected, final TableModel srcModel, final int[] srcSelected, final int[] srcIndex, final int[] dstIndex, final boolean accessControl, final boolean mustPaste, final boolean ctrl) {
        int[] present = null;
        // Pending edits must be cleared first, because later the rows flagged isNew are taken as
        // exactly the pasted ones and the whole model is saved and committed.
        if (dstModel.isModified()) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Einfügen nicht möglich:\n    Speichern oder verwerfen Sie zunächst die Änderungen\n    und fügen dananch erneut ein", "Einfügen", JOptionPane.WARNING_MESSAGE);
            return present;
        }
        if (!dstModel.canInsert(true)) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Einfügen nicht möglich:\n    Keine Berechtigung oder\n    Übergeordnetes Objekt nicht gespeichert", "Einfügen", JOptionPane.WARNING_MESSAGE);
            return present;
        }
        // An empty source pastes nothing and shows no message.
        if (srcModel.getRowCount() == 0) {
            return present;
        }
        // With no selection, every source row is a candidate, in model order.
        final IntStream srcRows = srcSelected == null ? IntStream.range(0, srcModel.getRowCount()) : IntStream.of(srcSelected);
        // Samples already assigned to a combination are dropped. For example, if rows {0, 1, 2}
        // are selected and row 1 has KOMBI_NR set, only {0, 2} are pasted.
        final int[] filteredSrcSelected = srcRows.filter(srcRow -> ViewModels.getValueAt((ViewModel) srcModel, srcRow, "KOMBI_NR") == null).toArray();
        final int rows = dstModel.getRowCount();
        // with ctrl the sample number is pasted as combination number as well
        final int[] extSrcIndex = ctrl ? ArrayUtils.add(srcIndex, ((ViewModel) srcModel).findColumn("PROB_NR")) : srcIndex;
        // Example: with srcIndex {3} and dstIndex {5}, ctrl gives {3, idx(PROB_NR)} and {5,
        // idx(KOMBI_NR)}, so each new row's KOMBI_NR is filled from PROB_NR.
        final int[] extDstIndex = ctrl ? ArrayUtils.add(dstIndex, dstModel.findColumn("KOMBI_NR")) : dstIndex;
        present = dstModel.paste(srcModel, filteredSrcSelected, extSrcIndex, extDstIndex, accessControl, mustPaste);
        // Every row flagged new is counted as inserted. This holds because the target had no
        // pending changes before the paste.
        final int[] insertedRows = IntStream.range(0, dstModel.getRowCount()).filter(dstModel::isNew).toArray();
        // Any failure while adjusting, saving or linking is rethrown unchecked, so commit is never
        // reached on that path.
        try {
            setAuswKat(dstModel, insertedRows);
            setDatumBis(dstModel, insertedRows);
            dstModel.save(false);
            final ViewModel probModel = makeProbModel(dstModel.getViewPanel().getViewContext());
            for (int i = 0; i < filteredSrcSelected.length; i++) {
                final int srcRow = filteredSrcSelected[i];
                final int newRow = probModel.insertRow();
                final Object probNr = ViewModels.getValueAt((ViewModel) srcModel, srcRow, "PROB_NR");
                // Without ctrl, the combination number comes from the matching pasted target row.
                // With ctrl, it is the sample number itself, matching the extra column mapping.
                final Object kombiNr = ctrl ? probNr : ViewModels.getValueAt(dstModel, rows + i, "KOMBI_NR");
                ViewModels.setValueAt(probModel, kombiNr, newRow, "KOMBI_NR");
                ViewModels.setValueAt(probModel, probNr, newRow, "PROB_NR");
            }
            probModel.save(false);
        } catch (final Exception exc) {
            throw new IllegalStateException(exc);
        }
        // If the commit fails, the exception is only logged at debug level and the target is
        // rolled back. The paste result is still returned.
        try {
            dstModel.commit();
        } catch (final Exception exc) {
            logger.debug("handled Exception", exc);
            dstModel.rollback();
            return present;
        }
        final ViewPanel viewPanel = dstModel.getViewPanel();
        if (viewPanel != null) {
            viewPanel.clearSelection();
            JTables.addModelRowSelectionOn(viewPanel.getJTable(), insertedRows);
            viewPanel.refreshSelected();
        }
        return present;
    }

    // reduces a mixed evaluation category to the full mask of the first matching group
    private static void setAuswKat(final ViewModel viewModel, final int[] insertedRows) {
        for (final int row : insertedRows) {
            final Integer auswKatNr = (Integer) ViewModels.getValueAt(viewModel, row, "AUSW_KAT_NR", Integer.class);
            if (auswKatNr != null) {
                final int nr = auswKatNr;
                // Only the first matching group is applied, checked in this order. Examples: 0b01
                // becomes 0b11. 0b10100 becomes 0b10000. 0b11 matches no branch and stays as it
                // is, because it already equals its group mask.
                if ((nr & 0b11) != 0 && nr != 0b11)
                    ViewModels.setValueAt(viewModel, 0b11, row, "AUSW_KAT_NR");
                else if ((nr & 0b10000) != 0 && nr != 0b10000)
                    ViewModels.setValueAt(viewModel, 0b10000, row, "AUSW_KAT_NR");
                else if ((nr & 0b100000000) != 0 && nr != 0b100000000)
                    ViewModels.setValueAt(viewModel, 0b100000000, row, "AUSW_KAT_NR");
                else if ((nr & 0b10001100) != 0 && nr != 0b10001100)
                    ViewModels.setValueAt(viewModel, 0b10001100, row, "AUSW_KAT_NR");
            }
        }
    }

    /**
     * Makes each pasted combination a one-day range by copying DATUM_VON into DATUM_BIS. A row
     * with no DATUM_VON is left untouched.
     */
    private static void setDatumBis(final ViewModel viewModel, final int[] insertedRows) {
        for (final int row : insertedRows) {
            final Date date = (Date) ViewModels.getValueAt(viewModel, row, "DATUM_VON", Date.class);
            if (date != null)
                ViewModels.setValueAt(viewModel, date, row, "DATUM_BIS");
        }
    }

    /**
     * Builds an empty model of the link view, used here only for inserting rows.
     */
    private static ViewModel makeProbModel(final ViewContext ctx) {
        return ViewModelGenerator
                .generator(ctx)
                .viewName("OFW_ZT_KOMBI_PROBE")
                .noData()
                .generateViewModel();
    }

}
