/*
 * Holds one measurement row as plain mutable fields so it can be read from and written back to a
 * table model by MesswertLoader. The loader fills it from a row and records that row in rowNr.
 * storeMesswert later writes the fields to the same row, and when mwNr still holds -1 it reads the
 * key assigned by the save back into mwNr. Boxed fields may be null to mean no value, while
 * primitive fields default to 0.
 */
package wfis.parber;

import java.util.Date;

/**
 * Class storing all relevant Data of a Measurement-Value a.k.a. Messwert.
 * Main purpose is to hold data of ViewModel as all members are non-static and easy to access.
 */
public class MesswertData {

    /**
     * Boxed Integer and Double fields can be null; MesswertLoader copies nulls from the model
     * unchanged and passes them back to the model as null when storing.
     */
    private Integer datenquelleNr;
    private Double bGrenze;
    private String comment;
    private Date date;
    private int dimensionNr;
    private int knzNr;
    private Double messwert;
    private Integer messzyclus;
    /**
     * -1 marks a measurement without a key yet; storeMesswert tests for exactly -1L to decide
     * whether to read the key back from the model after saving.
     */
    private long mwNr = -1L;
    private Double nGrenze;
    private int parameterNr;
    private Integer priorityId;
    private long probeNr;
    private int pruefVermerkNr;
    private Integer significantDigits;
    private int vertrauensklasseNr;

    /**
     * -1 means the object is not bound to a model row. storeMesswert rejects any rowNr below 0 or
     * at or beyond the model's row count, so it must be set, as loadMesswert does, before storing.
     */
    private int rowNr = -1;
    private String calculationLog;
    
    /**
     * Repeats the field initialiser, so a new instance always starts without a key.
     */
    public MesswertData() {
        this.mwNr = -1L;
    }

    /**
     * Sets every field except comment, significantDigits, calculationLog and rowNr. rowNr
     * therefore stays -1, and an instance built here cannot be stored until setRowNr is called.
     */
    public MesswertData(long mwNr, Double messwert,
        Double bGrenze, Double nGrenze, 
        Date date, int parameterNr, int dimensionNr, long probeNr, int knzNr, 
        int pruefVermerkNr, int vertrauensklasseNr,
        Integer priorityId, Integer messzyclus, Integer datenquelleNr) {

        this.mwNr = mwNr;
        this.messwert = messwert;
        this.bGrenze = bGrenze;
        this.nGrenze = nGrenze;
        this.date = date;
        this.parameterNr = parameterNr;
        this.dimensionNr = dimensionNr;
        this.probeNr = probeNr;
        this.knzNr = knzNr;
        this.pruefVermerkNr = pruefVermerkNr;
        this.vertrauensklasseNr = vertrauensklasseNr;
        this.priorityId = priorityId;
        this.messzyclus = messzyclus;
        this.datenquelleNr = datenquelleNr;
    }

    public Double getBGrenze() {
        return this.bGrenze;
    }

    public void setBGrenze(Double bGrenze) {
        this.bGrenze = bGrenze;
    }

    public String getCalculationLog() {
        return calculationLog;
    }

    public void setCalculationLog(String calculationLog) {
        this.calculationLog = calculationLog;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDatenquelleNr() {
        return this.datenquelleNr;
    }

    public void setDatenquelleNr(Integer datenquelleNr) {
        this.datenquelleNr = datenquelleNr;
    }

    public int getDimensionNr() {
        return this.dimensionNr;
    }

    public void setDimensionNr(int dimensionNr) {
        this.dimensionNr = dimensionNr;
    }

    public int getKnzNr() {
        return this.knzNr;
    }

    public void setKnzNr(int knzNr) {
        this.knzNr = knzNr;
    }

    public Double getMesswert() {
        return this.messwert;
    }

    public void setMesswert(Double messwert) {
        this.messwert = messwert;
    }

    public Integer getMesszyclus() {
        return this.messzyclus;
    }

    public void setMesszyclus(Integer messzyclus) {
        this.messzyclus = messzyclus;
    }

    public long getMwNr() {
        return this.mwNr;
    }

    public void setMwNr(long mwNr) {
        this.mwNr = mwNr;
    }

    public Double getNGrenze() {
        return this.nGrenze;
    }

    public void setNGrenze(Double nGrenze) {
        this.nGrenze = nGrenze;
    }
    
    public int getParameterNr() {
        return parameterNr;
    }

    public void setParameterNr(int parameterNr) {
        this.parameterNr = parameterNr;
    }

    public Integer getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(Integer priorityId) {
        this.priorityId = priorityId;
    }

    public long getProbeNr() {
        return probeNr;
    }

    public void setProbeNr(long probeNr) {
        this.probeNr = probeNr;
    }

    /**
     * The three Pruefvermerk getters below all read the same field, and both Pruefvermerk setters
     * write it; they differ only in name.
     */
    @Deprecated
    public int getPruefVermerk() {
        return this.pruefVermerkNr;
    }

    public int getPruefVermerkNr() {
        return this.pruefVermerkNr;
    }

    public int getPvNr() {
        return this.pruefVermerkNr;
    }

    @Deprecated
    public void setPruefVermerk(int pruefVermerk) {
        this.pruefVermerkNr = pruefVermerk;
    }

    public void setPruefVermerkNr(int pruefVermerkNr) {
        this.pruefVermerkNr = pruefVermerkNr;
    }

    public int getRowNr() {
        return rowNr;
    }

    public void setRowNr(int rowNr) {
        this.rowNr = rowNr;
    }

    public Integer getSignificantDigits() {
        return significantDigits;
    }

    public void setSignificantDigits(Integer significantDigits) {
        this.significantDigits = significantDigits;
    }

    /**
     * Like the Pruefvermerk accessors, these getters and setters all share vertrauensklasseNr.
     */
    @Deprecated
    public int getVertrauensklasse() {
        return this.vertrauensklasseNr;
    }

    public int getVertrauensklasseNr() {
        return this.vertrauensklasseNr;
    }

    public int getVkNr() {
        return vertrauensklasseNr;
    }

    @Deprecated
    public void setVertrauensklasse(int vertrauensklasse) {
        this.vertrauensklasseNr = vertrauensklasse;
    }

    public void setVertrauensklasseNr(int vertrauensklasseNr) {
        this.vertrauensklasseNr = vertrauensklasseNr;
    }
}
