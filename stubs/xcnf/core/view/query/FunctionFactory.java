// Stand-in for the xcnf host framework's FunctionFactory (not the maker's code): gives the object whose @Function methods a view offers.
package xcnf.core.view.query;

import xcnf.core.view.model.ViewModel;

public interface FunctionFactory {

    Object newFunctionOf(ViewModel viewModel);
}
