/*
 * Builds a similarity matrix between samples. refresh reloads the wrapped model, whose rows each
 * give a sample number in column 0. For each pair of samples it loads that sample's measurement
 * rows from a cloned OFW_MESSWERT template and computes one of three indices, chosen by the type
 * that parseParams reads. Results are cached by sample pair and written into both triangles.
 * sortMatrix then reorders rows and columns so that each next sample is the one most similar to
 * the previous, and blanks the upper triangle. Columns after the matrix are the wrapped model's
 * own columns, hidden but still reachable through the accessors. Editing, sorting and change
 * tracking are turned off.
 */
package was;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

public final class BioVglModel extends SimpleFilterModel {
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(BioVglModel.class);
  /**
   * Column that holds the sample number; it is the only key used by getKeys and resolveKeys.
   */
  private static final int KEY_INDEX = 0;
  /**
   * Values of myType that select the index getIndex computes.
   */
  public static final int INDEX_S = 1;
  public static final int INDEX_R = 2;
  public static final int INDEX_W = 3;
  public static final int COLS = 2;
  /**
   * Number of matrix columns (2 + sample rows) and the boundary between matrix columns and the
   * wrapped model's pass-through columns.
   */
  private int myColumnCount;
  /**
   * Value used both in the bitand filter of getMwModel and to pick the measurement column and
   * dimension rules.
   */
  private int myBk;
  private int myType;
  private AbstractColumnDesc[] myColumnDesc;
  private Object[][] myValue;
  /**
   * Index strings keyed "rowSample/columnSample". The map is never cleared, so a pair computed
   * once is reused by later refreshes.
   */
  private final Map<String, String> myIndex;
  /**
   * Measurement model per sample row position. It is filled lazily by getIndex and recreated on
   * each refresh.
   */
  private ViewModel[] myMwModel;
  private ViewModel myMwTemplate;

  public BioVglModel() {
    this(null);
  }

  private BioVglModel(ViewModel model) {
    super(model);

    myColumnDesc = new AbstractColumnDesc[0];
    myValue = new Object[0][0];
    myIndex = new HashMap<>();

    // Replaces the inherited listener with one that ignores events, so changes in the wrapped
    // model are not forwarded as table events.
    filteredModelTableListener = event -> {
      // nothing
    };
  }

