/*
 * Builds a macrophyte and phytobenthos result page in four blocks: overall assessment, diatoms,
 * macrophytes and remarks, with no block of its own for phytobenthos. Every block uses the four
 * widths "3 1.8 3 1.8", which are declared twice with the same values, once at the start and again
 * before block 2. The diatom and macrophyte blocks add an underline after their class lines. M_DS
 * and M_MPS appear both in the overall block and in their own block.
 */
package was.bio.pdf;

import java.awt.Color;

import was.bio.Protocols;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.FormUnderline;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.print.PrintMask;

public final class ResultMpSt extends PrintMask {
    /**
     * FormUnderline is given Form.COLOR.darker(), a darker shade from java.awt.Color, so it
     * differs in colour from the separators drawn in Form.COLOR. KLASSE_END_BEGR takes 2 and 3,
     * and BEMERKUNGEN takes 3 and 3; every other field takes a single 1.
     */
    private final IItemParams[] pageItems = new IItemParams[] {
        new NewPage(1, "1", 20),
        new NewSection(4, "3 1.8 3 1.8"),
        // 1
        new NewBlock(),
        new NewLine(),

        new HeadlineItemParams("Makrophyten & Phytobenthos - Gesamtbewertung"),
        new NewLine(),

        new FormSeparator(4, Form.COLOR),
        new NewLine(),

        new MaskItemParams(this, "KLASSE_END", 1),
        new MaskItemParams(this, "KLASSE_END_EXP", 1),
        new NewLine(),

        new MaskItemParams(this, "MP_S", 1),
        new MaskItemParams(this, "KLASSE_DEC", 1),
        new NewLine(),

        new MaskItemParams(this, "M_DS", 1),
        new MaskItemParams(this, "M_MPS", 1),
        new NewLine(),

        new MaskItemParams(this, "DM_SICHER", 1),
        new MaskItemParams(this, "MP_SICHER", 1),
        new NewLine(),

        new MaskItemParams(this, "KLASSE_END_BEGR", 2, 3),
        new NewLine(),

        new MaskItemParams(this, "SW_VERSION", 1),
        new NewLine(),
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

        new FormUnderline(4, 1, Form.COLOR.darker()),
        new NewLine(),

        new MaskItemParams(this, "M_DS", 1),
        new MaskItemParams(this, "D_SUM", 1),
        new NewLine(),

        new MaskItemParams(this, "M_RAQ", 1),
        new MaskItemParams(this, "RAQ_KLASSE", 1),
        new NewLine(),

        new MaskItemParams(this, "RAQ_SICHER", 1),
        new MaskItemParams(this, "RAQ_ARTEN", 1),
        new NewLine(),

        new MaskItemParams(this, "TI", 1),
        new MaskItemParams(this, "M_TI", 1),
        new NewLine(),

        new MaskItemParams(this, "TI_KLASSE", 1),
        new MaskItemParams(this, "TI_ANZ", 1),
        new NewLine(),

        new MaskItemParams(this, "TI_SICHER", 1),
        new MaskItemParams(this, "TI_ANTEIL", 1),
        new NewLine(),

        new MaskItemParams(this, "ANTEIL_ARTEN", 1),
        new MaskItemParams(this, "SUM_GATT", 1),
        new NewLine(),

        new MaskItemParams(this, "ANTEIL_AEROPHIL", 1),
        new MaskItemParams(this, "ANTEIL_PLANKTISCH_DM", 1),
        new NewLine(),

        new MaskItemParams(this, "ANTEIL_SAUER_DM", 1),
        new MaskItemParams(this, "RLI", 1),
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

        new FormUnderline(4, 1, Form.COLOR.darker()),
        new NewLine(),

        new MaskItemParams(this, "M_MPS", 1),
        new NewLine(),

        new NewLine(),
        new MaskItemParams(this, "RI", 1),
        new MaskItemParams(this, "RI_S", 1),
        new NewLine(),

        new MaskItemParams(this, "Q_GES", 1),
        new MaskItemParams(this, "MP_ANTEIL", 1),
        new NewLine(),

        new MaskItemParams(this, "ANTEIL_NL_NA", 1),
        new MaskItemParams(this, "QJBS", 1),
        new NewLine(),

        new MaskItemParams(this, "CD", 1),
        new MaskItemParams(this, "CS", 1),
        new NewLine(),

        new MaskItemParams(this, "ECN", 1),
        new MaskItemParams(this, "PP", 1),
        new NewLine(),

        new MaskItemParams(this, "MS", 1),
        new MaskItemParams(this, "NMI", 1),
        new NewLine(),

        // 4
        new NewBlock(),
        new NewLine(),

        new FormSeparator(4, Form.COLOR),
        new NewLine(),

        new HeadlineItemParams("Bemerkungen"),
        new NewLine(),

        new MaskItemParams(this, "BEMERKUNGEN", 3, 3),
        new NewLine()
    };

    /**
     * Runs after the field initialiser, so pageItems is already built. It clears the header item
     * arrays and applies the same styling as the other result masks.
     */
    public ResultMpSt() {
        myOddHeaderItems = null;
        myEvenHeaderItems = null;
        myPageItems = pageItems;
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
