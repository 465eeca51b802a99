package ofw.ubaPackage;

import gew.ArtProbeNr;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModels;

/**
 * Writes each selected measurement as one row of the UBA single-value export.
 */
public class OfwUbaExportEinzel extends UbaExportGeneral {
    /**
     * SimpleDateFormat keeps state between calls, so an exporter instance must not be used by
     * several threads at once.
     */
    private final DateFormat ubaDateFormat = new SimpleDateFormat("ddMMyy");
    private final DateFormat ubaTimeFormat = new SimpleDateFormat("HHmm");
    /**
     * Holds the Messart of the current row. setMessArt sets it and setZeitraum reads it, so that
     * call order matters.
     */
    private String messart;

    /**
     * Written as the Bestimmungsgrenze when none is defined.
     */
    protected String leereBg = "-999";

    public OfwUbaExportEinzel(final boolean seen, final ViewContext context) {
        super(seen, context);
    }

    /**
     * Exportiert die gegebene Daten ins Ausgabemodell.
     *
     * @param exportNr
     *            die ID für die aktuell generierte Daten. Diese wird in dieser Methode ins Ausgabemodell übernommen.
     */
    @Override
    public void export(final Long exportNr) throws Exception {
        // Without a source model nothing is exported or saved.
        if (null == messwertGueteModel) {
            return;
        }

        // Sorted from the least significant key upwards. MST_NR, sorted last, becomes the main
        // order, provided the sort keeps the order of equal rows.
        ViewModels.sort(messwertGueteModel, "PARAMETER_NR", true);
        ViewModels.sort(messwertGueteModel, ArtProbeNr.getIndexColumnName(), true);
        ViewModels.sort(messwertGueteModel, "MST_NR", true);

        fillBestimmungsGrenzeMap();

        final int srcRows = messwertGueteModel.getRowCount();
        for (int srcRow = 0; srcRow < srcRows; srcRow++) {
            // Neue Zeile in Tabelle einfügen
            final int dstRow = exportOutputModel.insertRow();

            // Allgemeine Informationen speichern
            ViewModels.setValueAt(exportOutputModel, exportNr, dstRow, "EXPORT_NR");
            // RANG is the row's position in the output model.
            ViewModels.setValueAt(exportOutputModel, Long.valueOf(dstRow), dstRow, "RANG");
            setParameterAndStoff(srcRow, dstRow);
            setMstName(srcRow, dstRow);
            setDimension(srcRow, dstRow);
            setDate(srcRow, dstRow);
            // TIEFE must be written before setMessArt, which reads it from the output row and may
            // clear it.
            setTiefe(srcRow, dstRow);
            setMessArt(srcRow, dstRow);
            ViewModels.setValueAt(exportOutputModel, getMediumNr(srcRow), dstRow, "MEDIUM_NR");
            setZeitraum(srcRow, dstRow);
            setZeitpunkt(srcRow, dstRow);
            setMesswertNr(srcRow, dstRow);

            // Spezifische Informationen speichern
            if (!setKennzeichen(srcRow, dstRow)) {
                setMesswert(srcRow, dstRow);
            }

            setBestimmungsGrenze(srcRow, dstRow);
            verifyYear(srcRow, dstRow);
            verifyMediumNr(srcRow, dstRow);
        }

        // Runs after all rows have been written and pads every row of the output model.
        padStoffname();

        exportOutputModel.save(true);
    }

