/*
 * Supplies a fixed two-row key list whose rows hold a key, a sort position and a display text. The
 * constructor points the inherited BuildinKeylist fields at the table and builds a new
 * three-column description on each call.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlAuswTyp extends BuildinKeylist {
    
    public static final int P_EINZEL_ZR = 1; // Parameter-Einzel-Zeitreihe
    public static final int P_MR = 2; // Parameter-Messstellenreihe
    

    private final Object[][] data = {
            {P_EINZEL_ZR,    0,         "Parameter-Einzel-Zeitreihe"},
            {P_MR,       1,            "Parameter-Messstellenreihe"}
       
    };

public GewSlAuswTyp() {
    super();
    myKeyIndex = 0;
    // Index 2 picks the text, skipping the sort position at 1.
    myValueIndex = 2;
    myValidIndex = -1;
    keylistData = data;
    keylistColumnDescs = new AbstractColumnDesc[] {
        new ColumnDescInteger("TYP_NR"),
        new ColumnDescInteger("SORTIERUNG"),
        new ColumnDescString("KURZNAME")
    };
    
}
}
