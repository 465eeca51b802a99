// Stand-in for the xcnf host framework's FilterPanels (not the maker's code): static helpers of the filter row.
package xcnf.core.view.panel;

import xcnf.core.view.panel.filter.SimpleFilterPanel;

public final class FilterPanels {
    private FilterPanels() {
    }

    public static void deactivateAnyFilter(SimpleFilterPanel filterPanel) {
        filterPanel.clear();
    }
}
