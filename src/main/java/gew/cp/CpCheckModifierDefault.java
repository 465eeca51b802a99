/*
 * Implements CpCheckModifier by turning on statistical and full probe checks for every measured
 * value, and by passing each check type's result through one shared rewrite. The rewrite gives
 * two-character short reasons a leading result marker and turns COULD_NOT_CHECK into PASSED.
 * acceptResults goes over the MW_RESULT table, either the selected rows or all rows, and rewrites
 * the Pruefvermerk and Vertrauensklasse columns of rows that qualify. It also supplies extra chart
 * legend items taken from MyItemRenderer.
 */
package gew.cp;

import static gew.cp.test.ResultType.COULD_NOT_CHECK;
import static gew.cp.test.ResultType.PASSED;
import static java.lang.Integer.MIN_VALUE;

import gew.cp.CpMasterData.Panel;
import gew.cp.graph.MyItemRenderer;
import gew.cp.loader.MwDesc;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;
import gew.cp.test.outlier.IOutlierCheck;
import gew.cp.test.probe.BestimmungsGrenzeCheck;
import gew.cp.test.probe.ProbeCheckCompare;
import gew.cp.test.probe.ProbeCheckConductivity;
import gew.cp.test.probe.ProbeCheckIonBalance;
import gew.cp.test.probe.ProbeCheckRange;
import gew.cp.test.probe.ProbeCheckResult;
import gew.cp.utils.ResultUpdater;
import gew.cp.utils.Utils;

import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.jfree.chart.LegendItemCollection;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Beispiel für das Modifizieren von Check-Ergebnissen.
 *
 */
public final class CpCheckModifierDefault implements CpCheckModifier {

    /**
     * Picks the one-character prefix for a short reason. FAILED gives '!', the four non-failure
     * kinds give '.', and COULD_NOT_CHECK or any other value gives '?'.
     */
    private static char charForResult(final ResultType result) {
        switch (result) {
            case FAILED:
                return '!';
            case PASSED:
            case SHOULD_NOT_CHECK:
            case VALUE_CHANGED:
            case DO_NOT_STORE:
                return '.';
            case COULD_NOT_CHECK:
            default:
                return '?';
        }
    }

    /**
     * Returns true whatever the value or updater, so no measured value is left out of the
     * statistical check.
     */
    @Override
    public boolean shouldStatCheckMesswert(final MwDesc mwDesc, final ResultUpdater resultUpdater) {
        return true;
    }
    
    /**
     * Every measured value gets the FULL probe check; neither argument is read.
     */
    @Override
    public CheckType shouldProbeCheckMesswert(final MwDesc mwDesc, final ResultUpdater resultUpdater) {
        return CheckType.FULL;
    }

