/*
 * Lays out the printable original sheet for lake physiography data as fixed item lists. Odd pages
 * get a long header and even pages a short one. The body runs over two pages of sections, blocks,
 * lines and fields bound to column names. The constructor hands these lists and the styling to
 * FormMaskPane, and build only records the name and the ViewPanel. getFillColumns later resolves
 * five header columns in that panel's ViewModel, so build has to run before getFillColumns.
 */
package was;

import java.awt.Color;

import was.bio.Protocols;

import wfis.pdf.form.ArrayMaskItemParams;
import wfis.pdf.form.ArrayParams;
import wfis.pdf.form.FormMaskPane;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.KeylistItemParams;
import wfis.pdf.form.LabelItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Feld1-Orginalblatt, Seen
 */
public final class StFeld1Panel extends FormMaskPane
{
	private static final long serialVersionUID = 1L;

	/**
	 * Java runs instance initializers before the constructor body, so this array, built with this
	 * as owner, already exists when the constructor assigns it. Each NewSection in this class
	 * declares four columns with a width string of four values. The odd header carries eight
	 * fields: GEW_NR, NAME, MST_NR, DATUM, RW4, PN_NR, HW4 and BEARBEITER.
	 */
	private final IItemParams[] oddHeaderItems = {
		new NewPage(1, "1", 20),
		new NewSection(4, "1 2.3 1 2.3"),
			new NewBlock(),
				new NewLine(),
				new MaskItemParams(this, "GEW_NR", 3),
				new NewLine(),
				new MaskItemParams(this, "NAME", 3),
				new NewLine(),
				new MaskItemParams(this, "MST_NR", 1),
				new MaskItemParams(this, "DATUM", 1),
				new NewLine(),
				new MaskItemParams(this, "RW4", 1),
				new MaskItemParams(this, "PN_NR", 1),
				new NewLine(),
				new MaskItemParams(this, "HW4", 1),
				new MaskItemParams(this, "BEARBEITER", 1),
	};
	
