// Stand-in for the xcnf host framework's SorterViewPanel (not the maker's code): a view panel that can keep history
// snapshots (ViewPanel's "Historie").
package xcnf.core.view.panel;

public class SorterViewPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;
}
