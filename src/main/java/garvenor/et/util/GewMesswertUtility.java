package garvenor.et.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.ViewModels.Comparison;

/**
 * Hilfsfunktionen für Gewässer-Messungen
 */

public final class GewMesswertUtility {

	private GewMesswertUtility() { }
	
	/**
	 * This overload builds the model without reading data.
	 */
	private static ViewModel createViewModel(final ViewContext ctx, final String viewName) {
		return GewMesswertUtility.createViewModel(ctx, viewName, false);
	}
	
	private static ViewModel createViewModel(final ViewContext ctx, final String viewName,
			final boolean wantData) {
		// The generator gets the negated wantData flag. Model type and model parameters of the
		// view description are cleared before the model is built.
		return ViewModelGenerators.generateViewModel(ctx, viewName, !wantData,
				(viewContext, viewDesc) -> {
					viewDesc.setModelType(null);
					viewDesc.setModelParams(null);
		});
	}
	
	/**
	 * liefert ein Modell für die Default Dimension.
	 * 
	 * @param ctx			ViewContext
	 * @param wantData	<code>true</code> == es werden Daten gelesen, <code>false</code> == es werden keine Daten gelesen
	 * @return GEW_DEFAULT_DIMENSION_RAW
	 */
	public static ViewModel createDefaultDimensionViewModel(final ViewContext ctx,
			final boolean wantData) {
		return GewMesswertUtility.createViewModel(ctx, "GEW_DEFAULT_DIMENSION_RAW", wantData);
	}

	/**
	 * liefert ein Modell für Gewässer-Messstellen
	 * 
	 * @param ctx	ViewContext
	 * @return M_GEW_MST
	 */
	public static ViewModel createTopMessstelleViewModel(final ViewContext ctx) {
		return GewMesswertUtility.createViewModel(ctx, "M_GEW_MST");
	}

	/**
	 * liefert ein Modell für Gewässer-Messreihen
	 * 
	 * @param ctx	ViewContext
	 * @return GEW_MESSREIHE
	 */
	public static ViewModel createMessreiheViewModel(final ViewContext ctx) {
		return GewMesswertUtility.createViewModel(ctx, "GEW_MESSREIHE");
	}
	
	/**
	 * liefert ein Modell für Gewässer-Messwerte
	 * 
	 * @param ctx	ViewContext
	 * @return GEW_MESSWERT_MENGE
	 */
	public static ViewModel createMesswertMengeViewModel(final ViewContext ctx) {
		return GewMesswertUtility.createViewModel(ctx, "GEW_MESSWERT_MENGE");
	}
	
	/**
	 * liefert ein Modell für Gewässer-Proben
	 * 
	 * @param ctx	ViewContext
	 * @return GEW_PROBE
	 */
	public static ViewModel createProbeViewModel(final ViewContext ctx) {
		return GewMesswertUtility.createViewModel(ctx, "GEW_PROBE");
	}
	
	/**
	 * liefert ein Modell für Gewässer-Messwerte-Güte
	 * 
	 * @param ctx	ViewContext
	 * @return GEW_MESSWERT_GUETE
	 */
	public static ViewModel createMesswertGueteViewModel(final ViewContext ctx) {
		return GewMesswertUtility.createViewModel(ctx, "GEW_MESSWERT_GUETE");
	}	
	

	
	/**
	 * liefert die Default Einheit für den Parameter eines Mediums
	 * 
	 * @param defaultDimensionViewModel	Modell einschließlich Daten
	 * @param parameter	Parameternummer
	 * @param medium	Mediumnummer
	 * @return Dimensionsnummer oder <code>null</code>
	 */
	public static Integer getDimension(final ViewModel defaultDimensionViewModel,
			final Integer parameter, final Integer medium) {
		// The model must already hold its data. The search matches both PARAMETER_NR and MEDIUM_NR
		// and takes the row it finds.
		LinearSearch search = new LinearSearch(defaultDimensionViewModel);
		search.addValue(parameter, defaultDimensionViewModel.findColumn("PARAMETER_NR"));
		search.addValue(medium, defaultDimensionViewModel.findColumn("MEDIUM_NR"));
		int row = search.findRow();
		return (Integer) ViewModels.getValueAtQuietly(defaultDimensionViewModel, row, "DIMENSION_NR");
	}
	
	

	/**
	 * liefert Nummer einer Probe bei gegebener Probenummer
	 * 
	 * @param probeViewModel	Proben-Modell einschließlich Daten
	 * @param probid			Probennummer
	 * @return Probennummer oder <code>null</code>
	 * @throws SQLException
	 */
	public static Long getProbe(final ViewModel probeViewModel, final Long probid)
			throws SQLException, IOException {
		String query = ViewModels.buildAndComparison(probeViewModel, new Comparison[] {
				ViewModels.Comparison.equal("PROB_NR", probid)
		});
		// refresh replaces the model contents with the query result. Afterwards the model holds
		// only the matching probes, and row 0 is the hit.
		probeViewModel.refresh(query);
		// More than one probe for one PROB_NR is treated as a data error. No row yields null.
		if (probeViewModel.getRowCount() > 1) {
			throw new SQLException("Probe mehrfach vorhanden!");
		} else {
			return probeViewModel.getRowCount() == 1 ? GewMesswertUtility.getProbNr(probeViewModel, 0) : null;
		}
	}

