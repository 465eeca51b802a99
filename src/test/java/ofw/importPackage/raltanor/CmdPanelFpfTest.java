/*
 * Runs the fictitious-gauge computation and the gauge listing through the M_OFW_MST_FPF view on
 * the event thread. Each test seeds gauges with formulas and measured series, opens the view,
 * selects one gauge's row by its number and clicks a button. Results are then read by SQL from the
 * created series, the main-number table and the gauge row, or from the GEW_MST panel that the
 * button opens.
 */
package ofw.importPackage.raltanor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Berechnung: the formula's branches give the daily values of the fictitious gauge, its mean discharges and mean low
 * discharges; fpe-Messstellen shows the gauges the formula names.
 */
class CmdPanelFpfTest {

    @Test
    void berechnungWritesDailyValuesAndMq() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Gauge 7501 doubles Q[7601] while it lies in 0<x<=5 and otherwise adds Q[7602]. Its
        // sources cover 2020-2020 and 2019-2021, and 7501 must end with REIHE 2020-2020.
        db.update("insert into OFW_MST_FPF (MST_NR, ABFLUSS_FORMEL, REIHE) values"
                + " (7501, 'Q[7601] 0-5: 2*Q[7601]; : Q[7601]+Q[7602]', null), (7601, null, '2020-2020'),"
                + " (7602, null, '2019-2021')");
        db.update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR) values (7611, 7601), (7612, 7602)");
        // Of the three days, 2019-11-15 gives 2*3 = 6 and 2020-06-15 gives 10+2 = 12. 2019-06-15
        // gets no value in the computed series.
        db.update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT) values"
                + " (7611, DATE '2019-11-15', 3), (7612, DATE '2019-11-15', 1),"
                + " (7611, DATE '2020-06-15', 10), (7612, DATE '2020-06-15', 2),"
                + " (7611, DATE '2019-06-15', 1), (7612, DATE '2019-06-15', 1)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "M_OFW_MST_FPF");
            // The snapshot tells the new panel apart from earlier views of the same name already
            // on the desktop.
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "M_OFW_MST_FPF".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            JTable table = panel.getJTable();
            int row = 0;
            // Walks the model rows until column 0 holds 7501, then maps that row to the view for
            // selection because the table may be sorted.
            while (((Number) panel.getViewModel().getValueAt(row, 0)).longValue() != 7501) {
                row++;
            }
            table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
            TestHost.button(panel, "Berechnung").doClick();
        });
        // queryForObject needs exactly one series of 7501 with these attributes and throws
        // otherwise.
        Long mrNr = db.queryForObject("select MESSREIHEN_NR from GEW_MESSREIHE where MST_NR=7501 and PARAMETER_NR=1004"
                + " and DIMENSION_NR=1040 and MESSTYP_NR=20 and BEZUGSZEITRAUM='0000010000'", Long.class);
        List<Map<String, Object>> values = db.queryForList(
                "select MESSWERT, MW_HERKUNFT_NR from GEW_MESSWERT_MENGE where MESSREIHEN_NR=? order by DATUM", mrNr);
        // Ordered by date, the values are 6 and 12, each with origin 8.
        assertEquals(List.of(Map.of("MESSWERT", 6.0, "MW_HERKUNFT_NR", 8), Map.of("MESSWERT", 12.0, "MW_HERKUNFT_NR", 8)),
                values);
        // Period 15 gets the mean (6+12)/2 = 9 as MQ and the lower value 6 as MNQ. Each of the
        // other listed periods holds one value, so MQ and MNQ agree there.
        assertEquals(List.of(12.0, 6.0, 6.0, 12.0, 9.0), db.queryForList("select MQ from OFW_HAUPTZAHL_RAW where MST_NR=7501"
                + " and ZEITRAUM_NR in (6, 11, 13, 14, 15) order by ZEITRAUM_NR", Double.class));
        assertEquals(List.of(12.0, 6.0, 6.0, 12.0, 6.0), db.queryForList("select MNQ from OFW_HAUPTZAHL_RAW where MST_NR=7501"
                + " and ZEITRAUM_NR in (6, 11, 13, 14, 15) order by ZEITRAUM_NR", Double.class));
        // The gauge gets 15 main-number rows in all, more than the five periods checked above.
        assertEquals(15, db.queryForObject("select count(*) from OFW_HAUPTZAHL_RAW where MST_NR=7501", Integer.class));
        assertEquals("2020-2020", db.queryForObject("select REIHE from OFW_MST_FPF where MST_NR=7501", String.class));
    }

    @Test
    void berechnungGoesOnAfterADayWithoutValueAndFillsTheGapOfTheMainNumbers() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // 67501 adds both gauges with no condition. 1 March, lacking a value for 67602, gets none,
        // and 2 March gives 2+3 = 5, the only value expected.
        db.update("insert into OFW_MST_FPF (MST_NR, ABFLUSS_FORMEL, REIHE) values (67501, ': Q[67601]+Q[67602]', null),"
                + " (67601, null, '2020-2020'), (67602, null, '2020-2020')");
        db.update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR) values (67611, 67601), (67612, 67602)");
        db.update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT) values (67611, DATE '2020-03-01', 1),"
                + " (67611, DATE '2020-03-02', 2), (67612, DATE '2020-03-02', 3)"); // 67602 has no value on 1 March
        // Rows for periods 1, 2 and 15 exist beforehand. The count after the run is 15, as in the
        // first test, which starts from none, so the gaps are filled without second rows for these
        // periods.
        db.update("insert into OFW_HAUPTZAHL_RAW (MST_NR, ZEITRAUM_NR) values (67501, 1), (67501, 2), (67501, 15)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "M_OFW_MST_FPF");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "M_OFW_MST_FPF".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "MST_NR", 67501L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "Berechnung").doClick();
        });
        assertEquals(List.of(5.0), db.queryForList("select M.MESSWERT from GEW_MESSWERT_MENGE M join GEW_MESSREIHE K"
                + " on K.MESSREIHEN_NR=M.MESSREIHEN_NR where K.MST_NR=67501", Double.class));
        assertEquals(15, db.queryForObject("select count(*) from OFW_HAUPTZAHL_RAW where MST_NR=67501", Integer.class));
    }

    @Test
    void fpeMessstellenShowsTheFormulasGauges() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (7631, 'Pegel 7631'), (7632, 'Pegel 7632'), (7633, 'Pegel 7633')");
        // The two branches together name 7631 and 7632. 7633 exists as a site but is not named, so
        // it must not be listed.
        db.update("insert into OFW_MST_FPF (MST_NR, ABFLUSS_FORMEL) values (7530, 'Q[7631] > 2: Q[7631]+Q[7632]; : Q[7631]')");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            // opened is taken before openView and before after it. The M_OFW_MST_FPF panel is
            // found as new against opened, and the GEW_MST panel the button opens is found as new
            // against before.
            List<ViewPanel> opened = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "M_OFW_MST_FPF");
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            ViewPanel panel = before.stream().filter(p -> "M_OFW_MST_FPF".equals(p.getViewDesc().getViewName())
                    && !opened.contains(p)).findFirst().get();
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "MST_NR", 7530L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "fpe-Messstellen").doClick();
            ViewModel sites = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_MST".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0).getViewModel();
            for (int r = 0; r < sites.getRowCount(); r++) {
                // Rows are read in model order, so the expected 7631 then 7632 also checks the
                // listing order.
                shown.add(ViewModels.getValueAt(sites, r, "MST_NR", Long.class));
            }
        });
        assertEquals(List.of(7631L, 7632L), shown);
    }
}
