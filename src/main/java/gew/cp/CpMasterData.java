package gew.cp;

import gew.cp.utils.MessreihenSelectorDesc;
import gew.cp.utils.TableSelectionListener;
import gew.cp.utils.Utils;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * This class is the hub for the CP module. It holds panels, master-models, etc.
 *
 * It basically is a convenience badge for quickly setting up all the things you need for
 * working with CP the "right" way.
 */
@SuppressWarnings("WeakerAccess")
public final class CpMasterData {

  private static final Logger LOGGER = LoggerFactory.getLogger(CpMasterData.class);

  /** Internal name of the entire view-set. */
  private final String name;
  /** Provider for all table-data. */
  private ViewModel masterModel;
  /** User-number for the user that created the master (Messreihe). */
  private int creatorNr;

  /** Enumeration of all panels that we manage as part of the CP w/e. */
  public enum Panel {
    MESSREIHEN,
    MESSREIHEN_VGL,

    MW_GESAMT,
    MW_REF,
    MW_RESULT,

    MW_VGL
  }

  /** Contextes for various levels of views. */
  public static class Contexts {
    public static final int CONTEXT_TYPE_MASTER = 1;
    public static final int CONTEXT_TYPE_2 = 2;
    public static final int CONTEXT_TYPE_3 = 3;
    public static final int CONTEXT_TYPE_4 = 4;

    private long contextMaster;
    private long context2;
    private long context3;
    private long context4;

    private String contextTitle = "";

    public long getContext(int type) {
      switch (type) {
        case CONTEXT_TYPE_MASTER:
          return contextMaster;
        case CONTEXT_TYPE_2:
          return context2;
        case CONTEXT_TYPE_3:
          return context3;
        // Any type other than 1 to 3 returns context 4.
        default:
          return context4;
      }
    }

    public String getContextTitle() {
      return contextTitle;
    }
  }

  /** All the context-things. */
  private final Contexts contexts = new Contexts();

  /** CP-specific thingy to modify checking. */
  private CpCheckModifier checkModifier;

  /** All the panels used. */
  private Map<Panel, ViewPanel> panels;

  /** The model behind the Messreihen panel. */
  private ViewModel modelMessReihen;

  /** Extra options for the check. */
  private final CheckOptions options = new CheckOptions();

  /** All the internal machinery for managing listeners. */
  private final TableListenerMap listenerMap;

  /** Constructor. */
  public CpMasterData(String name) {
    this.name = name;
    listenerMap = new TableListenerMap();
  }

  /** Creates everything you need for CP. */
  public void init() {
    // setMasterModel must run first, since building reads the master model's view context and the
    // contexts; panels are built before linking because linking fetches each panel from the map.
    buildPanels();
    connectPanels();
  }

  /** Inserts the master-model and all that crap. */
  public void setMasterModel(ViewModel masterModel, int masterRow) {
    this.masterModel = masterModel;

    // Construct the creator N.
    int index = this.masterModel.findColumn("ERZ_BENUTZER_NR");
    // The column value must be an Integer or null; null yields creator -1.
    Integer creator = (Integer) this.masterModel.getValueAt(masterRow, index);
    // -1 marks a missing creator.
    creatorNr = creator != null ? creator : -1;

    // And now we build all those different contexts.
    index = this.masterModel.findColumn("BDO_NR");
    Long masterContext = (Long) this.masterModel.getValueAt(masterRow, index);
    // -1 marks a missing master context and is also what gets substituted into linked queries.
    contexts.contextMaster = masterContext != null ? masterContext : -1;

    index = this.masterModel.findColumn("CONTEXT_NR");
    // CONTEXT_NR and the later context columns are optional: if a column is absent the context
    // keeps its default 0, while a null value in a present column gives -1.
    if (index != -1) {
      Long detailContext = (Long) this.masterModel.getValueAt(masterRow, index);
      contexts.context2 = detailContext != null ? detailContext : -1;
    }

    index = this.masterModel.findColumn("CONTEXT2_NR");
    if (index != -1) {
      Long detailContext2 = (Long) this.masterModel.getValueAt(masterRow, index);
      contexts.context3 = detailContext2 != null ? detailContext2 : -1;
    }

    index = this.masterModel.findColumn("CONTEXT3_NR");
    if (index != -1) {
      Long detailContext3 = (Long) this.masterModel.getValueAt(masterRow, index);
      contexts.context4 = detailContext3 != null ? detailContext3 : -1;
    }

    // And the title.
    index = this.masterModel.findColumn("NAME");
    if (index != -1) {
      // Without a NAME column the title stays the empty string.
      contexts.contextTitle = this.masterModel.getValueAt(masterRow, index).toString();
    }
  }

