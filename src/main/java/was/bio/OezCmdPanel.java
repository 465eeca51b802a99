/*
 * Recalculates derived assessment classes for the selected rows of a view. init adds a button
 * whose action calls doRefresh, which runs refresh once for the current columns and then again for
 * the ALT_ columns. For each row refresh copies class values into ZK_SAP and ZK_VER, resolves a
 * degradation class through a fallback chain of columns, and writes the largest as the overall
 * class; under the GEQUA system type the overall class comes from updateGequaGesamtKlasse instead.
 * The system type from XCNFSettings also selects a final type-specific step.
 */
package was.bio;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class OezCmdPanel extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;

  public void init() {
    ActionHandler actionHandler = getViewPanel() != null ? getViewPanel().getActionHandler() : null;
    Action refreshAction = new AbstractAction(getMzbButtonText()) {
      private static final long serialVersionUID = 1L;

      @Override
	public void actionPerformed(ActionEvent evt) {
        doRefresh(getViewPanel());
      }
    };
    // The action is registered with the handler only for an editable view that has one; otherwise
    // the button is still added but disabled.
    boolean editable = getViewPanel() != null && getViewPanel().getViewDesc().isEditable();

    if (editable && actionHandler != null)
      actionHandler.add(refreshAction,64);
    else
      refreshAction.setEnabled(false);
    XJButton refreshButton = new XJButton();
    refreshButton.setAction(refreshAction);
    add(refreshButton);
  }

  protected String getMzbButtonText() {
    return "ZK MZB aktualisieren";
  }

  static void doRefresh(ViewPanel viewPanel) {
    refresh(viewPanel, false);
    refresh(viewPanel, true);
  }

  private static void refresh(ViewPanel viewPanel, boolean alt) {
    int selected[] = JTables.selectedModelRowsOf(viewPanel.getJTable());
    refresh(viewPanel.getViewModel(), alt, selected);
  }

  /**
   * Fallback order for the current pass: ZK_DEGRADATION_EXPERTE_GES, ZK_DEGRADATION_EXPERTE,
   * ALT_ZK_DEGRADATION_VERSCH, ZK_DEGRADATION_GES, HMWB_ZK_DEGRADATION, ZK_DEGRADATION; for the
   * ALT_ pass: ALT_ZK_DEGRADATION_EXPERTE, ALT_ZK_DEGRADATION_VERSCH, ALT_ZK_DEGRADATION. The
   * first non-null value wins, and null means none of them has one.
   */
  private static Integer retrieveZkDegradation(ViewModel viewModel, int row, boolean alt) {
    Integer zkDegradation = ViewModels.getValueAtQuietly(viewModel, row,
        alt ? "ALT_ZK_DEGRADATION_EXPERTE" : "ZK_DEGRADATION_EXPERTE_GES", Integer.class);

    if (zkDegradation == null && !alt)
      zkDegradation = (Integer) ViewModels.getValueAt(viewModel, row, "ZK_DEGRADATION_EXPERTE", Integer.class);
    if (zkDegradation == null)
      zkDegradation = ViewModels.getValueAtQuietly(viewModel, row, "ALT_ZK_DEGRADATION_VERSCH", Integer.class);
    if (zkDegradation == null)
      zkDegradation = ViewModels.getValueAtQuietly(viewModel, row,
          alt ? "ALT_ZK_DEGRADATION" : "ZK_DEGRADATION_GES", Integer.class);
    if (zkDegradation == null && !alt)
      zkDegradation = Optional.ofNullable(ViewModels.getValueAtQuietly(viewModel, row, "HMWB_ZK_DEGRADATION", Integer.class))
        .orElseGet(() -> (Integer) ViewModels.getValueAt(viewModel, row, "ZK_DEGRADATION", Integer.class));
    return zkDegradation;
  }

  /**
   * Works only when all four class columns exist. It counts the S, D and V classes within 1..5;
   * with at least two, ZK_GES becomes the highest of them, otherwise 7. Example: S=2, D=4, V=null
   * gives count 2 and ZK_GES 4; S=3 alone gives 7.
   */
  private static void updateGequaGesamtKlasse(ViewModel viewModel, int row) {
    if (Stream.of("S_KLASSE_FINAL", "D_KLASSE_FINAL", "V_KLASSE_FINAL", "ZK_GES")
      .map(viewModel::findColumn)
      .anyMatch(i -> i < 0))
    {
      return;
    }
    int count = 0;
    Integer sKlasse = (Integer) ViewModels.getValueAt(viewModel, row, "S_KLASSE_FINAL", Integer.class);
    if (sKlasse != null && sKlasse >= 1 && sKlasse <= 5)
      count++;
    Integer dKlasse = (Integer) ViewModels.getValueAt(viewModel, row, "D_KLASSE_FINAL", Integer.class);
    if (dKlasse != null && dKlasse >= 1 && dKlasse <= 5)
      count++;
    Integer vKlasse = (Integer) ViewModels.getValueAt(viewModel, row, "V_KLASSE_FINAL", Integer.class);
    if (vKlasse != null && vKlasse >= 1 && vKlasse <= 5)
      count++;
    Integer zkGesValue;
    if (count >= 2) {
      int gesamtKlasse = 1;
      if (sKlasse != null && sKlasse > gesamtKlasse && sKlasse <= 5)
        gesamtKlasse = sKlasse;
      if (dKlasse != null && dKlasse > gesamtKlasse && dKlasse <= 5)
        gesamtKlasse = dKlasse;
      if (vKlasse != null && vKlasse > gesamtKlasse && vKlasse <= 5)
        gesamtKlasse = vKlasse;
      zkGesValue = gesamtKlasse;
    } else
      zkGesValue = 7;
    ViewModels.setValueAt(viewModel, zkGesValue, row, "ZK_GES");
  }

  public static void refresh(ViewModel viewModel, boolean alt, int ...selected) {
    // The ALT_ pass needs ALT_ZK_DEG, and both passes need ZK_DEG and ZK_GES; otherwise no row is
    // changed.
    if (alt && viewModel.findColumn("ALT_ZK_DEG") == -1)
      return;
    if (Stream.of("ZK_DEG", "ZK_GES")
        .map(viewModel::findColumn)
        .anyMatch(i -> i < 0))
    {
      return;
    }
    for (int row : selected) {
      // max collects the highest class within 1..5 from the expert or type class and the AQEM
      // class, then the degradation class without that upper limit; it starts at 0, so a row with
      // none of them gets 0.
      int max = 0;

      Integer klasse = (Integer) Optional.ofNullable((Integer)ViewModels.getValueAt(viewModel, row, "KLASSE_EXPERT", Integer.class))
        .orElseGet(() -> (Integer) ViewModels.getValueAt(viewModel, row, "KLASSE_TYP", Integer.class));
      ViewModels.setValueAt(viewModel, klasse, row, "ZK_SAP");
      if (klasse != null && klasse <= 5 && klasse > max)
        max = klasse;
      Integer sKlasseAqem = (Integer) Optional.ofNullable((Integer)ViewModels.getValueAt(viewModel, row, "S_KLASSE_AQEM_EXPERT", Integer.class))
        .orElseGet(() -> (Integer) ViewModels.getValueAt(viewModel, row, "S_KLASSE_AQEM", Integer.class));
      ViewModels.setValueAt(viewModel, sKlasseAqem, row, "ZK_VER");
      if (sKlasseAqem != null && sKlasseAqem <= 5 && sKlasseAqem > max)
        max = sKlasseAqem;

      Integer zkDegradation = retrieveZkDegradation(viewModel, row, alt);
      // In the ALT_ pass a degradation of 1 is stored as 2 in ALT_ZK_DEG, while max still takes
      // the unmapped value.
      Integer zkDegValue = alt && zkDegradation !=null && zkDegradation == 1 ? Integer.valueOf(2) : zkDegradation;
      ViewModels.setValueAt(viewModel, zkDegValue, row, alt ? "ALT_ZK_DEG" : "ZK_DEG");
      // With no ALT_ degradation the ALT_ overall columns are cleared instead of computed.
      if (alt && zkDegradation == null) {
        ViewModels.setValueAt(viewModel, null, row,"ALT_ZK_EXP");
        ViewModels.setValueAt(viewModel, null, row, "ALT_ZK_GES");
        ViewModels.setValueAt(viewModel, null, row, "ALT_ZK_BEGR");
      } else {
        if (zkDegradation != null && zkDegradation > max)
          max = zkDegradation;
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
          if (alt && max == 1) // 1=keine Degradation
            max = 2;         //  2=keine Begründung
          // Example: class 3, AQEM 4, degradation 2 give max 4, written to ZK_GES; in the ALT_
          // pass with degradation 1 the same row gets ALT_ZK_DEG 2 and ALT_ZK_GES 4.
          ViewModels.setValueAtQuietly(viewModel, max >= 0 ? max : null, row, alt ? "ALT_ZK_GES" : "ZK_GES");
        } else
          updateGequaGesamtKlasse(viewModel, row);
      }

      // This step runs in both passes and writes current columns: under FISGEW ZK_GESAMT takes
      // ZK_EXP or else ZK_GES, and under GEQUA an expert degradation of 0 replaces ZK_GES with
      // ZK_SAP, overriding what updateGequaGesamtKlasse wrote.
      switch (XCNFSettings.getInstance().getSystemType())
      {
        case FISGEW: {
          Object zkExp = ViewModels.getValueAt(viewModel, row, "ZK_EXP");
          if (zkExp == null)
            zkExp = ViewModels.getValueAt(viewModel, row, "ZK_GES");
          ViewModels.setValueAt(viewModel, zkExp, row, "ZK_GESAMT");
          break;
        }
        case GEQUA: {
          Integer exp = Optional.ofNullable(ViewModels.getValueAtQuietly(viewModel,
                                                                row,
                                                                "ZK_DEGRADATION_EXPERTE_GES",
                                                                Integer.class))
                          .orElseGet(() -> (Integer) ViewModels.getValueAt(viewModel,
                                                                row,
                                                                "ZK_DEGRADATION_EXPERTE",
                                                                Integer.class));
          if (exp !=null && exp == 0) {
            Object val = ViewModels.getValueAt(viewModel, row,"ZK_SAP");
            ViewModels.setValueAt(viewModel,val, row, "ZK_GES");
          }
          break;
        }
      }
    }
  }

}
