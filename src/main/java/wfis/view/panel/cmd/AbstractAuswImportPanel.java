/*
 * Command panel base that loads source rows through a subclass and copies every row not marked as
 * a problem into a destination view. The load button clears the model, calls doLoad and enables
 * the import button once rows exist. The import runs importData in a cancellable background
 * transaction: it normalises and sorts the sample numbers and lets createDstRows create target
 * records. It then loads the target model restricted to the clean sample numbers, sorts it the
 * same way and pairs rows by position to copy data columns. check marks invalid or duplicate rows
 * by setting PRB and appending to SYNTAX. Source models need PRB and SYNTAX columns, and only
 * columns before PRB are copied.
 */
package wfis.view.panel.cmd;

import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJTextField;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Basisklasse für den Import von Untersuchungsergebnissen in
 * eine Befunddatenablage.
 *
 */
public abstract class AbstractAuswImportPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    private final static Logger logger = LoggerFactory.getLogger(AbstractAuswImportPanel.class);

    /** Synonymname der Zieltabelle */
    private final String dstTableSyn;
    /** Zielview */
    private final String dstView;
    /** Quellspaltenname für die Probennummer */
    protected final String srcProbeNr;
    /** Zielspaltenname für die Probennummer */
    private final String dstProbeNr;
    /**
     * Used as the title prefix of the dialog shown after an import.
     */
    private final String name;

    /**
     * Created by init but not added to the panel by this class.
     */
    protected XJTextField myVersionField;
    /**
     * copyRow writes this into SW_VERSION of each target row; it is not assigned in this class.
     */
    protected String myVersion;

    /**
     * Only stores the names; init must be called afterwards to build the buttons.
     */
    protected AbstractAuswImportPanel(
            String name, String dstTableSyn, String dstView, String srcProbNrColumnName,
            String dstProbNrColumnName) {
        this.name = name;
        this.dstTableSyn = dstTableSyn;
        this.dstView = dstView;
        this.srcProbeNr = srcProbNrColumnName;
        this.dstProbeNr = dstProbNrColumnName;
    }

    public void init() {
        JPanel buttonPanel = new JPanel();
        JButton importButton = new XJButton(getImportButtonLabel());
        // The import stays disabled until a load yields at least one row; once enabled, this class
        // never disables it again.
        importButton.setEnabled(false);
        importButton.addActionListener(event -> doImport());
        JButton loadButton = new XJButton(getLoadButtonLabel());
        loadButton.addActionListener(event -> {
            // Clearing first keeps rows from an earlier load from mixing with the new ones.
            getViewPanel().getViewModel().clear();
            doLoad();
            if (getViewPanel().getViewModel().getBaseModel().getRowCount() > 0) {
                importButton.setEnabled(true);
            }
        });
        buttonPanel.add(loadButton);
        buttonPanel.add(importButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);

        myVersionField = new XJTextField();
        createAdditionalComponent().ifPresent(component -> add(component, BorderLayout.WEST));
    }

    /**
     * Builds an IN condition on expression listing the sample numbers of all rows whose PRB is
     * false.
     */
    protected final String makeWhereTerm(String expression, ViewModel viewModel) {
        return SqlTools.toAppendableInCondition(expression, allProbNrWithoutProblem(viewModel)).toString();
    }

    private Set<Object> allProbNrWithoutProblem(ViewModel viewModel) {
        int rowCount = viewModel.getRowCount();
        // The set drops duplicate sample numbers; PRB is unboxed, so every row needs a non-null
        // PRB.
        final Set<Object> probNrSet = new HashSet<>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            Boolean prb = (Boolean) ViewModels.getValueAt(viewModel, row, "PRB", Boolean.class);
            if (!prb) {
                Object probNr = ViewModels.getValueAt(viewModel, row, srcProbeNr);
                probNrSet.add(probNr);
            }
        }
        return probNrSet;
    }

    private ViewModel makeStoreModel(String whereTerm) {
        return ViewModelGenerator.generator(getViewContext()).
                viewName(dstView).
                andWhere(whereTerm).
                generateViewModel();
    }

    /**
     * Example: source columns A, B, PRB, SYNTAX give a two-element array holding the target
     * indices of A and B; copyRow skips entries of -1.
     */
    private static int[] makeColumnMap(ViewModel src, ViewModel dst) {
        return IntStream.
                range(0, ViewModels.findColumn(src, "PRB")).
                mapToObj(((TableModel) src)::getColumnName).
                mapToInt(dst::findColumn).
                toArray();
    }

    /**
     * Rows are scanned from the bottom, so with duplicate sample numbers the lowest of them is
     * accepted. Example: if rows 0 and 3 both hold sample 55, row 3 is recorded first and row 0
     * gets the duplicate message. Only rows that pass checkInvalid enter the duplicate set.
     */
    protected void check(ViewModel model) throws SQLException {
        final Set<Object> importedProbNrSet = new HashSet<>();
        int rows = model.getRowCount();
        for (int row = rows - 1; row >= 0; row--) {
            Object probNr = ViewModels.getValueAt(model, row, srcProbeNr);
            String err = checkInvalid(probNr, model, row);
            if (err == null) {
                if (importedProbNrSet.contains(probNr)) {
                    err = "die Probe wird mehrfach importiert";
                } else {
                    importedProbNrSet.add(probNr);
                }
            }
            if (err != null) {
                // The error is appended after any existing SYNTAX text, separated by a blank line,
                // and PRB marks the row so import and makeWhereTerm skip it.
                StringBuilder hinweise = new StringBuilder().
                        append(Strings.nullToEmpty((String) ViewModels.getValueAt(model, row, "SYNTAX", String.class)));
                if (hinweise.length() != 0) {
                    hinweise.append("\n\n ");
                }
                hinweise.append("*** ").append(err);
                ViewModels.setValueAt(model, hinweise.toString(), row, "SYNTAX");
                ViewModels.setValueAt(model, Boolean.TRUE, row, "PRB");
            } else {
                // An existing SYNTAX note alone also marks the row as a problem; PRB is never
                // reset to false here.
                String hinweise = (String) ViewModels.getValueAt(model, row, "SYNTAX", String.class);
                if (hinweise != null) {
                    ViewModels.setValueAt(model, Boolean.TRUE, row, "PRB");
                }
            }
        }
    }

    /**
     * Runs on the background worker inside the transaction started by doImport and returns the
     * number of rows copied.
     */
    private Integer importData(ViewModel viewModel) throws Exception {
        int rows = viewModel.getRowCount();
        for (int row = 0; row < rows; row++) {
            Boolean prb = (Boolean) ViewModels.getValueAt(viewModel, row, "PRB", Boolean.class);
            if (!prb) {
                Object srcProbNr = ViewModels.getValueAt(viewModel, row, srcProbeNr);
                if (srcProbNr instanceof String) {
                    // Example: the text "4711.0" becomes the Long 4711, so it sorts numerically
                    // and compares with the target numbers.
                    srcProbNr = Long.valueOf(((String) srcProbNr).replace(".0", ""));
                }
                ViewModels.setValueAt(viewModel, srcProbNr, row, srcProbeNr);
            }
        }
        // Ascending order here must match the later sort of the target model, because rows are
        // paired by position.
        ViewModels.sort(viewModel, srcProbeNr, true);

        // Target records are created before the target model is queried, so the query below finds
        // them.
        createDstRows(viewModel);

        // dstTableSyn and dstProbeNr are joined with no separator in between.
        ViewModel storeModel = makeStoreModel(makeWhereTerm(dstTableSyn + dstProbeNr, viewModel));

        int[] columnMap = makeColumnMap(viewModel, storeModel);
        // Zielviewmodel nach Probennummer sortieren, damit seine Zeilen
        // in derselben Reihenfolge wie die des Quellmodells liegen
        int dstRows = storeModel.getRowCount();
        for (int i = 0; i < dstRows; i++) {
            Object dstProbNr = ViewModels.getValueAt(storeModel, i, dstProbeNr);
            if (dstProbNr instanceof String) {
                dstProbNr = Long.valueOf((String) dstProbNr);
            }
            ViewModels.setValueAt(storeModel, dstProbNr, i, dstProbeNr);
        }
        ViewModels.sort(storeModel, dstProbeNr, true);

        int count = 0;
        // ostRow advances only for clean source rows. The target model must hold exactly one row
        // per clean sample number in the same order; otherwise the check below throws and the
        // import stops.
        for (int row = 0, ostRow = 0; row < rows; row++) {
            Boolean prb = (Boolean) ViewModels.getValueAt(viewModel, row, "PRB", Boolean.class);
            if (!prb) {
                Object srcProbNr = ViewModels.getValueAt(viewModel, row, srcProbeNr);
                if (srcProbNr instanceof String) {
                    srcProbNr = Long.valueOf((String) srcProbNr);
                }
                Object dstProbNr = ViewModels.getValueAt(storeModel, ostRow, dstProbeNr);
                if (dstProbNr instanceof String) {
                    dstProbNr = Long.valueOf((String) dstProbNr);
                }
                if (!Objects.equals(srcProbNr, dstProbNr)) {
                    throw new IllegalStateException(
                            "importData: inkonsistente Probenummern (src: " + srcProbNr
                                    + ", dst: " + dstProbNr + ")");
                }
                // The hook runs before copyRow, so mapped columns it sets may be overwritten by
                // the copy.
                additionalImportActions(viewModel, row, storeModel, ostRow, columnMap);
                copyRow(viewModel, row, storeModel, ostRow, columnMap);
                // Written after the copy so the Long sample number survives a same-named source
                // column being copied over it.
                ViewModels.setValueAt(storeModel, dstProbNr, ostRow, dstProbeNr);
                setDate(storeModel, ostRow);
                ++ostRow;
                ++count;
            }
        }
        // Saved before the hook so doAfterImport sees stored rows; the second save writes whatever
        // the hook changed.
        storeModel.save(false);

        doAfterImport(storeModel);

        // alle Datensätze wurden geschrieben
        storeModel.save(false);

        // The source model is emptied and confirmed only after both saves succeed.
        viewModel.clear();
        viewModel.confirm();

        return count;
    }

    /**
     * Hook after the first save; does nothing by default.
     */
    protected void doAfterImport(ViewModel importedModel) {

    }

    /**
     * Both columns receive the same timestamp, taken once per row.
     */
    private static void setDate(ViewModel model, int row) {
        Date now = Date.from(ZonedDateTime.now().toInstant());
        ViewModels.setValueAtQuietly(model, now, row, "DATUM_IMPORT");
        ViewModels.setValueAtQuietly(model, now, row, "IMPORT_DATUM");
    }

    /**
     * rowCount covers all source rows, including problem rows; example: 3 and 10 give "3 von 10
     * Datensätzen erfolgreich importiert".
     */
    protected String buildImportFinishedMessage(int importCount, int rowCount) {
        if (importCount > 0)
            return Integer.toString(importCount) + " von " + rowCount + " Datensätzen erfolgreich importiert";
        else
            return "Es wurden keine Daten importiert.";
    }

    private void doImport() {
        // A true result from checkVersion aborts the import before anything is changed.
        if (checkVersion()) {
            return;
        }
        // The selection is restored after a success, a cancellation or an ExecutionException
        // alike.
        getViewPanel().saveSelection();
        try {
            // The base model is used, so every loaded row is imported and counted, whatever view
            // lies on top of it.
            ViewModel srViewModel = getViewPanel().getViewModel().getBaseModel();
            int rowCount = srViewModel.getRowCount();
            Integer importCount = (Integer) SwingWorkers.doInBackgroundCancellable(
                    ViewContexts.newTransactionalFunctionOf(getViewContext(), dataSource -> {
                        try {
                            return importData(srViewModel);
                        } catch (Throwable thrown) {
                            // sneakyThrow lets checked exceptions from importData leave the lambda
                            // unwrapped.
                            throw sneakyThrow(thrown);
                        }
                    }));
            NotifyDialog.open(Global.getMainFrame(), name + " Import",
                    buildImportFinishedMessage(importCount, rowCount), getViewPanel().getComponent());
        } catch (CancellationException handled) {
            // Import wurde abgebrochen
            logger.debug("Import not finished", handled);
        } catch (ExecutionException exc) {
            Global.err(getViewContext(), "Import fehlgeschlagen", exc);
        }
        getViewPanel().restoreSelection();
    }

    protected void copyRow(ViewModel srcModel, int srcRow, ViewModel dstModel, int dstRow, int[] columnMap) {
        // SW_VERSION is set first and skipped in the loop, so a source column of that name cannot
        // overwrite it.
        ViewModels.setValueAtQuietly(dstModel, myVersion, dstRow, "SW_VERSION");
        int versionIndex = dstModel.findColumn("SW_VERSION");
        int prbIndex = srcModel.findColumn("PRB");
        // Only columns before PRB are copied, matching the length of columnMap.
        for (int column = 0; column < prbIndex; column++) {
            if (columnMap[column] != -1 && columnMap[column] != versionIndex) {
                Object value = srcModel.getValueAt(srcRow, column);
                dstModel.setValueAt(value, dstRow, columnMap[column]);
            }
        }
    }

    /**
     * Erzeugt eine optionale grafische Komponente, die am linken Rand des Fensters eingebettet wird.
     */
    protected Optional<JComponent> createAdditionalComponent() {
        return Optional.empty();
    }

    /**
     * überschreiben, um weitere Daten vor dem Kopieren der Zeile zuzuweisen.
     */
    protected void additionalImportActions(ViewModel srcModel, int srcRow, ViewModel dstModel, int dstRow,
            int[] columnMap) {
    }

    /**
     * Prüft eine Zeile des Quellmodells, um Probennr. mit Fehlern
     * zu markieren
     *
     * @return die Hinweismeldung, spätestens wenn dieser != null ist, wird
     *         nicht mehr auf die Hinweis-Spalte geschaut und der Import verweigert
     */
    protected abstract String checkInvalid(Object probeNr, ViewModel srcModel, int srcRow) throws SQLException;

    protected abstract void doLoad();

    protected abstract String getLoadButtonLabel();

    protected abstract String getImportButtonLabel();

    /**
     * Returning true makes doImport stop at once.
     */
    protected abstract boolean checkVersion();

    /**
     * Called inside the import transaction; it must yield exactly one target row per clean sample
     * number, or the positional pairing in importData fails.
     */
    protected abstract void createDstRows(ViewModel model) throws SQLException;

    // reicht geprüfte Ausnahmen aus dem Lambda ungeprüft weiter
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
