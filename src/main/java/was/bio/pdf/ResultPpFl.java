/*
 * Describes one printable protocol page as a flat, ordered list of layout items (page, section,
 * blocks, lines, headlines, separators and fields named by column) and hands it to the inherited
 * print mask. The constructor also sets the inherited header, footer, colour and font-size fields.
 * The same instance is passed into every field item, tying each field to this mask.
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

public final class ResultPpFl extends PrintMask
{
	/**
	 * Items are listed in print order. NewSection declares 4 with four width values, and most rows
	 * hold two fields between NewLine markers. This is a field initializer, so it is filled before
	 * the constructor body runs.
	 */
	private final IItemParams[] pageItems =
	{
		new NewPage(1, "1", 20),
		new NewSection(4, "2.6 1.6 2.4 1.6"),

		new NewBlock(),
		new NewLine(),
		new HeadlineItemParams("Phytoplankton - Gesamtbewertung"),
		new NewLine(),
		new FormSeparator(4, Form.COLOR),
		new NewLine(),

		new MaskItemParams(this, "PP_USR_CODE", 1),

		new NewLine(),
		new FormSeparator(8, Form.COLOR),
		new NewLine(),

		new MaskItemParams(this, "PIGMENT", 1),
		new MaskItemParams(this, "PIGMENT_UMGER", 1),
		new NewLine(),

		new MaskItemParams(this, "CHLOROPHYCEAE", 1),
		new MaskItemParams(this, "CHLOROINDEX", 1),
		new NewLine(),

		new MaskItemParams(this, "CYANOBACTERIA", 1),
		new MaskItemParams(this, "CYANOINDEX", 1),
		new NewLine(),

		new MaskItemParams(this, "PENNALES", 1),
		new MaskItemParams(this, "PENNAL_INDEX", 1),
		new NewLine(),

		new MaskItemParams(this, "ANZ_INDIKATOREN", 1),
		new MaskItemParams(this, "TIP", 1),
		new NewLine(),

		new FormSeparator(6, Form.COLOR),
		new NewLine(),

		new MaskItemParams(this, "PP_INDEX", 1),
		new MaskItemParams(this, "PP_OZ", 1),
		new NewLine(),

		new MaskItemParams(this, "PP_OZ_EXP", 1),
		new MaskItemParams(this, "SW_VERSION", 1),
		new NewLine(),

		new MaskItemParams(this, "PP_OZ_BEGR", 2, 3),
		new NewLine(),

		new NewBlock(),
		new NewLine(),
		new HeadlineItemParams("Zusatzinformationen"),
		new NewLine(),
		new FormSeparator(4, Form.COLOR),
		new NewLine(),

		new MaskItemParams(this, "PHYTO_O_TYP", 1),
		new MaskItemParams(this, "MIN_TAX_ANZ", 1),
		new NewLine(),

		new MaskItemParams(this, "ANZ_PP_PROBEN", 1),
		new MaskItemParams(this, "MAX_TAXA_ANZ", 1),
		new NewLine(),

		new MaskItemParams(this, "ANZ_CHP_PROBEN", 1),
		new MaskItemParams(this, "DATUM_VON", 1),
		new NewLine(),

		new MaskItemParams(this, "MITTL_TAXA_ANZ", 1),
		new MaskItemParams(this, "DATUM_BIS", 1),

		new NewBlock(),
		new NewLine(),
		new FormSeparator(4, Form.COLOR),
		new NewLine(),

		new MaskItemParams(this, "WARN_MELDUNGEN", 3, 3),
		new NewLine()
	};

	/**
	 * Only assigns inherited settings; the page layout comes from the pageItems field.
	 */
	public ResultPpFl()
	{
		// Both header lists are cleared, so this mask sets no odd- or even-page header items.
		myOddHeaderItems = null;
		myEvenHeaderItems = null;
		// The array is already built here, because instance field initializers run before the
		// constructor body.
		myPageItems = pageItems;

		myTopLeft = "Probenprotokoll";
		// The footer text comes from the shared Protocols helper rather than being fixed here.
		myBottomLeft = Protocols.getFooter();

		myBlockSepColor = Color.WHITE;
		myFieldBg = Color.WHITE;
		mySwitchColor = true;

		myFontSize = 7;
	}

	/**
	 * Fixed to false for this mask.
	 */
	@Override
	public boolean isJaNein(){ return false; }
}
