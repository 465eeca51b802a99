/*
 * Shared base for the UBA exports. It holds the view context, loads the measurement/quality model
 * for a selection, builds an output model for an export number, and offers helpers for
 * determination limits, unit conversion and remarks. The context must be set before init or
 * loadGewMesswertGuete, because both build views through it. After loading, the UBA parameters of
 * the first row's medium are indexed by parameter number. fillBestimmungsGrenzeMap then keeps one
 * limit per parameter, and getBG picks between the row's limit, the UBA limit and that map
 * according to the system type. checkSize and logBem keep values within column widths and record
 * each cut in the row's remarks.
 */
package ofw.ubaPackage;

import com.google.common.base.Suppliers;

import gew.ausw.AuswGuete;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import ofw.parameterPackage.Dimension;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.ViewQuery;

public abstract class UbaExportBasic {

  /*
   * Context
   */
  private ViewContext context;

  /*
   * store dim converter supplier to avoid repeating instantiation
   */
  private final Supplier<Dimension> dimConverterSupplier = Suppliers.memoize(() -> new Dimension(getViewContext()));

  /*
   * Beinhaltet die UBA-Parameter des Mediums
   */
  protected UbaParameter ubaParameter;

  /*
   * Anzahl der Auffuellzeichen für ein Feld
   */
  protected int myAnzahlAuffuellZeichen;

  /**
   * Beinhaltet je Parameter die minimale bzw. maximale BG (ermittelt aus dem Messwert-Modell)
   */
  private final Map<Integer, Double> bestimmungsGrenzeMap = new HashMap<>();

  /**
   * Map, welche von der MST_NR auf die LAWA_MST zugreifen kann
   */
  protected Map<Long, String> lawaMstMap;

  /*
   * Modell für Messwerte bzw. Gueteparameter
   */
  protected ViewModel messwertGueteModel;

  /*
  * Modell für die Ausgabe der Werte
  */
  protected ViewModel exportOutputModel;


  /**
   * Setter für ViewContext
   *
   * @param context
   */
  void setViewContext(ViewContext context) {
    this.context = context;
  }

  /**
   * Erstellt das Ausgabe-Modell
   *
   * @param exportNr
   * @param ubaExportViewName
   * @return
   */
  boolean init(Long exportNr, String ubaExportViewName) {
    // The output model is filtered to this export number; the method always returns true.
    exportOutputModel = ViewModelGenerator.generator(context)
        .viewName(ubaExportViewName)
        .andWhere("EXPORT_NR=" + exportNr)
        .noData()
        .generateViewModel();
    return true;
  }

  /**
   * Füllt das Messwert/guete-Modell
   *
   * @param selektionNr
   * @param validBgNr
   */
  void loadGewMesswertGuete(Long selektionNr, Long validBgNr) {
    // When a valid-BG number is given, the panel is generated with noData(true), and its rows come
    // from fillMesswertGueteModelWithValidBgs instead of silentSelection.
    ViewPanel gewMesswertGuetePanel = ViewPanelGenerator.generator(context)
        .viewName("GEW_MESSWERT_GUETE")
        .andWhere("(MW_KNZ_NR is null or MW_KNZ_NR in (0,1,2,4))")
        .noData(validBgNr != null)
        .generateViewPanel();

    gewMesswertGuetePanel.setContext(selektionNr);
    gewMesswertGuetePanel.init();
    messwertGueteModel = gewMesswertGuetePanel.getViewModel();

    if (validBgNr == null) {
      gewMesswertGuetePanel.silentSelection();
    } else {
      gewMesswertGuetePanel.loadCriteria();
      fillMesswertGueteModelWithValidBgs(messwertGueteModel, validBgNr);
    }

    // UBA_PARAMETER übernehmen
    if (messwertGueteModel.getRowCount() > 0) {
      Integer medium = (Integer) ViewModels.getValueAtQuietly(messwertGueteModel,
              0, "MEDIUM_NR", Integer.class);

      ubaParameter = new UbaParameter(
          ViewModelGenerator.generator(context)
          .viewName("GEW_UBA_PARAMETER")
          .andWhere("MEDIUM_NR=" + medium)
          .generateViewModel());
    }
  }

