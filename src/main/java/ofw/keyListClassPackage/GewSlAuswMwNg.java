/*
 * Supplies a fixed six-row key list of integer keys and display texts. Keys 1 to 3 and their texts
 * are identical to GewSlAuswMwBg, and keys 4 to 6 follow them. The constructor passes the table
 * and a two-column description to the inherited BuildinKeylist fields.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlAuswMwNg extends BuildinKeylist {
    public static final int KLEINER_BG = 1; // <[BG]
    public static final int MINUS_BG = 2; // -[BG]
    public static final int FAKTOR_BG = 3; // [factor-bg]*[BG]
    public static final int KLEINER_NG = 4; // <[NG]
    public static final int MINUS_NG = 5; // -[NG]
    public static final int FAKTOR_NG = 6; // [factor-ng]*[NG]

    private final Object[][] data = {
            {KLEINER_BG,       "<[BG]"},
            {MINUS_BG,       "-[BG]"},
            {FAKTOR_BG,    "[factor-bg]*[BG]"},
            {KLEINER_NG,       "<[NG]"},
            {MINUS_NG,       "-[NG]"},
            {FAKTOR_NG,    "[factor-ng]*[NG]"}
    };

public GewSlAuswMwNg() {
    super();
    myKeyIndex = 0;
    myValueIndex = 1;
    myValidIndex = -1;
    // The data field is already filled when this line runs, because instance field initializers
    // run right after super() returns.
    keylistData = data;
    keylistColumnDescs = new AbstractColumnDesc[] {
        new ColumnDescInteger("MW_NG_NR"),
        new ColumnDescString("KURZNAME")
    };
}
}
