// Stand-in for the xcnf host framework's AbstractSpecialViewFrame (not the maker's code): a frame composed by the project itself.
package xcnf.core.view.frame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

public abstract class AbstractSpecialViewFrame extends XcnfInternalFrame {
    private static final long serialVersionUID = 1L;

    private final ViewContext viewContext;

    protected AbstractSpecialViewFrame(ViewContext viewContext, String name) {
        this.viewContext = viewContext;
        setName(name);
    }

    /**
     * Opens the detail view as a special frame when its PANEL_TYPE names a subclass (PANEL_PARAMS its params):
     * new Frame(ctx), parseParams, setMasterModel(master, row), init(true), setVisible(true). Null when it names none.
     */
    public static AbstractSpecialViewFrame openIfSpecial(ViewContext ctx, String detailView, ViewModel master, int row)
            throws ReflectiveOperationException {
        ViewDesc desc = ViewDesc.load(ctx, detailView);
        String type = desc.getPanelType();
        Class<?> c = type == null ? null : Class.forName(type.trim());
        if (c == null || !AbstractSpecialViewFrame.class.isAssignableFrom(c)) {
            return null;
        }
        AbstractSpecialViewFrame frame = (AbstractSpecialViewFrame) c.getConstructor(ViewContext.class).newInstance(ctx);
        frame.parseParams(desc.getPanelParams() == null ? "" : desc.getPanelParams());
        frame.setMasterModel(master, row);
        frame.init(true);
        frame.setVisible(true);
        return frame;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void parseParams(String params) {
    }

    public void setMasterModel(ViewModel masterModel, int masterRow) {
    }

    /** Adds the frame to the desktop (the subclass has built its content). */
    public void init(boolean initPanel) {
        pack();
        getDesktop().add(this);
    }

    public void close() {
        dispose();
    }
}
