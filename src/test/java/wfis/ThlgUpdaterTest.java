/*
 * Opens GEW_MESSWERT_THLG through ViewFrameGenerator, restricted to two seeded measured values,
 * with user.access.profile set to 200, edits MESSWERT in the view model, saves and checks the
 * stored values over JDBC. The expectations show that a save which includes the 2006 value stores
 * nothing at all, not even the edits that are allowed.
 */
package wfis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** With access profile 200, measured values dated up to 2007-03-01 cannot be changed; newer ones can. */
class ThlgUpdaterTest {

    @Test
    void oldValuesProtectedForProfile200() throws Exception {
        TestHost.jdbc().update("insert into GEW_PROBE (PROB_NR, DATUM) values (100501, date '2006-05-01'), (100502, date '2010-05-01')");
        TestHost.jdbc().update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT)"
                + " values (100501, 100501, 1, 1.0), (100502, 100502, 1, 2.0)");
        // Set before the view is built and cleared in finally, so other tests run without the
        // profile.
        System.setProperty("user.access.profile", "200");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_THLG")
                        .where("M.MW_NR in (100501, 100502)").generateViewFrame().getViewPanel();
                ViewModel m = panel.getViewModel();
                int mw = m.findColumn("MESSWERT");
                m.setValueAt(9.0, 0, mw);
                m.setValueAt(5.0, 1, mw);
                TestHost.button(panel, "Speichern").doClick(); // the 2006 value: refused, nothing stored
                // Reloads the rows, dropping the edits of the refused save, so the next save
                // carries only the change to the 2010 value.
                panel.refresh();
                m.setValueAt(5.0, 1, mw);
                TestHost.button(panel, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("user.access.profile");
        }
        // 1.0 is unchanged because the 9.0 was refused; 5.0 went through on the second save.
        assertEquals(List.of(1.0, 5.0), TestHost.jdbc().queryForList(
                "select MESSWERT from GEW_MESSWERT_GUETE where MW_NR in (100501, 100502) order by MW_NR", Double.class));
    }

    @Test
    void oldValueProtectedAlsoAfterAValueWithoutDate() throws Exception {
        TestHost.jdbc().update("insert into GEW_PROBE (PROB_NR, DATUM) values (67601, date '2006-05-01'), (67602, null)");
        TestHost.jdbc().update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT)"
                + " values (67601, 67601, 1, 1.0), (67602, 67602, 1, 2.0)");
        System.setProperty("user.access.profile", "200");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_THLG")
                        .where("M.MW_NR in (67601, 67602)").generateViewFrame().getViewPanel();
                ViewModel m = panel.getViewModel();
                // A descending sort on DATUM_KEY puts the undated 67602 in row 0 and 67601 in row
                // 1, so the check meets the undated value first.
                m.sort(m.findColumn("DATUM_KEY"), false); // newest first: the value without a date before the 2006 one
                int mw = m.findColumn("MESSWERT");
                m.setValueAt(7.0, 0, mw);
                m.setValueAt(9.0, 1, mw);
                TestHost.button(panel, "Speichern").doClick(); // the 2006 value: refused, nothing stored
            });
        } finally {
            System.clearProperty("user.access.profile");
        }
        // Both unchanged: the 9.0 on the 2006 value is refused even after the undated row, and the
        // 7.0 with it.
        assertEquals(List.of(1.0, 2.0), TestHost.jdbc().queryForList(
                "select MESSWERT from GEW_MESSWERT_GUETE where MW_NR in (67601, 67602) order by MW_NR", Double.class));
    }
}