  /** Construct all default panels. */
  private void buildPanels() {
    // Every panel enum key gets one entry; getPanel returns null for any not yet built.
    panels = new EnumMap<>(Panel.class);
    ViewPanel panel;

    // All the Messreihen things have a link to the master.
    // We build the master first.
    ViewContext viewContext = masterModel.getViewContext();
    ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewContext);
    vpg.viewName("GEW_CP_MESSREIHEN");
    vpg.noData();
    vpg.layoutContext(name);

    long contextMaster = getContext(Contexts.CONTEXT_TYPE_MASTER);

    ViewPanel panelMr = vpg.generateViewPanel();
    // The panel and its Messreihen selectors get the master context before init so it is available
    // during initialisation.
    panelMr.setContext(contextMaster);
    for (SelectorDesc sd: panelMr.getViewDesc().sd) {
      if (sd instanceof MessreihenSelectorDesc) {
        ((MessreihenSelectorDesc) sd).setContext(contextMaster);
      }
    }
    panelMr.init();
    modelMessReihen = panelMr.getViewModel();
    panels.put(Panel.MESSREIHEN, panelMr);

    // Build all the linked panels.
    panel = buildLinkedPanel("MW", "GEW_CP_MESSWERTE", panelMr,
        contexts.context2, null);
    panels.put(Panel.MW_GESAMT, panel);

    panel = buildLinkedPanel("MW_REF", "GEW_CP_MESSWERTE", panelMr,
        contexts.context3, null);
    panels.put(Panel.MW_REF, panel);

    panel = buildLinkedPanel("MW_RESULT2", "GEW_CP_RESULTS", panelMr,
        contexts.context4, new ResultsCmdPanel(this));
    panels.put(Panel.MW_RESULT, panel);

    // The comparison thingy first builds a new panel for the Messreihen -- it is connected
    // to the context that contains all members of the Messreihen.
    vpg = ViewPanelGenerator.generator(viewContext);
    vpg.viewName("GEW_CP_MESSREIHEN_VGL");
    vpg.noData();
    vpg.layoutContext(name);

    ViewPanel panelMrVgl = vpg.generateViewPanel();
    panelMrVgl.setContext(contexts.contextMaster);
    for (SelectorDesc sd: panelMrVgl.getViewDesc().sd) {
      if (sd instanceof MessreihenSelectorDesc) {
        ((MessreihenSelectorDesc) sd).setContext(contexts.contextMaster);
      }
    }
    panelMrVgl.init();
    panels.put(Panel.MESSREIHEN_VGL, panelMrVgl);

