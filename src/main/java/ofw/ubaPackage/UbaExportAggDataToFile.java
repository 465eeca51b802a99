/*
 * Writes every row of the aggregated export model to a text file as one record of fields ending in
 * CRLF, reading each field from a named column of the view model. Counts are padded to width 3 and
 * measured values to width 8, and a null year or weeks value is replaced by a blank placeholder.
 * Station, parameter, measuring type, dimension, limit and substance fields come from inherited
 * getters.
 */
package ofw.ubaPackage;

import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class UbaExportAggDataToFile extends UbaExportEinzelDataToFile {
  private transient final Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Used in place of a null JAHR value so the year column keeps its place.
   */
  private static final String BLANK_YEAR = UbaExportBasic.buildBlankString(2);

  public UbaExportAggDataToFile(ViewModel model) {
    super(model);
    // This runs after the superclass constructor, so the value assigned here replaces any value
    // the superclass gave mstColumnName.
    setIndizes();
  }

  @Override
  public void writeToFile(String filePath) throws IOException {
    // Try-with-resources closes the buffered writer, which flushes pending output before the file
    // is closed.
    try (FileWriter file = new FileWriter(filePath); BufferedWriter buffer = new BufferedWriter(file)) {
      int rows = myExportModel.getRowCount();
      // The order of the writes below fixes the column order of each record, so reordering them
      // changes the file layout.
      for (int i = 0; i < rows; i++) {
        buffer.write(getMstName(i));
        buffer.write(getParameter(i));
        buffer.write(getWochen(i));
        buffer.write(getMessart(i));
        buffer.write(getTage(i));
        buffer.write(getJahr(i));
        buffer.write(getDimension(i));
        buffer.write(getAnzMW(i));
        buffer.write(getAnzKG(i));
        buffer.write(getBestimmungsGrenze(i));
        buffer.write(getMin(i));
        buffer.write(getPerz10(i));
        buffer.write(getPerz50(i));
        buffer.write(getMittelwert(i));
        buffer.write(getPerz90(i));
        buffer.write(getMax(i));
        buffer.write(getStoffname(i));
        // CRLF is written explicitly, so the line ending is the same on every platform.
        buffer.write("\r\n");
      }
    } catch (IOException exc) {
      // The failure is logged and then rethrown, so the caller still sees it; failures while
      // closing the writers also land here.
      logger.warn("UBA-Export failed", exc);
      throw exc;
    }
  }

  private String getWochen(int row) {
    String wochen = (String) ViewModels.getValueAt(myExportModel, row, "WOCHEN", String.class);
    // Only null becomes a single space; non-null values are written unpadded.
    if (wochen == null) {
      wochen = " ";
    }
    return wochen;
  }

  /**
   * Errechnete Anzahl Tage
   *
   */
  private String getTage(final int row) {
    return formatAnzahl((String) ViewModels.getValueAt(myExportModel, row, "TAGE", String.class));
  }

  private String getJahr(final int row) {
    String jahr = (String) ViewModels.getValueAt(myExportModel, row, "JAHR", String.class);
    // Only null is replaced; an empty string is written as is.
    return StringUtils.defaultString(jahr, BLANK_YEAR);
  }

  /**
   * Anzahl erhobene Messwerte
   *
   */
  private String getAnzMW(final int row) {
    return formatAnzahl((String) ViewModels.getValueAt(myExportModel, row, "ANZAHL_MESSWERTE", String.class));
  }

  /**
   * Anzahl Messwerte größer Bestimmungsgrenze
   *
   */
  private String getAnzKG(final int row) {
    return formatAnzahl((String) ViewModels.getValueAt(myExportModel, row, "ANZAHL_KG", String.class));
  }

  /**
   * Minimum
   *
   */
  private String getMin(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "MIN", String.class));
  }

  /**
   * Perzentil-10
   *
   */
  private String getPerz10(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "PERZENTIL_10", String.class));
  }

  /**
   * Median
   *
   */
  private String getPerz50(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "PERZENTIL_50", String.class));
  }

  /**
   * Perzentil-90
   *
   */
  private String getPerz90(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "PERZENTIL_90", String.class));
  }

  private String getMittelwert(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "MITTELWERT", String.class));
  }

  /**
   * Maximum
   *
   */
  private String getMax(final int row) {
    return formatMesswert((String) ViewModels.getValueAt(myExportModel, row, "MAX", String.class));
  }

  private static String formatAnzahl(String anzahl) {
    // Right-aligns to width 3, e.g. "7" gives "  7" and null gives three spaces; longer values
    // such as "1234" are not cut, so later fields shift right.
    return String.format("%1$3s", Strings.nullToEmpty(anzahl));
  }

  private static String formatMesswert(String messwert) {
    // Right-aligns to width 8, e.g. "1.5" gives "     1.5"; longer values are not cut.
    return String.format("%1$8s", Strings.nullToEmpty(messwert));
  }

  private void setIndizes() {
    mstColumnName = "LAWA_MST";
  }
}
