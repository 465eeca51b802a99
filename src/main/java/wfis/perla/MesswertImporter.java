/*
 * Imports measurement records from XML elements into the PERLA_MESSWERT table and decides, element
 * by element, whether to insert or update. Each element becomes a column map, which has legacy
 * values normalised and defaults filled before the unique-column query looks up an existing MW_NR.
 * If none is found, the row gets a sequence number and is merged; otherwise it is updated by
 * MW_NR. MOD_DATUM is overwritten with the current time only when a per-PROB_NR flag allows it,
 * and on update only if stored data differs. Every imported MW_NR is collected for callers.
 */
package wfis.perla;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;

import was.AbstractBioMwModel;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.imports.MappingImporter;
import xcnf.core.xml.XMLElementHandler;

class MesswertImporter extends MappingImporter {
  /**
   * MW_NR plus the unique columns; these serve as the merge key and are defaulted to null when
   * absent.
   */
  private static final Set<String> KEY_COLUMNS = Stream.concat(Stream.of("MW_NR"),
                                                               AbstractBioMwModel.UNIQUE_COLUMNS.stream())
    .collect(Collectors.toSet());
  /**
   * These columns are never written and are left out of the change comparison.
   */
  private static final Set<String> IGNORE_COLUMNS = Set.of(
    "TAXON_NAME",
    "BIOKOMPONENTE_NR",
    "SYSTEM_NR",
    "KATEGORIE_3",
    "KATEGORIE_4",
    "M_FORM",
    "T_VOLUMEN");
  private static final Set<String> KEY_COLUMNS_SET = Set.copyOf(KEY_COLUMNS);
  /**
   * Both this query and keyValuesForMWSelect stream UNIQUE_COLUMNS, so the placeholders line up
   * with the bound values.
   */
  private static final String MW_NR_SELECT = AbstractBioMwModel.UNIQUE_COLUMNS.stream()
    .map(MesswertImporter::buildWhereClause)
    .collect(Collectors.joining(" and ", "select MW_NR from PERLA_MESSWERT where ", ""));
  private static final String SEQUENCE_SELECT = "select PERLA_MESSWERT_S.nextval from dual";
  private static final String TABLE_NAME = "PERLA_MESSWERT";

  private final Set<Integer> importedMesswertNrs = new HashSet<>();
  /**
   * Caches the MOD_DATUM override flag per PROB_NR, so the database is asked at most once per
   * sample for this importer's lifetime.
   */
  private final Map<Integer, Boolean> overrideModDateMap = new HashMap<>();

  public MesswertImporter(ViewContext ctx, Map<String, String> probenMap) {
    super(ctx, probenMap, "PROB_NR");
  }

  private static Object[] keyValuesForMWSelect(final Map<String, Object> dataMap) {
    return AbstractBioMwModel.UNIQUE_COLUMNS.stream()
      .map(dataMap::get)
      .toArray();
  }

  private static String buildWhereClause(final String columnName) {
    // With nvl, a stored null and an incoming null or 0 for SUMME or ORIGINAL count as equal.
    return "SUMME".equals(columnName) || "ORIGINAL".equals(columnName) ? "nvl(" + columnName + ",0)=nvl(?,0)" : columnName + "=?";
  }

  @Override
  public void handleElement(final JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
    try {
      final Map<String, Object> dataMap = buildDataMap(element);
      // An empty element is skipped, and nothing is recorded as imported.
      if (dataMap.isEmpty()) {
        return;
      }
      mapLegacyValuesInDataMap(dataMap);
      // Defaults must come before the lookup so that every unique column has an entry, even if it
      // is null.
      addMissingValuesToDataMap(dataMap);
      Integer messwertNr = retrieveMesswertNr(dataMap);
      if (messwertNr == null) {
        handleInsert(dataMap);
      } else {
        handleUpdate(dataMap, messwertNr);
      }
      // MW_NR here is the number that handleInsert or handleUpdate has just set.
      importedMesswertNrs.add((Integer) dataMap.get("MW_NR"));
    } catch (SQLException exc) {
      throw new XMLElementHandler.XMLHandlingException(exc);
    }
  }

  protected final Set<Integer> getImportedMwNrs() {
    return Set.copyOf(importedMesswertNrs);
  }

  private static void addMissingValuesToDataMap(final Map<String, Object> dataMap) {
    Stream.of("CF", "MZB_GKL_NR", "USER_TAXA_VOLUMEN", "NEW_TAXA").forEach(columnName -> dataMap.putIfAbsent(columnName, 0));
    KEY_COLUMNS.stream().forEach(columnName -> dataMap.putIfAbsent(columnName, null));
  }

