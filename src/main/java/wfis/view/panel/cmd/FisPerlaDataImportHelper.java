/*
 * Moves one PERLA sample at a time into the FIS tables through an order of calls the code depends
 * on. recordImport stores a PERLA_IMPORT row and returns the reference text that the transfers
 * later write as status.importRef into IMPORT_REF. ensureProbenahme makes sure exactly one
 * matching GEW_PROBENAHME row exists, and the physiography and sample transfers look that row up
 * again. transferProbe records the FIS sample number in fisProbNrs, and the measured-value,
 * document and result transfers need that entry. Most copies go through copy, which builds one
 * insert-select from the columns both tables share; each cleanup is a single delete keyed by the
 * number passed in.
 */
package wfis.view.panel.cmd;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Transfers imported PERLA data into the FIS tables: the sampling event (GEW_PROBENAHME, found by site and date or
 * made), its physiography (OFW_PHYSIOGRAFIE_FL/ST), the sample (OFW_PROBE, replacing one of the same sampling point
 * and organism group), its taxa (OFW_MESSWERT), documents (OFW_ZT_PROBE_DOCUMENT), MZB result (OFW_PROBE_AUSW) and
 * PHYLIB result (OFW_WBT_ERGEBNIS_FL); columns of the same name are copied. Everything transferred carries the
 * reference of the import (PERLA_IMPORT), by which "Importierte Daten löschen" removes it again. The cleanups remove
 * the PERLA rows that nothing refers to any more.
 */
final class FisPerlaDataImportHelper implements PerlaDataImportHelper {

    /**
     * Subquery from a PERLA sample number to its PERLA sampling event. Every statement that
     * splices it in must bind the PERLA sample number at this ?, as gewPnNrs does with
     * perlaProbNr.
     */
    private static final String PN_OF_PROBE = "(select PN_NR from PERLA_PROBE where PROB_NR=?)";

    /** PERLA sample number to FIS sample number of this session's transfers. */
    private final Map<Long, Long> fisProbNrs = new HashMap<>();

    /**
     * Draws the next PERLA_IMPORT_S number and builds the reference as PERLA export/import; for
     * example, export 12 and import 40 give PERLA 12/40. It then inserts the PERLA_IMPORT row
     * stamped with the current timestamp.
     */
    @Override
    public String recordImport(ViewContext context, Long perlaProbNr) throws SQLException {
        Long exportNr = SqlExecutor.selectSingleValue(context, "select PN.EXPORT_NR from PERLA_PN PN where PN.PN_NR="
                + PN_OF_PROBE, Long.class, perlaProbNr);
        // Taken once, so the same number goes into the reference text and into IMPORT_NR.
        Long importNr = SqlExecutor.selectSingleValue(context, "select PERLA_IMPORT_S.nextval from dual", Long.class);
        String importRef = "PERLA " + exportNr + "/" + importNr;
        SqlExecutor.executeCmd(context, "insert into PERLA_IMPORT (IMPORT_NR, IMPORT_REF, EXPORT_NR, IMPORT_DATUM)"
                + " values (?, ?, ?, current_timestamp)", importNr, importRef, exportNr);
        return importRef;
    }

    /** The FIS sampling events at the site and time of the sample's PERLA sampling event. */
    private static List<Long> gewPnNrs(ViewContext context, Long perlaProbNr) throws SQLException {
        // Matches on equal MST_NR and equal DATUM, so a FIS sampling event at the same site with a
        // different DATUM value is not found. The list may hold zero, one or several numbers.
        return SqlExecutor.selectList(context, "select G.PN_NR from GEW_PROBENAHME G, PERLA_PN PN where PN.PN_NR="
                + PN_OF_PROBE + " and G.MST_NR=PN.MST_NR and G.DATUM=PN.DATUM", Long.class, perlaProbNr);
    }

    /**
     * Demands exactly one match and throws an SQLException for none or several, so callers depend
     * on ensureProbenahme having returned true for the sample.
     */
    private static Long gewPnNr(ViewContext context, Long perlaProbNr) throws SQLException {
        List<Long> pnNrs = gewPnNrs(context, perlaProbNr);
        if (pnNrs.size() != 1) {
            throw new SQLException("Keine eindeutige Probenahme für PERLA Probe " + perlaProbNr);
        }
        return pnNrs.get(0);
    }

