/*
 * Computes a load evaluation (Fracht). makeFrame runs mFrame as a cancellable background
 * transaction. mFrame selects quality measurements and daily flow values for the chosen selection,
 * then fills a generated view with three rows per Mst and parameter. The first row holds
 * day-averaged concentrations in one column per distinct measurement day, the second the matching
 * daily flows, and the third the daily loads computed from the two rows above it, plus mean, total
 * and annual loads. The fill order matters: each row reads rows already written above it, and
 * fields such as myDates, ewStartIndex, myTage and myQm carry state between steps. Per-row
 * problems are collected in the BEMERKUNGEN column instead of ending the run, and sortViewModel
 * finally orders the rows by the keys named in the evaluation row.
 */
package gew.ausw.fracht;

import gew.ausw.AuswCmdPanel;
import gew.ausw.AuswViewPanel;
import gew.ausw.DimHandler;
import gew.ausw.IAusw;
import gew.ausw.IGueteAusw;
import gew.ausw.SelectBdoAnalyzer;
import gew.ausw.StandardGueteAusw;
import gew.gmw.ColumnDescAusw;
import gew.gmw.ColumnDescEw;
import gew.gmw.MwAdapter;
import gew.gmw.MwIndexRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import ofw.parameterPackage.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescDoubleFormat;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.DoubleFormatAdapter;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Auswertung Fracht-Berechnung
 */
public final class AuswFracht implements IAusw {
  /**
   * Runs mFrame inside a transaction of the view context and keeps the progress tracker it
   * receives, so that print and println can write to the progress dialog.
   */
  private static class Processor extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
    private final AuswFracht parent;
    private ProgressTracker progressTracker;

    public Processor(AuswFracht parent) {
      super(parent.getViewContext());
      this.parent = parent;
    }

    public ProgressTracker getProgressTracker() {
      return progressTracker;
    }

