// Stand-in for the xcnf host framework's select view panel (not the maker's code): the detail of a selection row: the
// search form of the view named in PANEL_PARAMS over that view's rows, the criteria kept under CONTEXT_NR = the row's key.
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSplitPane;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

public class SelectViewPanel extends ViewPanel implements SelectPanelAdapter {
    private static final long serialVersionUID = 1L;
    private String innerView;
    private ViewPanel inner;
    private transient ISelectDialogPanel innerSelect;
    private boolean editable = true;
    private Action selectAction;

    @Override
    public void parseParams(String params) {
        innerView = parseParams4Parents(params).trim();
    }

    /** Own table (the selection row) and command panels; in the centre the inner view's form above its rows. */
    @Override
    public void init() {
        if (inner != null) {
            return;
        }
        Object key = getViewModel().getRowCount() == 0 ? null : getViewModel().getValueAt(0, getViewModel().getKeyIndizes()[0]);
        inner = ViewPanelGenerator.generator(getViewContext()).viewName(innerView).noData().generateViewPanel();
        inner.setContext(key == null ? null : ((Number) key).longValue());
        inner.init();
        innerSelect = inner.getSelectDialogPanel(false, true, null);
        super.init();
        remove(((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER));
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, (Component) innerSelect, inner), BorderLayout.CENTER);
    }

    /** SELECT takes the form's entries as "Auswahl..." does (a wrong one is shown and keeps the form), stores the
     *  criteria (only if editable) and reads the inner view's rows they select. */
    @Override
    public Action getAction(StdFunc.ActionType type) {
        if (type != StdFunc.ActionType.SELECT) {
            return super.getAction(type);
        }
        if (selectAction == null) {
            selectAction = new AbstractAction("Selektieren") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!EditorControl.stopEditing() || !((SelectDialogPanel) innerSelect).take()) {
                        return; // a wrong entry: no search
                    }
                    try {
                        if (editable) {
                            innerSelect.save();
                        } else {
                            innerSelect.saveLastValues();
                        }
                        inner.refresh();
                    } catch (SQLException exc) {
                        handleDbiException(exc);
                    }
                }
            };
        }
        return selectAction;
    }

    @Override
    public ViewPanel getInner() {
        return inner;
    }

    @Override
    public ISelectDialogPanel getInnerSelect() {
        return innerSelect;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
