/*
 * Supplies a fixed eight-row key list of column choices, each row holding a key, a sort position
 * and a display text. Both the row table and its three column descriptions are static, so every
 * instance shares the same two arrays. The constructor only points the inherited BuildinKeylist
 * fields at them.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlAuswSpalte extends BuildinKeylist {
    
    /**
     * These keys are private, so other classes can only refer to them by value. Each sort position
     * is the key minus one, for example STANDGEW 8 sorts at 7.
     */
    private static final int MST_NR = 1; // MST-NR
    private static final int MST_NAME = 2; // MST-NAME
    private static final int PARAMETER = 3; // PARAMETER
    private static final int DIMENSION = 4; // DIMENSION  
    private static final int DATUM = 5; // <DATUM>      
    private static final int STATISTIK = 6; // <STATISTIK>  
    private static final int FLIESSGEW = 7; // Fließgewässer
    private static final int STANDGEW = 8;  // Standgewässer

   private static final Object[][] DATA = {
   		{ MST_NR,      0,  "MST-NR" },
		{ MST_NAME,    1,  "MST-NAME" },
		{ PARAMETER,   2,  "PARAMETER" },
		{ DIMENSION,   3,  "DIMENSION" },
		{ DATUM,       4,  "<DATUM>" },
		{ STATISTIK,   5,  "<STATISTIK>" },
   		{ FLIESSGEW,   6,  "Fließgewässer" },
   		{ STANDGEW,    7,  "Standgewässer" } };
  
   private static final AbstractColumnDesc[] COLUMNDESCS = {
   		new ColumnDescInteger("SPALTE_NR"),
   		new ColumnDescInteger("SORTIERUNG"),
   		new ColumnDescString("KURZNAME") };


public GewSlAuswSpalte() {
    super();
    myKeyIndex = 0;     // indexes to columns in table or constants-array
    // Position 2 is the text, skipping the sort position at 1.
    myValueIndex = 2;
    myValidIndex = -1;  
    keylistData = DATA;
    keylistColumnDescs = COLUMNDESCS;
}
}
