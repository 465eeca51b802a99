package wfis.parber;

import java.util.HashSet;
import java.util.Set;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;

/**
 * Class to assist in determining how to substitute a known KNZ indicating
 * that special handling takes place.  The handler can be extended to
 * include additional known KNZ values.
 *
 */
public final class KnzHandler {

    /* Keylist containing known KNZ values */
    private static final String MW_KNZ_KEYLIST_NAME = "GEW_SL_MW_KNZ";

    /* Logging handler */
    private LogHandler tracker;

    /* Parameter name/dimension creator */
    private ParamDimHandler paramDimHandler;

    /* Should auffaelligkeit be used in calculations */
    private boolean allowAuffaellig;

    /* Should only MW in geprueft state be used in calculations */
    private boolean allowOnlyGeprueft;

    /* Use the BG factor for MW < BG KNZ */
    private boolean allowBgFactor = true;

    /* Use the NG factor for MW < NG KNZ */
    private boolean allowNgFactor = true;

    /* Factor by which to multiply the BG */
    private double bgFactor;

    /* Factor by which to multiply the NG */
    private double ngFactor;

    /* List of KNZ values which the calculation cannot be performed for */
    private final Set<Integer> disallowedKnz = new HashSet<>();


    /**
     * Create instance of the KnzHandler with default values of 0.5 for the
     * multiplier values.
     */
    public KnzHandler() {
        // With these defaults, a value below NG or BG is replaced by half of that limit.
        this(0.5, 0.5);
    }


    /**
     * Create instance with given BG and NG multipliers
     *
     * @param bgFactor BG Mulitplier
     * @param ngFactor NG Multiplier
     */
    public KnzHandler(double bgFactor, double ngFactor) {
        this.bgFactor = bgFactor;
        this.ngFactor = ngFactor;

        // KNZ 3 is disallowed by default.
        disallowedKnz.add(3);
    }


    /**
     * Set the log handler
     *
     * @param tracker LogHandler for logging calculation data.
     */
    public void setLogHandler(LogHandler tracker) {
        this.tracker = tracker;
    }


    /**
     * Use the {@link MesswertData} and determine its status.
     *
     * @param viewContext ViewContext to retrieve data from.
     * @param mwData Data being checked.
     * @return messwert value, or null if the value may not be used
     */
    public Double getMesswert(ViewContext viewContext, MesswertData mwData) {
        int vkNr = mwData.getVertrauensklasseNr();
        int parmNr = mwData.getParameterNr();

        // The checks run in a fixed order: Vertrauensklasse, then Pruefvermerk, then the
        // disallowed KNZ set, then substitution. The first rule that rejects a value decides which
        // reason is logged. Vertrauensklasse 4 is always rejected, whatever the flags say.
        if (vkNr == 4) {
            log(parmNr, "Unplausibel, nicht erlaubt.", "Unplausibel");
            return null;
        } else if (vkNr == 2 && ! allowAuffaellig) {
            log(parmNr, "Auffällig, nicht erlaubt.", "Auffällig");
            return null;
        }

        int pvNr = mwData.getPruefVermerkNr();
        // When only geprueft values are allowed, Pruefvermerk 1, 4 and 5 are the only values that
        // pass.
        if (allowOnlyGeprueft && pvNr != 1 && pvNr != 5 && pvNr != 4) {
            log(parmNr,"Pruefvermerk " + pvNr + " nicht erlaubt.", "PV " + pvNr);
            return null;
        }

        int knzNr = mwData.getKnzNr();
        // The disallowed set is checked before substitution. Adding KNZ 1 or 2 here therefore
        // rejects those values even when the matching factor is allowed.
        if (disallowedKnz.contains(knzNr)) {
            log(parmNr,
                getKnzLongName(viewContext, knzNr) + ", nicht erlaubt.",
                getKnzShortName(viewContext, knzNr));

            return null;
        }

        if (knzNr == 1) {
            if (!allowNgFactor) {
                log(parmNr,"MW < NG, nicht erlaubt.", "<NG");

                return null;
            }
            // For example, ngFactor 0.5 and NG 0.2 give 0.1, which is returned in place of the
            // measured value.
            double value = ngFactor * mwData.getNGrenze();
            log(parmNr, "MW < NG, " + ngFactor + " * " + mwData.getNGrenze()
                + " = " + value, "<NG: " + value);

            return value;
        } else if (knzNr == 2) {
            if (!allowBgFactor) {
                log(parmNr, "MW < BG, nicht erlaubt.", "<BG");

                return null;
            }
            double value = bgFactor * mwData.getBGrenze();
            log(parmNr,"MW < BG, " + bgFactor + " * " + mwData.getBGrenze()
                + " = " + value, "<BG: " + value);

            return value;
        }

        // Any other KNZ returns the measured value unchanged. A null return always means the value
        // must not be used.
        return mwData.getMesswert();
    }


    /**
     * @return allowAuffaellig
     */
    public boolean isAllowAuffaellig() {
        return allowAuffaellig;
    }


