/*
 * Sets up the column mapping for an ASTERICS import and then copies it: each mapping with at least
 * one target column that is not excluded gets a second descriptor whose metric id is raised by
 * HMWB_ID_OFFSET and whose target columns carry the "HMWB_" prefix. The constructor builds both
 * mappings once, so they exist before any load. Each load resets two counters. For each imported
 * row, additionalImportActions raises a counter when the stored HMWB usage or WRRL type differs
 * from the imported one. The finished message then reports only the counts that are above zero.
 */
package ofw.bio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ofw.bio.asterics.AstericsHelper;

import was.AstericsImportPanel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Die HMWBAstericsImportPanel besitzt eine besondere Spalten-Zuordnung, die die Import-Daten
 * zusätzlich auf Spalten mit dem Präfix "HMWB_" mappt.
 */
public abstract class HMWBAstericsImportPanel extends AstericsImportPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Präfix der Spaltennamen ("dst-Columns") für die HMWB-Spaltenzuordnung.
	 */
	private static final String HMWB_PREFIX = "HMWB_";

	/**
	 * Die Metric-Id im Kontext HMWB ist um 1000000 höher als die normale Metric-Id.
	 */
	private static final int HMWB_ID_OFFSET = 1000000;
	
	/**
	 * Präfixe von Spaltennamen, die kein "HMWB_"-Präfix erhalten.
	 */
	private static final String[] HMWB_IGNORE_COLUMN_PREFIXES = { "MICRO_", "CURR_", "FEED_", "LOCO_", "SAL_", "SPEAR_", "TAXAGR_",
		"VAL_", "ZONE_", "DIVERSITY_", "S_INDEX_", "S_DISPERSION_", "S_ABUNDANZ", "NUTZUNG_HMWB_NR_AUSW", "WRRL_TYP_NR_AUSW",
		"PTI_SAMPLE_TYPE", "HINWEIS_FI_INDTAXA", "HINWEIS_ALIEN", "TAXALISTE" };

	/**
	 * Anzahl der Proben, bei denen die HMWB-Nutzung von der HMWB-Nutzung (ASTERICS) abweicht.
	 */
	private int nutzungsDiffCount;
	/**
	 * Anzahl der Proben, bei denen der WRRL-Typ vom WRRL-Typ (ASTERICS) abweicht.
	 */
	private int typeDiffCount;
	
	/**
	 * @see #HMWBAstericsImportPanel(String)
	 */
	protected HMWBAstericsImportPanel() {
		// Delegates with the fixed base view "OFW_PROBE_AUSW_ZOO", so both constructors end in
		// setImportTables.
		this("OFW_PROBE_AUSW_ZOO");
	}
	
	/**
	 * @param dstView Basisview des Modules
	 */
	protected HMWBAstericsImportPanel(String dstView) {
		super(dstView);
		// Runs after super(dstView), so the inherited origHashtable is filled once the parent
		// panel exists. Because getHmwbIgnoreColumnPrefixes is overridable and is reached from
		// here, an override runs before a subclass's own field initializers.
		setImportTables();
	}
	
	private void setImportTables() {
		addDefaultColumns("FAUNA_INDEX_TYP");
		// These are the base mappings. Those whose columns start with an ignored prefix stay
		// import-only and get no HMWB copy, for example VAL_XENO. EVENNESS and ANZAHL_TAXA_SAL,
		// which does not start with "SAL_", are copied.
		addToMap(origHashtable,
				new FillMapDesc("AD", "99202", "HINWEIS_ALIEN", null, "HINWEIS_ALIEN"),
				// Feldmethode
				new FillMapDesc("ME", "Feldmethode", "PTI_SAMPLE_TYPE", null),
				// Gewässertyp
				new FillMapDesc("ME", "Fließgewässertyp", "WRRL_TYP_NR_AUSW", null),
				// Nutzung
				new FillMapDesc("ME", "Nutzung", "NUTZUNG_HMWB_NR_AUSW", null),
				// Taxaliste
				new FillMapDesc("ME", "Taxaliste", "TAXALISTE", null),
				new FillMapDesc("ME", "401", "VAL_XENO", null),
				new FillMapDesc("ME", "402", "VAL_OLIGO", null),
				new FillMapDesc("ME", "403", "VAL_BETA_MESO", null),
				new FillMapDesc("ME", "404", "VAL_ALPHA_MESO", null),
				new FillMapDesc("ME", "405", "VAL_POLY", null),
				new FillMapDesc("ME", "406", "VAL_NODATA", null),
				new FillMapDesc("ME", "500", "S_INDEX_ALT", null),
				new FillMapDesc("ME", "501", "S_DISPERSION_ALT", null),
				new FillMapDesc("ME", "502", "S_ABUNDANZ_ALT", null),
				new FillMapDesc("ME", "503", "S_ANZAHL_TAXA_ALT", null),
				new FillMapDesc("ME", "504", "S_GKL_ALT", null, true),
				new FillMapDesc("ME", "600", "S_INDEX_NEU", null),
				new FillMapDesc("ME", "601", "S_DISPERSION_NEU", null),
				new FillMapDesc("ME", "602", "S_ABUNDANZ_NEU", null),
				new FillMapDesc("ME", "603", "S_ANZAHL_TAXA_NEU", null),
				new FillMapDesc("ME", "604", "S_GKL_NEU", null, true),
				new FillMapDesc("ME", "2600", "DIVERSITY_SIM", null),
				new FillMapDesc("ME", "2700", "DIVERSITY_SHA", null),
				new FillMapDesc("ME", "2800", "DIVERSITY_MAR", null),
				new FillMapDesc("ME", "2900", "EVENNESS", null),
				/* Homogenität */
				new FillMapDesc("AD", "3401", "PTI_STDEV", null),
				new FillMapDesc("AD", "3403", "ANZAHL_TAXA_AD", null),
				new FillMapDesc("AD", "3404", "AD_TAXA_M", null),
				new FillMapDesc("AD", "3405", "AD_STDEV_M", null),
				new FillMapDesc("AD", "3407", "AD_ABD_ANTEIL", null),
				new FillMapDesc("AD", "3408", "AD_TAXA_VERTEIL", null),
				new FillMapDesc("AD", "3409", "HOMO_KRIT", null),
				new FillMapDesc("ME", "3410", "HOMO_STDEV", null),
				new FillMapDesc("ME", "3500", "RK_VERHAELTNIS", null),
				new FillMapDesc("AD", "99104", "HOMO_SICHER", null),
				// Choice-Möglichkeiten Zone
				new FillMapDesc("ME", "3801", "ZONE_CRENAL", null),
				new FillMapDesc("ME", "3802", "ZONE_HYPOCRENAL", null),
				new FillMapDesc("ME", "3803", "ZONE_EPIRHITHRAL", null),
				new FillMapDesc("ME", "3804", "ZONE_METARHITHRAL", null),
				new FillMapDesc("ME", "3805", "ZONE_HYPORHITHRAL", null),
				new FillMapDesc("ME", "3806", "ZONE_EPIPOTAMAL", null),
				new FillMapDesc("ME", "3807", "ZONE_METAPOTAMAL", null),
				new FillMapDesc("ME", "3808", "ZONE_HYPOPOTAMAL", null),
				new FillMapDesc("ME", "3809", "ZONE_LITTORAL", null),
				new FillMapDesc("ME", "3810", "ZONE_PROFUNDAL", null),
				new FillMapDesc("ME", "3812", "ZONE_NODATA", null),
				// Choice-Möglichkeiten Strömung
				new FillMapDesc("ME", "3901", "CURR_LIMNOBIONT", null),
				new FillMapDesc("ME", "3902", "CURR_LIMNOPHIL", null),
				new FillMapDesc("ME", "3903", "CURR_LIMNO_RHEOPHIL", null),
				new FillMapDesc("ME", "3904", "CURR_RHEO_LIMNOPHIL", null),
				new FillMapDesc("ME", "3905", "CURR_RHEOPHIL", null),
				new FillMapDesc("ME", "3906", "CURR_RHEOBIONT", null),
				new FillMapDesc("ME", "3907", "CURR_INDIFFERENT", null),
				new FillMapDesc("ME", "3908", "CURR_NODATA", null),
				new FillMapDesc("ME", "4301", "MICRO_PELAL", null),
				new FillMapDesc("ME", "4302", "MICRO_ARGYLLAL", null),
				new FillMapDesc("ME", "4303", "MICRO_PSAMMAL", null),
				new FillMapDesc("ME", "4304", "MICRO_AKAL", null),
				new FillMapDesc("ME", "4305", "MICRO_LITHAL", null),
				new FillMapDesc("ME", "4306", "MICRO_PHYTAL", null),
				new FillMapDesc("ME", "4307", "MICRO_POM", null),
				new FillMapDesc("ME", "4308", "MICRO_SONSTIGE", null),
				new FillMapDesc("ME", "4309", "MICRO_NODATA", null),
				// Ernährung
				new FillMapDesc("ME", "4501", "FEED_WEIDEGAENGER", null),
				new FillMapDesc("ME", "4502", "FEED_ZELLSTECHER", null),
				new FillMapDesc("ME", "4503", "FEED_HOLZFRESSER", null),
				new FillMapDesc("ME", "4504", "FEED_ZERKLEINERER", null),
				new FillMapDesc("ME", "4505", "FEED_SEDIMENTFRESSER", null),
				new FillMapDesc("ME", "4506", "FEED_FILTRIERER_AKTIV", null),
				new FillMapDesc("ME", "4507", "FEED_FILTRIERER_PASSIV", null),
				new FillMapDesc("ME", "4508", "FEED_RAEUBER", null),
				new FillMapDesc("ME", "4509", "FEED_PARASITEN", null),
				new FillMapDesc("ME", "4510", "FEED_SONSTIGE", null),
				new FillMapDesc("ME", "4513", "FEED_NODATA", null),
				new FillMapDesc("ME", "4516", "FEED_FILTRIERER_A_P", null),
				new FillMapDesc("ME", "4600", "RETI", null),
				// Lokomotion
				new FillMapDesc("ME", "4701", "LOCO_SCHWEBEND", null),
				new FillMapDesc("ME", "4702", "LOCO_SCHWIMMEND", null),
				new FillMapDesc("ME", "4703", "LOCO_GRABEND", null),
				new FillMapDesc("ME", "4704", "LOCO_KRIECHEND", null),
				new FillMapDesc("ME", "4705", "LOCO_SEMISESSIL", null),
				new FillMapDesc("ME", "4706", "LOCO_SONSTIGE", null),
				new FillMapDesc("ME", "4707", "LOCO_NODATA", null),
				// Salinität
				new FillMapDesc("ME", "4801", "SAL_FRESHWATER", null),
				new FillMapDesc("ME", "4802", "SAL_OLIGOHALIN", null),
				new FillMapDesc("ME", "4803", "SAL_MESOHALIN", null),
				new FillMapDesc("ME", "4804", "SAL_POLYHALIN", null),
				new FillMapDesc("ME", "4805", "SAL_EUHALIN", null),
				new FillMapDesc("ME", "4806", "SAL_NODATA", null),
				new FillMapDesc("ME", "4807", "ANZAHL_TAXA_SAL", null),
				// Taxagruppe
				new FillMapDesc("ME", "4901", "TAXAGR_PORIFERA", null),
				new FillMapDesc("ME", "4902", "TAXAGR_COELENTERATA", null),
				new FillMapDesc("ME", "4903", "TAXAGR_CESTODA", null),
				new FillMapDesc("ME", "4904", "TAXAGR_TREMATODA", null),
				new FillMapDesc("ME", "4905", "TAXAGR_TURBELLARIA", null),
				new FillMapDesc("ME", "4906", "TAXAGR_NEMATODA", null),
				new FillMapDesc("ME", "4907", "TAXAGR_NEMATOMORPHA", null),
				new FillMapDesc("ME", "4908", "TAXAGR_GASTROPODA", null),
				new FillMapDesc("ME", "4909", "TAXAGR_BIVALVIA", null),
				new FillMapDesc("ME", "4910", "TAXAGR_POLYCHATEA", null),
				new FillMapDesc("ME", "4911", "TAXAGR_OLIGOCHAETA", null),
				new FillMapDesc("ME", "4912", "TAXAGR_HIRUDINEA", null),
				new FillMapDesc("ME", "4913", "TAXAGR_CRUSTACEA", null),
				new FillMapDesc("ME", "4914", "TAXAGR_ARANEAE", null),
				new FillMapDesc("ME", "4915", "TAXAGR_EPHEMEROPTERA", null),
				new FillMapDesc("ME", "4916", "TAXAGR_ODONATA", null),
				new FillMapDesc("ME", "4917", "TAXAGR_PLECOPTERA", null),
				new FillMapDesc("ME", "4918", "TAXAGR_HETEROPTERA", null),
				new FillMapDesc("ME", "4919", "TAXAGR_PLANIPENNIA", null),
				new FillMapDesc("ME", "4920", "TAXAGR_MEGALOPTERA", null),
				new FillMapDesc("ME", "4921", "TAXAGR_TRICHOPTERA", null),
				new FillMapDesc("ME", "4922", "TAXAGR_LEPIDOPTERA", null),
				new FillMapDesc("ME", "4923", "TAXAGR_COLEOPTERA", null),
				new FillMapDesc("ME", "4924", "TAXAGR_DIPTERA", null),
				new FillMapDesc("ME", "4925", "TAXAGR_BRYOZOA", null),
				new FillMapDesc("ME", "4926", "TAXAGR_HYDRACHNIDIA", null),
				new FillMapDesc("ME", "4927", "TAXAGR_OTHERS", null),
				new FillMapDesc("ME", "4933", "HOLOLIMNIC", null),
				// Anteil Neozoen
				new FillMapDesc("ME", "6400", "NEOZOEN_ANTEIL", null),
				// SPEAR
				new FillMapDesc("ME", "6601", "SPEAR_ANZAHL_IND", null),
				new FillMapDesc("ME", "6602", "SPEAR_FAMILIEN", null),
				/***** WEITERE METRICS *****/
				new FillMapDesc("ME", "3406", "MIN_SCORED_TAXA", null),
				new FillMapDesc("AD", "3271", "ABD_SUM_AD", null),
				new FillMapDesc("AD", "3272", "ANZAHL_FI_TAXA", null)
		);
		// Java evaluates the argument first, so the HMWB array is complete before any of it is
		// added back to origHashtable. Since this runs once, the copies are never copied again.
		addToMap(origHashtable, buildHMWBFields(origHashtable.values()));
	}

	/**
	 *  Generiert für die Felder einer Liste ein HMWB-Importdictionary, indem
	 *  den Feldern das <code>HMWB_PREFIX</code> vorangestellt wird.
	 *  Es wird jeweils ein neuer <code>FillMapDesc</code> erzeugt.
	 *  
	 *  @param oList orignal Eingabedescripten
	 *  @return Liste mit Eingabedescriptoren für das HMWB-Modul
	 */
	private FillMapDesc[] buildHMWBFields(Collection<FillMapDesc> oList) {
		// Collects only descriptors with at least one HMWB target; the original descriptors are
		// only read, never changed.
		List<FillMapDesc> hmwbList = new ArrayList<FillMapDesc>(); 
		for (FillMapDesc fmd : oList) {
			String modul = fmd.getModul();
			// Each of the three target columns is mapped on its own, so a descriptor can keep one
			// column and drop another; a null column stays null.
			String hmwbEDstColumn = getHMWBColumn(fmd.getEDstColumn());
			String hmwbSDstColumn = getHMWBColumn(fmd.getSDstColumn());
			String hmwbFDstColumn = getHMWBColumn(fmd.getFDstColumn());
			// check if there is anything to store
			if (hmwbEDstColumn == null && hmwbSDstColumn == null && hmwbFDstColumn == null) {
				// Nothing to store. This skip runs before parseInt, so a descriptor whose columns
				// are all ignored never has its metric parsed. Every other descriptor needs a
				// numeric metric, or parseInt throws NumberFormatException.
				continue;
			}
			// build new metric on that basis
			String hmwbMetric = Integer.toString(Integer.parseInt(fmd.getMetric()) + HMWB_ID_OFFSET);
			// The six-argument constructor is used only when a third target column survives;
			// otherwise the five-argument form is used. The isClass flag is carried over in both
			// cases.
			FillMapDesc hmwbDesc = hmwbFDstColumn != null ? 
					new FillMapDesc(modul, hmwbMetric, hmwbEDstColumn, hmwbSDstColumn, hmwbFDstColumn, fmd.isClass())
					: new FillMapDesc(modul, hmwbMetric, hmwbEDstColumn, hmwbSDstColumn, fmd.isClass());
			hmwbList.add(hmwbDesc);
		}
		// Empty when no descriptor survives, in which case addToMap receives an empty array.
		return hmwbList.toArray(FillMapDesc[]::new);
	}
	
	/**
	 * Liste mit den Präfixen, die nicht mit einem HMWB-Präfix versehen werden.
	 * 
	 * @return prefixe, denen kein HMWB-Prefix angehängt werden darf
	 * 
	 * @deprecated zur Entfernung vorgesehen
	 */
	@Deprecated(forRemoval=true, since="11.1")
	protected String[] getHmwbIgnoreColumnPrefixes() {
		return HMWB_IGNORE_COLUMN_PREFIXES;
	}	

	/**
	 * Liefert den Spaltennamen mit dem HMWB-Präfix. Wenn der Wert <code>null</code> ist
	 * oder bei Preifixen aus {@link #getHmwbIgnoreColumnPrefixes()} wird <code>null</code>
	 * geliefert.
	 * 
	 * @param columnName Spaltenname
	 * @return Spaltenname mit HMWB_PREFIX
	 */
	private final String getHMWBColumn(String columnName) {
		// Null in, null out, so a missing target column stays missing in the copy.
		if (columnName == null) {
			return null;
		}
		/* Achtung:
		 * 		FEED_FILTRIERER_A_P erhält trotz des Präfixes "FEED_" eine HMWB-Spalte
		 */
		if ( 	(! "FEED_FILTRIERER_A_P".equals(columnName)) &&
				Arrays.stream(getHmwbIgnoreColumnPrefixes()).anyMatch(columnName::startsWith)) {
			// Excluded. The prefix list comes from the overridable getHmwbIgnoreColumnPrefixes and
			// is matched with startsWith, so "S_INDEX_ALT" is dropped while "S_ANZAHL_TAXA_ALT" is
			// kept because no listed prefix matches it. FEED_FILTRIERER_A_P is tested by exact
			// name before the prefix check.
			return null;
		}
		// Example: "EVENNESS" becomes "HMWB_EVENNESS".
		return HMWB_PREFIX + columnName;
	}

	/* (non-Javadoc)
	 * @see was.AstericsImportPanel#doLoad()
	 */
	@Override
	protected void doLoad() {
		// Both counters count per load. Zeroing them before super.doLoad keeps differences from an
		// earlier load out of the next finished message.
		nutzungsDiffCount = 0;
		typeDiffCount = 0;
		super.doLoad();
	}

	/*
	 * Die Metric wird unverändert als Indextyp verwendet.
	 * 
	 * @see AstericsImportPanel#getFaunaIndexType(String, String, ViewModel, int, boolean)
	 */
	@Override
	protected String getFaunaIndexType(String modul, String metric, ViewModel dstModel, int dstRow, boolean alt) {
		// Every metric, including an offset HMWB metric such as "1000401", is passed through as
		// the index type.
		return metric;
	}
	
	@Override
	protected String getLoadButtonLabel() {
		return "Importdatei öffnen";
	}
	
	@Override
	protected String getImportButtonLabel() {
		return "Daten einlesen";
	}
	
	/**
	 * Ergänzt die Abschlussmeldung um Hinweise auf abweichende Nutzung HMWB und Typ WRRL.
	 */
	protected final String buildImportFinishedMessage(int importCount, int rowCount, String fisColumnLabelSuffix) {
    	// Each warning is appended only when its counter is above zero. For example,
    	// nutzungsDiffCount 2 and typeDiffCount 0 with suffix " (Probe)" add the single line "Bei
    	// 2 Proben weicht die Nutzung HMWB (ASTERICS) von der Nutzung HMWB (Probe) ab!" after the
    	// parent's message. The text starts with "<html>", so a Swing component showing it renders
    	// the "<br>" breaks.
    	return "<html>"
                + super.buildImportFinishedMessage(importCount, rowCount)
                + (nutzungsDiffCount > 0 ?
                "<br>Achtung: Bei " + nutzungsDiffCount 
                +" Proben weicht die Nutzung HMWB (ASTERICS) von der Nutzung HMWB"+ fisColumnLabelSuffix +" ab!" : "")
                + (typeDiffCount > 0 ?
                "<br>Achtung: Bei " + typeDiffCount 
                +" Proben weicht der Typ WRRL (ASTERICS) vom Typ WRRL"+ fisColumnLabelSuffix +" ab!" : "") +
                "<html>";
	}
	
	/* (non-Javadoc)
	 * @see was.AstericsImportPanel#buildImportFinishedMessage(int, int)
	 */
	@Override
	protected String buildImportFinishedMessage(int importCount, int rowCount) {
		// The parent's two-argument hook is routed here with the label suffix " (Probe)".
		return buildImportFinishedMessage(importCount, rowCount, " (Probe)");
	}

	/**
	 * Names the stored columns that additionalImportActions compares against; both methods are
	 * protected, so a subclass can point the comparison at other columns.
	 */
	protected String getStoreNutzungsColumnName() {
		return "NUTZUNG_HMWB_NR";
	}
	protected String getStoreWrrlTypeColumnName() {
		return "WRRL_TYP_NR";
	}

	/* (non-Javadoc)
	 * @see was.AstericsImportPanel#additionalImportActions(ViewModel, int, ViewModel, int, int[])
	 */
	@Override
	protected void additionalImportActions(ViewModel model, int row, ViewModel storeModel, int dstRow, int[] columnMap) {
		// The stored usage from storeModel is compared with the imported NUTZUNG_HMWB_NR_AUSW
		// value at the same row index. When AstericsHelper reports a difference, the counter rises
		// once for that row.
		if(AstericsHelper.warnHmwbNutzungsDifference(ViewModels.getValueAt(storeModel, row, getStoreNutzungsColumnName()), ViewModels.getValueAt(model, row, "NUTZUNG_HMWB_NR_AUSW"), true)) {
			nutzungsDiffCount++;
		}
		// Runs the same check for the WRRL type against WRRL_TYP_NR_AUSW. The two counters are
		// independent, so one row can raise both.
		if(AstericsHelper.warnWrrlTypeDifference(ViewModels.getValueAt(storeModel, row, getStoreWrrlTypeColumnName()), ViewModels.getValueAt(model, row, "WRRL_TYP_NR_AUSW"), true)) {
			typeDiffCount++;
		}
	}
	
}
