// Stand-in for the xcnf host framework's LinkModel (not the maker's code): a detail model of a link (all work in ViewModel).
package xcnf.core.view.model;

public class LinkModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;
}
