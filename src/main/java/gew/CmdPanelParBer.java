/*
 * Provides the command buttons of the parameter-formula view (gew_par_ber) and works on the rows
 * selected in its table. The syntax check builds a Formel per selected row and stops at the first
 * row whose calculator fails or has no parameter number. The Messgrößen button parses each
 * selected non-script formula, gathers target and source parameter numbers, and opens
 * GEW_PARAMETER filtered to them. Each action first calls checkForSaveOnClose and does nothing
 * when it returns true. On the first error each action selects the failing row, shows a dialog and
 * stops.
 */
package gew;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.parber.Formel;
import wfis.parber.FormelModel;
import wfis.parber.GroovyCheckerParBer;
import wfis.parber.MesswertBerechner;
import wfis.parber.ParamDimHandler;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Für gew_par_ber
 */
public final class CmdPanelParBer extends AbstractCmdPanel {
  private static final long serialVersionUID      = 1L;
  private static final Logger logger              = LoggerFactory.getLogger(CmdPanelParBer.class);
  private static final String SYNTAX_ERROR        = "Syntax-Fehler";

  public CmdPanelParBer() {
    super();
  }

  /**
   * Only the check and show buttons are placed in the panel, so doTest is reachable only through
   * btnTest, which is created but never added.
   */
  public void init() {
    JButton btnCheck = new XJButton("Syntax-Prüfung");
    btnCheck.addActionListener(e -> doCheck());
    JButton btnShow = new XJButton("Messgrößen");
    btnShow.addActionListener(e -> doShow());
    // der Test-Button wird nicht angezeigt
    JButton btnTest = new XJButton("Test");
    btnTest.addActionListener(e -> doTest());

    JPanel btnPanel = new JPanel();
    btnPanel.add(btnCheck);
    btnPanel.add(btnShow);

    setLayout(new BorderLayout());
    add(btnPanel, BorderLayout.CENTER);
  }

  /**
   * Probiert jeden in der View selektierten Eintrag
   */
  private final void doCheck() {
    // A true result from checkForSaveOnClose aborts the check before any row is read.
    if (getViewPanel().checkForSaveOnClose()) { return; }
    ViewModel viewModel = getViewPanel().getViewModel();
    JTable jtable = getViewPanel().getJTable();
    // Rows are model indices, so they can be passed straight to the view model and to Formel.
    int[] selectedRows = JTables.selectedModelRowsOf(jtable);

    // The formula model and dimension handler are built once and shared by every Formel in the
    // loop.
    final FormelModel formelModel = new FormelModel(viewModel);
    final ParamDimHandler pdh = new ParamDimHandler(getViewContext());
    // The Groovy checker is set up for GEW_PAR_BER once before the loop, not per row.
    GroovyCheckerParBer.initialiseForView(getViewContext().getDataSource(), "GEW_PAR_BER");
    for (int viewRow : selectedRows) {
      Formel formel = new Formel(getViewContext(), pdh, formelModel, viewRow, null);
      try {
        MesswertBerechner berechner = formel.getBerechner();
        // A calculator that builds but reports parameter number 0 is treated as a failed check,
        // like an exception.
        if (berechner.getParamNr() == 0) {
          throw new IllegalArgumentException("ParameterNr must be set in the init() method.");
        }
      }
      catch (Exception exc) {
        Loggers.logHandledThrowable(logger, exc);
        // The failing row is selected so the user sees which entry caused the dialog.
        JTables.selectViewRowOf(jtable, viewRow, true);
        String msg = exc.getMessage();
        // Stacktracezeilen weg
        msg = msg.replaceAll("[ \\t]+at [^\\n]+\\n", "");
        msg = msg.replaceAll("[ \\t]+... [0-9]+ more\\n", "");
        // Collapses the blank lines left behind by the removals into single line breaks.
        msg = msg.replaceAll("\\n[ \\t]?\\n", "\n");
        JOptionPane.showMessageDialog(Global.getMainFrame(), msg, SYNTAX_ERROR, JOptionPane.ERROR_MESSAGE);
        // The first failing row ends the whole check, so later rows are not tested and no success
        // message appears.
        return;
      }
      finally {
        // Runs on success and also on the early return, so every Formel built is destroyed.
        formel.destroy();
      }
    } /* for( selektierte Eintrage */
    // The success dialog needs at least one selected row and is reached only when no row failed.
    if (selectedRows.length > 0) {
      JOptionPane.showMessageDialog(Global.getMainFrame(), "Für alle markierten Einträge erfolgreich!", //$NON-NLS-1$ //$NON-NLS-2$
          "Syntax-Prüfung", JOptionPane.INFORMATION_MESSAGE);//$NON-NLS-1$
    }
  }