    /**
     * Inserts only when no FIS sampling event matches, then counts again. It returns false when
     * several already match, the same case in which gewPnNr throws.
     */
    @Override
    public boolean ensureProbenahme(ViewContext context, PerlaProbeStatus status) throws SQLException {
        if (gewPnNrs(context, status.perlaProbNr).isEmpty()) {
            // Takes site and date straight from the PERLA sampling event, so the recount below
            // finds the new row through the same MST_NR and DATUM match.
            SqlExecutor.executeCmd(context, "insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) select GEW_PROBENAHME_S.nextval,"
                    + " PN.MST_NR, PN.DATUM from PERLA_PN PN where PN.PN_NR=" + PN_OF_PROBE, status.perlaProbNr);
        }
        // Recounts rather than assuming the insert worked; true only for exactly one match.
        return gewPnNrs(context, status.perlaProbNr).size() == 1;
    }

    /**
     * Passes the table stem, to which transferPhysiografie adds the PERLA_ and OFW_ prefixes.
     */
    @Override
    public boolean transferPhysiografieFl(ViewContext context, PerlaProbeStatus status) throws SQLException {
        return transferPhysiografie(context, status, "PHYSIOGRAFIE_FL");
    }

    @Override
    public boolean transferPhysiografieSt(ViewContext context, PerlaProbeStatus status) throws SQLException {
        return transferPhysiografie(context, status, "PHYSIOGRAFIE_ST");
    }

    /** The physiography of the sampling event, unless the FIS sampling event has one (it is kept). */
    private static boolean transferPhysiografie(ViewContext context, PerlaProbeStatus status, String table) throws SQLException {
        // Throws when the sampling event is not unique, so ensureProbenahme must have returned
        // true first.
        Long pnNr = gewPnNr(context, status.perlaProbNr);
        // An existing row for the FIS sampling event is kept, and false reports that nothing was
        // copied.
        if (SqlExecutor.selectSingleValue(context, "select count(*) from OFW_" + table + " where PN_NR=?", Integer.class, pnNr) > 0) {
            return false;
        }
        // PN_NR becomes the FIS sampling event number and IMPORT_REF the quoted reference. The
        // where term picks the PERLA rows of the sample's PERLA sampling event, and the result is
        // true when at least one row was inserted.
        return copy(context, "PERLA_" + table, "OFW_" + table, Map.of("PN_NR", pnNr.toString(), "IMPORT_REF",
                literal(status.importRef)), "PN_NR=" + PN_OF_PROBE, status.perlaProbNr) > 0;
    }

    /**
     * Reuses the number of the single FIS sample with the same sampling event, PNST_NR and
     * M_BIOKOMPONENTE, or draws a new one from OFW_PROBE_S. With more than one such sample it
     * changes nothing and returns false.
     */
    @Override
    public boolean transferProbe(ViewContext context, PerlaProbeStatus status) throws SQLException {
        Long pnNr = gewPnNr(context, status.perlaProbNr);
        List<Long> existing = SqlExecutor.selectList(context, "select O.PROB_NR from OFW_PROBE O, PERLA_PROBE P where"
                + " P.PROB_NR=? and O.PN_NR=? and O.PNST_NR=P.PNST_NR and O.M_BIOKOMPONENTE=P.M_BIOKOMPONENTE", Long.class,
                status.perlaProbNr, pnNr);
        if (existing.size() > 1) {
            return false;
        }
        Long probNr = existing.isEmpty()
                ? SqlExecutor.selectSingleValue(context, "select OFW_PROBE_S.nextval from dual", Long.class) : existing.get(0);
        // Removes the old row under the kept number before the insert, so afterwards only the
        // copied row holds that number. For a new number this delete matches nothing.
        SqlExecutor.executeCmd(context, "delete from OFW_PROBE where PROB_NR=?", probNr);
        // copy reads keys and values of this one map, so each column name pairs with its
        // expression; LinkedHashMap keeps the column order as written here.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("PROB_NR", probNr.toString());
        values.put("PN_NR", pnNr.toString());
        // MST_NR and DATUM are subqueries on the FIS sampling event, so the sample takes the FIS
        // site and date instead of the PERLA columns of the same name.
        values.put("MST_NR", "(select MST_NR from GEW_PROBENAHME where PN_NR=" + pnNr + ")");
        values.put("DATUM", "(select DATUM from GEW_PROBENAHME where PN_NR=" + pnNr + ")");
        values.put("PROB_STATUS_NR", "1");
        values.put("IMPORT_REF", literal(status.importRef));
        // Exactly one row must be inserted. Otherwise the method returns false and records no
        // mapping, so the later transfers for this sample throw in fisProbNr.
        if (copy(context, "PERLA_PROBE", "OFW_PROBE", values, "PROB_NR=?", status.perlaProbNr) != 1) {
            return false;
        }
        // Written only after a successful copy; fisProbNr reads it for the measured values,
        // documents and results.
        fisProbNrs.put(status.perlaProbNr, probNr);
        return true;
    }

