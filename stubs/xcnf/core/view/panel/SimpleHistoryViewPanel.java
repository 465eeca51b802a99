// Stand-in for the xcnf host framework's SimpleHistoryViewPanel (not the maker's code): a simple view panel (insert through creatorInsert like all panels here).
package xcnf.core.view.panel;

public class SimpleHistoryViewPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;
}
