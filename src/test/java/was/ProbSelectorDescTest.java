/*
 * Seeds parameter list 6100 with parameters 61 and 62, two samples, and stored search criteria for
 * GEW_PROBE_SUCHE that name the list. It then opens the search view and collects the PROB_NR of
 * every row it holds.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The stored sample search "all parameters of a parameter list" keeps the samples that have every one of them. */
class ProbSelectorDescTest {

    @Test
    void selectsSamplesWithAllParametersOfList() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (6100, 'Liste 6100', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR) values (6100, 61), (6100, 62)");
        db.update("insert into GEW_PROBE (PROB_NR, DATUM) values (6101, date '2020-05-01'), (6102, date '2020-05-02')");
        // 6101 has values for 61 and 62, while 6102 has one only for 61, so only 6101 carries
        // every parameter of the list.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values"
                + " (61011, 6101, 61, 1), (61012, 6101, 62, 2), (61021, 6102, 61, 3)");
        // The list's name is stored enabled, and its number is stored with IS_ENABLED null.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('GEW_PROBE_SUCHE', 'start.andParMappe', 'Liste 6100', 1),"
                + " ('GEW_PROBE_SUCHE', 'start.andParMappeNr', '6100', null)");
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_PROBE_SUCHE");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_PROBE_SUCHE".equals(p.getViewName())).get(0);
            // Rows are read right after silentSelection in the same EDT task and copied out for
            // the assertion.
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            for (int r = 0; r < model.getRowCount(); r++) {
                selected.add(model.getValueAt(r, model.findColumn("PROB_NR")));
            }
        });
        assertEquals(List.of(6101L), selected);
    }
}