  /**
   * Zeigt die an den selektierten PAR-Formeln beteiligten Messgrößen
   * (Ziel- und Quellparameter) in der View GEW_PARAMETER an.
   */
  private final void doShow() {
    if (getViewPanel().checkForSaveOnClose()) { return; }
    ViewModel viewModel = getViewPanel().getViewModel();
    // Column indices are looked up by name once and reused for each selected row.
    int formelNr = viewModel.findColumn("FORMEL");
    int mediumNr = viewModel.findColumn("MEDIUM_NR");
    int scriptNr = viewModel.findColumn("SCRIPT");
    JTable jtable = getViewPanel().getJTable();
    int[] selectedRows = JTables.selectedModelRowsOf(jtable);
    boolean first = true;
    StringBuilder buf = new StringBuilder();
    // One interpreter is reused for all rows; each parseFormel call sets the results read by
    // getSrcParams and getDstParam.
    ParBerFormelInterpreter parser = new ParBerFormelInterpreter(getViewContext());
    for (int row : selectedRows) {
      String formelS = (String) viewModel.getValueAt(row, formelNr);
      Integer medium = (Integer) viewModel.getValueAt(row, mediumNr);
      String scriptS = (String) viewModel.getValueAt(row, scriptNr);
      // Rows with a SCRIPT value are skipped and add nothing to the filter.
      if (scriptS == null) { // => PAR-Formeln
        try {
          // A missing medium is raised as an exception so it ends up in the same error dialog as a
          // parse error.
          if (medium == null) { throw new IllegalStateException("Medium ist null"); }
          parser.parseFormel(formelS, medium);
          int[] srcPNrs = parser.getSrcParams();
          int dstNr = parser.getDstParam();
          // A formula without source parameters contributes nothing, not even its target number.
          if (srcPNrs.length > 0) {
            addWhere(buf, dstNr, srcPNrs, first);
            // Once any numbers have been written, later calls to addWhere put a comma before their
            // numbers.
            first = false;
          }
        }
        catch (Exception exc) {
          Loggers.logHandledThrowable(logger, exc);
          JTables.selectViewRowOf(jtable, row, true);
          JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), SYNTAX_ERROR, JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
    }
    // first is still true when no formula added numbers, and then no view is opened.
    if (!first) { // => es existieren PAR-Formeln
      // For target 5 with sources 3,4 and target 7 with source 2, this gives "P.PARAMETER_NR in
      // (5,3,4,7,2)"; repeated numbers stay in the list.
      String where = "P.PARAMETER_NR in (" + buf.toString() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      ViewContext viewContext = getViewContext();
      ViewFrameGenerator.generator(viewContext)
        .viewName("GEW_PARAMETER") //$NON-NLS-1$
        .andWhere(where)
        .viewModifier((viewCtxt, viewDsc) -> {
            // The new view opens without a preselected first row.
            viewDsc.setSelectFirst(false);
        })
        .generateViewFrame().setVisible(true);
    }
  } // doShow

  /**
   * Parst die selektierten Formeln und berechnet sie testweise mit festen
   * Werten; das Ergebnis wird nur im Trace-Log ausgegeben.
   */
  private final void doTest() {
    if (getViewPanel().checkForSaveOnClose()) { return; }
    ViewModel viewModel = getViewPanel().getViewModel();
    int formelNr = viewModel.findColumn("FORMEL");
    int mediumNr = viewModel.findColumn("MEDIUM_NR");
    JTable jtable = getViewPanel().getJTable();
    int[] selectedRows = JTables.selectedModelRowsOf(jtable);
    ParBerFormelInterpreter parser = new ParBerFormelInterpreter(getViewContext());
    for (int row : selectedRows) {
      String formel = (String) viewModel.getValueAt(row, formelNr);
      Integer medium = (Integer) viewModel.getValueAt(row, mediumNr);
      try {
        if (medium == null) { throw new Exception("Medium ist null"); }
        parser.parseFormel(formel, medium);
        // Fixed input values {1, 2, 3} are used for every formula.
        double[] w = { 1, 2, 3 };
        // calculate only runs when trace logging is enabled, so with trace off this checks parsing
        // alone.
        if (logger.isTraceEnabled()) { logger.trace("result: {}", parser.calculate(w)); }
      }
      catch (Exception exc) {
        Loggers.logHandledThrowable(logger, exc);
        JTables.selectViewRowOf(jtable, row, true);
        JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), SYNTAX_ERROR, JOptionPane.ERROR_MESSAGE);
        return;
      }

    }
  } // doTest

  /**
   * Appends the target number and then every source number, comma separated. The first flag
   * decides whether a comma is written before them. Example: dst 5, src {3,4}, first true gives
   * "5,3,4".
   */
  private static void addWhere(StringBuilder buf, int dstNr, int[] srcNr, boolean first) {
    if (!first) {
      buf.append(',');
    }
    buf.append(dstNr);
    for (int nr : srcNr) {
      buf.append(',').append(nr);
    }
  }
}
