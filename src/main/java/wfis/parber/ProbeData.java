/*
 * Holds one probe's medium, calculation date, calculation failure flag, type number and
 * measurements keyed by parameter number. loadAllFromModel fills it from already refreshed view
 * models: probe fields come from the first row of the probe model, and measurements are read row
 * by row through a MesswertLoader. The calculation date and failure flag can be changed afterwards
 * to be written back.
 */
package wfis.parber;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;

/**
 * Klasse zur Aufnahme aller relevanten Daten einer Probe.
 *
 */

public class ProbeData {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final long probeNr;
    private int mediumNr;
    private Date berechnungDate;
    private Integer berechnungFail;
    private Integer gewTypNr;
    /**
     * One entry per parameter number; a later measurement for the same parameter replaces the
     * earlier one but keeps its insertion position.
     */
    private final Map<Integer, MesswertData> messwertMap = new LinkedHashMap<>();

    public ProbeData(long probeNr) {
        this.probeNr = probeNr;
    }

    public void loadAllFromModel(ViewModel probeModel, MesswertModelColumns probeColumns, ViewModel messwertModel,
                MesswertLoader loader) {
        loadProbeData(probeModel,probeColumns);
        loadMesswertData(messwertModel,loader);
    }

    /**
     * Rows for which the loader returns null are skipped.
     */
    private void loadMesswertData(ViewModel messwertModel, MesswertLoader loader) {
        int rows = messwertModel.getRowCount();
        for (int row = 0; row < rows; ++row) {
            MesswertData mwDesc = loader.loadMesswert(row);
            if (mwDesc != null) {
                messwertMap.put(mwDesc.getParameterNr(), mwDesc);
            }
        }
    }

    /**
     * Reads only row 0; more rows are logged as an error but not rejected. The medium column must
     * hold a non-null Integer because it is unboxed, and a column number of -1 marks an absent
     * optional column, leaving its field null.
     */
    private void loadProbeData(ViewModel probeModel, MesswertModelColumns probeColumns) {
        int rows = probeModel.getRowCount();
        if (rows > 1) {
            logger.error("ViewModel has more than one entry! Should only contain probe {}", probeNr);
        }

        // read only one row from the probe
        mediumNr = ((Integer) probeModel.getValueAt(0, probeColumns.getColNrMediumNr())).intValue();
        if (probeColumns.getColNrBerechnungDatum() > -1) {
            berechnungDate = (Date) probeModel.getValueAt(0, probeColumns.getColNrBerechnungDatum());
        }
        if (probeColumns.getColNrBerechnungFail() > -1) {
            berechnungFail = (Integer) probeModel.getValueAt(0, probeColumns.getColNrBerechnungFail());
        }
        if (probeColumns.getColNrGewTypNr() > -1) {
            gewTypNr = (Integer) probeModel.getValueAt(0, probeColumns.getColNrGewTypNr());
        }
    }

    public long getProbeNr() {
        return probeNr;
    }

    public int getMediumNr() {
        return mediumNr;
    }

    public Date getBerechnungDate() {
        return berechnungDate;
    }

    public void setBerechnungDate(Date berechnungDate) {
        this.berechnungDate = berechnungDate;
    }

    public Integer getBerechnungFail() {
        return berechnungFail;
    }

    public void setBerechnungFail(Integer berechnungFail) {
        this.berechnungFail = berechnungFail;
    }

    /**
     * Null if the probe has no measurement for that parameter.
     */
    public MesswertData getMw(int paramNr) {
        return messwertMap.get(paramNr);
    }

    /**
     * Keyed by the measurement's own parameter number, replacing any existing entry.
     */
    public void setMw(MesswertData mwData) {
        messwertMap.put(mwData.getParameterNr(), mwData);
    }

    public Integer getGewTypNr() {
        return gewTypNr;
    }
}
