/*
 * Describes a PDF form for the pane. The constructor hands the pane its odd-page and even-page
 * header arrays, captions, colours and font size. getPageItems supplies the body as one flat,
 * ordered list of layout markers (NewPage, NewSection, NewBlock, NewLine) mixed with field items.
 * getFillColumns maps a fixed list of column names to view-model indices, and both results are
 * built on first request and cached. The protected hooks getMstColumn, getDatenQuelleColumn,
 * createUferbewuchsParams and createWfgNrParams are called while these lists are built, so a
 * subclass can swap a column or a keylist layout without copying the layout.
 */
package was;

import java.awt.Color;

import wfis.pdf.form.ArrayMaskItemParams;
import wfis.pdf.form.FormMaskPane;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.ItemParams;
import wfis.pdf.form.ItemlistParams;
import wfis.pdf.form.JaNeinItemParams;
import wfis.pdf.form.KeylistItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.NoteItemParams;
import wfis.pdf.form.PdfFormParams;

import xcnf.core.view.model.ViewModel;

public class FlFeld1PanelBw extends FormMaskPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Names whose view-model indices getFillColumns resolves, in this order. The last entry calls
	 * the overridable getMstColumn during field initialisation, before any subclass field
	 * initialiser or constructor body has run, so an override must not rely on subclass fields.
	 * With the subclass returning MST_NR, that name sits at both position 2 and position 5.
	 */
	private final String fillColumnNames[] = { "GEW_NR", "NAME", "MST_NR", "RW4", "HW4", getMstColumn() };

	/**
	 * Header for odd pages: a NewPage, a four-column section, then rows that each end at the next
	 * NewLine, so the two MaskItemParams between NewLines share one row (RW4 beside the MST
	 * column, for example). It is built during field initialisation, so overrides of
	 * getDatenQuelleColumn and getMstColumn are already consulted here.
	 */
	private final IItemParams oddHeaderItems[] =
	{
		// page
			new NewPage(1, "1", 20),
			// header
			new NewSection(4, "1.1 2.3 1 2.3"),
	    	new NewBlock(),
	    	new NewLine(),
	    	new KeylistItemParams(this, "M_BIOKOMPONENTE", 3, 8, "3.4 1 3 1 3 1 6 1.3", "1 4 8 128"),
	    	new NewBlock(),
	    	new NewLine(),
			new MaskItemParams(this, "RW4", 1),
			new MaskItemParams(this, getMstColumn(), 1),
			new NewLine(),
			new MaskItemParams(this, "HW4", 1),
			new MaskItemParams(this, "GEW_NR", 1),
			new NewLine(),
			new MaskItemParams(this, getDatenQuelleColumn(), 1),
			new MaskItemParams(this, "NAME", 1),
			new NewLine(),
			new MaskItemParams(this, "PROBENEHMER", 1),
			new MaskItemParams(this, "DATUM", 1),
			new NewLine(),
	};

	/**
	 * Shorter header for even pages, holding only the MST column, NAME, GEW_NR and DATUM in two
	 * rows. Its section widths differ from the odd header only in the first value.
	 */
	private final IItemParams evenHeaderItems[] =
	{
		// page
			new NewPage(1, "1", 20),
			// header
			new NewSection(4, "1 2.3 1 2.3"),
	    	new NewBlock(),
			new NewLine(),
			new MaskItemParams(this, getMstColumn(), 1),
			new MaskItemParams(this, "NAME", 1),
			new NewLine(),
			new MaskItemParams(this, "GEW_NR", 1),
			new MaskItemParams(this, "DATUM", 1),
	};

	/**
	 * Body items; null until the first getPageItems call fills it.
	 */
	private IItemParams[] pageItems;

	/**
	 * Indices parallel to fillColumnNames; null until getFillColumns first resolves them.
	 */
	private int[] fillColumn;

	public FlFeld1PanelBw() {
		super(25);
		// Field initialisers have already run at this point, so the header arrays assigned below
		// are complete, and the pane gets references to these same array objects.
		myFormParams = new PdfFormParams();
		myOddHeaderItems = oddHeaderItems;
		myEvenHeaderItems = evenHeaderItems;
		myTopLeft = "Physiografieprotokoll Fließgewässer";
		myBottomLeft = "FIS Gewässerqualität";
		myBlockSepColor = Color.WHITE;
		myFieldBg = Color.WHITE;
		mySwitchColor = true;
		myFontSize = 7;
	}

	protected String getDatenQuelleColumn() {
		return "DATENQUELLE_NR";
	}

	protected String getMstColumn() {
		return "GCODE";
	}

	@Override
	public int[] getFillColumns() {
		// Names are resolved only once. The view model must be reachable through myViewPanel at
		// the first call, and later column changes in that model are not picked up because the
		// cached array is returned unchanged. Whatever findColumn returns for an unknown name is
		// stored as is.
		if (fillColumn == null) {
			fillColumn = new int[fillColumnNames.length];
			ViewModel viewModel = myViewPanel.getViewModel();
			for (int k = 0; k < fillColumnNames.length; k++)
				fillColumn[k] = viewModel.findColumn(fillColumnNames[k]);
		}
		return fillColumn;
	}

	protected ItemParams createUferbewuchsParams() {
		return new KeylistItemParams(this, "M_UFERBEWUCHS", 3, 6, "4 0.4 4 0.4 4 0.8", "1 4 2 64 8 512 128 256");
	}

	protected KeylistItemParams createWfgNrParams() {
		return new KeylistItemParams(this, "WFG_NR", 3, 8, "3 1 3 1 3 1 3 1");
	}

	@Override
	protected IItemParams[] getPageItems() {
		// The list is built lazily rather than as a field because it calls
		// myViewPanel.getViewContext() for the JaNeinItemParams entry, so the panel must be set by
		// the first call. The createWfgNrParams and createUferbewuchsParams hooks are also invoked
		// here.
		if (pageItems == null) {
			// Entry order is layout order. Page one runs from the "Meteorologische Daten" headline
			// through two ArrayMaskItemParams tables, whose column lists pair each substrate with
			// its _TEIL column (MEGALITHAL with MEGALITHAL_TEIL, and so on), then the
			// FlFeld1lItemParams item with its own insets, then two notes. The second NewPage,
			// whose NewSection passes an extra true, starts page two at "Substratbeschaffenheit"
			// and ends with UNTERSCHRIFT.
			pageItems = new IItemParams[] {
			// page
					new NewPage(1, "1", 20),
					new NewSection(4, "1.1 1.74 0.97 1.74"),
			    	new NewBlock(),
			    	new NewLine(),
			    	new HeadlineItemParams("Meteorologische Daten"),
			    	new NewLine(),
			    	new KeylistItemParams(this, "NIEDERSCHLAG_NR", 3, 6, "2.1 1 3 1 3 1"),
			    	new NewLine(),
			    	new KeylistItemParams(this, "BEWOELKUNG_NR", 3, 8, "3 1 3 1 3 1 3 1"),
			    	new NewBlock(),
			    	new NewLine(),
			    	new HeadlineItemParams("Hydrologische Daten"),
			    	new NewLine(),
			    	createWfgNrParams(),
			    	new NewLine(),
			    	new MaskItemParams(this, "BREITE_MITTL", 1),
			    	new MaskItemParams(this, null, 1, 2, 0),
					new NewLine(),
			    	new KeylistItemParams(this, "TIEFE_NR", 3, 8, "3 1 3 1 3 1 3 1"),
			    	new NewLine(),
			    	new KeylistItemParams(this, "FLIESSGESCHW_NR", 3, 2, "3.4 0.6"),
			    	new NewLine(),
			    	new KeylistItemParams(this, "LENIT_BEZ_NR", 3, 10, "3 0.8 3 0.8 3 0.8 3 0.8 3 0.8"),
			    	new NewBlock(),
			    	new NewLine(),
			    	new HeadlineItemParams("Beschattung/Uferbewuchs"),
			    	new NewLine(),
			    	new KeylistItemParams(this, "BESCHATTUNG_NR", 3, 8, "4 1 4 1 4 1 4 1"),
			    	new NewLine(),
			    	createUferbewuchsParams(),
			    	new NewLine(),
			    	new KeylistItemParams(this, "HP_DOMINANZ", 3, 6, "1.4 0.8 2 0.8 2 2"),
			    	new NewBlock(),
			    	new NewLine(),
			    	new HeadlineItemParams("Substrate *)"),
			    	new NewLine(),
			    	new ArrayMaskItemParams(this, 2, "<html><u>mineralische Substrate</u></html>",
	                        "'[5% Stufen]' 'Teilpr. (MZB)'",
	                        "'' '' '' '' '' '' '' '' ''",
	                        "MEGALITHAL MEGALITHAL_TEIL MAKROLITHAL MAKROLITHAL_TEIL MESOLITHAL MESOLITHAL_TEIL MIKROLITHAL MIKROLITHAL_TEIL AKAL AKAL_TEIL PSAMMAL PSAMMAL_TEIL ARGYLLAL ARGYLLAL_TEIL TECHNOLITHAL1 TECHNOLITHAL1_TEIL TECHNOLITHAL2 TECHNOLITHAL2_TEIL", "3.4 1.1 1.6"),
					new ArrayMaskItemParams(this, 2, "<html><u>organische Substrate</u></html>",
							"'[5% Stufen]' 'Teilpr. (MZB)'",
							"'' '' '' '' '' '' '' '' ''",
							"ALGEN ALGEN_TEIL SUBMERSE SUBMERSE_TEIL EMERSE EMERSE_TEIL LEBENDE LEBENDE_TEIL XYLAL XYLAL_TEIL CPOM CPOM_TEIL FPOM FPOM_TEIL ABWASSER ABWASSER_TEIL DEBRIS DEBRIS_TEIL null null", "3.5 1.1 1.6"),
					new NewLine(false),
					new FlFeld1lItemParams(this, "TEILPROBE21", 4, 3, - 118, - 40, 123, 46),
					new NewLine(),
					new NewLine(),
					new NoteItemParams("<html>*) MZB bitte Erläuterung des Feldprotokolls zur Festlegung der Teilproben, (Multi-Habitat-Sampling) beachten!<br>", 4),
					new NewLine(false),
					new NoteItemParams("    (s. Methodisches Handbuch Fließgewässerbewertung, Stand Mai 2006, Anhang I, www.fliessgewaesserbewertung.de)", 4),
					// page
					new NewPage(1, "1", 20),
					new NewSection(4, "1.1 1.74 1 1.74", true),
					new NewBlock(),
					new NewLine(),
					new HeadlineItemParams("Substratbeschaffenheit"),
					new NewLine(),
					new KeylistItemParams(this, "SOHLE_ART_NR", 3, 10, "1.0 0.3 2.0 0.3 2.0 0.3 2.0 0.3 2.0 0.4"),
					new NewLine(),
					new KeylistItemParams(this, "SUBST_PELAL_ART_NR", 3, 6, "2.8 0.8 5.6 0.8 3 1"),
					new NewLine(),
					new KeylistItemParams(this, "SUBST_LITHAL_STEINE_MERKMAL_NR", 3, 6, "2.9 1 5 1 3.8 1"),
					new NewLine(),
					new KeylistItemParams(this, "AUFWUCHS_DECKUNG_NR", 3, 10, "1.5 0.3 1.9 0.3 1.9 0.3 1.9 0.3 1.9 1.0"),
					new NewLine(),
					new KeylistItemParams(this, "M_AUFWUCHS_QUALITATIV", 3, 8, "3.6 0.3 4.8 0.3 3.6 0.3 4 0.6"),
					new NewLine(),
					new KeylistItemParams(this, "M_VERUNR_SOHLE", 3, 10, "1.2 0.4 3.6 0.4 1.8 0.4 2.2 0.4 2.4 0.6"),
					new NewLine(),
					new MaskItemParams(this, "VERUNR_SOHLE_SONST", 3, 3),
					new NewBlock(),
					new NewLine(),
					new HeadlineItemParams("Trübung/Geruch"),
					new NewLine(),
					new KeylistItemParams(this, "TRUEBUNG_NR", 3, 8, "4 1 4 1 4 1 4 1"),
					new NewLine(),
					new KeylistItemParams(this, "TRUEBUNG_NATUR_NR", 3, 8, "4 1 4 1", "1 2(3)"),
					new NewLine(),
					new MaskItemParams(this, "FAERBUNG", 1),
					new JaNeinItemParams(myViewPanel.getViewContext(), this, "GRUNDSICHT", 1, "3.4 1 6 3", "OFW_SL_YES_NO"),
					new NewLine(),
					new KeylistItemParams(this, "M_GERUCH", 3, 12, "2 1.5 4 0.5 4 0.5 4 0.5 4 0.5 4 2.0"),
					new NewBlock(),
					new NewLine(),
					new HeadlineItemParams("Verbauung/Fremdsubstrat"),
					new NewLine(),
					new KeylistItemParams(this, "M_VERBAU_UFER", 3, 6, "3.4 0.8 5.6 0.8 3 1"),
					new NewLine(),
					new KeylistItemParams(this, "M_VERBAU_SOHLE", 3, 6, "3.4 0.8 5.6 0.8 3 1"),
					new NewLine(),
					new ItemlistParams(this, 3, "QUERBAUWERK DURCHLASS VERROHRUNG", 8, "-2.0 15.0 -2.0 -2.0 15.0 -2.0 -1.0", "1 1 4 1 1 4 20", 0),
					new NewLine(),
					new MaskItemParams(this, "MV_BEGR_NR", 3),
					new NewLine(false),
					new MaskItemParams(this, null, 2),
					new NoteItemParams("Begründung gemäß Schlüsselliste der Verfahrensanleitung PHYLIB.", 2),
					new NewLine(),
					new MaskItemParams(this, "GES_DECK_GRAD", 3),
					new NewLine(),
					new NewLine(),
					new MaskItemParams(this, "DEF_BEMERKUNGEN", 0, 3),
					new NewBlock(),
					new NewLine(),
					new HeadlineItemParams("Chemisch/physikalische Angaben"),
					new NewLine(),
					new MaskItemParams(this, "WASSERTEMP", 1),
					new MaskItemParams(this, "PHWERT", 1),
					new NewLine(),
					new MaskItemParams(this, "LEITFAEHIGKEIT", 1),
					new MaskItemParams(this, "SAUERSTOFF", 1),
					new NewLine(),
					new MaskItemParams(this, "CHPROBE", 1),
					new MaskItemParams(this, "SAUERSTOFFSAETT_PROZ", 1),
					new NewLine(),
					new MaskItemParams(this, "PARAMETER", 3),
					new NewBlock(),
					new NewLine(),
					new HeadlineItemParams("Probestelle"),
					new NewLine(),
					new MaskItemParams(this, "BEMERKUNGEN", 0, 3),
					new NewBlock(),
					new NewLine(),
					new MaskItemParams(this, "UNTERSCHRIFT", 0, 3),

			};
		}
		// Every later call returns this same array, so all callers share it and see any change to
		// its entries.
		return pageItems;
	}
}
