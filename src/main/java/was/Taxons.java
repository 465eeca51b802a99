/*
 * Builds a readable summary of one view-model row from the columns listed in
 * AbstractBioMwModel.UNIQUE_COLUMNS. The public overloads only turn their exclusions into a set
 * for the private builder.
 */
package was;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class Taxons {

    private Taxons() {
    }

    private static String uniqueValuesForRow(ViewModel viewModel, int rowDex, Set<String> excludeCols) {
        // Each column that is not excluded becomes "label: rendered value". The parts are joined
        // with a leading " - " and "\n - " between them, so two columns give " - A: x\n - B: y"
        // and no columns give just " - ".
        return AbstractBioMwModel.UNIQUE_COLUMNS.stream().filter(Predicate.not(excludeCols::contains))
                .map(c -> ViewModels.findColumnDesc(viewModel, c).columnLabel + ": " +
                        ViewModels.findColumnDesc(viewModel, c).getRenderedValue(viewModel, rowDex,
                                ViewModels.getValueAt(viewModel, rowDex, c)))
                .collect(Collectors.joining("\n - ", " - ", ""));
    }

    public static String uniqueValuesForRow(ViewModel viewModel, int rowDex, String... excludeCols) {
        return uniqueValuesForRow(viewModel, rowDex, Stream.of(excludeCols).collect(Collectors.toSet()));
    }

    public static String uniqueValuesForRow(ViewModel viewModel, int rowDex) {
        return uniqueValuesForRow(viewModel, rowDex, new String[0]);
    }

}
