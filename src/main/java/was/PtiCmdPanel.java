/*
 * Builds the button bar of a PTI sample view: an upgrade button and, depending on the system type,
 * a normal and an HMWB export action. doUpgrade collects KOMBI_NR values, runs Pti.upgrade as a
 * transactional background task and refreshes the view while keeping the selection; failures
 * arrive as ExecutionException and are sorted by cause in the button's listener. doExport reads
 * five columns of the selected rows into parallel arrays for Pti.export.
 */
package was;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ExtCmdPanel;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;

/**
 * Command-Panel für PTI-Proben. Bietet Funktionen um aktuelle Stammdaten-Proben Export-fertig zu machen,
 * resp. exportiern zu lassen.
 */
public class PtiCmdPanel extends ExtCmdPanel {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(PtiCmdPanel.class);

    @SuppressWarnings("serial")
    protected JPanel initialize() {
        XJButton upgradeButton = new XJButton("Alle PTI-Proben erstellen/aktualisieren");
        upgradeButton.addActionListener(event -> {
            try {
                doUpgrade();
            } catch (ExecutionException exc) {
                // Checked in order: a PtiException anywhere in the cause chain is shown with its
                // own message, a cancellation is only logged as ignored, anything else goes to the
                // general error report.
                Optional<Pti.PtiException> ptiExc = Throwables.getCausalCause(exc, Pti.PtiException.class);
                if (ptiExc.isPresent()) {
                    JOptionPanes.showErrorDialog(getViewPanel().getParentFrame(), ptiExc.get().getMessage(),
                            "PTI-Proben erstellen fehlgeschlagen", exc);
                } else if (Throwables.isCausedBy(exc, CancellationException.class)) {
                    Loggers.logIgnoredThrowable(logger, exc);
                } else {
                    Global.err(getViewContext(), "PTI-Proben erstellen/aktualisieren fehlgeschlagen", exc);
                }
            }
        });

        // Panel mit Buttons erstellen
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(upgradeButton);
        
        // Upgrade-Button nur anbieten, wenn der View generell editierbar ist
        if (!getViewPanel().getViewDesc().isEditable()) {
            // The upgrade button is not registered with the action handler, so it is disabled here
            // directly.
            upgradeButton.setEnabled(false);
        }        

        // System und Zugriffsrechte für zusätzliche Buttons bestimmen
        Global.SystemType systemType = XCNFSettings.getInstance().getSystemType();
        ActionHandler actionHandler = getViewPanel().getActionHandler();
        
        // Export-Button nicht für den Systemtyp FAQHYD zeigen
        if(systemType != Global.SystemType.FAQHYD) {
            Action exportAction = new AbstractAction("PTI-Probe exportieren") {
                private static final long serialVersionUID = 1L;
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    doExport(false);
                }
            };
            XJButton exportButton = new XJButton(exportAction);
            // Registered with priority 80 only when the view is editable; otherwise the action is
            // disabled.
            configureActionHandler(exportAction, actionHandler);
            buttonPanel.add(exportButton);
        }
        
        // HMWB-Spezialfunktion nur für den Systemtyp GEQUA
        if (systemType == Global.SystemType.GEQUA) {
            Action hmwbExportAction = new AbstractAction("PTI-Probe exportieren HMWB") {
                private static final long serialVersionUID = 1L;
                
                @Override
                public void actionPerformed(ActionEvent e) {
                    doExport(true);
                }
            };
            XJButton hmwbExportButton = new XJButton(hmwbExportAction);
            configureActionHandler(hmwbExportAction, actionHandler);
            buttonPanel.add(hmwbExportButton);
        }

