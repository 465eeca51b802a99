// Stand-in for the xcnf host framework's ViewPanelGenerators (not the maker's code): one-call panel generation.
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.panel.ViewPanel;

public final class ViewPanelGenerators {
    private ViewPanelGenerators() {
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName, boolean noData) {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).noData(noData).generateViewPanel();
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName, ViewDescModifier modifier) {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).viewModifier(modifier).generateViewPanel();
    }
}
