/*
 * Imports sample rows into existing PERLA_PROBE rows. Each row's exported PN_NR is translated
 * through the pnMap passed in. The local PROB_NR is then found by biocomponent, order, sampling
 * site and that PN, and the row is updated only when LOCKED is zero. Independently, three maps
 * keyed by the exported PROB_NR text record the local number, or "DO_NOT_IMPORT" when the photo,
 * taxa or result lock is set. The package-private getters return these maps after the import.
 */
package wfis.perla;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.imports.AbstractRowImporter;
import xcnf.core.xml.XMLElementHandler;

public final class ProbenImporter extends AbstractRowImporter {
    /**
     * Bind order is M_BIOKOMPONENTE, AUFTRAG_NR, PNST_NR, then the local PN_NR.
     */
    private static final String PROBEN_QUERY =
            "select " + "PROB_NR from PERLA_PROBE where M_BIOKOMPONENTE=? and AUFTRAG_NR=? and PNST_NR=? and PN_NR=?";
    private static final Set<String> IGNORE_COLUMNS = Set.of("US_TYP", "VORSCHRIFT_NR", "MST_NAME", "MST_NR", "NUTZUNG_HMWB_NR", "DATUM",
                                                             "WRRL_TYP_NR", "AUFTRAG", "GEW_NR", "PNST", "GCODE", "DIMENSION_NR",
                                                             "WRRL_STATUS_NR");
    /**
     * isLocked replaces $LOCK with a lock column name.
     */
    private static final String SELECT_PROBE_LOCK = "select $LOCK from PERLA_PROBE where PROB_NR=?";
    private final Map<String, String> fotoProbenMap = new HashMap<>();
    private final Map<String, String> messwertProbenMap = new HashMap<>();
    private final Map<String, String> ergebnissProbenMap = new HashMap<>();
    /**
     * Keys are exported PN_NR values as text; values are used as the local PN_NR.
     */
    private final Map<String, String> pnMap;

    public ProbenImporter(ViewContext ctx, Map<String, String> pnMap) {
        super(ctx);
        this.pnMap = pnMap;
    }

    @Override
    public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
        super.startNewView(viewname, viewMetadata, importData);
        // Only the photo map is cleared for each view; the other two maps keep entries from
        // earlier views.
        fotoProbenMap.clear();
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        final Map<String, Object> dataMap = buildDataMap(element);
        final Object biokomponente = dataMap.get("M_BIOKOMPONENTE");
        final Object auftrag = dataMap.get("AUFTRAG_NR");
        final Object pnst = dataMap.get("PNST_NR");
        final Object exportProbNr = dataMap.get("PROB_NR");
        final Object exportPnNr = dataMap.get("PN_NR");
        // Null when PN_NR is absent or was not mapped, which leads to the missing-key error below.
        final Object mappedPn = exportPnNr != null ? pnMap.get(exportPnNr.toString()) : null;
        if (biokomponente != null && auftrag != null && pnst != null && exportProbNr != null && mappedPn != null) {
            try {
                final String probeNr = SqlExecutor.selectSingleValue(getViewContext(), PROBEN_QUERY, String.class, biokomponente, auftrag, pnst,
                                                                     mappedPn);
                // The three maps follow their own lock columns, not LOCKED. A sample with LOCKED 1
                // and TAXA_LOCKED 0 still maps to its number in messwertProbenMap, while its own
                // row is not updated.
                fotoProbenMap.put(exportProbNr.toString(), isFotoLocked(probeNr) ? "DO_NOT_IMPORT" : probeNr);
                messwertProbenMap.put(exportProbNr.toString(), isMesswertLocked(probeNr) ? "DO_NOT_IMPORT" : probeNr);
                ergebnissProbenMap.put(exportProbNr.toString(), isErgebnisLocked(probeNr) ? "DO_NOT_IMPORT" : probeNr);
                if (!isProbeLocked(probeNr)) {
                    dataMap.put("PROB_NR", Integer.valueOf(probeNr));
                    dataMap.put("PN_NR", mappedPn.toString());
                    // PROB_NR and PN_NR now hold local numbers; the four identifying columns are
                    // passed along with IGNORE_COLUMNS.
                    Importers.doUpdate(getViewContext(), dataMap, "PERLA_PROBE", Set.of("PROB_NR", "AUFTRAG_NR", "PNST_NR", "M_BIOKOMPONENTE"),
                                       IGNORE_COLUMNS, getColumnNames());
                }
            } catch (SQLException exc) {
                // SQL failures surface as the handler's checked exception.
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        } else {
            throw new XMLElementHandler.XMLHandlingException("Missing key value(s) (Biokomponente: " + biokomponente + ", Auftrag: " + auftrag
                                                             + ", PNST: " + pnst + ", ExportProbNr: " + exportProbNr + ", Mapped PN-Nr: " + mappedPn
                                                             + ")");
        }
    }

    Map<String, String> getFotoProbenMap() {
        return fotoProbenMap;
    }

    Map<String, String> getMesswertProbenMap() {
        return messwertProbenMap;
    }

    Map<String, String> getErgebnissProbenMap() {
        return ergebnissProbenMap;
    }

    /**
     * Builds a query such as "select TAXA_LOCKED from PERLA_PROBE where PROB_NR=?", and a non-zero
     * value counts as locked. lockName is only ever one of the four literals used below.
     */
    private boolean isLocked(String lockName, String probeNr) throws SQLException {
        return SqlExecutor.selectSingleValue(getViewContext(), SELECT_PROBE_LOCK.replace("$LOCK", lockName), Integer.class, probeNr).intValue() != 0;
    }

    private boolean isProbeLocked(String probeNr) throws SQLException {
        return isLocked("LOCKED", probeNr);
    }

    private boolean isFotoLocked(String probeNr) throws SQLException {
        return isLocked("FOTO_LOCKED", probeNr);
    }

    private boolean isMesswertLocked(String probeNr) throws SQLException {
        return isLocked("TAXA_LOCKED", probeNr);
    }

    private boolean isErgebnisLocked(String probeNr) throws SQLException {
        return isLocked("RESULT_LOCKED", probeNr);
    }
}
