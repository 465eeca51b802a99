/*
 * Adds a map-editing action to the PNST table and writes the edited coordinates back afterwards.
 * editSelectionInGISAction hands the edit to the GIS helper and can only be enabled for a
 * selected, writable row whose PNST_NR differs from its MST_NR. init registers postEditAction with
 * the same helper, so after an edit updatePosition copies the selected row's RW4 and HW4 into a
 * position row, saves it, stores its POSITION_NR in the PNST row and commits.
 */
package was;

import de.fhg.iitb.imt.c4x.GisViewPanel;
import de.fhg.iitb.imt.c4x.WFGClient;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

import wfis.dt.WFISErrorHandler;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanels;

public final class PnstPanel
        extends
        GisViewPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Methode um Probestellen in der Karte zu erfassen.
     */
    private final Action editSelectionInGISAction = new AbstractAction("Erfasse Probestelle in Karte") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Errors from the helper's edit go to the client's error handler instead of
                // escaping the Swing event.
                boViewPanelGISHelper.getEditSelectionInGISAction().actionPerformed(e);
            } catch (Exception exc) {
                WFGClient.handleError(exc);
            }
        }

        /**
         * Für Default-PNST's darf diese Funktion nicht verfügbar sein!
         */
        @Override
        public void setEnabled(boolean enabled) {
            // Only enabling is checked; a request to disable always reaches the superclass.
            // Enabling is refused with no selection (index -1), for a default PNST, or when the
            // row's PNST cell is not editable.
            if (enabled) {
                int rowIndex = getSelectedRowIndex();
                if (rowIndex < 0 || isDefaultPnst(rowIndex) || (!isRowWritable(rowIndex))) {
                    super.setEnabled(false);
                    return;
                }
            }

            super.setEnabled(enabled);
        }

    };

    /**
     * Methode um Probestellenkoordinaten in die Probestelle zu speichern
     */
    private final Action postEditAction = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                int rowIndex = getSelectedRowIndex();
                // Any failure, including one from the commit inside updatePosition, is shown with
                // a message and not rethrown.
                updatePosition(rowIndex);
            } catch (Exception exc) {
                WFISErrorHandler.handle(
                        "Beim Übernehmen der Positionsdaten aus der Karte ist ein Fehler aufgetreten....", exc);
            }
        }
    };

    @Override
    public void init() {
        super.init();
        // Makes the helper run postEditAction after each map edit, which is what writes the
        // coordinates back.
        boViewPanelGISHelper.setPostEditActions(new Action[] {postEditAction});
        getActionHandler().add(editSelectionInGISAction, 20, ActionHandler.Access.EDITABLE);
        getContextMenu().add(editSelectionInGISAction);
    }

    /**
     * A position shared with the MST gets a freshly inserted GEW_POSITION row, so the MST's own
     * position row is not edited. Otherwise the panel's "Position" detail is reloaded for the
     * current master row and edited in place.
     */
    void updatePosition(int pnstRow) throws Exception {
        // Koordinaten nachziehen
        int posRow = 0;
        ViewModel posModel;
        if (isPosFromMST(pnstRow)) {
            posModel = ViewModelGenerators.generateViewModel(getViewContext(), "GEW_POSITION", true);
            posRow = posModel.insertRow();
        } else {
            posModel = ViewPanels.getDetail(this, "Position").getViewModel();
            posModel.setMasterRows();
            posModel.refresh(null);
        }

        // With zero or several position rows there is no single target, so nothing is written or
        // committed.
        if (posModel.getRowCount() != 1) {
            return;
        }
        ViewModel pnstModel = getViewModel();

        ViewModels.setValueAt(posModel, ViewModels.getValueAt(pnstModel, pnstRow, "RW4"), posRow, "RW4");
        ViewModels.setValueAt(posModel, ViewModels.getValueAt(pnstModel, pnstRow, "HW4"), posRow, "HW4");
        // Saved before POSITION_NR is read, so a number set while saving a new row is the one
        // copied into the PNST row.
        posModel.save(true);
        ViewModels.setValueAt(pnstModel, ViewModels.getValueAt(posModel, posRow, "POSITION_NR"), pnstRow, "POSITION_NR");

        doCommit();
    }

    int getSelectedRowIndex() {
        JTable jTable = getJTable();
        if (jTable == null) {
            return -1;
        }

        int[] selectedRowIndices = JTables.selectedModelRowsOf(jTable);
        // Only the first selected row counts.
        return (selectedRowIndices.length > 0) ? selectedRowIndices[0] : -1;
    }

    boolean isRowWritable(int rowIndex) {
        return getViewModel().isCellEditable(rowIndex, getViewModel().findColumn("PNST"));
    }

    boolean isDefaultPnst(int rowIndex) {
        Long mstnr = (Long) ViewModels.getValueAt(getViewModel(), rowIndex, "MST_NR", Long.class);
        Long pnstnr = (Long) ViewModels.getValueAt(getViewModel(), rowIndex, "PNST_NR", Long.class);

        // For example, MST_NR 7 and PNST_NR 7 is a default PNST, 7 and 8 is not; both null also
        // counts as default.
        return Objects.equals(pnstnr, mstnr);

    }

    /**
     * Wurde die Position von der Messstelle übernommen?
     * 
     * @param rowIndex
     *            PNST-Zeilenindex
     */
    boolean isPosFromMST(int rowIndex) throws SQLException {

        Long mstnr = (Long) ViewModels.getValueAt(getViewModel(), rowIndex, "MST_NR", Long.class);
        Long posNr = (Long) ViewModels.getValueAt(getViewModel(), rowIndex, "POSITION_NR", Long.class);
        Long posNrtfromMst = (Long) SqlExecutor.selectSingleValue(getViewContext(),
                "select POSITION_NR from GEW_MST where MST_NR=?", Long.class, new Object[] {mstnr});
        // Equal numbers mean the PNST still uses the MST's position; both null also counts as
        // equal.
        return Objects.equals(posNr, posNrtfromMst);

    }
}
