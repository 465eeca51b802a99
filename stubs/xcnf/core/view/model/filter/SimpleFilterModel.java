// Stand-in for the xcnf host framework's SimpleFilterModel (not the maker's code): shows the rows of another model that pass its selectors.
package xcnf.core.view.model.filter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.io.IOException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

public class SimpleFilterModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /** The model filtered; this model works on its rows. */
    protected ViewModel filteredViewModel;
    /** Hears the filtered model's changes for this model (a subclass that rebuilds itself on refresh hears none). */
    protected TableModelListener filteredModelTableListener = event -> fireTableDataChanged();
    protected int myRowCount;
    /** Selectors: column, type, value, enabled. */
    private List<Object[]> selectors = new ArrayList<>();
    private LinkDesc masterLink;
    /** The filtered model is the view's configured model: it stores through this one. */
    private boolean configuredModel;

    public SimpleFilterModel() {
        this(null);
    }

    public SimpleFilterModel(ViewModel model) {
        filteredViewModel = model != null ? model : new SimpleViewModel();
        setShared(filteredViewModel);
    }

    /** MODEL_PARAMS of a view configured with this model: the class of the view's own model, which this one filters
     *  (the host shows a view's model through a filter model; its updaters get the filter model). */
    @Override
    public void parseParams(String params) {
        if (params != null && !params.isBlank()) {
            filteredViewModel = ClassLoaderUtils.newInstance(params, null, null);
            setShared(filteredViewModel);
            configuredModel = true;
        }
    }

    /** Inits the shared rows unless the filtered model has its columns already. */
    @Override
    public void init(ViewContext ctx, ViewDesc desc) {
        if (getColumnCount() == 0) {
            super.init(ctx, desc);
        } else {
            setViewContext(ctx);
            setViewDesc(desc);
        }
    }

    /** A filtered model of its own class does the work itself (e.g. an expand model). */
    private boolean delegate() {
        return filteredViewModel.getClass() != SimpleViewModel.class;
    }

    private int filteredRow(int row) {
        return Arrays.binarySearch(baseView(), view()[row]);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (delegate()) {
            filteredViewModel.setValueAt(value, filteredRow(row), column);
            fireTableCellUpdated(row, column);
        } else {
            super.setValueAt(value, row, column);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return delegate() ? filteredViewModel.isCellEditable(filteredRow(row), column) : super.isCellEditable(row, column);
    }

    @Override
    public void refresh(String where) throws IOException {
        if (delegate()) {
            filteredViewModel.refresh(where);
            remap(true);
        } else if (isRowTemplate()) { // no rows to read: the program's rows stand, filtered by the master's selection
            confirm();
            myRowCount = getRowCount();
        } else {
            super.refresh(where);
        }
    }

    /** A row template has nothing to save. */
    @Override
    public boolean isModified() {
        return !isRowTemplate() && super.isModified();
    }

    @Override
    public void setMasterModel(ViewModel master, LinkDesc link) {
        super.setMasterModel(master, link);
        masterLink = link;
    }

    /** A view over a row template (SELECT .. FROM DUAL, e.g. an evaluation's result): the program puts its rows in. */
    private boolean isRowTemplate() {
        return getViewDesc() != null && getViewDesc().getSelectText().matches("(?is).*\\bFROM\\s+DUAL\\s*");
    }

    /** Whether the row's link columns equal those of one of the selected master rows. */
    private boolean linkAccepts(Object[] values) {
        ViewSatellite s = getSatellite();
        for (int br : s.getBaseRowIndizes()) {
            boolean eq = true;
            for (int k = 0; k < masterLink.detailColumns.length && eq; k++) {
                int dc = findColumn(masterLink.detailColumns[k].replaceFirst(".*\\.", ""));
                int mc = s.findColumn(masterLink.masterColumns[k].replaceFirst(".*\\.", ""));
                eq = dc >= 0 && mc >= 0 && compareValues(values[dc], s.getMasterBaseModel().getValueAt(br, mc)) == 0;
            }
            if (eq) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canInsert(boolean ignoreAccessControl) {
        return delegate() ? filteredViewModel.canInsert(ignoreAccessControl) : super.canInsert(ignoreAccessControl);
    }

    @Override
    public boolean canDelete(int row) {
        return delegate() ? filteredViewModel.canDelete(filteredRow(row)) : super.canDelete(row);
    }

    /** Of this model's own column (a filter model may show other columns than the rows it shares, e.g. a matrix). */
    @Override
    public boolean isNotNull(int row, int column) {
        return delegate() ? filteredViewModel.isNotNull(filteredRow(row), column) : getColumnDesc(column).notNull;
    }

    @Override
    public Color getMaskColor(int row, int column) {
        return delegate() ? filteredViewModel.getMaskColor(filteredRow(row), column) : super.getMaskColor(row, column);
    }

    @Override
    public void save(boolean commit) throws Exception {
        if (delegate() && !configuredModel) {
            filteredViewModel.save(commit);
            remap(true);
        } else {
            super.save(commit);
        }
    }

    /** The rows shared with the filtered model changed: this model hears it as that model's change. */
    @Override
    protected void sharedRowsChanged() {
        filteredModelTableListener.tableChanged(new TableModelEvent(filteredViewModel));
    }

    public ViewModel getModel() {
        return filteredViewModel;
    }

    public void preInit() {
    }

    @Override
    protected boolean acceptRow(Object[] values) {
        for (Object[] s : selectors == null ? List.<Object[]>of() : selectors) {
            if ((Boolean) s[3] && compareValues(values[(Integer) s[0]], s[2]) != 0) {
                return false;
            }
        }
        return !isRowTemplate() || masterLink == null || masterLink.whereTemplate != null || getMasterModel() == null
                || linkAccepts(values);
    }

    @Override
    public ViewModel getBaseModel() {
        return filteredViewModel.getBaseModel();
    }

    @Override
    public int getBaseRow(int row) {
        return filteredViewModel.getBaseRow(filteredRow(row));
    }

    private int[] baseView() {
        return viewOf(filteredViewModel);
    }

    /** Adds an equality selector (type not distinguished here) on the column; returns its index. */
    public int addSelector(int column, int type, Object value) {
        selectors.add(new Object[] {column, type, value, value != null});
        return selectors.size() - 1;
    }

    public void enableSelector(int index, Object value) {
        selectors.get(index)[2] = value;
        selectors.get(index)[3] = true;
    }

    public void removeSelector(int index) {
        selectors.get(index)[3] = false;
    }

    /** Re-filters the rows. */
    public void evaluate(int selectorIndex, int unused) {
        remap(true);
    }

    public void remap(boolean fire) {
        remapAndFire();
        myRowCount = getRowCount();
    }
}
