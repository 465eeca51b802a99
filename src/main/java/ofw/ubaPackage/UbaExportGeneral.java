package ofw.ubaPackage;

import com.google.common.base.Suppliers;

import gew.ArtProbeNr;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Messjahr;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * This base class holds per-run state: the substance-name cache, the parameter numbering, the MST
 * names and the first seen year. Use one instance per export.
 */
public abstract class UbaExportGeneral extends UbaExportBasic {

    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * SimpleDateFormat keeps mutable state, so this instance field must only be used from one
     * thread.
     */
    private final DateFormat ubaYearFormat = new SimpleDateFormat("yyyy");

    private boolean yearFlag;

    private final Map<Integer, String> stoffNameTable = new HashMap<>();

    private final Map<Integer, Integer> numberTable = new HashMap<>();

    /**
     * The GEW_PARAMETER model is generated once, on first use. Each later lookup only refreshes
     * it.
     */
    private final Supplier<ViewModel> parameterModelSupplier = Suppliers
            .memoize(() -> ViewModelGenerators.generateViewModel(getViewContext(), "GEW_PARAMETER", true));

    private String myYear;
    private int currentNumber = 1;
    protected boolean seen;
    public abstract void export(Long exportNr) throws Exception;

    /**
    *
    * @param seen flag, das anzeigt, dass WW der Gewässersee gemeint ist
    * @param context View context
    */
    protected UbaExportGeneral(boolean seen,
                                   ViewContext context) {
        this.seen = seen;
        setViewContext(context);
    }