	/**
	 * liefert die Anzahl der Proben bei gegebener Messstellen-Nummer, Datum, Messtyp-Nummer und Tiefe;
	 * das Modell enthält danach die gefundenen Proben
	 */
	public static int getProbeCount(final ViewModel probeViewModel, final Long mstid, final Date timestamp,
			final Integer messtypNr, final Double tiefe) throws IOException {
		String query = ViewModels.buildAndComparison(probeViewModel, new Comparison[] {
				ViewModels.Comparison.equal("MST_NR", mstid),
				ViewModels.Comparison.equal("DATUM", timestamp),
				ViewModels.Comparison.equal("ART_PROBE_NR", messtypNr)
		});
		// A null depth needs "is null", because an SQL equality against NULL never matches. For a
		// null tiefe the query ends in " and <qualified TIEFE> is null". For a given depth it ends
		// in an equality on TIEFE.
		query += " and " + (tiefe == null ? ViewModels.qualifiedColumnNameOf(probeViewModel, "TIEFE") + " is null" :
				ViewModels.buildAndComparison(probeViewModel, new Comparison[] {
						ViewModels.Comparison.equal("TIEFE", tiefe)
		}));
		// The model keeps the found probes, which getProbe reads from row 0.
		probeViewModel.refresh(query);
		return probeViewModel.getRowCount();
	}
	
	/**
	 * liefert Nummer einer Probe bei gegebener Messstellen-Nummer, Datum, Messtyp-Nummer und Tiefe
	 * 
	 * @param probeViewModel		Proben-Modell einschließlich Daten
	 * @param mstid					Messstellen-Nummer
	 * @param timestamp				Datum
	 * @param messtypNr				Messtyp-Nummer
	 * @param tiefe					Tiefe
	 * @return Probennummer oder <code>null</code>
	 * @throws SQLException
	 */
	public static Long getProbe(final ViewModel probeViewModel, final Long mstid, final Date timestamp,
			final Integer messtypNr, final Double tiefe) throws SQLException, IOException {
		// This relies on getProbeCount having left the matching rows in probeViewModel.
		int rowCount = GewMesswertUtility.getProbeCount(probeViewModel, mstid, timestamp, messtypNr, tiefe);
		// Two or more probes with the same station, date, type and depth throw. Exactly one yields
		// its PROB_NR; none yields null.
		if (rowCount > 1) {
			throw new SQLException("Probe mehrfach vorhanden!");
		} else {
			return rowCount == 1 ? GewMesswertUtility.getProbNr(probeViewModel, 0) : null;
		}
	}
	
	/**
	 * liefert die Probennummer aus einem Modell
	 * 
	 * @param viewModel	Modell
	 * @param row		Zeilennummer
	 * @return Wert oder <code>null</code>
	 */
	private static Long getProbNr(ViewModel viewModel, int row) {
		return (Long) ViewModels.getValueAt(viewModel, row, "PROB_NR", Long.class);
	}
	
	/**
	 * Existiert der Wert eines Parameters einer Probe?
	 * 
	 * @param messwertGueteViewModel	Guete-Modell einschließlich Daten
	 * @param prob						Probennummer
	 * @param parameter					Parameternummer
	 * @return true == es existiert ein Eintrag in Tabelle GEW_MESSWERT_GUETE, false== sonst
	 * @throws IOException
	 */
	public static boolean existsMesswertGuete(final ViewModel messwertGueteViewModel,
			final Long prob, final Integer parameter) throws IOException {
		String query = ViewModels.buildAndComparison(messwertGueteViewModel, new Comparison[] {
			ViewModels.Comparison.equal("PROB_NR", prob),
			ViewModels.Comparison.equal("PARAMETER_NR", parameter)
		});
		messwertGueteViewModel.refresh(query);
		// Only exactly one row counts as existing. Duplicate rows give false, just like no row.
		return messwertGueteViewModel.getRowCount() == 1;
	}