    /**
     * The map lives only in this helper instance, so a sample counts as transferred only if
     * transferProbe succeeded for it on the same instance; otherwise an IllegalStateException is
     * thrown.
     */
    private Long fisProbNr(Long perlaProbNr) {
        Long probNr = fisProbNrs.get(perlaProbNr);
        if (probNr == null) {
            throw new IllegalStateException("PERLA Probe " + perlaProbNr + " wurde nicht übernommen");
        }
        return probNr;
    }

    @Override
    public void transferMesswerte(ViewContext context, PerlaProbeStatus status) throws SQLException {
        Long probNr = fisProbNr(status.perlaProbNr);
        // Clears all measured values of the FIS sample first, so a repeated transfer replaces them
        // instead of adding to them.
        SqlExecutor.executeCmd(context, "delete from OFW_MESSWERT where PROB_NR=?", probNr);
        // Each copied row gets a fresh MW_NR from the sequence and the FIS sample number; every
        // other shared column is copied as it stands.
        copy(context, "PERLA_MESSWERT", "OFW_MESSWERT", Map.of("MW_NR", "OFW_MESSWERT_S.nextval", "PROB_NR", probNr.toString()),
                "PROB_NR=?", status.perlaProbNr);
    }

    /** The document links, each file named by its id in the PERLA document directory (property perla.documents). */
    @Override
    public void transferDokumente(ViewContext context, Long perlaProbNr) throws SQLException {
        Long probNr = fisProbNr(perlaProbNr);
        // Deletes only the links to documents that the PERLA sample brings again, so the FIS
        // sample's links to other documents stay.
        SqlExecutor.executeCmd(context, "delete from OFW_ZT_PROBE_DOCUMENT where PROB_NR=? and DOCUMENT_ID in"
                + " (select DOCUMENT_ID from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=?)", probNr, perlaProbNr);
        SqlExecutor.executeCmd(context, "insert into OFW_ZT_PROBE_DOCUMENT (PROB_NR, DOCUMENT_ID, DOCUMENT_ANNOTATION_NR,"
                + " IMPORT_FILENAME, DOCUMENT_URL) select ?, Z.DOCUMENT_ID, Z.DOCUMENT_ANNOTATION_NR, D.IMPORT_FILENAME,"
                + " 'file:///${perla.documents}/' || Z.DOCUMENT_ID from PERLA_ZT_PROBE_DOCUMENT Z"
                + " left join PERLA_DOCUMENT D on D.DOCUMENT_ID=Z.DOCUMENT_ID where Z.PROB_NR=?", probNr, perlaProbNr);
    }

    /**
     * Replaces the FIS sample's rows: delete them all, then copy the PERLA rows with PROB_NR set
     * to the FIS number.
     */
    @Override
    public void transferProbeAusw(ViewContext context, Long perlaProbNr) throws SQLException {
        Long probNr = fisProbNr(perlaProbNr);
        SqlExecutor.executeCmd(context, "delete from OFW_PROBE_AUSW where PROB_NR=?", probNr);
        copy(context, "PERLA_PROBE_AUSW", "OFW_PROBE_AUSW", Map.of("PROB_NR", probNr.toString()), "PROB_NR=?", perlaProbNr);
    }

