/*
 * Declares the steps of a sample-data import, each working against a ViewContext and able to fail
 * with SQLException. These are a recording step, transfer steps for each kind of record, and a
 * cleanup for each kind keyed by an import number. It also holds a mutable status object that is
 * passed to the sampling, physiography, sample and measurement transfers.
 */
package wfis.view.panel.cmd;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;

public interface PerlaDataImportHelper {

    String recordImport(ViewContext context, Long perlaProbNr) throws SQLException;

    // Probenahme
    boolean ensureProbenahme(ViewContext context, PerlaProbeStatus status) throws SQLException;

    boolean transferPhysiografieFl(ViewContext context, PerlaProbeStatus status) throws SQLException;

    boolean transferPhysiografieSt(ViewContext context, PerlaProbeStatus status) throws SQLException;

    boolean transferProbe(ViewContext context, PerlaProbeStatus status) throws SQLException;

    void transferMesswerte(ViewContext context, PerlaProbeStatus status) throws SQLException;

    /**
     * Documents, evaluations and result transfers take only the target sample number rather than a
     * status object.
     */
    void transferDokumente(ViewContext context, Long Ziel_PERLA_PROB_NR) throws SQLException;

    void transferProbeAusw(ViewContext context, Long Ziel_PERLA_PROB_NR) throws SQLException;

    void transferWbtErgebnisFl(ViewContext context, Long Ziel_PERLA_PROB_NR) throws SQLException;

    // trnsf. cleanups
    void cleanupExport(ViewContext context, Long importNr) throws SQLException;

    void cleanupBearbeiter(ViewContext context, Long importNr) throws SQLException;

    void cleanupDatenquelle(ViewContext context, Long importNr) throws SQLException;

    void cleanupMst(ViewContext context, Long importNr) throws SQLException;

    void cleanupAuftrag(ViewContext context, Long importNr) throws SQLException;

    void cleanupPnst(ViewContext context, Long importNr) throws SQLException;
    
    void cleanupProbenahme(ViewContext context, Long importNr) throws SQLException;

    void cleanupPhysiografieFl(ViewContext context, Long importNr) throws SQLException;

    void cleanupPhysiografieSt(ViewContext context, Long importNr) throws SQLException;

    void cleanupProbe(ViewContext context, Long importNr) throws SQLException;

    void cleanupMesswerte(ViewContext context, Long importNr) throws SQLException;

    void cleanupProbeDocuments(ViewContext context, Long importNr) throws SQLException;

    void cleanupProbeAusw(ViewContext context, Long importNr) throws SQLException;

    void cleanupWbtErgebnisFl(ViewContext context, Long importNr) throws SQLException;

    boolean isErgebnisTransferEnabled();

    /**
     * Only perlaProbNr is final and fixed at construction. The other fields start as null or false
     * and can be written only from this package, while code elsewhere sees just the three getters.
     */
    public class PerlaProbeStatus {
        final Long perlaProbNr;

        Long exportNr;
        Long auftragNr;
        
        boolean gewProbenahmeExists;
        boolean ofwProbeExists;

        boolean perlaProbeAuswExists;
        boolean perlaWbtErgebnisFlExists;

        boolean importProbe;
        boolean importProbenahme;

        String importRef;

        /**
         * The constructor is package-private, so only classes in this package can create a status.
         */
        PerlaProbeStatus(Long perlaProbNr) {
            this.perlaProbNr = perlaProbNr;
        }

        public final String getImportRef() {
            return importRef;
        }

        public final Long getPerlaProbNr() {
            return perlaProbNr;
        }
        
        public final boolean gewProbenahmeExists() {
            return gewProbenahmeExists;
        }

    }
}
