// Stand-in for the xcnf host framework's AbstractValidator (not the maker's code): validator base; subclasses set myMsg.
package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractValidator implements Validator {

    protected String myMsg;

    @Override
    public int validate(ViewModel model) {
        return 0;
    }

    @Override
    public int validate(ViewModel model, int row) {
        return 0;
    }

    @Override
    public String getMessage() {
        return myMsg;
    }
}