  /**
   * Befülle messwertGueteModel mit validen BG Messwerten
   *
   * @param messwertGueteModel
   */
  private void fillMesswertGueteModelWithValidBgs(ViewModel messwertGueteModel, Long validBgNr) {
    try {
    ViewQuery query =
        new AuswGuete.MesswertGueteValidBgSelectQueryBuilder(messwertGueteModel, validBgNr) {
          @Override
          protected String getMstColumnName() {
            // On FISGEW, MST_NR is read directly from the BG view; otherwise a subselect looks it
            // up through the row's PNST_NR in GEW_PNST.
            return AuswGuete.IS_FISGEW
                    ? "P.MST_NR" // GEW_MESSWERT_GUETE_BG.MST_NR (supplied)
                    // OFW: get MST_NR vom GEW_PNST
                    : "(select PNST.MST_NR from GEW_PNST PNST where PNST.PNST_NR=P.PNST_NR)MST_NR";
          }
        }.build();

      ViewModel gewMesswertGueteBGModel = ViewModelGenerator.generator(context)
              .viewName("GEW_MESSWERT_GUETE_BG")
              .noData().generateViewModel();
      Dbi dbi = gewMesswertGueteBGModel.getDbi();
      dbi.setQuery(query, true);
      gewMesswertGueteBGModel.refresh(null);
      int columns = gewMesswertGueteBGModel.getColumnCount();
      // map[k] is the column in messwertGueteModel that receives source column k, or -1 if there
      // is none; columns marked -1 are skipped when copying. MESSTYP_NR falls back to
      // ART_PROBE_NR.
      int[] map = new int[columns];
      for (int k = 0; k < columns; k++) {
        String columnName = gewMesswertGueteBGModel.getColumnName(k);
        map[k] = messwertGueteModel.findColumn(columnName);
        if (map[k] == -1 && "MESSTYP_NR".equals(columnName)) {
          map[k] = messwertGueteModel.findColumn("ART_PROBE_NR");
        }
      }

      messwertGueteModel.setRowInitializer(null);
      int rows = gewMesswertGueteBGModel.getRowCount();
      for (int i = 0; i < rows; i++) {
        int newRow = messwertGueteModel.insertRow();
        for (int k = 0; k < columns; k++) {
          if (map[k] != -1) {
            Object value = gewMesswertGueteBGModel.getValueAt(i, k);
            messwertGueteModel.setValueAt(value, newRow, map[k]);
          }
        }
      }
      ViewModels.sort(messwertGueteModel, "MW_NR", true);
      messwertGueteModel.confirm();
    } catch (Exception exc) {
      Global.err(context, "can't fill sel model", exc);
    }
  }

  /**
   * Anzahl der Modell-Zeilen
   *
   * @return
   */
  int getMesswertCount() {
    return messwertGueteModel.getRowCount();
  }

  /**
   * @param keyListName
   * @return
   */
  protected Keylist getKeyList(String keyListName) {
    // Returns null after reporting the error when no keylist of that name exists.
    try {
      return ViewContexts.getKeylist(context, keyListName);
    } catch (NoSuchElementException exc) {
      Global.err(context, "can't get KeyList", exc);
    }
    return null;
  }

