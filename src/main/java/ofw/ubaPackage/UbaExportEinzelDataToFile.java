/*
 * Writes every row of a view model as one line of fixed-position text, ending each line with CRLF.
 * Each protected getter reads one column of a row and pads it or substitutes blanks. writeToFile
 * joins the results in a fixed order with literal spaces in between. The station column name is
 * held in a protected field that the constructor sets to LAWA_MST. An I/O failure is logged and
 * rethrown.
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

/**
 * Klasse zum Schreiben der Einzeldaten (Normal und Saisonal) in eine Textdatei
 */
public class UbaExportEinzelDataToFile {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Six blanks stand in for a null DATUM, so the following fields keep their positions.
     */
    private static final String BLANK_DATUM = UbaExportBasic.buildBlankString(6);

    private static final String BLANK_DIMENSION = UbaExportBasic.buildBlankString(2);

    private static final String BLANK_ZEITPUNKT = UbaExportBasic.buildBlankString(4);

    protected String mstColumnName;

    protected ViewModel myExportModel;

    public UbaExportEinzelDataToFile(ViewModel model) {
        mstColumnName = "LAWA_MST";
        myExportModel = model;
    }

    public void writeToFile(String filePath) throws IOException {

        // FileWriter without append overwrites any existing file at the path. Both writers are
        // closed when the block ends.
        try (FileWriter file = new FileWriter(filePath);
             BufferedWriter buffer = new BufferedWriter(file)) {

            // Schleife über alle Datensätze
            final int rows = myExportModel.getRowCount();
            for (int row = 0; row < rows; row++) {

                // UBA-MST
                buffer.write(getMstName(row));
                buffer.write(getParameter(row));
                buffer.write(getDimension(row));
                buffer.write(getDatum(row));
                buffer.write(getMessart(row));
                buffer.write(getZeitraum(row));
                buffer.write(getZeitpunkt(row));
                // A single space separates Zeitpunkt from the Bestimmungsgrenze field.
                buffer.write(" ");
                buffer.write(getBestimmungsGrenze(row));
                buffer.write(getMesswert(row));
                buffer.write(getKennzeichen(row));
                // Two spaces separate the flag from the substance name, and a null name is written
                // as nothing.
                buffer.write("  ");
                buffer.write(Strings.nullToEmpty(getStoffname(row)));
                // The line ending is always CRLF, whatever the platform.
                buffer.write("\r\n");
            }

        } catch (IOException exc) {
            logger.warn("UBA-Export failed", exc);
            // After logging, the exception is rethrown, so the caller still sees the failure.
            throw exc;
        }

    }

    /**
     * Wert des Parametercodes
     *
     * @param row Zeile im Exportmodel
     * @return String mit Parametercode
     */
    protected String getParameter(int row) {
        String parameter = ViewModels.getValueAt(myExportModel, row, "PARAMETER", String.class);
        // The value is right-aligned to at least five characters, so "12" becomes "   12". Longer
        // values are not cut, and null gives five blanks.
        return String.format("%1$5s", Strings.nullToEmpty(parameter));
    }

    /**
     * Wert des Messstellencodes
     */
    protected String getMstName(int row) {
        String mstName = ViewModels.getValueAt(myExportModel, row, mstColumnName, String.class);
        // The value is left-aligned to five characters, so "AB" becomes "AB   ".
        return String.format("%1$-5s", Strings.nullToEmpty(mstName));
    }

    /**
     * Wert der Dimension
     */
    protected String getDimension(int row) {
        String dimension = ViewModels.getValueAt(myExportModel, row, "DIMENSION", String.class);
        // Only null is replaced, by two blanks. A non-null value is written unpadded at its own
        // length.
        return StringUtils.defaultString(dimension, BLANK_DIMENSION);
    }

    /**
     * Wert des Datums
     */
    protected String getDatum(int row) {
        final String datum = ViewModels.getValueAt(myExportModel, row, "DATUM", String.class);
        return StringUtils.defaultString(datum, BLANK_DATUM);
    }

    /**
     * Wert der Messart
     */
    protected String getMessart(int row) {
        final String messart = ViewModels.getValueAt(myExportModel, row, "MESSART", String.class);
        return StringUtils.defaultString(messart, " ");
    }

    /**
     * Wert des Zeitraums
     */
    protected String getZeitraum(int row) {
        String zeitraum = ViewModels.getValueAt(myExportModel, row, "ZEITRAUM", String.class);
        // The value is left-aligned to width two, so "J" becomes "J ".
        return String.format("%1$-2s", Strings.nullToEmpty(zeitraum));
    }

    /**
     * Wert der Zeitpunkt
     */
    protected String getZeitpunkt(int row) {
        String zeitpunkt = ViewModels.getValueAt(myExportModel, row, "ZEITPUNKT", String.class);
        return StringUtils.defaultString(zeitpunkt, BLANK_ZEITPUNKT);
    }

    /**
     * Wert der Bestimmungsgrenze
     */
    protected String getBestimmungsGrenze(int row) {
        String bg = ViewModels.getValueAt(myExportModel, row, "BESTIMMUNGS_GRENZE", String.class);
        // The value is right-aligned to width seven, so "0.05" becomes "   0.05".
        return String.format("%1$7s", Strings.nullToEmpty(bg));
    }

    /**
     * Wert des Messwerts
     */
    protected String getMesswert(int row) {
        final String messwert = ViewModels.getValueAt(myExportModel, row, "MESSWERT", String.class);
        // The value is right-aligned to width eight, so "1.5" becomes "     1.5", and null gives
        // eight blanks.
        return String.format("%1$8s", Strings.nullToEmpty(messwert));
    }

    /**
     * Wert des Kennzeichen
     */
    protected String getKennzeichen(int row) {
        String kennzeichen = ViewModels.getValueAt(myExportModel, row, "KENNZEICHEN", String.class);
        // A null flag becomes one blank, keeping the column position.
        return StringUtils.defaultString(kennzeichen, " ");
    }

    /**
     * Wert des Stoffnamens
     */
    protected String getStoffname(int row) {
        // May return null. writeToFile turns null into an empty string before writing.
        return ViewModels.getValueAt(myExportModel, row, "STOFFNAME", String.class);
    }

}