  /**
   * Expects two whitespace-separated integers, type first and then the value for myBk; "2 48"
   * selects INDEX_R with myBk 48. A missing token or a non-number throws, and null leaves both
   * fields unchanged.
   */
  public void parseParams(String params) {
    if (params != null) {
      StringTokenizer st = new StringTokenizer(params);
      myType = Integer.parseInt(st.nextToken());
      myBk = Integer.parseInt(st.nextToken());
    }
  }
  @Override
  public void refresh(String whereTerm) throws IOException {
    filteredViewModel.refresh(whereTerm);

    // One matrix row and one matrix column per row of the wrapped model, in its current order.
    int rows = filteredViewModel.getRowCount();
    int myMapCols = filteredViewModel.getColumnCount();

    // 0......: PROB
    // 1......: [PROBEN]
    // 2..C+1.: PROB_x
    // C+2....: alte Pivot-Spalten

    myColumnDesc = new AbstractColumnDesc[2 + rows + myMapCols];
    // With 3 samples, myColumnCount is 5: PROB, PROBEN, three sample columns, then the wrapped
    // columns from index 5 on.
    myColumnCount = 2 + rows;

    myColumnDesc[0] = new ColumnDescString("PROB");
    myColumnDesc[0].columnIndex = 0;
    myColumnDesc[0].columnLabel = "Probe-Nr. - A/B";
    myColumnDesc[0].maskLabel = myColumnDesc[0].columnLabel;
    myColumnDesc[0].columnPosition = 0;
    myColumnDesc[0].columnPositionObj = 0;
    myColumnDesc[0].columnPresent = true;
    myColumnDesc[0].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    myColumnDesc[0].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;

    myColumnDesc[1] = ColumnDescVirtual.makeColumnDescVirtual(1, "PROBEN");
    myColumnDesc[1].columnIndex = 1;
    myColumnDesc[1].columnLabel = "[Proben]";
    myColumnDesc[1].maskLabel = myColumnDesc[1].columnLabel;
    myColumnDesc[1].columnPosition = 1;
    myColumnDesc[1].columnPositionObj = 1;
    myColumnDesc[1].columnPresent = true;
    myColumnDesc[1].columnWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    myColumnDesc[1].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;

    // Sample columns share the virtual column's width and are excluded from export and sorting.
    // Each is placed one position to the left of its index.
    for (int i = 2; i < myColumnCount; i++) {
      myColumnDesc[i] = new ColumnDescString("PROB_" + (i - 2));
      myColumnDesc[i].columnIndex = i;
      myColumnDesc[i].dependent = true;
      myColumnDesc[i].exportPresent = false;
      myColumnDesc[i].sortPresent = false;
      myColumnDesc[i].columnWidth = myColumnDesc[1].columnWidth;
      myColumnDesc[i].columnPresent = true;
      myColumnDesc[i].columnPosition = i - 1;
      myColumnDesc[i].columnPositionObj = i - 1;
    }

    AbstractColumnDesc[] descs = filteredViewModel.getAllColumnDescs();

    // The wrapped model's descriptors are reused unchanged but hidden.
    for (int i = myColumnCount; i < myColumnDesc.length; i++) {
      myColumnDesc[i] = descs[i - myColumnCount];
      myColumnDesc[i].columnPresent = false;
    }

    myValue = new Object[rows][2 + rows];

    // Column 0 and the sample column labels must be filled before the pair loop, because
    // getMwModel reads the sample number from myValue[row][0] and the cache key uses the label.
    for (int i = 0; i < myValue.length; i++) {
      Object probNr = filteredViewModel.getValueAt(i, 0);

      myValue[i][0] = probNr.toString();
      myColumnDesc[2 + i].columnLabel = probNr.toString();
      myColumnDesc[2 + i].maskLabel = myColumnDesc[2 + i].columnLabel;
    }

    myMwModel = new ViewModel[rows];

    double maxIndex = 0;
    int maxRow = 0;

    // Column k stands for sample k-2, and i starts at k-1, so only pairs with i > k-2 (the lower
    // triangle) are computed. The diagonal stays null.
    for (int k = 2; k < myColumnCount; k++) {
      for (int i = k - 1; i < myValue.length; i++) {
        String value = myValue[i][0].toString();
        String columnLabel = myColumnDesc[k].columnLabel;
        String key = value + "/" + columnLabel;
        String index = myIndex.get(key);

        // maxIndex and maxRow only see values computed in this call; pairs served from the cache
        // are not compared.
        if (index == null) {
          index = getIndex(i, k);
          if (!"-".equals(index)) {
            double doubleValue = Double.parseDouble(index);
            if (doubleValue > maxIndex) {
              maxIndex = doubleValue;
              maxRow = i;
            }
          }
          myIndex.put(key, index);
        }

        myValue[i][k] = index;
        // Mirrors the value into the transposed cell, so the matrix is symmetric until sortMatrix
        // blanks the upper triangle.
        myValue[k - 2][i + 2] = index;
      }
    }

    // The panel is given this model and reinitialised before reordering; after the reorder,
    // fireTableDataChanged and configure show the final order.
    ViewPanel parent = getViewPanel();

    parent.getJTable().setModel(this);
    parent.closeForInit();
    parent.init();
    parent.getCnfTable().setDefaultRenderer(new VglRenderer());

    sortMatrix(maxRow);

    fireTableDataChanged();

    ViewPanel parentPanel = getViewPanel();
    ViewTable table = parentPanel.getCnfTable();
    table.setTcNull();
    table.configure();
  }

