// Stand-in for the xcnf host framework's XcnfDefaultRenderer (not the maker's code): the usual base of the project's renderers (view context, null handling, number alignment).
package xcnf.core.view.column.renderer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public class XcnfDefaultRenderer extends XcnfRenderer {
    private ViewContext viewContext;

    public XcnfDefaultRenderer() {
    }

    public XcnfDefaultRenderer(XcnfDefaultRenderer original) {
        super(original);
        viewContext = original.viewContext;
    }

    @Override
    public CellRenderer makeClone() {
        return new XcnfDefaultRenderer(this);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    @Override
    public boolean renderNull() {
        return false;
    }

    protected int findColumn(IDataModel model, int modelColumn, String name) {
        return model == null ? -1 : model.findColumn(name);
    }
}
