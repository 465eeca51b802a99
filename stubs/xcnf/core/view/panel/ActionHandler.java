// Stand-in for the xcnf host framework's ActionHandler (not the maker's code): enables actions by the table's selection.
package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class ActionHandler {
    /** lock bits: SINGLE exactly one selected row (edit/open one row: lock 4), SELECTED at least one (the
     *  multi-row jobs CmdPanelWka 16, CmdPanelGewProbe 80 loop over all selected rows), UNMODIFIED no unsaved changes. */
    public static final int SINGLE = 4, SELECTED = 16, UNMODIFIED = 64;

    public enum Access { ALWAYS, EDITABLE }

    private final ViewPanel panel;
    private final List<Object[]> entries = new ArrayList<>();

    ActionHandler(ViewPanel panel) {
        this.panel = panel;
    }

    public void add(Action action, int lock) {
        add(action, lock, Access.ALWAYS);
    }

    public void add(Action action, int lock, Access access) {
        entries.add(new Object[] {action, lock, access});
        update();
    }

    void update() {
        int selected = panel.getJTable() == null ? 0 : panel.getJTable().getSelectedRowCount();
        boolean modified = panel.getViewModel() != null && panel.getViewModel().isModified();
        for (Object[] e : entries) {
            int lock = (Integer) e[1];
            boolean on = ((lock & SELECTED) == 0 || selected > 0) && ((lock & SINGLE) == 0 || selected == 1)
                    && ((lock & UNMODIFIED) == 0 || !modified)
                    && (e[2] != Access.EDITABLE || panel.getViewDesc().isEditable());
            ((Action) e[0]).setEnabled(on);
        }
    }
}