    protected Integer getParameterNr(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, "PARAMETER_NR", Integer.class);
    }

    protected Date getDate(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, "DATUM", Date.class);
    }

    protected Integer getMessArtNr(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, ArtProbeNr.getIndexColumnName(), Integer.class);
    }

    protected String getTiefe(int row) {
        // A trailing ".0" is stripped so that a depth of 88.0 becomes "88" and matches the depth
        // codes in getMessArt. A value like 12.5 stays unchanged.
        Object tiefe = ViewModels.getValueAtQuietly(messwertGueteModel, row, "TIEFE");
        if (tiefe == null) {
            return null;
        }
        String tiefeString = tiefe.toString();
        return tiefeString.endsWith(".0") ? tiefeString.substring(0, tiefeString.length() - 2) : tiefeString;
    }

    protected Integer getMediumNr(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, "MEDIUM_NR", Integer.class);
    }

    /**
     * Convert Messwert in die geforderte Dimension
     * Return {@code null} falls kein Messwert vorhanden ist oder der Messwert nicht in die
     * geforderte Dimension umgerechnet werden kann.
     *
     * @param srcRow quelimodel Row
     * @param dstRow export zieldaten model Row
     * @return einen Wert in die geforderte Dimension
     */
    public Double getMessWert(final int srcRow, final int dstRow) {

        Double messWert = ViewModels.getValueAt(messwertGueteModel, srcRow, "MESSWERT", Double.class);
        if (messWert == null) {
            return null;
        }

        // Geforderte Dimension
        Integer parameterNr = ViewModels.getValueAt(messwertGueteModel, srcRow, "PARAMETER_NR", Integer.class);
        // If no target dimension is configured, a remark is logged and the raw value is returned
        // rather than null.
        Integer dstDim = getUbaParameter(parameterNr, "DIMENSION_NR", Integer.class);
        if (dstDim == null) {
            logBem(dstRow, "geforderte Dimension kann nicht ermittelt werden");
            return messWert;
        }

        // This value is unboxed in the next step, so a null DIMENSION_NR in a source row throws a
        // NullPointerException.
        Integer srcDim = ViewModels.getValueAt(messwertGueteModel, srcRow, "DIMENSION_NR", Integer.class);

        // Conversion only happens when the dimensions differ, and convertToDim can return null.
        Double mw = srcDim.intValue() != dstDim.intValue() ? convertToDim(messWert, srcDim, dstDim) : messWert;

        if (mw == null) {
            logBem(dstRow, "Dimension kann nicht in geforderte Dimension umgerechnet werden");
        }
        return mw;
    }

    protected Long getMessWertNr(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, "MW_NR", Long.class);
    }

    protected Integer getKnzNr(int row) {
        return ViewModels.getValueAt(messwertGueteModel, row, "MW_KNZ_NR", Integer.class);
    }

    /**
     * Liefert den Bezugszeitraum zu einer Probeartnummer.
     * Bei FIS/GEW wird der Wert umgerechnet
     *
     * @param messartNr Probeart für den der Bezugszeitraum verwendet wird
     * @return Bezugszeitraum (Tage) als String oder null
     *         falls keine Probeart angegeben oder kein Bezugszeitraum festgelegt wurde
     */
    protected String getBezugsZeitRaum(Integer messartNr) {

        if (messartNr == null) {
            return null;
        }

        // Zu probeArtNr lookup Bezugszeitraum
        Keylist probeArtKeylist = getKeyList(ArtProbeNr.getKlName());

        // A return value of -1 means the probe type is not in the key list.
        int row = probeArtKeylist.getRow(messartNr);
        if (row == -1) {
            return null;
        }

        Number zeitraum = ViewModels.getValueAtQuietly(probeArtKeylist.getBaseModel(), row, ArtProbeNr.getMdName(), Number.class);

        if (zeitraum == null){
            return null;
        }

        int zeitraumValue = zeitraum.intValue();
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
            // On FISGEW systems the stored value is multiplied by 7, so 2 becomes "14".
            zeitraumValue = zeitraumValue * 7;
        }

        return String.valueOf(zeitraumValue);

    }

    protected Integer getParameterUbaCode(Integer parameterNr) {
        return getUbaParameter(parameterNr, "UBA_CODE_PAR", Integer.class);
    }

    protected Integer getTrennKnzNr(Integer parameterNr) {
        return getUbaParameter(parameterNr, "TRENN_KNZ_NR", Integer.class);
    }

    protected String getStoffName(Integer parameterNr) throws IOException {
        String stoffName = getUbaParameter(parameterNr, "LANGNAME", String.class);
        if (stoffName == null) {
            return getStoffNameFromPar(parameterNr);
        }
        // Only names taken from the UBA parameter raise myAnzahlAuffuellZeichen. Fallback names
        // from GEW_PARAMETER do not.
        int anz = stoffName.length();
        if (anz > myAnzahlAuffuellZeichen) {
            myAnzahlAuffuellZeichen = anz;
        }
        return stoffName;
    }

    private String getStoffNameFromPar(Integer parameterNr) throws IOException {
        if (parameterNr == null) {
            return null;
        }
        // A null name is stored in the cache but still reads back as a miss, so such a parameter
        // is looked up again on every call.
        String stoffName = stoffNameTable.get(parameterNr);
        if (stoffName != null) {
            return stoffName;
        }
        ViewModel parameterModel = parameterModelSupplier.get();
        parameterModel.refresh("P.PARAMETER_NR=" + parameterNr);
        // Only the first row of the refreshed model is used.
        stoffName = ViewModels.getValueAt(parameterModel, 0, "LANGNAME", String.class);
        stoffNameTable.put(parameterNr, stoffName);

        return stoffName;
    }

    /**
     * Parameters are numbered 1, 2, … in the order they are first seen, keyed by param alone.
     * Example: the first parameter with trennKnz 2 gives "0001" + "2" = "00012".
     */
    protected String getNumberForParameter(Integer param, Integer trennKnz) {
        Integer number = numberTable.get(param);
        if (number == null) {
            number = currentNumber++;
            numberTable.put(param, number);
        }
        String parameter = number.toString();
        int len = 4 - parameter.length();
        String leadingZeros = buildUnitaryString(len, '0');
        return leadingZeros + parameter + trennKnz;
    }

    protected String getJahrVierstellig(Date date) {
        return ubaYearFormat.format(date);
    }

    protected final String getMstName(Long mstNr) {
        // The station names are loaded on first use and then reused for this instance.
        if (lawaMstMap == null) {
            loadMstNames();
        }
        return lawaMstMap.get(mstNr);
    }

    protected void loadMstNames() {
        final ViewModel mstNameModel = ViewModelGenerator.generator(getViewContext())
                .viewName("OFW_MST_LAWA")
                .generateViewModel();
        // Konvertieren in Map mstNr als Key
        final int rowCount = mstNameModel.getRowCount();
        // If MST_NR is duplicated, the later row's KURZNAME wins.
        lawaMstMap = new HashMap<>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            Long mstNr = ViewModels.getValueAt(mstNameModel, row, "MST_NR", Long.class);
            lawaMstMap.put(mstNr, ViewModels.getValueAt(mstNameModel, row, "KURZNAME", String.class));
        }
    }

    protected String getMessArt(Integer messartNr, String tiefe) {
        Keylist keylist = getKeyList(ArtProbeNr.getKlName());
        ViewModel baseModel = keylist.getBaseModel();
        final int mIndex = baseModel.findColumn("UBA_MESSART");
        // Without an UBA_MESSART column, every probe type yields null.
        if (mIndex == -1) {
            return null;
        }
        int row = keylist.getRow(messartNr);
        if (row == -1) {
            return null;
        }
        String res = (String) baseModel.getValueAt(row, mIndex);
        // For lakes only, "M" is refined by depth code: 88 becomes "P", 77 becomes "U" and 999
        // becomes "G". Any other depth keeps "M".
        if (seen && "M".equals(res)) {
            if ("88".equals(tiefe)) {
                return "P";
            } else if ("77".equals(tiefe)) {
                return "U";
            } else if ("999".equals(tiefe)) {
                return "G";
            }
        }
        return res;
    }

    protected boolean kleinerBG(Integer knzNr) {
        // knzNr is unboxed here, so null throws a NullPointerException. Codes 1 and 2 count as
        // below the determination limit.
        return knzNr == 2 || knzNr == 1;
    }

    /**
     * @return Jahr der verfügbaren Messwerte oder null falls in den Daten mehr als ein Jahr enthalten ist
     */
    protected String getYear() {

        // Return {@code null} falls kein Jahr gefunden wurde (Warnung im Caller)
        final int rows = messwertGueteModel.getRowCount();
        // With zero rows this returns null. The caller only warns when there are measurements.
        if (rows == 0) {
            return null;
        }

        // FAQHYD and FISGEW compare calendar years. Other system types compare
        // Messjahr.getMessjahr. A single differing row makes the result null.
        switch (XCNFSettings.getInstance().getSystemType()) {
            case FAQHYD:
            case FISGEW:
                String firstYear = getJahrVierstellig(getDate(0));
                return IntStream.range(1, rows)
                        .mapToObj(this::getDate)
                        .map(this::getJahrVierstellig)
                        .allMatch(jahrVierstellig -> Objects.equals(jahrVierstellig, firstYear))
                        ? firstYear : null;
            default:
                int firstMessjahr = Messjahr.getMessjahr(getDate(0));
                return IntStream.range(1, rows)
                        .mapToObj(this::getDate)
                        .mapToInt(Messjahr::getMessjahr)
                        .allMatch(messjahr -> firstMessjahr == messjahr)
                        ? Integer.toString(firstMessjahr) : null;
        }
    }

    /**
     * Prüft, ob das Jahr der Zeile mit dem Jahr der ersten geprüften Zeile übereinstimmt.
     * Bei Abweichung wird eine Bemerkung zur Zielzeile protokolliert.
     * Das Flag <i>yearFlag</i> bestimmt, ob die erste Zeile schon bearbeitet wurde.
     *
     * @param srcRow Quellemodel Row
     * @param dstRow Exportziedaten model Row
     * @return Jahr der Zeile
     */
    protected String verifyYear(int srcRow, int dstRow) {
        String year;
        switch (XCNFSettings.getInstance().getSystemType()) {
            case FAQHYD:
            case FISGEW:
                year = getJahrVierstellig(getDate(srcRow));
                break;
            default:
                year = Integer.toString(Messjahr.getMessjahr(getDate(srcRow)));
                break;
        }

        // The first call fixes the reference year. A later deviating year is only logged as a
        // remark and never rejected, and yearFlag is never reset.
        if (!yearFlag) {
            yearFlag = true;
            myYear = year;
        } else if (!Objects.equals(myYear, year)) {
            logBem(dstRow, "Inkonsitentes Jahr");
        }
        return year;
    }

    /**
     * @return medium nummer der verfügbaren Messwerte oder null falls in den Daten mehr als ein Medium enthalten ist
     */
    protected Integer getConsistentMediumNr() {

        // Return {@code null} falls kein Medium gefunden wurde (Warnung im Caller)
        final int rows = messwertGueteModel.getRowCount();
        if (rows == 0) {
            return null;
        }

        // A null medium counts as a value here, and Objects.equals handles null on both sides.
        Integer firstMediumFound = getMediumNr(0);
        for (int i = 1;i < rows;i++) {
            final Integer mediumNr = getMediumNr(i);
            if (!Objects.equals(firstMediumFound, mediumNr)) {
                return null;
            }
        }
        return firstMediumFound;
    }

    /**
     * Prüft, ob das Medium der Zeile mit dem Medium der ersten Zeile übereinstimmt.
     * Bei Abweichung wird eine Bemerkung zur Zielzeile protokolliert.
     *
     * @param srcRow Quellemodel Row
     * @param dstRow Exportziedaten model Row
     */
    protected void verifyMediumNr(int srcRow, int dstRow) {
        // The comparison is always against source row 0, not against the first row that was
        // processed.
        if (!Objects.equals(getMediumNr(0), getMediumNr(srcRow))) {
            logBem(dstRow, "Inkonsitentes Medium");
        }
    }
}
