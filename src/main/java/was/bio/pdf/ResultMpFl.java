/*
 * Builds the macrophyte and phytobenthos result page of a sample protocol as five blocks in array
 * order: an overall assessment, then diatoms, macrophytes, phytobenthos and remarks. The first
 * block sits under a six-width section, and its lines carry up to three items. A second NewSection
 * switches to four widths, and blocks 3 to 5 stay under it because no later section item follows.
 * KLASSE_DM, KLASSE_MP and KLASSE_PB are printed both in the overall block and again at the head
 * of their own block.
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

public final class ResultMpFl extends PrintMask {
    /**
     * The array is built per instance, inside the constructor, because its items hold a reference
     * to this mask.
     */
    public ResultMpFl() {
        // Header item arrays are set to null explicitly, as in the other result masks, instead of
        // keeping the base class values.
        myOddHeaderItems = null;
        myEvenHeaderItems = null;
        // The first section lists six values for its count of 6, and the later one lists four for
        // its count of 4. In block 1 the FormSeparator sits before the NewLine that ends the
        // KLASSE_END line, not on a line of its own. KLASSE_END_BEGR, with 2 and 5, and
        // BEMERKUNGEN, with 3 and 3, are the only items given two trailing numbers.
        myPageItems = new IItemParams[] {
                new NewPage(1, "1", 20),
                new NewSection(6, "4.4 2.5 3.2 2.5 3.3 2.5"),
                // 1
                new NewBlock(),
                new NewLine(),
    
                new HeadlineItemParams("Makrophyten & Phytobenthos - Gesamtbewertung"),
                new NewLine(),
    
                new FormSeparator(4, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "DM_SICHER", 1),
                new MaskItemParams(this, "MP_SICHER", 1),
                new MaskItemParams(this, "PB_SICHER", 1),
                new NewLine(),
    
                new MaskItemParams(this, "KLASSE_DM", 1),
                new MaskItemParams(this, "KLASSE_MP", 1),
                new MaskItemParams(this, "KLASSE_PB", 1),
                new NewLine(),
    
                new MaskItemParams(this, "MP_FG", 1),
                new MaskItemParams(this, "KLASSE", 1),
                new NewLine(),
    
                new NewLine(),
                new MaskItemParams(this, "KLASSE_DEC", 1),
                new MaskItemParams(this, "KLASSE_END", 1),
                new MaskItemParams(this, "KLASSE_END_EXP", 1),
                new FormSeparator(2, Form.COLOR),
                new NewLine(),

                new MaskItemParams(this, "KLASSE_END_BEGR", 2, 5),
                new NewLine(),

                new MaskItemParams(this, "SW_VERSION", 3),
                new NewLine(),

                // 2
                new NewSection(4, "3 1.8 3 1.8"),
                new NewBlock(),
                new NewLine(),
    
                new HeadlineItemParams("Diatomeen"),
                new NewLine(),
    
                new FormSeparator(4, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "KLASSE_DM", 1),
                new MaskItemParams(this, "KLASSE_DM_DEC", 1),
                new NewLine(),
    
                new NewLine(),
    
                new MaskItemParams(this, "DI_FG", 1),
                new MaskItemParams(this, "S_RA_OHNE", 1),
                new NewLine(),

                new MaskItemParams(this, "S_RA", 1),
                new MaskItemParams(this, "M_ASR", 1),
                new NewLine(),

                new MaskItemParams(this, "RAS_KLASSE", 1),
                new NewLine(),
    
                new NewLine(),
    
                new MaskItemParams(this, "TI", 1),
                new MaskItemParams(this, "M_TI", 1),
                new NewLine(),
    
                new MaskItemParams(this, "TROPHIE_KLASSE", 1),
                new NewLine(),
    
                new NewLine(),
    
                new MaskItemParams(this, "S_V", 1),
                new MaskItemParams(this, "H", 1),
                new NewLine(),
    
                new MaskItemParams(this, "D_SUM", 1),
                new MaskItemParams(this, "RLI", 1),
                new NewLine(),
    
                new MaskItemParams(this, "ANTEIL_AEROPHIL", 1),
                new MaskItemParams(this, "ANTEIL_PLANKTISCH_DM", 1),
                new NewLine(),
    
                new MaskItemParams(this, "SUM_GATT", 1),
                new MaskItemParams(this, "DM_MASSEN", 1),
                new NewLine(),
    
                new MaskItemParams(this, "SAPROBIE_KLASSE", 1),
                new NewLine(),
    
                // 3
                new NewBlock(),
                new NewLine(),
    
                new HeadlineItemParams("Makrophyten"),
                new NewLine(),
    
                new FormSeparator(4, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "KLASSE_MP", 1),
                new MaskItemParams(this, "KLASSE_MP_DEC", 1),
                new NewLine(),
    
                new NewLine(),
                new MaskItemParams(this, "RI", 1),
                new MaskItemParams(this, "M_M", 1),
                new NewLine(),
    
                new MaskItemParams(this, "MP_VEROEDUNG", 1),
                new MaskItemParams(this, "MV_BEGR_NR", 1),
                new NewLine(),
    
                new MaskItemParams(this, "Q_GES", 1),
                new MaskItemParams(this, "QE_GES", 1),
                new NewLine(),
    
                new MaskItemParams(this, "ANTEIL_ARTEN", 1),
                new NewLine(),
    
                new NewLine(),
                new MaskItemParams(this, "QEM_GES", 1),
                new MaskItemParams(this, "HP_DOMINANZ", 1),
                new NewLine(),
    
                new NewLine(),
                new MaskItemParams(this, "N_MP", 1),
                new MaskItemParams(this, "N_SE_M", 1),
                new NewLine(),
    
                // 4
                new NewBlock(),
                new NewLine(),
    
                new HeadlineItemParams("Phytobenthos"),
                new NewLine(),
    
                new FormSeparator(4, Form.COLOR),
                new NewLine(),
    
                new MaskItemParams(this, "KLASSE_PB", 1),
                new MaskItemParams(this, "KLASSE_PB_DEC", 1),
                new NewLine(),
    
                new NewLine(),
                new MaskItemParams(this, "BI", 1),
                new MaskItemParams(this, "M_PH", 1),
                new NewLine(),
    
                new MaskItemParams(this, "S_QH", 1),
                new MaskItemParams(this, "N_PH", 1),
                new NewLine(),
    
                // 5
                new NewBlock(),
                new NewLine(),

                new FormSeparator(4, Form.COLOR),
                new NewLine(),

                new HeadlineItemParams("Bemerkungen"),
                new NewLine(),

                new MaskItemParams(this, "BEMERKUNGEN", 3, 3),
                new NewLine()
    };
        // Title, footer, colours and font size match the other protocol masks, so only the layout
        // sets this page apart.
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
