/*
 * Takes a snapshot of an evaluation view into history views: one root record, one parameter record
 * and a copy of every row shown in the panel, all carrying the HIST_NR of the new root row. hist
 * runs the steps in order, and fields hold state between them, so histRoot must run first because
 * it sets myHistNr. Source view names exist only for the view OFW_AUSW_ERGEBNIS. After saving, a
 * frame opens filtered to the new history number.
 */
package ofw.ausw;

import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SnapshotHistory;
import xcnf.core.view.panel.ViewPanel;

public final class BioAuswHist implements SnapshotHistory {
  private ViewContext ctx;
  private long bdoNr;
  private String myViewName;
  private ViewModel myViewModel;
  private ViewModel myDstRootModel;
  private ViewModel myDstParamModel;
  private ViewModel myDstDataModel;
  /**
   * Read from the freshly inserted root row before any save, so it holds whatever insertRow places
   * in HIST_NR.
   */
  private Object myHistNr;
  /**
   * Optional remark written into the root record; it must be set before hist runs.
   */
  private String histBem;
  public void setHistBemerkung(String histBemerkung) {
    histBem = histBemerkung;
  }

  @Override
  public void hist(ViewPanel viewPanel, int[] selected, String params, Date currentDate, Integer benutzerNr, Set<String> recordedKeys, boolean commit) throws Exception {
    String accessProfile = ViewContexts.getAccessProfileFor(viewPanel.getViewContext());
    // Only access profiles "1", "2" and "3" may snapshot; any other gets an error dialog and
    // nothing is written.
    if (!"1".equals(accessProfile) && !"3".equals(accessProfile) && !"2".equals(accessProfile)) {
      JOptionPane.showMessageDialog(Global.getMainFrame(), "Kein Berechtigung zur Historisierung!", "Zugriffskontrolle", JOptionPane.ERROR_MESSAGE);
      return;
    }
    ctx = viewPanel.getViewContext();
    parseParams(params);
    myViewName = viewPanel.getViewDesc().getViewName();
    myViewModel = viewPanel.getViewModel();
    histRoot(currentDate, benutzerNr);
    histParams();
    histStaticData();
    // The root record is saved before the parameter and data rows that carry its HIST_NR.
    myDstRootModel.save(false);
    myDstParamModel.save(false);
    myDstDataModel.save(true);
    openViewFrame();
  }

