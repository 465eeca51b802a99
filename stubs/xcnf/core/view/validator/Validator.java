// Stand-in for the xcnf host framework's Validator (not the maker's code): checks a view model before its save (0 ok, 1 error, 2 warning).
package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

public interface Validator {

    int validate(ViewModel model);

    int validate(ViewModel model, int row);

    String getMessage();
}
