/*
 * Command panel that adds one button to produce a PDF of the view's form mask, run as a
 * cancellable background action; failures are reported through Global.err. The mask is the
 * FormMaskPane at data panel index 0 of the view's mask pane. doPdf prints the current values,
 * with a date on most system types. doPdfPartly and doPdfEmpty first set every view-model cell to
 * null in the columns they do not keep, then print without a date and without refreshing. init
 * must run before the panel shows anything.
 */
package wfis.pdf.form;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Überschreibt den Standard-Kommando-Panel des ViewPanels
 * und fügt eine Schaltfläche zum Generieren von PDF-Dateien hinzu.
 * serialVersionUID von wfis.pdf.form.CmdPanelForm ist 1
 */
public class CmdPanelForm 
extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    protected JPanel myButtonPanel = new JPanel();

    /**
     * The same Action is both registered with the view panel's action handler, using the value 80,
     * and placed on the button, so the two share one action.
     */
    public void init() {
        Action pdfAction = 
                SwingWorkers.newCancellableBackgroundAction(
                "<html>" + 
                    " <center>" + 
                    "Protokoll als<br>" + 
                    "PDF ausgeben", 
                null, // No ICON
                new FunctionThatThrows<Void, Void, Exception>() {
                    @Override
                    public final Void applyThrows(Void i) throws IOException, InterruptedException {
                        doPdf();
                        return null;
                    }
                },
                failure -> Global.err(getViewContext(), "PDF-Erstellung fehlgeschlagen", failure));
        getViewPanel().getActionHandler().add(pdfAction, 80);

        myButtonPanel.add(new XJButton(pdfAction));

        setLayout(new BorderLayout());
        add(myButtonPanel, BorderLayout.CENTER);
    }

    /** Gibt die Maske als PDF aus */
    public void doPdf()
            throws IOException, InterruptedException {
        FormMaskPane fmp;
        
        fmp = getFmp();
        // The date is printed on every system type except FAQHYD.
        boolean printDate =  (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD);
        fmp.doPdf(printDate);
    }
    
    /**
     * Only the columns returned by getFillColumns keep their values; all other columns are cleared
     * in the view model before printing.
     */
    public void doPdfPartly()
            throws IOException, InterruptedException {
        FormMaskPane fmp = getFmp();
        int[] excl = fmp.getFillColumns();
        doPdf(fmp, excl, false, false);
    }

    public void doPdfEmpty()
            throws IOException, InterruptedException {
        FormMaskPane fmp = getFmp();
        // allMatch on an empty stream is true, so every column is cleared and the PDF shows an
        // empty mask.
        int[] excl = new int[0];
        doPdf(fmp, excl, false, false);
    }

    private FormMaskPane getFmp() {
        final int indexOfFirstTab = 0;
        return getFormMaskPaneFromTabbedPaneAt(getViewPanel(), indexOfFirstTab);
    }

    /**
     * Throws ClassCastException if the tab component is not a GeneralCnfMaskPane or the entry is
     * not a FormMaskPane. The index selects an entry of getDataPanel.
     */
    public static FormMaskPane getFormMaskPaneFromTabbedPaneAt(ViewPanel viewPanel, int tabbedPaneIndex) {
        XTabbedPane xtp = viewPanel.getXTabbedPane();
        GeneralCnfMaskPane maskPane = (GeneralCnfMaskPane) xtp.getComp();
        return (FormMaskPane) maskPane.getDataPanel()[tabbedPaneIndex];
    }

    /**
     * excl lists the columns to keep. Example: with 5 columns and excl {1, 3}, columns 0, 2 and 4
     * are set to null in every row. Both callers pass refresh false, so the cleared values stay in
     * the model.
     */
    private void doPdf(FormMaskPane fmp, int[] excl, boolean refresh, boolean printDate)
            throws IOException, InterruptedException {
        ViewModel viewModel;
        int columns, rows;

        viewModel = getViewPanel().getViewModel();
        columns = viewModel.getColumnCount();
        rows = viewModel.getRowCount();

        // Leert die nicht erlaubten Spalten
        for (int k = 0; k < columns; k++) {
            // Copied into an effectively final local so the lambda can capture it.
            int columnIndex = k;
            boolean setNull = Arrays.stream(excl)
                    .allMatch(element -> element != columnIndex);
            if (setNull)
                for (int i = 0; i < rows; i++)
                    viewModel.setValueAt(null, i, k);
        }
        fmp.doPdf(printDate);
        if (refresh)
            viewModel.refresh(null);
    }

}
