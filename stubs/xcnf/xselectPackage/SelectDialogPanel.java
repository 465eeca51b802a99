// Stand-in helper of the xcnf host framework's select dialog (not the maker's code): the search form of a view panel; criteria of its StructSelectorDescs kept in XCNF_SELECT_CRITERIA.
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class SelectDialogPanel extends JPanel implements ISelectDialogPanel {
    private static final long serialVersionUID = 1L;
    private final transient ViewPanel viewPanel;
    private final boolean caseSensitive;
    private final List<StructSelectPane> panes = new ArrayList<>();
    private final Map<StructSelectorDesc, String> lastValues = new HashMap<>();
    private final JTabbedPane tabs = new JTabbedPane();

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
            for (Object[] row : xcnf.core.jdbc.SqlExecutor.selectModelAsList(viewPanel.getViewContext(),
                    "select CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED from XCNF_SELECT_CRITERIA where VIEW_NAME=? and "
                            + (viewPanel.getContext() == null ? "CONTEXT_NR is null" : "CONTEXT_NR=?"), 3,
                    viewPanel.getContext() == null ? new Object[] {viewPanel.getViewName()}
                            : new Object[] {viewPanel.getViewName(), viewPanel.getContext()})) {
                int c = model.findColumn((String) row[0]);
                if (c >= 0) {
                    AbstractColumnDesc cd = model.getColumnDesc(c);
                    cd.selectValue = row[1] == null ? null : cd.loadInitialValue(row[1].toString());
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
    }

    @Override
    public void saveLastValues() {
        panes.forEach(StructSelectPane::store);
        structDescs().forEach(sd -> lastValues.put(sd, sd.storeSelectValue()));
    }

    @Override
    public void restore() {
        lastValues.forEach(StructSelectorDesc::loadSelectValue);
        panes.forEach(StructSelectPane::load);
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
