// Stand-in for the xcnf host framework's ViewModel (not the maker's code): a view's rows, loaded by its SELECT and saved back to TABLE_NAME.
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.ViewQueryBuilder;
import xcnf.core.view.query.VoidCondition;
import xcnf.core.view.updater.ModUpdater;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.Validator;

public abstract class ViewModel extends AbstractViewTableModel implements IViewModelDbi, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(ViewModel.class);
    private static long rowCount;

    /** One row: current values, values as loaded (null when new), modified flags, deleted flag. */
    protected static final class Row {
        Object[] v;
        Object[] orig;
        boolean[] mod;
        boolean del;
        Object tag;
        final long seq = ++rowCount;

        Row(Object[] v, boolean loaded) {
            this.v = v;
            this.orig = loaded ? v.clone() : null;
            this.mod = new boolean[v.length];
        }
    }

    /** State shared by a model and the filter models over it. */
    protected static final class Data {
        ViewContext ctx;
        ViewDesc desc;
        AbstractColumnDesc[] cds = new AbstractColumnDesc[0];
        String[] names = new String[0];
        List<Row> rows = new ArrayList<>();
        int version;
        final Dbi dbi = new Dbi();
        List<Updater> updaters;
        Validator validator;
        RowInitializer rowInitializer;
        ViewModel master;
        LinkDesc link;
        int[] masterRows = new int[0];
        String lastWhere;
        String baseWhere;
        SelectorDesc[] selectorDescs;
        List<SelectorDesc> linkSelectorDescs = new ArrayList<>();
        Set<String> tableColumns;
        boolean listenersDisabled;
        final List<ViewModel> models = new ArrayList<>();
        final java.util.Map<Integer, Object[]> sortModels = new java.util.HashMap<>();
    }

    protected Data data = new Data();
    /** The shown rows' values (row arrays shared with the model's rows). */
    protected Object[][] myValue = new Object[0][];
    protected AbstractColumnDesc[] myColumnDesc = new AbstractColumnDesc[0];
    private ViewPanel viewPanel;
    private int[] view = new int[0];
    private int viewVersion = -1;

    protected ViewModel() {
        data.models.add(this);
    }

    // ---------------------------------------------------------------- set-up

    /** Takes the view description and context, builds the column descs from the SELECT's metadata. */
    public void init(ViewContext ctx, ViewDesc desc) {
        data.ctx = ctx;
        data.desc = desc;
        ViewQuery q = getSelectQuery("1=0", true);
        try (PreparedStatement ps = SqlExecutor.prepare(ctx.getDataSource().getConnection(), q.getSQL(),
                q.getBindings().toArray()); ResultSet rs = ps.executeQuery()) {
            setColumnDesc(ctx, ColumnDescs.create(ctx, desc, rs.getMetaData()));
        } catch (SQLException e) {
            throw new IllegalStateException("Sicht " + desc.getViewName() + ": " + e.getMessage() + "\n" + q.getSQL(), e);
        }
    }

    /** Hook after init; sets up updaters and the validator from the view description. */
    public void configure() {
        makeUpdaters();
    }

    private void makeUpdaters() {
        ViewDesc d = data.desc;
        if (d == null || data.ctx == null || data.updaters != null) {
            return;
        }
        data.updaters = new ArrayList<>();
        if (d.getUpdaterType() != null && !d.getUpdaterType().isBlank()) {
            String[] types = d.getUpdaterType().split(";");
            String[] params = d.getUpdaterParams() == null ? new String[0] : d.getUpdaterParams().split(";", -1);
            for (int i = 0; i < types.length; i++) {
                if (!types[i].isBlank()) {
                    data.updaters.add(ClassLoaderUtils.newInstance(types[i].trim(), data.ctx,
                            i < params.length ? params[i].trim() : null));
                }
            }
        }
        if (d.getValidatorType() != null && !d.getValidatorType().isBlank()) {
            data.validator = ClassLoaderUtils.newInstance(d.getValidatorType().trim(), data.ctx, d.getValidatorParams());
        }
    }

    public void parseParams(String params) {
    }

    /** Empties the model and gives it that many blank rows. */
    public void init(int rows) {
        data.rows.clear();
        for (int i = 0; i < rows; i++) {
            data.rows.add(new Row(new Object[getColumnCount()], true));
        }
        changed();
    }

    public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] cds) {
        if (ctx != null) {
            data.ctx = ctx;
        }
        data.cds = cds;
        data.names = new String[cds.length];
        for (int i = 0; i < cds.length; i++) {
            data.names[i] = cds[i].columnName;
            cds[i].columnIndex = i;
            cds[i].setViewModel(this);
        }
        data.rows.clear();
        changed();
    }

    /** Adds columns (values null in the rows there are). */
    public void addColumns(AbstractColumnDesc[] more) {
        int n = data.cds.length;
        AbstractColumnDesc[] all = Arrays.copyOf(data.cds, n + more.length);
        System.arraycopy(more, 0, all, n, more.length);
        List<Row> rows = new ArrayList<>(data.rows);
        setColumnDesc(null, all);
        for (Row r : rows) {
            r.v = Arrays.copyOf(r.v, all.length);
            r.orig = r.orig == null ? null : Arrays.copyOf(r.orig, all.length);
            r.mod = Arrays.copyOf(r.mod, all.length);
            data.rows.add(r);
        }
        changed();
    }

    // ---------------------------------------------------------------- row mapping

    /** Whether a loaded row is shown by this model (filter models narrow it; new rows are always shown). */
    protected boolean acceptRow(Object[] values) {
        return true;
    }

    /** After a structural change: every model over the data recomputes its shown rows. */
    protected final void changed() {
        data.version++;
        for (ViewModel m : data.models) {
            m.view();
        }
    }

    protected final int[] view() {
        if (viewVersion != data.version) {
            int[] v = new int[data.rows.size()];
            int n = 0;
            for (int i = 0; i < v.length; i++) {
                Row r = data.rows.get(i);
                if (!r.del && (r.orig == null || acceptRow(r.v))) {
                    v[n++] = i;
                }
            }
            view = Arrays.copyOf(v, n);
            myColumnDesc = data.cds;
            myValue = new Object[n][];
            for (int i = 0; i < n; i++) {
                myValue[i] = data.rows.get(view[i]).v;
            }
            viewVersion = data.version;
        }
        return view;
    }

    /** The internal row indices another model shows. */
    protected static int[] viewOf(ViewModel m) {
        return m.view();
    }

    /** Makes this model work on the rows of base (filter models). */
    protected final void setShared(ViewModel base) {
        data.models.remove(this);
        data = base.data;
        data.models.add(this);
        viewVersion = -1;
        view();
    }

    /** Recomputes the shown rows and tells every table of the shared data. */
    protected final void remapAndFire() {
        viewVersion = -1;
        view();
        fireAll();
    }

    protected final void fireAll() {
        if (data.listenersDisabled) {
            return;
        }
        for (ViewModel m : data.models) {
            m.sharedRowsChanged();
        }
    }

    /** Tells this model's tables that the shared rows changed (a filter model: through its filtered model's listener). */
    protected void sharedRowsChanged() {
        fireTableDataChanged();
    }

    protected final Row row(int row) {
        return data.rows.get(view()[row]);
    }

    // ---------------------------------------------------------------- TableModel

    @Override
    public int getRowCount() {
        return view().length;
    }

    @Override
    public int getColumnCount() {
        return data.names.length;
    }

    @Override
    public String getColumnName(int column) {
        return data.names[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Class<?> c = data.cds[column].getColumnClass();
        return c == null ? Object.class : c;
    }

    @Override
    public int findColumn(String name) {
        for (int i = 0; i < data.names.length; i++) {
            if (data.names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return row(row).v[column];
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        setValue(value, row, column);
        if (!data.listenersDisabled) {
            fireTableCellUpdated(row, column);
        }
    }

    /** Sets a value without telling the table. */
    public void setValue(Object value, int row, int column) {
        Row r = row(row);
        Object v = value instanceof Number && Number.class.isAssignableFrom(getColumnClass(column))
                ? SqlExecutor.convert(value, getColumnClass(column)) : value;
        if (v != value && compareValues(v, value) != 0) { // a number that the column's class cannot hold stays as given
            v = value;
        }
        if (!Objects.equals(r.v[column], v)) {
            r.v[column] = v;
            r.mod[column] = true;
        }
    }

    /** Sets a computed value: the row does not count as changed by it. */
    public void silentSetValue(Object value, int row, int column) {
        Row r = row(row);
        boolean mod = r.mod[column];
        setValue(value, row, column);
        r.mod[column] = mod;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int e = data.cds[column].getEditable(this, row, column);
        return (data.desc == null || data.desc.isEditable()) && (e == 1 || e == 2 && isNew(row));
    }

    public boolean isNotNull(int row, int column) {
        return data.cds[column].notNull;
    }

    public int getAlignment(int column) {
        return Number.class.isAssignableFrom(getColumnClass(column)) ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }

    public Color getTableColor(int row, int column) {
        return null;
    }

    public Color getMaskColor(int row, int column) {
        Color color = getTableColor(row, column);
        AbstractColumnDesc cd = color == null ? getColumnDesc(column) : null;
        return cd != null ? cd.getMaskColor(row) : color;
    }

    public Optional<Color> getForegroundColor(int row, int column) {
        return Optional.empty();
    }

    // ---------------------------------------------------------------- columns, context

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return data.cds[column];
    }

    public AbstractColumnDesc[] getAllColumnDescs() {
        return data.cds;
    }

    @Override
    public EditDesc getEditDesc(int column) {
        return getColumnDesc(column);
    }

    @Override
    public ViewContext getViewContext() {
        return data.ctx;
    }

    @Override
    public void setViewContext(ViewContext ctx) {
        data.ctx = ctx;
    }

    public ViewDesc getViewDesc() {
        return data.desc;
    }

    public void setViewDesc(ViewDesc desc) {
        data.desc = desc;
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public void setViewPanel(ViewPanel panel) {
        viewPanel = panel;
    }

    public String getCurrentTitle() {
        return data.desc == null ? "" : data.desc.getViewTitle();
    }

    public Dbi getDbi() {
        return data.dbi;
    }

    public Validator getValidator() {
        makeUpdaters();
        return data.validator;
    }

    public List<Updater> getUpdaters() {
        makeUpdaters();
        return data.updaters == null ? List.of() : data.updaters;
    }

    public RowInitializer getRowInitializer() {
        return data.rowInitializer;
    }

    public void setRowInitializer(RowInitializer ri) {
        data.rowInitializer = ri;
    }

    public void setListenersDisabled(boolean disabled) {
        data.listenersDisabled = disabled;
        if (!disabled) {
            fireAll();
        }
    }

    public void setMultipleEdit(boolean mode) {
    }

    @Override
    public ViewModel getBaseModel() {
        return this;
    }

    @Override
    public int getBaseRow(int row) {
        return row;
    }

    public int[] getKeyIndizes() {
        String[] keys = data.desc == null ? new String[0] : data.desc.getKeyColumns();
        return Arrays.stream(keys).mapToInt(this::findColumn).filter(i -> i >= 0).toArray();
    }

    public Object[] getKeys(int row) {
        return Arrays.stream(getKeyIndizes()).mapToObj(i -> getValueAt(row, i)).toArray();
    }

    // ---------------------------------------------------------------- selectors

    /** The view's selector descs (ViewDesc.sd) and the column descs (also criteria). */
    public SelectorDesc[] getAllSelectorDescs() {
        SelectorDesc[] sd = data.selectorDescs != null ? data.selectorDescs
                : data.desc == null ? new SelectorDesc[0] : data.desc.sd;
        SelectorDesc[] all = Arrays.copyOf(sd, sd.length + data.cds.length, SelectorDesc[].class);
        System.arraycopy(data.cds, 0, all, sd.length, data.cds.length);
        return all;
    }

    /** The selector descs of the view's search form (instead of ViewDesc.sd). */
    public void setSelectorDescs(SelectorDesc[] sds) {
        data.selectorDescs = sds;
        for (SelectorDesc sd : sds == null ? new SelectorDesc[0] : sds) {
            sd.setViewModel(this);
        }
    }

    public List<SelectorDesc> getLinkSelectorDescs() {
        return new ArrayList<>(data.linkSelectorDescs);
    }

    public void addLinkSelectorDesc(SelectorDesc sd) {
        data.linkSelectorDescs.add(sd);
    }

    public void clearLinkSelectorDescs() {
        data.linkSelectorDescs.clear();
    }

    /** The and-join of the enabled selector criteria. */
    public Condition buildWhereUsr(Object unused, boolean linkOnly) {
        List<Condition> l = new ArrayList<>();
        List<SelectorDesc> sds = new ArrayList<>(data.linkSelectorDescs);
        if (!linkOnly) {
            sds.addAll(Arrays.asList(getAllSelectorDescs()));
        }
        for (SelectorDesc sd : sds) {
            if (sd != null && sd.isEnabled()) {
                l.add(sd.getCondition());
            }
        }
        return CompositeCondition.of(Condition.Operator.AND, l.toArray(new Condition[0]));
    }

    // ---------------------------------------------------------------- master / detail

    public void setMasterModel(ViewModel master, LinkDesc link) {
        data.master = master;
        data.link = link;
    }

    public ViewModel getMasterModel() {
        return data.master;
    }

    /** A column that the link to the master fills in a new row. */
    public boolean isLinkColumn(int column) {
        return data.link != null && Arrays.stream(data.link.detailColumns)
                .anyMatch(d -> d.replaceFirst(".*\\.", "").equalsIgnoreCase(getColumnName(column)));
    }

    public void setMasterRows(int[] rows) {
        data.masterRows = rows == null ? new int[0] : rows.clone();
    }

    public void setMasterRow(int row) {
        setMasterRows(new int[] {row});
    }

    /** Takes the rows selected in the master's table. */
    public void setMasterRows() {
        ViewModel m = data.master;
        if (m == null || m.getViewPanel() == null) {
            return;
        }
        JTable t = m.getViewPanel().getJTable();
        setMasterRows(Arrays.stream(t.getSelectedRows()).map(t::convertRowIndexToModel).toArray());
    }

    public int getMasterBaseRow() {
        return data.masterRows.length == 0 ? -1 : data.masterRows[0];
    }

    public ViewSatellite getSatellite() {
        return data.master == null ? null : new ViewSatellite(data.master, data.masterRows, this, data.link);
    }

    /** Detail condition: per master row the link columns (or the where template) or-joined. */
    private String linkCondition(List<Object> binds) {
        ViewModel m = data.master;
        LinkDesc ld = data.link;
        if (m == null || ld == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int mr : data.masterRows) {
            if (mr < 0 || mr >= m.getRowCount()) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : " or ").append('(');
            if (ld.whereTemplate != null) {
                String t = xcnf.cnfViewPackage.LinkValueGen.fill(ld.whereTemplate, m, mr);
                for (int c = m.getColumnCount() - 1; c >= 0; c--) {
                    t = t.replaceAll("(?i)@" + m.getColumnName(c) + "\\b",
                            java.util.regex.Matcher.quoteReplacement(SqlTools.literal(m.getValueAt(mr, c))));
                }
                sb.append(t);
            } else {
                for (int k = 0; k < ld.detailColumns.length; k++) {
                    sb.append(k == 0 ? "" : " and ").append(ld.detailColumns[k]).append("=?");
                    binds.add(m.getValueAt(mr, ViewModels.findColumn(m, ld.masterColumns[k].replaceFirst(".*\\.", ""))));
                }
            }
            sb.append(')');
        }
        return sb.length() == 0 ? "1=0" : sb.toString();
    }

    // ---------------------------------------------------------------- query

    /** SELECT_TEXT WHERE (WHERE_TEXT, user where, where, link, selector criteria) [ORDER BY]. */
    public ViewQuery getSelectQuery(String where, boolean noOrder) {
        List<Object> binds = new ArrayList<>();
        List<String> terms = new ArrayList<>();
        ViewDesc d = data.desc;
        ViewQuery dbiQuery = data.dbi.getQuery();
        if (dbiQuery != null && d != null && dbiQuery.getBindings().isEmpty() && dbiQuery.getSQL().equals(d.getQuery())) {
            dbiQuery = null;
        }
        String base;
        if (dbiQuery != null) {
            base = "SELECT * FROM (" + dbiQuery.getSQL() + ") Q";
            binds.addAll(dbiQuery.getBindings());
        } else {
            base = d.getSelectText();
            addTerm(terms, d.getWhereText());
            addTerm(terms, d.getUsrWhere());
        }
        addTerm(terms, data.baseWhere);
        addTerm(terms, where);
        addTerm(terms, linkCondition(binds));
        Condition usr = buildWhereUsr(null, false);
        if (!(usr instanceof VoidCondition)) {
            terms.add(usr.getSQL());
            binds.addAll(usr.getBindings());
        }
        StringBuilder sql = new StringBuilder(base).append(" WHERE ");
        sql.append(terms.isEmpty() ? "1=1" : "(" + String.join(") AND (", terms) + ")");
        if (!noOrder && dbiQuery == null && d.getOrderBy() != null && !d.getOrderBy().isBlank()) {
            sql.append(" ORDER BY ").append(d.getOrderBy());
        }
        return new SimpleViewQuery(fillPlaceholders(sql.toString()), binds.toArray());
    }

    /** ${name} placeholders get the values of the comments TemplatingModel.generateVariableAssignmentString made (else NULL). */
    private static String fillPlaceholders(String sql) {
        if (!sql.contains("${")) {
            return sql;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/\\*\\$\\{(\\w+)\\}=(.*?)\\*/",
                java.util.regex.Pattern.DOTALL).matcher(sql);
        String out = sql;
        while (m.find()) {
            out = out.replace("${" + m.group(1) + "}", m.group(2));
        }
        return out.replaceAll("\\$\\{\\w+\\}", "NULL");
    }

    /** A where-term kept for every SELECT of this model (the generator's where / andWhere). */
    public void setBaseWhere(String where) {
        data.baseWhere = where;
    }

    private static void addTerm(List<String> terms, String t) {
        if (t != null && !t.isBlank()) {
            terms.add(t);
        }
    }

    private List<Object[]> select(String where) throws IOException {
        ViewQuery q = getSelectQuery(where, false);
        List<Object[]> l = new ArrayList<>();
        try (PreparedStatement ps = SqlExecutor.prepare(data.ctx.getDataSource().getConnection(), q.getSQL(),
                q.getBindings().toArray()); ResultSet rs = ps.executeQuery()) {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            boolean same = md.getColumnCount() <= getColumnCount();
            for (int i = 0; same && i < md.getColumnCount(); i++) {
                same = md.getColumnLabel(i + 1).equalsIgnoreCase(getColumnName(i));
            }
            if (!same) {
                setColumnDesc(data.ctx, ColumnDescs.create(data.ctx, data.desc, md));
            }
            int n = md.getColumnCount();
            while (rs.next()) {
                Object[] v = new Object[getColumnCount()];
                for (int i = 0; i < n; i++) {
                    v[i] = SqlExecutor.convert(rs.getObject(i + 1), getColumnClass(i));
                }
                l.add(v);
            }
        } catch (SQLException e) {
            throw new IOException("Fehler beim Lesen von " + (data.desc == null ? "?" : data.desc.getViewName())
                    + ": " + e.getMessage() + "\n" + q.getSQL(), e);
        }
        return l;
    }

    // ---------------------------------------------------------------- loading

    /** Re-runs the SELECT with this where-term (and-joined with the view's conditions). */
    public void refresh(String where) throws IOException {
        data.lastWhere = where;
        List<Object[]> l = select(where);
        data.rows.clear();
        for (Object[] v : l) {
            data.rows.add(new Row(v, true));
        }
        changed();
        fireAll();
        refreshHook(java.util.stream.IntStream.range(0, getRowCount()).toArray());
    }

    /** Hook after rows were (re)loaded. */
    protected void refreshHook(int... refreshedRows) {
    }

    /** Reloads one row by its key values. */
    public void refreshRow(int row) {
        int[] keys = getKeyIndizes();
        if (keys.length == 0) {
            return;
        }
        StringBuilder w = new StringBuilder();
        for (int k : keys) {
            SqlTools.appendSqlAndIfNotEmpty(w).append(qualifiedName(getColumnName(k))).append('=')
                    .append(SqlTools.literal(getValueAt(row, k)));
        }
        List<Object[]> l;
        try {
            l = select(w.toString());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (!l.isEmpty()) {
            Row r = row(row);
            r.v = l.get(0);
            r.orig = r.v.clone();
            r.mod = new boolean[r.v.length];
            changed();
            fireTableRowsUpdated(row, row);
            refreshHook(row);
        }
    }

    /** Re-runs the last refresh. */
    public void refreshDbi(boolean keepSelection, Object unused, boolean quiet) throws IOException {
        refresh(data.lastWhere);
    }

    public void loadFromDbi() {
        fireAll();
    }

    String qualifiedName(String column) {
        return data.desc == null || data.dbi.getQuery() != null ? column
                : ViewModels.qualifiedColumnNameOf(data.desc.getSelectText(), column);
    }

    // ---------------------------------------------------------------- editing

    public int insertRow() {
        return insertRow(-1);
    }

    /** Appends a new row: link columns from the master row, key from KEY_SEQUENCE, row initializer. */
    public int insertRow(int linkRowIndex) {
        Row r = new Row(new Object[getColumnCount()], false);
        data.rows.add(r);
        changed();
        fireAll(); // the tables know the row before the initializers set its values
        int row = Arrays.binarySearch(view(), data.rows.size() - 1);
        if (row < 0) {
            row = getRowCount() - 1;
        }
        setLinkValues(row, linkRowIndex);
        for (int c = 0; c < r.v.length; c++) {
            AbstractColumnDesc cd = data.cds[c];
            if (cd.initParams != null && r.v[c] == null) {
                setValue(cd.loadInitialValue(ViewContexts.expandProperty(data.ctx, cd.initParams)), row, c);
            }
        }
        fillKey(r);
        for (int c = 0; c < r.v.length; c++) {
            if (data.cds[c].valueGenerator != null) {
                try {
                    setValue(data.cds[c].valueGenerator.makeValue(this, row, c, r.v[c]), row, c);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (data.rowInitializer != null) {
            data.rowInitializer.initRow(this, row);
        }
        initRow(row, data.rows.size() - 1);
        fireAll();
        return row;
    }

    /** Sets the row's link columns from the master row number linkRowIndex (-1: the first). */
    public void setLinkValues(int row, int linkRowIndex) {
        ViewModel m = data.master;
        LinkDesc ld = data.link;
        int mr = linkRowIndex >= 0 && linkRowIndex < data.masterRows.length ? data.masterRows[linkRowIndex]
                : getMasterBaseRow();
        if (m != null && ld != null && mr >= 0 && mr < m.getRowCount()) {
            for (int k = 0; k < ld.detailColumns.length; k++) {
                int dc = findColumn(ld.detailColumns[k].replaceFirst(".*\\.", ""));
                int mc = m.findColumn(ld.masterColumns[k].replaceFirst(".*\\.", ""));
                if (dc >= 0 && mc >= 0) {
                    setValue(m.getValueAt(mr, mc), row, dc);
                }
            }
        }
    }

    /** Sets all the row's link columns from row source (a copy, key columns or not, stays with the source's master). */
    public void setLinkValuesFrom(int row, int source) {
        for (int c = 0; c < getColumnCount(); c++) {
            if (isLinkColumn(c)) {
                setValue(getValueAt(source, c), row, c);
            }
        }
    }

    private void fillKey(Row r) {
        ViewDesc d = data.desc;
        if (d == null || d.getKeySequence() == null || d.getKeySequence().isBlank() || d.getKeyColumns().length != 1) {
            return;
        }
        int k = findColumn(d.getKeyColumns()[0]);
        if (k >= 0 && r.v[k] == null) {
            try {
                r.v[k] = SqlExecutor.convert(SqlExecutor.selectSingleValue(data.ctx,
                        "SELECT NEXT VALUE FOR " + d.getKeySequence(), Object.class), getColumnClass(k));
                r.mod[k] = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Sequenz " + d.getKeySequence(), e);
            }
        }
    }

    /** Appends a row as loaded (not new, not modified), without events. */
    public void addLoadedRow(Object[] values) {
        data.rows.add(new Row(values, true));
        data.version++;
    }

    /** Hook for a new row (row: shown index, base: internal index). */
    protected void initRow(int row, int base) {
    }

    public void deleteRow(int row) {
        Row r = row(row);
        if (r.orig == null) {
            data.rows.remove(r);
        } else {
            r.del = true;
        }
        changed();
        fireAll();
    }

    /** Removes rows from the model only (nothing is deleted in the DB). */
    public void removeRows(int[] rows, boolean fire) {
        List<Row> rm = new ArrayList<>();
        for (int r : rows) {
            rm.add(row(r));
        }
        data.rows.removeAll(rm);
        changed();
        if (fire) {
            fireAll();
        }
    }

    public void clear() {
        data.rows.clear();
        changed();
        fireAll();
    }

    public boolean canInsert(boolean ignoreAccessControl) {
        return data.desc == null || data.desc.isEditable();
    }

    public boolean canDelete(int row) {
        return data.desc == null || data.desc.isEditable();
    }

    public boolean isNew(int row) {
        return row(row).orig == null;
    }

    public boolean isModified(int row, int column) {
        return row(row).mod[column];
    }

    public boolean isModified(int row) {
        Row r = row(row);
        if (r.orig == null) {
            return true;
        }
        for (boolean b : r.mod) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    /** Whether anything is to be saved (new, changed or deleted rows). */
    public boolean isModified() {
        for (Row r : data.rows) {
            if (r.orig == null && isLeftAsInjected(r.v)) {
                continue;
            }
            if (r.del || r.orig == null) {
                return true;
            }
            for (boolean b : r.mod) {
                if (b) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hook: a new row with these values is a form row left as its form model offered it (no change to save). */
    protected boolean isLeftAsInjected(Object[] values) {
        return false;
    }

    // ---------------------------------------------------------------- saving

    /** Runs the update generators of new and changed rows, runs the updaters and stores (validated) inserts, updates and
     *  deletes; commit: also the after-commit step. */
    public void save(boolean commit) throws Exception {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < data.cds.length && isModified(r); c++) {
                if (data.cds[c].updateGenerator != null) {
                    setValue(data.cds[c].updateGenerator.makeValue(this, r, c, getValueAt(r, c)), r, c);
                }
            }
        }
        // outside a transaction the store and the updaters around it are one: a failing updater undoes the store
        XCNFDataSource ds = data.desc == null ? null : data.ctx.getDataSource();
        boolean own = ds != null && ds.getConnection().getAutoCommit();
        if (own) {
            ds.beginTransaction();
        }
        try {
            for (Updater u : getUpdaters()) {
                u.updateBeforeStore(this);
            }
            int[] stored = java.util.stream.IntStream.range(0, getRowCount()).filter(this::isModified).toArray();
            store();
            for (Updater u : getUpdaters()) {
                u.updateAfterStore(this);
                if (u instanceof ModUpdater && data.master != null) { // a detail's rows were stored
                    ((ModUpdater) u).updateSingleAfter(getSatellite(),
                            Arrays.asList(data.master.getViewDesc().getLinkDescs(data.ctx)).indexOf(data.link), stored);
                }
            }
        } catch (Exception e) {
            if (own) {
                ds.rollback();
            }
            throw e;
        }
        if (commit) {
            commit();
        } else {
            if (own) {
                ds.commit();
            }
            confirm();
        }
    }

    private void check(Validator val, int result) throws DbiException {
        if (result == 1) {
            throw new DbiException(val.getMessage(), null);
        } else if (result == 2) {
            LOG.warn("{}", val.getMessage());
        }
    }

    public void store() throws Exception {
        store(true, true, true);
    }

    /** Writes the chosen kinds of changes to TABLE_NAME in one transaction, once the view's validator accepts them. */
    public void store(boolean ins, boolean upd, boolean del) throws Exception {
        ViewDesc d = data.desc;
        if (d == null) {
            return;
        }
        Validator val = getValidator();
        if (val != null) {
            check(val, val.validate(this));
            for (int r = 0; r < getRowCount(); r++) {
                if (isModified(r)) {
                    check(val, val.validate(this, r));
                }
            }
        }
        if (d.getTableName() == null || d.getTableName().isBlank()) {
            if (isModified()) {
                throw new DbiException("Sicht " + d.getViewName() + " hat keine Tabelle zum Speichern", null);
            }
            return;
        }
        XCNFDataSource ds = data.ctx.getDataSource();
        Connection c = ds.getConnection();
        boolean own = c.getAutoCommit();
        if (own) {
            ds.beginTransaction();
        }
        try {
            Set<String> cols = tableColumns(c);
            List<Row> rows = new ArrayList<>(data.rows);
            for (Row r : rows) {
                if (del && r.del && r.orig != null) {
                    exec(c, Dbi.OperationType.DELETE, r, "DELETE FROM " + d.getTableName() + keyWhere(r, new ArrayList<>()), null);
                }
            }
            for (Row r : rows) {
                if (upd && !r.del && r.orig != null) {
                    List<Object> b = new ArrayList<>();
                    StringBuilder set = new StringBuilder();
                    for (int i = 0; i < r.v.length; i++) {
                        if (r.mod[i] && cols.contains(getColumnName(i).toUpperCase())) {
                            set.append(set.length() == 0 ? "" : ", ").append(getColumnName(i)).append("=?");
                            b.add(r.v[i]);
                        }
                    }
                    if (set.length() > 0) {
                        String w = keyWhere(r, b);
                        exec(c, Dbi.OperationType.UPDATE, r, "UPDATE " + d.getTableName() + " SET " + set + w, b);
                    }
                }
            }
            for (Row r : rows) {
                if (ins && !r.del && r.orig == null) {
                    fillKey(r);
                    List<Object> b = new ArrayList<>();
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < r.v.length; i++) {
                        if (r.v[i] != null && cols.contains(getColumnName(i).toUpperCase())) {
                            names.append(b.isEmpty() ? "" : ", ").append(getColumnName(i));
                            b.add(r.v[i]);
                        }
                    }
                    String marks = String.join(", ", Collections.nCopies(b.size(), "?"));
                    exec(c, Dbi.OperationType.INSERT, r,
                            "INSERT INTO " + d.getTableName() + " (" + names + ") VALUES (" + marks + ")", b);
                }
            }
            if (own) {
                ds.commit();
            }
        } catch (Exception e) {
            if (own) {
                ds.rollback();
            }
            throw e instanceof SQLException ? new DbiException(e.getMessage(), e) : e;
        }
    }

    private void exec(Connection c, Dbi.OperationType type, Row r, String sql, List<Object> b) throws Exception {
        try (PreparedStatement ps = SqlExecutor.prepare(c, sql, b == null ? keyValues(r).toArray() : b.toArray())) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DbiException(e.getMessage() + "\n" + sql, e);
        }
        Dbi.Modifier mod = data.dbi.getModifier();
        if (mod != null) {
            int row = Arrays.binarySearch(view(), data.rows.indexOf(r));
            mod.modify(type, this, row, r.mod);
        }
    }

    private String keyWhere(Row r, List<Object> b) {
        StringBuilder w = new StringBuilder();
        for (int k : keyIndizesOrFail()) {
            w.append(w.length() == 0 ? " WHERE " : " AND ").append(getColumnName(k)).append("=?");
        }
        b.addAll(keyValues(r));
        return w.toString();
    }

    private List<Object> keyValues(Row r) {
        List<Object> l = new ArrayList<>();
        for (int k : keyIndizesOrFail()) {
            l.add(r.orig != null ? r.orig[k] : r.v[k]);
        }
        return l;
    }

    private int[] keyIndizesOrFail() {
        int[] keys = getKeyIndizes();
        if (keys.length == 0) {
            throw new IllegalStateException("Sicht " + data.desc.getViewName() + " hat keine Schlüsselspalten");
        }
        return keys;
    }

    private Set<String> tableColumns(Connection c) throws SQLException {
        if (data.tableColumns == null) {
            String t = data.desc.getTableName().toUpperCase();
            String schema = null;
            if (t.contains(".")) {
                schema = t.substring(0, t.indexOf('.'));
                t = t.substring(t.indexOf('.') + 1);
            }
            Set<String> s = new HashSet<>();
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getColumns(null, schema, t, null)) {
                while (rs.next()) {
                    s.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
            data.tableColumns = s;
        }
        return data.tableColumns;
    }

    /** Commits the transaction, forgets the stored changes and runs the after-commit updaters. */
    public void commit() throws Exception {
        data.ctx.getDataSource().commit();
        confirm();
        for (Updater u : getUpdaters()) {
            u.updateAfterCommit(this);
        }
    }

    /** Forgets deleted rows and modified flags (after a store). */
    public void confirm() {
        confirm(null);
    }

    public void confirm(Consumer<Void> beforeFire) {
        int before = data.rows.size();
        int[] shown = data.models.stream().mapToInt(ViewModel::getRowCount).toArray();
        data.rows.removeIf(r -> r.del);
        for (Row r : data.rows) {
            r.orig = r.v.clone();
            r.mod = new boolean[r.v.length];
        }
        changed();
        if (beforeFire != null) {
            beforeFire.accept(null);
        }
        if (data.rows.size() == before && !data.listenersDisabled) { // same rows: the tables keep their selection
            for (int i = 0; i < data.models.size(); i++) {
                ViewModel m = data.models.get(i);
                if (m.getRowCount() != shown[i]) { // a filter model shows other rows now
                    m.fireTableDataChanged();
                } else if (m.getRowCount() > 0) {
                    m.fireTableRowsUpdated(0, m.getRowCount() - 1);
                }
            }
        } else {
            fireAll();
        }
    }

    /** Drops unsaved changes: reloads the rows. */
    public void rollback() {
        try {
            data.ctx.getDataSource().rollback();
            refresh(data.lastWhere);
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- sort, copy

    public boolean sort(int column, boolean ascending) {
        return sort(column, ascending, false, false);
    }

    public boolean sort(int column, boolean ascending, boolean ctrl, boolean passThrough) {
        Object[] order = data.sortModels.get(column);
        if (order != null) {
            sort(column, ascending, order);
            return true;
        }
        sortRows(Comparator.comparing((Row r) -> r.v[column], ViewModel::compareValues), ascending);
        return true;
    }

    /** Sorts by the position of the column value in the list. */
    public void sort(int column, boolean ascending, Object[] list) {
        List<Object> order = Arrays.asList(list);
        sortRows(Comparator.comparingInt((Row r) -> {
            int i = order.indexOf(r.v[column]);
            return i < 0 ? Integer.MAX_VALUE : i;
        }), ascending);
    }

    /** Sorting this column follows the order of the values in the other model's column. */
    public void setSortModel(int column, ViewModel order, int orderColumn) {
        Object[] values = new Object[order.getRowCount()];
        for (int r = 0; r < values.length; r++) {
            values[r] = order.getValueAt(r, orderColumn);
        }
        data.sortModels.put(column, values);
    }

    /** Back to the order the rows were loaded or inserted in. */
    public void revertSort() {
        sortRows(Comparator.comparingLong((Row r) -> r.seq), true);
    }

    public boolean canCtrlSort(int column) {
        return false;
    }

    private void sortRows(Comparator<Row> cmp, boolean ascending) {
        Comparator<Row> c = ascending ? cmp : cmp.reversed();
        data.rows.sort(Comparator.comparing((Row r) -> r.orig == null).thenComparing(c));
        changed();
        fireAll();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A model with the same columns and copies of the given rows (all rows when sel is null), as new rows. */
    public ViewModel copy(int[] sel, boolean cloneDescs, boolean simple) {
        return copy(sel, cloneDescs, new SimpleViewModel(data.ctx));
    }

    public ViewModel copy(int[] sel, boolean cloneDescs, SimpleViewModel m) {
        m.data.desc = data.desc;
        m.data.cds = data.cds;
        m.data.names = data.names;
        int[] rows = sel == null ? java.util.stream.IntStream.range(0, getRowCount()).toArray() : sel;
        for (int r : rows) {
            m.data.rows.add(new Row(row(r).v.clone(), false));
        }
        m.changed();
        return m;
    }

    /** A new model of the same view and columns, sharing nothing, with the rows as loaded. */
    public ViewModel makeClone() {
        ViewModel m = copy(null, true, false);
        for (Row r : m.data.rows) {
            r.orig = r.v.clone();
        }
        m.data.lastWhere = data.lastWhere;
        m.data.master = data.master;
        m.data.link = data.link;
        m.data.masterRows = data.masterRows;
        return m;
    }

    /** Copies the source rows (selected, all when null) into new rows by the column index maps; returns the new rows. */
    public int[] paste(TableModel src, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl,
            boolean bypass) {
        if (selected == null) {
            selected = java.util.stream.IntStream.range(0, src.getRowCount()).toArray();
        }
        int[] dst = new int[selected.length];
        for (int i = 0; i < selected.length; i++) {
            int row = insertRow();
            copyRow(src, selected[i], srcIndex, row, dstIndex);
            dst[i] = row;
        }
        fireAll();
        return dst;
    }

    protected void copyRow(TableModel src, int sourceRow, int[] sourceIndex, int targetRow, int[] targetIndex) {
        for (int k = 0; k < sourceIndex.length; k++) {
            if (sourceIndex[k] >= 0 && targetIndex[k] >= 0) {
                setValue(src.getValueAt(sourceRow, sourceIndex[k]), targetRow, targetIndex[k]);
            }
        }
    }

    /** A model of the same class with its own copy of the rows. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ViewModel m = (ViewModel) super.clone();
        Data d = new Data();
        d.ctx = data.ctx;
        d.desc = data.desc;
        d.cds = data.cds;
        d.names = data.names;
        d.master = data.master;
        d.link = data.link;
        d.masterRows = data.masterRows;
        d.lastWhere = data.lastWhere;
        d.updaters = data.updaters;
        d.validator = data.validator;
        for (Row r : data.rows) {
            Row c = new Row(r.v.clone(), r.orig != null);
            c.mod = r.mod.clone();
            c.del = r.del;
            d.rows.add(c);
        }
        d.models.add(m);
        m.data = d;
        m.listenerList = new javax.swing.event.EventListenerList();
        m.viewVersion = -1;
        m.view();
        return m;
    }

    // ---------------------------------------------------------------- IViewModelDbi

    @Override
    public Object[][] getData() {
        return data.rows.stream().map(r -> r.v).toArray(Object[][]::new);
    }

    @Override
    public boolean[] getDeleted() {
        boolean[] b = new boolean[data.rows.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = data.rows.get(i).del;
        }
        return b;
    }

    @Override
    public boolean[] getInvalid() {
        return new boolean[data.rows.size()];
    }

    @Override
    public boolean[][] getModified() {
        return data.rows.stream().map(r -> r.mod).toArray(boolean[][]::new);
    }

    /** Internal index of the first new row (loaded rows come first). */
    @Override
    public int getInsertBase() {
        int n = 0;
        while (n < data.rows.size() && data.rows.get(n).orig != null) {
            n++;
        }
        return n;
    }

    /** Number of internal rows. */
    @Override
    public int getInsertIndex() {
        return data.rows.size();
    }
}
