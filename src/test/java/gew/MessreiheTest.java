/*
 * Drives the daily values detail of a measurement series. Selecting a series row fills the
 * "Tageswerte" panel, whose last row's processing note is rendered as text. The "Neu" button of
 * that panel appends a row dated from the series' period. The first test covers a numbered period,
 * a missing period and two note values; the second covers a period defined in the repeat-interval
 * keylist.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A measurement series' new day comes from its period (gew.NextIntervallTimeGenerator); the processing notes of its
 *  values show as texts (gew.keyListClassPackage.GewSlMengeBvermerk). */
class MessreiheTest {

    @Test
    void newDayIsTheNextOfThePeriod() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PERIODE) values (189301, 189301, 2), (189302, 189302, null)");
        db.update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT, M_BEARBEITUNGSVERMERK) values"
                + " (189301, DATE '2024-03-01', 1.0, null), (189301, DATE '2024-03-15', 2.0, 5), (189302, DATE '2024-03-08', 1.0, 2)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel series = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSREIHE")
                    .where("K.MESSREIHEN_NR in (189301, 189302)").generateViewFrame().getViewPanel();
            for (int row = 0; row < 2; row++) { // half-monthly (1 15); no period: the days 1 8 15 22
                // Each new selection reloads the detail panel for that series before it is read.
                series.getJTable().setRowSelectionInterval(row, row);
                ViewPanel days = series.getDetailPanel("Tageswerte");
                ViewModel m = days.getViewModel();
                JTable table = days.getJTable();
                int notes = m.findColumn("M_BEARBEITUNGSVERMERK");
                // The last row is rendered before "Neu" is pressed, because the new row is
                // appended at the end and would take its place. Note 5 renders as two texts and
                // note 2 as one.
                shown.add(((JLabel) table.prepareRenderer(table.getCellRenderer(m.getRowCount() - 1, table
                        .convertColumnIndexToView(notes)), m.getRowCount() - 1, table.convertColumnIndexToView(notes))).getText());
                TestHost.button(days, "Neu").doClick();
                // Series 189301 ends on 15.03., so the half-monthly period moves to 01.04. Series
                // 189302 ends on 08.03., and with no period the next of the days 1, 8, 15 and 22
                // is 15.03.
                shown.add(new SimpleDateFormat("dd.MM.yyyy").format(ViewModels.getValueAt(m, m.getRowCount() - 1, "DATUM")));
            }
        });
        assertEquals(List.of("Messswert geändert, Messbeeinflussung geändert", "01.04.2024", "Messhinweis geändert",
                "15.03.2024"), shown);
    }

    /** A day before the period's first day of the month is followed by that first day. */
    @Test
    void dayBeforeThePeriodsFirstIsFollowedByIt() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GW_SL_WIEDERHOLZEITRAUM values (67201, '5 20', 'am 5. und 20.')");
        // The keylist caches its rows, so it is reloaded to make the new period '5 20' findable.
        ViewContexts.getKeylist(TestHost.start(), "GW_SL_WIEDERHOLZEITRAUM").setReload(true);
        db.update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PERIODE) values (67201, 67201, 67201)");
        db.update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT) values (67201, DATE '2024-03-03', 1.0)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel series = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSREIHE")
                    .where("K.MESSREIHEN_NR = 67201").generateViewFrame().getViewPanel();
            series.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel days = series.getDetailPanel("Tageswerte");
            TestHost.button(days, "Neu").doClick();
            ViewModel m = days.getViewModel();
            // The last day, 03.03., comes before the 5th, so the new day is 05.03. in the same
            // month rather than the 20th.
            shown.add(new SimpleDateFormat("dd.MM.yyyy").format(ViewModels.getValueAt(m, m.getRowCount() - 1, "DATUM")));
        });
        assertEquals(List.of("05.03.2024"), shown);
    }
}
