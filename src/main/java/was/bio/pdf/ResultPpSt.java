/*
 * Describes a second protocol page layout for the same print mask base, with a different field set
 * and column widths. Unlike a field-held layout, the item list is built by a private method that
 * the constructor calls. The constructor then sets the same inherited header, footer, colour and
 * font-size values.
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

public final class ResultPpSt extends PrintMask
{
	public ResultPpSt()
	{
		myOddHeaderItems = null;
		myEvenHeaderItems = null;
		// The item list is built here, in the constructor, and each field item receives this
		// instance while it is still being constructed.
		myPageItems = buildPageItems();

		myTopLeft = "Probenprotokoll";
		myBottomLeft = Protocols.getFooter();

		myBlockSepColor = Color.WHITE;
		myFieldBg = Color.WHITE;
		mySwitchColor = true;

		myFontSize = 7;
	}

	/**
	 * Returns a new array on each call, in print order. It uses four columns with widths "2.4 1.6
	 * 2.6 1.6", and fields are mostly paired between NewLine markers. The last row pairs
	 * BIOVOLUMEN with an item that names no column.
	 */
	private IItemParams[] buildPageItems()
	{
		return new IItemParams[]
		{
			new NewPage(1, "1", 20),
			new NewSection(4, "2.4 1.6 2.6 1.6"),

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

			new MaskItemParams(this, "BIOMASSE_METRIK", 1),
			new MaskItemParams(this, "G_BIOMASSE", 1),
			new NewLine(),

			new MaskItemParams(this, "ALGENKLASSE_METRIK", 1),
			new MaskItemParams(this, "G_ALGENKLASSE", 1),
			new NewLine(),

			new MaskItemParams(this, "PTSI_BEWERTUNG", 1),
			new MaskItemParams(this, "G_PTSI", 1),
			new NewLine(),

			new FormSeparator(6, Form.COLOR),
			new NewLine(),

			new MaskItemParams(this, "PHYTO_SEEN_INDEX", 1),
			new MaskItemParams(this, "SW_VERSION", 1),
			new NewLine(),

			new MaskItemParams(this, "PP_OZ", 1),
			new MaskItemParams(this, "PP_OZ_EXP", 1),
			new NewLine(),

			new MaskItemParams(this, "PP_OZ_BEGR", 1, 3),
			new NewLine(),

			new NewBlock(),
			new NewLine(),
			new HeadlineItemParams("Zusatzinformationen"),
			new NewLine(),
			new FormSeparator(4, Form.COLOR),
			new NewLine(),

			new MaskItemParams(this, "CHLA", 1),
			new MaskItemParams(this, "ZEITRAUM", 1),
			new NewLine(),

			new MaskItemParams(this, "ANZ_MONATE", 1),
			new MaskItemParams(this, "ANZAHL_INDIKATOREN", 1),
			new NewLine(),

			new MaskItemParams(this, "BIOVOLUMEN", 1),
			new MaskItemParams(this, null, 1),

			new NewLine()
		};
	}

	/**
	 * Fixed to false for this mask.
	 */
	@Override
	public boolean isJaNein(){ return false; }
}
