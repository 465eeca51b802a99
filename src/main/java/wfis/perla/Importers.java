/*
 * Loads the data of an exchange zip archive into the database, and builds parameterized UPDATE and
 * MERGE statements from a map of column names to values. The zip is opened as a file system and a
 * variant-specific folder inside it is located. importData reads probe-taking rows first, then
 * probes, then the optional measurement, physiography, result and document tables. Each later step
 * uses a number mapping produced by an earlier one, so the order matters. readAuftragMetadata and
 * importAuftrag read PERLA_EXPORT from a second folder of the same archive. isOracle picks between
 * Oracle syntax and CAST-typed placeholders, and between the two PerlaLosHelper implementations.
 */
package wfis.perla;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.FileTools;
import xcnf.core.view.xde.imports.ColumnValuesReader;
import xcnf.core.view.xde.imports.ColumnValuesRowImporter;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;

public final class Importers {
  /**
   * Separator for key conditions, shared by doUpdate and buildMergeStatement.
   */
  private static final String AND = " AND ";

  private Importers() {
  }

  /**
   * Builds "UPDATE t SET a=?,b=? WHERE k=?" and binds the SET values first, then the non-null key
   * values. The values are added in the same order as their placeholders. Example: columnNames
   * {A,B,K}, keyColumns {K}, map A=1, B=null, K=5 gives "UPDATE T SET A=?,B=? WHERE K=?" with [1,
   * null, 5]. Columns that are ignored or are keys never appear in SET.
   */
  public static void doUpdate(final ViewContext ctx, Map<String, Object> dataMap, String tableName, Set<String> keyColumns, Set<String> ignoreColumns, Set<String> columnNames) throws SQLException {
    List<Object> values = new ArrayList<>();
    final String columns = columnNames.stream()
      .filter(columnName -> !ignoreColumns.contains(columnName) && !keyColumns.contains(columnName))
      .map(columnName -> {
        // The value is collected as a side effect of map. This lines up with the placeholder order
        // because the stream is sequential and joins in encounter order.
        values.add(dataMap.get(columnName));
        return columnName + "=?";
      })
      .collect(Collectors.joining(","));
    String whereClause = keyColumns.stream()
      .map(keyColumn -> {
        final Object value = dataMap.get(keyColumn);
        if (value != null) {
          values.add(value);
        }
        // A null key becomes "is null" and binds no parameter, because "=?" bound to NULL matches
        // no row in SQL.
        return keyColumn + (value == null ? " is null" : "=?");
      })
      .collect(Collectors.joining(AND));
    final String updateStatement = "UPDATE " + tableName + " SET " + columns + " WHERE " + whereClause;
    SqlExecutor.executeCmd(ctx, updateStatement, values.toArray());
  }

