/*
 * Configures the Feld1 entry pane for standing waters by filling fields inherited from Feld1Pane.
 * Those fields are the header label/column pairs, four titled form groups, the 33 input fields
 * bound to columns and key lists, and fixed header and divider sizes. All of them are set in the
 * init hook from the passed ViewContext. getBottomPane supplies the lower area as a
 * FlFeld1BottomPane.
 */
package was;

import gew.pdf.fop.IPaneField;

import ofw.feldPackage.BooleanPaneField;
import ofw.feldPackage.CommentPaneField;
import ofw.feldPackage.Feld1BottomPane;
import ofw.feldPackage.FormularGruppe;
import ofw.feldPackage.KeyListPaneField;
import ofw.feldPackage.NumberPaneField;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/**
 * Feld1-Maske für stehende Gewässer.
 */
public class StFeld1Pane extends Feld1Pane
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each row pairs a displayed label with a column name. The third row is fixed once, when the
	 * class is loaded. On a GEQUA system both its label and its column read GCODE; otherwise it
	 * shows Mst.-Nr. bound to MST_NR. A later change of the system type does not alter it.
	 */
	private static final String[][] HEAD_DATA = {
		{"Probenahme-Nr:", "PN_NR"},
		{"Datum:", "DATUM"},
		{(xcnf.core.app.XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) ? "GCODE" : "Mst.-Nr.:", 
			(xcnf.core.app.XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) ? "GCODE" : "MST_NR"},
		{"Mst.-Name:", "NAME"},
		{"Gewässer:", "GEW_NR"},
		{"Typ WRRL:", "WRRL_TYP_NR"},
		{"Rechtswert:", "RW4"},
		{"Hochwert:", "HW4"},
	};
	
	/**
	 * The group sizes 11, 9, 1 and 12 add up to 33, the length of myPaneField. They follow the
	 * blank-line-separated blocks of that array in the same order. A field added to or removed
	 * from a block should be matched in the count of its group.
	 */
	private static final FormularGruppe[] FORMULAR = {
		new FormularGruppe("Allgemeine / Meteorologische Daten", 11),
		new FormularGruppe("Kartierung Makrophyten", 9),
		new FormularGruppe("Uferbeschreibung", 1),
		new FormularGruppe("Litoralbeschreibung", 12),
	};
	
	/**
	 * Every KeyListPaneField below is built with the ViewContext passed in here, so the field list
	 * is created anew on each init call.
	 */
	@Override
	protected void init(ViewContext viewContext) 
	{
		myHeadData = HEAD_DATA;
		myFormular = FORMULAR;
		
		// Each KeyListPaneField takes the field's column, an OFW_SL_ table, a key column in that
		// table and KURZNAME. The key column differs per table, such as NR, GER_NR or AB_NR. Only
		// the M_-prefixed columns pass true as the seventh argument. The depth suffixes 0_1, 1_2,
		// 2_4 and 4 share one OFW_SL_ table within each of the slope, sediment and littoral
		// blocks.
		myPaneField = new IPaneField[] {
			new KeyListPaneField(viewContext, "WITTERUNG_NR", "OFW_SL_WITTERUNG", "WITTERUNG_NR", "KURZNAME", 6, false, false, null),
			new NumberPaneField("SICHTTIEFE", 0),
			new NumberPaneField("TIEFE_SPRUNGSCHICHT", 0),
			new KeyListPaneField(viewContext, "GERUCH_NR", "OFW_SL_GERUCH", "GER_NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "TRUEBUNG_NR", "OFW_SL_TRUEBUNG", "TRUEBUNG_NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "WASSERSTAND_NR", "OFW_SL_WASSERSTAND", "NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "SUBVEG_NR", "OFW_SL_SUBVEG", "NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "SCHWIMMBL_NR", "OFW_SL_SCHWIMMBL", "NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "M_VERKRAUTUNG", "OFW_SL_KRAUT", "NR", "KURZNAME", 5, true, false, null),
			new KeyListPaneField(viewContext, "ALGENBLUETE_NR", "OFW_SL_ALGENBLUETE", "AB_NR", "KURZNAME", 5, false, false, null),
			new KeyListPaneField(viewContext, "STEINUNTER_NR", "OFW_SL_LITHAL_STEINE_MERKMAL", "SUBST_LITHAL_STEINE_MERKMAL_NR", "KURZNAME", 5, false, false, null),
			
			new KeyListPaneField(viewContext, "KARTIERUNG_NR", "OFW_SL_KARTIERUNG", "NR", "KURZNAME", 3, false, false, null),
			new NumberPaneField("TRANSEKT_BREITE", 0),
			new BooleanPaneField("WS_SCHWANKUNG"),
			new KeyListPaneField(viewContext, "EXPO_NR", "OFW_SL_EXPO", "NR", "KURZNAME", 8, false, false, null),
			new NumberPaneField("VEGETATIONS_GRENZE", 0),
			new BooleanPaneField("VEG_GRENZE_PLAUSI"),
			new NumberPaneField("TIEFSTE_PROB_STELLE", 0),
			new CommentPaneField("TIEFSTE_ARTEN"),
			new KeyListPaneField(viewContext, "MV_BEGR_NR", "OFW_SL_MV_BEGR", "NR", "KURZNAME", 4, false, false, null),
			
			new KeyListPaneField(viewContext, "M_UFER_BESONDERHEIT", "OFW_SL_UFERBESON", "NR", "KURZNAME", 2, true, false, null),

			new KeyListPaneField(viewContext, "GEFAELLE_0_1", "OFW_SL_GEFAELLE", "NR", "KURZNAME", 3, false, false, null),
			new KeyListPaneField(viewContext, "GEFAELLE_1_2", "OFW_SL_GEFAELLE", "NR", "KURZNAME", 3, false, false, null),
			new KeyListPaneField(viewContext, "GEFAELLE_2_4", "OFW_SL_GEFAELLE", "NR", "KURZNAME", 3, false, false, null),
			new KeyListPaneField(viewContext, "GEFAELLE_4", "OFW_SL_GEFAELLE", "NR", "KURZNAME", 3, false, false, null),
			
			new KeyListPaneField(viewContext, "M_SED_AUFLAGE_0_1", "OFW_SL_SEDIMENTAUF", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_SED_AUFLAGE_1_2", "OFW_SL_SEDIMENTAUF", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_SED_AUFLAGE_2_4", "OFW_SL_SEDIMENTAUF", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_SED_AUFLAGE_4", "OFW_SL_SEDIMENTAUF", "NR", "KURZNAME", 4, true, false, null),
			
			new KeyListPaneField(viewContext, "M_LITORABLES_0_1", "OFW_SL_LITORALBES", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_LITORABLES_1_2", "OFW_SL_LITORALBES", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_LITORABLES_2_4", "OFW_SL_LITORALBES", "NR", "KURZNAME", 4, true, false, null),
			new KeyListPaneField(viewContext, "M_LITORABLES_4", "OFW_SL_LITORALBES", "NR", "KURZNAME", 4, true, false, null),
		};
		
		// The header size of 400 by 30 and the divider position of 120 are fixed values for this
		// pane and are not computed from the header rows.
		myHeaderSizeX = 400;
		myHeaderSizeY = 30;
		
		myDividerLocation = 120;
	}

	@Override
	protected Feld1BottomPane getBottomPane(ViewPanel viewPanel) 
	{
		// Builds a new bottom pane on every call, tied to the passed view panel.
		return new FlFeld1BottomPane(viewPanel);
	}
}
