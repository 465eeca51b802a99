/*
 * Supplies a one-row key list holding the key VARIANTE_A (1), sort position 0 and its display
 * text. The constructor wires the table and a three-column description into the inherited
 * BuildinKeylist fields.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlAuswVariante extends BuildinKeylist {
    
    public static final int VARIANTE_A = 1; // Variante A
    

    private final Object[][] data = {
            {VARIANTE_A,    0,        "Variante A"}
       
    };

public GewSlAuswVariante() {
    super();
    myKeyIndex = 0;
    myValueIndex = 2;
    // -1 names no column, since the rows carry no validity flag.
    myValidIndex = -1;
    keylistData = data;
    keylistColumnDescs = new AbstractColumnDesc[] {
        new ColumnDescInteger("VARIANTE_NR"),
        new ColumnDescInteger("SORTIERUNG"),
        new ColumnDescString("KURZNAME")
    };
    
}
}
