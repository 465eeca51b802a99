/*
 * Builds the command bar of a position view. It always shows GIS buttons, and when the view has a
 * master it also shows "assign" and "GeoServer update". parseParams splits the panel declaration
 * into lines, and doUpdate runs each line as a geometry intersection through GeometryTableCreator
 * for every selected row. doAssign opens a modal GEW_POSITION picker, writes the chosen position
 * into the selected master rows, saves them, and then deletes old positions that nothing
 * references any more. selectionChanged enables the write actions either from a responsible-office
 * check on a GEW_MST ancestor or from the insert right of a GEW_GEWAESSER ancestor.
 */
package was.pos;

import com.google.common.base.Splitter;

import de.fhg.iitb.imt.c4x.DWW_Geo;
import de.fhg.iitb.imt.c4x.WFGClient;

import generic.dt.ui.widgets.WaitButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import garvenor.dt.ui.GewPositionViewPanel;

import wfg.api.WFGException;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class PositionCmdPanel extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(PositionCmdPanel.class);

  /**
   * Geometry column name used when a parameter line parses into three or fewer entries.
   */
  private static final String DEFAULT_GEOM_DESC = "SHAPE";

  /**
   * Created lazily by makePosPanel on the first assign and reused afterwards, together with
   * myCmdPanel.
   */
  private ViewPanel myPosPanel;
  private DialogCmdPanel myCmdPanel;
  private ViewPanel myMstPanel;
  /**
   * Holds -1 while the lookup has not run and -2 after a lookup that found no GEW_MST panel or no
   * TOP_ZUST_DST_NR column. Any value of 0 or more is that column's index.
   */
  private int myMstAgentIndex = -1;

  private Action editAction;
  private JButton assignButton;
  private JButton updateButton;
  /**
   * Holds one entry per non-empty declaration line; it stays null until parseParams receives a
   * String.
   */
  private List<String> cmdPanelParams;

  /**
   * Ignores params that are not a String. For example, "Initialisierung DS SCH\n(A)\n\n(B)" yields
   * three entries, because the empty line is dropped.
   */
  @Override
  public void parseParams(Object params) {

    if (!(params instanceof String)) {
      return;
    }

    String decl = (String) params;
    logger.debug("params: {}", decl);
    cmdPanelParams = new ArrayList<>();

    for (String line : Splitter.on('\n')
            .omitEmptyStrings()
            .split(decl)) {

      logger.debug("one line: {}", line);
      cmdPanelParams.add(line);
    }

  }

  @Override
  public void init() {
    JPanel customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel standardCmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    setLayout(new BorderLayout());
    add(customCmdPanel, BorderLayout.WEST);
    add(standardCmdPanel, BorderLayout.EAST);

    // The cast requires the view panel to be a GewPositionViewPanel.
    GewPositionViewPanel panel = (GewPositionViewPanel) getViewPanel();
    customCmdPanel.add(new WaitButton(panel.getShowAllInGISAction()));
    customCmdPanel.add(new WaitButton(panel.getShowSelectionInGISAction()));
    // Kept in a field so that setWriteEnabled can toggle it.
    editAction = panel.getEditSelectionInGISAction(false);
    customCmdPanel.add(new WaitButton(editAction));
    if (getViewPanel().getMaster() != null) {

      Action assign = new AbstractAction("Position zuweisen") {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
          doAssign();
        }

      };
      assignButton = new WaitButton(assign);
      customCmdPanel.add(assignButton);

      Action update = new AbstractAction("Update mit GeoServer") {

        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
          doUpdate();
        }

      };
      updateButton = new WaitButton(update);
      // The update button is always created and toggled by setWriteEnabled, but it is shown only
      // on FAQHYD systems.
      if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
        customCmdPanel.add(updateButton);
      }
    }
    // Sets the initial enabled state from whatever rows are selected when the panel is built.
    selectionChanged(getViewPanel().getJTable().getSelectedRows());
  }

  @Override
  public void selectionChanged(int[] selected) {

    // The master chain is searched only once. The value -2 stops any further search, and a found
    // panel is cached in myMstPanel.
    if ((myMstAgentIndex != -2) && (myMstPanel == null)) {
      getMstPanel();
      if (myMstPanel != null) {
        myMstAgentIndex = myMstPanel.getViewModel().findColumn("TOP_ZUST_DST_NR");
      }
      if (myMstAgentIndex == -1) {
        myMstAgentIndex = -2;
      }

    }
    // The GEW_MST check takes precedence. Without it, the insert right of GEW_GEWAESSER decides,
    // and if neither ancestor exists the enabled states stay as they are.
    if ((myMstPanel != null) && (myMstAgentIndex >= 0)) {
      setWriteEnabled(checkWriteAccess(), selected);
      return;
    }

    ViewPanel gewPanel = getGewPanel();
    if (gewPanel != null) {
      setWriteEnabled(gewPanel.getViewModel().canInsert(true), selected);
    }
  }

  /**
   * Returns false if the GEW_MST model refuses inserts. Otherwise, unless the user is a superuser,
   * every selected row must have a null responsible office or one equal to the user's office. An
   * empty selection passes. For example, with office 12, rows holding 12 and null pass, but a row
   * holding 7 fails.
   */
  private boolean checkWriteAccess() {
    ViewModel mstModel = myMstPanel.getViewModel();
    if (!mstModel.canInsert(true)) {
      return false;
    }
    JTable table = myMstPanel.getJTable();
    int[] sel = JTables.selectedModelRowsOf(table);
    if (sel.length > 0) {
      // Throws NumberFormatException if the office number is not an integer.
      int dstNr = Integer.parseInt(ViewContexts.getDienststelleNrFor(getViewPanel().getViewContext()));
      boolean isSuperUser = ViewContexts.isSuperUser(getViewPanel().getViewContext());
      Integer zustDstNr;
      for (int element : sel) {
        zustDstNr = (Integer) mstModel.getValueAt(element, myMstAgentIndex);
        if (!isSuperUser) {
          if ((zustDstNr != null) && (zustDstNr != dstNr)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Starts at this panel itself. myMstPanel ends up null if no panel in the chain is named
   * GEW_MST.
   */
  private void getMstPanel() {
    ViewPanel viewPanel = getViewPanel();
    while (viewPanel != null) {
      if ("GEW_MST".equals(viewPanel.getViewDesc().getViewName())) {
        break;
      }
      viewPanel = viewPanel.getMaster();
    }
    myMstPanel = viewPanel;
  }

  private ViewPanel getGewPanel() {
    ViewPanel viewPanel = getViewPanel();
    while (viewPanel != null) {
      if ("GEW_GEWAESSER".equals(viewPanel.getViewDesc().getViewName())) {
        return viewPanel;
      }
      viewPanel = viewPanel.getMaster();
    }
    return null;
  }

  /**
   * All three controls share the flag, and editing additionally needs exactly one selected row.
   * With two rows selected and enabled true, assign and update are on and edit is off.
   */
  private void setWriteEnabled(boolean enabled, int[] selected) {
    editAction.setEnabled(enabled);
    assignButton.setEnabled(enabled);
    updateButton.setEnabled(enabled);
    if (enabled) {
      if (selected.length != 1) {
        editAction.setEnabled(false);
      }
    }
  }

  private void doUpdate() {
    ViewPanel master = getViewPanel().getMaster();

    if (master == null) {
      return;
    } else {
      if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
        return;
      }
    }

    int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());

    ViewModel posModel = getViewPanel().getViewModel();

    try {
      DWW_Geo rel = new DWW_Geo();
      logger.debug("posModel: {}", posModel.getViewDesc().getViewName());

      boolean productionMode = true;
      int startindex = 0;

      // Erste Zeile kann Datenquelle und Schemaname für den Geoserver angeben
      String initInfo = cmdPanelParams.get(0);
      // When the first line contains "Initialisierung", it is split on single spaces: word 1 is
      // the data source and word 2 is the schema. That line is then skipped in the loop below.
      // "Initialisierung DS1 SCH1" gives init("DS1","SCH1").
      if ((initInfo != null) && (initInfo.contains("Initialisierung"))) {

        startindex = 1;

        String[] initInfoParts = initInfo.split(" ");
        logger.debug("init Information Datenquelle: {}", initInfoParts[1]);
        logger.debug("init Information Schemaname: {}", initInfoParts[2]);
        rel.init(initInfoParts[1], initInfoParts[2]);
      } else {
        rel.init("GEODATEN", "GEODATEN");
      }

      // One stateless creator serves every row and every line.
      IGeometryTable geomTableCreator = new GeometryTableCreator();

      for (int element : selected) {

        // Rows that lack RW4, HW4 or SRID are skipped without any message.
        Number rw4 = (Number) ViewModels.getValueAt(posModel, element, "RW4", Number.class);
        if (rw4 == null) {
          continue;
        }
        Number hw4 = (Number) ViewModels.getValueAt(posModel, element, "HW4", Number.class);
        if (hw4 == null) {
          continue;
        }

        Number sridNumber = (Number) ViewModels.getValueAt(posModel, element, "SRID", Number.class);
        if (sridNumber == null) {
          continue;
        }

        double rw = rw4.doubleValue();
        double hw = hw4.doubleValue();
        int srid = sridNumber.intValue();

        logger.debug("cmdPanelParams.size: {}", cmdPanelParams.size());
        // Each line writes its results into posModel at this row, so later lines can overwrite
        // columns set by earlier ones.
        for (int i = startindex; i < cmdPanelParams.size(); i++) {
          String cmdPanelParamsEle = cmdPanelParams.get(i);
          logger.debug("cmdPanbelParamsEle: {}", cmdPanelParamsEle);

          List<String> paramsForOne = ViewMetaDataUtilities.parseDeclaration(cmdPanelParamsEle);

          String geomDesc;
          // An optional fourth entry names the geometry column; for example, entries (P, Q, R,
          // GEOM) use GEOM.
          if (paramsForOne.size() > 3) {
            geomDesc = paramsForOne.get(3);
          } else {
            geomDesc = DEFAULT_GEOM_DESC;
          }

          AdditionalGeometryTableParameters additionalParameters1l = new AdditionalGeometryTableParameters(rel,
                  posModel,
                  element,
                  rw,
                  hw,
                  geomDesc,
                  srid);
          // createTable reports IOException and WFGException itself, so those errors do not stop
          // the remaining lines or rows.
          geomTableCreator.createTable(additionalParameters1l,
                  cmdPanelParamsEle);
        }
      }
    } catch (WFGException exc) {
      // A WFGException that reaches this point ends processing for all remaining rows.
      WFGClient.handleError("Keine automatische Bestimmung durch Geoverschneidung möglich", exc);
    }
  }

  /**
   * Deletes the given numbers only where no GEW_MST, GEW_PNST, GEW_GEWAESSER or history row still
   * references them, so a position shared by another row survives. An SQL failure is only logged.
   */
  private void deleteOldPos(Object[] oldPosNr) {
    String sql = "delete from gew_position p where "
            + SqlTools.toInCondition("position_nr", Arrays.asList(oldPosNr))
            + "and not exists (select 1 from gew_mst m where m.position_nr=p.position_nr) "
            + "and not exists (select 1 from gew_pnst m where m.position_nr=p.position_nr) "
            + "and not exists (select 1 from gew_gewaesser m where m.position_nr=p.position_nr) "
            + "and not exists (select 1 from gew_position_hist m where m.position_nr=p.position_nr)";
    try {
      SqlExecutor.executeCmdInTransaction(getViewContext(), sql);
    } catch (SQLException exc) {
      logger.error("Failed to delete positions.",  exc);
    }
  }

  private void doAssign() {
    try {
      ViewPanel master = getViewPanel().getMaster();
      if (master == null) {
        return;
      }

      // The rows come from the master table, not from this panel.
      int[] selected = JTables.selectedModelRowsOf(master.getJTable());
      ViewModel masterModel = master.getViewModel();

      int pNrIndex = masterModel.findColumn("POSITION_NR");
      if (pNrIndex == -1) {
        pNrIndex = masterModel.findColumn("TOP_POSITION_NR");
      }
      // The old numbers are captured before reassignment so that deleteOldPos can remove them
      // afterwards.
      Object[] pNr = new Object[selected.length]; 
      for(int i=0 ;i<selected.length; i++)
        pNr[i] = masterModel.getValueAt(selected [i], pNrIndex);

      if (myPosPanel == null) {
        makePosPanel();
      }

      // Application-modal, so setVisible(true) blocks until OK or Cancel disposes the dialog.
      JDialog dialog = new JDialog(getDialogOwner(), Dialog.ModalityType.APPLICATION_MODAL);
      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add((JPanel) myPosPanel, BorderLayout.CENTER);
      myCmdPanel.setDialog(dialog);
      dialog.pack();
      dialog.setLocationRelativeTo((JPanel) myPosPanel);
      dialog.setVisible(true);
      if (myCmdPanel.isCancelled()) {
        return;
      }

      int rw4Index = masterModel.findColumn("RW4");
      if (rw4Index == -1) {
        rw4Index = masterModel.findColumn("TOP_RW4");
      }
      int hw4Index = masterModel.findColumn("HW4");
      if (hw4Index == -1) {
        hw4Index = masterModel.findColumn("TOP_HW4");
      }
      // If either coordinate column is missing, nothing is copied, but save and the delete below
      // still run.
      if ((rw4Index != -1) && (hw4Index != -1)) {
        for (int element : selected) {
          // Every selected master row receives the same position, taken from the one row selected
          // in the dialog.
          myCmdPanel.setPosition(masterModel, element, pNrIndex, rw4Index, hw4Index);
        }
      }
      // Saving first means the master rows no longer reference the old numbers when deleteOldPos
      // checks for references.
      masterModel.save(true);
      deleteOldPos(pNr);
      master.saveSelection();
      master.clearSelection();
      master.restoreSelection();
    } catch (Exception exc) {
      // Any failure, including one from save, is reported to the user.
      Global.err(getViewContext(), "can't assign Position", exc);
    }
  }

  private void makePosPanel() {

    ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext()).viewName("GEW_POSITION");

    // Installing DialogCmdPanel here is what makes the cast below valid.
    vpg.setCmdPanel(DialogCmdPanel.class, null);

    myPosPanel = vpg.generateViewPanel();
    myPosPanel.init();

    myPosPanel.showSelectDialog();
    myCmdPanel = (DialogCmdPanel) myPosPanel.getCmdPanel();
  }
}
