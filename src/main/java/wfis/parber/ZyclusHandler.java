/*
 * Determines the cycle for a set of measurements, only on GEQUA systems; elsewhere calculateFrom
 * returns null.
 */
package wfis.parber;

import java.util.Set;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

/**
 * Klasse zur Ermittlung des Zyklus innerhalb eines Gewichtskoeffizienten.
 *
 */

public final class ZyclusHandler {
    private static final int[] ZYCLUS = {8,16,32,64,512};

    /**
     * Largest cycle among the measurements, -1 as soon as one has none, and 0 for an empty set:
     * cycle fields 8 and 48 give 8 and 16, so the result is 16.
     */
    public Integer calculateFrom(Set<MesswertData> messwerte) {
        // only in GEQUA
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
            return null;
        }

        int value = 0;
        for (MesswertData data : messwerte) {
            int mwZyclus = getZyklus(data.getMesszyclus());
            if (mwZyclus == 0) {    // Abbruch, wenn ein Parameter keinen Zyklus hat
                return Integer.valueOf(-1);
            }
            if (value < mwZyclus) {
                value = mwZyclus;
            }
        }
        return Integer.valueOf(value);
    }

    /**
     * Returns the first of 8, 16, 32, 64 and 512 whose bit is set, which is the lowest one set: 48
     * has 16 and 32 set and gives 16, while null or none of these bits gives 0.
     */
    private static int getZyklus(Integer givenZyklus) {
        int zyklus = givenZyklus == null ? 0 : givenZyklus.intValue();
        for (int testZyclus : ZYCLUS) {
            if ((zyklus & testZyclus) != 0) {
                return testZyclus;
            }
        }
        return 0;
    }
}
