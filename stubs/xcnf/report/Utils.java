// Stand-in for the xcnf host framework's report Utils (not the maker's code): PDF table cell factory.
package xcnf.report;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

public final class Utils {
    private Utils() {
    }

    /** An empty cell with the alignments, bottom line and/or frame, and padding. */
    public static PdfPCell createPdfPCell(int horizontalAlignment, int verticalAlignment, boolean borderBottom,
            boolean border, float padding) {
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(horizontalAlignment);
        cell.setVerticalAlignment(verticalAlignment);
        int sides = border ? Rectangle.BOX : Rectangle.NO_BORDER;
        if (!border && borderBottom) {
            sides = Rectangle.BOTTOM;
        } else if (border && !borderBottom) {
            sides = Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP;
        }
        cell.setBorder(sides);
        cell.setPadding(padding);
        return cell;
    }
}
