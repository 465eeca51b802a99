// Stand-in for the xcnf host framework's SimpleHistoryViewPanel (not the maker's code): a view panel whose insert goes through creatorInsert.
package xcnf.core.view.panel;

public class SimpleHistoryViewPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;

    protected void creatorInsert(boolean ctrl) {
        doInsert();
    }
}
