/*
 * Writes each imported XDE document element into PERLA_ZT_PROBE_DOCUMENT and PERLA_DOCUMENT from
 * one data map. handleElement builds the map and asks documentExists whether the
 * PROB_NR/DOCUMENT_ID pair is already linked. It then either updates or merges both tables, always
 * the link table first. Each table gets its own set of ignored columns so that one map can feed
 * both. Any SQLException from these steps is rethrown as an XMLHandlingException.
 */
package wfis.perla;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.imports.MappingImporter;
import xcnf.core.xml.XMLElementHandler;

/**
 * Datenabbildungen für PERLA_ZT_PROBE_DOCUMENT und PERLA_DOCUMENT werden
 * extra behandelt: Besteht die Dokumentenreferenz bereits in
 * PERLA_ZT_PROBE_DOCUMENT, werden die Datensätze aktualisiert, sonst
 * werden sie gemergt.
 */
public final class DocumentImporter extends MappingImporter {

    private static final Set<String> IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT = Set.of(
            "IMPORT_PATH",
            "IMPORT_FILENAME"
    );
    /**
     * These columns belong to the sample link, not to the document itself, so PERLA_DOCUMENT is
     * written keyed by DOCUMENT_ID alone.
     */
    private static final Set<String> IGNORE_COLUMNS_PERLA_DOCUMENT = Set.of(
            "PROB_NR",
            "LFDNR",
            "DV_NR",
            "FREITEXT_TAXON",
            "DOCUMENT_ANNOTATION_NR",
            "BEMERKUNG"
    );

    private static final String DOCUMENT_EXISTS_QUERY =
            "select count(*) from PERLA_ZT_PROBE_DOCUMENT where prob_nr=? and document_id=?";

    public DocumentImporter(ViewContext ctx, Map<String, String> probenMap) {
        super(ctx, probenMap, "PROB_NR");
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        try {
            final Map<String, Object> dataMap = buildDataMap(element);
            // An element that yields no data is skipped without querying the database.
            if (dataMap.isEmpty()) {
                return;
            }
            if (documentExists(dataMap)) {
                // On the update path, rows are matched on the key sets and getColumnNames limits
                // which columns are written; the merge path instead passes the keys as a
                // comma-separated string.
                Importers.doUpdate(getViewContext(), dataMap, "PERLA_ZT_PROBE_DOCUMENT",
                        Set.of("PROB_NR", "DOCUMENT_ID"), IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT, getColumnNames());
                Importers.doUpdate(getViewContext(), dataMap, "PERLA_DOCUMENT", Set.of("DOCUMENT_ID"),
                        IGNORE_COLUMNS_PERLA_DOCUMENT, getColumnNames());
            } else {
                Importers.doMerge(getViewContext(), dataMap, "PERLA_ZT_PROBE_DOCUMENT", "PROB_NR,DOCUMENT_ID",
                        IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT);
                Importers.doMerge(getViewContext(), dataMap, "PERLA_DOCUMENT", "DOCUMENT_ID",
                        IGNORE_COLUMNS_PERLA_DOCUMENT);
            }
        } catch (final SQLException exc) {
            throw new XMLElementHandler.XMLHandlingException(exc);
        }
    }

    private boolean documentExists(final Map<String, Object> dataMap) throws SQLException {
        return SqlExecutor.selectSingleValue(getViewContext(),
                DOCUMENT_EXISTS_QUERY,
                Integer.class,
                dataMap.get("PROB_NR"),
                dataMap.get("DOCUMENT_ID")) != 0;
    }
}
