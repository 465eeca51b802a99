/*
 * Lays out the fish result page of a sample protocol as one column of single fields. After the
 * "Fische" headline come the sample count and reference field, then EQR, the overall index and its
 * assessment fields, then four items with an extra argument and finally SW_VERSION, with coloured
 * separators in between. The constructor clears the odd and even header items and sets the same
 * title, footer and styling as the other protocol masks. isJaNein is overridden to answer false.
 */
package was.bio.pdf;

import java.awt.Color;

import was.bio.Protocols;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.print.PrintMask;

public final class ResultF extends PrintMask {
    public ResultF() {
        myOddHeaderItems = null;
        myEvenHeaderItems = null;
        // Each MaskItemParams stands alone on its line. The last five take a fourth argument of 1,
        // while the earlier ones have only three arguments. The separators take 4 or 5 as their
        // first argument, all in the shared form colour.
        myPageItems = new IItemParams[] {
                new NewPage(1, "1", 20),
                new NewSection(4, "1 2.3"),
                new NewBlock(),
                new NewLine(),
    
                new HeadlineItemParams("Fische"),
                new NewLine(),
    
                new FormSeparator(4, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "ANZ_PROBEN", 1),
                new NewLine(),
    
                new MaskItemParams(this, "LEITBILD_FISCHE_NR", 1),
                new NewLine(),
    
                new FormSeparator(5, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "EQR", 1),
                new NewLine(),
    
                new FormSeparator(5, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "GESAMT_INDEX", 1),
                new NewLine(),
    
                new MaskItemParams(this, "BEWERTUNG_BER", 1),
                new NewLine(),
    
                new MaskItemParams(this, "POTENTIAL_NR", 1),
                new NewLine(),
    
                new MaskItemParams(this, "BEWERTUNG_EXP", 1),
                new NewLine(),
    
                new MaskItemParams(this, "BEWERTUNG_BEGR", 1),
                new NewLine(),
                
                new MaskItemParams(this, "MIN_IND_ANZ", 1, 1),
                new NewLine(),
                
                new MaskItemParams(this, "POTAMODROME_ARTEN", 1, 1),
                new NewLine(),
                
                new MaskItemParams(this, "VOREINSCHAETZUNG", 1, 1),
                new NewLine(),
                
                new MaskItemParams(this, "GESAMT_LAENGE", 1, 1),
                new NewLine(),
                    
                new FormSeparator(5, Form.COLOR),
                new NewLine(),
                
                new MaskItemParams(this, "SW_VERSION", 1, 1)
    };
        myTopLeft = "Probenprotokoll";
        myBottomLeft = Protocols.getFooter();
        myBlockSepColor = Color.WHITE;
        myFieldBg = Color.WHITE;
        mySwitchColor = true;
        myFontSize = 7;
    }

    @Override
    public boolean isJaNein() {
        return false;
    }
}
