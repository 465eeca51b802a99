/*
 * Imports Phylib results from an xlsx file, a csv file or a zip of xlsx files into the panel's
 * view model, then checks the samples against the database and creates matching rows in a
 * destination table. doLoad asks for a file and runs load and then loadVersion in a cancellable
 * background task. load picks the reader by file extension, trims the sample id columns, runs the
 * inherited check and confirms the model. checkInvalid and createDstRows override base-class
 * methods, and the protected query builders and getProbeLabel let subclasses change tables and
 * wording.
 */
package was.phylib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.zip.ZipException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioStatus;

import wfis.io.CsvReader;
import wfis.io.FileReadException;
import wfis.io.XlsxImporter;
import wfis.view.panel.cmd.AbstractAuswImportPanel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.file.Files;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FileTools;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Lambdas;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

public class PhylibImportPanel extends AbstractAuswImportPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger                 = LoggerFactory.getLogger(PhylibImportPanel.class);

    private static final String DEFAULT_NAME           = "Phylib";

    private static final String DEAFULT_PROBE_NR_COLUMN_NAME = "PROBE_ID";

    private static final String DEFAULT_DST_TABLE_SYN  = "";

    /**
     * Destination table name, concatenated into the insert command and into the subqueries that
     * skip probe ids already present there.
     */
    private final String dstTable;

    protected PhylibImportPanel(final String dstTable,
                                final String name,
                                final String dstTableSyn,
                                final String dstView,
                                final String srcProbNrColumnName,
                                final String dstProbNrColumnName) {
        super(name, dstTableSyn, dstView, srcProbNrColumnName, dstProbNrColumnName);

        this.dstTable = dstTable;
    }

    /**
     * Uses the default panel name and PROBE_ID as the source sample column.
     */
    protected PhylibImportPanel(final String dstTable,
                                final String dstTableSyn,
                                final String dstView,
                                final String dstProbNrColumnName) {
        this(dstTable, DEFAULT_NAME, dstTableSyn, dstView, DEAFULT_PROBE_NR_COLUMN_NAME, dstProbNrColumnName);
    }

    /**
     * Uses PROBE_ID as both the source and the destination sample column, with an empty table
     * synonym.
     */
    protected PhylibImportPanel(final String dstTable,
                                final String name,
                                final String dstView) {
        this(dstTable, name, DEFAULT_DST_TABLE_SYN, dstView, DEAFULT_PROBE_NR_COLUMN_NAME, DEAFULT_PROBE_NR_COLUMN_NAME);
    }

    public PhylibImportPanel() {
        this("ofw_wbt_ergebnis_fl", DEFAULT_NAME, "OFW_WBT_ERGEBNIS_FL");
    }

    @Override
    protected void doLoad() {

        final ExportFileDialog myImportFileDialog = new ExportOpenFileDialog(this.getViewContext());
        // Removing the accept-all filter leaves only the xlsx, csv and zip filters, so the
        // returned path may point to any of these three types.
        myImportFileDialog.removeChoosableFileFilter(myImportFileDialog.getAcceptAllFileFilter());
        myImportFileDialog.addChoosableFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
        myImportFileDialog.addChoosableFileFilter(ExportFileDialog.CSV_FILE_FILTER);
        myImportFileDialog.addChoosableFileFilter(ExportFileDialog.ZIP_FILE_FILTER);

        final String zipFilePath = myImportFileDialog.getImportFilePath();

        if (zipFilePath == null) {
            return;
        }

        try {

            // The load runs before the version lookup, so the version field is read only after the
            // model has been filled; the cast types the lambda as a function that may throw
            // checked exceptions.
            SwingWorkers.doInBackgroundCancellable((FunctionThatThrows<Void, Void, Exception>) unused -> {
                load(Path.of(zipFilePath));
                loadVersion(this.getViewPanel().getViewModel());

                return null;
            }, ViewPanels.findWindow(this.getViewPanel()), this.getName());

        }
        catch (final ExecutionException exc) {
            // Exceptions thrown inside the background task arrive here wrapped and are passed to
            // Global.err.
            Global.err(this.getViewContext(), exc);

        }
        catch (final CancellationException exc) {
            // User Interrupt
            logger.debug("Canceled", exc);
            // After a cancel, the panel is refreshed to show the model's current state.
            this.getViewPanel().refresh();
        }
    }

    /**
     * Copies SW_VERSION from the first model row into the version field; a missing column or an
     * empty model leaves the field unchanged.
     */
    private void loadVersion(final ViewModel model) {

        final int versionIndex = model.findColumn("SW_VERSION");
        if (versionIndex == -1) {
            return;
        }
        if (model.getRowCount() == 0) {
            return;
        }
        final String version = (String) model.getValueAt(0, versionIndex);
        myVersionField.setText(version);
    }

    private static boolean isXlsxFile(final Path filePath) {
        // The dotted extension is compared case-insensitively, so report.XLSX matches.
        return ".xlsx".equalsIgnoreCase('.' + Files.fileExtensionOf(filePath));
    }

    private static void importFromXlsx(final ViewModel impModel,
                                       final Path excelFile) throws IOException {

        // Reads the sheet Ergebnisse_FAQHYD, passing each value through this converter together
        // with its column name; values in other columns are returned unchanged.
        XlsxImporter.readFileIntoModel(impModel, excelFile, "Ergebnisse_FAQHYD", (value, columnName) -> {
            final String stringValue = Objects.toString(value);

            // A non-numeric MV_BEGR_NR is treated as a short name and replaced by its NR from
            // OFW_SL_MV_BEGR, or by null when no row matches.
            if ("MV_BEGR_NR".equals(columnName) && !NumberUtils.isParsable(stringValue)) {
                // Wert muss geparst werden
                try {
                    return SqlExecutor.selectOptionalValue(impModel.getViewContext(),
                                                           "select NR from OFW_SL_MV_BEGR where KURZNAME=?",
                                                           Integer.class,
                                                           value)
                                      .orElse(null);

                }
                catch (final SQLException exc) {
                    // The converter cannot throw checked exceptions, so the SQL error is wrapped
                    // in an unchecked one.
                    throw new IllegalStateException(exc);
                }
            }

            // Whitespace-separated numbers such as 12 34 pass unchanged, as does an empty cell,
            // whose split yields no tokens. Otherwise the text is split at commas and bars, each
            // stripped name is looked up in OFW_TAXA, names without a match are dropped, and the
            // numbers are joined with spaces: Taxon A|Taxon B with DV_NR 101 and 205 becomes 101
            // 205.
            if ("DM_MASSEN".equals(columnName) &&
                !Arrays.stream(StringUtils.split(stringValue))
                       .allMatch(NumberUtils::isParsable)) {
                // Wert muss geparst werden, weil Texte vorliegen
                return Arrays.stream(StringUtils.split(stringValue, ",|"))
                             .map(StringUtils::strip)
                             .map(Lambdas.rethrowFunction(
                                     str -> SqlExecutor.selectOptionalValue(impModel.getViewContext(),
                                                                            "select DV_NR from OFW_TAXA where TAXON_NAME=?",
                                                                            Integer.class,
                                                                            str)
                                                       .orElse(null)))
                             .filter(Objects::nonNull)
                             .map(Objects::toString)
                             .collect(Collectors.joining(" "));
            }

            return value;
        });
    }

    /**
     * Only entries directly in the zip root are listed, not those in subfolders. Each regular
     * .xlsx file there is read into the same model, and a zip that holds none fails with an
     * IOException.
     */
    private static void importFromZipFile(final ViewModel impModel,
                                          final Path zipFile) throws IOException {
        // Both the zip file system and the listing stream are closed when the block ends,
        // including on error.
        try (FileSystem zipFS = createZipFileSystem(zipFile);
             var fileStream = java.nio.file.Files.list(zipFS.getPath("/"))) {

            final Path[] excelFiles = fileStream.filter(f -> java.nio.file.Files.isRegularFile(f))
                                                .filter(PhylibImportPanel::isXlsxFile)
                                                .toArray(Path[]::new);

            if (excelFiles.length == 0) {
                throw new IOException("Die Zip-Datei enthält keine Xlsx-Dateien zum Einlesen.");
            }

            for (final Path excelFile : excelFiles) {
                importFromXlsx(impModel, excelFile);
            }
        }
    }

    /**
     * Entry names are decoded as ISO-8859-1 first; if that throws a ZipException, the file is
     * reopened with FileTools' default, which the log message calls UTF-8.
     */
    private static FileSystem createZipFileSystem(final Path zipFile) throws IOException {
        try {
            return FileTools.newZipFileSystem(zipFile, StandardCharsets.ISO_8859_1);
        }
        catch (final ZipException zipException) {
            // try UTF-8
            logger.debug("use UTF-8 fallback for file {}", zipFile.getFileName());
            logger.debug("", zipException);
            return FileTools.newZipFileSystem(zipFile);
        }
    }

    private static void importFromCsv(final ViewModel impModel, final Path csvFile)
            throws FileReadException, IOException {

        // Columns 0 through SW_VERSION are mapped by identical name, so SW_VERSION must be the
        // last column to read. If it is missing, findColumn returns -1, the arrays are empty and
        // no column is mapped.
        final int versionIndex = impModel.findColumn("SW_VERSION");

        final String[] srcColumns = new String[versionIndex + 1];
        final String[] dstColumns = new String[versionIndex + 1];

        for (int column = 0; column < srcColumns.length; ++column) {
            srcColumns[column] = impModel.getColumnDesc(column).columnName;
            dstColumns[column] = impModel.getColumnDesc(column).columnName;
        }

        final CsvReader reader = new CsvReader(impModel.getViewContext());
        reader.setFilePath(csvFile);
        reader.setViewModel(impModel);
        reader.setColumnMap(srcColumns, dstColumns);
        reader.read();
    }

    /**
     * Removes a trailing .0, so 4711.0 becomes 4711, while 4711.5 and null stay as they are; the
     * new value is set quietly.
     */
    private static void convertPointZeroDecimalStringToIntegerString(final ViewModel viewModel,
                                                                     final String... columnNames) {
        for (int row = 0; row < viewModel.getRowCount(); ++row) {
            for (final String columnName : columnNames) {
                final String value = ViewModels.getValueAt(viewModel, row, columnName, String.class);
                if (StringUtils.endsWith(value, ".0")) {
                    ViewModels.setValueAtQuietly(viewModel, value.substring(0, value.length() - 2), row, columnName);
                }
            }
        }
    }

    private void load(final Path filePath) throws IOException, FileReadException, SQLException {

        final ViewModel impModel = this.getViewPanel().getViewModel();

        final String fileExtension = '.' + Files.fileExtensionOf(filePath);
        if (".zip".equalsIgnoreCase(fileExtension)) {
            importFromZipFile(impModel, filePath);
        }
        else if (".xlsx".equalsIgnoreCase(fileExtension)) {
            importFromXlsx(impModel, filePath);
        }
        else {
            importFromCsv(impModel, filePath);
        }
        // This way an MST_ID read as 4711.0 equals the text 4711 that checkInvalid builds from the
        // database number.
        convertPointZeroDecimalStringToIntegerString(impModel, "PROBE_ID", "MST_ID");

        this.check(impModel);
        impModel.confirm();
        ViewPanels.selectFirstRowIfExistant(this.getViewPanel());
    }

    /**
     * Doubling single quotes keeps the id a single SQL literal: O'B becomes 'O''B'.
     */
    protected String getQueryForCheckInvalid(final Object probNr) {
        return "select kombi_nr,prob_status_nr,mst_nr from gew_kombi_probe where kombi_nr='" +
               StringUtils.replace(Objects.toString(probNr), "'", "''") + "'";
    }

    protected String getProbeLabel() {
        return "Kombi-Probe ";
    }

    @Override
    protected String checkInvalid(final Object probNr, final ViewModel model, final int row)
            throws SQLException {

        // Returns an error text for the row, or null when the sample may be imported; the query
        // yields three columns: kombi_nr, status and mst_nr.
        final String sqlQuery = getQueryForCheckInvalid(probNr);

        try {
            final String probe = getProbeLabel();

            final List<Object[]> phylibResults = SqlExecutor.selectModelAsList(this.getViewContext(),
                                                                               sqlQuery,
                                                                               3);
            // Exactly one sample row is required; none or several produce a message.
            if (phylibResults.isEmpty()) {
                return probe + probNr + " existiert nicht";

            }
            else if (phylibResults.size() > 1) {

                return probe + probNr + " hat mehr als 1 Phylib-Ergebnis";

            }
            else {
                final Object[] phylibResult = phylibResults.get(0);
                final Long mstNr  = ((Number) phylibResult[2]).longValue();
                final String importMstNr = ViewModels.getValueAt(model, row, "MST_ID", String.class);

                // On GEQUA systems the MST_ID comparison is skipped; elsewhere the imported text
                // must equal the database number, so 4711 matches but 04711 does not.
                if ((XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA)
                    && !Objects.equals(mstNr.toString(), importMstNr)) {
                    return probe + probNr + ": importierte Mst.-Nr. " + importMstNr + " != Mst.-Nr. " + mstNr + " in " +
                           probe;

                }

                final int statusNr = ((Number) phylibResult[1]).intValue();
                // A status number of 3 or higher blocks the import, and the message shows the
                // status text from BioStatus.
                if (statusNr >= 3) {
                    return "Import im Zustand '" + BioStatus.getStatusText(this.getViewContext(),
                                                                    Integer.valueOf(statusNr)) +
                           "' nicht erlaubt";

                }
            }
        }
        catch (final SQLException exc) {
            // A failed query is logged and reported as the row's error text instead of being
            // thrown.
            logger.error("", exc);
            return "can't execute " + sqlQuery;
        }

        return null;
    }

    /**
     * Selects mst_nr and kombi_nr for the where term, leaving out ids already in the destination
     * table so that no row is inserted twice.
     */
    protected String getExistingKombiProbenQuery(final String whereTerm) {
        return "select mst_nr,kombi_nr from gew_kombi_probe where " + whereTerm +
               " and kombi_nr not in (select probe_id from " + dstTable + ")";
    }

    protected String getExistingProbenQuery(final String whereTerm) {
        return "select mst_nr,prob_nr from ofw_probe where " + whereTerm
               + " and prob_nr not in (select probe_id from " + dstTable + ")";
    }

    @Override
    protected void createDstRows(final ViewModel model)
            throws SQLException {

        // The column list expects the appended select to deliver the mst id first and the probe id
        // second, as both query builders do.
        final String insertCmd  = "insert into " + this.dstTable + "(mst_id,probe_id)";

        // Combined samples are tried first; single samples from ofw_probe are inserted only when
        // that insert reports no rows.
        if (SqlExecutor.executeCmd(this.getViewContext(),
                                   insertCmd + getExistingKombiProbenQuery(makeWhereTerm("kombi_nr", model)))
            > 0) {
            // Kombi-Proben angelegt, Einzelproben nicht mehr nötig
            return;
        }
        SqlExecutor.executeCmd(this.getViewContext(), insertCmd + getExistingProbenQuery(makeWhereTerm("prob_nr", model)));
    }

    @Override
    protected boolean checkVersion() {

        // A typed version takes precedence; an empty field falls back to SW_VERSION in the first
        // model row. The method always returns false.
        final String version = myVersionField.getText().trim();
        if (version.isEmpty()) {
            final ViewModel impModel     = this.getViewPanel().getViewModel();
            final int       versionIndex = impModel.findColumn("SW_VERSION");
            if (versionIndex != -1) {
                myVersion = (String) impModel.getValueAt(0, versionIndex);
            }
        }
        else {
            myVersion = version;
        }
        return false;
    }

    @Override
    protected String getLoadButtonLabel() {
        return "Importdatei öffnen";
    }

    @Override
    protected String getImportButtonLabel() {
        return "Daten einlesen";
    }

    protected final String getDestinationTable() {
        return dstTable;
    }
}