  /**
   * Opens the root history view restricted to the new HIST_NR, without selecting its first row
   * automatically.
   */
  private void openViewFrame() {
    ViewFrame viewFrame = ViewFrameGenerator.generator(ctx)
                                            .viewName(myDstRootModel.getViewDesc().getViewName())
                                            .viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false))
                                            .andWhere("H.HIST_NR = " +  myHistNr)
                                            .generateViewFrame();
    viewFrame.setVisible(true);
  }
  /**
   * Fills the history fields before copying, so a source column with the same name would overwrite
   * them; the source must deliver a row 0 for its BDO_NR.
   */
  private void histRoot(Date currentDate, Integer benutzerNr) {
    myDstRootModel = makeDstViewModel("ofw_auswertung_hist");
    myDstRootModel.insertRow();
    myHistNr = ViewModels.getValueAt(myDstRootModel, 0, "HIST_NR");
    ViewModels.setValueAt(myDstRootModel, currentDate, 0, "HIST_DATUM");
    ViewModels.setValueAt(myDstRootModel, benutzerNr, 0, "HIST_BENUTZER_NR");
    Object value = histBem;
    ViewModels.setValueAt(myDstRootModel, value, 0, "HIST_BEMERKUNG");

    String viewName = getSrcRootViewName();
    ViewModel srcRootModel = makeSrcViewModel(viewName, "B.");
    copy(srcRootModel, 0, myDstRootModel, 0);
    Object bdoTypNr = ViewModels.getValueAt(myDstRootModel, 0, "BDO_TYP_NR");
    // For OFW_AUSW_ERGEBNIS the copied type number is replaced by 29; otherwise it stays as
    // copied.
    ViewModels.setValueAt(myDstRootModel, getBdoTyp(bdoTypNr), 0, "BDO_TYP_NR");
  }

  private void histParams() {
    String viewName = getDstParamViewName();
    myDstParamModel = makeDstViewModel(viewName);
    myDstParamModel.insertRow();
    Object value = myHistNr;
    ViewModels.setValueAt(myDstParamModel, value, 0, "HIST_NR");
    viewName = getSrcParamViewName();
    ViewModel srcParamModel = makeSrcViewModel(viewName, "A.");
    copy(srcParamModel, 0, myDstParamModel, 0);
  }

  /**
   * Copies the rows currently held by the panel's model rather than querying them again.
   */
  private void histStaticData() {
    String viewName = getDstResultViewName();
    myDstDataModel = makeDstViewModel(viewName);
    copyRows(myDstDataModel);
  }

  /**
   * Matches columns by name; a source column the destination lacks is skipped.
   */
  private static void copy(ViewModel src, int srcRow, ViewModel dst, int dstRow) {
    int columns = src.getColumnCount();
    for (int k = 0; k < columns; k++) {
      String columnName = src.getColumnName(k);
      int dstIndex = dst.findColumn(columnName);
      if (dstIndex != -1) {
        Object value = src.getValueAt(srcRow, k);
        dst.setValueAt(value, dstRow, dstIndex);
      }
    }
  }

  /**
   * HIST_NR is set before the copy, so a HIST_NR column in the source would replace it.
   */
  private void copyRows(ViewModel dst) {
    int histNrIndex = dst.findColumn("HIST_NR");
    int rows = myViewModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      int newRow = dst.insertRow();
      dst.setValueAt(myHistNr, newRow, histNrIndex);
      copy(myViewModel, i, dst, newRow);
    }
  }

  /**
   * "<bdoNr>42</bdoNr>" gives 42; a missing start tag throws, and non-numeric contents make
   * parseLong throw.
   */
  private void parseParams(String params) throws Exception {
    XmlIn in = new XmlIn(params);
    if (!in.checkStartTag("bdoNr"))
      throw new Exception("missing tag <bdoNr>: " + params);
    String nr = in.readContents();
    bdoNr = Long.parseLong(nr);
  }

  /**
   * Generates an empty model that only receives inserted rows.
   */
  private ViewModel makeDstViewModel(String viewName) {
    return ViewModelGenerator.generator(ctx)
                             .viewName(viewName)
                             .noData()
                             .generateViewModel();
  }

  /**
   * The prefix names the table alias of the source view: "B." with bdoNr 42 filters on
   * "B.BDO_NR=42".
   */
  private ViewModel makeSrcViewModel(String viewName, String prefix) {
    return ViewModelGenerator.generator(ctx)
                            .viewName(viewName)
                            .andWhere(prefix + "BDO_NR=" + bdoNr)
                            .generateViewModel();
  }

  private String getSrcRootViewName() {
    return "OFW_AUSW_ERGEBNIS".equals(myViewName)
      ? "ofw_auswertung_bio"
      : null;
  }

  private String getSrcParamViewName() {
    return "OFW_AUSW_ERGEBNIS".equals(myViewName)
      ? "OFW_AUSW_BIO"
      : null;
  }

  private Object getBdoTyp(Object bdoTypNr) {
    return "OFW_AUSW_ERGEBNIS".equals(myViewName)
      ? Integer.valueOf(29)
      : bdoTypNr;
  }

  /**
   * Gives "OFW_AUSW_BIO_HIST" for the evaluation view, otherwise "null_HIST".
   */
  private String getDstParamViewName() {
    return getSrcParamViewName() + "_HIST";
  }

  /**
   * For example "OFW_AUSW_ERGEBNIS_HIST".
   */
  private String getDstResultViewName() {
    return myViewName + "_HIST";
  }

  /**
   * Null until hist has inserted a root row, and also when access was refused.
   */
  public Object getHistNr() {
    return myHistNr;
  }
}
