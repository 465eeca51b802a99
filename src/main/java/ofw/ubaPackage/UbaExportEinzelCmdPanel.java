/*
 * Writes the rows of the current view model to a file the user chooses. For the OFW and GW
 * single-value views it offers only the UBA file filter and uses the fixed-width writer returned
 * by getDataToFile. Any other view gets the CSV filter and the generic Exporter with the uba
 * profile. I/O and user errors are reported through Global.err.
 */
package ofw.ubaPackage;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.exportPackage.Exporter;

/**
 * Panel mit Button zum Schreiben der Exportdaten in eine Datei
 */
public class UbaExportEinzelCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The label is read in init, so a subclass must set this field before init runs for a
     * different label to appear.
     */
    protected String myButtonText = "Einzelwerte exportieren";
    private ViewModel myModel;

    @Override
    public void init() {
        setLayout(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        JButton exportButton = new XJButton();
        exportButton.setText(myButtonText);
        exportButton.addActionListener(event -> {
            try {
                exportDataToFile();
            } catch (IOException | UserErrorException exc) {
                Global.err(getViewContext(), "Export fehlgeschlagen", exc);
            }
        });
        buttonPanel.add(exportButton);
        add(buttonPanel, BorderLayout.EAST);
    }

    private void exportDataToFile() throws IOException, UserErrorException {

        final String viewName = getViewPanel().getViewDesc().getViewName();
        // Only these two view names take the fixed-width path. Other views, for example
        // OFW_UBA_EXPORT_EINZEL_VIEW_SEEN, are written as CSV.
        final boolean isNormal = ("OFW_UBA_EXPORT_EINZEL_VIEW".equals(viewName) || "GW_UBA_EXPORT_EINZEL_VIEW".equals(viewName));

        ExportFileDialog fileDialog = new ExportSaveFileDialog(getViewContext());
        // Removing the accept-all filter leaves the single filter that matches the chosen path.
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        fileDialog.addChoosableFileFilter(isNormal ? ExportFileDialog.UBA_FILE_FILTER : ExportFileDialog.CSV_FILE_FILTER);

        // Datei auswählen
        final String exportFileName = fileDialog.getExportFilePath();
        // A null path ends the action without querying the model or writing anything.
        if (exportFileName == null) {
            return;
        }

        // Daten abfragen
        myModel = getViewPanel().getViewModel();


        if (isNormal) {

            UbaExportEinzelDataToFile myExport = getDataToFile(myModel);
            myExport.writeToFile(exportFileName);

        } else {

            // The generic exporter writes the same model under the current view name and the uba
            // profile.
            Exporter exporter = new Exporter(Path.of(exportFileName));
            exporter.setLayoutNr(0);
            exporter.setViewName(viewName);
            exporter.setProfile("uba");
            exporter.setM(myModel);
            exporter.setFormat(2);

            exporter.export();

        }

    }

    /**
     * Methode die Instanz von UbaExportEinzelDataToFile erzeugt. Beinhaltet projektspezifischen Methoden
     *
     * @param exportModel Model mit den Daten fuer den Export
     * @return Instanz von UbaExportEinzelDataToFile
     */
    protected UbaExportEinzelDataToFile getDataToFile(ViewModel exportModel) {
        return new UbaExportEinzelDataToFile(exportModel);
    }

}