    protected final void setParameterAndStoff(final int srcRow, final int dstRow) throws IOException {
        // Stoffname
        final Integer parameterNr = getParameterNr(srcRow);
        String stoffName = getStoffName(parameterNr);
        if (stoffName != null) {
            stoffName = checkSize(dstRow, "STOFFNAME", stoffName, "Stoffname");
            ViewModels.setValueAt(exportOutputModel, stoffName, dstRow, "STOFFNAME");
        }

        // Parameter
        final Integer ubaCodeNr = getParameterUbaCode(parameterNr);
        if (ubaCodeNr != null) {
            final Integer trennKnz = getTrennKnzNr(parameterNr);
            if (trennKnz != null) {
                // The UBA code is followed directly by the separator digits. Example: 123 and 4
                // give "1234".
                final String parameter = ubaCodeNr.toString().concat(trennKnz.toString());
                ViewModels.setValueAt(exportOutputModel, parameter, dstRow, "PARAMETER");
            } else {
                final String bem = "Trennkennzeichen kann nicht ermittelt werden für Parameter " + parameterNr;
                logBem(dstRow, bem);
            }
        } else {
            // Without a UBA code, the separator defaults to 0 when unknown and the number comes
            // from getNumberForParameter. The missing code is always noted.
            Integer trennKnz = getTrennKnzNr(parameterNr);
            if (trennKnz == null) {
                final String bem = "Trennkennzeichen kann nicht ermittelt werden für Parameter " + parameterNr;
                logBem(dstRow, bem);
                trennKnz = Integer.valueOf(0);
            }
            ViewModels.setValueAt(exportOutputModel, getNumberForParameter(parameterNr, trennKnz), dstRow, "PARAMETER");

            final String bem = "UBA-Code kann nicht ermittelt werden für Parameter " + parameterNr;
            logBem(dstRow, bem);
        }
    }

    protected final void setMstName(final int srcRow, final int dstRow) {
        final Long mstNr = ViewModels.getValueAt(messwertGueteModel, srcRow, "MST_NR", Long.class);
        String mstName;
        mstName = getMstName(mstNr);
        // The size check runs before the null check. A missing name is still written as null and
        // then noted.
        mstName = checkSize(dstRow, getColNameForMst(), mstName, "Mst-Name");
        ViewModels.setValueAt(exportOutputModel, mstName, dstRow, getColNameForMst());
        if (mstName == null) {
            final String bem = "Mst-Name kann nicht ermittelt werden für Messstelle " + mstNr;
            logBem(dstRow, bem);
        }
    }

    protected final void setDimension(final int srcRow, final int dstRow) {
        final Integer dimUbaCode = getUbaParameter(getParameterNr(srcRow), "UBA_CODE_DIM", Integer.class);

        if (dimUbaCode == null) {
            final String bem = "UBA-Code für Dimension von Parameter " + getParameterNr(srcRow)
                    + " kann nicht ermittelt werden";
            logBem(dstRow, bem);
        } else {
            // Pads to two digits. Example: 7 gives "07", and 12 stays "12".
            final String ubaCode = (dimUbaCode.intValue() < 10) ? "0" + dimUbaCode : dimUbaCode.toString();
            ViewModels.setValueAt(exportOutputModel, ubaCode, dstRow, "DIMENSION");
        }
    }

