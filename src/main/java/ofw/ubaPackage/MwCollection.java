/*
 * Accumulates the measured values of one export group (year, measurement type, medium) row by row
 * from the selection model. From them it derives the statistics the export writes: value count,
 * number of flag 1/2 rows, minimum, maximum, mean and the 10th, 50th and 90th percentiles. addRow
 * has to be called for every row before the statistic getters are read, because a percentile is
 * cached once it has been computed. Problems found while adding rows are collected as messages and
 * returned together by getErrors.
 */
package ofw.ubaPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Interne Klasse für eine Sammlung von Messwerten.
 */
final class MwCollection {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Feeds every statistic. Rows flagged 1 or 2 contribute half their limit (BG) instead of a
     * measured value.
     */
    private final List<Double> myMesswerte = new ArrayList<>();
    private final List<String> myErrors = new ArrayList<>();
    private final UbaExportGeneral myUbaExport;
    private final ViewModel mySelModel;
    /**
     * Set after the first year mismatch, so only one inconsistency message is recorded; mediumFlag
     * does the same for the medium.
     */
    private boolean yearFlag;
    private boolean mediumFlag;
    private String myYear;
    private final Integer myMesstypNr;
    private Integer myMediumNr;
    private String myWochen;
    /**
     * Cached percentiles. Each one stays null while too few values exist, so its getter recomputes
     * on every call.
     */
    private Double p10;
    private Double p50;
    private Double p90;
    /**
     * Counts rows flagged 1 or 2 even when their limit is missing and no value was added.
     */
    private int myKlBgCounter;

    MwCollection(final UbaExportGeneral ubaExport, final ViewModel selModel, final String year, final Integer messtypNr,
            final Integer mediumNr) {
        myUbaExport = ubaExport;
        mySelModel = selModel;
        myYear = year;
        myMesstypNr = messtypNr;
        myMediumNr = mediumNr;
    }

    private final ViewContext getViewContext() {
        return mySelModel.getViewContext();
    }

    /**
     * Fügt einen Messwert aus gegebener Zeile hinzu.
     *
     * @param srcRow
     *            die Zeile im Modell mit Auswahl.
     * @param dstRow
     *            die Zeile im Modell für den Export.
     */
    void addRow(final int srcRow, final int dstRow) {
        Double mw = null;
        final Integer mwKnzNr = ViewModels.getValueAt(mySelModel, srcRow, "MW_KNZ_NR", Integer.class);
        final int knzNr = (mwKnzNr != null) ? mwKnzNr.intValue() : 0;
        // A null flag counts as 0, meaning the measured value is taken from the export.
        if (knzNr == 0) {
            mw = myUbaExport.getMessWert(srcRow, dstRow);
            if (mw != null) {
                myMesswerte.add(mw);
            } else {
                addError(srcRow, "Messwert ist null");
            }
        } else {
            // Flags 3 and 6 drop the row silently, and flag 4 or an unknown flag drops it with a
            // message. Only flags 0, 1 and 2 reach the year and medium checks.
            switch (knzNr) {
            case 1:
            case 2:
                myKlBgCounter++;
                mw = getMessWertKlBg(srcRow);
                if (mw != null) {
                    myMesswerte.add(mw);
                }
                break;
            case 3: // Fehler
                return;
            case 4: // größer als Messbereich
                addError(srcRow, "MesswertKennzeichen: >MB");
                return;
            case 6: // QK ungenügend
                return;
            default:
                addError(srcRow, "unbekanntes Messwert-Kennzeichen: " + mwKnzNr);
                return;
            }
        }
        // Runs for every row that was not dropped, including a flag-0 row whose value was null.
        verifyYear(srcRow);
        verifyMediumNr(srcRow);
    }

    private Double getMessWertKlBg(final int row) {
        final Double bg = myUbaExport.getBG(row);
        if (bg == null) {
            addError(row, "undefinierte Bestimmungsgrenze");
            return null;
        }

        // The value is entered as half the limit, so a limit of 0.4 gives 0.2.
        return bg / 2;
    }

    private void addError(final int row, final String msg) {
        // With row -1 the message is stored without the MW_NR prefix.
        if (row != -1) {
            final Long mwNr = ViewModels.getValueAt(mySelModel, row, "MW_NR", Long.class);
            final String errMsg = "Messwert-Nr: " + mwNr + " :    " + msg;
            myErrors.add(errMsg);
        } else {
            myErrors.add(msg);
        }
    }