	/**
	 * The even header repeats only GEW_NR, DATUM, NAME and MST_NR, two per line.
	 */
	private final IItemParams[] evenHeaderItems = {
		new NewPage(1, "1", 20),
		new NewSection(4, "1 2.3 1 2.3"),
			new NewBlock(),
			
				new NewLine(),
				new MaskItemParams(this, "GEW_NR", 1),
				new MaskItemParams(this, "DATUM", 1),
				new NewLine(),
				new MaskItemParams(this, "NAME", 1),
				new MaskItemParams(this, "MST_NR", 1),
	};
	/**
	 * In every KeylistItemParams the fourth argument equals the number of width values that
	 * follow; for example, WITTERUNG_NR passes 6 with "3 1 3 1 3 1". The second NewPage starts the
	 * Litoralbeschreibung page. In each ArrayMaskItemParams the row-label string has one empty
	 * entry per material, and the name list is material-major with four depths per material.
	 * Sedimentauflage has 13 materials times 4, giving 52 names; Litoralbesonderheiten has 17
	 * times 4, giving 68. A new material therefore needs one more empty entry and four names.
	 */
	private final IItemParams[] pageItems = {
		new NewPage(1, "1", 20),
		new NewSection(4, "1.1 1.74 1.4 1.74"),
		
			new NewBlock(),
				new NewLine(),
				new HeadlineItemParams("Allgemeine/Meteorologische Daten"),
				new NewLine(),
				new KeylistItemParams(this, "WITTERUNG_NR", 3, 6, "3 1 3 1 3 1"),
				new NewLine(),
				new KeylistItemParams(this, "BESCHATTUNG_NR", 3, 4, "3 1 3 1"),
				new NewLine(),
				new KeylistItemParams(this, "WASSERSTAND_NR", 3, 8, "3 1 3 1 3 1 3 1"),
				new NewLine(),
				new KeylistItemParams(this, "SCHWIMMBL_NR", 3, 8, "3 1 3 1 3 1 3 1"),
				new NewLine(),
				new KeylistItemParams(this, "ALGENBLUETE_NR", 3, 8, "3 1 3 1 3 1 3 1"),
				
			new NewBlock(),
				new NewLine(),
				new HeadlineItemParams("Kartierung Makrophyten"),
				new NewLine(),
				new KeylistItemParams(this, "KARTIERUNG_NR", 3, 4, "5 1 5 1"),
				new NewLine(),
				new MaskItemParams(this, "TRANSEKT_BREITE", 1),
				new MaskItemParams(this, "WS_SCHWANKUNG", 1),
				new NewLine(),
				new KeylistItemParams(this, "EXPO_NR", 3, 8, "3 1 3 1 3 1 3 1"),
				new NewLine(),
				new MaskItemParams(this, "VEGETATIONS_GRENZE", 1),
				new MaskItemParams(this, "VEG_GRENZE_PLAUSI", 1),
				new NewLine(),
				new MaskItemParams(this, "VEG_BEGRUENDUNG", 3),
				new NewLine(),
				new MaskItemParams(this, "TIEFSTE_PROB_STELLE", 1),
				new NewLine(),
				new NewLine(),
				new MaskItemParams(this, "TIEFSTE_ARTEN", 3),
				new NewLine(),
				new MaskItemParams(this, "MAKROPHYTEN_VEROEDUNG", 1),
				
				new MaskItemParams(this, null, 1, 2, 0),
				
				new NewLine(),
				new KeylistItemParams(this, "MV_BEGR_NR", 3, 8, "6.3 0.5 6.1 0.5 6.1 0.5 6.1 1.2"),
				new NewLine(),
				
				new MaskItemParams(this, "DIATOMEEN_PROBENAHME", 1),
				
				new MaskItemParams(this, null, 1, 2, 0),
				
				new NewLine(),
				new MaskItemParams(this, "DIATOMEEN_SUBSTRAT", 3),
				
		new NewPage(1, "1", 20),
		new NewSection(4, "1.15 1.74 1.1 1.74", true),

			new NewBlock(),
				new NewLine(),
				new HeadlineItemParams("Litoralbeschreibung"),
				new NewLine(),
				new ArrayParams(this, "Tiefenstufe/Gefälle",
						"GEFAELLE_0_1 GEFAELLE_1_2 GEFAELLE_2_4 GEFAELLE_4", 3, "1 1"),
				
		
		  new NewLine(),
		  new NewSection(4, "1.26 1.74 1.4 1.74"),
			new NewBlock(),
				new NewLine(),
				new ArrayMaskItemParams(this, 4, "Sedimentauflage", 
							"'<html>Sedimentauflage<br>0-1m<br> </html>' '<html>Sedimentauflage<br>1-2m<br> </html>' '<html>Sedimentauflage<br>2-4m<br> </html>' '<html>Sedimentauflage<br>4m<br> </html>'",
							"'' '' '' '' '' '' '' '' '' '' '' '' ''",	
							"M_SED_AUFLAGE_0_1_FELS M_SED_AUFLAGE_1_2_FELS M_SED_AUFLAGE_2_4_FELS M_SED_AUFLAGE_4_FELS "+
							"M_SED_AUFLAGE_0_1_BLOECKE M_SED_AUFLAGE_1_2_BLOECKE M_SED_AUFLAGE_2_4_BLOECKE M_SED_AUFLAGE_4_BLOECKE "+
							"M_SED_AUFLAGE_0_1_STEINE M_SED_AUFLAGE_1_2_STEINE M_SED_AUFLAGE_2_4_STEINE M_SED_AUFLAGE_4_STEINE "+ 
							"M_SED_AUFLAGE_0_1_GROBKIES M_SED_AUFLAGE_1_2_GROBKIES M_SED_AUFLAGE_2_4_GROBKIES M_SED_AUFLAGE_4_GROBKIES "+
							"M_SED_AUFLAGE_0_1_MITTELKIES M_SED_AUFLAGE_1_2_MITTELKIES M_SED_AUFLAGE_2_4_MITTELKIES M_SED_AUFLAGE_4_MITTELKIES "+
							"M_SED_AUFLAGE_0_1_SAND M_SED_AUFLAGE_1_2_SAND M_SED_AUFLAGE_2_4_SAND M_SED_AUFLAGE_4_SAND "+
							"M_SED_AUFLAGE_0_1_SEEKREIDE M_SED_AUFLAGE_1_2_SEEKREIDE M_SED_AUFLAGE_2_4_SEEKREIDE M_SED_AUFLAGE_4_SEEKREIDE "+
							"M_SED_AUFLAGE_0_1_SANDMUDDE M_SED_AUFLAGE_1_2_SANDMUDDE M_SED_AUFLAGE_2_4_SANDMUDDE M_SED_AUFLAGE_4_SANDMUDDE "+
							"M_SED_AUFLAGE_0_1_KALKMUDDE M_SED_AUFLAGE_1_2_KALKMUDDE M_SED_AUFLAGE_2_4_KALKMUDDE M_SED_AUFLAGE_4_KALKMUDDE "+
							"M_SED_AUFLAGE_0_1_DETMUDDE M_SED_AUFLAGE_1_2_DETMUDDE M_SED_AUFLAGE_2_4_DETMUDDE M_SED_AUFLAGE_4_DETMUDDE "+
							"M_SED_AUFLAGE_0_1_TORFMUDDE M_SED_AUFLAGE_1_2_TORFMUDDE M_SED_AUFLAGE_2_4_TORFMUDDE M_SED_AUFLAGE_4_TORFMUDDE "+
							"M_SED_AUFLAGE_0_1_SAPROPEL M_SED_AUFLAGE_1_2_SAPROPEL M_SED_AUFLAGE_2_4_SAPROPEL M_SED_AUFLAGE_4_SAPROPEL "+
							"M_SED_AUFLAGE_0_1_ROEHRICHT M_SED_AUFLAGE_1_2_ROEHRICHT M_SED_AUFLAGE_2_4_ROEHRICHT M_SED_AUFLAGE_4_ROEHRICHT ",
							
							"1 1 1 1 1"),
			new NewLine(),
				new LabelItemParams("<html>Quantifizierung:</html>", 1, 'r'),
				new LabelItemParams("<html>1 = vereinzelt, 2 = vermehrt, 3 = häufig, 4 = massenhaft</html>", 3),
			new NewLine(),
				new LabelItemParams(" "),
				
			new NewLine(),
				new ArrayMaskItemParams(this, 4, "Litoralbesonderheiten", 
							"'<html>Litoralbesonderheiten<br>0-1m<br> </html>' '<html>Litoralbesonderheiten<br>1-2m<br> </html>' '<html>Litoralbesonderheiten<br>2-4m<br> </html>' '<html>Litoralbesonderheiten<br>4m<br> </html>'",
							"'' '' '' '' '' '' '' '' '' '' '' '' '' '' '' '' ''",	
							"M_LITORABLES_0_1_STEILABB M_LITORABLES_1_2_STEILABB M_LITORABLES_2_4_STEILABB M_LITORABLES_4_STEILABB "+
							"M_LITORABLES_0_1_SCHWINGRASEN M_LITORABLES_1_2_SCHWINGRASEN M_LITORABLES_2_4_SCHWINGRASEN M_LITORABLES_4_SCHWINGRASEN "+
							"M_LITORABLES_0_1_ROEHRICHT M_LITORABLES_1_2_ROEHRICHT M_LITORABLES_2_4_ROEHRICHT M_LITORABLES_4_ROEHRICHT "+
							"M_LITORABLES_0_1_UEBERVEG M_LITORABLES_1_2_UEBERVEG M_LITORABLES_2_4_UEBERVEG M_LITORABLES_4_UEBERVEG "+
							"M_LITORABLES_0_1_TOTHOLZ M_LITORABLES_1_2_TOTHOLZ M_LITORABLES_2_4_TOTHOLZ M_LITORABLES_4_TOTHOLZ "+
							"M_LITORABLES_0_1_GWZUTRITT M_LITORABLES_1_2_GWZUTRITT M_LITORABLES_2_4_GWZUTRITT M_LITORABLES_4_GWZUTRITT "+
							"M_LITORABLES_0_1_TRITTSCHAEDEN M_LITORABLES_1_2_TRITTSCHAEDEN M_LITORABLES_2_4_TRITTSCHAEDEN M_LITORABLES_4_TRITTSCHAEDEN "+
							"M_LITORABLES_0_1_ANKERBOJEN M_LITORABLES_1_2_ANKERBOJEN M_LITORABLES_2_4_ANKERBOJEN M_LITORABLES_4_ANKERBOJEN "+
							"M_LITORABLES_0_1_MUELL M_LITORABLES_1_2_MUELL M_LITORABLES_2_4_MUELL M_LITORABLES_4_MUELL "+
							"M_LITORABLES_0_1_LAUB M_LITORABLES_1_2_LAUB M_LITORABLES_2_4_LAUB M_LITORABLES_4_LAUB "+
							"M_LITORABLES_0_1_MUSCHELSCH M_LITORABLES_1_2_MUSCHELSCH M_LITORABLES_2_4_MUSCHELSCH M_LITORABLES_4_MUSCHELSCH "+
							"M_LITORABLES_0_1_TEICHMUSCH M_LITORABLES_1_2_TEICHMUSCH M_LITORABLES_2_4_TEICHMUSCH M_LITORABLES_4_TEICHMUSCH "+
							"M_LITORABLES_0_1_DREIKANTMUSCH M_LITORABLES_1_2_DREIKANTMUSCH M_LITORABLES_2_4_DREIKANTMUSCH M_LITORABLES_4_DREIKANTMUSCH "+
							"M_LITORABLES_0_1_GRUENALGEN M_LITORABLES_1_2_GRUENALGEN M_LITORABLES_2_4_GRUENALGEN M_LITORABLES_4_GRUENALGEN "+
							"M_LITORABLES_0_1_BLAUALGEN M_LITORABLES_1_2_BLAUALGEN M_LITORABLES_2_4_BLAUALGEN M_LITORABLES_4_BLAUALGEN "+
							"M_LITORABLES_0_1_SONSTALGEN M_LITORABLES_1_2_SONSTALGEN M_LITORABLES_2_4_SONSTALGEN M_LITORABLES_4_SONSTALGEN "+
							"M_LITORABLES_0_1_TREIBHOLZ M_LITORABLES_1_2_TREIBHOLZ M_LITORABLES_2_4_TREIBHOLZ M_LITORABLES_4_TREIBHOLZ ",
							
							"1 1 1 1 1"),
			new NewLine(),
			new LabelItemParams("<html>Quantifizierung:</html>", 1, 'r'),
			new LabelItemParams("<html>1 = vereinzelt, 2 = vermehrt, 3 = häufig, 4 = massenhaft</html>", 3),
			
		new NewSection(4, "1.15 1.74 1.1 1.74"),
			new NewBlock(),
				new NewLine(),
				new MaskItemParams(this, "BEMERKUNGEN", 0, 3),
			new NewLine(),
				new MaskItemParams(this, "UNTERSCHRIFT", 0, 3),
	};
	