  /**
   * Reorders samples into a chain. The sample of the row with the highest first-pass value goes
   * first. Then, for each column k, the row below k with the largest value moves to position k+1.
   * Row and column are moved together so the matrix stays symmetric.
   */
  private void sortMatrix(int maxRow) {
    // maxRow ganz nach oben schieben
    if (maxRow > 0) {
      moveColumn(2 + maxRow, 2);
      moveRow(maxRow, 0);
    }

    // maxRows ganz nach Oben schieben
    for (int k = 0; k < myColumnCount - 2 - 2; k++) {
      // A max of 0 means rows whose values are all "-" or zero are not picked, and maxRow stays k.
      double max = 0;
      maxRow = k;

      for (int i = k + 1; i < myValue.length; i++) {
        String value = (String) myValue[i][2 + k];

        if (value != null && !value.equals("-")) {
          double parsed = Double.parseDouble(value);

          if (parsed > max) {
            max = parsed;
            maxRow = i;
          }
        }
      }

      // Moving when maxRow equals k+1 would be a no-op, so only rows further down are moved.
      if (maxRow > k + 1) {
        moveColumn(2 + maxRow, 2 + k + 1);
        moveRow(maxRow, k + 1);
      }
    }

    // oberes Dreieck (inkl. Diagonale) auf NULL setzen
    for (int i = 0; i < myValue.length; i++) {
      // After this, only cells with k < i keep values, so each pair appears once, below the
      // diagonal.
      for (int k = 0; k < myColumnCount - 2; k++) {
        if (k >= i) {
          myValue[i][2 + k] = null;
        }
      }
    }
  }

  /**
   * Rotates the labels and the cell values between dstColumn and srcColumn one place right, then
   * puts the source entry at dstColumn. The descriptor objects and their columnName stay in place.
   */
  private void moveColumn(int srcColumn, int dstColumn) {
    String columnLabel = myColumnDesc[srcColumn].columnLabel;

    for (int k = srcColumn; k > dstColumn; k--) {
      myColumnDesc[k].columnLabel = myColumnDesc[k - 1].columnLabel;
      myColumnDesc[k].maskLabel = myColumnDesc[k].columnLabel;
    }

    myColumnDesc[dstColumn].columnLabel = columnLabel;
    myColumnDesc[dstColumn].maskLabel = columnLabel;

    for (int i = 0; i < myValue.length; i++) {
      Object maxValue = myValue[i][srcColumn];

      for (int k = srcColumn; k > dstColumn; k--) {
        myValue[i][k] = myValue[i][k - 1];
      }

      myValue[i][dstColumn] = maxValue;
    }
  }

  /**
   * Rotates rows the same way, then makes the wrapped model follow the new order by passing the
   * sample numbers as a sort list. Every value in column 0 must therefore parse as a long.
   */
  private void moveRow(int srcRow, int dstRow) {
    Object[] maxRow = myValue[srcRow];

    for (int i = srcRow; i > dstRow; i--) {
      myValue[i] = myValue[i - 1];
    }

    myValue[dstRow] = maxRow;

    final Long[] sortList = new Long[myValue.length];

    for (int i = 0; i < sortList.length; i++) {
      sortList[i] = Long.valueOf((String) myValue[i][0]);
    }

    filteredViewModel.sort(0, true, sortList);
  }

  /**
   * Both samples' measurement models are loaded at most once per refresh and shared by every pair
   * that involves them.
   */
  private String getIndex(int row, int column) {
    if (myMwModel[row] == null) {
      myMwModel[row] = getMwModel(row);
    }

    if (myMwModel[column - 2] == null) {
      myMwModel[column - 2] = getMwModel(column - 2);
    }

    switch (myType) {
      case INDEX_S:
        return getIndexS(myMwModel[row], myMwModel[column - 2]);
      case INDEX_R:
        return getIndexR(myMwModel[row], myMwModel[column - 2]);
      case INDEX_W:
        return getIndexW(myMwModel[row], myMwModel[column - 2]);
      // A myType other than 1, 2 or 3 yields null.
      default:
        return null;
    }
  }

