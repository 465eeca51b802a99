/*
 * A sortable view panel that writes history snapshots. Its parameters either switch history off or
 * set the switch-rendering size, and getHistoryParams tags each snapshot with bdoNr. After a
 * snapshot is stored on a FAQHYD system, afterHist copies the rows of the command panel's
 * AuswGueteStat or AuswGGWL history query into gew_messwert_ausw_hist under the snapshot's history
 * number.
 */
package gew.ausw;

import gew.AuswHist;
import gew.ausw.ggwlneu.AuswGGWL;
import gew.ausw.guetestat.AuswGueteStat;

import java.sql.SQLException;
import java.util.Date;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.panel.HistoryViewPanel;
import xcnf.core.view.panel.SnapshotHistory;
import xcnf.core.view.panel.SorterViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.ViewQueryBuilder;

public class AuswViewPanel extends SorterViewPanel implements HistoryViewPanel {

    private static final long serialVersionUID = 1L;

    private int switchSize = 1; // default;
    private long bdoNr;
    private boolean suppressHist;

    public AuswViewPanel() {
    }

    @Override
    public void parseParams(final String params) {
        String childParams = parseParams4Parents(params);
        if (childParams != null) {
            // A parameter starting with suppressHist turns history off; any other parameter must
            // be an integer switch size, or parseInt throws.
            if (childParams.startsWith("suppressHist")) {
                suppressHist = true;
            } else {
                switchSize = Integer.parseInt(childParams);
            }
        }
    }


    @Override
    protected void finalInit() {
        getCnfTable().setSwitchRendering(true, switchSize);
    }

    @Override
    protected void doClusteredChange() {
        JOptionPane.showMessageDialog(getParentFrame(),
                "in dieser Ansicht nicht möglich!", "Mehrfach-Änderung",
                JOptionPane.ERROR_MESSAGE);
    }


    // Wie sieht das Did-Objekt aus, in dem die Protokollierung erfolgt?
    @Override
    public String getHistoryParams() {
        // bdoNr is 0 until setBdoNr is called.
        return "{gew.AuswHist}<bdoNr>" + bdoNr + "</bdoNr>";
    }

    public void setBdoNr(long bdoNr) {
        this.bdoNr = bdoNr;
    }

    @Override
    protected boolean hasHistory() {
        if (suppressHist) {
            return false;
        }
        return super.hasHistory();
    }

    @Override  // implements HistoryViewPanel
    public void afterHist(SnapshotHistory snapshotHistory, Date currentDate,
                          Integer benutzerNr, String bem) throws SQLException {
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD) {
            return;
        }

        AbstractCmdPanel cmdPanel = getCmdPanel();
        // Other snapshot types or command panels leave nothing to do, since the history number and
        // the analysis come from them.
        if (!(snapshotHistory instanceof AuswHist) || !(cmdPanel instanceof AuswCmdPanel)) {
            return;
        }

        AuswHist auswHist = (AuswHist) snapshotHistory;
        Object histNr = auswHist.getHistNr();
        IAusw ausw = ((AuswCmdPanel) cmdPanel).getAusw();

        // Historien-Abfrage nur fuer GueteStat und GGWL
        ViewQuery query = null;
        if (ausw instanceof AuswGueteStat) {
            query = ((AuswGueteStat) ausw).getHistQuery();
        } else if (ausw instanceof AuswGGWL) {
            query = ((AuswGGWL) ausw).getHistQuery();
        }
        if (query != null) {
            // The analysis query becomes the subquery x. Each of its rows is inserted after the
            // four bound history values, a null root and status, and a number from gew_hist_s, so
            // the table's columns must follow that order.
            ViewQuery insertCmd =
                    ViewQueryBuilder.of("insert into gew_messwert_ausw_hist select ? hist_nr,"
                            + "? hist_datum,? hist_benutzer_nr,? hist_bemerkung,"
                            + "null hist_root,to_number(null) hist_status"
                            + ",gew_hist_s.nextval lfd_nr,x.*"
                            + "from(", histNr, currentDate, benutzerNr, bem)
                            .append(query)
                            .append(")x")
                            .toViewQuery();
            SqlExecutor.executeCmd(getViewContext(), insertCmd);
        }
    }

}
