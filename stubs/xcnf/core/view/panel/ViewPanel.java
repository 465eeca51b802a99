// Stand-in for the xcnf host framework's ViewPanel (not the maker's code): table of a view model with filter, standard actions, command panels and detail tabs.
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.action.ViewPanelActionFactory;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.paster.PasterAdapter;
import xcnf.core.view.query.Function;
import xcnf.core.view.query.FunctionFactory;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterException;
import xcnf.xselectPackage.SelectDialog;
import xcnf.xselectPackage.SelectDialogPanel;
import xcnf.xselectPackage.StructSelectorDesc;

/**
 * Wraps a ViewTable over the view model in a Swing panel. setup stores the context, description
 * and model and finds the default link, and parseParams4Parents pulls out the creator, action,
 * mask, paster, hist and function tokens. init runs once, until closeForInit resets it, and lays
 * out the filter row, table, mask panes, satellite detail tabs, standard buttons and command
 * panels. Selections are converted to model rows before they reach the masks, command panels,
 * detail tabs, delete, copy, paste and history. Actions are built lazily per StdFunc.ActionType
 * and cached. Copied rows sit in one static list shared by all panels.
 */
public abstract class ViewPanel extends JPanel implements Viewlet {
    private static final long serialVersionUID = 1L;

    /** Index of the default link (XCNF_LINK.IS_DEFAULT) in getLinkDescs(), -1 if none. */
    protected int myDefaultLink = -1;
    protected ViewContext viewContext;
    protected ViewDesc viewDesc;
    protected ViewModel viewModel;
    private ViewTable table;
    private ViewPanel master;
    private final List<AbstractCmdPanel> cmdPanels = new ArrayList<>();
    private AbstractCmdPanel presetCmdPanel;
    private final Map<StdFunc.ActionType, Action> actions = new EnumMap<>(StdFunc.ActionType.class);
    private final ActionHandler actionHandler = new ActionHandler(this);
    private SimpleFilterPanel filterPanel;
    private TabbedViewPanel tabbedViewPanel;
    private XTabbedPane xTabbedPane;
    private boolean initialized;
    private Long context;
    private int[] savedSelection = new int[0];
    private final Map<String, ViewPanel> detailCache = new HashMap<>();
    private XTabbedPane horizontalTabbedPane;
    private DefaultCreator creator;
    private String[] creatorSpec;
    private final List<String[]> actionSpecs = new ArrayList<>();
    private final List<String[]> functionSpecs = new ArrayList<>();
    private String pasterSpec;
    private String histSpec;
    /** The rows of the last "Zeilen kopieren", for "Zeilen einfügen" in any view. */
    private static List<CopyBuffer> clipboard = List.of();
    private final List<String[]> maskSpecs = new ArrayList<>();
    private JPopupMenu contextMenu;
    private final List<AbstractMaskPane> maskPanes = new ArrayList<>();

    /** Called by the generators: the panel's view, model and master. */
    public void setup(ViewContext ctx, ViewDesc desc, ViewModel model) {
        viewContext = ctx;
        viewDesc = desc;
        viewModel = model;
        model.setViewPanel(this);
        table = new ViewTable(model);
        LinkDesc[] links = getLinkDescs();
        for (int i = 0; i < links.length; i++) {
            if (links[i].isDefault) {
                myDefaultLink = i;
            }
        }
    }

    public void parseParams(String params) {
        parseParams4Parents(params);
    }