	/**
	 * liefert Nummer einer Messreihe bei gegebener Messstellen-Nummer, Parameternummer,
	 * Dimensionsnummer, Messtyp-Nummer und Mediumnummer
	 * 
	 * @param messreiheViewModel		Messreihen-Modell einschließlich Daten
	 * @param mstNr					Messstellen-Nummer
	 * @param parameterNr				Parametenummer
	 * @param dimensionNr				Dimensionsnummer
	 * @param messtypNr				Messtyp-Nummer
	 * @param mediumNr					Mediumnummer
	 * @return Messreihennummer oder <code>null</code>
	 * @throws SQLException
	 */
	public static Long getMessreihe(final ViewModel messreiheViewModel, final Long mstNr,
			final Integer parameterNr, final Integer dimensionNr, final Integer messtypNr,
			final Integer mediumNr) throws Exception {
		String query = ViewModels.buildAndComparison(messreiheViewModel, new Comparison[] {
				ViewModels.Comparison.equal("MST_NR", mstNr),
				ViewModels.Comparison.equal("PARAMETER_NR",parameterNr),
				ViewModels.Comparison.equal("DIMENSION_NR",dimensionNr),
				ViewModels.Comparison.equal("MESSTYP_NR",messtypNr),
				ViewModels.Comparison.equal("MEDIUM_NR",mediumNr)
		});
		messreiheViewModel.refresh(query);
		// The five key columns must identify at most one Messreihe; duplicates throw.
		if (messreiheViewModel.getRowCount() > 1) {
			throw new SQLException("Messreihe mehrfach vorhanden!");
		}
		return messreiheViewModel.getRowCount() == 1 
					? (Long) ViewModels.getValueAt(messreiheViewModel, 0, "MESSREIHEN_NR")
					: null;
	}
	
	/**
	 * fügt bei gegebenen Daten eine neue Messreihe ein
	 * 
	 * @param messreiheViewModel	Messreihen-Modell einschließlich Daten
	 * @param commitOnSave			<code>true</code> == bei Erfolg folgt ein Commit, <code>false</code> == sonst
	 * @param mstNr					Messstellen-Nummer
	 * @param parameterNr				Parameternummer
	 * @param dimensionNr				Dimensionsnummer
	 * @param messtypNr				Messtypnummer
	 * @param mediumNr					Mediumnummer
	 * @param bezugszeitraum			Bezugszeitraum
	 * @param periode					Periode
	 * @return neue Messreihen-Nummer bei Erfolg oder <code>null</code>
	 * @throws Exception
	 */
	public static Long insertMessreihe(final ViewModel messreiheViewModel, final boolean commitOnSave,
			final Long mstNr, final Integer parameterNr, final Integer dimensionNr, final Integer messtypNr,
			final Integer mediumNr, final String bezugszeitraum, final String periode) throws Exception {
		// The row is added to the model the caller passed in, which must be able to insert.
		int newRow = messreiheViewModel.insertRow();
		ViewModels.setValueAt(messreiheViewModel, mstNr, newRow, "MST_NR");
		ViewModels.setValueAt(messreiheViewModel, parameterNr, newRow, "PARAMETER_NR");
		ViewModels.setValueAt(messreiheViewModel, dimensionNr, newRow, "DIMENSION_NR");
		ViewModels.setValueAt(messreiheViewModel, messtypNr, newRow, "MESSTYP_NR");
		ViewModels.setValueAt(messreiheViewModel, mediumNr, newRow, "MEDIUM_NR");
		ViewModels.setValueAt(messreiheViewModel, bezugszeitraum, newRow, "BEZUGSZEITRAUM");
		ViewModels.setValueAt(messreiheViewModel, periode, newRow, "PERIODE");
		// With commitOnSave false, the caller must commit.
		messreiheViewModel.save(commitOnSave);
		// MESSREIHEN_NR is read from the inserted row after save. Whatever the model holds there
		// is returned.
		return (Long) ViewModels.getValueAt(messreiheViewModel, newRow, "MESSREIHEN_NR");
	}

	/**
	 * Existiert ein Eintrag in Tabelle GEW_MESSWERT_MENGE bei gegebenen Attributwerten?
	 * 
	 * @param messwertMengeViewModel	Mengen-Modell einschließlich Daten
	 * @param messreihe				Messreihen-Nummer
	 * @param timestamp				Messungs-Zeitpunkt
	 * @param herkunft					Herkunft
	 * @return true == es existiert ein Eintrag in Tabelle GEW_MESSWERT_MENGE, false== sonst
	 * @throws IOException
	 */
	public static boolean existsMesswertMenge(final ViewModel messwertMengeViewModel,
			final Long messreihe, final Date timestamp, final Integer herkunft) throws IOException {
		String query = ViewModels.buildAndComparison(messwertMengeViewModel, new Comparison[] {
			ViewModels.Comparison.equal("MESSREIHEN_NR", messreihe),
			ViewModels.Comparison.equal("DATUM", timestamp),
			ViewModels.Comparison.equal("MW_HERKUNFT_NR", herkunft)
		});
		messwertMengeViewModel.refresh(query);
		// As with the Güte check, exactly one matching row means true; duplicates give false.
		return messwertMengeViewModel.getRowCount() == 1;
	}

}