    String getErrors() {
        if (myErrors.isEmpty()) {
            // Returns null rather than empty text when nothing went wrong. Otherwise the messages
            // are joined by newlines and the trailing newline is cut off.
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        for (final String err : myErrors) {
            buf.append(err).append('\n');
        }
        buf.setLength(buf.length() - 1);
        return buf.toString();
    }

    String getWochen() {
        // Only a successful lookup is cached. A missing keylist yields empty text and reports the
        // error, and a missing column or row yields null; both are looked up again on the next
        // call.
        if (myWochen != null) {
            return myWochen;
        }
        final String keylist = "UIS_SL_ART_PROBE";
        final Keylist kl;
        try {
            kl = getViewContext().getInstance(KeylistManager.class).getKeylist(keylist);
        } catch (final NoSuchElementException exc) {
            logger.debug("can't get keylist " + keylist, exc);
            Global.err(getViewContext(), "can't get keylist " + keylist);
            return "";
        }
        final ViewModel baseModel = kl.getBaseModel();
        final int zrIndex = baseModel.findColumn("UBA_ZEITRAUM");
        if (zrIndex == -1) {
            return null;
        }
        final int row = kl.getRow(myMesstypNr);
        if (row == -1) {
            return null;
        }
        final Integer zr = (Integer) baseModel.getValueAt(row, zrIndex);
        // A null period is cached as empty text, so the keylist is not read again.
        myWochen = zr == null ? "" : String.valueOf(zr);
        return myWochen;
    }

    String getTage() {
        if (myMesswerte.isEmpty()) {
            return "";
        }
        // Uses integer division, so 12 values give 30 days and more than 365 values give 0.
        final int tage = 365 / myMesswerte.size();
        return String.valueOf(tage);
    }

    String getMax() {
        // Both getters give null for an empty collection and format the result with three
        // decimals.
        return myMesswerte.isEmpty() ? null : Utilities.formatDouble(Collections.max(myMesswerte), 3);
    }

    String getMin() {
        return myMesswerte.isEmpty() ? null : Utilities.formatDouble(Collections.min(myMesswerte), 3);
    }

    /**
     * Mittelwert der Messwerte (Summe der Einzelwerte / Anzahl der Messwerte).
     *
     * @return Mittelwert, <code>null</code> bei zu wenigen Messwerten
     */
    String getMittelwert() {
        final int anzahlMesswerte = myMesswerte.size();
        if (anzahlMesswerte < 3) { // Wenn weniger als 3 Messwerte vorhanden sind, soll kein Mittelwert angegeben werden
            return null;
        } else {
            double summe = 0;
            for (final Double value : myMesswerte) {
                summe += value.doubleValue();
            }
            // For example, values 2, 4 and 6 sum to 12 and give 4.
            final Double result = summe / anzahlMesswerte;
            return Utilities.formatDouble(result, 3);
        }
    }

    String getP10() {
        if (p10 == null) {
            calcPerzentile();
        }

        return resize(Utilities.formatDouble(p10, 3));
    }

    String getP50() {
        if (p50 == null) {
            calcPerzentile();
        }

        return resize(Utilities.formatDouble(p50, 3));
    }

    String getP90() {
        if (p90 == null) {
            calcPerzentile();
        }

        return resize(Utilities.formatDouble(p90, 3));
    }

    private static String resize(final String number) {
        // A string longer than eight characters that starts with '0' loses that digit, so a
        // nine-character value becomes eight. Other strings pass through unchanged, and so does
        // null.
        if ((number != null) && (number.length() > 8)) {
            if (number.charAt(0) == '0') {
                return number.substring(1);
            }
        }

        return number;
    }

    String getKlBg() {
        return Integer.toString(myKlBgCounter);
    }

    String getAnzahlMw() {
        return Integer.toString(myMesswerte.size());
    }

    private void calcPerzentile() {
        final int anzahl = myMesswerte.size();
        final double[] values = getWerteAsArray(myMesswerte);
        // UbaPerzentil receives this sorted array, while the list itself keeps its insertion
        // order.
        Arrays.sort(values);
        final double[] alpha = { 10.0, 50.0, 90.0 };
        for (int i = 0; i < alpha.length; i++) {
            // P10 needs at least 16 values, and P50 and P90 need at least 11. With 12 values only
            // P50 and P90 are computed, and P10 stays null.
            final int limit = (i == 0) ? 16 : 11;
            if (anzahl >= limit) {
                final UbaPerzentil myPercentil = new UbaPerzentil(values, alpha[i]);
                myPercentil.computePercentile();
                final int status = myPercentil.getStatus();
                // A negative status leaves the percentile null.
                if (status >= 0) {
                    switch (i) {
                    case 0:
                        p10 = myPercentil.getPercentileValue();
                        break;
                    case 1:
                        p50 = myPercentil.getPercentileValue();
                        break;
                    case 2:
                        p90 = myPercentil.getPercentileValue();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    private static double[] getWerteAsArray(final List<Double> messwerte) {
        return messwerte.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private void verifyYear(final int row) {
        final String year = myUbaExport.getJahrVierstellig(myUbaExport.getDate(row));
        // On the first row whose four-digit year differs from the current one, a message is
        // recorded and that row's year is adopted. Later differences pass without a message.
        if (!yearFlag && !Objects.equals(myYear, year)) {
            yearFlag = true;
            addError(row, "Inkonsitentes Jahr");
            myYear = year;
        }
    }

    String getYear() {
        return myYear;
    }

    private void verifyMediumNr(final int row) {
        final Integer mediumNr = myUbaExport.getMediumNr(row);
        // Applies the same rule as verifyYear to the medium number: one message on the first
        // mismatch, after which the row's medium is adopted.
        if (!mediumFlag && !Objects.equals(myMediumNr, mediumNr)) {
            mediumFlag = true;
            addError(row, "Inkonsistentes Medium");
            myMediumNr = mediumNr;
        }
    }

    String getMediumNr() {
        return myMediumNr.toString();
    }
}
