// Stand-in for the xcnf host framework's Selector (not the maker's code): a mask field's select criterion (no member is used).
package xcnf.core.view.select;

public interface Selector {
}
