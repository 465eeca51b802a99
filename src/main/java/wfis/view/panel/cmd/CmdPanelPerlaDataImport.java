/*
 * Adds an import button that lets the user pick a file and reads the order metadata from it in the
 * background. If the export is new, it imports the order and then the data in two separate
 * transactional background runs. After that it reloads the view model and selects the row of the
 * imported export. parseParams supplies the variant that every Importers call receives. When the
 * export already exists, a warning offers only an abort button and nothing is imported, but the
 * model is still refreshed. Failures reach the user through Global.err in the button handler.
 */
package wfis.view.panel.cmd;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perla.ImportedExport;
import wfis.perla.Importers;
import wfis.perla.Variants;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.xde.imports.ViewDataImport;

public final class CmdPanelPerlaDataImport extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelPerlaDataImport.class);
        /**
         * The $AUFTRAG_NR placeholder is replaced with the export number in confirmOverride.
         */
        private static final String INFO_OVERRIDE_TEXT = "<html>Der Auftrag (Auftrags-Nr.: $AUFTRAG_NR) ist schon vorhanden.<br>"
                + "Sie können einen Auftrag nicht mehrmals einlesen.<br>"
                + "<br>"
                + "Wenn Sie statt des vorhandenen Auftrags den neuen bearbeiten möchten, löschen Sie den<br>"
                + "vorhandenen Auftrag, speichern Sie, und lesen Sie dann die Auftragsdatei nochmals ein.</html>";
        /**
         * The dollar sign is escaped because it is an end-of-input anchor in regular expressions,
         * so the pattern matches the literal placeholder.
         */
        private static final Pattern INFO_OVERRIDE_PATTERN = Pattern.compile("\\$AUFTRAG_NR");

    /**
     * Set only by parseParams through enum valueOf, so an instruction string that names no
     * constant throws IllegalArgumentException.
     */
    private Variants.Variant variant;
    
    @Override
    public void init() {
        final JButton loadButton = new XJButton("Einlesen");
        loadButton.addActionListener(evt -> {
            try {
                // doLoad yields the export number even when the import was declined, so in that
                // case the row of the existing export is selected.
                doLoad().ifPresent(exportNr -> {
                    final int mrow = ViewModels.findRowByValue(getViewPanel().getViewModel(), 
                                    "EXPORT_NR", exportNr);
                    
                    // -1 means no model row has that EXPORT_NR; the selection is then left
                    // unchanged.
                    if (mrow == -1) {
                        return;
                    }
                    final JTable xtable = getViewPanel().getJTable();
                    // The match is a model index, so it is mapped through the table's sorting
                    // before being selected as a one-row interval.
                    final int row = xtable.convertRowIndexToView(mrow);
                    xtable.setRowSelectionInterval(row,  row);
                });
            } catch (ViewDataImport.ImportException e) {
                Global.err(getViewContext(), "Import fehlgeschlagen", e);
            }
        });
        add(loadButton);
    }

    @Override
    public void parseParams(Object instruction) {
        variant = Variants.Variant.valueOf((String) instruction);
    }

    /**
     * Puts the export number into the text and shows a warning whose only button aborts. The
     * dialog result is ignored and false is returned, so doLoad never imports over an existing
     * export.
     */
    private boolean confirmOverride(ImportedExport imported) {
        final String msgTmpl = INFO_OVERRIDE_TEXT;
        final String msg = INFO_OVERRIDE_PATTERN.matcher(msgTmpl).replaceAll(
                                    imported.getImportedExportNr().get().toString());

        JOptionPane.showOptionDialog(getViewPanel().getComponent(),
                                    msg, "Achtung", 
                                    JOptionPane.OK_OPTION,
                                    JOptionPane.WARNING_MESSAGE,
                                    null,
                                    
                                    // make "abort" button
                                    new String[] { "Import abbrechen" },
                                    "Import abbrechen");
        return false;
    }

    // do import in transaction
    private void importDataInTransaction(Path path, Long exportNr) throws ViewDataImport.ImportException {
        // Cancelling is only logged here, so doLoad goes on and refreshes the model. Any other
        // failure is rethrown carrying the worker's underlying cause.
        try {
            // in background to be cancellable
            SwingWorkers.doInBackgroundCancellable(
            
                    ViewContexts.newTransactionalFunctionOf(getViewContext(),
                            dataSource -> Importers.importData(getViewContext(), path, exportNr, variant)));
        } catch (CancellationException ex) {
            logger.debug("import canceled", ex);
        } catch (ExecutionException ex) {
            logger.debug("Error in data import", ex);
            throw new ViewDataImport.ImportException(ex.getCause());
        }
    }

    // do import in transaction
    private void importAuftragInTransaction(Path path) throws ViewDataImport.ImportException {
        try {
            // in background to be cancellable
            SwingWorkers.doInBackgroundCancellable(
            
                    ViewContexts.newTransactionalFunctionOf(getViewContext(), dataSource -> {
                // Any Throwable from importAuftrag is passed on unchanged through sneakyThrow,
                // without being wrapped.
                try {
                    return Importers.importAuftrag(path, getViewContext(), variant);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }));
        } catch (CancellationException ex) {
            // Unlike the data import, cancelling here aborts doLoad, which skips the keylist
            // reload, the data import and the model refresh.
            logger.debug("import canceled", ex);
            throw new ViewDataImport.ImportException("Import abgebrochen", ex);
        } catch (ExecutionException ex) {
            logger.debug("Error in auftrag import", ex);
            throw new ViewDataImport.ImportException(ex.getCause());
        }
    }
    
    private ImportedExport readAuftragMetadataInBackground(Path path) 
                                    throws ViewDataImport.ImportException {
        try {
            // The function's argument is ignored; only the captured path and variant are used.
            return SwingWorkers.doInBackground(Lambdas.rethrowFunction(unused -> {
                return Importers.readAuftragMetadata(path, getViewContext(), variant);
            }));
        } catch (ExecutionException ex) {
            // Wraps the ExecutionException itself, while the two import methods wrap its cause.
            throw new ViewDataImport.ImportException(ex);
        }
    }
    
    private void refreshBearbeiterKeyList() {
        final KeylistManager keylistManager
                = (KeylistManager) getViewContext().getInstance(KeylistManager.class);

        // doLoad calls this between the order import and the data import.
        keylistManager.getKeylist("PERLA_SL_BEARBEITER").setReload(true);
    }
    
    private Optional<Long> doLoad() throws ViewDataImport.ImportException {
        final String importFile = FileTools
                        .retrieveXDEImportFileName(getViewContext(), "");

        // A null name ends the load with an empty result, so the button handler neither refreshes
        // nor selects anything.
        if (importFile == null) {
            return Optional.empty();
        }

        final Path path = Path.of(importFile);
        final ImportedExport imported = readAuftragMetadataInBackground(path);
        
        final Optional<Long> importedEportNr = imported.getImportedExportNr();
        
        // Metadata without an export number is rejected before any write happens.
        if (!importedEportNr.isPresent()) {
            throw new ViewDataImport.ImportException("Keine Daten vorhanden");
        }

        // The order import runs first, then the keylist reload, then the data import using the
        // number read from the metadata. An exception from the order import stops the remaining
        // steps.
        if (!imported.exportWasPresent() || confirmOverride(imported)) {
            importAuftragInTransaction(path);
            refreshBearbeiterKeyList();
            importDataInTransaction(path, importedEportNr.get());
        }
        
        try {
            // Runs whether or not anything was imported, so a declined import still reloads the
            // model.
            getViewPanel().getViewModel().refresh(null);
        } catch (IOException exc) {
            throw new ViewDataImport.ImportException("Refresh failed", exc);
        }
        return imported.getImportedExportNr();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is,
        // while the compiler infers T as RuntimeException at the call site. The RuntimeException
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
  
}
