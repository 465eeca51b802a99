// Stand-in for the xcnf host framework's ViewPanelActionFactory (not the maker's code): makes an extra action for a view panel.
package xcnf.core.view.action;

import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

public interface ViewPanelActionFactory {
    Action createAction(ViewPanel viewPanel, String parameter);
}
