/*
 * Holds a group name and a count of sub-points, and writes the start and end of an XSL-FO table
 * whose header row shows the name. openPrint closes its header but leaves the table element open.
 * Callers must therefore write the table's remaining content and then call closePrint on the same
 * document. The sub-point count is only stored and read back; printing does not use it.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;

import java.io.IOException;

public final class FormularGruppe
{
    private String myName;
    private int myUnterPunkte;

    public FormularGruppe(String name, int unterPunkte)
    {
        myName = name;
        myUnterPunkte = unterPunkte;
    }

    public void setName(String name)
    {
        myName = name;
    }

    public String getName()
    {
        return myName;
    }

    public void setUnterPunkte(int unterPunkte)
    {
        myUnterPunkte = unterPunkte;
    }

    public int getUnterPunkte()
    {
        return myUnterPunkte;
    }

    public void openPrint(FopDocument doc) throws IOException
    {
        // Fixed layout with two columns, 3.75cm and 15cm, for a table 18.75cm wide.
        doc.openTag("table", "table-layout=\"fixed\" border=\"1pt solid black\"");
        doc.selfClosingTag("table-column", "column-width=\"3.75cm\"");
        doc.selfClosingTag("table-column", "column-width=\"15cm\"");
        doc.openTag("table-header", null);
        doc.openTag("table-row", null);

        FopParams p = new FopParams();
        // The header cell spans both columns, so the group name runs across the whole table on a
        // light grey background.
        p.add("number-columns-spanned", "2");
        p.add("background-color", "#F0F0F0");
        p.add("padding", "2pt");
        doc.openTag("table-cell", p.toXml());

        p = new FopParams();
        p.add("font-weight", "bold");
        p.add("text-align", "left");
        p.add("font-size", "8pt");
        doc.openTag("block", p.toXml());

        // The name is written as bold, left-aligned 8pt text inside the block opened just above.
        doc.write(myName);

        doc.closeTag("block", false);
        doc.closeTag("table-cell");
        doc.closeTag("table-row");
        doc.closeTag("table-header");
    }

    /**
     * Closes only the table element that openPrint left open; the header elements were already
     * closed there.
     */
    public void closePrint(FopDocument doc) throws IOException
    {
        doc.closeTag("table");
    }
}