    // Now the comparison-thingy:
    panel = buildLinkedPanel("MW", "GEW_CP_MESSWERTE", panelMrVgl,
        contexts.context2, null);
    panels.put(Panel.MW_VGL, panel);
  }

  /** Connects all panels to the various listners. */
  private void connectPanels() {
    listenerMap.linkPanel(Panel.MESSREIHEN, getPanel(Panel.MESSREIHEN));
    listenerMap.linkPanel(Panel.MESSREIHEN_VGL, getPanel(Panel.MESSREIHEN_VGL));
    listenerMap.linkPanel(Panel.MW_GESAMT, getPanel(Panel.MW_GESAMT));
    listenerMap.linkPanel(Panel.MW_REF, getPanel(Panel.MW_REF));
    listenerMap.linkPanel(Panel.MW_RESULT, getPanel(Panel.MW_RESULT));
    listenerMap.linkPanel(Panel.MW_VGL, getPanel(Panel.MW_VGL));

    listenerMap.addListener(Panel.MESSREIHEN, selectedRows -> {
      // If the answer is no, go back to the results.
      if (!allResultsSaved()) {
        return;
      }

      // Limit the number if required.
      if (selectedRows.length <= options.getMaxMessreihen()) {
        setMasterRows(getPanel(Panel.MW_GESAMT).getViewModel());
        setMasterRows(getPanel(Panel.MW_REF).getViewModel());
        setMasterRows(getPanel(Panel.MW_RESULT).getViewModel());
      }
    });

    // Only the comparison panel depends on this selection, so no unsaved-results check is made
    // here.
    listenerMap.addListener(Panel.MESSREIHEN_VGL, selectedRows -> {
      // Limit the number if required.
      if (selectedRows.length <= options.getMaxMessreihen()) {
        setMasterRows(getPanel(Panel.MW_VGL).getViewModel());
      }
    });
  }

  /**
   * Builds a new panel linked using the given master-panel using the given link-name and an
   * alternative context, provided we have one.
   */
  private ViewPanel buildLinkedPanel(String linkName, String viewName, ViewPanel masterPanel,
      long context, AbstractCmdPanel cmdPanel) {
    masterPanel.getLinkDescs();
    ViewModel mModel = masterPanel.getViewModel();

    ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(mModel.getViewContext());
    // Replaces every $BDO_NR$ in the view query with the master context, e.g. 42 becomes "42", or
    // "-1" when BDO_NR was null; the field is read when the modifier runs, not when it is
    // registered.
    vpg.viewModifier((viewContext, viewDesc) ->
        viewDesc.setQuery(viewDesc.getQuery().replaceAll("\\$BDO_NR\\$",
            Long.toString(contexts.contextMaster))));
    vpg.viewName(viewName);
    vpg.noData();
    // For example name "cp" gives "cp.GEW_CP_MESSWERTE"; MW_GESAMT, MW_REF and MW_VGL share the
    // same view and thus this layout context.
    vpg.layoutContext(name + "." + viewName);
    vpg.masterModel(mModel, masterPanel.getLinkDesc(linkName));

    ViewPanel newPanel = vpg.generateViewPanel();
    // Context and command panel are set before init, the master and criteria only afterwards.
    newPanel.setContext(context);
    if (cmdPanel != null) {
      newPanel.setCmdPanel(cmdPanel);
    }
    newPanel.init();
    newPanel.setMaster(masterPanel);
    newPanel.loadCriteria();

    return newPanel;
  }

  /** Convenience. */
  private static void setMasterRows(ViewModel targetModel) {
    // Errors are reported and logged but not rethrown, so one failing model does not stop the
    // remaining refreshes in a listener.
    try {
      targetModel.setMasterRows();
      targetModel.refresh(null);
    } catch (Exception exc) {
      Global.err(targetModel.getViewContext(), "Failed to refresh model.", exc);
      LOGGER.error("Failed to refresh model.", exc);
    }
  }

  /** Used for all the things that happen once CP has done a check. */
  public void acceptResults() {
    checkModifier.acceptResults(this);
  }

  public void saveResults() {
    try {
      // A failed commit is only logged and not shown to the user.
      getPanel(Panel.MW_RESULT).doCommit();
    } catch (Exception exc) {
      LOGGER.error("Failed to save!", exc);
    }
  }

  /** Are all result-panels saved? */
  public boolean allResultsSaved() {
    ViewPanel panelRes = getPanel(Panel.MW_RESULT);
    // Before the panels exist this counts as saved; otherwise editing must stop successfully and
    // no save may be pending.
    return panelRes == null
      || (panelRes.stopEditing() && !panelRes.checkForSaveOnClose());
  }

  /** Removes all results from the current set. */
  public void removeResults() {
    try {
      CpProcessor.clearOldResults(getViewContext().getDataSource(), contexts.contextMaster);
    } catch (SQLException exc) {
      Global.err(getViewContext(), exc);
    }
    // The Messreihen panel is refreshed even if clearing the results failed.
    getPanel(Panel.MESSREIHEN).refresh();
  }

  // region:: GETTERS & SETTERS

  /** Convenience. */
  public ViewContext getViewContext() {
    return masterModel.getViewContext();
  }

  public ViewModel getMasterModel() {
    return masterModel;
  }

  public int getCreatorNr() {
    return creatorNr;
  }

  public void setCreatorNr(int creatorNr) {
    this.creatorNr = creatorNr;
  }

  public CpCheckModifier getCheckModifier() {
    return checkModifier;
  }

  public void setCheckModifier(CpCheckModifier checkModifier) {
    this.checkModifier = checkModifier;
    // Each modifier set registers its extra options into the same options object.
    checkModifier.registerExtaOptions(options);
  }

  public Contexts getContexts() {
    return contexts;
  }

  public long getContext(int type) {
    return contexts.getContext(type);
  }

  public ViewPanel getPanel(Panel panel) {
    return panels.get(panel);
  }

  public ViewModel getModelMessReihen() {
    return modelMessReihen;
  }

  /**
   * Pushes the select interval and limit from the given model to the given panel.
   */
  public void pushIntervalAndLimitToPanel(Panel panel, ViewModel source) {
    // Pull the stuff from the model first -- fixed locations.
    int intervalColId = source.findColumn("$SELECT_INTERVAL");
    // Both values come from row 0; a missing interval gives 0, a missing maximum gives -1.
    int selectInterval = Utils.getValueAsInt(source, 0, intervalColId, 0);
    int maxColId = source.findColumn("$SELECT_MAX");
    int selectMax = Utils.getValueAsInt(source, 0, maxColId, -1);

    pushIntervalAndLimitToPanel(panel, selectInterval, selectMax);
  }

  /** See above. */
  public void pushIntervalAndLimitToPanel(Panel panel, int selectInterval, int selectMax) {
    ViewPanel panelGesamt = getPanel(panel);
    ViewDesc viewDesc = panelGesamt.getViewDesc();
    viewDesc.setSelectInterval(selectInterval);
    viewDesc.setSelectMax(selectMax);
  }

  /** Adds a new listener for the given panel. */
  public void addTableListener(Panel panel, TableSelectionListener listener) {
    listenerMap.addListener(panel, listener);
  }

  public CheckOptions getOptions() {
    return options;
  }

  // endregion:: GETTERS & SETTERS

  /** All the evil stuff for managing the listeners and bedecking panels with listeners. */
  private static class TableListenerMap {
    /** Our listeners mapped to a panel. */
    private final Map<Panel, List<TableSelectionListener>> tableListeners;

    /** Maps to the already existing list or creates one, if there wasn't any. */
    private List<TableSelectionListener> getListForPanel(Panel panel) {
      // A copy-on-write list lets a listener add further listeners during a fire without breaking
      // the iteration, which runs over a snapshot.
      return tableListeners.computeIfAbsent(panel, key -> new CopyOnWriteArrayList<>());
    }

    /** Constructor. */
    TableListenerMap() {
      tableListeners = new EnumMap<>(Panel.class);
    }

    void addListener(Panel panel, TableSelectionListener listener) {
      getListForPanel(panel).add(listener);
    }

    void fireSelectionChanged(Panel panel, int[] selection) {
      // Firing for a panel without listeners creates an empty list and notifies nobody.
      List<TableSelectionListener> listeners = getListForPanel(panel);
      for (TableSelectionListener listener: listeners) {
        listener.selectionChanged(selection);
      }
    }

    void linkPanel(Panel panel, ViewPanel viewPanel) {
      JTable jTable = viewPanel.getJTable();
      jTable.getSelectionModel().addListSelectionListener(event -> {
        // Ignore events while the selection is still being adjusted.
        if (event.getValueIsAdjusting()) {
          return;
        }
        int[] rows = JTables.selectedModelRowsOf(jTable);
        fireSelectionChanged(panel, rows);
      });
    }
  }
}
