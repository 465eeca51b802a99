/*
 * Checks that a stored search on the daily-values view GEW_MESSWERT_MENGE limits the rows by
 * parameter list and by a start day within the year. It also checks that the search's stale list
 * label is replaced by the list's current name. The test seeds rows through JdbcTemplate, then
 * builds, fills and reads the view inside TestHost.onEdt. The label and the remaining values leave
 * the callback through local holders for the assertions.
 */
package wfis.view.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import ofw.MwSelectorValue;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A stored search of the daily values (parameter list, day-of-year interval) limits the rows; stale labels are renewed. */
class MesswertMengeSelectorDescTest {

    @Test
    void storedCriteriaFilterDailyValues() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (8601, 'Liste 8601', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR) values (8601, 8601)");
        // Both series belong to site 8601. Series 8601 measures parameter 8601, which list 8601
        // holds, and series 8602 measures 8602, which the list lacks.
        db.update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PARAMETER_NR) values (8601, 8601, 8601), (8602, 8601, 8602)");
        // Trace: value 1 (1 March) falls before the 01.06. start, and value 3 belongs to the
        // unlisted series, so only value 2 should remain.
        db.update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT) values (8601, DATE '2020-03-01', 1),"
                + " (8601, DATE '2020-07-01', 2), (8602, DATE '2020-07-01', 3)");
        List<Number> values = new ArrayList<>();
        // A one-element array, because the lambda can only capture effectively final locals and
        // must still hand the label out.
        String[] label = new String[1];
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE")
                    .generateViewFrame().getViewPanel();
            MesswertMengeSelectorDesc sd = (MesswertMengeSelectorDesc) panel.getViewDesc().sd[0];
            // The stored text names the list "alt", while list 8601 is called "Liste 8601", which
            // the assertion below expects.
            sd.loadSelectValue("parListeNr=8601\nparListe=alt\nparListeEnabled=true\n"
                    + "intervallVon=01.06.\nintervallVonEnabled=true\n");
            label[0] = ((MwSelectorValue) sd.getSelectValue()).parListe;
            // Refreshing after the criteria are loaded makes the rows reflect them.
            panel.refresh();
            ViewModel model = panel.getViewModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                values.add((Number) model.getValueAt(row, model.findColumn("MESSWERT")));
            }
        });
        assertEquals("Liste 8601", label[0]);
        // The values are compared as doubles, since the column's Java number type is not fixed
        // here.
        assertEquals(List.of(2.0), values.stream().map(Number::doubleValue).toList());
    }
}
