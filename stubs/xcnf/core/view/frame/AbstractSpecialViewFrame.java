// Stand-in for the xcnf host framework's AbstractSpecialViewFrame (not the maker's code): a frame composed by the project itself.
package xcnf.core.view.frame;

import xcnf.core.context.ViewContext;

public abstract class AbstractSpecialViewFrame extends XcnfInternalFrame {
    private static final long serialVersionUID = 1L;

    private final ViewContext viewContext;

    protected AbstractSpecialViewFrame(ViewContext viewContext, String name) {
        this.viewContext = viewContext;
        setName(name);
    }

    public ViewContext getViewContext() {
        return viewContext;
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
