package gew.ausw;

import ofw.parameterPackage.Dimension;

import org.eclipse.collections.impl.map.mutable.primitive.LongObjectHashMap;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Verwaltet Dimensionserkennung und -umrechnung.
 *
 */
public final class DimHandler {
  // <MEDIUM_NR,PARAMETER_NR> -> DIMENSION_NR
  private LongObjectHashMap<Object> myDefDimTable;
  /**
   * Assigned after the default table has loaded, so a failure while reading the view creates no
   * handler.
   */
  private final Dimension myDimension;
  /** Default-Dimension gefunden. */
  public static final int CONV_NONE = 1;
  /** Konvertierung gefunden. */
  public static final int CONV_SUCCESS = 2;
  /** Keine Konvertierung möglich. */
  public static final int CONV_FAILURE = 3;

  public DimHandler(final ViewContext viewContext) {
    loadDefaultDim(viewContext);
    this.myDimension = new Dimension(viewContext);
  }

  /**
   * Lädt die Default-Dimensionen aus der View GEW_DEFAULT_DIMENSION.
   */
  private void loadDefaultDim(final ViewContext viewContext) {
    final ViewModel defaultDimModel = ViewModelGenerator.generator(viewContext)
            .viewName("GEW_DEFAULT_DIMENSION")
            .generateViewModel();
    // Default-Dim in Tabelle laden
    myDefDimTable = new LongObjectHashMap<>();
    for (int i = 0, rows = defaultDimModel.getRowCount(); i < rows; i++) {
      final Integer medNr = (Integer) ViewModels.getValueAt(defaultDimModel, i, "MEDIUM_NR", Integer.class);
      final Integer parNr = (Integer) ViewModels.getValueAt(defaultDimModel, i, "PARAMETER_NR", Integer.class);
      final Object dimNr = ViewModels.getValueAt(defaultDimModel, i, "DIMENSION_NR");
      // The key puts MEDIUM_NR in the high 32 bits and PARAMETER_NR in the low 32 bits. Example:
      // medium 3, parameter 17 gives 3 << 32 | 17 = 12884901905. A null number fails on unboxing,
      // and a duplicate pair keeps the last row's DIMENSION_NR.
      myDefDimTable.put(((long) medNr) << 32 | parNr, dimNr);
    }
  }

  /**
   * Überprüft, ob die angegebene Dimension die Default-Dimension ist, oder zu ihr umgerechnet werden kann.
   *
   * @param dim        Dimension des Werts
   * @param defaultDim Default-Dimension des Mediums
   * @return CONV_NONE oder CONV_SUCCESS oder CONV_FAILURE
   */
  public int checkDim(final Integer dim,
                      final Integer defaultDim) {
    // Both dimensions must be non-null, because they are unboxed for the comparison.
    if (dim.intValue() == defaultDim.intValue())
      return CONV_NONE;
    if (myDimension.convertable(dim, defaultDim))
      return CONV_SUCCESS;
    return CONV_FAILURE;
  }

  /**
   * Bestimmt die Default-Dimension für das angegebene Medium/Parameter.
   *
   * @return Default-Dimension für Medium/Parameter, oder <code>null</code>
   */
  public Integer getDefaultDim(final Number medNr, final Number parNr) {
    // Uses the same packing as loadDefaultDim. An unknown pair, or a null argument, yields null.
    // The cast expects DIMENSION_NR values to be Integer.
    if ((medNr != null) && (parNr != null))
      return (Integer) myDefDimTable.get(medNr.longValue() << 32 | parNr.longValue());
    return null;
  }

  /**
   * Rechnet den Messwert (falls erforderlich) von akt. in Default-Dimension um.
   *
   * @param mw         Messwert
   * @param dim        Dim. des Messwerts
   * @param defaultDim Default-Dim. des Medium
   * @throws Exception Konvertierung nicht möglich
   */
  public Double convertValue(Double mw, final Integer dim, final Integer defaultDim) throws Exception {
    // Rechnet von Dimension in Default-Dimension um, falls notwendig
    if (mw == null)
      return null;
    // A null reading has already been returned unchanged, so missing dimensions fail only when
    // there is a value to convert.
    if (dim == null)
      throw new Exception("Dimension ist null");
    if (defaultDim == null)
      throw new Exception("Default-Dimension ist null");
    if (dim.intValue() == defaultDim.intValue())
      return mw;
    mw = myDimension.transformValue(mw, dim, defaultDim);
    // Null from transformValue means no conversion exists. It is reported as a UserErrorException,
    // unlike the plain Exception raised for null dimensions.
    if (mw == null)
      throw new UserErrorException("Dimension " + dim + " kann nicht in Default-Dimension " + defaultDim + " umgerechnet werden");
    return mw;
  }
}