  private static void mapLegacyValuesInDataMap(final Map<String, Object> dataMap) {
    dataMap.computeIfAbsent("FREITEXT_TAXON", key -> "-");

    // DV_NR must be present and numeric. A zero forces NEW_TAXA to 1, whatever the element gave.
    if (((Number) dataMap.get("DV_NR")).intValue() == 0) {
      dataMap.put("NEW_TAXA", 1);
    }

    // The strings "true" and "false" become 1 and 0; any other value passes through unchanged.
    dataMap.computeIfPresent("NEW_TAXA", (key, value) -> {
      if ("true".equals(value)) {
        return 1;
      }
      return "false".equals(value) ? 0 : value;
    });
    // The legacy marker "x" is stored as "1".
    Stream.of("SUMME", "ORIGINAL").forEach((columnName) -> dataMap.computeIfPresent(columnName, (key, value) -> "x".equals(value) ? "1" : value));
  }

  /**
   * Extends the unique-column lookup with a condition on each remaining column. For example, a
   * null RANG adds "and RANG is null". If no stored row matches every condition, something has
   * changed.
   */
  private boolean dataHasChanged(final Map<String, Object> dataMap) throws SQLException {
    final StringBuilder query = new StringBuilder();
    final List<Object> values = new ArrayList<>();
    values.addAll(Arrays.asList(keyValuesForMWSelect(dataMap)));
    query.append(MW_NR_SELECT);
    for (final String columnName : getColumnNames()) {
      if ("MOD_DATUM".equalsIgnoreCase(columnName) || IGNORE_COLUMNS.contains(columnName) || KEY_COLUMNS_SET.contains(columnName)) {
        continue;
      }
      Object xdeValue = dataMap.get(columnName);
      query.append(" and ").append(columnName);
      if (xdeValue != null) {
        query.append("=?");
        values.add(xdeValue);
      } else {
        query.append(" is null");
      }
    }
    Optional<Integer> messwertNr = SqlExecutor.selectOptionalValue(getViewContext(), query.toString(), Integer.class, values.toArray());
    return !messwertNr.isPresent();
  }

  private void handleInsert(final Map<String, Object> dataMap) throws SQLException {
    if (overrideModDate(dataMap)) {
      dataMap.put("MOD_DATUM", new Date());
    }
    // The new number comes from the sequence before the merge, so the merge key includes it.
    dataMap.put("MW_NR", SqlExecutor.selectSingleValue(getViewContext(), SEQUENCE_SELECT, Integer.class));
    Importers.doMerge(getViewContext(), dataMap, TABLE_NAME, String.join(",", KEY_COLUMNS), IGNORE_COLUMNS);
  }

  private void handleUpdate(final Map<String, Object> dataMap, final Integer mappedMesswertNr) throws SQLException {
    final Set<String> ignoreColumns = new HashSet<>(IGNORE_COLUMNS);
    // Because of short-circuiting, the comparison query runs only when the override flag is set.
    if (overrideModDate(dataMap) && dataHasChanged(dataMap)) {
      dataMap.put("MOD_DATUM", new Date());
    } else {
      // Excluding MOD_DATUM keeps the stored modification date as it is.
      ignoreColumns.add("MOD_DATUM");
    }
    dataMap.put("MW_NR", mappedMesswertNr);
    Importers.doUpdate(getViewContext(), dataMap, TABLE_NAME, Set.of("MW_NR"), ignoreColumns, getColumnNames());
  }

  private boolean overrideModDate(final Map<String, Object> dataMap) throws SQLException {
    final Integer probNr = (Integer) dataMap.get("PROB_NR");
    final Boolean overrideModDate = overrideModDateMap.get(probNr);
    if (overrideModDate != null) {
      return overrideModDate;
    }
    final boolean overrideModDateFromDb = Importers.overrideModDatum(getViewContext(), probNr);
    overrideModDateMap.put(probNr, overrideModDateFromDb);
    return overrideModDateFromDb;
  }

  private Integer retrieveMesswertNr(final Map<String, Object> dataMap) throws SQLException {
    // Returns null when no stored row has the same unique-column values.
    return SqlExecutor.selectOptionalValue(getViewContext(), MW_NR_SELECT, Integer.class, keyValuesForMWSelect(dataMap)).orElse(null);
  }
}
