/*
 * Identifies a measurement series by a single long id and collects the row numbers of a view model
 * that belong to it. Keys are built from a model row, either directly or through the nested
 * factory, whose method a subclass can override to read the id from another column. Equality and
 * hashing look only at the id, so the set of row numbers is mutable state carried by an otherwise
 * fixed key.
 */
package gew.cp.loader;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import xcnf.core.view.model.ViewModel;

public final class MessreihenKey implements Serializable {

    /**
     * Default factory; it delegates to the static builder, which reads the MR_ID column.
     */
    public static class MessreihenKeyFactory {
        public MessreihenKey messreihenKeyFromModel(ViewModel viewModel, int row) {
            return MessreihenKey.messreihenKeyFromModel(viewModel, row);
        }
    }

    private final static long serialVersionUID = 1l;

    private final long mrId;

    /**
     * Not part of equals or hashCode, so keys with the same id but different row sets compare
     * equal.
     */
    private final Set<Integer> selectedRowNrs = new HashSet<>();

    public MessreihenKey(long mrId, int selectedRowNr) {
        this.mrId = mrId;
        selectedRowNrs.add(selectedRowNr);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds the 64-bit id into an int; for mrId 5 the result is 71 * 3 + 5 = 218.
        hash = 71 * hash + (int) (this.mrId ^ (this.mrId >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MessreihenKey other = (MessreihenKey) obj;
        return this.mrId == other.mrId;
    }

    public long getMrId() {
        return mrId;
    }

    public void clearSelectedRowNrs() {
        selectedRowNrs.clear();
    }

    public Set<Integer> getSelectedRowNrs() {
        return Collections.unmodifiableSet(selectedRowNrs);
    }

    public boolean containsSelectedRowNr(Integer rowNr) {
        return selectedRowNrs.contains(rowNr);
    }

    /**
     * Returns false and changes nothing when the row is already present, and true after adding it.
     */
    public boolean addSelectedRowNr(Integer rowNr) {
        if (containsSelectedRowNr(rowNr)) {
            return false;
        }
        selectedRowNrs.add(rowNr);
        return true;
    }

    /**
     * Returns true if at least one number in rowNrs was new; an empty set returns false.
     */
    public boolean addSelectedRowNrs(Set<Integer> rowNrs) {
        boolean anyAdded = false;
        for (Integer rowNr : rowNrs) {
            if (!containsSelectedRowNr(rowNr)) {
                selectedRowNrs.add(rowNr);
                anyAdded = true;
            }
        }
        return anyAdded;
    }

    /**
     * The MR_ID cell at row must hold a non-null Long, because it is cast and then unboxed for the
     * constructor; the new key starts with row as its only selected row.
     */
    public static MessreihenKey messreihenKeyFromModel(ViewModel viewModel, int row) {
        final int colIdMrId = viewModel.findColumn("MR_ID");
        final Long mrId = (Long) viewModel.getValueAt(row, colIdMrId);
        return new MessreihenKey(mrId, row);
    }

}