    /**
     * Takes the tokens "creator=class[:param]" (a DefaultCreator for insert) and "action=class[:param]"
     * (a ViewPanelActionFactory's extra button) and "mask=class[:name]" (a mask pane, built with name, else the view
     * name, shown under the table in the XTabbedPane; several are tabs there) and "paster=class" (the PasterAdapter of
     * doPaste) and "hist={class}params" (the SnapshotHistory of "Historie", see getHistoryParams) and
     * "function=class[:preset]" (a FunctionFactory: a button per @Function method, see callFunction) out of
     * PANEL_PARAMS; returns the other tokens for the subclass.
     */
    protected String parseParams4Parents(String params) {
        if (params == null) {
            return null;
        }
        StringBuilder rest = new StringBuilder();
        for (String t : params.trim().split("\\s+")) {
            String[] cp = t.contains("=") ? t.substring(t.indexOf('=') + 1).split(":", 2) : null;
            if (t.startsWith("creator=")) {
                creatorSpec = cp;
            } else if (t.startsWith("paster=")) {
                pasterSpec = cp[0];
            } else if (t.startsWith("mask=")) {
                maskSpecs.add(cp);
            } else if (t.startsWith("hist=")) {
                histSpec = t.substring(5);
            } else if (t.startsWith("function=")) {
                functionSpecs.add(cp);
            } else if (t.startsWith("action=")) {
                actionSpecs.add(cp);
            } else {
                rest.append(rest.length() == 0 ? "" : " ").append(t);
            }
        }
        return rest.length() == 0 ? null : rest.toString();
    }

    /** The configured creator makes the new row, else doInsert(); nothing when the model refuses new rows. */
    protected void creatorInsert(boolean ctrl) {
        if (!viewModel.canInsert(false)) {
            return;
        }
        if (creator == null && creatorSpec != null) {
            creator = ClassLoaderUtils.newInstance(creatorSpec[0], viewContext, null);
            creator.parseParams(creatorSpec.length > 1 ? creatorSpec[1] : null);
        }
        if (creator != null) {
            creator.create(this);
        } else {
            doInsert();
        }
    }