  /**
   * Each sample gets its own clone of the template, so refreshing one does not disturb the others.
   */
  private ViewModel getMwModel(int row) {
    if (myMwTemplate == null) {
      myMwTemplate = getMwTemplate();
    }
    ViewModel result = myMwTemplate.makeClone();
    Object probNr = myValue[row][0];
    String whereTerm = "m.prob_nr=" + probNr + " and ";

    // Each myBk value adds the bitand test on biokomponente_nr, statuses 1 to 3, and a check that
    // the needed measurement is present (for 4 and 8, no extra check).
    switch (myBk) {
      case 3:
        whereTerm += "bitand(t.biokomponente_nr," + myBk + ")!=0 and m.individuen is not null and t.status_nr in (1,2,3)";
        break;
      case 4:
      case 8:
        whereTerm += "bitand(t.biokomponente_nr," + myBk + ")!=0 and t.status_nr in (1,2,3)";
        break;
      case 48:
        whereTerm += "bitand(t.biokomponente_nr," + myBk + ")!=0 and m.dimension_nr in (11,12) and t.status_nr in (1,2,3)";
        break;
      case 128:
        whereTerm += "bitand(t.biokomponente_nr," + myBk + ")!=0 and m.prozent is not null and t.status_nr in (1,2,3)";
        break;
      default:
        break;

    }
    // On failure the error is logged and reported, and the clone is still returned, holding no
    // refreshed data.
    try {
      result.refresh(whereTerm);
    } catch (Exception exc) {
      LOGGER.debug("", exc);
      Global.err(getViewContext(), "can't refresh with " + whereTerm);
    }
    return result;
  }

  /**
   * Builds the OFW_MESSWERT view without loading rows, so it can serve as a template for the
   * per-sample queries.
   */
  private ViewModel getMwTemplate() {
    return ViewModelGenerator.generator(filteredViewModel.getViewContext())
            .viewName("OFW_MESSWERT")
            .noData()
            .generateViewModel()
            .getBaseModel();
  }

  @Override
  public void clear() {
    filteredViewModel.clear();
  }

  @Override
  public EditDesc getEditDesc(int columnIndex) {
    return myColumnDesc[columnIndex];
  }

  @Override
  public AbstractColumnDesc getColumnDesc(int columnIndex) {
    return myColumnDesc[columnIndex];
  }

  @Override
  public AbstractColumnDesc[] getAllColumnDescs() {
    return myColumnDesc;
  }

  /**
   * Matches on columnName, which moveColumn never changes, so a sample column is still found by
   * its original "PROB_x" name. Returns -1 if no name matches.
   */
  @Override
  public int findColumn(String columnName) {
    for (int k = 0; k < myColumnDesc.length; k++) {
      if (myColumnDesc[k].columnName.equals(columnName)) {
        return k;
      }
    }
    return -1;
  }

  @Override
  public boolean isModified(int row, int column) {
    return false;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  public boolean isEditing() {
    return false;
  }

  @Override
  public boolean isNew(int rowIndex) {
    return false;
  }

  /**
   * All sort entry points report success but leave the order unchanged; only sortMatrix orders the
   * rows.
   */
  @Override
  public boolean sort(int columnIndex, boolean ascending) {
    return true;
  }

  @Override
  public boolean canCtrlSort(int columnIndex) {
    return false;
  }

  @Override
  public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
    return true;
  }

  @Override
  public void sort(int columnIndex, boolean ascending, Object[] list) {
    // nothing
  }

