// Stand-in for the xcnf host framework's DetailFilterModelMasterPanel (not the maker's code): a master panel with detail tabs.
package xcnf.core.view.panel;

public class DetailFilterModelMasterPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;
}
