// Stand-in for the xcnf host framework's AbstractFormFilterModel (not the maker's code): a filter model with injected form rows.
package xcnf.core.view.model.filter;

import java.io.IOException;
import java.util.Set;

public abstract class AbstractFormFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    private Set<Integer> formRows = Set.of();

    /** Rows the subclass adds after a refresh as a form to fill in (null: none). */
    protected Set<Integer> injectFormRows() {
        return null;
    }

    @Override
    public void refresh(String where) throws IOException {
        super.refresh(where);
        Set<Integer> s = injectFormRows();
        formRows = s == null ? Set.of() : s;
    }

    /** Internal index of a shown row (what injectFormRows collects). */
    protected int getValueIndex(int row) {
        return view()[row];
    }

    public boolean isFormRow(int row) {
        return formRows.contains(view()[row]);
    }
}
