/*
 * Maps the measurement fields to column indices of a ViewModel. Each field has a configurable
 * column name and an index. Name setters only change the lookup name, and initFor resolves every
 * index at once by looking up the current names in the given model. Names must therefore be set
 * before initFor, and initFor must run again after any later change. Columns that cannot be found
 * get index -1 and are logged as errors; MesswertLoader treats -1 as an absent optional column.
 */
package wfis.parber;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;

public final class MesswertModelColumns {
    
    /**
     * Each name/index pair holds the default column name and the index found for it; -1 means not
     * yet resolved or not found.
     */
    private String nameMwNr = "MW_NR";
    private int colNrMwNr = -1;

    private String nameMw = "MESSWERT";
    private int colNrMw = -1;

    private String nameBg = "BESTIMMUNGS_GRENZE";
    private int colNrBg = -1;

    private String nameNg = "NACHWEIS_GRENZE";
    private int colNrNg = -1;

    private String nameMwKnzNr = "MW_KNZ_NR";
    private int colNrMwKnzNr = -1;

    private String nameDatum = "DATUM";
    private int colNrDatum = -1;

    private String nameParamNr = "PARAMETER_NR";
    private int colNrParamNr = -1;

    private String nameProbeNr = "PROB_NR";
    private int colNrProbeNr = -1;

    private String namePruefvermerkNr = "PRUEFVERMERK_NR";
    private int colNrPruefvermerkNr = -1;

    private String nameVertrauensklasseNr = "VERTRAUENSKLASSE_NR";
    private int colNrVertrauensklasseNr = -1;

    /**
     * M_ZYKLUS, MESS_PRIO_ID, SIGNIFIKANTE_STELLEN and BERECHNUNG_LOG are the columns
     * MesswertLoader skips when their index is below 0, so a model without them still loads and
     * stores.
     */
    private String nameMessZyclus = "M_ZYKLUS";
    private int colNrMessZyclus = -1;

    private String nameBearbeitungsVermerk = "M_BEARBEITUNGSVERMERK";
    private int colNrBearbeitungsVermerk = -1;

    private String namePrioId = "MESS_PRIO_ID";
    private int colNrPrioId = -1;

    private String nameDimensionNr = "DIMENSION_NR";
    private int colNrDimensionNr = -1;

    /**
     * From here on the indices start at 0 instead of -1. initFor overwrites all of them, so the
     * starting value only shows if a getter is called before initFor.
     */
    private String nameDatenquelleNr = "DATENQUELLE_NR";
    private int colNrDatenquelleNr = 0;

    private String nameMediumNr = "MEDIUM_NR";
    private int colNrMediumNr = 0;

    /**
     * Looked up under BEMERKUNG first and TEXT second; see initFor.
     */
    private String nameBemerkung = "BEMERKUNG";
    private int colNrBemerkung = 0;

    private String nameSignificantDigits = "SIGNIFIKANTE_STELLEN";
    private int colNrSignificantDigits = 0;

    private String nameBerechnungLog = "BERECHNUNG_LOG";
    private int colNrBerechnungLog = 0;

    private String nameBerechnungDatum = "BERECHNUNG_DATUM";
    private int colNrBerechnungDatum = 0;

    private String nameBerechnungFail = "BERECHNUNG_FAIL";
    private int colNrBerechnungFail = 0;

    private String nameGewTypNr = "GEW_TYP_NR";
    private int colNrGewTypNr = 0;

    /**
     * Resolves every index in this object against the model, one findColumn call per field,
     * overwriting earlier results, so calling it again with another model rebinds the whole
     * mapping. A missing column does not stop the rest from being resolved.
     */
    public void initFor(ViewModel model) {
        this.colNrBearbeitungsVermerk = findColumn(model, this.nameBearbeitungsVermerk);
        // The comment column may be called TEXT in some models. findColumn uses TEXT only when the
        // configured name is not found; a model with both columns uses BEMERKUNG.
        this.colNrBemerkung = findColumn(model, this.nameBemerkung, "TEXT");
        this.colNrBg = findColumn(model, this.nameBg);
        this.colNrDatenquelleNr = findColumn(model, this.nameDatenquelleNr);
        this.colNrDatum = findColumn(model, this.nameDatum);
        this.colNrDimensionNr = findColumn(model, this.nameDimensionNr);
        this.colNrMessZyclus = findColumn(model, this.nameMessZyclus);
        this.colNrMediumNr = findColumn(model, this.nameMediumNr);
        this.colNrMw = findColumn(model, this.nameMw);
        this.colNrMwKnzNr = findColumn(model, this.nameMwKnzNr);
        this.colNrMwNr = findColumn(model, this.nameMwNr);
        this.colNrNg = findColumn(model, this.nameNg);
        this.colNrParamNr = findColumn(model, this.nameParamNr);
        this.colNrPrioId = findColumn(model, this.namePrioId);
        this.colNrProbeNr = findColumn(model, this.nameProbeNr);
        this.colNrPruefvermerkNr = findColumn(model, this.namePruefvermerkNr);
        this.colNrSignificantDigits = findColumn(model, this.nameSignificantDigits);
        this.colNrVertrauensklasseNr = findColumn(model, this.nameVertrauensklasseNr);
        this.colNrBerechnungDatum = findColumn(model, this.nameBerechnungDatum);
        this.colNrBerechnungFail = findColumn(model, this.nameBerechnungFail);
        this.colNrBerechnungLog = findColumn(model, this.nameBerechnungLog);
        this.colNrGewTypNr = findColumn(model, this.nameGewTypNr);
    }

