// Stand-in for the xcnf host framework's KurvenSource (not the maker's code): the data of a curve (rows of a view
// model) with a per-item selection.
package xcnf.core.diagramm.jfreechart;

import xcnf.core.view.model.ViewModel;

public interface KurvenSource {

    ViewModel getViewModel();

    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setSelection(int series, int item, boolean selected);

    boolean isSelected(int series, int item);

    /** True if the item's row is changed and not saved. */
    boolean isModified(int series, int item);

    /** The data were reloaded. */
    void dataChanged();
}
