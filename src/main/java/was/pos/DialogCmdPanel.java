/*
 * Backs the command bar of a selection dialog. The OK and Cancel buttons hide and dispose the
 * dialog handed over by setDialog, and record which of them was pressed. A caller that opened the
 * dialog modally reads isCancelled once the dialog returns. It then uses setPosition or
 * getPositionNr to read POSITION_NR, RW4 and HW4 from the row selected in this panel's view.
 * setDialog must run before either button is pressed, because both buttons use myDialog.
 */
package was.pos;

import generic.dt.ui.widgets.WaitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class DialogCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    /**
     * OK is wrapped in a WaitButton and is exposed through getOkButton, so other code can reach
     * it.
     */
    private final XJButton okButton = new WaitButton(new AbstractAction(Labels.okLabel()) {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
            doOk();
        }
    });

    private JDialog myDialog;
    private boolean cancelled;

    public final XJButton getOkButton() {
        return okButton;
    }

    @Override
    public void init() {
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        setLayout(new BorderLayout());
        add(rightPanel, "East");
        rightPanel.add(okButton);
        rightPanel.add(new XJButton(new AbstractAction(Labels.cancelLabel()) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doCancel();
            }
        }));
    }

    /**
     * The flag is cleared before hiding, so a caller blocked on a modal setVisible(true) already
     * sees false when it resumes.
     */
    private void doOk() {
        cancelled = false;
        myDialog.setVisible(false);
        myDialog.dispose();
    }

    private void doCancel() {
        cancelled = true;
        myDialog.setVisible(false);
        myDialog.dispose();
    }

    /**
     * Resetting the flag to true makes closing the window through its frame, which bypasses both
     * buttons, count as a cancel.
     */
    public void setDialog(JDialog dialog) {
        myDialog = dialog;
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Copies from the single selected model row of this panel into dst at dstRow. The three index
     * arguments are column indices of dst, not of this panel's model.
     */
    public void setPosition(
            ViewModel dst,
            int dstRow,
            int dstPositionNrIndex,
            int dstRw4Index,
            int dstHw4Index) {
        int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        ViewModel src = getViewPanel().getViewModel();
        Object positionNr = ViewModels.getValueAt(src, row, "POSITION_NR");
        Object rw4 = ViewModels.getValueAt(src, row, "RW4");
        Object hw4 = ViewModels.getValueAt(src, row, "HW4");

        dst.setValueAt(positionNr, dstRow, dstPositionNrIndex);
        dst.setValueAt(rw4, dstRow, dstRw4Index);
        dst.setValueAt(hw4, dstRow, dstHw4Index);
    }

    public Object getPositionNr() {
        int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        ViewModel src = getViewPanel().getViewModel();
        return ViewModels.getValueAt(src, row, "POSITION_NR");
    }

}
