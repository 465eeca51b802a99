// Stand-in for the xcnf host framework's SorterViewModel (not the maker's code): a model whose ctrl-sort uses the Sortable named in MODEL_PARAMS.
package xcnf.core.view.model;

import xcnf.core.util.ClassLoaderUtils;

public class SorterViewModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    private Sortable sorter;

    @Override
    public void configure() {
        super.configure();
        parseParams();
    }

    /** Creates the sorter from MODEL_PARAMS ("class [params]"). */
    public void parseParams() {
        String p = getViewDesc() == null ? null : getViewDesc().getModelParams();
        if (sorter == null && p != null && !p.isBlank()) {
            String[] cp = p.trim().split("\\s+", 2);
            sorter = ClassLoaderUtils.newInstance(cp[0], getViewContext(), cp.length > 1 ? cp[1] : null);
            sorter.setDstModel(this);
            sorter.setSrcModel(this);
        }
    }

    public Sortable getSorter() {
        return sorter;
    }

    @Override
    public boolean sort(int column, boolean ascending, boolean ctrl, boolean passThrough) {
        return ctrl && !passThrough && sorter != null ? sorter.sort(this, column, ascending)
                : super.sort(column, ascending, ctrl, passThrough);
    }
}
