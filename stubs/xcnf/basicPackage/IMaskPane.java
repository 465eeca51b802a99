// Stand-in for the xcnf host framework's IMaskPane (not the maker's code): a form that shows the selected rows of a view panel.
package xcnf.basicPackage;

public interface IMaskPane {
    enum FillReason { LOAD_PANE, SELECTION_CHANGED, REFRESHED, VALUE_CHANGED }

    void fill(int[] tableRows, FillReason fillReason);

    void clear();
}
