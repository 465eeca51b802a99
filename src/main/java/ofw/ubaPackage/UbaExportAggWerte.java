/*
 * Turns the loaded measurement rows into one output row for each combination of station,
 * measurement type and parameter. The rows are sorted first so that each combination forms one
 * unbroken block. The loop opens a new output row, fills its static fields whenever the key
 * changes, and passes every source row to an MwCollection. When a block ends, the collection's
 * statistics are written into that row. The determination-limit map is filled before the first
 * output row is built, and the output model is saved once at the end.
 */
package ofw.ubaPackage;

import gew.ArtProbeNr;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModels;

public final class UbaExportAggWerte extends OfwUbaExportEinzel {

  public UbaExportAggWerte(boolean seen, ViewContext context) {
    super(seen, context);
  }

  @Override
  public void export(Long exportNr) throws Exception {
    // With no source rows, no output row is created and nothing is saved.
    if (messwertGueteModel.getRowCount() == 0) {
      return;
    }

    // The least significant key is sorted first and the most significant last. This groups the
    // rows by station, then type, then parameter, with dates ascending within a group as long as
    // each sort keeps ties in their order.
    ViewModels.sort(messwertGueteModel, "DATUM", true);
    ViewModels.sort(messwertGueteModel, "PARAMETER_NR", true);
    ViewModels.sort(messwertGueteModel, ArtProbeNr.getIndexColumnName(), true);
    ViewModels.sort(messwertGueteModel, "MST_NR", true);

    // Builds the per-parameter limit map from all rows before any output row is set up.
    fillBestimmungsGrenzeMap();
    Long currMstNr = (Long) ViewModels.getValueAt(messwertGueteModel, 0, "MST_NR", Long.class);
    Integer currMesstypNr = (Integer) ViewModels.getValueAt(messwertGueteModel, 0, ArtProbeNr.getIndexColumnName(), Integer.class);
    Integer currParameterNr = (Integer) ViewModels.getValueAt(messwertGueteModel, 0, "PARAMETER_NR", Integer.class);

    // Year and medium come from the first source row only and are reused for every group.
    final String year = getJahrVierstellig(getDate(0));
    Integer mediumNr = getMediumNr(0);
    MwCollection mwCollection = new MwCollection(this, messwertGueteModel, year, currMesstypNr, mediumNr);
    // The first group's output row is opened before the loop, so inside the loop a new row starts
    // only when the key changes.
    int newRow = exportOutputModel.insertRow();

    setStatic(0, newRow, exportNr);

    int rows = messwertGueteModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      Long mstNr = (Long) ViewModels.getValueAt(messwertGueteModel, i, "MST_NR", Long.class);
      Integer messtypNr = (Integer) ViewModels.getValueAt(messwertGueteModel, i, ArtProbeNr.getIndexColumnName(), Integer.class);
      Integer parameterNr = (Integer) ViewModels.getValueAt(messwertGueteModel, i, "PARAMETER_NR", Integer.class);
      // On a key change, the finished group is written into its row, and a new collection and
      // output row start at row i. Example: keys (1,2,5), (1,2,5), (1,2,7) give two output rows,
      // built from two source rows and one source row.
      if (!(currMstNr.equals(mstNr) && currMesstypNr.equals(messtypNr) && currParameterNr.equals(parameterNr))) {
        setDynamic(newRow, mwCollection);
        currMstNr = mstNr;
        currMesstypNr = messtypNr;
        currParameterNr = parameterNr;
        mwCollection = new MwCollection(this, messwertGueteModel, year, currMesstypNr, mediumNr);
        newRow = exportOutputModel.insertRow();
        setStatic(i, newRow, exportNr);
      }
      // Every source row is added to the current collection, including the first row of a new
      // group.
      mwCollection.addRow(i, newRow);
    }
    // The last group is never followed by a key change, so it is written here.
    setDynamic(newRow, mwCollection);
    exportOutputModel.save(true);
  }

  private void setStatic(int srcRow, int dstRow, Long exportNr) throws IOException {
    ViewModels.setValueAt(exportOutputModel, exportNr, dstRow, "EXPORT_NR");
    // RANG holds the index that insertRow returned for this output row.
    ViewModels.setValueAt(exportOutputModel, Long.valueOf(dstRow), dstRow, "RANG");
    setParameterAndStoff(srcRow, dstRow);
    setMstName(srcRow, dstRow);
    setDimension(srcRow, dstRow);
    setMessArt(srcRow, dstRow, "0");
    setBestimmungsGrenze(srcRow, dstRow);
  }

  /**
   * Each statistic goes through checkSize, which cuts it to the column width and adds a remark
   * when it has to; null statistics stay null.
   */
  private void setDynamic(int dstRow, MwCollection mwCollection) {
    // dynamik
    String klBg = checkSize(dstRow, "ANZAHL_KG", mwCollection.getKlBg(), "Anzahl >BG");
    ViewModels.setValueAt(exportOutputModel, klBg, dstRow, "ANZAHL_KG");

    String anzahlMw = checkSize(dstRow, "ANZAHL_MESSWERTE", mwCollection.getAnzahlMw(), "Anzahl MW");
    ViewModels.setValueAt(exportOutputModel, anzahlMw, dstRow, "ANZAHL_MESSWERTE");

    // Keeps only the last two digits of the four-digit year, which matches the two-character year
    // field in the file writer.
    String year = mwCollection.getYear().substring(2);
    ViewModels.setValueAt(exportOutputModel, year, dstRow, "JAHR");
    ViewModels.setValueAt(exportOutputModel, mwCollection.getMediumNr(), dstRow, "MEDIUM_NR");

    final String max = checkSize(dstRow, "MAX", mwCollection.getMax(), "Maximum");
    ViewModels.setValueAt(exportOutputModel, max, dstRow, "MAX");

    final String min = checkSize(dstRow, "MIN", mwCollection.getMin(), "Minimum");
    ViewModels.setValueAt(exportOutputModel, min, dstRow, "MIN");

    final String mittelwert = checkSize(dstRow, "MITTELWERT", mwCollection.getMittelwert(), "Mittelwert");
    ViewModels.setValueAt(exportOutputModel, mittelwert, dstRow, "MITTELWERT");

    final String p10 = checkSize(dstRow, "PERZENTIL_10", mwCollection.getP10(), " Perzentil-10");
    ViewModels.setValueAt(exportOutputModel, p10, dstRow, "PERZENTIL_10");

    final String p50 = checkSize(dstRow, "PERZENTIL_50", mwCollection.getP50(), " Perzentil-50");
    ViewModels.setValueAt(exportOutputModel, p50, dstRow, "PERZENTIL_50");

    final String p90 = checkSize(dstRow, "PERZENTIL_90", mwCollection.getP90(), " Perzentil-90");
    ViewModels.setValueAt(exportOutputModel, p90, dstRow, "PERZENTIL_90");

    String tage = checkSize(dstRow, "TAGE", mwCollection.getTage(), "Tage");
    ViewModels.setValueAt(exportOutputModel, tage, dstRow, "TAGE");

    String wochen = checkSize(dstRow, "WOCHEN", mwCollection.getWochen(), "Wochen");
    ViewModels.setValueAt(exportOutputModel, wochen, dstRow, "WOCHEN");

    // Errors collected during the aggregation are appended to the row's remarks.
    String err = mwCollection.getErrors();
    if (err != null) {
      logBem(dstRow, err);
    }
  }
}
