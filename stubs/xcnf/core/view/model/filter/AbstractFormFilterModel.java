// Stand-in for the xcnf host framework's AbstractFormFilterModel (not the maker's code): a filter model with injected form rows.
package xcnf.core.view.model.filter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractFormFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    private Set<Integer> formRows = Set.of();
    /** The form rows' values as injected, by internal index. */
    private Map<Integer, Object[]> injected = Map.of();

    /** Rows the subclass adds after a refresh as a form to fill in (null: none). */
    protected Set<Integer> injectFormRows() {
        return null;
    }

    @Override
    public void refresh(String where) throws IOException {
        super.refresh(where);
        Set<Integer> s = injectFormRows();
        formRows = s == null ? Set.of() : s;
        injected = new HashMap<>();
        Object[][] d = getData();
        for (int i : formRows) {
            injected.put(i, d[i].clone());
        }
    }

    /** Form rows left as injected are not stored: they are dropped (the next refresh offers them again). */
    @Override
    public void store(boolean ins, boolean upd, boolean del) throws Exception {
        Object[][] d = getData();
        Integer[] unfilled = injected.keySet().stream().filter(i -> Arrays.equals(injected.get(i), d[i]))
                .sorted((a, b) -> b - a).toArray(Integer[]::new);
        for (int i : unfilled) {
            int[] v = view();
            for (int row = 0; row < v.length; row++) {
                if (v[row] == i) {
                    deleteRow(row);
                    break;
                }
            }
        }
        formRows = Set.of();
        injected = Map.of();
        super.store(ins, upd, del);
    }

    /** A form row left as injected is no change: it is neither validated nor stored. */
    @Override
    public boolean isModified(int row) {
        int i = view()[row];
        return super.isModified(row) && !(injected.containsKey(i) && Arrays.equals(injected.get(i), getData()[i]));
    }

    /** Internal index of a shown row (what injectFormRows collects). */
    protected int getValueIndex(int row) {
        return view()[row];
    }

    public boolean isFormRow(int row) {
        return formRows.contains(view()[row]);
    }
}
