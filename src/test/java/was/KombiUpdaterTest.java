/*
 * Checks what saving a combination's status does to its results. Two combinations at site 6300
 * start with status 1, and each has a sample, a fish result, a WBT result and a value. The
 * GEW_KOMBI_PROBE view sets them to status 2 and 3 and saves. count then reports for each one how
 * many result and value rows remain.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A combination saved with status 2 after status 1 loses its results; one set to another status keeps them. */
class KombiUpdaterTest {

    @Test
    void statusOneToTwoDeletesResults() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (6301, 6300, 1), (6302, 6300, 1)");
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, KOMBI_NR) values (6311, 6300, 6301), (6312, 6300, 6302)");
        db.update("insert into OFW_ERGEBNIS_FISCHE (KOMBI_NR, GESAMT_INDEX) values (6301, 2.5), (6302, 3.5)");
        // The WBT result rows are keyed by PROBE_ID, which holds the combination number here, not
        // a sample number.
        db.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID) values (6301), (6302)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, MESSWERT) values (63111, 6311, 1), (63121, 6312, 1)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_KOMBI_PROBE".equals(p.getViewName())).get(0);
            panel.refresh();
            ViewModel m = panel.getViewModel();
            m.setValueAt(2, ViewModels.findRowByValue(m, "KOMBI_NR", 6301L), m.findColumn("PROB_STATUS_NR"));
            m.setValueAt(3, ViewModels.findRowByValue(m, "KOMBI_NR", 6302L), m.findColumn("PROB_STATUS_NR"));
            // Both status changes are saved with one click.
            KombiPasterTest.ownButton(panel, "Speichern").doClick();
        });
        // 6301 went from 1 to 2 and lost its fish result, WBT result and its sample's value ("0 0
        // 0"). 6302 went from 1 to 3 and kept all three ("1 1 1").
        assertEquals("0 0 0 / 1 1 1", count(db, 6301, 6311) + " / " + count(db, 6302, 6312));
        // The status itself is stored even though the results are removed.
        assertEquals(2, db.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=6301", Integer.class));
    }

    /**
     * Joins three counts with spaces: fish results and WBT results of the combination, then values
     * of the sample.
     */
    private static String count(JdbcTemplate db, long kombiNr, long probNr) {
        return db.queryForObject("select count(*) from OFW_ERGEBNIS_FISCHE where KOMBI_NR=?", Integer.class, kombiNr) + " "
                + db.queryForObject("select count(*) from OFW_WBT_ERGEBNIS_FL where PROBE_ID=?", Integer.class, kombiNr) + " "
                + db.queryForObject("select count(*) from OFW_MESSWERT where PROB_NR=?", Integer.class, probNr);
    }
}
