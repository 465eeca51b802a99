/*
 * Moves the samples selected in the master view to the MST_NR (and, where the master has a PNST_NR
 * column, the PNST_NR) of the single row chosen in this dialog's table. The whole move runs in one
 * transaction. First the sampling record (PN_NR) of each moved sample is copied under a new number
 * tied to the destination. The samples are then repointed to the copies and saved. After that,
 * physiografie rows are copied, and each source record is deleted once no sample refers to it. The
 * master model is refreshed afterwards, and the dialog closes whether or not the move succeeded.
 */
package was;

import com.google.common.base.Suppliers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelMoveDialog extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelMoveDialog.class);

    /**
     * State captured by doMove and read by move and its helpers: the master model, its column
     * indices (-1 when a column is absent) and the selected master model rows.
     */
    private ViewModel probenModel;
    private int mPnNrIndex;
    private int mMstNrIndex;
    private int mPnstNrIndex;
    private int[] mSel;
    /**
     * Destination numbers, read from this panel's selected row at the start of move.
     */
    private Object dstMstNr;
    private Object dstPnstNr;

    /**
     * Each model is generated on its first get and reused by every later move from this panel, so
     * the view panel must be set before a move first needs it.
     */
    private final Supplier<ViewModel> pnModelSupplier = Suppliers.memoize(
            () -> ViewModelGenerators.generateViewModel(getViewPanel().getViewContext(), "GEW_PROBENAHME", true));
    private final Supplier<ViewModel> lisModelSupplier = Suppliers.memoize(
            () -> ViewModelGenerators.generateViewModel(getViewPanel().getViewContext(), "GEW_LIS_PHYS", true));
    /**
     * Flat list of source/destination PN_NR pairs filled by copyProbenahme: an even index holds a
     * source and the next index holds its copy, e.g. moving two samples of sampling 10 yields [10,
     * a, 10, b].
     */
    private final List<Object> pnList = new ArrayList<>();

    private final Supplier<ViewModel> physFlModelSupplier = Suppliers.memoize(
            () -> ViewModelGenerators.generateViewModel(getViewPanel().getViewContext(), "OFW_PHYSIOGRAFIE_FL_XBIO",
                    true));
    private final Supplier<ViewModel> physStModelSupplier = Suppliers.memoize(
            () -> ViewModelGenerators.generateViewModel(getViewPanel().getViewContext(), "OFW_PHYSIOGRAFIE_ST_XBIO",
                    true));

    /**
     * The OK action is always registered with the view panel's action handler, but its button is
     * shown only when the view description has the ignore-access right.
     */
    @Override
    public void init() {
        setLayout(new BorderLayout());

        final JPanel buttonPanel = new JPanel();

        final Action moveAction = new AbstractAction(Labels.okLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                CmdPanelMoveDialog.this.doMove();
            }
        };
        getViewPanel().getActionHandler().add(moveAction, 80);
        final JButton moveButton = new XJButton(moveAction);
        final JButton cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(event -> doCancel());
        if (getViewPanel().getViewDesc().hasIgnoreAcRight()) {
            buttonPanel.add(moveButton);
        }
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Single selection ensures move reads exactly one destination row through selectedModelRowOf.
     */
    @Override
    public void start() {
        getViewPanel().getJTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

    /**
     * Runs only when editing stops cleanly and a destination row is selected; an empty master
     * selection also ends it silently.
     */
    final void doMove() {
        if (!EditorControl.stopEditing() || getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
            return;
        }
        final ViewPanel master = getViewPanel().getMaster();

        mSel = JTables.selectedModelRowsOf(master.getJTable());
        probenModel = master.getViewModel();
        mPnNrIndex = ViewModels.findColumn(probenModel, "PN_NR");
        mMstNrIndex = ViewModels.findColumn(probenModel, "MST_NR");
        mPnstNrIndex = ViewModels.findColumn(probenModel, "PNST_NR");

        if (mSel.length == 0) {
            return;
        }
        // Both checks abort with a message before any data is touched.
        if (checkAccesRight()) {
            final String msg = "Sie haben nicht für alle Proben die erforderlichen Rechte!";
            JOptionPane.showMessageDialog(getViewPanel().getComponent(), msg, "Verschieben", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (checkSelection()) {
            // Matching PNST_NR is required when the master has that column; otherwise matching
            // MST_NR is required.
            final String msg = mPnstNrIndex != -1 ? "Alle Proben müssen zu derselben Probestelle gehören!"
                    : "Alle Proben müssen zu derselben Messstelle gehören!";
            JOptionPane.showMessageDialog(getViewPanel().getComponent(), msg, "Verschieben", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // move runs inside the transaction, so a failure in any copy, save or delete rolls
            // back as one unit.
            ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
                try {
                    return move();
                }
                catch (final Throwable thrown) {
                    // rethrow never returns. Its RuntimeException return type lets this branch end
                    // in throw, and because T is inferred unchecked the lambda need not declare
                    // the original exception.
                    throw rethrow(thrown);
                }
            });
            // The master is reloaded only after the transaction succeeded; a failure skips the
            // reload and is reported, yet the dialog still closes below.
            probenModel.refresh(null);
        }
        catch (final Exception failure) {
            Global.err(getViewContext(), "can't move", failure);
        }

        closeDialog();
    }

    /**
     * Offers to save pending changes, and the dialog stays open if the user cancels that prompt.
     * When no row remains selected afterwards, the view panel is started again.
     */
    private void doCancel() {
        if (!EditorControl.stopEditing()) {
            return;
        }

        getViewPanel().saveSelection();
        final Viewlet.SaveType res = getViewPanel().checkForSave(true);
        getViewPanel().saveSelection();

        if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
            getViewPanel().start();
        }

        if (res == Viewlet.SaveType.CANCEL) {
            return;
        }

        closeDialog();
    }

    /**
     * Handles both hosts. A JDialog is hidden and disposed; otherwise the internal frame is hidden
     * and removed from the desktop, and the master's frame is reselected so focus returns to it. A
     * vetoed selection is only logged.
     */
    private void closeDialog() {
        final JDialog parentDialog = getViewPanel().getParentDialog();
        if (parentDialog != null) {
            parentDialog.setVisible(false);
            parentDialog.dispose();
        } else {
            final JInternalFrame parentFrame = getViewPanel().getParentFrame();
            parentFrame.setVisible(false);
            XCursor.setDefaultCursor();
            XcnfInternalFrame.getDesktop().remove(parentFrame);

            final ViewPanel master = getViewPanel().getMaster();
            if (master != null) {
                final JInternalFrame mfr = Utilities.getParentJInternalFrame(master.getComponent());
                if (mfr != null) {
                    try {
                        mfr.setSelected(true);
                    }
                    catch (final PropertyVetoException exc) {
                        Loggers.logIgnoredThrowable(logger, exc);
                    }
                }
            }
        }

    }

    /**
     * Order matters: copies are made and rows repointed before probenModel.save, and cleanup runs
     * after the save so its count queries no longer see the moved samples under their old PN_NR.
     */
    private Void move() throws Exception {
        final ViewModel viewModel = getViewPanel().getViewModel();
        final int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        dstMstNr = ViewModels.getValueAt(viewModel, row, "MST_NR");
        dstPnstNr = ViewModels.getValueAtQuietly(viewModel, row, "PNST_NR");

        // Without a PN_NR column in the master there are no sampling records to copy or clean up,
        // so only MST_NR and PNST_NR are rewritten.
        if (mPnNrIndex != -1) {
            copyProbenahme();
        }
        replacePNSTinProben();
        probenModel.save(false /* keine TAN-Nachfrage */);

        if (mPnNrIndex != -1) {
            updateProbenahmenAndPhysiografie();
        }

        return null;
    }

    /**
     * Returns true when the selected rows differ in the given column, comparing each row against
     * the first. For example, values 5, 5, 7 return true at the third row, and a single selected
     * row returns false.
     */
    private boolean checkSelection(final int columnIndex) {
        Object nrToCompare = probenModel.getValueAt(mSel[0], columnIndex);

        for (int i = 1; i < mSel.length; i++) {
            final Object nr = probenModel.getValueAt(mSel[i], columnIndex);

            if (!nr.equals(nrToCompare)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks PNST_NR when the master has it, otherwise MST_NR.
     */
    private boolean checkSelection() {
        return mPnstNrIndex != -1 ? checkSelection(mPnstNrIndex) : checkSelection(mMstNrIndex);
    }

    /**
     * Returns true, which refuses the move, as soon as one selected row fails canDelete.
     */
    private boolean checkAccesRight() {
        for (int i = 0; i < mSel.length; i++) {
            if (!probenModel.canDelete(mSel[i])) {
                return true;
            }
        }
        return false;
    }



    /**
     * For each selected sample with a PN_NR, loads its sampling record and inserts a copy of the
     * first matching row with every column but PN_NR. It then takes the PN_NR the new row carries,
     * sets MST_NR to the destination and saves. Rows without a PN_NR are skipped and left
     * unchanged.
     */
    private void copyProbenahme() throws Exception {
        // Cleared so that pairs from an earlier move are not processed again.
        pnList.clear();

        final ViewModel pnModel = pnModelSupplier.get();
        for (final int row : mSel) {
            final Object srcPnNr = probenModel.getValueAt(row, mPnNrIndex);

            if (srcPnNr == null) {
                continue;
            }

            Object dstPnNr;

            pnModel.refresh("p.pn_nr=" + srcPnNr);
            if (pnModel.getRowCount() == 0) {
                dstPnNr = null;
            } else {
                final int newRow = pnModel.insertRow();
                final int cols = pnModel.getColumnCount();
                for (int column = 0; column < cols; column++) {
                    if (ViewModels.isColumnIndexAnyOf(pnModel, column, new String[] { "PN_NR" })) {
                        continue;
                    }
                    final Object value = pnModel.getValueAt(0, column);
                    pnModel.setValueAt(value, newRow, column);
                }
                dstPnNr = ViewModels.getValueAt(pnModel, newRow, "PN_NR");
                ViewModels.setValueAt(pnModel, dstMstNr, newRow, "MST_NR");
                // Only successful copies are recorded, so cleanup never touches a source that had
                // no record.
                pnList.add(srcPnNr);
                pnList.add(dstPnNr);

                pnModel.save(false /* keine TAN-Nachfrage */);
            }

            // The sample points at the copy, or at null when no source record was found.
            probenModel.setValueAt(dstPnNr, row, mPnNrIndex);

            // copy LIS_PHYS
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                // In FAQHYD systems the first LIS_PHYS row of the source is also duplicated, with
                // its PN_NR set to the new number instead of being skipped.
                final ViewModel lisModel = lisModelSupplier.get();
                lisModel.refresh(ViewModels.qualifiedColumnNameOf(lisModel, "PN_NR") + "=" + srcPnNr);
                if (lisModel.getRowCount() > 0) {
                    final int newRow = lisModel.insertRow();
                    final int cols = lisModel.getColumnCount();
                    for (int column = 0; column < cols; column++) {
                        if (ViewModels.isColumnIndexAnyOf(lisModel, column, new String[] { "PN_NR" })) {
                            lisModel.setValueAt(dstPnNr, newRow, column);
                        } else {
                            final Object value = lisModel.getValueAt(0, column);
                            lisModel.setValueAt(value, newRow, column);
                        }
                    }

                    lisModel.save(false /* keine TAN-Nachfrage */);
                }
            }
        }
    }

    /**
     * Points every selected sample at the destination MST_NR, and at PNST_NR when the master has
     * that column; the save in move persists these changes.
     */
    private void replacePNSTinProben() {
        for (final int row : mSel) {
            probenModel.setValueAt(dstMstNr, row, mMstNrIndex);
            if (mPnstNrIndex != -1) {
                probenModel.setValueAt(dstPnstNr, row, mPnstNrIndex);

            }
        }
    }

    /**
     * Works through pnList pair by pair, first copying the FL and ST physiografie rows to the new
     * number. It then counts samples still using the source in ofw_probe and, except in FISGEW
     * systems, in gew_probe. With no users left, the source physiografie, LIS_PHYS (FAQHYD only)
     * and sampling rows are deleted.
     */
    private void updateProbenahmenAndPhysiografie() throws SQLException, Exception {
        String sql;
        Integer res;
        final ViewContext ctx = getViewContext();
        for (int i = 0, size = pnList.size(); i < size; i += 2) {
            int count = 0;
            final Object srcPnNr = pnList.get(i);
            final Object dstPnNr = pnList.get(i + 1);
            insertPhys(physFlModelSupplier.get(), srcPnNr, dstPnNr);
            insertPhys(physStModelSupplier.get(), srcPnNr, dstPnNr);
            sql = "select count(*) from ofw_probe where pn_nr=?";
            res = SqlExecutor.selectSingleValue(ctx.getDataSource(), sql, Integer.class, new Object[] { srcPnNr });
            count += res.intValue();
            if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FISGEW) {
                sql = "select count(*) from gew_probe where pn_nr=?";
                res = SqlExecutor.selectSingleValue(ctx.getDataSource(), sql, Integer.class, new Object[] { srcPnNr });
                count += res.intValue();
            }
            // lastIndexOf delays deletion to the last pair of a shared source. With [10, a, 10,
            // b], source 10 is kept at i=0 so the second pair can still copy from it, and it is
            // deleted at i=2.
            if (count == 0 && pnList.lastIndexOf(srcPnNr) == i) {
                sql = "delete from ofw_physiografie_fl where pn_nr=?";
                SqlExecutor.executeCmd(ctx, sql, new Object[] { srcPnNr });
                sql = "delete from ofw_physiografie_st where pn_nr=?";
                SqlExecutor.executeCmd(ctx, sql, new Object[] { srcPnNr });
                if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                    sql = "delete from gew_lis_phys where pn_nr=?";
                    SqlExecutor.executeCmd(ctx, sql, new Object[] { srcPnNr });
                }
                sql = "delete from gew_probenahme where pn_nr=?";
                SqlExecutor.executeCmd(ctx, sql, new Object[] { srcPnNr });
            }
        }
    }

    /**
     * Copies the first row matching the source PN_NR into a new row under dstPnNr and saves; does
     * nothing when the source has no row.
     */
    private static void insertPhys(final ViewModel viewModel, Object srcPnNr, Object dstPnNr) throws Exception {
        viewModel.refresh("ph.pn_nr=" + srcPnNr);
        if (viewModel.getRowCount() == 0) {
            return;
        }

        final int newRow = viewModel.insertRow();
        // PN_NR is set up front and skipped in the loop, so the copied value cannot overwrite the
        // new number.
        ViewModels.setValueAt(viewModel, dstPnNr, newRow, "PN_NR");
        final int cols = viewModel.getColumnCount();
        for (int column = 0; column < cols; column++) {
            if (ViewModels.isColumnIndexAnyOf(viewModel, column, new String[] { "PN_NR" })) {
                continue;
            }
            final Object value = viewModel.getValueAt(0, column);
            viewModel.setValueAt(value, newRow, column);
        }

        viewModel.save(false /* keine TAN-Nachfrage */);
    }

    // rethrows checked exceptions from the transaction callback unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