    /** Builds the GUI: filter row, table, detail tabs, standard buttons and command panels. */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        setLayout(new BorderLayout());
        if (viewDesc.hasRefreshButton()) {
            filterPanel = new SimpleFilterPanel(this);
            add(filterPanel, BorderLayout.NORTH);
        }
        table.setPreferredScrollableViewportSize(new java.awt.Dimension(Math.min(table.getPreferredSize().width, 900),
                Math.max(6, Math.min(table.getRowCount() + 1, 20)) * table.getRowHeight()));
        TransferHandler drop = newViewTransferHandler();
        if (drop != null) {
            table.setTransferHandler(drop);
        }
        JComponent center = new JScrollPane(table);
        List<ViewPanel> tabs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (LinkDesc link : getLinkDescs()) {
            if (link.isSatellite) {
                tabs.add(makeDetailPanel(link, true));
                names.add(link.linkName);
            }
        }
        if (!tabs.isEmpty()) {
            tabbedViewPanel = new TabbedViewPanel(tabs, names);
            xTabbedPane = new XTabbedPane(tabbedViewPanel);
        }
        maskPanes.clear();
        JTabbedPane maskTabs = maskSpecs.size() > 1 ? new JTabbedPane() : null;
        JComponent mask = null;
        for (String[] spec : maskSpecs) {
            AbstractMaskPane maskPane = ClassLoaderUtils.newInstance(spec[0], viewContext, null);
            maskPane.build(spec.length > 1 ? spec[1] : getViewName(), 2, this);
            if (maskPane instanceof IDataPanel) {
                ((IDataPanel) maskPane).parseParams(null, viewModel);
                ((IDataPanel) maskPane).getEditPanel(getViewName(), viewModel, new ArrayList<>());
            }
            mask = maskPane instanceof IDataPanel ? new GeneralCnfMaskPane((IDataPanel) maskPane) : maskPane;
            maskPanes.add(maskPane);
            if (maskTabs != null) {
                maskTabs.addTab(spec.length > 1 ? spec[1] : viewDesc.getViewTitle(), mask);
            }
        }
        if (mask != null) {
            center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, center, new XTabbedPane(maskTabs != null ? maskTabs : mask));
            ((JSplitPane) center).setResizeWeight(0.3);
            xTabbedPane = (XTabbedPane) ((JSplitPane) center).getBottomComponent();
        }
        if (tabbedViewPanel != null) {
            center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, center, tabbedViewPanel.getParent());
            ((JSplitPane) center).setResizeWeight(0.5);
        }
        add(center, BorderLayout.CENTER);
        JPanel south = new JPanel();
        south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
        if (viewDesc.hasStdButtons()) {
            JPanel std = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            std.add(new JButton(getAction(StdFunc.ActionType.SELECT)));
            int[] locks = {0, ActionHandler.SELECTED, ActionHandler.SELECTED, 0};
            StdFunc.ActionType[] edit = {StdFunc.ActionType.INSERT, StdFunc.ActionType.INSERT_COPY,
                StdFunc.ActionType.DELETE, StdFunc.ActionType.SAVE};
            for (int i = 0; i < edit.length; i++) {
                std.add(new JButton(getAction(edit[i])));
                actionHandler.add(getAction(edit[i]), locks[i], ActionHandler.Access.EDITABLE);
            }
            std.add(new JButton(action("Zeilen kopieren", () -> clipboard = doCopy())));
            std.add(new JButton(action("Zeilen einfügen", () -> doPaste(clipboard, true))));
            std.add(new JButton(getAction(StdFunc.ActionType.CLOSE)));
            if (hasHistory()) {
                Action hist = action("Historie", () -> doHist());
                std.add(new JButton(hist));
                actionHandler.add(hist, ActionHandler.SELECTED);
            }
            for (String[] spec : actionSpecs) {
                ViewPanelActionFactory f = ClassLoaderUtils.newInstance(spec[0], viewContext, null);
                std.add(new JButton(f.createAction(this, spec.length > 1 ? spec[1] : null)));
            }
            for (String[] spec : functionSpecs) {
                FunctionFactory f = ClassLoaderUtils.newInstance(spec[0], viewContext, null);
                Object functions = f.newFunctionOf(viewModel);
                for (Method m : functions.getClass().getMethods()) {
                    if (m.isAnnotationPresent(Function.class)) {
                        String preset = spec.length > 1 ? spec[1] : "";
                        std.add(new JButton(action(m.getName(), () -> callFunction(functions, m, preset))));
                    }
                }
            }
            south.add(std);
        }
        if (presetCmdPanel != null) {
            cmdPanels.add(presetCmdPanel);
        } else {
            cmdPanels.addAll(AbstractCmdPanel.create(viewContext, viewDesc));
        }
        for (AbstractCmdPanel cp : cmdPanels) {
            cp.setViewPanel(this);
            cp.init();
            south.add(cp);
        }
        add(south, BorderLayout.SOUTH);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    for (AbstractCmdPanel cp : cmdPanels) {
                        cp.doubleClick();
                    }
                    if (myDefaultLink >= 0) {
                        doOpen(e.isControlDown());
                    }
                }
            }
        });
        finalInit();
        if (viewDesc.isSelectFirst()) {
            ViewPanels.selectFirstRowIfExistant(this);
        }
    }

    /** Hook: the handler of what is dropped on the table (e.g. files); none by default. */
    protected TransferHandler newViewTransferHandler() {
        return null;
    }

    /** Hook at the end of init(). */
    protected void finalInit() {
    }

    /** Inits the panel once (a subclass's init() override does its own part only then) and updates its actions. */
    public void start() {
        if (!initialized) {
            init();
        }
        actionHandler.update();
    }

    public void ignoreLayout() {
    }

    private void selectionChanged() {
        int[] rows = getSelectedModelRows();
        for (AbstractMaskPane maskPane : maskPanes) {
            maskPane.fill(rows, IMaskPane.FillReason.SELECTION_CHANGED);
        }
        for (AbstractCmdPanel cp : cmdPanels) {
            cp.selectionChanged(rows);
        }
        if (tabbedViewPanel != null) {
            tabbedViewPanel.masterSelectionChanged(rows);
        }
        actionHandler.update();
    }

    private int[] getSelectedModelRows() {
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }

    public Action getAction(StdFunc.ActionType type) {
        return actions.computeIfAbsent(type, t -> {
            switch (t) {
                case INSERT: return action("Neu", () -> creatorInsert(false));
                case INSERT_COPY: return action("Kopieren", () -> insertCopy());
                case DELETE: return action("Löschen", () -> doDelete(true));
                case SAVE: return action("Speichern", () -> doCommit());
                case CANCEL: return action("Verwerfen", () -> refresh());
                case REFRESH: return action("Aktualisieren", () -> doRefresh(true));
                case SELECT: return action("Auswahl...", () -> showSelectDialog());
                case CLOSE: return action("Schließen", () -> close());
                default: return null;
            }
        });
    }

    private static Action action(String name, Runnable r) {
        return new AbstractAction(name) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
    }

    // --- editing

    public boolean stopEditing() {
        return table.getCellEditor() == null || table.getCellEditor().stopCellEditing();
    }

    public int doInsert() {
        stopEditing();
        int row = viewModel.insertRow();
        selectModelRow(row);
        return row;
    }

    /** "Kopieren": as "Neu" nothing when the model refuses new rows; the copy stays with the master of the row copied. */
    private void insertCopy() {
        int[] sources = getSelectedModelRows();
        int row = viewModel.canInsert(false) ? doInsertCopy() : -1;
        if (row >= 0 && sources.length > 0) {
            viewModel.setLinkValuesFrom(row, sources[0]);
        }
    }

    protected int doInsertCopy() {
        stopEditing();
        int[] rows = getSelectedModelRows();
        if (rows.length == 0) {
            return -1;
        }
        int row = viewModel.insertRow();
        for (int c = 0; c < viewModel.getColumnCount(); c++) {
            if (!isKeyColumn(c)) {
                viewModel.setValueAt(viewModel.getValueAt(rows[0], c), row, c);
            }
        }
        selectModelRow(row);
        return row;
    }

    /** A key column that the key sequence fills (a new row gets its own value there). */
    private boolean isSequenceKey(int c) {
        return viewDesc.getKeySequence() != null && isKeyColumn(c);
    }

    private boolean isKeyColumn(int c) {
        for (String k : viewDesc.getKeyColumns()) {
            if (k.equalsIgnoreCase(viewModel.getColumnName(c))) {
                return true;
            }
        }
        return false;
    }

    /** Deletes the selected rows: 0 when deleted, -1 when nothing was done. */
    protected int doDelete(boolean usrWarning) {
        stopEditing();
        int[] rows = java.util.Arrays.stream(getSelectedModelRows()).filter(viewModel::canDelete).toArray(); // as the model allows
        if (rows.length == 0 || usrWarning && Global.showDialogs && JOptionPane.showConfirmDialog(this,
                rows.length + " Zeile(n) löschen?", "Löschen", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return -1;
        }
        java.util.Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) {
            viewModel.deleteRow(rows[i]);
        }
        return 0;
    }

    /** Saves the model's changes; false (after an error message) when that fails. */
    public boolean doCommit() {
        return doCommit(null);
    }

    /** Saves with an extra updater run before and after the store. */
    public boolean doCommit(Updater updater) {
        if (!stopEditing()) {
            return false;
        }
        try {
            int[] sel = getSelectedModelRows();
            int row = sel.length > 0 ? sel[0] : -1;
            if (updater != null) {
                updater.updateBeforeStore(viewModel);
            }
            saveSelection();
            viewModel.save(true);
            restoreSelection();
            if (updater != null) {
                updater.updateAfterStore(viewModel);
            }
            afterStore(row, row);
            actionHandler.update();
            return true;
        } catch (Exception e) {
            handleDbiException(e);
            return false;
        }
    }

    protected void afterStore(int srcRow, int dstRow) throws UpdaterException {
    }

    /** Saves without the panel's checks; errors are shown. */
    public void save(boolean commit) {
        try {
            viewModel.save(commit);
        } catch (Exception e) {
            handleDbiException(e);
        }
    }

    public Updater getUpdater() {
        return viewModel.getUpdaters().isEmpty() ? null : viewModel.getUpdaters().get(0);
    }

    protected void handleDbiException(Exception e) {
        Global.err(viewContext, "Fehler in " + getViewName() + ": " + e.getMessage(), e);
    }

    public boolean doRefresh(boolean reload) {
        if (checkForSave(reload) == SaveType.CANCEL) {
            return false;
        }
        refresh();
        return true;
    }

    public void refresh() {
        try {
            saveSelection();
            viewModel.refresh(filterPanel == null ? null : filterPanel.getCondition());
            restoreSelection();
        } catch (Exception e) {
            handleDbiException(e);
        }
    }

    /** Asks to save unsaved changes: SAVE (saved), REFRESH (discarded), CANCEL or NONE (nothing changed). */
    public SaveType checkForSave(boolean reload) {
        stopEditing();
        if (!viewModel.isModified()) {
            return SaveType.NONE;
        }
        int answer = !Global.showDialogs ? JOptionPane.YES_OPTION : JOptionPane.showConfirmDialog(this,
                "Änderungen in " + viewDesc.getViewTitle() + " speichern?", "Speichern", JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            return doCommit() ? SaveType.SAVE : SaveType.CANCEL;
        }
        return answer == JOptionPane.NO_OPTION ? SaveType.REFRESH : SaveType.CANCEL;
    }

    /** True when the user cancelled, i.e. the panel must stay open. */
    public boolean checkForSaveOnClose() {
        SaveType t = checkForSave(false);
        if (t == SaveType.REFRESH) {
            refresh();
        }
        return t == SaveType.CANCEL;
    }

    public void close() {
        if (checkForSaveOnClose()) {
            return;
        }
        discardClose();
    }

    /** Closes the window without asking. */
    public void discardClose() {
        for (AbstractCmdPanel cp : cmdPanels) {
            cp.close();
        }
        JInternalFrame f = getParentFrame();
        if (f != null) {
            f.dispose();
        } else {
            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof JDialog) {
                w.dispose();
            }
        }
    }

    public void refreshSelected() {
        try {
            for (int r : getSelectedModelRows()) {
                viewModel.refreshRow(r);
            }
        } catch (Exception e) {
            handleDbiException(e);
        }
    }

    /** Sorts by the stored layout (none here). */
    public void sortOnLoad() {
    }

    /** Rebuilds the GUI, with a new table, on the next init(). */
    public void closeForInit() {
        viewModel.removeTableModelListener(table); // the dropped table no longer hears the model nor tells its selection
        removeAll();
        table = new ViewTable(viewModel);
        cmdPanels.clear();
        initialized = false;
    }

    public List<CopyBuffer> doCopy() {
        return List.of(new CopyBuffer(viewModel, getSelectedModelRows()));
    }

    /**
     * Inserts the copied rows, columns matched by name (keys of the key sequence and the master link's left out); with
     * "paster=class" that paster gets a copy of the copied rows (source selection null: all of them), without one the view
     * model's paste inserts them. A view that takes no insert refuses with a warning (with a paster, the paster decides
     * and tells).
     */
    public void doPaste(List<CopyBuffer> buffers, boolean usrWarning) {
        PasterAdapter paster = pasterSpec == null ? null : ClassLoaderUtils.newInstance(pasterSpec, viewContext, null);
        if (paster != null) {
            paster.setViewPanel(this);
        } else if (!viewModel.canInsert(false)) {
            if (usrWarning && Global.showDialogs) {
                JOptionPane.showMessageDialog(this, "Einfügen nicht möglich: " + viewDesc.getViewTitle()
                        + " nimmt keine neuen Zeilen an", "Einfügen", JOptionPane.WARNING_MESSAGE);
            }
            return;
        }
        for (CopyBuffer b : buffers) {
            ViewModel src = b.getModel();
            List<int[]> pairs = new ArrayList<>();
            for (int c = 0; c < viewModel.getColumnCount(); c++) {
                int sc = src.findColumn(viewModel.getColumnName(c));
                if (sc >= 0 && !isSequenceKey(c) && !viewModel.isLinkColumn(c)) {
                    pairs.add(new int[] {sc, c});
                }
            }
            int[] srcIndexes = pairs.stream().mapToInt(x -> x[0]).toArray();
            int[] dstIndexes = pairs.stream().mapToInt(x -> x[1]).toArray();
            if (paster != null) {
                paster.paste(viewModel, getSelectedModelRows(), src.copy(b.getRows(), false, true), null, srcIndexes,
                        dstIndexes, true, false, false);
            } else {
                viewModel.paste(src, b.getRows(), srcIndexes, dstIndexes, true, false);
            }
        }
    }

    /** Calls the @Function method; each (String) parameter is asked for with the preset (silent: the preset). */
    private void callFunction(Object functions, Method m, String preset) {
        Object[] args = new Object[m.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = !Global.showDialogs ? preset : JOptionPane.showInputDialog(this, m.getName(), preset);
            if (args[i] == null) {
                return;
            }
        }
        try {
            m.invoke(functions, args);
        } catch (InvocationTargetException e) {
            handleDbiException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
        } catch (IllegalAccessException e) {
            handleDbiException(e);
        }
    }

    // --- history snapshots

    protected boolean hasHistory() {
        return getHistoryParams() != null;
    }

    /** "{class}params" of the configured hist= token, each @COLUMN replaced by its value in the first selected row. */
    public String getHistoryParams() {
        int[] rows = getSelectedModelRows();
        String params = histSpec;
        for (int c = viewModel.getColumnCount() - 1; params != null && rows.length > 0 && c >= 0; c--) {
            params = params.replaceAll("(?i)@" + viewModel.getColumnName(c) + "\\b",
                    Matcher.quoteReplacement(String.valueOf(viewModel.getValueAt(rows[0], c))));
        }
        return params;
    }

    /**
     * "Historie": asks for the remark (silent: the view's title), hands it to the SnapshotHistory named in
     * getHistoryParams, which stores the selected rows; then afterHist.
     */
    public void doHist() {
        String params = getHistoryParams();
        if (!stopEditing() || params == null || !params.startsWith("{")) {
            return;
        }
        String bem = !Global.showDialogs ? viewDesc.getViewTitle()
                : JOptionPane.showInputDialog(this, "Bemerkung zur Historie:", viewDesc.getViewTitle());
        if (bem == null) {
            return;
        }
        try {
            SnapshotHistory history = ClassLoaderUtils.newInstance(params.substring(1, params.indexOf('}')), viewContext,
                    null);
            history.setHistBemerkung(bem);
            Date now = new Date();
            Integer user = ViewContexts.getUserIdFor(viewContext);
            history.hist(this, getSelectedModelRows(), params.substring(params.indexOf('}') + 1), now, user,
                    new HashSet<>(), true);
            if (this instanceof HistoryViewPanel) {
                ((HistoryViewPanel) this).afterHist(history, now, user, bem);
            }
        } catch (Exception e) {
            handleDbiException(e);
        }
    }

    // --- selection criteria (XCNF_SELECT_CRITERIA of the view and context)

    public void loadCriteria() {
        for (SelectorDesc sd : viewModel.getAllSelectorDescs()) {
            if (sd instanceof StructSelectorDesc) {
                try {
                    ((StructSelectorDesc) sd).loadCriteria(getViewName(), context);
                } catch (java.sql.SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Loads the criteria and reads the rows they select. */
    public void silentSelection() {
        loadCriteria();
        refresh();
    }

    /** The search form (the form SEL_PANEL_TYPE, else one of all criteria per selector, and the columns' criteria);
     *  OK stores the criteria and refreshes. */
    public void showSelectDialog() {
        SelectDialogPanel form = new SelectDialogPanel(this, !Global.ignoreCase);
        form.reload();
        if (!SelectDialog.open(this, form)) {
            return;
        }
        try {
            form.save();
        } catch (java.sql.SQLException e) {
            handleDbiException(e);
        }
        refresh();
    }

    public ISelectDialogPanel getSelectDialogPanel(boolean caseSensitive, boolean load, Object unused) {
        SelectDialogPanel p = new SelectDialogPanel(this, !Global.ignoreCase);
        if (load) {
            p.reload();
        }
        return p;
    }

    public ISelectDialogPanel getSelectPanel(boolean load, Object unused1, Object unused2) {
        return getSelectDialogPanel(false, load, null);
    }

    /** Shows the selected rows in the form mask, if the view has one. */
    public void fillMaskPane(IMaskPane.FillReason reason) {
        for (AbstractMaskPane maskPane : maskPanes) {
            maskPane.fill(getSelectedModelRows(), reason);
        }
    }

    /** The panel's context menu (made once: the project may add items). */
    public JPopupMenu getContextMenu() {
        if (contextMenu == null) {
            contextMenu = new JPopupMenu();
            for (StdFunc.ActionType t : StdFunc.ActionType.values()) {
                Action a = getAction(t);
                if (a != null) {
                    contextMenu.add(a);
                }
            }
        }
        return contextMenu;
    }

    public void openContextMenu(MouseEvent e) {
        getContextMenu().show(e.getComponent(), e.getX(), e.getY());
    }

    // --- selection

    public void saveSelection() {
        savedSelection = getSelectedModelRows();
    }

    public void restoreSelection() {
        table.clearSelection();
        for (int r : savedSelection) {
            if (r < viewModel.getRowCount()) {
                int v = table.convertRowIndexToView(r);
                table.addRowSelectionInterval(v, v);
            }
        }
    }

    public void clearSelection() {
        table.clearSelection();
    }

    protected void setRowSelection(int row) {
        selectModelRow(row);
    }

    private void selectModelRow(int row) {
        if (row >= 0 && row < viewModel.getRowCount()) {
            int v = table.convertRowIndexToView(row);
            table.setRowSelectionInterval(v, v);
            table.scrollRectToVisible(table.getCellRect(v, 0, true));
        }
    }

    // --- details

    public LinkDesc[] getLinkDescs() {
        return viewDesc.getLinkDescs(viewContext);
    }

    public LinkDesc getLinkDesc(String name) {
        return LinkDesc.getByName(getLinkDescs(), name);
    }

    public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
        return makeNewDetailPanel(linkDesc, inTabbed);
    }

    /** The detail panel made for this link before, else a new one. */
    protected ViewPanel getCachedDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
        return detailCache.computeIfAbsent(linkDesc.linkName, n -> makeNewDetailPanel(linkDesc, inTabbed));
    }

    /** A detail panel of the link whose model follows this panel's selection (not yet init()ed). */
    protected ViewPanel makeNewDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
        ViewPanelGenerator<?> gen = ViewPanelGenerator.generator(viewContext).viewName(linkDesc.detailView)
                .setMasterPanel(this, linkDesc);
        ViewPanel detail = gen.generateViewPanel();
        modifyViewPanel(detail);
        return detail;
    }

    public ViewPanel makeDetailPanel(String linkName) {
        return makeDetailPanel(getLinkDesc(linkName), false);
    }

    public void activateTab(String name) {
        if (tabbedViewPanel != null && tabbedViewPanel.getIndex(name) >= 0) {
            tabbedViewPanel.setSelectedIndex(tabbedViewPanel.getIndex(name));
        }
    }

    public ViewPanel getDetailPanel(String linkName) {
        return tabbedViewPanel == null ? null : tabbedViewPanel.getPanelByName(linkName);
    }

    /** Opens the detail view of link number linkIndex for the selected rows in a frame. */
    public ViewPanel openDetail(int linkIndex, boolean ctrl, String id) {
        if (linkIndex < 0 || linkIndex >= getLinkDescs().length || !stopEditing()) {
            return null;
        }
        LinkDesc link = getLinkDescs()[linkIndex];
        int[] sel = getSelectedModelRows();
        try {
            if (xcnf.core.view.frame.AbstractSpecialViewFrame.openIfSpecial(viewContext, link.detailView, viewModel,
                    sel.length > 0 ? sel[0] : -1) != null) {
                return null;
            }
        } catch (ReflectiveOperationException e) {
            handleDbiException(e);
            return null;
        }
        ViewFrameGenerator gen = ViewFrameGenerator.generator(viewContext).viewName(link.detailView);
        gen.setMasterPanel(this, link);
        ViewPanel detail = gen.generateViewPanel();
        modifyViewPanel(detail);
        gen.setViewPanel(detail);
        ViewFrame frame = gen.generateViewFrame();
        frame.setTitle(detail.getViewDesc().getViewTitle() + (id == null || id.isEmpty() ? "" : " " + id));
        frame.setVisible(true);
        return detail;
    }

    /** What a double click on a row opens: the default detail; panels with their own way override it. */
    protected ViewPanel doOpen(boolean ctrl) {
        return openDefaultDetail(ctrl);
    }

    public ViewPanel openDefaultDetail(boolean ctrl) {
        int[] rows = getSelectedModelRows();
        String id = rows.length == 1 && viewModel.getKeyIndizes().length > 0
                ? String.valueOf(viewModel.getValueAt(rows[0], viewModel.getKeyIndizes()[0])) : "";
        return openDetail(myDefaultLink, ctrl, id);
    }

    /** Hook for a detail panel before it is shown. */
    protected void modifyViewPanel(ViewPanel detailPanel) {
    }

    // --- accessors

    public ViewTable getJTable() {
        return table;
    }

    public ViewTable getCnfTable() {
        return table;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public ViewDesc getViewDesc() {
        return viewDesc;
    }

    public String getViewName() {
        return viewDesc.getViewName();
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public ViewPanel getMaster() {
        return master;
    }

    public void setMaster(ViewPanel master) {
        this.master = master;
    }

    public AbstractCmdPanel getCmdPanel() {
        return !cmdPanels.isEmpty() ? cmdPanels.get(0) : presetCmdPanel;
    }

    public void setCmdPanel(AbstractCmdPanel cmdPanel) {
        presetCmdPanel = cmdPanel;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public SimpleFilterPanel getFilterPanel() {
        return filterPanel;
    }

    public TabbedViewPanel getTabbedViewPanel() {
        return tabbedViewPanel;
    }

    public XTabbedPane getXTabbedPane() {
        return xTabbedPane;
    }

    /** The detail tabs, or an empty tab pane where the view has none. */
    public XTabbedPane getHorizontalTabbedPane() {
        if (xTabbedPane != null) {
            return xTabbedPane;
        }
        if (horizontalTabbedPane == null) {
            horizontalTabbedPane = new XTabbedPane(new JTabbedPane() {
                private static final long serialVersionUID = 1L;

                @Override
                public void setSelectedIndex(int index) {
                    if (index < getTabCount()) {
                        super.setSelectedIndex(index);
                    }
                }
            });
        }
        return horizontalTabbedPane;
    }

    public JComponent getComponent() {
        return this;
    }

    public JInternalFrame getParentFrame() {
        return (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
    }

    public JDialog getParentDialog() {
        return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
    }

    public void setContext(Long context) {
        this.context = context;
    }

    public Long getContext() {
        return context;
    }

    /** The name of the frame holding the panel, else the view name. */
    public String getParentId() {
        JInternalFrame f = getParentFrame();
        return f != null && f.getName() != null ? f.getName() : getViewName();
    }
}
