// Stand-in for the xcnf host framework's DefaultCreator (not the maker's code): creates a new row of a view panel.
package xcnf.core.view.creator;

import xcnf.core.view.panel.ViewPanel;

public class DefaultCreator {
    /** true: the row is made outside the panel's table. */
    protected boolean myExtern;
    protected ViewPanel myViewPanel;

    public void parseParams(String params) {
    }

    public void create(ViewPanel viewPanel) {
        myViewPanel = viewPanel;
        viewPanel.doInsert();
    }
}
