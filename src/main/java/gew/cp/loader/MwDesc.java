/*
 * Holds one measured value with its identifying numbers, detection limit and flags, and derives
 * from them the value to use as reference. The date is kept as epoch milliseconds, or as -1 when
 * absent.
 */
package gew.cp.loader;

import java.util.Date;

/**
 * Enthält "relevante" Daten für einen Messwert.
 */
public class MwDesc {
    /**
     * True when the value was not flagged as below the detection limit.
     */
    private final boolean grBg;
    private final long mwNr;
    private final Double messwert;
    private final Double bGrenze;
    private final long time;
    private final int parameterNr;
    private final int mediumNr;
    private final long probeNr;
    private final int mwKnz;
    private final int pruefVermerk;
    private final int vertrauensklasse;
    /**
     * Stays 0.0 until setBgFactor is called; both loaders set it right after construction.
     */
    private double bgFactor;

    public MwDesc(long mwNr, Double messwert, Double bgrenze, Date datum, int parameterNr, int mediumNr,
                  long probeNr, int mwKnz, int pruefVermerk, int vertrauensklasse, boolean grBg) {
        this.mwNr = mwNr;
        this.messwert = messwert;
        this.bGrenze = bgrenze;
        this.time = datum != null ? datum.getTime() : -1;
        this.parameterNr = parameterNr;
        this.mediumNr = mediumNr;
        this.probeNr = probeNr;
        this.mwKnz = mwKnz;
        this.pruefVermerk = pruefVermerk;
        this.vertrauensklasse = vertrauensklasse;
        this.grBg = grBg;
    }

    public void setBgFactor(double bgFactor) {
        this.bgFactor = bgFactor;
    }

    /**
     * Above-limit values return the measured value as is. Below-limit values return bgFactor *
     * bGrenze, for example 0.5 * 0.4 = 0.2, or return the measured value, which may be null, when
     * no limit is known.
     */
    public Double getReferenceMesswert() {
        if (grBg) {
            return messwert;
        } else {
            if (bGrenze == null) {
                // Dann nehmen wir einfach diesen Wert als Referenz.
                if (messwert != null) {
                    return messwert;
                } else {
                    return null;
                }
            } else {
                return bgFactor * bGrenze;
            }
        }
    }

    public Double getMesswert() {
        return messwert;
    }

    public boolean isGrBg() {
        return grBg;
    }

    public long getMwNr() {
        return mwNr;
    }

    public Double getbGrenze() {
        return bGrenze;
    }

    public long getTime() {
        return time;
    }

    public int getParameterNr() {
        return parameterNr;
    }

    public int getMediumNr() {
        return mediumNr;
    }

    public long getProbeNr() {
        return probeNr;
    }

    public int getMwKnz() {
        return mwKnz;
    }

    public int getPruefVermerk() {
        return pruefVermerk;
    }

    public int getVertrauensklasse() {
        return vertrauensklasse;
    }
}
