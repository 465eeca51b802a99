// Stand-in helper of the xcnf host framework's select dialog (not the maker's code): the search form of a view panel; criteria of its StructSelectorDescs and of its columns (tab "Spalten", a value per column) kept in XCNF_SELECT_CRITERIA.
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.LexException;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class SelectDialogPanel extends JPanel implements ISelectDialogPanel {
    private static final long serialVersionUID = 1L;
    private final transient ViewPanel viewPanel;
    private final boolean caseSensitive;
    private final List<StructSelectPane> panes = new ArrayList<>();
    private final Map<StructSelectorDesc, String> lastValues = new HashMap<>();
    private final Map<AbstractColumnDesc, Object[]> lastColumns = new HashMap<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private final SelectModel columnCriteria;
    private final JTable columns;

    public SelectDialogPanel(ViewPanel viewPanel, boolean caseSensitive) {
        super(new BorderLayout());
        this.viewPanel = viewPanel;
        this.caseSensitive = caseSensitive;
        add(tabs, BorderLayout.CENTER);
        String type = viewPanel.getViewDesc().getSelPanelType();
        if (type != null) { // the configured form
            addPane(ClassLoaderUtils.newInstance(type, viewPanel.getViewContext(), null));
        } else { // else a form of all criteria per selector
            for (StructSelectorDesc sd : structDescs()) {
                StructSelectPane pane = new StructSelectPane();
                pane.paneName = sd.getPaneName();
                addPane(pane);
            }
        }
        columnCriteria = new SelectModel(viewPanel.getViewModel());
        columns = columnTable();
        tabs.addTab("Spalten", new JScrollPane(columns));
    }

    /** The per-column search: one row, a cell per shown column of the view, typed through the column's select editor
     *  (in select mode) and shown by its select renderer (XCNF_COLUMN.SELECT_RENDERER_TYPE). */
    private JTable columnTable() {
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        for (int i = 0; i < columnCriteria.getColumnCount(); i++) {
            AbstractColumnDesc cd = columnCriteria.getColumnDesc(i);
            if (cd != null && cd.columnPresent) {
                TableColumn c = new TableColumn(i, 100);
                c.setHeaderValue(cd.columnLabel);
                if (cd.selectRendererType != null) {
                    c.setCellRenderer(ClassLoaderUtils.<CellRenderer>newInstance(cd.selectRendererType, cd.getViewContext(), null));
                }
                tcm.addColumn(c);
            }
        }
        Map<Integer, TableCellEditor> editors = new HashMap<>();
        JTable t = new JTable(columnCriteria, tcm) {
            private static final long serialVersionUID = 1L;

            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                return editors.computeIfAbsent(convertColumnIndexToModel(column), c -> {
                    AbstractColumnDesc cd = columnCriteria.getColumnDesc(c);
                    TableCellEditor e = cd.getSelectEditor();
                    if (e instanceof BasicTextEditor) {
                        ((BasicTextEditor) e).getSelectEditor(cd.getViewContext(), cd.editorParams);
                    }
                    return e;
                });
            }

            @Override
            public Component prepareRenderer(TableCellRenderer r, int row, int column) {
                Object v = getValueAt(row, column); // a criterion is shown as its text
                return r.getTableCellRendererComponent(this, v == null || v instanceof String ? v
                        : columnCriteria.getColumnDesc(convertColumnIndexToModel(column)).formatValue(v), false, false, row, column);
            }
        };
        t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        t.setPreferredScrollableViewportSize(new Dimension(600, 3 * t.getRowHeight()));
        return t;
    }

    /** Takes the entries of the forms and the columns, each column's checked by its checkSelectValue; false when one
     *  is wrong (its message shown). A column's criterion is on while it has a value. */
    boolean take() {
        if (columns.isEditing() && !columns.getCellEditor().stopCellEditing()) {
            return false;
        }
        for (StructSelectPane pane : panes) {
            if (!pane.editor.stopCellEditing()) {
                return false;
            }
        }
        List<AbstractColumnDesc> shown = shownColumns();
        for (int c = 0; c < shown.size(); c++) {
            AbstractColumnDesc cd = shown.get(c);
            try {
                cd.selectValue = cd.selectValue == null ? null : cd.checkSelectValue(cd.selectValue);
            } catch (LexException | RuntimeException exc) {
                JOptionPane.showMessageDialog(this, exc.getMessage(), "Selektion", JOptionPane.ERROR_MESSAGE);
                columns.editCellAt(0, c); // the wrong text is shown as typed, to be typed over
                return false;
            }
            cd.selectEnabled = cd.selectValue != null;
        }
        return true;
    }

    /** A criterion's text: the column's value when it is one, else the text (a comparison such as ">= 2700"). */
    private static Object selectValueOf(AbstractColumnDesc cd, String text) {
        try {
            return cd.loadInitialValue(text);
        } catch (RuntimeException exc) {
            return text;
        }
    }

    /** Drops the entries: the criteria are those of saveLastValues again. */
    void cancel() {
        if (columns.isEditing()) {
            columns.getCellEditor().cancelCellEditing();
        }
        panes.forEach(p -> p.editor.cancelCellEditing());
        restore();
    }

    private List<AbstractColumnDesc> shownColumns() {
        List<AbstractColumnDesc> list = new ArrayList<>();
        for (int c = 0; c < columns.getColumnCount(); c++) {
            list.add(columnCriteria.getColumnDesc(columns.convertColumnIndexToModel(c)));
        }
        return list;
    }

    /** Adds the form of the selector desc with the pane's name. */
    public void addPane(StructSelectPane pane) {
        for (StructSelectorDesc sd : structDescs()) {
            if (sd.getPaneName().equals(pane.getPaneName())) {
                pane.init(sd);
                panes.add(pane);
                tabs.addTab(pane.getPaneName(), pane);
            }
        }
    }

    private List<StructSelectorDesc> structDescs() {
        List<StructSelectorDesc> list = new ArrayList<>();
        SelectorDesc[] all = viewPanel.getViewModel().getAllSelectorDescs();
        for (SelectorDesc sd : all == null ? new SelectorDesc[0] : all) {
            if (sd instanceof StructSelectorDesc) {
                list.add((StructSelectorDesc) sd);
            }
        }
        return list;
    }

    @Override
    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    @Override
    public void reload() {
        for (StructSelectorDesc sd : structDescs()) {
            try {
                sd.loadCriteria(viewPanel.getViewName(), viewPanel.getContext());
            } catch (SQLException exc) {
                Global.err(viewPanel.getViewContext(), "Kriterien nicht lesbar", exc);
            }
        }
        panes.forEach(StructSelectPane::load);
        ViewModel model = viewPanel.getViewModel(); // the column criteria: rows named like a column of the view
        try {
            for (Object[] row : SqlExecutor.selectModelAsList(viewPanel.getViewContext(),
                    "select CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED from XCNF_SELECT_CRITERIA where VIEW_NAME=? and "
                            + (viewPanel.getContext() == null ? "CONTEXT_NR is null" : "CONTEXT_NR=?"), 3,
                    viewPanel.getContext() == null ? new Object[] {viewPanel.getViewName()}
                            : new Object[] {viewPanel.getViewName(), viewPanel.getContext()})) {
                int c = model.findColumn((String) row[0]);
                if (c >= 0) {
                    AbstractColumnDesc cd = model.getColumnDesc(c);
                    cd.selectValue = row[1] == null ? null : selectValueOf(cd, row[1].toString());
                    cd.selectEnabled = row[2] != null && ((Number) row[2]).intValue() != 0;
                }
            }
        } catch (SQLException exc) {
            Global.err(viewPanel.getViewContext(), "Kriterien nicht lesbar", exc);
        }
    }

    @Override
    public void save() throws SQLException {
        panes.forEach(StructSelectPane::store);
        for (StructSelectorDesc sd : structDescs()) {
            sd.saveCriteria(viewPanel.getViewName(), viewPanel.getContext());
        }
        Object context = viewPanel.getContext(); // the column criteria: rows named like the column
        String term = context == null ? " and CONTEXT_NR is null" : " and CONTEXT_NR=?";
        SqlExecutor.executeCmd(viewPanel.getViewContext(), "delete from XCNF_SELECT_CRITERIA where VIEW_NAME=? and"
                + " CRITERIA_NAME not like '%.%'" + term, context == null ? new Object[] {viewPanel.getViewName()}
                        : new Object[] {viewPanel.getViewName(), context});
        for (AbstractColumnDesc cd : shownColumns()) {
            if (cd.selectEnabled && cd.selectValue != null) {
                SqlExecutor.executeCmd(viewPanel.getViewContext(), "insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME,"
                        + " CONTEXT_NR, CRITERIA_VALUE, IS_ENABLED) values (?,?,?,?,1)", viewPanel.getViewName(),
                        cd.columnName, context, cd.selectValue instanceof String ? cd.selectValue : cd.formatValue(cd.selectValue));
            }
        }
    }

    @Override
    public void saveLastValues() {
        panes.forEach(StructSelectPane::store);
        structDescs().forEach(sd -> lastValues.put(sd, sd.storeSelectValue()));
        shownColumns().forEach(cd -> lastColumns.put(cd, new Object[] {cd.selectValue, cd.selectEnabled}));
    }

    @Override
    public void restore() {
        lastValues.forEach(StructSelectorDesc::loadSelectValue);
        panes.forEach(StructSelectPane::load);
        lastColumns.forEach((cd, v) -> {
            cd.selectValue = v[0];
            cd.selectEnabled = (Boolean) v[1];
        });
        columns.repaint();
    }

    /** One row of the view's select settings: columns $SELECT_INTERVAL and $SELECT_MAX. */
    @Override
    public ViewModel getViewDescModel() {
        ViewDesc d = viewPanel.getViewDesc();
        ColumnDescInteger interval = new ColumnDescInteger("$SELECT_INTERVAL");
        interval.initParams = String.valueOf(d.getSelectInterval());
        ColumnDescInteger max = new ColumnDescInteger("$SELECT_MAX");
        max.initParams = String.valueOf(d.getSelectMax());
        SimpleViewModel m = new SimpleViewModel(viewPanel.getViewContext());
        m.setColumnDesc(viewPanel.getViewContext(), new AbstractColumnDesc[] {interval, max});
        m.insertRow();
        m.confirm();
        return m;
    }

    @Override
    public ISelectModel getSelectModel() {
        panes.forEach(StructSelectPane::store); // the form's entries become the selector values
        return new SelectModel(viewPanel.getViewModel());
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
