/*
 * Offers a single button that opens an import dialog for the row selected in the master view.
 * selectionChanged enables the button only when exactly one master row is selected and a non-null
 * PROB_NR or KOMBI_NR value can be read from it. That value is stored in kombiNr and handed to
 * doImport on click. doImport builds the OFW_FISCHE_IMPORT dialog with the calling panel as
 * master, loads it, shows it only if something was loaded, then refreshes the calling panel while
 * keeping its selection.
 */
package was;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.swing.XJButton;
import xcnf.core.view.Viewlet;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class FischeErgebnisPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private javax.swing.JButton importButton;
    /**
     * Written by selectionChanged and read by the button listener only at click time, so the click
     * uses the latest selection's value.
     */
    private Object kombiNr;

    @Override
    public void init() {
        JPanel buttonPanel = new JPanel();
        importButton = new XJButton("Daten aus FIBS importieren");
        importButton.addActionListener(event ->  doImport(getViewPanel(), kombiNr));
        buttonPanel.add(importButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    public static void doImport(ViewPanel viewPanel, Object kombiNr) {
        // A CANCEL answer to the save prompt stops the import before any dialog is built.
        if (viewPanel.checkForSave(true) == Viewlet.SaveType.CANCEL) {
            return;
        }
        ViewDialogGenerator vdg = ViewDialogGenerator.generator(viewPanel.getViewContext());
        vdg.viewName("OFW_FISCHE_IMPORT");
        ViewDialog viewDialog = vdg.makeViewDialog(true, false);

        // Daten werden anschliessend durch den doLoad()-Aufruf abgefuellt
        viewDialog.getViewPanel().setMaster(viewPanel);

        // Dialog relativ zum aufrufenden Panel positionieren
        viewDialog.setLocationRelativeTo(viewPanel.getComponent());
        ViewPanel viewDialogPanel = viewDialog.getViewPanel();
        // The cast requires the OFW_FISCHE_IMPORT view to use FischeImportPanel as its command
        // panel, otherwise a ClassCastException is thrown.
        FischeImportPanel cmd = (FischeImportPanel) viewDialogPanel.getCmdPanel();
        if (cmd.doLoad(kombiNr) == null) {
            // Nichts geladen: Dialog nicht anzeigen
            return;
        }

        // Dialog anzeigen, danach Panel aktualisieren
        viewDialog.setVisible(true);
        // Saving and restoring around the refresh keeps the user's selected row selected after the
        // data is reloaded.
        viewPanel.saveSelection();
        viewPanel.doRefresh(true);
        viewPanel.restoreSelection();

        // Ohne vorhandene Selektion die erste Zeile selektieren
        ViewPanels.selectFirstRowOnEmptySelection(viewPanel);
    }

    @Override
    public void selectionChanged(int[] selected) {
        importButton.setEnabled(true); // Erst einmal alles erlaubt
        ViewModel viewModel = getViewPanel().getViewModel();
        ViewSatellite sat = viewModel.getSatellite();
        if (sat == null) {
            importButton.setEnabled(false);
            return;
        }
        ViewModel master = sat.getMasterBaseModel();
        if (master == null) {
            importButton.setEnabled(false);
            return;
        }
        int[] mrow = sat.getBaseRowIndizes(); // Selektierte Master-Zeilen
        if (mrow.length != 1) // Genau eine Master-Zeile erforderlich
        {
            importButton.setEnabled(false);
            return;
        }
        // PROB_NR wins when present; KOMBI_NR is looked up only when findColumn returns -1 for
        // PROB_NR.
        int probeNrColumnIndex = master.findColumn("PROB_NR");
        if (probeNrColumnIndex == -1) {
            probeNrColumnIndex = master.findColumn("KOMBI_NR");
            if (probeNrColumnIndex == -1) {
                importButton.setEnabled(false);
                return;
            }
        }
        kombiNr = master.getValueAt(mrow[0], probeNrColumnIndex);
        if (kombiNr == null) {
            importButton.setEnabled(false);
        }
    }
}