    /**
     * Each of the six modifyResult overloads ignores the check and mwDesc and hands the result to
     * defaultModification, so every check kind is treated the same.
     */
    @Override
    public IGenericCheckResult modifyResult(
            final IOutlierCheck check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    @Override
    public IGenericCheckResult modifyResult(
            final ProbeCheckCompare check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    @Override
    public IGenericCheckResult modifyResult(
            final ProbeCheckConductivity check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    @Override
    public IGenericCheckResult modifyResult(
            final ProbeCheckIonBalance check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    @Override
    public IGenericCheckResult modifyResult(
            final ProbeCheckRange check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    @Override
    public IGenericCheckResult modifyResult(
            final BestimmungsGrenzeCheck check,
            final MwDesc mwDesc,
            final IGenericCheckResult originalResult) {
        return defaultModification(originalResult);
    }

    /**
     * Works in two steps, and their order matters. First, a short reason that is two characters
     * long after trimming gets the prefix for its current result. Second, COULD_NOT_CHECK is
     * replaced by PASSED. Example: COULD_NOT_CHECK with "xy" becomes "?xy" and then PASSED with
     * "?xy". Swapping the steps would produce ".xy" instead.
     */
    private static IGenericCheckResult defaultModification(final IGenericCheckResult originalResult) {

        IGenericCheckResult result = originalResult;

        // Ensure that the short reason string is of length 3.
        if (result.getShortReason().trim().length() == 2) {
            // A new ProbeCheckResult is built, so originalResult itself is not changed here. The
            // prefix is put in front of the untrimmed short reason.
            result = new ProbeCheckResult(
                    result.getResult(),
                    result.getReason(),
                    charForResult(result.getResult()) + result.getShortReason());
        }

        if (result.getResult() == COULD_NOT_CHECK) {
            // Replace results of "COULD_NOT_CHECK" with "PASSED".
            result = new ProbeCheckResult(
                    PASSED,
                    result.getReason(),
                    result.getShortReason());
        }

        return result;
    }

    @Override
    public void acceptResults(final CpMasterData masterData) {

        // The result columns are looked up by name in the MW_RESULT view model. The indices found
        // are used for every row processed below.
        final ViewPanel panelRes = masterData.getPanel(Panel.MW_RESULT);
        final ViewModel viewModelResults = panelRes.getViewModel();

        // Assumes that "PRUEFVERMERK_NR" and "VERTRAUENSKLASSE_NR"
        // exist in the results view.
        final int colPruefvermerkNr = viewModelResults.findColumn("PRUEFVERMERK_NR");
        final int colVertrauensklasseNr = viewModelResults.findColumn("VERTRAUENSKLASSE_NR");
        final int colCheckResult = viewModelResults.findColumn("CHECK_RESULT_NR");

        // Desired value for "PRUEFVERMERK_NR" with no check error.
        final int targetPruefVermerk = 0;

        // Only accept rows, if "PRUEFVERMERK_NR" is editable
        // AND if the check result is (a) PASSED or (b) COULD_NOT_CHECK.
        // Without a selection, all rows are processed.
        final JTable table = panelRes.getJTable();
        // Without a selection, indices 0 to getRowCount()-1 are used. Otherwise the selected rows
        // are converted by JTables.selectedModelRowsOf. Either way, each index is passed to the
        // view model as a row.
        final IntStream allOrSelectedRows;
        if (table.getSelectionModel().isSelectionEmpty()) {
            allOrSelectedRows = IntStream.range(0, table.getRowCount());
        } else {
            allOrSelectedRows = Arrays.stream(JTables.selectedModelRowsOf(table));
        }
        allOrSelectedRows.forEach(row -> {
            acceptResultRow(
                viewModelResults,
                row,
                colPruefvermerkNr,
                colVertrauensklasseNr,
                colCheckResult,
                targetPruefVermerk);
        });
    }

    /**
     * Reads the three integer columns of one row, using MIN_VALUE as the marker for a value that
     * cannot be read. The row is changed only when Pruefvermerk is 2, Vertrauensklasse is 1, the
     * Pruefvermerk cell is editable and the check result equals the value of PASSED or
     * COULD_NOT_CHECK. Example: a row with 2, 1 and PASSED becomes Pruefvermerk
     * targetPruefVermerk, which acceptResults passes as 0. A row whose Pruefvermerk is already 0
     * is left unchanged.
     */
    public static void acceptResultRow(
            ViewModel viewModelResults,
            final int row,
            final int colPruefvermerkNr,
            final int colVertrauensklasseNr,
            final int colCheckResult,
            final int targetPruefVermerk) {
        final int oldPruefvermerk
            = Utils.getValueAsInt(viewModelResults, row, colPruefvermerkNr, MIN_VALUE);
        final int oldVertrauensklasse
            = Utils.getValueAsInt(viewModelResults, row, colVertrauensklasseNr, MIN_VALUE);
        final int oldCheckResult
            = Utils.getValueAsInt(viewModelResults, row, colCheckResult, MIN_VALUE);

        // If any of the three values is missing, the row is skipped without any change. A value
        // that really is Integer.MIN_VALUE is treated the same way.
        if (oldCheckResult == MIN_VALUE
                || oldPruefvermerk == MIN_VALUE
                || oldVertrauensklasse == MIN_VALUE) {
            return;
        }

        boolean isEditable = viewModelResults.isCellEditable(row, colPruefvermerkNr);
        boolean resultOk = oldCheckResult == PASSED.value
                || oldCheckResult == COULD_NOT_CHECK.value;
        boolean pvVkOk = oldPruefvermerk == 2 && oldVertrauensklasse == 1;

        if (pvVkOk && isEditable && resultOk) {
            viewModelResults.setValueAt(targetPruefVermerk, row, colPruefvermerkNr);
            viewModelResults.setValueAt(1, row, colVertrauensklasseNr);
        }
    }

    /**
     * Builds a new collection on each call and copies into it every item from
     * MyItemRenderer.getLegendItemsExtra.
     */
    @Override
    public LegendItemCollection getLegendItemsExtra() {
        final LegendItemCollection collection = new LegendItemCollection();
        MyItemRenderer.getLegendItemsExtra().forEach(item -> collection.add(item));
        return collection;
    }
}
