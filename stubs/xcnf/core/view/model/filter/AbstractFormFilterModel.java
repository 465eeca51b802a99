// Stand-in for the xcnf host framework's AbstractFormFilterModel (not the maker's code): a filter model with injected form rows.
package xcnf.core.view.model.filter;

import java.io.IOException;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractFormFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    /** The form rows' values as injected, by their row (deleting or sorting rows changes the internal indices). */
    private Map<Object[], Object[]> injected = Map.of();

    /** Rows the subclass adds after a refresh as a form to fill in (null: none). */
    protected Set<Integer> injectFormRows() {
        return null;
    }

    @Override
    public void refresh(String where) throws IOException {
        super.refresh(where);
        Set<Integer> s = injectFormRows();
        injected = new IdentityHashMap<>();
        Object[][] d = getData();
        for (int i : s == null ? Set.<Integer>of() : s) {
            injected.put(d[i], d[i].clone());
        }
    }

    /** Form rows left as injected are not stored: they are dropped (the next refresh offers them again). */
    @Override
    public void store(boolean ins, boolean upd, boolean del) throws Exception {
        for (int row = getRowCount() - 1; row >= 0; row--) {
            if (!isModified(row) && isFormRow(row)) {
                deleteRow(row);
            }
        }
        injected = Map.of();
        super.store(ins, upd, del);
    }

    /** A form row left as injected is no change: it is neither validated nor stored. */
    @Override
    public boolean isModified(int row) {
        return super.isModified(row) && !isLeftAsInjected(getData()[getValueIndex(row)]);
    }

    /** A form row left as injected is no change for the view either (nothing to ask to save). */
    @Override
    protected boolean isLeftAsInjected(Object[] values) {
        return Arrays.equals(injected.get(values), values);
    }

    /** Internal index of a shown row (what injectFormRows collects). */
    protected int getValueIndex(int row) {
        return view()[row];
    }

    public boolean isFormRow(int row) {
        return injected.containsKey(getData()[getValueIndex(row)]);
    }
}
