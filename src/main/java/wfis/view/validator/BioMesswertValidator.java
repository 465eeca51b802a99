/*
 * Rows that share the same values in every column of AbstractBioMwModel.UNIQUE_COLUMNS are
 * rejected. Rows are grouped under a joined key, each group with more than one row is described,
 * and the descriptions go into myMsg. The method returns 1 when such a group exists and 0
 * otherwise.
 */
package wfis.view.validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import was.AbstractBioMwModel;
import was.Taxons;

import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public class BioMesswertValidator extends AbstractValidator {
    public BioMesswertValidator() {
    }

    public int validate(final ViewModel model) {
        // Groups rows by their values in the unique columns.
        final Map<String, List<Integer>> duplicateRows = new HashMap<>();
        for (var row = 0; row < model.getRowCount(); ++row) {
            final int currentRow = row;
            // Values are joined with "/", and null becomes "null"; for example, 5, null and "x"
            // give the key "5/null/x".
            final String rowKey = AbstractBioMwModel.UNIQUE_COLUMNS.stream()
                    .map(columnName -> ViewModels.getValueAt(model, currentRow, columnName))
                    .map(Objects::toString)
                    .collect(Collectors.joining("/"));
            // Each key maps to the model row indices that produced it, in ascending row order.
            duplicateRows.computeIfAbsent(rowKey, missingKey -> new ArrayList<>())
                    .add(row);
        }

        // Describes every group that holds more than one row.
        myMsg = duplicateRows.entrySet().stream()
                .filter(entry -> entry.getValue().size() > 1)
                .map(Map.Entry::getValue)
                .map(rows -> uniqueValuesInRows(model, rows))
                .collect(Collectors.joining("\n\n"));

        // Returns 1 if any duplicate rows were found, 0 otherwise.
        if (myMsg.isBlank()) {
            return 0;
        }
        myMsg = "Speichern nicht möglich!\nEs sind unerlaubte, gleiche Taxa-Einträge vorhanden. Die Taxa" +
            " müssen sich in mindestens einer der aufgelisteten Eigenschaften unterscheiden.\n\n" + myMsg;
        return 1;
    }

    /**
     * Lists the MW_NR of each row in the group, for example "12, 15".
     */
    private static String messwertNrList(final ViewModel model, final Collection<Integer> rows) {
        return rows.stream()
                .mapToInt(Integer::intValue)
                .mapToObj(row -> ViewModels.getValueAt(model, row, "MW_NR"))
                .map(Objects::toString)
                .collect(Collectors.joining(", "));
    }

    /**
     * The first row stands for the whole group, since all its rows share the unique values. The
     * taxon name is shown through the OFW_SL_TAXA key list, followed by DV_NR, the measurement
     * numbers and the text from Taxons.uniqueValuesForRow.
     */
    private static String uniqueValuesInRows(final ViewModel model, final List<Integer> rows) {
        final int firstRow = rows.get(0);
        return Objects.toString(ViewContexts.getKeylist(model.getViewContext(), "OFW_SL_TAXA")
               .getValue(ViewModels.getValueAt(model, firstRow, "TAXON_NAME"))) +
                " (DV-Nr.: " + ViewModels.getValueAt(model, firstRow, "DV_NR") + ")" +
                ", Messwert-Nr.: " + messwertNrList(model, rows) +
                "\n" + Taxons.uniqueValuesForRow(model, firstRow, "PROB_NR", "DV_NR", "ORIGINAL", "SUMME");
    }
}
