/*
 * Keeps a fixed table of metric definitions and offers static helpers that turn Gson JSON result
 * entries into Metric objects and normalise single values read from them. The table is turned
 * once, on first request, into a module-to-metric-id map, and every caller of getPerlodesMapping
 * gets that same map instance. getMetric parses one entry with value, score and a nested metric
 * object, while getWorkaroundMetric reads three named entries into metrics 1900, 1901 and 4402.
 * FI_Name must be handled before FI, because the FI step rewrites the display text of the 1900
 * metric. The remaining helpers convert booleans, numbers and quality classes, check via SQL that
 * a sample exists, build hint texts and flag differences in imported values.
 */
package wfis.perlodes;

import com.google.common.base.Suppliers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import wfis.perlodes.json.Metric;
import wfis.perlodes.view.panel.cmd.PerlodesColumnMapping;
import wfis.perlodes.view.panel.cmd.PerlodesMetric;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class Helper {
	/**
	 * Groups the metric table: each module gets its own id map, so one id can appear under two
	 * modules with different columns, as 7511 does under AD and ME.
	 */
	public static enum Modul {
		AD, ME, VS, SI, ST
	}

	/**
	 * Keys of a metric's column map: ERGEBNIS names the result column and SCORE the score column;
	 * entries mapping only ERGEBNIS have no score column.
	 */
	public static enum Spalte {
		ERGEBNIS, SCORE
	}

	/**
	 * Each entry gives module, metric id and a column map built with Map.of, which rejects null
	 * and duplicate keys when the class loads. Order here matters only if an id repeats within one
	 * module, because the later entry then replaces the earlier one in the mapping. No entry uses
	 * VS or ST.
	 */
	private static final PerlodesMetric[] PERLODES_METRIC = {
		new PerlodesMetric(Modul.AD, 2508, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("AD_ABD_ANTEIL", false))),
		new PerlodesMetric(Modul.AD, 7511, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("AD_NEOZOEN_ANTEIL", false))),
		new PerlodesMetric(Modul.AD, 2506, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("AD_STDEV_M", false))),
		new PerlodesMetric(Modul.AD, 2505, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("AD_TAXA_M", false))),
		new PerlodesMetric(Modul.AD, 2509, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("AD_TAXA_VERTEIL", false))),
		new PerlodesMetric(Modul.AD, 8151, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZAHL_EPT_E", true), Spalte.SCORE, new PerlodesColumnMapping("ANZAHL_EPT_S", true))),
		new PerlodesMetric(Modul.AD, 2504, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZAHL_TAXA_AD", false))),
		new PerlodesMetric(Modul.AD, 3203, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("EPIRHITHRAL_E", true), Spalte.SCORE, new PerlodesColumnMapping("EPIRHITHRAL_S", true))),
		new PerlodesMetric(Modul.AD, 8552, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("EPT_E", true), Spalte.SCORE, new PerlodesColumnMapping("EPT_S", true))),
		new PerlodesMetric(Modul.AD, 8153, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("EPTCBO_E", true), Spalte.SCORE, new PerlodesColumnMapping("EPTCBO_S", true))),
		new PerlodesMetric(Modul.AD, 1900, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FAUNA_INDEX_TYP", false))),
		new PerlodesMetric(Modul.AD, 1901, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FAUNA_E", true), Spalte.SCORE, new PerlodesColumnMapping("FAUNA_S", true))),
		new PerlodesMetric(Modul.AD, 2510, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("HOMO_KRIT", false))),
		new PerlodesMetric(Modul.AD, 99104, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("HOMO_SICHER", false))),
		new PerlodesMetric(Modul.AD, 3204, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("METARHITHRAL_E", true), Spalte.SCORE, new PerlodesColumnMapping("METARHITHRAL_S", true))),
		new PerlodesMetric(Modul.AD, 3706, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("PHYTAL_BESIEDLER_E", true), Spalte.SCORE, new PerlodesColumnMapping("PHYTAL_BESIEDLER_S", true))),
		new PerlodesMetric(Modul.AD, 2501, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("POTAMON_E", false))),
		new PerlodesMetric(Modul.AD, 2502, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("PTI_STDEV", false))),
		new PerlodesMetric(Modul.AD, 2512, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("R_DOMINANZ", false))),
		new PerlodesMetric(Modul.AD, 4402, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("RHEOINDEX_E", true), Spalte.SCORE, new PerlodesColumnMapping("RHEOINDEX_S", true))),
		new PerlodesMetric(Modul.AD, 3401, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("RHITHRON_TYPIE_INDEX_E", true), Spalte.SCORE, new PerlodesColumnMapping("RHITHRON_TYPIE_INDEX_S", true))),
		new PerlodesMetric(Modul.AD, 7201, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SEEAUSFLUSS_E", false), Spalte.SCORE, new PerlodesColumnMapping("SEEAUSFLUSS_S", false))),
		new PerlodesMetric(Modul.AD, 8117, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TRICHOPTERA_E", true), Spalte.SCORE, new PerlodesColumnMapping("TRICHOPTERA_S", true))),
		new PerlodesMetric(Modul.ME, 5651, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZAHL_TAXA_SAL", false))),
		new PerlodesMetric(Modul.ME, 4107, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_INDIFFERENT", false))),
		new PerlodesMetric(Modul.ME, 4103, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_LIMNO_RHEOPHIL", false))),
		new PerlodesMetric(Modul.ME, 4101, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_LIMNOBIONT", false))),
		new PerlodesMetric(Modul.ME, 4102, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_LIMNOPHIL", false))),
		new PerlodesMetric(Modul.ME, 4149, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_NODATA", false))),
		new PerlodesMetric(Modul.ME, 4104, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_RHEO_LIMNOPHIL", false))),
		new PerlodesMetric(Modul.ME, 4106, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_RHEOBIONT", false))),
		new PerlodesMetric(Modul.ME, 4105, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("CURR_RHEOPHIL", false))),
		new PerlodesMetric(Modul.ME, 203, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("DIVERSITY_MAR", false))),
		new PerlodesMetric(Modul.ME, 202, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("DIVERSITY_SHA", false))),
		new PerlodesMetric(Modul.ME, 201, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("DIVERSITY_SIM", false))),
		new PerlodesMetric(Modul.ME, 211, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("EVENNESS", false))),
		new PerlodesMetric(Modul.ME, 4901, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_FILTRIERER_A_P", false))),
		new PerlodesMetric(Modul.ME, 4606, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_FILTRIERER_AKTIV", false))),
		new PerlodesMetric(Modul.ME, 4607, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_FILTRIERER_PASSIV", false))),
		new PerlodesMetric(Modul.ME, 4603, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_HOLZFRESSER", false))),
		new PerlodesMetric(Modul.ME, 4649, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_NODATA", false))),
		new PerlodesMetric(Modul.ME, 4609, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_PARASITEN", false))),
		new PerlodesMetric(Modul.ME, 4608, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_RAEUBER", false))),
		new PerlodesMetric(Modul.ME, 4605, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_SEDIMENTFRESSER", false))),
		new PerlodesMetric(Modul.ME, 4610, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_SONSTIGE", false))),
		new PerlodesMetric(Modul.ME, 4601, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_WEIDEGAENGER", false))),
		new PerlodesMetric(Modul.ME, 4602, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_ZELLSTECHER", false))),
		new PerlodesMetric(Modul.ME, 4604, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("FEED_ZERKLEINERER", false))),
		new PerlodesMetric(Modul.ME, 2511, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("HOMO_STDEV", false))),
		new PerlodesMetric(Modul.ME, 5103, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_GRABEND", false))),
		new PerlodesMetric(Modul.ME, 5104, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_KRIECHEND", false))),
		new PerlodesMetric(Modul.ME, 5149, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_NODATA", false))),
		new PerlodesMetric(Modul.ME, 5101, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_SCHWEBEND", false))),
		new PerlodesMetric(Modul.ME, 5102, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_SCHWIMMEND", false))),
		new PerlodesMetric(Modul.ME, 5105, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_SEMISESSIL", false))),
		new PerlodesMetric(Modul.ME, 5106, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LOCO_SONSTIGE", false))),
		new PerlodesMetric(Modul.ME, 3604, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_AKAL", false))),
		new PerlodesMetric(Modul.ME, 3602, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_ARGYLLAL", false))),
		new PerlodesMetric(Modul.ME, 3605, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_LITHAL", false))),
		new PerlodesMetric(Modul.ME, 3649, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_NODATA", false))),
		new PerlodesMetric(Modul.ME, 3601, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_PELAL", false))),
		new PerlodesMetric(Modul.ME, 3606, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_PHYTAL", false))),
		new PerlodesMetric(Modul.ME, 3607, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_POM", false))),
		new PerlodesMetric(Modul.ME, 3603, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_PSAMMAL", false))),
		new PerlodesMetric(Modul.ME, 3608, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MICRO_SONSTIGE", false))),
		new PerlodesMetric(Modul.ME, 2507, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("MIN_SCORED_TAXA", false))),
		new PerlodesMetric(Modul.ME, 7511, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("NEOZOEN_ANTEIL", false))),
		new PerlodesMetric(Modul.ME, 4903, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("RETI", false))),
		new PerlodesMetric(Modul.ME, 2551, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("RK_VERHAELTNIS", false))),
		new PerlodesMetric(Modul.ME, 5605, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_EUHALIN", false))),
		new PerlodesMetric(Modul.ME, 5601, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_FRESHWATER", false))),
		new PerlodesMetric(Modul.ME, 5603, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_MESOHALIN", false))),
		new PerlodesMetric(Modul.ME, 5649, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_NODATA", false))),
		new PerlodesMetric(Modul.ME, 5602, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_OLIGOHALIN", false))),
		new PerlodesMetric(Modul.ME, 5604, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAL_POLYHALIN", false))),
		new PerlodesMetric(Modul.ME, 7901, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SPEAR_PESTIZID", false))),
		new PerlodesMetric(Modul.ME, 8505, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_BIVALVIA", false))),
		new PerlodesMetric(Modul.ME, 8521, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_BRYOZOA", false))),
		new PerlodesMetric(Modul.ME, 8502, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_COELENTERATA", false))),
		new PerlodesMetric(Modul.ME, 8519, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_COLEOPTERA", false))),
		new PerlodesMetric(Modul.ME, 8509, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_CRUSTACEA", false))),
		new PerlodesMetric(Modul.ME, 8520, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_DIPTERA", false))),
		new PerlodesMetric(Modul.ME, 8511, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_EPHEMEROPTERA", false))),
		new PerlodesMetric(Modul.ME, 8504, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_GASTROPODA", false))),
		new PerlodesMetric(Modul.ME, 8514, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_HETEROPTERA", false))),
		new PerlodesMetric(Modul.ME, 8508, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_HIRUDINEA", false))),
		new PerlodesMetric(Modul.ME, 8518, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_LEPIDOPTERA", false))),
		new PerlodesMetric(Modul.ME, 8516, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_MEGALOPTERA", false))),
		new PerlodesMetric(Modul.ME, 8512, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_ODONATA", false))),
		new PerlodesMetric(Modul.ME, 8507, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_OLIGOCHAETA", false))),
		new PerlodesMetric(Modul.ME, 8515, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_PLANIPENNIA", false))),
		new PerlodesMetric(Modul.ME, 8513, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_PLECOPTERA", false))),
		new PerlodesMetric(Modul.ME, 8506, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_POLYCHATEA", false))),
		new PerlodesMetric(Modul.ME, 8501, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_PORIFERA", false))),
		new PerlodesMetric(Modul.ME, 8517, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_TRICHOPTERA", false))),
		new PerlodesMetric(Modul.ME, 8503, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TAXAGR_TURBELLARIA", false))),
		new PerlodesMetric(Modul.ME, 1204, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_ALPHA_MESO", false))),
		new PerlodesMetric(Modul.ME, 1203, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_BETA_MESO", false))),
		new PerlodesMetric(Modul.ME, 1209, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_NODATA", false))),
		new PerlodesMetric(Modul.ME, 1202, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_OLIGO", false))),
		new PerlodesMetric(Modul.ME, 1205, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_POLY", false))),
		new PerlodesMetric(Modul.ME, 1201, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("VAL_XENO", false))),
		new PerlodesMetric(Modul.ME, 3101, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_CRENAL", false))),
		new PerlodesMetric(Modul.ME, 3106, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_EPIPOTAMAL", false))),
		new PerlodesMetric(Modul.ME, 3103, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_EPIRHITHRAL", false))),
		new PerlodesMetric(Modul.ME, 3102, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_HYPOCRENAL", false))),
		new PerlodesMetric(Modul.ME, 3108, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_HYPOPOTAMAL", false))),
		new PerlodesMetric(Modul.ME, 3105, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_HYPORHITHRAL", false))),
		new PerlodesMetric(Modul.ME, 3109, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_LITTORAL", false))),
		new PerlodesMetric(Modul.ME, 3107, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_METAPOTAMAL", false))),
		new PerlodesMetric(Modul.ME, 3104, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_METARHITHRAL", false))),
		new PerlodesMetric(Modul.ME, 3149, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_NODATA", false))),
		new PerlodesMetric(Modul.ME, 3110, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ZONE_PROFUNDAL", false))),
		new PerlodesMetric(Modul.AD, 3209, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("LITORAL_BESIEDLER_E", true), Spalte.SCORE, new PerlodesColumnMapping("LITORAL_BESIEDLER_S", true))),
		new PerlodesMetric(Modul.ME, 121, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZAHL_MZB_TAXA", false))),
		new PerlodesMetric(Modul.ME, 101, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("IDV_SUM", false))),
		new PerlodesMetric(Modul.SI, 1001, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SAP_INDEX", false))),
		new PerlodesMetric(Modul.SI, 1002, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("STR_MASS", false))),
		new PerlodesMetric(Modul.SI, 1003, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ABD_SUM_DIN", false))),
		new PerlodesMetric(Modul.ME, 1004, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZAHL_TAXA_DIN", false))),
		new PerlodesMetric(Modul.AD, 7521, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("GRUNDW_PROZ_TAXA", false))),
		new PerlodesMetric(Modul.AD, 7522, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("GRUNDW_SUMME_INDDICHTE", false))),
		new PerlodesMetric(Modul.AD, 99303, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("GRUNDW_VERDACHT", false))),
		new PerlodesMetric(Modul.AD, 7531, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TROCKENF_ANZ_TAXA", false))),
		new PerlodesMetric(Modul.AD, 99304, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("TROCKENF_VERDACHT", false))),
		new PerlodesMetric(Modul.ME, 7902, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SPEAR_INDEX_NORM", false))),
		new PerlodesMetric(Modul.ME, 7903, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("SPEAR_KLASSE", false))),
		new PerlodesMetric(Modul.ME, 7905, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("KLIWA_INDEX", false))),
		new PerlodesMetric(Modul.ME, 122, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZ_GATTUNGEN", false))),
		new PerlodesMetric(Modul.ME, 123, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("ANZ_FAMILIEN", false))),
		new PerlodesMetric(Modul.ME, 7512, Map.of(Spalte.ERGEBNIS, new PerlodesColumnMapping("NEOZOEN_WAERME", false)))
	};

	/**
	 * Guava's memoize runs the lambda once on the first get and hands the same result to every
	 * later call. The maps it builds are mutable EnumMap and HashMap instances, so a change by any
	 * caller is seen by all others.
	 */
	private static final Supplier<Map<Modul, Map<Integer, PerlodesMetric>>> MAPPING_SUPPLIER = Suppliers.memoize(() -> {
		final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMetric = new EnumMap<>(Modul.class);

		// Seeds every module with an empty map first, so the get in the loop below never returns
		// null and modules without entries (VS and ST here) map to an empty map, not to null.
		Stream.of(Modul.values()).forEach(modul -> perlodesMetric.put(modul, new HashMap<>()));

		for(final PerlodesMetric entry : PERLODES_METRIC) {
			// Keyed by id within the module; a second entry with the same module and id would
			// overwrite the first.
			perlodesMetric.get(entry.getModul()).put(entry.getIdMetric(), entry);
		}

		return perlodesMetric;
	});

	/**
	 * value and score are read from the entry itself, while codeMetric and name are read from the
	 * nested metric object.
	 */
	private static final String JSON_VALUE_FIELD = "value";
	private static final String JSON_SCORE_FIELD = "score";
	private static final String JSON_METRIC_FIELD = "metric";

	private static final String JSON_CODE_METRIC_FIELD = "codeMetric";


	/**
	 * Blocks instantiation; all access goes through the static methods.
	 */
	private Helper() { }


	/**
	 * Builds the mapping on the first call and afterwards returns the cached instance; callers
	 * share it.
	 */
	public static Map<Modul, Map<Integer, PerlodesMetric>> getPerlodesMapping() {
		return MAPPING_SUPPLIER.get();
	}

	/**
	 * Returns null unless the entry is a JSON object whose metric field is itself an object. value
	 * is stored as a double with NUMBER datatype if it is a number and as text with STRING
	 * datatype if it is a string. A boolean, null, array or missing value leaves value and
	 * datatype unset. score is taken only when numeric, so {"value":"3.5","score":"2"} gives
	 * STRING "3.5" and no score.
	 */
	public static Metric getMetric(JsonElement entry) {
		// hasAttribute tests isJsonObject first, so the getAsJsonObject calls that follow do not
		// fail on arrays or primitives.
		if(hasAttribute(entry, JSON_METRIC_FIELD) && entry.getAsJsonObject().get(JSON_METRIC_FIELD).isJsonObject()) {
			final Metric metric = new Metric();
			if(entry.getAsJsonObject().has(JSON_VALUE_FIELD) && entry.getAsJsonObject().get(JSON_VALUE_FIELD).isJsonPrimitive()) {
				if(entry.getAsJsonObject().get(JSON_VALUE_FIELD).getAsJsonPrimitive().isNumber()) {
					metric.setValue(entry.getAsJsonObject().get(JSON_VALUE_FIELD).getAsJsonPrimitive().getAsDouble());
					metric.setDatatype(Metric.Datatype.NUMBER);
				}else if(entry.getAsJsonObject().get(JSON_VALUE_FIELD).getAsJsonPrimitive().isString()) {
					metric.setValue(entry.getAsJsonObject().get(JSON_VALUE_FIELD).getAsJsonPrimitive().getAsString());
					metric.setDatatype(Metric.Datatype.STRING);
				}
			}

			if(entry.getAsJsonObject().has(JSON_SCORE_FIELD) && entry.getAsJsonObject().get(JSON_SCORE_FIELD).isJsonPrimitive() && entry.getAsJsonObject().get(JSON_SCORE_FIELD).getAsJsonPrimitive().isNumber()) {
				metric.setScore(entry.getAsJsonObject().get(JSON_SCORE_FIELD).getAsJsonPrimitive().getAsDouble());
			}

			// The nested metric is already known to be an object here. Gson's getAsInt also parses
			// numeric strings, so 1901 and "1901" both give 1901, but a non-numeric value throws.
			if(hasAttribute(entry, JSON_METRIC_FIELD) && hasAttribute(entry.getAsJsonObject().get(JSON_METRIC_FIELD), JSON_CODE_METRIC_FIELD)) {
				metric.setCodeMetric(entry.getAsJsonObject().get(JSON_METRIC_FIELD).getAsJsonObject().get(JSON_CODE_METRIC_FIELD).getAsInt());
			}
			// getAsString turns a numeric name such as 12 into "12"; a nested object or array as
			// name throws.
			if(hasAttribute(entry, JSON_METRIC_FIELD) && hasAttribute(entry.getAsJsonObject().get(JSON_METRIC_FIELD), "name")) {
				metric.setName(entry.getAsJsonObject().get(JSON_METRIC_FIELD).getAsJsonObject().get("name").getAsString());
			}
			return metric;
		}
		return null;
	}

	/**
	 * Gives false for arrays, primitives and JSON null without throwing; the element itself must
	 * not be Java null.
	 */
	private static boolean hasAttribute(JsonElement jsonObject, String attributeNAme) {
		return jsonObject.isJsonObject() && jsonObject.getAsJsonObject().has(attributeNAme);
	}

	/**
	 * Maps the result entries "FI_Name", "FI" and "RheoindexAK" to the metrics 1900, 1901 and 4402.
	 */
	@SuppressWarnings("java:S3776")
	public static Map<Integer, Metric> getWorkaroundMetric(JsonObject jsonObject) {
		// Only entries that are present as objects produce metrics, so the map can hold zero to
		// three of the keys 1900, 1901 and 4402.
		final Map<Integer, Metric> workaround = new HashMap<>();

		if(jsonObject.isJsonObject()) {
			// FI_Name is handled first so that the FI step below can find metric 1900 in the map.
			if(jsonObject.has("FI_Name") && jsonObject.get("FI_Name").isJsonObject()) {
				final Metric metricFauna = new Metric();

				// If FI_Name has no value key this is null, and no 1900 metric is created.
				final JsonElement fauna = jsonObject.getAsJsonObject("FI_Name").get(JSON_VALUE_FIELD);

				if(fauna != null) {
					// A primitive is stored as its text, so 2 becomes "2"; an object, array or
					// JSON null is stored as its JSON text. No datatype is set, unlike in
					// getMetric.
					metricFauna.setValue(fauna.isJsonPrimitive() ? fauna.getAsString() : fauna.toString());
					metricFauna.setCodeMetric(1900);
					workaround.put(1900, metricFauna);
				}
			}

			// FI yields metric 1901 even when value and score are both absent, in which case only
			// the code is set.
			if(jsonObject.has("FI") && jsonObject.get("FI").isJsonObject()) {
				final Metric metricFauna = new Metric();

				final JsonElement faunaE = jsonObject.getAsJsonObject("FI").get(JSON_VALUE_FIELD);
				final JsonElement faunaS = jsonObject.getAsJsonObject("FI").get(JSON_SCORE_FIELD);

				if(faunaE != null) {
					// getAsDouble accepts numbers and numeric strings; any other value, including
					// JSON null, throws and aborts the whole method.
					metricFauna.setValue(faunaE.getAsDouble());
				}
				if(faunaS != null) {
					metricFauna.setScore(faunaS.getAsDouble());
				}
				metricFauna.setCodeMetric(1901);

				workaround.put(1901, metricFauna);

				// Replaces the text of metric 1900 only when FI_Name produced it. The start value
				// is its current text, or "" if that was null, then metric.anzeigename replaces it
				// and MET_Displayname replaces that, so the last one present wins. Example:
				// FI_Name value "Typ 5" with FI.metric {"anzeigename":"A","MET_Displayname":"B"}
				// gives "B"; with neither key, "Typ 5" stays.
				if(workaround.get(1900) != null) {
					String faunaMetricString = Objects.requireNonNullElse(workaround.get(1900).getValue(), "").toString();
					// getAsJsonObject expects FI.metric to be an object when the key is present;
					// any other kind makes Gson throw.
					if(jsonObject.getAsJsonObject("FI").has(JSON_METRIC_FIELD)) {
						if(jsonObject.getAsJsonObject("FI").getAsJsonObject(JSON_METRIC_FIELD).has("anzeigename")) {
							JsonElement faunaMetricAnzeigenameJsonEle = jsonObject.getAsJsonObject("FI").getAsJsonObject(JSON_METRIC_FIELD).get("anzeigename");
							faunaMetricString = faunaMetricAnzeigenameJsonEle != null ? faunaMetricAnzeigenameJsonEle.getAsString() : "";
						}
						if(jsonObject.getAsJsonObject("FI").getAsJsonObject(JSON_METRIC_FIELD).has("MET_Displayname")) {
							JsonElement faunaMetricMETDisplaynameJsonEle = jsonObject.getAsJsonObject("FI").getAsJsonObject(JSON_METRIC_FIELD).get("MET_Displayname");
							faunaMetricString = faunaMetricMETDisplaynameJsonEle != null ? faunaMetricMETDisplaynameJsonEle.getAsString() : "";
						}
					}
					workaround.get(1900).setValue(faunaMetricString);
				}
			}

			// Same pattern as FI, but for metric 4402 and without the display-name step.
			if(jsonObject.has("RheoindexAK") && jsonObject.get("RheoindexAK").isJsonObject()) {
				final Metric metricRheoindex = new Metric();

				final JsonElement rheoE = jsonObject.getAsJsonObject("RheoindexAK").get(JSON_VALUE_FIELD);
				final JsonElement rheoS = jsonObject.getAsJsonObject("RheoindexAK").get(JSON_SCORE_FIELD);

				if(rheoE != null) {
					metricRheoindex.setValue(rheoE.getAsDouble());
				}
				if(rheoS != null) {
					metricRheoindex.setScore(rheoS.getAsDouble());
				}
				metricRheoindex.setCodeMetric(4402);

				workaround.put(4402, metricRheoindex);
			}
		}

		return workaround;
	}

	/**
	 * A Boolean is returned unchanged. Any other input is true only if its text equals "ja" in any
	 * case, so "JA" gives true while "yes", 1 and null (text "null") give false.
	 */
	public static Boolean readBooleanValue(Object valueFromJSON) {
		if(valueFromJSON instanceof Boolean) {
			return (Boolean) valueFromJSON;
		}

		return "ja".equalsIgnoreCase(Objects.toString(valueFromJSON));
	}

	/**
	 * A Double is cut toward zero to an Integer: 3.9 gives 3 and -2.7 gives -2. Values beyond the
	 * int range are clamped to it and NaN becomes 0. Integers, strings and other types pass
	 * through unchanged.
	 */
	public static Object readTaxaVerteilValue(Object value) {
		if(value instanceof Double) {
			final Double d = (Double) value;
			return Integer.valueOf(d.intValue());
		}

		return value;
	}

	/**
	 * Turns -2 into 6 and returns any other class unchanged; a null argument throws on intValue.
	 */
	public static Integer mapQualitaetsklasse(Integer value) {
		return value.intValue() == -2 ? Integer.valueOf(6) : value;
	}

	/**
	 * Runs a parameterised query returning 1 for a row with that prob_nr, so the sample number
	 * never becomes part of the SQL text. True means the query returned a value; database errors
	 * propagate as SQLException.
	 */
	public static boolean checkProbeVorhanden(ViewContext viewContext, Object probNr) throws SQLException {
		final String sql = "select 1 from ofw_probe where prob_nr=?";
		return SqlExecutor.selectOptionalValue(viewContext, sql, Integer.class, new Object[]{probNr}).isPresent();
	}

	/**
	 * Returns a hint text only for the two known types and only when value is exactly "ja",
	 * case-sensitive unlike readBooleanValue. Unknown types, other values and nulls all give "".
	 */
	public static String hinweisTaxaAlien(String typ, String value) {
		if("Indikatortaxazahl".equals(typ)) {
			return "ja".equals(value) ? "Indikatortaxazahl niedrig" : "";
		}else if("Neozoenanteil".equals(typ)) {
			return "ja".equals(value) ? "Neozoenanteil hoch" : "";
		}

		return "";
	}

	/**
	 * Uses the same rule as warnDifference, applied to the use value of the sample and of the
	 * evaluation.
	 */
	public static boolean warnHmwbNutzungsDifference(Object nutzungProbe, Object nutzungAsterics, boolean wasImported) {
		return warnDifference(nutzungProbe, nutzungAsterics, wasImported);
	}

	/**
	 * Uses the same rule as warnDifference, applied to the WRRL type of the sample and of the
	 * evaluation.
	 */
	public static boolean warnWrrlTypeDifference(Object wrrlTypeProbe, Object wrrlTypeAsterics, boolean wasImported) {
		return warnDifference(wrrlTypeProbe, wrrlTypeAsterics, wasImported);
	}

	/**
	 * Warns only for imported data whose two values differ. Objects.equals treats two nulls as
	 * equal and compares by type as well as value, so Integer 3 and Long 3 count as different and
	 * raise a warning.
	 */
	private static boolean warnDifference(Object probeObject, Object auswObject, boolean wasImported) {
		return wasImported && !Objects.equals(auswObject, probeObject);
	}
}
