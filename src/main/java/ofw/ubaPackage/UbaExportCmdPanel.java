/*
 * Builds a button bar for a table of export rows and prepares and runs a data export for the
 * selected row. Each button creates an exporter, calls getDataToBeExported, and calls export with
 * the row's EXPORT_NR only when that returns true. Preparation runs in fixed order: init, loading
 * of the value data, the year and medium checks, deletion of staging rows for the export number,
 * and finally stamping and saving the selected row. All values are read from the table row
 * selected at the time of each call, and any exception from a button is passed to exportFailed.
 */
package ofw.ubaPackage;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Panel mit Buttons zum Exportieren von Daten für die UBA
 */
public class UbaExportCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void init() {

        setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();

        JButton einzelButton = new XJButton("Einzelwerte FG bereitstellen");
        einzelButton.addActionListener(event -> {
            try {
                exportUbaEinzel(false);
            } catch (Exception exc) {
                exportFailed(exc);
            }
        });

        JButton seenButton = new XJButton("Einzelwerte Seen bereitstellen");
        seenButton.addActionListener(event -> {
            try {
                exportUbaEinzel(true);
            } catch (Exception exc) {
                exportFailed(exc);
            }
        });

        // The aggregate button exists only on a FISGEW system. It is added before the other two,
        // so it comes first in the panel's default flow layout.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
            JButton aggButton = new XJButton("Agg.- Werte FG bereitstellen");
            aggButton.addActionListener(event -> {
                try {
                    exportUbaAgg();
                } catch (Exception exc) {
                    exportFailed(exc);
                }
            });
            buttonPanel.add(aggButton);
        }

        buttonPanel.add(einzelButton);
        buttonPanel.add(seenButton);

        add(buttonPanel, BorderLayout.EAST);

    }

    /**
     * All three button handlers funnel their exceptions here, so a failed export is reported
     * through the view context rather than propagated.
     */
    protected final void exportFailed(Exception exc) {
        Global.err(getViewContext(), "Bereitstellen der Werte fehlgeschlagen", exc);
    }

    /**
     * UBA-exort Button Einzelwerte
     */
    protected void exportUbaEinzel(boolean seen) throws Exception {

        OfwUbaExportEinzel ubaExporter = new OfwUbaExportEinzel(seen, getViewContext());

        // The export runs only when preparation succeeded, and getExportNr reads the number again
        // from the currently selected row.
        if (getDataToBeExported("OFW_UBA_EXPORT_EINZEL_VIEW", ubaExporter)) {
            ubaExporter.export(getExportNr());
        }

    }

    /**
     * UBA-exort Button aggregierte Werte
     */
    final void exportUbaAgg() throws Exception {

        // create Instanz of UbaExportAggWerte

        UbaExportAggWerte ubaExport = new UbaExportAggWerte(false,getViewContext());
        // Same sequence as exportUbaEinzel, but with the aggregate exporter and the aggregate view
        // name.
        if (getDataToBeExported("OFW_UBA_EXPORT_AGG_VIEW",ubaExport)) {
            ubaExport.export(getExportNr());
        }

    }

    /**
     * Aufruf der entsprechenden Methoden der übergebenen Exporter-Klasse
     *
     * @param viewName dataview, auf das geprüft wird
     * @param ubaExport Exporter, der die Daten bereitstellt
     * @return true, falls die Daten bereitgestellt und die Exportzeile gespeichert wurde
     */
    protected boolean getDataToBeExported(String viewName, UbaExportGeneral ubaExport) throws Exception {

        final Long exportNr = getExportNr();
        // Without a selected export number, nothing is initialised, deleted or saved.
        if (null == exportNr) {
            return false;
        }

        // If the exporter's init returns false, the method stops here, before any value data is
        // loaded or any database change is made.
        if (!ubaExport.init(getExportNr(), viewName)) {
            return false;
        }

        // Messwert-Güte-Daten wird abgefragt
        Long selectionBdoNr = getSelectionBdoNr();
        Long validBgNr = getvalidBgNr();
        ubaExport.loadGewMesswertGuete(selectionBdoNr, validBgNr);

        // Prüfung Konsistenz des Jahres und Mediums
        final String exportYear = ubaExport.getYear();
        final Integer exportMedium = ubaExport.getConsistentMediumNr();

        // Year and medium are only checked when at least one value was loaded. With zero values,
        // null year and medium pass through and are written into the row.
        if (ubaExport.getMesswertCount() > 0) {
            if (exportYear == null) {
                openOkDialog("Warnung", "Jahr nicht eindeutig definiert!");
                return false;
            } else if (exportMedium == null) {
                openOkDialog("Warnung!", "Medium nicht eindeutig definiert!");
                return false;
            }
        }

        // The view name picks the staging table. The name OFW_UBA_EXPORT_EINZEL_VIEW_SEEN maps to
        // ofw_uba_export_einzel, and GW_UBA_EXPORT_EINZEL_VIEW maps to gw_uba_export_einzel. Any
        // other name, including OFW_UBA_EXPORT_AGG_VIEW, maps to ofw_uba_export_agg.
        String table = "OFW_UBA_EXPORT_EINZEL_VIEW".equals(viewName) || "OFW_UBA_EXPORT_EINZEL_VIEW_SEEN".equals(viewName)
                            ? "ofw_uba_export_einzel"
                            : "GW_UBA_EXPORT_EINZEL_VIEW".equals(viewName) ? "gw_uba_export_einzel" : "ofw_uba_export_agg";

        // Rows stored earlier under this export number are deleted in a transaction of their own.
        // This happens before the row is stamped and saved.
        SqlExecutor.executeCmdInTransaction(getViewContext(), "delete from " + table + " where export_nr=?", new Object[]{exportNr});

        // Datum, Benutzer, Jahr, Medium in die ausgewählte Exportzeile eintragen
        final Integer benutzerNr = ViewContexts.getUserIdFor(getViewContext());
        final Date currentDate = new Date();

        // The row index is read from the current selection again, so the stamp lands on whichever
        // row is selected now.
        int rowIndex = JTables.selectedModelRowOf(getViewPanel().getJTable());
        final ViewModel ubaExportViewModel = getViewPanel().getViewModel();
        ViewModels.setValueAt(ubaExportViewModel, currentDate, rowIndex, "DATUM");
        ViewModels.setValueAt(ubaExportViewModel, exportYear, rowIndex, "JAHR");
        ViewModels.setValueAt(ubaExportViewModel, exportMedium, rowIndex, "MEDIUM_NR");
        ViewModels.setValueAt(ubaExportViewModel, benutzerNr, rowIndex, "EXP_BENUTZER_NR");
        // Persists the four stamped columns of the export row.
        ubaExportViewModel.save(true);

        return true;
    }

    /**
     * Warnung beim Auftreten von Inkonsistenten Daten
     */
    private void openOkDialog(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @return die Export Nummer der ausgewählten Zeile
     */
    protected final Long getExportNr() {
        int rowIndex = JTables.selectedModelRowOf(getViewPanel().getJTable());
        return ViewModels.getValueAt(getViewPanel().getViewModel(), rowIndex, "EXPORT_NR", Long.class);
    }

    private Long getSelectionBdoNr() {
        int rowIndex = JTables.selectedModelRowOf(getViewPanel().getJTable());
        return ViewModels.getValueAt(getViewPanel().getViewModel(), rowIndex, "SELEKTION_NR", Long.class);
    }

    private Long getvalidBgNr() {
        int rowIndex = JTables.selectedModelRowOf(getViewPanel().getJTable());
        // Unlike EXPORT_NR and SELEKTION_NR, VALID_BG_NR is read with the quiet variant of
        // getValueAt.
        return ViewModels.getValueAtQuietly(getViewPanel().getViewModel(), rowIndex, "VALID_BG_NR", Long.class);
    }

}