    /**
     * Speichert das Datum ins Ausgabemodell, im UBA-Format ttmmjj oder bei seen im Datum-Zeit-Format.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    protected void setDate(final int srcRow, final int dstRow) {
        final Date date = getDate(srcRow);
        // A missing date leaves DATUM empty, and setZeitpunkt skips ZEITPUNKT as well.
        if (null == date) {
            final String bem = "Datum fehlt in Messwert";
            logBem(dstRow, "Datum fehlt in Messwert");
        } else if (seen) {
            final String datum = XCNFSettings.getDateTimeFormat().format(date);
            ViewModels.setValueAt(exportOutputModel, datum, dstRow, "DATUM");
        } else {
            // Datum setzen
            final String tagMonatJahr = getUbaDate(date);
            ViewModels.setValueAt(exportOutputModel, tagMonatJahr, dstRow, "DATUM");
        }
    }

    /**
     * Speichert die Messart des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    protected final void setMessArt(final int srcRow, final int dstRow) {
        final String tiefe = ViewModels.getValueAt(exportOutputModel, dstRow, "TIEFE", String.class);
        setMessArt(srcRow, dstRow, tiefe);
    }

    /**
     * Speichert die Messart des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     * @param tiefe
     *            Tiefe, muss nicht definiert sein
     */
    protected final void setMessArt(final int srcRow, final int dstRow, final String tiefe) {
        final Integer messartNr = getMessArtNr(srcRow);
        if (messartNr == null) {
            final String bem = "Messart (Messtyp) fehlt in Messwert";
            logBem(dstRow, "Messart (Messtyp) fehlt in Messwert");
            // Reset so the Messart of the previous row cannot reach setZeitraum.
            messart = null;
        } else {
            // Uba-Code bestimmen
            messart = getMessArt(messartNr, tiefe);
            if (messart != null) {
                ViewModels.setValueAt(exportOutputModel, messart, dstRow, "MESSART");
                // Messarts P, U and G carry no depth, so TIEFE is cleared.
                if (("P".equals(messart)) || ("U".equals(messart)) || ("G".equals(messart))) {
                    ViewModels.setValueAt(exportOutputModel, null, dstRow, "TIEFE");
                }
            } else {
                ViewModels.setValueAt(exportOutputModel, null, dstRow, "MESSART");

                final String bem = "Messart " + messartNr + " kann nicht aufgelöst werden";
                logBem(dstRow, bem);
            }
        }
    }

    private final void setTiefe(final int srcRow, final int dstRow) {
        final Object tiefe = getTiefe(srcRow);
        ViewModels.setValueAt(exportOutputModel, tiefe, dstRow, "TIEFE");
    }

    /**
     * Speichert den gegebenen Mischungszeitraum des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    private final void setZeitraum(final int srcRow, final int dstRow) {
        // ZEITRAUM is written only for mixed samples ("M").
        if ((messart != null) && (isMischprobe(messart))) {
            final Integer messartNr = getMessArtNr(srcRow);
            final String zeitraum = getBezugsZeitRaum(messartNr);
            ViewModels.setValueAt(exportOutputModel, zeitraum, dstRow, "ZEITRAUM");
        }
    }

    /**
     * Speichert den Zeitpunkt des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    private final void setZeitpunkt(final int srcRow, final int dstRow) {
        final Date date = getDate(srcRow);
        if (date == null) {
            return;
        }

        String ubaZeitpunkt = getUbaZeitpunkt(date);
        ubaZeitpunkt = checkSize(dstRow, "ZEITPUNKT", ubaZeitpunkt, "Zeitpunkt");
        ViewModels.setValueAt(exportOutputModel, ubaZeitpunkt, dstRow, "ZEITPUNKT");
    }

    /**
     * Speichert die Nummer des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    protected final void setMesswertNr(final int srcRow, final int dstRow) {
        ViewModels.setValueAt(exportOutputModel, getMessWertNr(srcRow), dstRow, "MW_NR");
    }

    /**
     * Speichert die Bestimmungsgrenze des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    protected final void setBestimmungsGrenze(final int srcRow, final int dstRow) {
        final Double bg = getBG(srcRow);

        String bgStr = (bg == null) ? leereBg : Utilities.formatDouble(bg, 3);

        // Führende Null in Bestimmungsgrenze entfernen, damit die Zahl in die vorgesehene Zelle im UBA-Format passt
        final Optional<Integer> dataSize = ViewModels.findColumnDesc(exportOutputModel, "BESTIMMUNGS_GRENZE")
                .getDataSize();
        // Strips the leading zero only when the value is longer than the column and starts with
        // "0,". Example: "0,125" in a 4-character column becomes ",125".
        if (dataSize.isPresent() && bgStr.length() > dataSize.get().intValue() && bgStr.charAt(0) == '0'
                && bgStr.charAt(1) == ',') {
            bgStr = bgStr.substring(1);
        }

        bgStr = checkSize(dstRow, "BESTIMMUNGS_GRENZE", bgStr, "Bestimmungsgrenze");
        ViewModels.setValueAt(exportOutputModel, bgStr, dstRow, "BESTIMMUNGS_GRENZE");
    }

    /**
     * Speichert das Kennzeichen des gegebenen Messwerts ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     * @return <code>true</code>, wenn das Kennzeichen ins Ausgabemodell gespeichert worden ist (somit soll kein Messwert
     *         gespeichert werden). Wenn <code>false</code> geliefert wird, ist kein Kennzeichen gespeichert worden und der
     *         Messwert soll gespeichert werden.
     *
     */
    protected final boolean setKennzeichen(final int srcRow, final int dstRow) {
        final Integer knzNr = getKnzNr(srcRow);

        // Messwert speichern, wenn kein Kennzeichen gefunden wurde
        if ((null == knzNr) || (knzNr.intValue() == 0)) {
            return false;
        }

        // Kenzeichen gefunden
        if (kleinerBG(knzNr)) { // kleiner BG
            ViewModels.setValueAt(exportOutputModel, "-", dstRow, "KENNZEICHEN");
            return true;
        }

        return false;
    }