        return buttonPanel;
    }

    /**
     * Lässt alle in der View selektierten Proben Export-Fertig machen. Die Stammdaten der Proben werden dabei
     * aktualisiert.
     */
    private void doUpgrade() throws ExecutionException {
        getViewPanel().saveSelection();

        // Stammdaten-Kombi-Nrn sammeln
        ViewSatellite viewSatellite = getViewPanel().getViewModel().getSatellite();
        // Values come from the master base model at the satellite's base row indices, so
        // kombiNrs[i] belongs to baseRowIndices[i].
        int[] baseRowIndices = viewSatellite.getBaseRowIndizes();
        ViewModel master = viewSatellite.getMasterBaseModel();
        int kombiNrIndex = master.findColumn("KOMBI_NR");
        Object[] kombiNrs = new Object[baseRowIndices.length];
        for (int i = 0; i < kombiNrs.length; i++) {
            kombiNrs[i] = master.getValueAt(baseRowIndices[i], kombiNrIndex);
        }
        
        // Transaktion durch PTI-Upgrade-Methode durchführen lassen
        SwingWorkers.doInBackgroundCancellable(ViewContexts.newTransactionalFunctionOf(
                getViewContext(), createUpgradeTask(kombiNrs)));

        // Runs only if the background call returned without exception; an ExecutionException skips
        // the refresh and reaches the listener.
        getViewPanel().doRefresh(true);
        getViewPanel().clearSelection();
        getViewPanel().restoreSelection();
    }

    /**
     * Erstellt einen Upgrade-Task, der auf einer übergebenen Liste von kombinr ein Upgrade durchführt.
     * 
     * @param kombiNrs
     *            Zu aktualisierende Stammdaten-Proben
     * @return Methode, welche innerhalb einer Transaktion das Upgrade implementiert
     */
    protected ViewContexts.TransactionalTask<Void> createUpgradeTask(Object[] kombiNrs) {
        // Any Throwable, checked ones included, is rethrown unchanged, so the listener can still
        // find a PtiException in the cause chain.
        return dataSource -> {
            try {
                return new Pti(getViewContext()).upgrade(kombiNrs);
            } catch (Throwable exception) {
                throw sneakyThrow(exception);
            }
        };
    }

    /**
     * Führt den Export von allen selektierten Proben durch.
     */
    private void doExport(boolean exportNutzungHMWB) {
        int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
        Pti pti = new Pti(getViewContext());
        ViewModel viewModel = getViewPanel().getViewModel();
        try {
            Object[] kombiNrs = new Object[selected.length];
            Object[] probNrs = new Object[selected.length];
            Object[] wrrlTypNrs = new Object[selected.length];
            Object[] altWrrlTypNrs = new Object[selected.length];
            Object[] wrrlNutzungNrs = new Object[selected.length];
            // All five arrays share index i; with no selection they are empty and export is still
            // called.
            for (int i = 0; i < selected.length; i++) {
                kombiNrs[i] = ViewModels.getValueAt(viewModel, selected[i], "KOMBI_NR");
                probNrs[i] = ViewModels.getValueAt(viewModel, selected[i], "PROB_NR");
                wrrlTypNrs[i] = ViewModels.getValueAt(viewModel, selected[i], "WRRL_TYP_NR");
                altWrrlTypNrs[i] = ViewModels.getValueAtQuietly(viewModel, selected[i], "ALT_WRRL_TYP_NR");
                // WRRL-NU-Nr nur lesen, wenn HMWB-Export
                if (exportNutzungHMWB) {
                    // Without HMWB this array stays all null but is still passed on.
                    wrrlNutzungNrs[i] = ViewModels.getValueAtQuietly(viewModel, selected[i], "NUTZUNG_HMWB_NR");
                }
            }
            pti.export(exportNutzungHMWB, kombiNrs, probNrs, wrrlTypNrs, altWrrlTypNrs, wrrlNutzungNrs);
            
        } catch (IOException | SQLException exc) {
            // Only I/O and SQL errors are reported here; other exceptions leave the method.
            Global.err(getViewContext(), "Export fehlgeschlagen", exc);
        }
    }

    private void configureActionHandler(Action action, ActionHandler actionHandler) {
        if (getViewPanel().getViewDesc().isEditable()) {
            actionHandler.add(action, 80);            
        } else {
            action.setEnabled(false);
        }
    }
    
    /**
     * The unchecked cast lets the compiler infer T as RuntimeException at the call site, so a
     * checked Throwable is thrown without being declared or wrapped. The return type only lets
     * callers write throw sneakyThrow(t); nothing is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