    /**
     * Shared by all instances for the not-found message in findColumn.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MesswertModelColumns.class);

    /**
     * Tries the names in the order given and returns the first index the model reports as 0 or
     * above. For example, given BEMERKUNG and TEXT where only TEXT exists at index 4, the result
     * is 4. When none matches, it logs one error listing all names and returns -1; with no names
     * at all it logs and returns -1 at once.
     */
    private static int findColumn(ViewModel model, String...names) {
        for (String name : names) {
            int colNr = model.findColumn(name);
            if (colNr > -1) {
                return colNr;
            }
        }
        // The guard skips building the name list with Arrays.toString when error logging is off.
        if (LOGGER.isErrorEnabled())
            LOGGER.error("Model {} has no column with any of the names {}.",
            model.getCurrentTitle(),
            Arrays.toString(names));
        return -1;
    }

    public String getNameMwNr() {
        return nameMwNr;
    }
    
    /**
     * Name setters return this for chaining; the matching index getter reflects the new name only
     * after the next initFor.
     */
    public MesswertModelColumns setNameMwNr(String nameMwNr) {
        this.nameMwNr = nameMwNr;
        return this;
    }

    /**
     * Returns the resolved index. Callers pass it directly to the model as a column, so -1 reaches
     * the model unless checked, as MesswertLoader does only for its optional columns.
     */
    public int getColNrMwNr() {
        return colNrMwNr;
    }

    public String getNameMw() {
        return nameMw;
    }

    public MesswertModelColumns setNameMw(String nameMw) {
        this.nameMw = nameMw;
        return this;
    }
    
    public int getColNrMw() {
        return colNrMw;
    }

    public String getNameBg() {
        return nameBg;
    }

    public MesswertModelColumns setNameBg(String nameBg) {
        this.nameBg = nameBg;
        return this;
    }
    
    public int getColNrBg() {
        return colNrBg;
    }

    public String getNameNg() {
        return nameNg;
    }

    public MesswertModelColumns setNameNg(String nameNg) {
        this.nameNg = nameNg;
        return this;
    }
    
    public int getColNrNg() {
        return colNrNg;
    }

    public String getNameMwKnzNr() {
        return nameMwKnzNr;
    }

    public MesswertModelColumns setNameMwKnzNr(String nameMwKnzNr) {
        this.nameMwKnzNr = nameMwKnzNr;
        return this;
    }
    
    public int getColNrMwKnzNr() {
        return colNrMwKnzNr;
    }

    public String getNameDatum() {
        return nameDatum;
    }

    public MesswertModelColumns setNameDatum(String nameDatum) {
        this.nameDatum = nameDatum;
        return this;
    }
    
    public int getColNrDatum() {
        return colNrDatum;
    }

    public String getNameParamNr() {
        return nameParamNr;
    }

    public MesswertModelColumns setNameParamNr(String nameParamNr) {
        this.nameParamNr = nameParamNr;
        return this;
    }
    
    public int getColNrParamNr() {
        return colNrParamNr;
    }

    public String getNameProbeNr() {
        return nameProbeNr;
    }

    public MesswertModelColumns setNameProbeNr(String nameProbeNr) {
        this.nameProbeNr = nameProbeNr;
        return this;
    }
    
    public int getColNrProbeNr() {
        return colNrProbeNr;
    }

    public String getNamePruefvermerkNr() {
        return namePruefvermerkNr;
    }

    public MesswertModelColumns setNamePruefvermerkNr(String namePruefvermerkNr) {
        this.namePruefvermerkNr = namePruefvermerkNr;
        return this;
    }
    
    public int getColNrPruefvermerkNr() {
        return colNrPruefvermerkNr;
    }

    public String getNameVertrauensklasseNr() {
        return nameVertrauensklasseNr;
    }

