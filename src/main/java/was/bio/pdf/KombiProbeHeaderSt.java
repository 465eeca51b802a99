/*
 * Sets up the combined-sample header with the same page, section, headline and styling as
 * KombiProbeHeaderFl. Its last data line holds REGION_NR and MP_USR_CODE, and no further row with
 * PB_USR_CODE follows. The layout is built inline in the constructor and assigned straight to the
 * inherited myPageItems. The odd and even header item arrays are not touched.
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

public final class KombiProbeHeaderSt extends PrintMask {
    public KombiProbeHeaderSt() {
        // Rows are written as pairs of MaskItemParams between NewLine items, under a section whose
        // string lists four width values. Array order is printed order, running from the headline
        // down to the closing separator.
        myPageItems = new IItemParams[] {
                new NewPage(1, "1", 20),
                new NewSection(4, "1 2.3 1.1 2.3"),
                new NewBlock(true),
                new NewLine(),
                new HeadlineItemParams("Messstelle"),
                new NewLine(),

                new MaskItemParams(this, "GEW_NR", 1),
                new MaskItemParams(this, "MST_NR", 1),
                new NewLine(),

                new MaskItemParams(this, "MST_NAME", 1),
                new MaskItemParams(this, "KOMBI_NR", 1),
                new NewLine(),

                new MaskItemParams(this, "RW4", 1),
                new MaskItemParams(this, "JAHR", 1),
                new NewLine(),

                new MaskItemParams(this, "HW4", 1),
                new MaskItemParams(this, "AUSW_KAT_NR", 1),
                new NewLine(),

                new MaskItemParams(this, "OWK", 1),
                new MaskItemParams(this, "WRRL_TYP_NR", 1),
                new NewLine(),

                new MaskItemParams(this, "WRRL_STATUS_NR", 1),
                new MaskItemParams(this, "DM_USR_CODE", 1),
                new NewLine(),

                new MaskItemParams(this, "REGION_NR", 1),
                new MaskItemParams(this, "MP_USR_CODE", 1),
                new NewLine(),

                new FormSeparator(2, Form.COLOR)
        };
        myTopLeft = "Kombiprobenprotokoll";
        myBottomLeft = Protocols.getFooter();
        myBlockSepColor = Color.WHITE;
        myFieldBg = Color.WHITE;
        mySwitchColor = true;
        myFontSize = 7;
    }
}
