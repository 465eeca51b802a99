// Stand-in for the xcnf host framework's AbstractWrappedFilterModel (not the maker's code): a filter model whose wrapped model parseParams makes.
package xcnf.core.view.model.filter;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.model.ViewModel;

public abstract class AbstractWrappedFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    protected void setWrappedViewModel(IViewModelX model) {
        filteredViewModel = (ViewModel) model;
        setShared(filteredViewModel);
    }
}