    public MesswertModelColumns setNameVertrauensklasseNr(
            String nameVertrauensklasseNr) {
        this.nameVertrauensklasseNr = nameVertrauensklasseNr;
        return this;
    }
    
    public int getColNrVertrauensklasseNr() {
        return colNrVertrauensklasseNr;
    }

    public String getNameMessZyclus() {
        return nameMessZyclus;
    }

    /**
     * MesswertLoader reads and writes this column only when getColNrMessZyclus is 0 or above.
     */
    public MesswertModelColumns setNameMessZyclus(String nameMessZyclus) {
        this.nameMessZyclus = nameMessZyclus;
        return this;
    }
    
    public int getColNrMessZyclus() {
        return colNrMessZyclus;
    }

    public String getNameBearbeitungsVermerk() {
        return nameBearbeitungsVermerk;
    }

    public MesswertModelColumns setNameBearbeitungsVermerk(String nameBearbeitungsVermerk) {
        this.nameBearbeitungsVermerk = nameBearbeitungsVermerk;
        return this;
    }
    
    public int getColNrBearbeitungsVermerk() {
        return colNrBearbeitungsVermerk;
    }

    public String getNamePrioId() {
        return namePrioId;
    }

    public MesswertModelColumns setNamePrioId(String namePrioId) {
        this.namePrioId = namePrioId;
        return this;
    }
    
    /**
     * An index below 0 makes MesswertLoader leave priorityId null on load and skip it on store.
     */
    public int getColNrPrioId() {
        return colNrPrioId;
    }

    public String getNameDimensionNr() {
        return nameDimensionNr;
    }

    public MesswertModelColumns setNameDimensionNr(String nameDimensionNr) {
        this.nameDimensionNr = nameDimensionNr;
        return this;
    }
    
    public int getColNrDimensionNr() {
        return colNrDimensionNr;
    }

    public String getNameDatenquelleNr() {
        return nameDatenquelleNr;
    }

    public MesswertModelColumns setNameDatenquelleNr(String nameDatenquelleNr) {
        this.nameDatenquelleNr = nameDatenquelleNr;
        return this;
    }
    
    /**
     * Unlike the optional columns, MesswertLoader uses this index without a check.
     */
    public int getColNrDatenquelleNr() {
        return colNrDatenquelleNr;
    }

    public String getNameMediumNr() {
        return nameMediumNr;
    }

    /**
     * From here on the name setters return void, so they cannot be chained with the fluent ones
     * above.
     */
    public void setNameMediumNr(String nameMediumNr) {
        this.nameMediumNr = nameMediumNr;
    }
    
    public int getColNrMediumNr() {
        return colNrMediumNr;
    }

    public String getNameBemerkung() {
        return nameBemerkung;
    }

    public void setNameBemerkung(String nameBemerkung) {
        this.nameBemerkung = nameBemerkung;
    }
    
    /**
     * MesswertLoader also asks the model for this column's data size to shorten comments before
     * storing.
     */
    public int getColNrBemerkung() {
        return colNrBemerkung;
    }

    public String getNameBerechnungDatum() {
        return nameBerechnungDatum;
    }

    public void setNameBerechnungDatum(String nameBerechnungDatum) {
        this.nameBerechnungDatum = nameBerechnungDatum;
    }
    
    public int getColNrBerechnungDatum() {
        return colNrBerechnungDatum;
    }

    public String getNameBerechnungFail() {
        return nameBerechnungFail;
    }

    public void setNameBerechnungFail(String nameBerechnungFail) {
        this.nameBerechnungFail = nameBerechnungFail;
    }
    
    public int getColNrBerechnungFail() {
        return colNrBerechnungFail;
    }

    public String getNameBerechnungLog() {
        return nameBerechnungLog;
    }

    public void setNameBerechnungLog(String nameBerechnungLog) {
        this.nameBerechnungLog = nameBerechnungLog;
    }
    
    /**
     * Checked against 0 by MesswertLoader before the calculation log is read or written.
     */
    public int getColNrBerechnungLog() {
        return colNrBerechnungLog;
    }

    public String getNameSignificantDigits() {
        return nameSignificantDigits;
    }

    public void setNameSignificantDigits(String nameSignificantDigits) {
        this.nameSignificantDigits = nameSignificantDigits;
    }
    
    /**
     * Checked with > -1 by MesswertLoader, which for an int index is the same as >= 0.
     */
    public int getColNrSignificantDigits() {
        return colNrSignificantDigits;
    }

    public String getNameGewTypNr() {
        return nameGewTypNr;
    }

    public void setNameGewTypNr(String nameGewTypNr) {
        this.nameGewTypNr = nameGewTypNr;
    }
    
    public int getColNrGewTypNr() {
        return colNrGewTypNr;
    }
}
