/*
 * Defines a reduced combined-sample header with only the GEW_NR, MST_NR, MST_NAME and KOMBI_NR
 * fields, closed by a coloured separator. The constructor clears the odd and even header item
 * arrays, then installs the layout and the same styling as the full variants.
 */
package was.bio.pdf;

import java.awt.Color;

import was.bio.Protocols;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.print.PrintMask;

public final class KombiProbeHeaderShort extends PrintMask {
    /**
     * Field initialisers run after the implicit super() call and before the constructor body, so
     * this array already exists when the constructor assigns it. Each MaskItemParams is handed
     * this mask before construction has finished.
     */
    private final IItemParams[] pageItems = new IItemParams[] {
            new NewPage(1, "1", 20),
            new NewSection(4, "1 2.3 1.1 2.3"),
            new NewBlock(),
            new NewLine(),

            new MaskItemParams(this, "GEW_NR", 1),
            new MaskItemParams(this, "MST_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "MST_NAME", 1),
            new MaskItemParams(this, "KOMBI_NR", 1),
            new NewLine(),

        new FormSeparator(2, Form.COLOR)
};
    public KombiProbeHeaderShort() {
        myOddHeaderItems = null;
        myEvenHeaderItems = null;
        myPageItems = pageItems;
        myTopLeft = "Kombiprobenprotokoll";
        myBottomLeft = Protocols.getFooter();
        myBlockSepColor = Color.WHITE;
        myFieldBg = Color.WHITE;
        mySwitchColor = true;
        myFontSize = 7;
    }
}