    /**
     * Same replace pattern, but the FIS table holds the sample number in PROBE_ID, while the PERLA
     * rows are selected by PROB_NR.
     */
    @Override
    public void transferWbtErgebnisFl(ViewContext context, Long perlaProbNr) throws SQLException {
        Long probNr = fisProbNr(perlaProbNr);
        SqlExecutor.executeCmd(context, "delete from OFW_WBT_ERGEBNIS_FL where PROBE_ID=?", probNr);
        copy(context, "PERLA_WBT_ERGEBNIS_FL", "OFW_WBT_ERGEBNIS_FL", Map.of("PROBE_ID", probNr.toString()), "PROB_NR=?",
                perlaProbNr);
    }

    /**
     * Inserts into dst the rows of src that the where term selects: the columns that both tables have, except those
     * given with an SQL expression (column to expression); returns the number of rows.
     */
    private static int copy(ViewContext context, String src, String dst, Map<String, String> expressions, String where,
            Object... args) throws SQLException {
        // Both lists come from the live table metadata and are upper-cased, so the intersection
        // does not depend on the case the driver reports.
        List<String> columns = columnsOf(context, src);
        // Keeps the source's column order, limited to the columns the target also has.
        columns.retainAll(columnsOf(context, dst));
        // Columns that have an expression are dropped here and appended afterwards, so each
        // appears once. Every expression key must be a target column, because it is inserted
        // whether or not the two tables share it.
        columns.removeAll(expressions.keySet());
        // Names and select items are built in the same order, shared columns first and then the
        // expressions. For example, shared A, B, PN_NR with PN_NR mapped to 42 gives insert into
        // dst (A, B, PN_NR) select S.A, S.B, 42.
        List<String> names = new ArrayList<>(columns);
        names.addAll(expressions.keySet());
        List<String> selected = columns.stream().map(c -> "S." + c).collect(Collectors.toList());
        selected.addAll(expressions.values());
        // The where term is prefixed with S., so it must start with a source column, as in
        // PROB_NR=?, and args binds its parameters.
        return SqlExecutor.executeCmd(context, "insert into " + dst + " (" + String.join(", ", names) + ") select "
                + String.join(", ", selected) + " from " + src + " S where S." + where, args);
    }

