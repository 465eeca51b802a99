/*
 * Imports the comma-separated result file of an assessment program into a view model that holds
 * one row per sample. The load action reads the chosen file into a cached helper model and walks
 * its rows. Rows without a sampling value carry global values, the version and the method, which
 * are stored on the panel. Every other row is matched by module and metric against a mapping table
 * that names the destination columns for result, score and text, and rows that share a sample
 * number are merged into one row. The sample numbers are then trimmed and checked, and the model
 * is confirmed.
 */
package was;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.awt.Dimension;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.io.CsvReader;
import wfis.view.panel.cmd.AbstractAuswImportPanel;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

public abstract class AstericsImportPanel extends AbstractAuswImportPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AstericsImportPanel.class);

	/**
	 * Removes each space followed by a parenthesised part, matched lazily, so "A (b) c (d)"
	 * becomes "A c" before the module is used as a lookup key.
	 */
	private static final Pattern MODULE_PATTERN = Pattern.compile(" \\(.*?\\)");

	private static final String METRIC_NUTZUNG = "Nutzung";
	private static final String METRIC_WRRL_TYPE = "Fließgewässertyp";

	private static final String METRIC_VERSION = "Versionsnummer";
	private static final String METRIC_VERFAHREN = "Verfahren";

	private static final String FAUNA_ERGEBNIS = "FAUNA_E";
	private static final String FAUNA_SCORE = "FAUNA_S";

	private static final String ALT_PREFIX = "ALT_";

	/**
	 * The fauna metric ids run from 3206 to 3270 in steps of 4: 3206, 3210, … 3270, which gives 17
	 * ids that all map to the same result, score and text columns.
	 */
	private static final int FIRST_FAUNA_METRIC_ID = 3206;
	private static final int LAST_FAUNA_METRIC_ID = 3270;

	private static final int DIFF_BETWEEN_FAUNA_METRIC_IDS = 4;

	/**
	 * Each entry maps a module and metric code (key "module/metric") to a result column and an
	 * optional score column. The fifth string argument names the column that receives the metric
	 * text, and a true flag reads the result from ZK instead of ERGEBNIS.
	 */
	private static final FillMapDesc[] DEFAULT_MAPPINGS = {
			new FillMapDesc("AD", "4932", "EPT_E", "EPT_S"),
			new FillMapDesc("AD", "5035", "EPTCBO_E", "EPTCBO_S"),
			new FillMapDesc("AD", "5121", "TRICHOPTERA_E", "TRICHOPTERA_S"),
			new FillMapDesc("AD", "3814", "EPIRHITHRAL_E", "EPIRHITHRAL_S"),
			new FillMapDesc("AD", "3400", "POTAMON_E", null),
			new FillMapDesc("AD", "3300", "SEEAUSFLUSS_E", "SEEAUSFLUSS_S"),
			new FillMapDesc("AD", "3815", "METARHITHRAL_E", "METARHITHRAL_S"),
			new FillMapDesc("AD", "3816", "HYPORHITHRAL_E", "HYPORHITHRAL_S"),
			new FillMapDesc("AD", "4100", "RHEOINDEX_E", "RHEOINDEX_S"),
			new FillMapDesc("ME", "3411", "R_DOMINANZ", null),
			new FillMapDesc("AD", "4315", "PHYTAL_BESIEDLER_E", "PHYTAL_BESIEDLER_S"),
			new FillMapDesc("AD", "5501", "LITORAL_BESIEDLER_E", "LITORAL_BESIEDLER_S"),
			new FillMapDesc("AD", "5028", "ANZAHL_EPT_E", "ANZAHL_EPT_S"),
			new FillMapDesc("AD", "4200", "RHITHRON_TYPIE_INDEX_E", "RHITHRON_TYPIE_INDEX_S"),
			new FillMapDesc("AD", "99100", "FAUNA_INDEX_SICHER", null),
			new FillMapDesc("AD", "99103", "PTI_SICHER", null),
			new FillMapDesc("AD", "99201", "AD_NEOZOEN_ANTEIL", null),
			new FillMapDesc("AD", "99200", "ZK_DEGRADATION", "ZK_DEGRADATION_S", true),
			new FillMapDesc("AD", "99203", "HINWEIS_FI_INDTAXA", null, "HINWEIS_FI_INDTAXA"),
			new FillMapDesc("ME", "6501", "SPEAR_PESTIZID", null),
			new FillMapDesc("ME", "6502", "SPEAR_ORGANIC", null),
			new FillMapDesc("ME", "6600", "SPEAR_PROZENT", null) };

	/**
	 * Metric texts that start with this prefix carry a water type code after it; getFaunaIndexType
	 * extracts that code and shortens the metric to the bare prefix.
	 */
	private static final String FIT = "German Fauna Index type ";
	private static final String TYP10 = "Potamon Typie Index ";
	private static final String TYP21 = "Lake outlet index";

	/**
	 * Both flags are reset at the start of every fill; the base initFillModel only ever sets
	 * hasOrig.
	 */
	protected boolean hasOrig;
	protected boolean hasAlt;

	protected Keylist typKeylist;
	/**
	 * -1 means the WRRL_CODE column of the type keylist has not been looked up yet. If the column
	 * is absent it stays -1, so the lookup runs again on every call to getTypNr.
	 */
	private int wrrlCodeIndex;
	protected int nrIndex;

	/**
	 * fillHashtable is the table consulted for each imported row and is reassigned by
	 * initFillModel before every row. origHashtable holds the mappings added through
	 * addDefaultColumns and stays empty until that method is called.
	 */
	protected Map<String, FillMapDesc> fillHashtable;
	protected Map<String, FillMapDesc> origHashtable;

	/**
	 * Memoized, so the helper model for the raw file is generated once, on the first load, and
	 * then cleared and reused by every later load.
	 */
	private final Supplier<ViewModel> loadModelSupplier;

	/**
	 * Last value read from a "Verfahren" global row. It is copied only into destination rows
	 * created after it was read, and it is null before any such row appears.
	 */
	private String verfahren;

	/* constructors */
	protected AstericsImportPanel() {
		this("OFW_PROBE_AUSW");
	}

	protected AstericsImportPanel(String dstView) {
		super("Asterics", "A.", dstView, "PROB_NR", "PROB_NR");
		wrrlCodeIndex = -1;
		origHashtable = new HashMap<>();
		loadModelSupplier = Suppliers
				.memoize(() -> ViewModelGenerator.generator(getViewContext()).viewName("OFW_ASTERICS_LOAD")
						.noData(true).generateViewModel());
	}

	/* protected methods */
	protected final void addDefaultColumns(String faunaDestColumn) {
		// Fauna mappings go in first, then the defaults; because addToMap uses put, a default with
		// the same module and metric key would replace a fauna entry.
		addToMap(origHashtable, getFaunaMapping(faunaDestColumn));
		addToMap(origHashtable, DEFAULT_MAPPINGS);
	}

	/* overrides */
	@Override
	protected String getLoadButtonLabel() {
		return "Einlesen";
	}

	@Override
	protected String getImportButtonLabel() {
		return "Importieren";
	}

	@Override
	protected Optional<JComponent> createAdditionalComponent() {
		JPanel versionsPanel = new JPanel();
		JLabel versionsLabel = new JLabel("SW-Version");
		JLabel dividerLabel = new JLabel(" ");
		// Keeps the field's preferred height but fixes its width at 340 pixels so the long version
		// text fits.
		Dimension dim = new Dimension(340, myVersionField.getPreferredSize().height);
		myVersionField.setPreferredSize(dim);
		String tooltip = "<html>Bitte hier eingeben:<br>"
				+ "Programmname mit Versionsnummer - Rechenart original/gefiltert - Datum der Berechnung<br>"
				+ "(z.B. Asterics 3.1.1 - original - 11.08.2010)</html>";
		myVersionField.setToolTipText(tooltip);
		versionsPanel.add(versionsLabel);
		versionsPanel.add(dividerLabel);
		versionsPanel.add(myVersionField);
		return Optional.of(versionsPanel);
	}

	/* private static methods */
	private static FillMapDesc[] getFaunaMapping(String destColumn) {
		return getFaunaMapping(destColumn, false);
	}

	/* protected static methods */
	protected static FillMapDesc[] getFaunaMapping(String destColumn, boolean addAltPrefix) {
		// With addAltPrefix the same fauna ids are routed to the ALT_FAUNA_E and ALT_FAUNA_S
		// columns instead of FAUNA_E and FAUNA_S.
		String ergbnisColumnName = (addAltPrefix ? ALT_PREFIX : "") + FAUNA_ERGEBNIS;
		String scoreColumnName = (addAltPrefix ? ALT_PREFIX : "") + FAUNA_SCORE;

		List<FillMapDesc> faunaMapping = new ArrayList<>();
		// One mapping per id, each with module "AD", the shared result and score columns and the
		// given text column.
		for (int metricId = FIRST_FAUNA_METRIC_ID; metricId <= LAST_FAUNA_METRIC_ID; metricId += DIFF_BETWEEN_FAUNA_METRIC_IDS) {
			faunaMapping.add(new FillMapDesc("AD", Integer.toString(metricId), ergbnisColumnName, scoreColumnName,
					destColumn));
		}
		return faunaMapping.toArray(FillMapDesc[]::new);
	}

	/* overrides */
	@Override
	protected void doLoad() {
		ExportFileDialog myImportFileDialog = new ExportOpenFileDialog(getViewContext());
		// Removes the accept-all filter so only the CSV filter can be chosen.
		myImportFileDialog.removeChoosableFileFilter(myImportFileDialog.getAcceptAllFileFilter());
		myImportFileDialog.addChoosableFileFilter(ExportFileDialog.CSV_FILE_FILTER);
		String filePath = myImportFileDialog.getImportFilePath();
		// A null path, as when no file is chosen, ends the action without touching the models.
		if (filePath == null) {
			return;
		}
		load(filePath);
	}

	@Override
	protected boolean checkVersion() {
		// Returns true when the trimmed version text is empty, after showing an error dialog, and
		// false when a version is present; either way the trimmed text is stored in myVersion.
		myVersion = myVersionField.getText().trim();
		if (myVersion.isEmpty()) {
			JOptionPane.showMessageDialog(Global.getMainFrame(), "Tragen Sie bitte die SW-Version ein",
					"Fehler beim Importieren", JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	private void load(String filePath) {
		try {
			// Refreshed on every load; getTypNr resolves water type codes against this keylist.
			typKeylist = getViewContext().getInstance(KeylistManager.class).getKeylist("GEW_SL_WRRL_TYP");
			ViewModel impModel = getViewPanel().getViewModel();
			ViewModel loadModel = loadModelSupplier.get();
			loadModel.clear();

			// Only the columns before PRB are read from the file, matched by column label to
			// column name. If PRB is at index 5, the first five columns are mapped and PRB and
			// every later column stay unfilled by the reader.
			int prbIndex = ViewModels.findColumn(loadModel, "PRB");
			String[] srcColumns = new String[prbIndex];
			String[] dstColumns = new String[prbIndex];
			for (int k = 0; k < srcColumns.length; k++) {
				srcColumns[k] = loadModel.getColumnDesc(k).columnLabel;
				dstColumns[k] = loadModel.getColumnDesc(k).columnName;
			}

			CsvReader reader = new CsvReader(getViewContext());
			reader.setFilePath(filePath);
			reader.setViewModel(loadModel);
			reader.setColumnMap(srcColumns, dstColumns);
			reader.setSeparator(',');
			reader.read();

			// Fills the destination model from the raw rows; this must run before the sample
			// numbers are trimmed below, because fillModel keys the merged rows on the untrimmed
			// number.
			fillImpModel(loadModel, impModel);

			int rows = impModel.getRowCount();
			// Each sample number is cut to the part after its last character with code 47 and
			// written back silently.
			for (int i = 0; i < rows; i++) {
				String probNr = ViewModels.getValueAt(impModel, i, srcProbeNr, String.class);
				probNr = getProbNrString(probNr);
				ViewModels.silentSetValue(impModel, probNr, i, srcProbeNr);
			}

			check(impModel);
			finishLoading(impModel);

			impModel.confirm();
			ViewPanels.selectFirstRowIfExistant(getViewPanel());

		} catch (UserErrorException | IOException | SQLException exc) {
			Loggers.logHandledThrowable(logger, exc);
			JOptionPanes.showErrorDialog(Global.getMainFrame(), exc.getMessage(), "Fehler beim Einlesen", exc);
		}
	}

	/**
	 * Hook for subclasses; it runs after the check and before the model is confirmed.
	 */
	protected void finishLoading(ViewModel impModel) {
		// NOP
	}

	private void handleGlobalValues(ViewModel loadModel, int row) {
		// Objects.toString turns a missing text into "null", which matches neither global metric,
		// so such rows are ignored.
		String metric = Objects.toString(ViewModels.getValueAt(loadModel, row, "METRIC_TEXT"));
		if (METRIC_VERSION.equals(metric)) {
			myVersionField.setText("ASTERICS " + ViewModels.getValueAt(loadModel, row, "ERGEBNIS"));
		} else if (METRIC_VERFAHREN.equals(metric)) {
			verfahren = Objects.toString(ViewModels.getValueAt(loadModel, row, "ERGEBNIS"), "");
		}
	}

	private void fillImpModel(ViewModel loadModel, ViewModel dstModel) {
		// Clears the destination and both flags so that a second load does not mix with the rows
		// of the first.
		hasAlt = hasOrig = false;
		if (dstModel.getRowCount() > 0) {
			dstModel.clear();
		}

		// Maps each sample number to its destination row index, so every CSV row of the same
		// sample writes into one row.
		Map<Object, Integer> probeTable = new HashMap<>();
		int rows = loadModel.getRowCount();
		for (int row = 0; row < rows; row++) {
			String probenahme = ViewModels.getValueAt(loadModel, row, "PROBENAHME", String.class);
			if (probenahme == null) {
				handleGlobalValues(loadModel, row);
			} else {
				fillModel(loadModel, dstModel, row, probenahme, probeTable);
			}
		}
	}

	protected static final void addToMap(Map<String, FillMapDesc> map, FillMapDesc... descs) {
		for (FillMapDesc desc : descs) {
			// Key format is module + "/" + metric, for example "AD/4932"; a later descriptor with
			// the same key replaces the earlier one.
			String key = desc.getModul() + "/" + desc.getMetric();
			map.put(key, desc);
		}
	}

	protected void fillModel(ViewModel loadModel, ViewModel dstModel, int row, String pn,
			Map<Object, Integer> probTable) {
		String probNr = pn;
		// Drops everything up to and including the first character with code 58; a value without
		// that character is used whole.
		int pos = pn.indexOf(58);
		if (pos != -1) {
			probNr = pn.substring(pos + 1);
		}
		fillModel(loadModel, row, dstModel, probNr, probTable, false);
	}

	protected String getProbeTableName() {
		return "ofw_probe";
	}

	@Override
	protected String checkInvalid(Object probNr, ViewModel model, int row) throws SQLException {
		String sql = "select 1 from " + getProbeTableName() + " where prob_nr=?";
		try {
			return SqlExecutor.selectOptionalValue(getViewContext().getDataSource(), sql, Integer.class, probNr)
					.isPresent() ? null : "Probe " + probNr + " existiert nicht";
		} catch (SQLException exc) {
			logger.debug("", exc);
			return "can't execute " + sql;
		}
	}

	/**
	 * The alt flag is ignored here, so the base class always maps through origHashtable.
	 */
	protected void initFillModel(boolean alt, ViewModel dstModel) {
		hasOrig = true;
		fillHashtable = origHashtable;
	}

	protected final void fillModel(ViewModel loadModel, int rowIndex, ViewModel dstModel, String probNr,
			Map<Object, Integer> probTable, boolean alt) {
		initFillModel(alt, dstModel);
		String zkDegradationsColumn = alt ? "ALT_ZK_DEGRADATION" : "ZK_DEGRADATION";
		Integer dstRow = probTable.get(probNr);
		int row;
		// First row for this sample: a new destination row gets the sample number, the current
		// method and the degradation class taken from the ZK value of this first row; later rows
		// of the same sample do not overwrite these.
		if (dstRow == null) {
			dstRow = dstModel.insertRow();
			row = dstRow;
			AbstractColumnDesc colDesc = ViewModels.findColumnDesc(dstModel, srcProbeNr);
			Object value = colDesc.loadInitialValue(probNr);
			ViewModels.setValueAt(dstModel, value, row, srcProbeNr);
			int verfahrenIndex = dstModel.findColumn("VERFAHREN");
			if (verfahrenIndex != -1) {
				dstModel.setValueAt(verfahren, row, verfahrenIndex);
			} else {
				logMissingColumn("VERFAHREN");
			}
			colDesc = ViewModels.findColumnDesc(dstModel, zkDegradationsColumn);
			value = colDesc.loadInitialValue(ViewModels.getValueAt(loadModel, rowIndex, "ZK"));
			ViewModels.setValueAt(dstModel, value, row, zkDegradationsColumn);
			probTable.put(probNr, dstRow);
		} else {
			row = dstRow;
		}
		Boolean prb = ViewModels.getValueAt(loadModel, rowIndex, "PRB", Boolean.class);
		// Rows flagged PRB are not mapped. Their SYNTAX text is appended with a "### " prefix,
		// separated by a blank line from earlier text, so an existing "### a" plus new "b" becomes
		// "### a\n\n ### b". PRB is then set on the destination row.
		if (prb) {
			String syntax = ViewModels.getValueAt(loadModel, rowIndex, "SYNTAX", String.class);
			StringBuilder hinweise = new StringBuilder()
					.append(Strings.nullToEmpty(ViewModels.getValueAt(dstModel, row, "SYNTAX", String.class)));
			if (hinweise.length() != 0) {
				hinweise.append("\n\n ");
			}
			hinweise.append("### ").append(syntax);
			ViewModels.setValueAt(dstModel, hinweise.toString(), row, "SYNTAX");
			ViewModels.setValueAt(dstModel, Boolean.TRUE, row, "PRB");
			return;
		}
		// Rows without a module, or without both metric and metric text, only create the
		// destination row and set nothing else.
		String modul = ViewModels.getValueAt(loadModel, rowIndex, "MODUL", String.class);
		if (modul == null) {
			return;
		}
		String metric = ViewModels.getValueAt(loadModel, rowIndex, "METRIC", String.class);
		if (metric == null) {
			metric = ViewModels.getValueAt(loadModel, rowIndex, "METRIC_TEXT", String.class);
		}
		if (metric == null) {
			return;
		}
		modul = MODULE_PATTERN.matcher(modul).replaceAll("");
		// May write a water type number into the destination row and shorten the metric before the
		// key is built.
		metric = getFaunaIndexType(modul, metric, dstModel, row, alt);
		String key = modul + "/" + metric;
		FillMapDesc filMapDesc = fillHashtable.get(key);
		// Keys without a mapping are skipped silently.
		if (filMapDesc == null) {
			return;
		}

		int eDstIndex = filMapDesc.getEDstColumn() == null ? -1 : dstModel.findColumn(filMapDesc.getEDstColumn());
		if (eDstIndex != -1) {
			Object ergebnis = ViewModels.getValueAt(loadModel, rowIndex, filMapDesc.isClass() ? "ZK" : "ERGEBNIS");
			AbstractColumnDesc columnDesc = dstModel.getColumnDesc(eDstIndex);
			// For boolean columns a text result is cut at the first character with code 46, or
			// failing that at the first with code 44, so only its integer part is converted.
			if (ergebnis instanceof String && columnDesc instanceof ColumnDescBoolean) {
				String value = (String) ergebnis;
				int pos = value.indexOf(46);
				if (pos == -1) {
					pos = value.indexOf(44);
				}
				if (pos != -1) {
					ergebnis = value.substring(0, pos);
				}
			} else if (columnDesc instanceof ColumnDescKeylist
					&& (METRIC_NUTZUNG.equals(metric) || METRIC_WRRL_TYPE.equals(metric))) {
				ergebnis = handleKeylistValues(metric, ((ColumnDescKeylist) columnDesc).getKeyList(), ergebnis);
			}
			// The text "Nicht Berechnet" yields null, as does any value whose conversion throws.
			Object value = "Nicht Berechnet".equals(ergebnis) ? null : loadInitalValue(columnDesc, ergebnis);
			dstModel.setValueAt(value, row, eDstIndex);
			String spotSampleColumn = (alt ? "ALT_SPOT_SAMPLE" : "SPOT_SAMPLE");
			// Only these two exact metric texts change the spot sample flag, and they set it
			// without notifying listeners.
			if ("Potamon Typie Index (mixed sample)".equals(metric)) {
				ViewModels.setValueAtQuietly(dstModel, Boolean.FALSE, row, spotSampleColumn);
			} else if ("Potamon Typie Index (spot samples)".equals(metric)) {
				ViewModels.setValueAtQuietly(dstModel, Boolean.TRUE, row, spotSampleColumn);
			}
		} else {
			logMissingColumn(filMapDesc.getEDstColumn());
		}
		// The score comes from SCORE; a missing score column is logged only when the mapping names
		// one.
		int sDstIndex = filMapDesc.getSDstColumn() == null ? -1 : dstModel.findColumn(filMapDesc.getSDstColumn());
		if (sDstIndex != -1) {
			Object ergebnis = ViewModels.getValueAt(loadModel, rowIndex, "SCORE");
			AbstractColumnDesc colDesc = dstModel.getColumnDesc(sDstIndex);
			dstModel.setValueAt(loadInitalValue(colDesc, ergebnis), row, sDstIndex);
		} else if (filMapDesc.getSDstColumn() != null) {
			logMissingColumn(filMapDesc.getSDstColumn());
		}
		int fDstIndex = filMapDesc.getFDstColumn() == null ? -1 : dstModel.findColumn(filMapDesc.getFDstColumn());
		if (fDstIndex != -1) {
			// The overridable getMetricText supplies the value for the text column.
			Object metricText = getMetricText(metric, loadModel, rowIndex);
			AbstractColumnDesc colDesc = dstModel.getColumnDesc(fDstIndex);
			dstModel.setValueAt(loadInitalValue(colDesc, metricText), row, fDstIndex);
		} else if (filMapDesc.getFDstColumn() != null) {
			logMissingColumn(filMapDesc.getFDstColumn());
		}
	}

	private static void logMissingColumn(String columnName) {
		logger.warn("missing import column: {}", columnName);
	}

	/**
	 * Conversion errors are logged as ignored and turned into null, so one bad value never stops
	 * the import.
	 */
	private static Object loadInitalValue(AbstractColumnDesc columnDesc, Object value) {
		try {
			return columnDesc.loadInitialValue(value);
		} catch (RuntimeException exc) {
			Loggers.logIgnoredThrowable(logger, exc);
			return null;
		}
	}

	protected Object getMetricText(String metric, ViewModel loadModel, int rowIndex) {
		return ViewModels.getValueAt(loadModel, rowIndex, "METRIC_TEXT");
	}

	private Object handleKeylistValues(String metric, Keylist keylist, Object ergebnis) {
		String colname;
		if (METRIC_NUTZUNG.equals(metric)) {
			colname = "LANGNAME";
		} else if (METRIC_WRRL_TYPE.equals(metric)) {
			colname = "ASTERICS_CODE";
		} else {
			return ergebnis;
		}
		try {
			String keylistName = keylist.getKeylistName();
			// Finds the keylist number whose LANGNAME (land use) or ASTERICS_CODE (water type)
			// equals the result; with no match or a failing query the original result is kept.
			String selectCmd = "select nr from " + keylistName + " where " + colname + "=?";
			Integer key = SqlExecutor.selectOptionalValue(getViewContext(), selectCmd, Integer.class, ergebnis)
					.orElse(null);
			if (key == null) {
				return ergebnis;
			}
			return key;
		} catch (SQLException exc) {
			logger.warn("Keylist mapping failed", exc);
			return ergebnis;
		}
	}

	protected String getFaunaIndexType(String modul, String metric, ViewModel dstModel, int dstRow, boolean alt) {
		String wrrlTypNrColumn = (alt ? "ALT_DEG_WRRL_TYP_NR" : "DEG_WRRL_TYP_NR");
		// For the fauna index the code after the prefix, up to the first character with code 47,
		// is looked up as a type number. The metric is shortened to the bare prefix so every type
		// maps through one key.
		if (metric.startsWith(FIT)) {
			int fitLength = FIT.length();
			String wrrlCode = metric.substring(fitLength);
			int pos = wrrlCode.indexOf(47);
			if (pos != -1) {
				wrrlCode = wrrlCode.substring(0, pos);
			}
			ViewModels.setValueAtQuietly(dstModel, getTypNr(wrrlCode), dstRow, wrrlTypNrColumn);
			return metric.substring(0, fitLength);
		} else if (metric.startsWith(TYP10)) {
			// These two index families set a fixed type number and keep the metric unchanged.
			ViewModels.setValueAt(dstModel, 116, dstRow, wrrlTypNrColumn);
		} else if (metric.startsWith(TYP21)) {
			ViewModels.setValueAt(dstModel, 120, dstRow, wrrlTypNrColumn);
		}
		return metric;
	}

	private Integer getTypNr(String wrrlCode) {
		ViewModel model = typKeylist.getBaseModel();

		// Column positions are resolved once and cached; nrIndex is kept as a protected field for
		// subclasses.
		if (wrrlCodeIndex == -1) {
			wrrlCodeIndex = model.findColumn("WRRL_CODE");
			nrIndex = model.findColumn("NR");
		}

		if (wrrlCodeIndex == -1 || nrIndex == -1) {
			return null;
		}

		int rows = model.getRowCount();
		// Linear scan; the first row whose code equals wrrlCode wins, and no match yields null.
		for (int i = 0; i < rows; i++) {
			if (Objects.equals(wrrlCode, model.getValueAt(i, wrrlCodeIndex))) {
				return (Integer) model.getValueAt(i, nrIndex);
			}
		}
		return null;
	}

	protected String getProbNrString(String probeId) {
		// Keeps the part after the last character with code 47; without one the id is returned
		// unchanged.
		int pos = probeId.lastIndexOf(47);
		return pos != -1 ? probeId.substring(pos + 1) : probeId;
	}

	protected String getProbeAuswertungTableName() {
		return "ofw_probe_ausw";
	}

	@Override
	protected void createDstRows(ViewModel model) throws SQLException {
		// Inserts an evaluation row for each sample of the model that exists in the sample table
		// and has no evaluation row yet, so running it twice adds nothing new.
		String insertCmd = "insert into " + getProbeAuswertungTableName() + "(prob_nr) select prob_nr from "
				+ getProbeTableName() + " where " + makeWhereTerm("prob_nr", model)
				+ " and prob_nr not in (select prob_nr from " + getProbeAuswertungTableName() + ")";
		SqlExecutor.executeCmd(getViewContext(), insertCmd);
	}

	protected static final class FillMapDesc {

		private final String modul;
		private final String metric;
		private final String eDstColumn;
		private final String sDstColumn;
		private final String fDstColumn;
		private final boolean isClass;

		/**
		 * The shorter constructors fill the text column with null and isClass with false.
		 */
		public FillMapDesc(String modul, String metric, String eDstColumn, String sDstColumn) {
			this(modul, metric, eDstColumn, sDstColumn, null);
		}

		public FillMapDesc(String modul, String metric, String eDstColumn, String sDstColumn, String fDstColumn) {
			this(modul, metric, eDstColumn, sDstColumn, fDstColumn, false);
		}

		public FillMapDesc(String modul, String metric, String eDstColumn, String sDstColumn, String fDstColumn,
				boolean isClass) {
			this.modul = modul;
			this.metric = metric;
			this.eDstColumn = eDstColumn;
			this.sDstColumn = sDstColumn;
			this.isClass = isClass;
			this.fDstColumn = fDstColumn;
		}

		public FillMapDesc(String modul, String metric, String eDstColumn, String sDstColumn, boolean isClass) {
			this(modul, metric, eDstColumn, sDstColumn, null, isClass);
		}

		public final String getModul() {
			return modul;
		}

		public final String getMetric() {
			return metric;
		}

		public final String getEDstColumn() {
			return eDstColumn;
		}

		public final String getSDstColumn() {
			return sDstColumn;
		}

		public final String getFDstColumn() {
			return fDstColumn;
		}

		public final boolean isClass() {
			return isClass;
		}

	}

}
