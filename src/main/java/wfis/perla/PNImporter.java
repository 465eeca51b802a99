/*
 * Imports rows of the sampling-record view into existing PERLA_PN rows of one export. For each
 * row, handleElement looks up the local PN_NR that matches the export number, MST_NR, PNST_NR,
 * BIOK_NR and RANG. It records how the exported PN_NR maps to that local number and updates the
 * local row only when its LOCKED value is zero. Both mapping maps are keyed by the exported PN_NR
 * as text and are cleared by startNewView, so they cover only the current view. The
 * package-private getters return the live maps for use after the import.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.imports.AbstractRowImporter;
import xcnf.core.xml.XMLElementHandler;

public class PNImporter extends AbstractRowImporter {
    /**
     * Bind order is export number, MST_NR, PNST_NR, BIOK_NR, RANG, matching the arguments passed
     * in handleElement.
     */
    private static final String SELECT_PN_NR_QUERY = "select PN_NR from PERLA_PN where EXPORT_NR=? and MST_NR=? and PNST_NR=? and BIOK_NR=? and RANG=?";
    private static final String SELCT_PN_LOCK = "select LOCKED from PERLA_PN where PN_NR=?";
    /**
     * Columns of the imported row that are left out of the update of PERLA_PN.
     */
    private static final Set<String> IGNORE_COLUMNS = Set.of("HW4", "MST_NAME", "DATENQUELLE_NR", "RW4", "MST_TYP", "WRRL_TYP_NR",
                                                             "UP_KURZNAME", "GEW_NR", "UP_NR", "GCODE", "WRRL_STATUS_NR", "US_TYP",
                                                             "NUTZUNG_HMWB_NR");
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final Long exportNr;
    private final Map<String, String> pnMap = new HashMap<>();
    /**
     * Same keys as pnMap, but a locked local row maps to "DO_NOT_IMPORT" instead of to its number.
     */
    private final Map<String, String> lockedPnMap = new HashMap<>();

    public PNImporter(ViewContext context, Long exportNr) {
        super(context);
        this.exportNr = exportNr;
    }

    @Override
    public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
        super.startNewView(viewname, viewMetadata, importData);
        pnMap.clear();
        lockedPnMap.clear();
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        final Map<String, Object> dataMap = buildDataMap(element);
        final Object mstNr = dataMap.get("MST_NR");
        final Object pnstNr = dataMap.get("PNST_NR");
        final Object biokNr = dataMap.get("BIOK_NR");
        final Object exportPnNr = dataMap.get("PN_NR");
        if (mstNr != null && pnstNr != null && biokNr != null && exportPnNr != null) {
            Object rang = dataMap.get("RANG");
            // RANG is optional, so a row without it is matched against rank 1; the other four keys
            // are mandatory.
            if (rang == null) {
                rang = Integer.valueOf(1);
                logger.info("Missing RANG; use default value of 1");
            }
            try {
                final String pnNr = SqlExecutor.selectSingleValue(getViewContext(), SELECT_PN_NR_QUERY, String.class, exportNr, mstNr,
                                                                  pnstNr, biokNr, rang);
                final boolean locked = isDataLocked(pnNr);
                pnMap.put(exportPnNr.toString(), pnNr);
                // Example: exported PN_NR 17 found as local 42 always gives pnMap "17"->"42".
                // lockedPnMap gets "17"->"42" when LOCKED is 0 and "17"->"DO_NOT_IMPORT"
                // otherwise.
                lockedPnMap.put(exportPnNr.toString(), locked ? "DO_NOT_IMPORT" : pnNr);
                if (!locked) {
                    // The exported number is replaced by the local one before the update;
                    // Integer.valueOf throws an unchecked NumberFormatException if the text is not
                    // numeric.
                    dataMap.put("PN_NR", Integer.valueOf(pnNr));
                    dataMap.put("EXPORT_NR", exportNr);
                    Importers.doUpdate(getViewContext(), dataMap, "PERLA_PN", Set.of("PN_NR", "EXPORT_NR", "MST_NR", "PNST_NR", "BIOK_NR"),
                                       IGNORE_COLUMNS, getColumnNames());
                }
            } catch (SQLException exc) {
                // SQL failures surface as the handler's checked exception.
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        } else {
            throw new XMLElementHandler.XMLHandlingException(
                    "Missing key value(s) (MstNr: " + mstNr + ", PnstNr: " + pnstNr + ", BiokNr: " + biokNr + ", ExportPnNr: " + exportPnNr + ")");
        }
    }

    Map<String, String> getPnMap() {
        return pnMap;
    }

    Map<String, String> getLockedPnMap() {
        return lockedPnMap;
    }

    private boolean isDataLocked(String pnNr) throws SQLException {
        // Any non-zero LOCKED value counts as locked.
        return SqlExecutor.selectSingleValue(getViewContext(), SELCT_PN_LOCK, Integer.class, pnNr).intValue() != 0;
    }
}
