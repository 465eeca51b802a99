// Stand-in for the xcnf host framework's ViewModelGenerators (not the maker's code): one-call model generation.
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

public final class ViewModelGenerators {
    private ViewModelGenerators() {
    }

    public static ViewModel generateViewModel(ViewContext ctx, String viewName) {
        return ViewModelGenerator.generator(ctx).viewName(viewName).generateViewModel();
    }

    public static ViewModel generateViewModel(ViewContext ctx, String viewName, boolean noData) {
        return ViewModelGenerator.generator(ctx).viewName(viewName).noData(noData).generateViewModel();
    }

    public static ViewModel generateViewModel(ViewContext ctx, String viewName, String where) {
        return ViewModelGenerator.generator(ctx).viewName(viewName).andWhere(where).generateViewModel();
    }

    public static ViewModel generateViewModel(ViewContext ctx, String viewName, boolean noData,
            ViewDescModifier modifier) {
        return ViewModelGenerator.generator(ctx).viewName(viewName).noData(noData).viewModifier(modifier)
                .generateViewModel();
    }

    public static ViewModel generateViewModel(ViewContext ctx, String viewName, String where,
            ViewDescModifier modifier) {
        return ViewModelGenerator.generator(ctx).viewName(viewName).andWhere(where).viewModifier(modifier)
                .generateViewModel();
    }

    /** The detail model of master's link linkName for master's selected rows. */
    public static ViewModel generateViewModel(ViewContext ctx, ViewModel master, String linkName) {
        LinkDesc link = LinkDesc.getByName(master.getViewDesc().getLinkDescs(ctx), linkName);
        return ViewModelGenerator.generator(ctx).masterModel(master, link).generateViewModel();
    }
}
