// Stand-in for the xcnf host framework's AbstractCmdPanel (not the maker's code): the button panel under a view table.
package xcnf.core.view.panel.cmd;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public abstract class AbstractCmdPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private ViewPanel viewPanel;
    protected JTable editingTable;
    protected ViewModel editingModel;
    protected int editingRow = -1, editingColumn = -1;

    protected AbstractCmdPanel() {
        this(new FlowLayout(FlowLayout.LEFT));
    }

    protected AbstractCmdPanel(java.awt.LayoutManager layout) {
        super(layout);
    }

    /** The command panels of CMD_PANEL_TYPE (';'-separated, String params likewise). */
    public static List<AbstractCmdPanel> create(ViewContext ctx, ViewDesc desc) {
        List<AbstractCmdPanel> list = new ArrayList<>();
        if (desc.getCmdPanelType() == null || desc.getCmdPanelType().isBlank()) {
            return list;
        }
        String[] types = desc.getCmdPanelType().split(";");
        Object params = desc.getCmdPanelParams();
        String[] split = params instanceof String && types.length > 1 ? ((String) params).split(";", -1) : null;
        for (int i = 0; i < types.length; i++) {
            Object p = split == null ? params : i < split.length ? split[i] : null;
            list.add(newInstance(ctx, types[i].trim(), p));
        }
        return list;
    }

    private static AbstractCmdPanel newInstance(ViewContext ctx, String type, Object params) {
        try {
            Class<?> c = Class.forName(type);
            if (AnnotatedConfigurable.class.isAssignableFrom(c)) {
                return ClassLoaderUtils.newInstance(type, ctx, (String) params);
            }
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            AbstractCmdPanel cp = (AbstractCmdPanel) k.newInstance();
            if (params != null) {
                cp.parseParams(params);
            }
            return cp;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Kommando-Panel " + type + " nicht erzeugbar", e);
        }
    }

    public void setViewPanel(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public ViewContext getViewContext() {
        return viewPanel.getViewContext();
    }

    /** The window for dialogs of this panel. */
    public java.awt.Window getDialogOwner() {
        java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(this);
        return w != null ? w : xcnf.core.Global.getMainFrame();
    }

    public void parseParams(Object params) {
    }

    /** Builds the buttons; called by ViewPanel.init(). */
    public void init() {
    }

    public void start() {
    }

    public void selectionChanged(int[] selected) {
    }

    public void doubleClick() {
    }

    public void close() {
    }

    /** The cell (model row/column, -1 = whole row) that a selection in this panel's view fills. */
    public void setEditingTable(JTable table, ViewModel model, int row, int column) {
        editingTable = table;
        editingModel = model;
        editingRow = row;
        editingColumn = column;
    }
}