  public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
    // nothing
  }

  public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
    // nothing
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return myColumnDesc[columnIndex].getColumnClass();
  }

  @Override
  public int getColumnCount() {
    return myColumnDesc.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return myColumnDesc[columnIndex].columnName;
  }

  @Override
  public int getRowCount() {
    return myValue.length;
  }

  /**
   * Matrix columns take the alignment of the wrapped column 0; the others are shifted back by
   * myColumnCount.
   */
  @Override
  public int getAlignment(int columnIndex) {
    if (columnIndex < myColumnCount) {
      return filteredViewModel.getAlignment(0);
    } else {
      return filteredViewModel.getAlignment(columnIndex - myColumnCount);
    }
  }

  /**
   * Matrix cells come from myValue; any higher index maps onto the wrapped model at columnIndex -
   * myColumnCount.
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex < myColumnCount) {
      return myValue[rowIndex][columnIndex];
    } else {
      return filteredViewModel.getValueAt(rowIndex, columnIndex - myColumnCount);
    }
  }

  @Override
  public int getBaseRow(int rowIndex) {
    return filteredViewModel.getBaseRow(rowIndex);
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    if (columnIndex < myColumnCount) {
      myValue[rowIndex][columnIndex] = value;
    } else {
      filteredViewModel.setValueAt(value, rowIndex, columnIndex - myColumnCount);
    }
  }

  /**
   * Writes into the matrix with no check against myColumnCount, so only matrix column indices are
   * valid here.
   */
  public void setVal(Object value, int rowIndex, int columnIndex) {
    myValue[rowIndex][columnIndex] = value;
  }

  @Override
  public void silentSetValue(Object value, int rowIndex, int columnIndex) {
    if (columnIndex < myColumnCount) {
      myValue[rowIndex][columnIndex] = value;
    } else {
      filteredViewModel.silentSetValue(value, rowIndex, columnIndex - myColumnCount);
    }
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Override
  public boolean canDelete(int rowIndex) {
    return false;
  }

  protected void mapRowsToBase(int selectorIndex, int pos) {
    // wird nicht implementiert
  }

  /**
   * The array clones copy only the outer arrays, so the clone shares the row arrays and descriptor
   * objects. The pair cache and measurement models are not copied.
   */
  @Override
  public ViewModel makeClone() {
    BioVglModel clonedModel = new BioVglModel();

    clonedModel.filteredViewModel = filteredViewModel.makeClone();

    clonedModel.myBk = myBk;
    clonedModel.myType = myType;
    clonedModel.myColumnCount = myColumnCount;
    clonedModel.myColumnDesc = (AbstractColumnDesc[]) myColumnDesc.clone();
    clonedModel.myValue = (Object[][]) myValue.clone();

    return clonedModel;
  }

  @Override
  public int[] getKeyIndizes() {
    return new int[]{KEY_INDEX};
  }

  @Override
  public Object[] getKeys(int rowIndex) {
    return new Object[]{myValue[rowIndex][KEY_INDEX]};
  }

  /**
   * First checks whether the hinted row's sample number equals every key. If not, it scans all
   * rows and returns the first whose sample number matches every key. Every key is compared with
   * column 0. With no keys, a valid hint is returned unchanged and a -1 hint stays -1.
   */
  public int resolveKeys(int rowIndex, Object[] keys) {
    if (rowIndex != -1) {
      if (rowIndex < myRowCount) {
        Object[] keyArray = keys;
        int length = keyArray.length;
        int i = 0;

        while (true) {
          if (i >= length) {
            break;
          } else {
            Object key = keyArray[i];
            Object keyIndex = getValueAt(rowIndex, KEY_INDEX);

            if (!Objects.equals(keyIndex, key)) {
              rowIndex = -1;
              break;
            }
            i++;
          }
        }
      } else {
        rowIndex = -1;
      }
    }

    if (rowIndex == -1) {
      int columns = keys.length;

      for (int i = 0; i < myRowCount; i++) {
        for (int k = 0; k < columns; k++) {
          Object keyIndex = getValueAt(i, KEY_INDEX);

          if (!Objects.equals(keyIndex, keys[k])) {
            break;
          }
          if (k == columns - 1) {
            return i;
          }
        }
      }
    }
    return rowIndex;
  }

  @Override
  public ViewModel copy(int[] sel, boolean cloneDescs, boolean simple) {
    BioVglModel clonedModel = (BioVglModel) makeClone();

    if (sel != null) {
      int rows = clonedModel.getRowCount();
      boolean[] mustDelete = new boolean[rows];

      Arrays.fill(mustDelete, true);

      for (int i = 0; i < sel.length; i++) {
        mustDelete[sel[i]] = false;
      }

      // delete rows - backward
      for (int i = rows - 1; i >= 0; i--) {
        // Deleting from the last row upward keeps the indices of rows not yet visited unchanged.
        if (mustDelete[i]) {
          clonedModel.deleteRow(i);
        }
      }
    }

    // If the descriptor cannot be cloned, the exception is logged and the clone keeps the shared
    // descriptor.
    if (cloneDescs) {
      ViewDesc viewDesc = clonedModel.getViewDesc();

      try {
        clonedModel.setViewDesc(viewDesc.makeClone(clonedModel.getViewContext()));
      } catch (CloneNotSupportedException ignored) {
        Loggers.logIgnoredThrowable(LOGGER, ignored);
      }
    }

    return clonedModel;
  }

  public void setKeys(int[] idKey) {
    // nothing
  }

  /**
   * Counts distinct TAXON_NAME values in each model and the taxa of B that also occur in A. It
   * returns 2 * shared / (countA + countB) as a percentage: A {1,2,3} and B {2,3,4,5} give
   * 2*2/7*100 = 57.14.
   */
  private static String getIndexS(ViewModel viewModelA, ViewModel viewModelB) {
    Set<Integer> setA = new HashSet<>();
    Set<Integer> setB = new HashSet<>();
    int shared = 0;
    int countA = 0;
    int countB = 0;

    for (int i = 0, rowsA = viewModelA.getRowCount(); i < rowsA; i++) {
      Integer dvNr = (Integer) ViewModels.getValueAt(viewModelA, i, "TAXON_NAME", Integer.class);

      if (setA.add(dvNr)) {
        countA++;
      }
      // else ignored
    }

    for (int i = 0, rowsB = viewModelB.getRowCount(); i < rowsB; i++) {
      Integer dvNr = (Integer) ViewModels.getValueAt(viewModelB, i, "TAXON_NAME", Integer.class);

      // The setB check counts a taxon repeated in B only once.
      if (setA.contains(dvNr) && !setB.contains(dvNr)) {
        shared++;
      }
      // else ignored
      if (setB.add(dvNr)) {
        countB++;
      }
      // else ignored
    }
    // Both models empty gives "-", which refresh skips when it looks for the maximum.
    if (countA + countB == 0) {
      return "-";
    } else {
      return Utilities.roundDoubleStr(2.0 * shared / (countA + countB) * 100.0, 2);
    }
  }

  private String getIndexR(ViewModel viewModelA, ViewModel viewModelB) {
    Optional<Double> renkonen = getRenkonen(viewModelA, viewModelB);

    if (!renkonen.isPresent()) {
      return "-";
    }
    // noinspection OptionalGetWithoutIsPresent
    double indexR = renkonen.get() * 100.0;

    return Utilities.roundDoubleStr(indexR, 2);

  }

  /**
   * Turns summed measurements per taxon into shares of each sample's total, keeps taxa present in
   * both, and sums the smaller share of each. A: t1=6, t2=4 and B: t1=2, t3=8 give shares 0.6 and
   * 0.2 for t1, so the result is 0.2.
   */
  private Optional<Double> getRenkonen(ViewModel viewModelA, ViewModel viewModelB) {
    String mwColumnName = "";
    boolean div = true;

    // For myBk 128 the values are already percentages, so they are not divided by a total. Instead
    // the sum is divided by 100 at the end.
    switch (myBk) {
      case 3:
        mwColumnName = "INDIVIDUEN";
        break;
      case 4:
      case 8:
      case 48:
        mwColumnName = "MESSWERT";
        break;
      case 128:
        mwColumnName = "PROZENT";
        div = false;
        break;
      default:
    }

    Map<Integer, Double> messwerteA = getMesswerte(viewModelA, mwColumnName);
    Map<Integer, Double> messwerteB = getMesswerte(viewModelB, mwColumnName);
    // A/B: kill non-B
    getDominanz(messwerteA, messwerteB, div);
    // B/A: kill non-A
    getDominanz(messwerteB, messwerteA, div);

    // An empty A after pruning, because no taxa were shared or the total was zero, yields no
    // index.
    if (messwerteA.isEmpty()) {
      return Optional.empty();
    }
    double renkonen = 0.0;

    for (Map.Entry<Integer, Double> entryA : messwerteA.entrySet()) {
      Integer key = entryA.getKey();
      Double valueA = entryA.getValue();
      Double valueB = messwerteB.get(key);

      renkonen += valueA <= valueB ? valueA : valueB;
    }
    if (!div) {
      renkonen /= 100.0;
    }
    return Optional.of(renkonen);
  }

  /**
   * Rows without a measurement are skipped. For myBk 4 and 8 only dimension 3 rows count. For myBk
   * 48, dimension 11 values are multiplied by 1000 before being added. Values of the same taxon
   * are summed.
   */
  private Map<Integer, Double> getMesswerte(ViewModel src, String messwertColumnName) {
    Map<Integer, Double> messwerte = new HashMap<>();

    for (int row = 0, rows = src.getRowCount(); row < rows; row++) {
      Integer dvNr = (Integer) ViewModels.getValueAt(src, row, "TAXON_NAME", Integer.class);
      Integer dim = (Integer) ViewModels.getValueAt(src, row, "DIMENSION_NR", Integer.class);
      Double messwert = (Double) ViewModels.getValueAt(src, row, messwertColumnName, Double.class);

      if (messwert != null) {
        switch (myBk) {
          case 4:
          case 8:
            if (dim != 3) {
              continue;
            }
            break;
          case 48:
            if (dim == 11) {
              messwert *= 1000.0;
            }
            break;
          default:
        }

        Number sum = messwerte.get(dvNr);

        messwerte.put(dvNr, sum == null ? messwert : Double.valueOf(sum.doubleValue() + messwert));
      }
      // else ignored
    }

    return messwerte;
  }

  /**
   * The total is taken over all of map's taxa before pruning, so shares are relative to the whole
   * sample. Entries whose taxon is not in other are removed, and a zero total empties map.
   */
  private static void getDominanz(Map<Integer, Double> map, Map<Integer, Double> other, boolean div) {
    double gesamt = 0.0;

    if (div) {
      for (Number value : map.values()) {
        gesamt += value.doubleValue();
      }

      if (gesamt == 0.0) {
        map.clear();
      }
      // else ignored
    }
    for (Iterator<Map.Entry<Integer, Double>> iter = map.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry<Integer, Double> entry = iter.next();
      Integer key = entry.getKey();

      if (other.containsKey(key)) {
        if (div) {
          Double value = entry.getValue();

          // Only shared taxa are turned into shares; the others are removed in the branch below.
          entry.setValue(value / gesamt);
        }
        // else ignored
      } else {
        iter.remove();
      }
    }
  }

  /**
   * Multiplies the taxa overlap percentage by the Renkonen fraction: an overlap of 50 and a
   * Renkonen value of 0.2 give 10.00. Either part missing gives "-".
   */
  private String getIndexW(ViewModel viewModelA, ViewModel viewModelB) {
    Optional<Double> jz = getJz(viewModelA, viewModelB);

    if (!jz.isPresent()) {
      return "-";
    }
    Optional<Double> renkonen = getRenkonen(viewModelA, viewModelB);

    if (!renkonen.isPresent()) {
      return "-";
    }
    return Utilities.roundDoubleStr(renkonen.get() * jz.get(), 2);

  }

  /**
   * Uses the same distinct-taxon counting as getIndexS, but divides by the size of the union: A
   * {1,2,3} and B {2,3,4,5} give 2*100/5 = 40.
   */
  private static Optional<Double> getJz(ViewModel viewModelA, ViewModel viewModelB) {
    Set<Integer> taxonsA = new HashSet<>();
    Set<Integer> taxonsB = new HashSet<>();
    int gemeinsameTaxons = 0;
    int anzahlTaxaA = 0;
    int anzahlTaxaB = 0;

    for (int i = 0, rowsA = viewModelA.getRowCount(); i < rowsA; i++) {
      Integer dvNr = (Integer) ViewModels.getValueAt(viewModelA, i, "TAXON_NAME", Integer.class);

      if (taxonsA.add(dvNr)) {
        anzahlTaxaA++;
      }
      // else ignored
    }

    for (int i = 0, rowsB = viewModelB.getRowCount(); i < rowsB; i++) {
      Integer dvNr = (Integer) ViewModels.getValueAt(viewModelB, i, "TAXON_NAME", Integer.class);

      if (taxonsA.contains(dvNr) && !taxonsB.contains(dvNr)) {
        gemeinsameTaxons++;
      }
      // else ignored
      if (taxonsB.add(dvNr)) {
        anzahlTaxaB++;
      }
      // else ignored
    }
    // The union is empty only when both models have no rows.
    if (anzahlTaxaA + anzahlTaxaB - gemeinsameTaxons == 0) {
      return Optional.empty();
    } else {
      return Optional.of(gemeinsameTaxons * 100.0 / (anzahlTaxaA + anzahlTaxaB - gemeinsameTaxons));
    }
  }
}