    /**
     * Queries with the never-true condition 1=0, so the result set has no rows but still carries
     * the column metadata. try-with-resources closes the connection, statement and result set.
     */
    private static List<String> columnsOf(ViewContext context, String table) throws SQLException {
        List<String> columns = new ArrayList<>();
        try (Connection con = context.getDataSource().getConnection();
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.add(md.getColumnName(i).toUpperCase());
            }
        }
        return columns;
    }

    /**
     * Doubles each single quote and wraps the text in quotes, so it can be spliced into SQL; for
     * example, it's becomes 'it''s'.
     */
    private static String literal(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * The PERLA_EXPORT row whose EXPORT_NR equals the number passed goes only when no PERLA_PN and
     * no PERLA_AUFTRAG row refers to it; otherwise nothing is deleted.
     */
    @Override
    public void cleanupExport(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_EXPORT E where EXPORT_NR=? and not exists (select 1 from PERLA_PN PN"
                + " where PN.EXPORT_NR=E.EXPORT_NR) and not exists (select 1 from PERLA_AUFTRAG A where A.EXPORT_NR=E.EXPORT_NR)",
                importNr);
    }

    /**
     * The same number is bound twice: the rows of that EXPORT_NR go only when no PERLA_PN row
     * carries that EXPORT_NR any more.
     */
    @Override
    public void cleanupBearbeiter(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_BEARBEITER where EXPORT_NR=? and not exists (select 1 from PERLA_PN"
                + " where EXPORT_NR=?)", importNr, importNr);
    }

    /**
     * Same rule as for PERLA_BEARBEITER.
     */
    @Override
    public void cleanupDatenquelle(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_DATENQUELLE where EXPORT_NR=? and not exists (select 1 from PERLA_PN"
                + " where EXPORT_NR=?)", importNr, importNr);
    }

    /**
     * A PERLA_MST row stays while a PERLA_PN or PERLA_PNST row with the same EXPORT_NR and MST_NR
     * uses it.
     */
    @Override
    public void cleanupMst(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_MST M where EXPORT_NR=? and not exists (select 1 from PERLA_PN PN"
                + " where PN.EXPORT_NR=M.EXPORT_NR and PN.MST_NR=M.MST_NR) and not exists (select 1 from PERLA_PNST S"
                + " where S.EXPORT_NR=M.EXPORT_NR and S.MST_NR=M.MST_NR)", importNr);
    }

    /**
     * Selects by AUFTRAG_NR and keeps the row while any PERLA_PROBE refers to it.
     */
    @Override
    public void cleanupAuftrag(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_AUFTRAG A where AUFTRAG_NR=? and not exists (select 1 from"
                + " PERLA_PROBE P where P.AUFTRAG_NR=A.AUFTRAG_NR)", importNr);
    }

    /**
     * Removes only the PERLA_PNST rows that no PERLA_PROBE uses with the same AUFTRAG_NR and
     * PNST_NR.
     */
    @Override
    public void cleanupPnst(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_PNST S where AUFTRAG_NR=? and not exists (select 1 from PERLA_PROBE P"
                + " where P.AUFTRAG_NR=S.AUFTRAG_NR and P.PNST_NR=S.PNST_NR)", importNr);
    }

    /**
     * Only sampling events without any PERLA_PROBE left are deleted, so this depends on the sample
     * rows having been removed first.
     */
    @Override
    public void cleanupProbenahme(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_PN PN where EXPORT_NR=? and not exists (select 1 from PERLA_PROBE P"
                + " where P.PN_NR=PN.PN_NR)", importNr);
    }

    @Override
    public void cleanupPhysiografieFl(ViewContext context, Long importNr) throws SQLException {
        cleanupPhysiografie(context, "PERLA_PHYSIOGRAFIE_FL", importNr);
    }

    @Override
    public void cleanupPhysiografieSt(ViewContext context, Long importNr) throws SQLException {
        cleanupPhysiografie(context, "PERLA_PHYSIOGRAFIE_ST", importNr);
    }

    /** The physiography of the export's sampling events that have no sample left. */
    private static void cleanupPhysiografie(ViewContext context, String table, Long exportNr) throws SQLException {
        // Reaches its rows through PERLA_PN, so it must run before cleanupProbenahme deletes those
        // sampling events; otherwise their physiography is no longer found.
        SqlExecutor.executeCmd(context, "delete from " + table + " where PN_NR in (select PN.PN_NR from PERLA_PN PN where"
                + " PN.EXPORT_NR=? and not exists (select 1 from PERLA_PROBE P where P.PN_NR=PN.PN_NR))", exportNr);
    }

    /**
     * cleanupProbenahme and cleanupPhysiografie see a sampling event as having no samples only
     * after this delete.
     */
    @Override
    public void cleanupProbe(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_PROBE where PROB_NR=?", importNr);
    }

    @Override
    public void cleanupMesswerte(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_MESSWERT where PROB_NR=?", importNr);
    }

    @Override
    public void cleanupProbeDocuments(ViewContext context, Long importNr) throws SQLException {
        // Removes the sample's links first, then every PERLA_DOCUMENT that no link refers to any
        // more. The second delete covers documents of all samples, not only this one.
        SqlExecutor.executeCmd(context, "delete from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=?", importNr);
        SqlExecutor.executeCmd(context, "delete from PERLA_DOCUMENT D where not exists (select 1 from PERLA_ZT_PROBE_DOCUMENT Z"
                + " where Z.DOCUMENT_ID=D.DOCUMENT_ID)");
    }

    @Override
    public void cleanupProbeAusw(ViewContext context, Long importNr) throws SQLException {
        SqlExecutor.executeCmd(context, "delete from PERLA_PROBE_AUSW where PROB_NR=?", importNr);
    }

    @Override
    public void cleanupWbtErgebnisFl(ViewContext context, Long importNr) throws SQLException {
        // Deleted by PROB_NR, while the FIS copy was keyed by PROBE_ID.
        SqlExecutor.executeCmd(context, "delete from PERLA_WBT_ERGEBNIS_FL where PROB_NR=?", importNr);
    }

    @Override
    public boolean isErgebnisTransferEnabled() {
        return true;
    }
}