    /**
     * Should auffaellig messwert values be used
     *
     * @param allowAuffaellig the allowAuffaellig to set
     */
    public void setAllowAuffaellig(boolean allowAuffaellig) {
        this.allowAuffaellig = allowAuffaellig;
    }


    /**
     * @return allowBgFactor
     */
    public boolean isAllowBgFactor() {
        return allowBgFactor;
    }


    /**
     * Set the BG_FACTOR status
     *
     * @param allowBgFactor the allowBgFactor to set
     */
    public void setAllowBgFactor(boolean allowBgFactor) {
        this.allowBgFactor = allowBgFactor;
    }


    /**
     * @return allowNgFactor
     */
    public boolean isAllowNgFactor() {
        return allowNgFactor;
    }


    /**
     * Set the NG_FACTOR status
     *
     * @param allowNgFactor the allowNgFactor to set
     */
    public void setAllowNgFactor(boolean allowNgFactor) {
        this.allowNgFactor = allowNgFactor;
    }


    /**
     * Should only messwert value in the geprueft state be used
     *
     * @return allowOnlyGeprueft
     */
    public boolean isAllowNurGeprueft() {
        return allowOnlyGeprueft;
    }


    /**
     * @param allowNurGeprueft the allowNurGeprueft to set
     */
    public void setAllowOnlyGeprueft(boolean allowNurGeprueft) {
        this.allowOnlyGeprueft = allowNurGeprueft;
    }


    public double getBgFactor() {
        return bgFactor;
    }

    /**
     * @param bgFactor the bgFactor to set
     */
    public void setBgFactor(double bgFactor) {
        this.bgFactor = bgFactor;
    }

    /**
     * @param bgFactor the bgFactor to set
     */
    public void setBgFactor(Number bgFactor) {
        // Accepts any Number and converts it with doubleValue. A null argument throws a
        // NullPointerException.
        setBgFactor(bgFactor.doubleValue());
    }

    public double getNgFactor() {
        return ngFactor;
    }

    /**
     * @param ngFactor the ngFactor to set
     */
    public void setNgFactor(double ngFactor) {
        this.ngFactor = ngFactor;
    }

    /**
     * @param ngFactor the ngFactor to set
     */
    public void setNgFactor(Number ngFactor) {
        // Accepts any Number and converts it with doubleValue. A null argument throws a
        // NullPointerException.
        setNgFactor(ngFactor.doubleValue());
    }


    /**
     * Add a new disallowed KNZ value
     *
     * @param knz Integer KNZ value to be disallowed
     */
    public void addDisallowedKnz(Integer knz) {
        disallowedKnz.add(knz);
    }


    /**
     * Remove a KNZ value from dissallowed list.
     *
     * @param knz Integer KNZ value to be allowed again
     */
    public void removeDisallowedKnz(Integer knz) {
        disallowedKnz.remove(knz);
    }


    /**
     * Set the dimension creator.
     *
     * @param paramDimHandler ParamDimHandler to use
     */
    public void setParamDimHandler(ParamDimHandler paramDimHandler) {
        this.paramDimHandler = paramDimHandler;
    }


    /**
     * Log a message for a parameter status
     *
     * @param paramNr Parameter number
     * @param message long message to display
     * @param shortMessage short message to display
     */
    public void log(int paramNr, String message, String shortMessage) {
        // Nothing is logged without a tracker. Once a tracker is set, a ParamDimHandler must be
        // set as well, because its parameter name is part of every message.
        if (tracker != null) {
            tracker.log("[" + paramDimHandler.getParamName(paramNr) + "] (" + paramNr + ") " + message,
                       paramNr + ": " + shortMessage);
        }
    }


    /**
     * Helper method to the short name for a KNZ.
     *
     * @param viewContext ViewContext to use.
     * @param knz Integer KNZ value to retrieve.
     * @return String short name for KNZ
     */
    public static final String getKnzShortName(ViewContext viewContext,
                                               Integer knz) {
        return viewContext.getInstance(KeylistManager.class)
                          .getKeylist(MW_KNZ_KEYLIST_NAME).getValue(knz).toString();
    }


    /**
     * Helper method to the long name for a KNZ.
     *
     * @param viewContext viewContext to use.
     * @param knz Integer KNZ value to retrieve.
     * @return String long name for KNZ
     */
    public static final String getKnzLongName(ViewContext viewContext,
                                              Integer knz) {
        Keylist gewSlMwKnz = viewContext.getInstance(KeylistManager.class)
            .getKeylist(MW_KNZ_KEYLIST_NAME);
        // The long name comes from the LANGNAME column of the keylist's base model, in the row
        // that belongs to this KNZ.
        int row = gewSlMwKnz.getRow(knz);
        int col = gewSlMwKnz.getBaseModel().findColumn("LANGNAME");
        return gewSlMwKnz.getBaseModel().getValueAt(row, col).toString();
    }
}
