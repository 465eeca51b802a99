// Stand-in for the xcnf host framework's LinkPaster (not the maker's code): paster for the detail model of a link.
package xcnf.core.view.paster;

public class LinkPaster extends PasterAdapter {
}