    /**
     * Speichert den gegebenen Messwert ins Ausgabemodell.
     *
     * @param srcRow
     *            die Zeile im Auswahlmodell.
     * @param dstRow
     *            die Zeile im Ausgabemodell.
     */
    protected final void setMesswert(final int srcRow, final int dstRow) {
        final Double messWertDouble = getMessWert(srcRow, dstRow);
        if (messWertDouble != null) {
            // Formatted with the application's double format, so the decimal separator follows
            // those settings.
            String messWertString = XCNFSettings.getInstance().createDoubleFormat().format(messWertDouble);
            messWertString = checkSize(dstRow, "MESSWERT", messWertString, "Messwert");
            ViewModels.setValueAt(exportOutputModel, messWertString, dstRow, "MESSWERT");
        }
    }

    /**
     * Das gegebene Datum ins UBA-Format wandeln.
     *
     * @param date
     *            ein {@link Date}.
     * @return das gegebene Datum als {@link String}.
     */
    protected final String getUbaDate(final Date date) {
        return ubaDateFormat.format(date);
    }

    /**
     * Die gegebene Zeit ins UBA-Format wandeln.
     *
     * @param time
     *            ein {@link Date}.
     * @return das Zeitformat von dem gegebenen Zeitpunkt als {@link String}.
     */
    private final String getUbaZeitpunkt(final Date time) {
        return ubaTimeFormat.format(time);
    }

    /**
     * Ist die gegebene Messart eine Mischprobe?
     *
     * @param messtyp
     *            ein Messart-Kürzel.
     * @return <code>true</code>, wenn sie Mischprobe ist.
     */
    private static final boolean isMischprobe(final String messtyp) {
        return "M".equals(messtyp);
    }

    // Füllt die Stoffnamen im Ausgabemodell mit Leerzeichen auf die feste Länge auf
    private final void padStoffname() {
        final int rows = exportOutputModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String stoffName = ViewModels.getValueAt(exportOutputModel, i, "STOFFNAME", String.class);
            if (stoffName == null) {
                // An empty name becomes all blanks. Names at or above the fixed length stay
                // unchanged.
                stoffName = getLeerzeichen();
            } else if (stoffName.length() < myAnzahlAuffuellZeichen) {
                final int len = myAnzahlAuffuellZeichen - stoffName.length();
                final String leerZeichen = UbaExportBasic.buildBlankString(len);
                stoffName = stoffName.concat(leerZeichen);
            }
            ViewModels.setValueAt(exportOutputModel, stoffName, i, "STOFFNAME");
        }
    }

    private final String getLeerzeichen() {
        return UbaExportBasic.buildBlankString(myAnzahlAuffuellZeichen);
    }

    /**
     * Subclasses may write the station name to a different column.
     */
    protected String getColNameForMst() {
        return "LAWA_MST";
    }
}
