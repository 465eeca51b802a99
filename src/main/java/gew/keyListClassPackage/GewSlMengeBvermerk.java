/*
 * Defines a built-in key list of three edit notes whose keys 1, 2 and 4 are distinct bit values
 * equal to the constants MW, HINWEIS and EINFLUSS. The constructor sets the inherited key, text
 * and validity indexes and installs a copy of DATA with matching column descriptions.
 */
package gew.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlMengeBvermerk extends BuildinKeylist {

    public static final int MW = 1;
    public static final int HINWEIS = 2;
    public static final int EINFLUSS = 4;

    public GewSlMengeBvermerk() {
        // Attribute setzen
        //--> Schlüssel
        myKeyIndex = 0;
        //--> Text
        myValueIndex = 2;
        //--> Gültigkeitsspalte
        myValidIndex = 3;

        // Schlüssel einrichten  
        keylistData = (Object[][]) DATA.clone();
        keylistColumnDescs = new AbstractColumnDesc[]{
            new ColumnDescInteger("BEARBEITUNGSVERMERK_NR"),
            new ColumnDescString("KURZNAME"),
            new ColumnDescString("LANGNAME"),
            new ColumnDescBoolean("GUELTIG"),
            new ColumnDescInteger("SORTIERUNG"),};
    }

    /**
     * Each row follows the column descriptions in order: number, short name, long name, validity
     * flag, sort order.
     */
    private static final Object[][] DATA = {
        {1, "MW", "Messswert geändert", Boolean.TRUE, 0},
        {2, "Hinweis", "Messhinweis geändert", Boolean.TRUE, 1,},
        {4, "Einfuss", "Messbeeinflussung geändert", Boolean.TRUE, 2}
    };
}
