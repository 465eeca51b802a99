/*
 * Offers one cancellable background action that writes the full ST physiografie protocol for the
 * selected rows as a PDF, reporting failures through Global.err.
 */
package was;

import gew.pdf.Protokolle;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelStPhysiografie extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        setLayout(new BorderLayout());

        final Action pdfAction = SwingWorkers.newCancellableBackgroundAction("--> PDF", null,
                new FunctionThatThrows<Void, Void, Exception>() {
                    @Override
                    public final Void applyThrows(final Void arg) throws IOException, InterruptedException {
                        printFp1();
                        return null;
                    }
                }, failure -> Global.err(getViewContext(), "PDF-Erstellung fehlgeschlagen", failure));
        // Registered with the view panel's action handler as well as shown as a button, so both
        // trigger the same background worker.
        getViewPanel().getActionHandler().add(pdfAction, 4);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(new XJButton(pdfAction));

        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Passes the whole view panel together with the selected rows converted to model indices,
     * which may be empty.
     */
    void printFp1() throws IOException, InterruptedException {
        final int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());

        Protokolle.printFullyPhysSt(getViewPanel(), selected);
    }

}