	/**
	 * Stays null until the first getFillColumns call fills it. Each entry is the model column
	 * index of the fillColumnName entry at the same position.
	 */
	private int[] fillColumn;
	/**
	 * These five header columns are the ones whose indexes getFillColumns reports, in this order.
	 */
	private final String[] fillColumnName = {"GEW_NR", "NAME", "MST_NR", "RW4", "HW4"};
	
	/**
	 * Konstruktor
	 */
	public StFeld1Panel()
	{
		// The header and page lists come from the field initializers above, which have already run
		// by this point.
		myOddHeaderItems = oddHeaderItems;
		myEvenHeaderItems = evenHeaderItems;
		
		myPageItems = pageItems;
		

		myTopLeft = "Physiografiedaten Seen";
		// The top-left title is fixed text, while the bottom-left footer is taken from Protocols.
		myBottomLeft = Protocols.getFooter();

		// White block separators and white field backgrounds are set together with mySwitchColor.
		myBlockSepColor = Color.WHITE;
		myFieldBg = Color.WHITE;
		mySwitchColor = true;
		
		myFontSize = 7;
	}
	
	/**
	 * Merkt sich nur Name und ViewPanel; die Maske ist fest definiert.
	 */
	@Override
	public void build(String name, int displayColumns, ViewPanel viewPanel)
	{
		// displayColumns goes unused. myViewPanel set here is the panel from which getFillColumns
		// reads its ViewModel.
		myName = name;
		myViewPanel = viewPanel;
	}
	
	/**
	 * Liefert die Spaltenindizes der vorzubelegenden Felder (beim ersten Aufruf ermittelt).
	 */
	@Override
	public int[] getFillColumns()
	{
		// The indexes are resolved once and cached. A later change of the panel's model is not
		// picked up, because the array is never rebuilt.
		if(fillColumn == null)
		{
			fillColumn = new int[fillColumnName.length];

			// Requires build to have run so that myViewPanel refers to this sheet's view.
			ViewModel model	= myViewPanel.getViewModel();
			
			// For example, fillColumn[2] receives model.findColumn("MST_NR").
			for(int i = 0; i < fillColumnName.length; ++i)
				fillColumn[i] = model.findColumn(fillColumnName[i]);
		}
		// The cached array itself is returned, so a caller writing into it changes the result of
		// later calls.
		return fillColumn;
	}
}