  /**
   * Collects every non-ignored entry of dataMap, in the map's own iteration order. It returns
   * without running anything when no columns are left. keyColumns is a comma-separated list of
   * names. buildMergeStatement walks the same map with the same ignore set, so its placeholders
   * come out in the order of the values gathered here.
   */
  public static void doMerge(final ViewContext ctx, final Map<String, Object> dataMap, final String tableName, final String keyColumns, final Set<String> ignoreColumns) throws SQLException {
    final StringBuilder columns = new StringBuilder();
    final List<Object> values = new ArrayList<>();
    for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
      if (ignoreColumns.contains(entry.getKey())) {
        continue;
      }
      columns.append(entry.getKey()).append(',');
      values.add(entry.getValue());
    }
    if (columns.length() == 0) {
      return;
    }
    // Drops the trailing comma.
    columns.setLength(columns.length() - 1);
    final String mergeStatement = buildMergeStatement(dataMap, ignoreColumns, tableName, columns.toString(), keyColumns, isOracle(ctx));
    SqlExecutor.executeCmd(ctx, mergeStatement, values.toArray());
  }

  /**
   * Produces "MERGE INTO T USING (select ? A,? K from dual) val on (T.K=val.K) when matched then
   * update set T.A=val.A when not matched then insert (A,K) values(val.A,val.K)". Keys whose map
   * value is null are compared with "T.K is null". Key columns are never updated. The whole update
   * branch is left out when every remaining column is a key.
   */
  private static String buildMergeStatement(final Map<String, Object> dataMap,
                                            final Set<String> ignoreColumns,
                                            final String tableName,
                                            final String columns,
                                            final String keyColumns,
                                            final boolean isOracle) {
    // A repeated name in keyColumns makes Set.of throw IllegalArgumentException.
    final Set<String> keySet = Set.of(keyColumns.split(","));
    final String keyCompareStatement = keySet.stream()
      .map(key -> tableName + "." + key + (dataMap.get(key) != null ? "=val." + key : " is null"))
      .collect(Collectors.joining(AND));
    final StringBuilder dualStatementColumns = new StringBuilder();
    final StringBuilder updateColumnStatements = new StringBuilder();
    final StringBuilder insertColumns = new StringBuilder();
    for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
      final String key = entry.getKey();
      if (ignoreColumns.contains(key)) {
        continue;
      }
      // Each column becomes a placeholder aliased to its own name, so that val.<column> can refer
      // to it in the ON, UPDATE and INSERT parts.
      addValuePlaceholder(dualStatementColumns, entry.getValue(), isOracle);
      dualStatementColumns.append(key).append(',');
      if (!keySet.contains(key)) {
        updateColumnStatements.append(tableName).append('.').append(key).append("=val.").append(key).append(',');
      }
      insertColumns.append("val.").append(key).append(',');
    }
    // doMerge has already ensured at least one column, so this builder and insertColumns are never
    // empty when they are trimmed.
    dualStatementColumns.setLength(dualStatementColumns.length() - 1);
    if (updateColumnStatements.length() > 0) {
      updateColumnStatements.setLength(updateColumnStatements.length() - 1);
    }
    insertColumns.setLength(insertColumns.length() - 1);
    return "MERGE INTO " + tableName + " USING (select " + dualStatementColumns + " from dual)"
     + " val on (" + keyCompareStatement + ")"
     + (updateColumnStatements.length() > 0 ? " when matched then update set " + updateColumnStatements : "")
     + " when not matched then insert (" + columns + ") values(" + insertColumns + ")";
  }

  /**
   * On Oracle a bare "?" is bound. Elsewhere the parameter is wrapped in a CAST whose SQL type
   * comes from the Java class of the value.
   */
  private static void addValuePlaceholder(final StringBuilder dualStatementColumns, final Object value, final boolean isOracle) {
    if (isOracle) {
      dualStatementColumns.append("? ");
    } else {
      dualStatementColumns.append("CAST(? as ").append(castTypeFor(value)).append(')');
    }
  }

  /**
   * Maps java.sql.Date to DATE, Integer to INT, and Double or Long to DECIMAL. Anything else,
   * including null, becomes VARCHAR.
   */
  private static String castTypeFor(final Object value) {
    if (value instanceof Date) {
      return "DATE";
    } else if (value instanceof Integer) {
      return "INT";
    } else if (value instanceof Double || value instanceof Long) {
      return "DECIMAL";
    }
    return "VARCHAR";
  }

  /**
   * Returns null in every case. If the archive has no folder for this variant's export, nothing is
   * imported. IOException and SQLException are wrapped in ImportException. The zip file system is
   * closed by try-with-resources, even on failure.
   */
  public static Void importData(final ViewContext ctx, final Path importPath, final Long exportNr, final Variants.Variant variant) throws ViewDataImport.ImportException {
    try (FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
      final Path inDirectory = zipFS.getPath("/", DataTransfers.getPerlaExportFolderFor(variant));
      if (!Files.exists(inDirectory)) {
        return null;
      }
      importData(ctx, inDirectory, exportNr);
    } catch (IOException | SQLException exc) {
      throw new ViewDataImport.ImportException(exc);
    }
    return null;
  }

  /**
   * The export numbers already in the database are read before the archive's PERLA_EXPORT is
   * parsed. For each column, only the last value read is kept. exportWasPresent is true only when
   * such a number exists and is already stored. The last flag of ImportedExport says whether the
   * variant's import folder also exists in this archive. A non-numeric EXPORT_NR makes
   * Long.valueOf throw NumberFormatException.
   */
  public static ImportedExport readAuftragMetadata(final Path importPath, final ViewContext ctx, final Variants.Variant variant) throws IOException, SQLException {
    try (FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
      final Path inDirectory = zipFS.getPath("/", DataTransfers.getFisExportFolderFor(variant));
      final List<Long> existingExportNrs = SqlExecutor.selectList(ctx, "select EXPORT_NR from PERLA_EXPORT", Long.class);
      ColumnValuesReader importer = new ColumnValuesReader("EXPORT_NR", "PERLA_VERSION");
      new ViewDataImport(importer).read(inDirectory, "PERLA_EXPORT");
      final Optional<String> mostRecentExportNr = importer.getLastColumnValueFor("EXPORT_NR");
      final boolean exportWasPresent = mostRecentExportNr.isPresent() && existingExportNrs.contains(Long.valueOf(mostRecentExportNr.get()));
      return ImportedExport.of(mostRecentExportNr.orElse(null), importer.getLastColumnValueFor("PERLA_VERSION").orElse(null), exportWasPresent, Files.exists(zipFS.getPath("/", DataTransfers.getPerlaExportFolderFor(variant))));
    }
  }

  /**
   * Writes PERLA_EXPORT rows from the archive. It then generates probes for the last EXPORT_NR
   * read and stores the archive's file name on that export row. If no EXPORT_NR was read,
   * Optional.get throws NoSuchElementException.
   */
  public static Void importAuftrag(final Path importPath, final ViewContext ctx, final Variants.Variant variant) throws IOException, SQLException {
    try (FileSystem fisFS = FileTools.newZipFileSystem(importPath)) {
      final Path fisDirectory = fisFS.getPath("/", DataTransfers.getFisExportFolderFor(variant));
      ColumnValuesRowImporter importer = new ColumnValuesRowImporter(ctx, "EXPORT_NR");
      new ViewDataImport(importer).read(fisDirectory, "PERLA_EXPORT");
      final Long exportNr = Long.valueOf(importer.getLastColumnValueFor("EXPORT_NR").get());
      getDBMSCompatiblePerlaLosHelper(ctx).generateProben(ctx, exportNr);
      final String addImportPathSql = "UPDATE PERLA_EXPORT SET FILENAME=? WHERE EXPORT_NR=?";
      SqlExecutor.executeCmd(ctx, addImportPathSql, importPath.getFileName().toString(), exportNr);
    }
    return null;
  }

  /**
   * Any database that does not report itself as Oracle gets the H2 helper.
   */
  private static PerlaLosHelper getDBMSCompatiblePerlaLosHelper(final ViewContext ctx) throws SQLException {
    return isOracle(ctx) ? OraclePerlaLosHelper.getSingleton() : H2PerlaLosHelper.getSingleton();
  }

  /**
   * True when the probe has at least one row in perla_messwert, perla_probe_ausw or
   * perla_wbt_ergebnis_fl. The same probNr is bound three times, once for each branch of the
   * union, and the count covers all three.
   */
  static boolean overrideModDatum(final ViewContext ctx, final Integer probNr) throws SQLException {
    return SqlExecutor.selectSingleValue(ctx,
                                         "select count(*) from "
                                            + "(select 1 from perla_probe probe, perla_messwert mw where probe.prob_nr=? and probe.prob_nr=mw.prob_nr "
                                            + "union all "
                                            + "select 1 from perla_probe probe,  perla_probe_ausw ausw where probe.prob_nr=? and probe.prob_nr=ausw.prob_nr "
                                            + "union all "
                                            + "select 1 from perla_probe probe, perla_wbt_ergebnis_fl ausw where probe.prob_nr=? and probe.prob_nr=ausw.prob_nr)",
                                         Integer.class, probNr, probNr, probNr).intValue() != 0;
  }

  /**
   * PERLA_PROBENAHME must be read first, because its importer supplies the mapping of probe-taking
   * numbers. The probe importer uses that mapping and in turn supplies separate maps for
   * measurements, results and photos. Each optional table is read only if its XML file exists.
   */
  private static void importData(final ViewContext ctx, final Path inDirectory, final Long exportNr) throws ViewDataImport.ImportException, SQLException {
    PNImporter pnImporter = new PNImporter(ctx, exportNr);
    new ViewDataImport(pnImporter).read(inDirectory, "PERLA_PROBENAHME");
    ProbenImporter probenImporter = new ProbenImporter(ctx, pnImporter.getPnMap());
    new ViewDataImport(probenImporter).read(inDirectory, "PERLA_PROBE_EXPORT");

    if (Files.exists(inDirectory.resolve("PERLA_MESSWERT_EXPORT.xml"))) {
      // Non-Oracle databases use PerlaMesswertImporter, which is assignable to MesswertImporter.
      final MesswertImporter messwertImporter = isOracle(ctx)
                                                ? new MesswertImporter(ctx, probenImporter.getMesswertProbenMap())
                                                : new PerlaMesswertImporter(ctx, probenImporter.getMesswertProbenMap());
      new ViewDataImport(messwertImporter).read(inDirectory, "PERLA_MESSWERT_EXPORT");
    }

    if (Files.exists(inDirectory.resolve("PERLA_PHYSIOGRAFIE_FL.xml"))) {
      ViewDataImports.buildMappingImport(ctx, pnImporter.getLockedPnMap(), "PN_NR").read(inDirectory, "PERLA_PHYSIOGRAFIE_FL");
    }

    if (Files.exists(inDirectory.resolve("PERLA_PHYSIOGRAFIE_ST.xml"))) {
      ViewDataImports.buildMappingImport(ctx, pnImporter.getLockedPnMap(), "PN_NR").read(inDirectory, "PERLA_PHYSIOGRAFIE_ST");
    }

    if (Files.exists(inDirectory.resolve("PERLA_PROBE_AUSW_ZOO.xml"))) {
      // Before the file is read, removes the PERLA_PROBE_AUSW rows of this export's probes whose
      // RESULT_LOCKED is null or 0. Rows of locked probes are kept.
      SqlExecutor.executeCmd(ctx, "delete from PERLA_PROBE_AUSW "
                                  + "where PROB_NR in (select PROB_NR from PERLA_PROBE p, PERLA_PN pn where p.PN_NR=pn.PN_NR and pn.EXPORT_NR=? and coalesce(RESULT_LOCKED,0)=0)", exportNr);
      ViewDataImports.buildMappingImport(ctx, probenImporter.getErgebnissProbenMap(), "PROB_NR")
        .read(inDirectory, "PERLA_PROBE_AUSW_ZOO");
    }

    if (Files.exists(inDirectory.resolve("PERLA_WBT_ERGEBNIS_FL.xml"))) {
      // Same cleanup as for PERLA_PROBE_AUSW, applied to PERLA_WBT_ERGEBNIS_FL.
      SqlExecutor.executeCmd(ctx, "delete from PERLA_WBT_ERGEBNIS_FL "
                                  + "where PROB_NR in (select PROB_NR from PERLA_PROBE p, PERLA_PN pn where p.PN_NR=pn.PN_NR and pn.EXPORT_NR=? and coalesce(RESULT_LOCKED,0)=0)", exportNr);
      ViewDataImports.buildMappingImport(ctx, probenImporter.getErgebnissProbenMap(), "PROB_NR").read(inDirectory, "PERLA_WBT_ERGEBNIS_FL");
    }

    if (Files.exists(inDirectory.resolve("PERLA_ZT_PROBE_DOCUMENT_EXPORT.xml"))) {
      final DocumentImporter documentImporter = new DocumentImporter(ctx, probenImporter.getFotoProbenMap());
      new ViewDataImport(documentImporter).read(inDirectory, "PERLA_ZT_PROBE_DOCUMENT_EXPORT");
    }
  }

  /**
   * Opens and closes a separate connection on each call. Because doMerge calls it, every merge
   * costs one extra connection. The product name is compared without regard to case.
   */
  private static boolean isOracle(final ViewContext ctx) throws SQLException {
    try (Connection conn = ctx.getDataSource().getConnection()) {
      return "Oracle".equalsIgnoreCase(conn.getMetaData().getDatabaseProductName());
    }
  }
}