  /**
   * Befüllt die Map, welche für jeden Parameter die höchste/niedrigste Bestimmungsgrenze enthält
   */
  protected void fillBestimmungsGrenzeMap() {
    // Limits are compared in UBA dimension. For each parameter, the map keeps the smallest limit
    // on FISGEW and the largest otherwise, and rows without a limit are skipped. Example: limits
    // 0.5, 0.2 and 0.8 give 0.2 on FISGEW and 0.8 elsewhere. Entries are never removed, so a
    // second call merges with the first.
    int rows = messwertGueteModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      Double bg = getBgFromMesswertModelInUbaDim(i);
      if (bg != null) {
        Integer parameterNr = (Integer) ViewModels.getValueAt(
            messwertGueteModel, i, "PARAMETER_NR", Integer.class);

        // gespeicherter minimum/maximum BG für den Parameter
        Double minMaxBg = bestimmungsGrenzeMap.get(parameterNr);
        // The first limit seen seeds the entry, so the comparison below then compares it with
        // itself.
        if (minMaxBg == null) {
          minMaxBg = bg;
        }

        // gespeicherte Wert kann nur upgedated werden
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
          minMaxBg = Math.min(bg, minMaxBg);
        } else {
          minMaxBg = Math.max(bg, minMaxBg);
        }

        bestimmungsGrenzeMap.put(parameterNr, minMaxBg);
      }
    }
  }

  /**
   * @param rowIndex
   * @return
   */
  protected Double getBgFromMesswertModelInUbaDim(int rowIndex) {
    // A row without a limit returns null before any conversion is attempted.
    Double bg = (Double) ViewModels.getValueAt(messwertGueteModel, rowIndex, "BESTIMMUNGS_GRENZE", Double.class);
    if (bg == null) {
      return null;
    }

    Integer parameterNr = (Integer) ViewModels.getValueAt(
        messwertGueteModel, rowIndex, "PARAMETER_NR", Integer.class);
    Integer srcDim = (Integer) ViewModels.getValueAt(messwertGueteModel, rowIndex, "DIMENSION_NR", Integer.class);
    // A parameter with no UBA entry gives a null target dimension, so convertToDim returns the
    // limit unchanged.
    Integer dstDim = ubaParameter.getValueAtParameterNr(parameterNr, "DIMENSION_NR", Integer.class);

    return convertToDim(bg, srcDim, dstDim);
  }

  /**
   * Rechnet den Messwert in der Dimension "srcDim" in den "dstDim" um
   *
   * @param value
   * @param srcDim
   * @param dstDim
   * @return
   */
  protected Double convertToDim(Double value, Integer srcDim, Integer dstDim) {
    // If either dimension is missing, the value is returned as it is.
    if (srcDim != null && dstDim != null) {
      return dimConverterSupplier.get().transformValue(value, srcDim, dstDim);
    }
    return value;
  }

  /**
   * @param row
   * @return
   */
  protected Double getBG(int row) {
    // FISGEW uses the map value and falls back to the UBA limit. FAQHYD uses the UBA limit first,
    // then the row's own converted limit, then the map. All other system types use only the row's
    // converted limit.
    Double bgFromMesswertModel = getBgFromMesswertModelInUbaDim(row);

    Integer parameterNr = (Integer) ViewModels.getValueAt(messwertGueteModel, row, "PARAMETER_NR", Integer.class);
    Double bgFromUbaParameter = ubaParameter.getValueAtParameterNr(parameterNr, "BESTIMMUNGS_GRENZE", Double.class);
    Double bgMinMaxFromMap = bestimmungsGrenzeMap.get(parameterNr);

    // BestimmungsGrenze entsprechend dem SystemType auslesen
    switch (XCNFSettings.getInstance().getSystemType()) {
      case FISGEW:
        return bgMinMaxFromMap == null ? bgFromUbaParameter : bgMinMaxFromMap;
      case FAQHYD:
        return bgFromUbaParameter == null
            ? (bgFromMesswertModel == null ? bgMinMaxFromMap : bgFromMesswertModel)
            : bgFromUbaParameter;
      default:
        return bgFromMesswertModel;
    }
  }

  /**
   * @param row
   * @param columnName
   * @param value
   * @param label
   * @return
   */
  protected String checkSize(int row, String columnName, String value, String label) {
    // Null passes through unchanged, and columns with no declared size are not checked.
    if (value == null) {
      return null;
    }
    final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(exportOutputModel, columnName);
    if (columnDesc.getDataSize().isEmpty()) {
      // unbenötigte Prüfung
      return value;
    }

    int dataSize = columnDesc.getDataSize().get();
    // Values that fit are returned unchanged. Longer ones are cut to dataSize characters, and a
    // remark such as "Maximum > 8 Zeichen" is logged. Example: with size 8, "12.345678" becomes
    // "12.34567".
    if (value.length() <= dataSize) {
      return value;
    }

    String bem = label + " > " + dataSize + " Zeichen";
    logBem(row, bem);
    return value.substring(0, dataSize);
  }

  /**
   * @param row
   * @param text
   */
  protected void logBem(final int row, final String text) {
    // Sets the BEM flag and appends the text to any existing BEMERKUNGEN after a newline.
    ViewModels.setValueAt(exportOutputModel, Boolean.TRUE, row, "BEM");
    String bemerk = (String) ViewModels.getValueAt(exportOutputModel, row, "BEMERKUNGEN", String.class);
    if (bemerk != null) {
      bemerk = bemerk + "\n" + text;
    } else {
      bemerk = text;
    }
    final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(exportOutputModel, "BEMERKUNGEN");
    // Example: with width 20, a 25-character remark keeps its first 16 characters plus "\n...", 20
    // characters in total. With widths under 4, only the marker is kept.
    if (columnDesc.getDataSize().isPresent() && bemerk.length() > columnDesc.getDataSize().get()) {
      // auf Spaltenbreite kürzen, Platz für "\n..." lassen
      bemerk = bemerk.substring(0, Math.max(0, columnDesc.getDataSize().get() - 4)) + "\n...";
    }
    ViewModels.setValueAt(exportOutputModel, bemerk, row, "BEMERKUNGEN");
  }

  /**
   * 'size' mal Leerzeichen
   * @param size
   * @return
   */
  static String buildBlankString(int size) {
    return buildUnitaryString(size, ' ');
  }

  /**
   * 'size' mal char
   * @param size
   * @param unitaryChar
   * @return
   */
  static String buildUnitaryString(int size, char unitaryChar) {
    // repeat returns an empty string for size 0 and throws IllegalArgumentException for a negative
    // size.
    return Character.toString(unitaryChar).repeat(size);
  }

  /**
   * @return the context
   */
  protected final ViewContext getViewContext() {
    return context;
  }

  /**
   * @param parameterNr
   * @param columnName
   * @param requiredType
   * @return
   */
  public <T> T getUbaParameter(Integer parameterNr, String columnName, Class<T> requiredType) {
    // Needs ubaParameter to have been set by loadGewMesswertGuete; returns null for a parameter
    // with no UBA entry.
    return ubaParameter.getValueAtParameterNr(parameterNr, columnName, requiredType);
  }

  /**
   * Indexes the UBA parameter view by PARAMETER_NR, so any of its columns can be read for a
   * parameter with one map lookup.
   */
  private static class UbaParameter {
    Map<Integer, Integer> parameteNrToRow = new HashMap<>();
    ViewModel parameterViewModel;

    UbaParameter(ViewModel model) {
      parameterViewModel = model;
      init();
    }

    public <T> T getValueAtParameterNr(Integer parameterNr, String columnName, Class<T> requiredType) {
      Integer row = parameteNrToRow.get(parameterNr);
      return row == null ? null : (T) ViewModels.getValueAt(parameterViewModel, row, columnName, requiredType);
    }

    private void init() {
      int rows = parameterViewModel.getRowCount();
      for (int row = 0; row < rows; row++) {
        // If a parameter number appears twice, it maps to the later row.
        parameteNrToRow.put((Integer) ViewModels.getValueAt(parameterViewModel,
            row, "PARAMETER_NR", Integer.class), row);
      }
    }
  }
}
