// Stand-in for the xcnf host framework's SimpleViewPanel (not the maker's code): the default view panel (all work in ViewPanel).
package xcnf.core.view.panel;

public class SimpleViewPanel extends ViewPanel {
    private static final long serialVersionUID = 1L;

    /** Hook after a change of several rows at once. */
    protected void doClusteredChange() {
    }
}