    @Override
    public Void applyInTransaction(ProgressTracker input) throws Exception {
      // Must be stored before mFrame runs, because print and println reach the tracker through
      // getProgressTracker.
      progressTracker = input;
      parent.mFrame();
      return null;
    }
  }

  private final transient Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Shared date description that parses the day strings made by Utilities.formatDate back into
   * Date values, in getIstZeitraum and compareDates.
   */
  private static final ColumnDescDate DATE_COLUMN_DESC = new ColumnDescDate(true);
  /**
   * Format description for the daily flows written by setEwDurchfluss; DOUBLE_FORMAT_DESC6 below
   * is used for the daily loads in setTagesFrachten.
   */
  public static final ColumnDescDouble DOUBLE_FORMAT_COLUMN_DESC = new ColumnDescDoubleFormat(null, "3");
  public static final ColumnDescDouble DOUBLE_FORMAT_DESC6 = new ColumnDescDoubleFormat(null, "6");
  /**
   * Dimension numbers for the flow row, the load row and the target of the concentration
   * conversion; the static block sets them once according to the system type.
   */
  private static Integer DURCHFLUSS_DIM;
  private static Integer FRACHT_DIM;
  private static Integer CONVERSION_DIM;
  /**
   * Row type codes. Each Mst and parameter gets one row of each type in this order, and the code
   * is written into the WERT column. KONZENTRATION and FRACHT also serve as default period
   * formats, and KONZENTRATION as the statistic type in getAnzahlMw.
   */
  public static final int KONZENTRATION = 1;
  public static final int DURCHFLUSS = 2;
  public static final int FRACHT = 3;
  private static final String VIEW_NAME = "OFW_AUSW_FRACHT_TPL";
  /**
   * Factors for values below BG and NG; mFrame sets both to 0.5 when the evaluation row leaves
   * them empty.
   */
  private double myFaktorBg;
  private double myFaktorNg;
  /**
   * True when MW_NG_NR is 1, 2, 3 or empty; passed to the measurement column description and
   * checked in getCurrentDate.
   */
  private boolean myUseBg;
  private Long mySelNr;
  private ViewModel myAuswModel;
  private int myAuswRow;
  private final ViewContext viewContext;
  private IGueteAusw myGueteAusw;
  private RaltanorAusw myRaltanorAusw;
  private ViewModel myFilterMwModel;
  private ViewModel myMwModel;
  private ViewModel myRaltanorModel;
  private ViewFrame myViewFrame;
  private ViewPanel myViewPanel;
  private SimpleFilterModel myViewModel;
  private ViewModel myMstMappeModel;
  private int myMstMappeMstNrIndex;
  /**
   * Mst numbers in output order; fillGuiModel writes their rows in this sequence.
   */
  private List<Long> myMstList;
  private ViewModel myParListModel;
  /**
   * Holds two entries per parameter; fillMst reads the parameter number from the second entry of
   * each pair, at index par + 1.
   */
  private List<Integer> myParList;
  private ViewModel myMstModel;
  /**
   * Maps an Mst number to its row in myMstModel; filled by makeMstModel and read by getMstRow.
   */
  private Map<Object, Integer> myMstTable;
  private DimHandler myDimHandler;
  private Integer myMedium;
  /**
   * Distinct measurement days as formatted strings in ascending order; index k belongs to view
   * column ewStartIndex + k.
   */
  private String[] myDates;
  /**
   * First view column holding a per-day value; it comes after the template columns and the virtual
   * [Einzelwerte] column.
   */
  private int ewStartIndex;
  /**
   * Length of the selected period in days, both ends included; the divisor for the annual loads
   * and the factor for the total load.
   */
  private Integer myTage;
  private Keylist myParKl;
  private ViewModel myParKurzModel;
  private int myParKurzIndex;
  private ColumnDescEw myColumnDescEw;
  /**
   * Mean flow on days that have a concentration. getFrachtGesamt2 computes it for the load row,
   * and fillRow then writes it into the flow row's MW column.
   */
  private Double myQm;
  private Processor processor;

  static {
    // Chooses the dimension numbers per system type; every system other than GEQUA uses the second
    // set.
    switch (XCNFSettings.getInstance().getSystemType()) {
      case GEQUA:
        DURCHFLUSS_DIM = 91;
        FRACHT_DIM = 146;
        CONVERSION_DIM = 138;
        break;
      default:
        DURCHFLUSS_DIM = 1040;
        FRACHT_DIM = 1348;
        CONVERSION_DIM = 1012;
        break;
    }
  }

  public AuswFracht(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  @Override
  public final ViewContext getViewContext() {
    return viewContext;
  }

  @Override
  public JInternalFrame makeFrame(ViewModel model, int row) {
    // Kept so that mFrame and the helper methods can read the settings of this evaluation row.
    myAuswModel = model;
    myAuswRow = row;
    JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog> dialog =
        JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Auswertungs-Protokoll");

    try {
      if (viewContext == null) {
        throw new IllegalStateException("Context not initialised!");
      }
      // Created before the worker starts, so that print and println find it while mFrame runs.
      processor = new Processor(this);
      // A cancellation arrives here as CancellationException and gives a null frame. An
      // ExecutionException is only logged, and whatever frame was built so far is returned.
      SwingWorkers.doInBackgroundVerboseCancellable(processor, dialog);
    } catch (CancellationException ignored) {
      logger.debug("Cancelled or interrupted.", ignored);
      return null;
    } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
      Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
    }
    // Null when mFrame returned early because no measurements were found, or failed before
    // createViewFrame.
    return myViewFrame;
  }

  /**
   * Print a message without appending a new line character.
   *
   * @param text the message
   */
  private void print(String text) {
    // Output is dropped when no processor exists yet.
    if (processor == null)
      return;
    processor.getProgressTracker().info(text, true);
  }

  /**
   * Print a message and a new line character.
   *
   * @param text the message
   */
  private void println(String text) {
    if (processor == null)
      return;
    processor.getProgressTracker().info(text);
  }

  private static void checkInterrupted() throws InterruptedException {
    // Called between the steps of mFrame, so a cancelled worker stops at the next step boundary
    // instead of finishing the whole evaluation.
    if (Thread.currentThread().isInterrupted())
      throw new InterruptedException("Interrupted.");
  }

  /**
   * Steuert GUI-relevanten Programm-Ablauf
   *
   * @throws Exception e
   */
  private void mFrame() throws Exception {
    // Every later step depends on this selection number.
    mySelNr = (Long) ViewModels.getValueAt(myAuswModel, myAuswRow, "SEL_GUETE_NR", Long.class);
    if (mySelNr == null)
      throw new UserErrorException("Selektion Güte ist null");
    Integer artProbeNr = null;
    // In GEQUA systems a load is only computed when all selected values share one sample type,
    // which is then passed on to the flow selection.
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
      // Fracht nur bei einheitlicher Probeart

      // Analyzer calls
      SelectBdoAnalyzer analyzer = new SelectBdoAnalyzer();
      analyzer.init(getViewContext(), mySelNr, "GEW_MESSWERT_GUETE");
      artProbeNr = analyzer.getUniqueArtProbeNr();
      if (artProbeNr == null)
        throw new UserErrorException("Selektion-Güte: keine einheitliche Probeart vorgegeben");
    }
    Double d = (Double) ViewModels.getValueAt(myAuswModel, myAuswRow, "FAKTOR_BG", Double.class);
    myFaktorBg = d != null ? d : 0.5;
    d = (Double) ViewModels.getValueAt(myAuswModel, myAuswRow, "FAKTOR_NG", Double.class);
    myFaktorNg = d != null ? d : 0.5;
    Integer ngCase = (Integer) ViewModels.getValueAt(myAuswModel, myAuswRow, "MW_NG_NR", Integer.class);
    // An empty MW_NG_NR counts as 1, so myUseBg is true unless a value outside 1 to 3 is set.
    switch (ngCase != null ? ngCase : 1) {
      case 1:
      case 2:
      case 3:
        myUseBg = true;
        break;
      default:
        myUseBg = false;
        break;
    }
    // Each step prints its label and then the time elapsed since the previous step, formatted by
    // Utilities.formatTimeInterval.
    long prevMillis = Calendar.getInstance().getTimeInMillis();

    checkInterrupted();
    print("Selektion Guete...  ");
    myGueteAusw = new StandardGueteAusw(getViewContext());
    // prepareSelect must run first, because the medium and the period are read from it before
    // select is called.
    myMwModel = myGueteAusw.prepareSelect(mySelNr);
    myMedium = myGueteAusw.getMedium();
    if (myMedium == null) {
      throw new UserErrorException("Selektion-Güte: kein Medium angegeben");
    }
    Date startDate = myGueteAusw.getSelStartDate();
    if (startDate == null) {
      throw new UserErrorException("Selektion-Güte: kein Datum-von angegeben");
    }
    Date endDate = myGueteAusw.getSelEndDate();
    if (endDate == null) {
      throw new UserErrorException("Selektion-Güte: kein Datum-bis angegeben");
    }
    // Row indices returned later by myGueteAusw.getMw are used against this base model.
    myMwModel = myGueteAusw.select(myFaktorBg, myFaktorNg).getBaseModel();
    long currMillis = Calendar.getInstance().getTimeInMillis();
    println(Utilities.formatTimeInterval(currMillis - prevMillis));
    prevMillis = currMillis;

    // Without measurements no frame is built, so makeFrame returns null.
    if (myMwModel.getRowCount() == 0) {
      println("Keine Messwerte gefunden: Berechnung der Frachten nicht möglich!");
      return;
    }
    // makeEwDescs drops only consecutive equal days, so it needs this ascending DATUM order to
    // produce each day once.
    myMwModel.setListenersDisabled(true);
    ViewModels.sort(myMwModel, "DATUM", true);
    myMwModel.setListenersDisabled(false);

    checkInterrupted();
    print("Selektion Durchfluss...  ");
    myRaltanorAusw = new RaltanorAusw(artProbeNr);
    Long mstMappeNr = myGueteAusw.getMstMappeNr();
    // Flow values are selected for the Mst-Mappe when one is set, otherwise for the Mst list, over
    // the same period as the quality selection.
    myRaltanorModel
        = (mstMappeNr != null) ? myRaltanorAusw.select(viewContext, mstMappeNr, startDate, endDate) :
          myRaltanorAusw.select(viewContext, myGueteAusw.getMstList(), startDate, endDate);
    myRaltanorModel = myRaltanorModel.getBaseModel();
    currMillis = Calendar.getInstance().getTimeInMillis();
    println(Utilities.formatTimeInterval(currMillis - prevMillis));
    prevMillis = currMillis;

    checkInterrupted();
    print("Berechnung ...  ");
    // The order below is required. Statistics come before the row fill, the Mst model before
    // fillGuiModel looks up names, the frame before rows are written, and myTage before the flow
    // and load rows use it.
    myDimHandler = new DimHandler(viewContext);
    Integer[] statistic = getStatistics();
    myGueteAusw.computeStatistics(statistic);
    myRaltanorAusw.computeStatistic();
    makeMstMappeModel(myGueteAusw.getMstMappeNr());
    makeParListModel(myGueteAusw.getParListNr());
    myMstList = myGueteAusw.getMstList();
    myParList = myGueteAusw.getParameterList();
    makeOthers();
    Long bdoNr = (Long) ViewModels.getValueAt(myAuswModel, myAuswRow, "BDO_NR", Long.class);
    createViewFrame(VIEW_NAME, bdoNr);
    myTage = getTage(myGueteAusw.getSelStartDate(), myGueteAusw.getSelEndDate());
    fillGuiModel();
    currMillis = Calendar.getInstance().getTimeInMillis();
    println(Utilities.formatTimeInterval(currMillis - prevMillis));
    prevMillis = currMillis;
    // Released only after fillGuiModel, because getZeitraum, setEwKonz and getAnzahlMw still read
    // it.
    myGueteAusw = null; // Aufräumen
    checkInterrupted();
    print("Sortierung ...");
    sortViewModel();
    currMillis = Calendar.getInstance().getTimeInMillis();
    print(Utilities.formatTimeInterval(currMillis - prevMillis));
    checkInterrupted();
    myViewModel.confirm();
  }

  /**
   * Füllt weitere viewModels mit Daten
   */
  private void makeOthers() {
    makeMstModel();
  }

  /**
   * Period of the whole selection; it needs myGueteAusw, so it only works until mFrame releases
   * that field.
   */
  private String getZeitraum() throws Exception {
    Date startDate = myGueteAusw.getSelStartDate();
    Date endDate = myGueteAusw.getSelEndDate();
    return formatZeitraum(startDate, endDate, FRACHT);
  }

  /**
   * Erzeugt den formatierten Ist-Zeitraum einer Messstelle
   *
   * @param mstNr mst-Nr
   * @return formatierter Zeitraum
   */
  private String getIstZeitraum(Long mstNr) {
    // Uses the first and last flow day found for the Mst, formatted by default like a
    // concentration period.
    Date startDate = myRaltanorAusw.getStartDate(mstNr);
    Date endDate = myRaltanorAusw.getEndDate(mstNr);
    return formatZeitraum(startDate, endDate, KONZENTRATION);
  }

  /**
   * Erzeugt den formatierten Ist-Zeitraum
   *
   * @param startDate start
   * @param endDate   ende
   * @return formatierter Zeitraum
   */
  private String getIstZeitraum(String startDate, String endDate) {
    // The strings come from setEwKonz and are null when no value of the row matched a day column.
    Date sDate = (Date) DATE_COLUMN_DESC.loadInitialValue(startDate);
    Date eDate = (Date) DATE_COLUMN_DESC.loadInitialValue(endDate);
    return formatZeitraum(sDate, eDate, KONZENTRATION);
  }

  /**
   * Formatiert einen Zeitraum String nach eigenen Auswahlkriterien.
   *
   * @param startDate   start
   * @param endDate     ende
   * @param defaultType Format, falls keines in der Auswertung angegeben ist
   * @return formatierter String
   */
  private String formatZeitraum(Date startDate, Date endDate, int defaultType) {
    // A format set on the evaluation row overrides the caller's default for every period column.
    Integer format = (Integer) ViewModels.getValueAt(myAuswModel, myAuswRow, "IST_ZEITRAUM_FORMAT_NR", Integer.class);
    int formatType = format == null ? defaultType : format;
    return Utilities.formatZeitraum(startDate, endDate, formatType);
  }

  private static Integer[] getStatistics() {
    return new Integer[]{4};
  }

  /**
   * Generiert das Viewframe für die Auswertung Fracht und befüllt den viewModel mit den Überschriften Parameter und MW
   * Statistiken
   *
   * @param tplView Name der Template-View
   * @param bdoNr   bdo-Nr
   */
  private void createViewFrame(String tplView, Long bdoNr) {
    // Initial row count: three rows per Mst and parameter, with two myParList entries per
    // parameter. For example, 2 Mst and 4 list entries give 2 * 4 / 2 * 3 = 12 rows.
    int rows = myMstList.size() * myParList.size() / 2 * 3;
    //Frames erzeugen
    ViewFrameGenerator vfg = ViewFrameGenerator.generator(viewContext);
    vfg.viewName(tplView);
    // Only the structure of the template view is loaded; fillGuiModel fills the rows later.
    vfg.noData(true);
    myViewModel = (SimpleFilterModel) vfg.generateViewModel();
    adjustLabels(myViewModel);

    //Spaltenbeschreibungen erzeugen
    AbstractColumnDesc[] ewCds = makeEwDescs();
    AbstractColumnDesc[] columnDescs = myViewModel.getAllColumnDescs();
    AbstractColumnDesc[] newCds = new AbstractColumnDesc[columnDescs.length + ewCds.length];
    System.arraycopy(columnDescs, 0, newCds, 0, columnDescs.length);
    System.arraycopy(ewCds, 0, newCds, columnDescs.length, ewCds.length);
    myViewModel.setColumnDesc(viewContext, newCds);
    myViewModel.init(rows);
    myViewModel.configure();
    // setEwKonz, setEwDurchfluss and getQm address day k at ewStartIndex + k.
    ewStartIndex = columnDescs.length + 1; // +1 für die Spalte [Einzelwerte]
    vfg.setViewModel(myViewModel);

    ViewPanel viewPanel = vfg.generateViewPanel();
    // Only an AuswViewPanel receives the BDO number.
    if (viewPanel instanceof AuswViewPanel) {
      ((AuswViewPanel) viewPanel).setBdoNr(bdoNr);
    }
    viewPanel.init();
    vfg.setViewPanel(viewPanel);
    myViewFrame = vfg.generateViewFrame();
    myViewPanel = myViewFrame.getViewPanel();
    // Assumes the template's command panel is an AuswCmdPanel; any other panel type makes this
    // cast throw ClassCastException.
    AuswCmdPanel cmd = (AuswCmdPanel) myViewPanel.getCmdPanel();
    cmd.setAusw(this);
  }

  public static void adjustLabels(ViewModel viewModel) {
    // Appends the unit on a new label line to the two total and the two annual load columns;
    // calling it twice on one model appends the units twice.
    AbstractColumnDesc desc = ViewModels.findColumnDesc(viewModel, "FRACHT1");
    desc.columnLabel += "\n [kg]";
    desc = ViewModels.findColumnDesc(viewModel, "FRACHT1_PA");
    desc.columnLabel += "\n [kg/a]";
    desc = ViewModels.findColumnDesc(viewModel, "FRACHT2");
    desc.columnLabel += "\n [kg]";
    desc = ViewModels.findColumnDesc(viewModel, "FRACHT2_PA");
    desc.columnLabel += "\n [kg/a]";
  }

  /**
   * Builds one column per distinct measurement day, led by a virtual [Einzelwerte] column, and
   * fills myDates in the same order.
   */
  private AbstractColumnDesc[] makeEwDescs() {
    List<String> dateList = new ArrayList<>();
    String currentDate = null;
    int datumIndex = myMwModel.findColumn("DATUM");
    int rows = myMwModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      Date date = (Date) myMwModel.getValueAt(i, datumIndex);
      String formatedDate = Utilities.formatDate(date);
      // Only consecutive duplicates are dropped; with myMwModel sorted by DATUM this yields each
      // day once. For example, days A, A, B give two day columns.
      if (currentDate == null || !currentDate.equals(formatedDate)) {
        dateList.add(formatedDate);
      }
      currentDate = formatedDate;
    }
    int size = dateList.size();
    myDates = new String[size];
    AbstractColumnDesc[] cds = new AbstractColumnDesc[1 + size];

    cds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, "Einzelwerte");
    cds[0].columnIndex = size;
    cds[0].columnLabel = "[Einzelwerte]";
    cds[0].maskLabel = cds[0].columnLabel;
    cds[0].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    cds[0].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    for (int i = 0; i < size; i++) {
      myDates[i] = dateList.get(i);
      cds[1 + i] = new ColumnDescAusw(myDates[i]);
      cds[1 + i].columnLabel = cds[1 + i].columnName;
      cds[1 + i].maskLabel = cds[1 + i].columnLabel;
      // Day columns start hidden from display, export and sorting.
      cds[1 + i].dependent = true;
      cds[1 + i].columnPresent = false;
      cds[1 + i].exportPresent = false;
      cds[1 + i].sortPresent = false;
      cds[1 + i].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
      cds[1 + i].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    }
    return cds;
  }

  /**
   * Hauptschleife
   *
   * @throws Exception
   */
  private void fillGuiModel() throws Exception {
    // Each Mst advances the shared row counter by three rows per parameter.
    int current = 0; // GUI-Zeile
    for (Long mstNr : myMstList) {
      current = fillMst(mstNr, current);
    }
  }

  private int fillMst(Long mstNr, int current) throws Exception {
    int parSize = myParList.size();
    // Steps by two because the parameter number is the second entry of each pair in myParList.
    for (int par = 0; par < parSize; par += 2) {
      Integer parameterNr = myParList.get(par + 1);
      try {
        int type = KONZENTRATION;
        // A UserErrorException only marks this row in BEMERKUNGEN, and the counter still advances,
        // so the three-row layout stays intact. Any other exception ends the whole evaluation.
        fillRow(type, current, mstNr, parameterNr);
      } catch (UserErrorException exc) {
        logger.debug("", exc);
        logMsg(current, exc.getMessage());
      }
      ++current;
      try {
        int type = DURCHFLUSS;
        fillRow(type, current, mstNr, parameterNr);
      } catch (UserErrorException exc) {
        logger.debug("", exc);
        logMsg(current, exc.getMessage());
      }
      ++current;
      try {
        int type = FRACHT;
        fillRow(type, current, mstNr, parameterNr);
      } catch (UserErrorException exc) {
        logger.debug("", exc);
        logMsg(current, exc.getMessage());
      }
      ++current;
    }
    return current;
  }

  /**
   * Einträge im Viewframe pro Messstellen-Parameter-Gewässer-Kombination
   *
   * @param type     Berechnungs-Typ
   * @param row      GUI-Row
   * @param mstNr    akt. Mst
   * @param parNr    akt. Parameter
   * @throws Exception
   */
  private void fillRow(int type, int row, Long mstNr, Integer parNr) throws Exception {
    // Mst data is written on all three rows. getGewaesser and getMstName throw a plain Exception
    // for an unknown Mst, which fillMst does not catch.
    ViewModels.setValueAt(myViewModel, getGewaesser(mstNr), row, "GEWAESSER");
    ViewModels.setValueAt(myViewModel, mstNr, row, "MST_NR");
    ViewModels.setValueAt(myViewModel, getMstName(mstNr), row, "MST_NAME");
    Double fmw, fracht, aFracht, mittlAbfluss;
    switch (type) {
      case KONZENTRATION:
        // The concentration row gets the period, parameter, medium and count; setEwKonz then fills
        // its day columns, DIMENSION and MW.
        String zr = getZeitraum();
        ViewModels.setValueAt(myViewModel, zr, row, "ZEITRAUM");
        ViewModels.setValueAt(myViewModel, KONZENTRATION, row, "WERT");
        ViewModels.setValueAt(myViewModel, parNr, row, "PARAMETER");
        ViewModels.setValueAt(myViewModel, getParKurz(parNr), row, "KURZNAME");
        ViewModels.setValueAt(myViewModel, myMedium, row, "MEDIUM");
        Integer anzahl = getAnzahlMw(mstNr, myMedium, parNr);
        ViewModels.setValueAt(myViewModel, anzahl, row, "ANZAHL");
        setEwKonz(row, mstNr, parNr);
        break;
      case DURCHFLUSS:
        // The flow row relies on the concentration row directly above it, since setEwDurchfluss
        // only fills days that have a concentration.
        String zrd = getIstZeitraum(mstNr);
        ViewModels.setValueAt(myViewModel, zrd, row, "IST_ZEITRAUM");
        ViewModels.setValueAt(myViewModel, DURCHFLUSS, row, "WERT");
        ViewModels.setValueAt(myViewModel, DURCHFLUSS_DIM, row, "DIMENSION");
        ViewModels.setValueAt(myViewModel, myTage, row, "TAGE");
        setEwDurchfluss(row, mstNr);
        break;
      case FRACHT:
        ViewModels.setValueAt(myViewModel, FRACHT, row, "WERT");
        ViewModels.setValueAt(myViewModel, FRACHT_DIM, row, "DIMENSION");
        // Must run first: getFrachtStatistic reads the daily loads written here, and
        // getFrachtGesamt1 reads the MW written right after it.
        setTagesFrachten(row);
        fmw = getFrachtStatistic(row);
        ViewModels.setValueAt(myViewModel, fmw, row, "MW");
        fracht = getFrachtGesamt1(row);
        ViewModels.setValueAt(myViewModel, fracht, row, "FRACHT1");
        if (fracht != null) {
          // Scales the period total to a year. For example, 100 kg over myTage = 73 days gives 100
          // * 365 / 73 = 500 kg/a.
          aFracht = fracht * (365D / myTage);
          ViewModels.setValueAt(myViewModel, aFracht, row, "FRACHT1_PA");
        }
        // getFrachtGesamt2 also sets myQm, which is written into the flow row below, so this call
        // must come before that write.
        fracht = getFrachtGesamt2(row);
        ViewModels.setValueAt(myViewModel, fracht, row, "FRACHT2");
        if (fracht != null) {
          aFracht = fracht * (365D / myTage);
          ViewModels.setValueAt(myViewModel, aFracht, row, "FRACHT2_PA");
        }
        ViewModels.setValueAt(myViewModel, null, row, "FRACHT3");
        // The flow row (row - 1) receives the mean flow of the sampled days in MW and the Mst's
        // flow statistic in MITTL_ABFLUSS.
        ViewModels.setValueAt(myViewModel, myQm, row - 1, "MW");
        mittlAbfluss = getMittlAbfluss(row);
        ViewModels.setValueAt(myViewModel, mittlAbfluss, row - 1, "MITTL_ABFLUSS");
        break;
      default:
        break;
    } // SWITCH
  } // fillRow

  private String getParKurz(Integer parNr) {
    // The parameter keylist is loaded once and cached. On failure the error is reported and an
    // empty name is returned, and the next call tries again because myParKl stays null.
    if (myParKl == null) {
      String name = "GEW_SL_PARAMETER";
      try {
        myParKl = viewContext.getInstance(KeylistManager.class).getKeylist(name);
        myParKurzModel = myParKl.getBaseModel();
        myParKurzIndex = myParKurzModel.findColumn("KURZNAME");
      } catch (NoSuchElementException exc) {
        Global.err(getViewContext(), "can't get keylist GEW_SL_PARAMETER", exc);
        return "";
      }
    }
    return (String) myParKurzModel.getValueAt(myParKl.getRow(parNr), myParKurzIndex);
  }

  /**
   * Eintrag der Tages-Frachten
   *
   * @param row GUI-Row
   */
  private void setTagesFrachten(int row) throws UserErrorException {
    // For each day column, the concentration comes from two rows above and the flow from one row
    // above; a day lacking either gets no load.
    Dimension transformator = new Dimension(viewContext);
    boolean missingDa = false;
    int columns = myViewModel.getColumnCount();
    for (int k = ewStartIndex; k < columns; k++) {
      MwAdapter ka = (MwAdapter) myViewModel.getValueAt(row - 2, k); // 2 Zeilen vorher
      if (ka != null) {
        Double konz = ka.getValueForCalc();
        if (konz != null) {
          // A concentration without a flow entry is skipped and reported once after the loop.
          ValueAdapter da = (ValueAdapter) myViewModel.getValueAt(row - 1, k); // 1 Zeile vorher
          if (da == null) {
            missingDa = true;
            continue;
          }
          Double durchfluss = (Double) da.getValue();
          if (durchfluss != null) {
            // The unit comes from the concentration row's DIMENSION, which setEwKonz sets to the
            // parameter's default dimension.
            Integer dim = (Integer) ViewModels.getValueAt(myViewModel, row - 2, "DIMENSION", Integer.class);
            if (dim == null) {
              throw new UserErrorException("Dimension ist null");
            }
            // Converts to CONVERSION_DIM, the unit named in the error message below; a null result
            // stops this row with a UserErrorException.
            konz = transformator.transformValue(konz, dim, CONVERSION_DIM);
            if (konz == null) {
              throw new UserErrorException("Dimension kann nicht in mg/l umgerechnet werden");
            }
            // 86.4 follows from 1 mg/l * 1 m³/s = 1 g/s and 86 400 s per day, which gives 86.4 kg.
            // For example, 2 mg/l at 0.5 m³/s gives 2 * 0.5 * 86.4 = 86.4 kg per day.
            double fr = konz * durchfluss * 86.4; // mg/l * m³/s -> kg/Tag
            Double fracht = fr;
            DoubleFormatAdapter fra = new DoubleFormatAdapter(DOUBLE_FORMAT_DESC6);
            fra.setValue(fracht);
            myViewModel.setValueAt(fra, row, k);
          }
        }
      }
    }
    if (missingDa) {
      logMsg(row, "fehlende Tagesfrachten wegen fehlender Tages-Durchfluss-Mittelwerte");
    }
  }

  /**
   * Eintrag der Konzentrations-Mittelwerte
   *
   * @param row   GUI-Row
   * @param mstNr akt. Mst
   * @throws Exception
   */
  private void setEwKonz(int row, Long mstNr, Integer parNr) throws Exception {
    // mwList holds row indices into myMwModel for this Mst, medium and parameter, expected in
    // ascending day order. An empty list leaves the row's day columns, DIMENSION and MW empty.
    List<Integer> mwList = myGueteAusw.getMw(mstNr, myMedium, parNr);
    if (mwList.isEmpty()) {
      return;
    }
    int current = 0;
    int size = mwList.size();
    Integer currentIndex = mwList.get(current);
    String currentDate = getCurrentDate(currentIndex);
    // Leading values without a usable day (see getCurrentDate) are skipped; if every value is
    // unusable, currentDate stays null and no column matches.
    while (currentDate == null && current + 1 < size) {
      ++current;
      currentIndex = mwList.get(current);
      currentDate = getCurrentDate(currentIndex);
    }

    String lastDate = null;
    Integer defaultDim = myDimHandler.getDefaultDim(myMedium, parNr);
    // Each value's dimension is checked against this default and converted to it where checkDim
    // calls for that.
    ViewModels.setValueAt(myViewModel, defaultDim, row, "DIMENSION");

    // Running state: lastK, lastIndex and lastMw describe the day being collected, tagesMittelwert
    // and tagesAnzahl hold its sum and count, and mittelWert and anzahl hold the sum and count of
    // closed day means.
    int lastK = -1;
    String startDate = null;
    String endDate = null;
    double mittelWert = 0;
    int anzahl = 0;
    double tagesMittelwert = 0;
    int tagesAnzahl = 0;
    Object lastMw = null;
    int lastIndex = -1;

    // Walks the day columns and the value list together; a column is only processed when it equals
    // the current value's day.
    for (int k = 0; k < myDates.length; k++) { // !!!---Zeiteinheit Tag---!!!
      if (!Objects.equals(myDates[k], currentDate)) {
        continue;
      }
      if (startDate == null) {
        startDate = currentDate;
        endDate = startDate;
      }

      Integer dim = (Integer) ViewModels.getValueAt(myMwModel, currentIndex, "DIMENSION_NR", Integer.class);

      // Result 2 converts the value and its BG inside myMwModel and notes this in BEMERKUNGEN;
      // every other result leaves the stored values unchanged.
      switch (myDimHandler.checkDim(dim, defaultDim)) {
        case 2:
          Double messwert = (Double) ViewModels.getValueAt(myMwModel, currentIndex, "MESSWERT", Double.class);
          ViewModels.setValueAt(myMwModel, myDimHandler.convertValue(messwert, dim, defaultDim), currentIndex, "MESSWERT");
          Double bg = (Double) ViewModels.getValueAt(myMwModel, currentIndex, "BESTIMMUNGS_GRENZE", Double.class);
          ViewModels.setValueAt(myMwModel, myDimHandler.convertValue(bg, dim, defaultDim), currentIndex, "BESTIMMUNGS_GRENZE");
          Object mwNr = ViewModels.getValueAt(myMwModel, currentIndex, "MW_NR");
          logMsg(row, "Messwert/BG von Messwert-Nr: " + mwNr + " wurde in Default-Dimension umgerechnet");
          break;

        case 3:
          Double mw = (Double) ViewModels.getValueAt(myMwModel, currentIndex, "MESSWERT", Double.class);
          myDimHandler.convertValue(mw, dim, defaultDim);
          break;
        default:
      }

      Object mw = getMesswert(currentIndex);
      if (mw != null) {
        // A further value on the same day is added to that day's sum; a new day first closes the
        // previous one.
        if (lastDate != null) {
          if (Objects.equals(lastDate, currentDate)) {
            tagesMittelwert += ((MwAdapter) mw).getValueForCalc();
            ++tagesAnzahl;
          } else {
            // Closed days must be strictly ascending; an earlier or equal day ends the whole
            // evaluation with a plain Exception.
            if (compareDates(lastDate, currentDate) >= 0) {
              throw new Exception("Keine Sortierung der Messwerte nach Datum");
            }
            // Closing a day: the day mean replaces MESSWERT of the day's first value in myMwModel,
            // that value's adapter goes into the day's column, and the mean adds to the overall
            // sum. For example, 2 and 4 on one day and 6 on the next give day means 3 and 6 and MW
            // = 4.5.
            ViewModels.setValueAt(myMwModel, tagesMittelwert / (double) tagesAnzahl, lastIndex, "MESSWERT");
            myViewModel.setValueAt(lastMw, row, ewStartIndex + lastK);
            mittelWert += tagesMittelwert / tagesAnzahl;
            ++anzahl;
            lastMw = mw;
            lastIndex = mwList.get(current);
            try {
              tagesMittelwert = ((MwAdapter) mw).getValueForCalc();
            } catch (Exception exc) {
              Global.err(getViewContext(), "", exc);
            }
            tagesAnzahl = 1;
            lastK = k;
          }
        } else {
          lastMw = mw;
          lastIndex = mwList.get(current);
          tagesMittelwert = ((MwAdapter) mw).getValueForCalc();
          tagesAnzahl = 1;
          lastK = k;
        }
        lastDate = currentDate;
        endDate = lastDate;
        // After the last value, the open day is closed the same way before the loop ends.
        if (++current >= size) {
          if (lastK != -1) {
            ViewModels.setValueAt(myMwModel, tagesMittelwert / (double) tagesAnzahl, lastIndex, "MESSWERT");
            myViewModel.setValueAt(lastMw, row, ewStartIndex + lastK);
            mittelWert += tagesMittelwert / tagesAnzahl;
            ++anzahl;
          }
          break;
        }
        currentIndex = mwList.get(current);
        currentDate = getCurrentDate(currentIndex);
        while (currentDate == null && (current + 1 < size)) {
          ++current;
          currentIndex = mwList.get(current);
          currentDate = getCurrentDate(currentIndex);
        }
        // When only values without a usable day remain, the open day is closed and the loop ends.
        if (currentDate == null) {
          if (lastK != -1) {
            ViewModels.setValueAt(myMwModel, tagesMittelwert / (double) tagesAnzahl, lastIndex, "MESSWERT");
            myViewModel.setValueAt(lastMw, row, ewStartIndex + lastK);
            mittelWert += tagesMittelwert / tagesAnzahl;
            ++anzahl;
          }
          break;
        }
        // weiterer Messwert am selben Tag: dieselbe Datumsspalte erneut bearbeiten
        if (Objects.nonNull(lastDate)) {
          if (lastDate.equals(currentDate))
            --k;
        }
      } // if nicht null
    } // for k
    if (anzahl > 0) { // nicht durch 0 teilen
      ViewModels.setValueAt(myViewModel, mittelWert / anzahl, row, "MW");
    }
    // The actual period runs from the first to the last day that received a value.
    String zeitraum = getIstZeitraum(startDate, endDate);
    ViewModels.setValueAt(myViewModel, zeitraum, row, "IST_ZEITRAUM");
  }

  /**
   * Ermittelt das Tages-Datum eines Messwertes
   *
   * @param row Messwert-Index
   * @return tages-Datum
   */
  private String getCurrentDate(int row) {
    // Decides whether a value counts, by MW_KNZ_NR, with empty treated as 0. Codes 0 and 4 need
    // MESSWERT, codes 1 and 2 need BESTIMMUNGS_GRENZE, and every other code excludes the value. An
    // excluded or incomplete value gives null instead of its day.
    Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, row, "MW_KNZ_NR", Integer.class);
    int knzNr = (mwKnzNr != null) ? mwKnzNr : 0;

    switch (knzNr) {
      case 0:
        Object mw = ViewModels.getValueAt(myMwModel, row, "MESSWERT");
        if (mw == null)
          return null;
        break;

      case 1:
        if (myUseBg) {
          Object bg = ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE");
          if (bg == null) {
            return null;
          }
        } else {
          Object ng = ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE");
          if (ng == null) {
            return null;
          }
        }
        break;

      case 2:
        Object bg = ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE");
        if (bg == null)
          return null;
        break;

      case 4:
        Object gmw = ViewModels.getValueAt(myMwModel, row, "MESSWERT");
        if (gmw == null) {
          return null;
        }
        break;
      case 3:
      case 6:
        return null;
      default:
        return null;
    }
    // The day string has the same format as myDates, so it can be compared with the column days.
    return Utilities.formatDate((Date) ViewModels.getValueAt(myMwModel, row, "DATUM", Date.class));
  }

  /**
   * Ermittelt Messwert unter Beachtung von BG/NG
   *
   * @param row Messwert-Index;
   * @return Wert
   */
  private Object getMesswert(Integer row) {
    // The column description and its renderer are created on first use and shared by all adapters.
    // They take the factors from the fields and the BG and NG styles from the evaluation row, with
    // each style defaulting to 1.
    if (myColumnDescEw == null) {
      myColumnDescEw = new ColumnDescEw();
      myColumnDescEw.setContext(myMwModel, 3);
      myColumnDescEw.setFactor(myFaktorBg, myFaktorNg, myUseBg);
      MwIndexRenderer r = new MwIndexRenderer(myMwModel, 3);
      r.setFactor(myFaktorBg, myFaktorNg);
      Integer bgStyle = (Integer) ViewModels.getValueAt(myAuswModel, myAuswRow, "MW_BG_NR", Integer.class);
      int bgst = (bgStyle != null) ? bgStyle : 1;
      Integer ngStyle = (Integer) ViewModels.getValueAt(myAuswModel, myAuswRow, "MW_NG_NR", Integer.class);
      int ngst = (ngStyle != null) ? ngStyle : 1;
      r.setStyle(bgst, ngst);
      myColumnDescEw.setRenderer(r);
    }
    MwAdapter result = new MwAdapter(myColumnDescEw);
    // The value set on the adapter is the row index in myMwModel, not the measurement itself.
    result.setValue(row);
    return result;
  }

  /**
   * Eintrag der Durchfluss-Mittelwerte
   *
   * @param row   GUI-Row
   * @param mstNr akt. Mst
   */
  private void setEwDurchfluss(int row, Long mstNr) throws UserErrorException {
    // A null list and an empty list both mean no daily flows for the Mst, and fillMst then marks
    // the flow row.
    List<Integer> mwList = myRaltanorAusw.getMw(mstNr);
    if (mwList == null) {
      throw new UserErrorException("fehlende Durchfluss-Tages-Mittelwerte");
    }
    if (mwList.isEmpty()) {
      throw new UserErrorException("fehlende Durchfluss-Tages-Mittelwerte");
    }
    int current = 0;
    int currentIndex = mwList.get(current);
    String currentDate = Utilities.formatDate((Date) ViewModels.getValueAt(myRaltanorModel, currentIndex, "DATUM", Date.class));
    boolean missingDf = false;
    int size = mwList.size();
    // The flow list and myDates are both walked forward in day order; for each day with a
    // concentration, the flow list is searched from the current position.
    for (int k = 0; k < myDates.length; k++) { // Durch die GMW-Datumsspalten // !!!---Zeiteinheit Tag---!!!
      int lastCurrent = current;
      // Days without a concentration in the row above get no flow.
      if (myViewModel.getValueAt(row - 1, ewStartIndex + k) == null) { // 1 Zeile vorher
        continue;
      }

      boolean toBeContinued = false;
      // Advances until the flow day matches. Running past the end restores the position held
      // before the search, so one missing day does not lose the flows of later days. For example,
      // with flows for days 1 and 3 and concentrations on days 1, 2 and 3, day 2 fails and resets,
      // and day 3 is then found.
      while (!myDates[k].equals(currentDate)) {
        if (++current >= size) {
          current = lastCurrent;
          currentIndex = mwList.get(current);
          currentDate = Utilities.formatDate((Date) ViewModels.getValueAt(myRaltanorModel, currentIndex, "DATUM", Date.class));
          missingDf = true;
          toBeContinued = true;
          break;
        }
        currentIndex = mwList.get(current);
        currentDate = Utilities.formatDate((Date) ViewModels.getValueAt(myRaltanorModel, currentIndex, "DATUM", Date.class));
      }
      if (toBeContinued) {
        continue;
      }

      Object mw = ViewModels.getValueAt(myRaltanorModel, currentIndex, "MESSWERT");
      DoubleFormatAdapter da = new DoubleFormatAdapter(DOUBLE_FORMAT_COLUMN_DESC);
      da.setValue(mw);
      myViewModel.setValueAt(da, row, ewStartIndex + k);
      if (++current >= size) {
        break;
      }
      currentIndex = mwList.get(current);
      currentDate = Utilities.formatDate((Date) ViewModels.getValueAt(myRaltanorModel, currentIndex, "DATUM", Date.class));
    }
    if (missingDf) {
      logMsg(row, "fehlende Tages-Durchfluss-Mittelwerte");
    }
  }

  private static int compareDates(String d1, String d2) {
    // Parses both day strings with the shared date description; the result is negative when d1 is
    // the earlier day.
    return ((Date) DATE_COLUMN_DESC.loadInitialValue(d1)).compareTo((Date) DATE_COLUMN_DESC.loadInitialValue(d2));
  }

  /**
   * Statistischer Wert über die Tages-Frachten
   *
   * @param row GUI-Row
   * @return Mittelwert der Tages-Frachten oder null
   */
  private Double getFrachtStatistic(int row) {
    // Mean over the day columns of the load row; null when no day has a load.
    double sum = 0;
    int count = 0;
    int columns = myViewModel.getColumnCount();
    for (int k = ewStartIndex; k < columns; k++) {
      ValueAdapter value = (ValueAdapter) myViewModel.getValueAt(row, k);
      if (value != null) {
        Double fracht = (Double) value.getValue();
        if (fracht != null) {
          sum += fracht;
          ++count;
        }
      }
    }
    return (count > 0) ? sum / count : null;
  }

  /**
   * Berechnung der Fracht über die Messwerte
   *
   * @param row GUI-Row
   * @return Fracht
   */
  private Double getFrachtGesamt1(int row) {
    Double mw = (Double) ViewModels.getValueAt(myViewModel, row, "MW", Double.class);
    if (mw != null) {
      // Mean daily load times the number of days. For example, 12 kg per day over 30 days gives
      // 360 kg.
      double result = myTage * mw.doubleValue();
      return result;
    }
    return null;
  }

  /**
   * Berechnung der Fracht über den Abfluss
   *
   * @param row GUI-Row
   * @return Fracht-Quer
   */
  private Double getFrachtGesamt2(int row) {
    // Assigned before any early return, so fillRow also writes a null Qm when no day has both a
    // concentration and a flow.
    myQm = getQm(row);
    if (myQm == null) {
      return null;
    }
    Long mstNr = (Long) ViewModels.getValueAt(myViewModel, row, "MST_NR", Long.class);
    Double q = myRaltanorAusw.getStatistic(mstNr);
    if (q == null) {
      return null;
    }
    Double fracht1 = (Double) ViewModels.getValueAt(myViewModel, row, "FRACHT1", Double.class);
    if (fracht1 == null) {
      return null;
    }

    // Scales the total load by the Mst's flow statistic over the mean flow of the sampled days.
    // For example, 360 kg with q = 6 and Qm = 4 gives 540 kg.
    double fq = fracht1 * (q / myQm);
    return fq;
  }

  /**
   * Mittlerer Abfluss der Messstelle
   *
   * @param row GUI-Row
   * @return mittlerer Abfluss
   */
  private Double getMittlAbfluss(int row) {
    Long mstNr = (Long) ViewModels.getValueAt(myViewModel, row, "MST_NR", Long.class);
    return myRaltanorAusw.getStatistic(mstNr);
  }

  /**
   * Durchflussmengen Qm([m³/s])
   *
   * @param row GUI-Row
   * @return Qm
   */
  private Double getQm(int row) {
    // Averages only flows on days that also have a concentration, so Qm describes the sampled
    // days. For example, flows 2, 4 and 6 with concentrations only on the first two days give 3.
    double result = 0;
    int count = 0;
    for (int k = 0; k < myDates.length; k++) {
      Object konz = myViewModel.getValueAt(row - 2, k + ewStartIndex); // 2 Zeilen vorher
      if (konz != null) {
        ValueAdapter value = (ValueAdapter) myViewModel.getValueAt(row - 1, k + ewStartIndex); // 1 Zeile vorher
        if (value != null) {
          Double v = (Double) value.getValue();
          if (v == null) {
            continue;
          }
          result += v;
          ++count;
        }
      }
    }
    return (count > 0) ? result / (double) (count) : null;
  }

  /**
   * Zählt die Tage zwischen zwei Datum, beide einschließlich
   *
   * @param startDate Start
   * @param endDate   end
   * @return Anzahl der Tage
   */
  private static Integer getTage(Date startDate, Date endDate) {
    // Steps one calendar day at a time from start to end and adds one so both ends count. For
    // example, 30 Dec to 1 Jan takes two steps and returns 3. The start must not lie after the
    // end, because the loop only moves forward.
    Calendar cal = Calendar.getInstance();
    cal.setTime(endDate);
    int endYear = cal.get(Calendar.YEAR);
    int endDay = cal.get(Calendar.DAY_OF_YEAR);
    cal.setTime(startDate);
    int year = cal.get(Calendar.YEAR);
    int day = cal.get(Calendar.DAY_OF_YEAR);
    int count = 0;
    // Comparing year and day of year instead of milliseconds ignores the time of day.
    while (year != endYear || day != endDay) {
      cal.add(Calendar.DAY_OF_YEAR, 1);
      year = cal.get(Calendar.YEAR);
      day = cal.get(Calendar.DAY_OF_YEAR);
      count++;
    }
    return count + 1;
  }

  /**
   * Ermittelt Gewässer zu einer Messstelle
   *
   * @param mstNr akt. Mst
   * @return Gewässer-Nr
   */
  private Object getGewaesser(Long mstNr) throws Exception {
    // An unknown Mst makes getMstRow throw a plain Exception, which ends the evaluation.
    int rowIndex = getMstRow(mstNr);
    return ViewModels.getValueAt(myMstModel, rowIndex, "GEW_NR");
  }

  private int getMstRow(Long mstNr) throws Exception {
    Integer rowIndex = myMstTable.get(mstNr);
    if (rowIndex == null) {
      throw new Exception("Mst-Nr. " + mstNr + " nicht gefunden");
    }
    return rowIndex;
  }

  /**
   * Ermittelt Namen einer Messstelle
   *
   * @param mstNr akt. Mst
   * @return Name
   */
  private Object getMstName(Long mstNr) throws Exception {
    int rowIndex = getMstRow(mstNr);
    return ViewModels.getValueAt(myMstModel, rowIndex, "NAME");
  }

  /**
   * Erzeugt Anzahl der Messwerte
   *
   * @param mst       akt. Mst
   * @param medium    akt. Medium
   * @param parameter akt. Parameter
   * @return Anzahl
   */
  private Integer getAnzahlMw(Long mst, Integer medium, Integer parameter) throws Exception {
    // Passes the KONZENTRATION code as the statistic type; a missing statistic counts as 0.
    Number n = (Number) myGueteAusw.getStatistic(mst, medium, parameter, KONZENTRATION);
    return (n == null) ? 0 : n.intValue();
  }

  /**
   * Sortierung des Ausgabe-Dokuments
   */
  @Override
  public void sortViewModel() {
    // ZEILEN holds sort key names separated by whitespace. An empty value leaves the order
    // unchanged, and unknown names are ignored.
    String sortRows = Objects.toString(ViewModels.getValueAt(myAuswModel, myAuswRow, "ZEILEN"), "");

    List<String> col = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(sortRows);
    while (tokenizer.hasMoreTokens()) {
      col.add(tokenizer.nextToken());
    }
    int parlistParameterNrIndex = (myParListModel == null) ? -1 : (myParListModel.findColumn("PARAMETER_NR"));
    int size = col.size();
    // Keys are applied from last to first, so the first listed key is sorted last and decides the
    // final order.
    for (int i = size - 1; i >= 0; i--) {
      String sortName = col.get(i);
      if ("Mst-Mappe".equals(sortName)) {
        if (myMstMappeModel != null) {
          // MST_NR is sorted by the order of the Mst-Mappe model; without a Mst-Mappe a warning is
          // shown and the rows are sorted by MST_NAME instead.
          myViewModel.setSortModel(ViewModels.findColumn(myViewModel, "MST_NR"), myMstMappeModel, myMstMappeMstNrIndex);
          ViewModels.sort(myViewModel, "MST_NR", true);
        } else {
          JOptionPane.showMessageDialog(Global.getMainFrame(),
              "<html>Die Zeilen-Sortierung kann nicht nach " + sortName + " erfolgen,<br>da keine " + sortName + " in der Selektion angegeben ist.<br>Die Sortierung erfolgt stattdessen nach dem Mst-Namen!</html>",
              "Warnung",
              JOptionPane.WARNING_MESSAGE);
          ViewModels.sort(myViewModel, "MST_NAME", true);
        }
      } else if ("Parameter-Liste".equals(sortName)) {

        if (myParListModel != null) {
          // PARAMETER is sorted by the parameter list model when one exists; otherwise a warning
          // is shown and the plain PARAMETER sort is used.
          myViewModel.setSortModel(ViewModels.findColumn(myViewModel, "PARAMETER"), myParListModel, parlistParameterNrIndex);
          ViewModels.sort(myViewModel, "PARAMETER", true);
        } else {
          JOptionPane.showMessageDialog(Global.getMainFrame(),
              "<html>Die Zeilen-Sortierung kann nicht nach " + sortName + " erfolgen,<br>da keine " + sortName + " in der Selektion angegeben ist.<br>Die Sortierung erfolgt stattdessen nach dem Parameter-Langnamen!</html>",
              "Warnung",
              JOptionPane.WARNING_MESSAGE);
          ViewModels.sort(myViewModel, "PARAMETER", true);
        }
      } else if ("Fließgewässer".equals(sortName)) {
        ViewModels.sort(myViewModel, "GEWAESSER", true);
      }
    }
  }

  @Override
  public ViewModel getEwModel() {
    // On the first call, builds a separate quality selection from the stored selection and factors
    // and caches it. On failure the error is reported, null is returned, and the next call tries
    // again.
    if (myFilterMwModel == null) {
      try {
        IGueteAusw ausw = new StandardGueteAusw(getViewContext());
        ausw.prepareSelect(mySelNr);
        myFilterMwModel = ausw.select(myFaktorBg, myFaktorNg);
      } catch (Exception exc) {
        Global.err(getViewContext(), "can't get Einzelwerte", exc);
      }
    }
    return myFilterMwModel;
  }

  @Override
  public Integer getSeenTyp() {
    return null;
  }

  @Override
  public boolean hasVolLink() {
    // Only works after createViewFrame has set myViewPanel.
    return myViewPanel.getLinkDesc("VOL") != null;
  }

  private void makeMstMappeModel(Object mstMappeNr) {
    // Loaded for sortViewModel; the number goes into the where clause as its text.
    myMstMappeModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_ZT_MST_MAPPE_MST", "ZT.BDO_NR=" + mstMappeNr);
    myMstMappeMstNrIndex = myMstMappeModel.findColumn("MST_NR");
  }

  private void makeParListModel(Object parListNr) {
    String clause = "ZT.BDO_NR=" + parListNr;
    myParListModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_PARLISTE_PAR", clause);
  }

  private void makeMstModel() {
    // Indexes the Mst rows by MST_NR for getMstRow; a repeated MST_NR keeps its last row.
    myMstModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_MST_AUSW", getMstWhereClause());
    myMstTable = new HashMap<>();
    int rows = myMstModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      Object mstNr = ViewModels.getValueAt(myMstModel, i, "MST_NR");
      myMstTable.put(mstNr, i);
    }
  }

  private String getMstWhereClause() {
    // An empty Mst list yields no where clause at all.
    if (myMstList.isEmpty()) {
      return null;
    }
    StringBuilder whereBuilder = new StringBuilder();
    SqlTools.appendInCondition(whereBuilder, "MST.MST_NR", myMstList);
    return whereBuilder.toString();
  }

  /**
   * Errormeldungen im Protokoll, gebrochenes Datum etc.
   *
   * @param row GUI-Row
   * @param msg Meldung
   */
  private void logMsg(int row, String msg) {
    // Messages for a row accumulate line by line in BEMERKUNGEN; only the first message also sets
    // the PRB flag.
    String oldMsg = (String) ViewModels.getValueAt(myViewModel, row, "BEMERKUNGEN", String.class);
    if (oldMsg != null) {
      msg = oldMsg + '\n' + msg;
    } else {
      ViewModels.setValueAt(myViewModel, Boolean.TRUE, row, "PRB");
    }
    ViewModels.setValueAt(myViewModel, msg, row, "BEMERKUNGEN");
  }

}

// EOF
