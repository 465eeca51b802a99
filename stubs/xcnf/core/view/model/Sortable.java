// Stand-in for the xcnf host framework's Sortable (not the maker's code): a ctrl-sort strategy for a model.
package xcnf.core.view.model;

public interface Sortable {

    void setSrcModel(ViewModel srcModel);

    void setDstModel(ViewModel dstModel);

    boolean sort(ViewModel model, int column, boolean ascending);
}
