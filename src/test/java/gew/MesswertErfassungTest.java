/*
 * Works through a sample's "Messwerte" tab in the GEW_CH_PROBE view and then checks what the
 * database holds. The steps are copying rows in one panel, pasting them into the tab, typing
 * investigation types and saving. The first test copies a parameter from the parameter selection,
 * so the copy must happen before the paste. The second copies a value row from one sample's tab
 * and pastes it into the other sample's tab after the selected sample changes. Data is inserted
 * through JDBC, and the Swing panels are driven on the event thread.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The sample's tab "Messwerte": colour is shown by its keylist text (gew.GueteMwColumnDesc), the typed
 * investigation types are stored (gew.GueteMwUsUpdater), a pasted parameter gets the medium's default unit
 * (gew.ParameterPaster); a value with neither value nor sign is not saved.
 */
class MesswertErfassungTest {

    @Test
    void entersValuesOfTheSample() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Keylist 1670 maps value 2 to 'gelblich', which the existing value row 300651 is expected
        // to show instead of the number.
        db.update("insert into GEW_SL_BEFUND values (1670, 1, 'farblos'), (1670, 2, 'gelblich')");
        db.update("insert into GEW_US_TYP values (300611, 'Grundprogramm'), (300612, 'Sonderprogramm')");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (300641, 'NO3-E')");
        // For medium 2 the new parameter gets unit 1012, which the pasted row must carry once it
        // is saved.
        db.update("insert into GEW_DEFAULT_DIMENSION values (2, 300641, 1012)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (300621, 300631, DATE '2022-03-07', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR) values"
                + " (300651, 300621, 1670, 2, 0)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel parameters = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PARAMETER_AUSWAHL")
                    .where("P.PARAMETER_NR=300641").generateViewFrame().getViewPanel();
            parameters.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(parameters, "Zeilen kopieren").doClick();
            ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_CH_PROBE")
                    .where("P.PROB_NR=300621").generateViewFrame().getViewPanel();
            samples.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel values = samples.getTabbedViewPanel().getPanel(samples.getTabbedViewPanel().getIndex("Messwerte"));
            // Refreshes the tab so that it holds the values of the sample just selected.
            values.doRefresh(false);
            ViewModel model = values.getViewModel();
            JTable table = values.getJTable();
            int col = table.convertColumnIndexToView(model.findColumn("MESSWERT"));
            shown.add(((JLabel) table.prepareRenderer(table.getCellRenderer(0, col), 0, col)).getText());
            // Only 300611 and 300612 exist in GEW_US_TYP, so 300699 is expected to be left out of
            // GEW_ZT_USTYP_MW.
            model.setValueAt("300611 300612 300699", 0, model.findColumn("US_TYPEN"));
            TestHost.button(values, "Zeilen einfügen").doClick();
            TestHost.button(values, "Speichern").doClick(); // the pasted value has no value yet
            // The count is still one, because the pasted parameter had no value and was not
            // stored.
            shown.add(db.queryForObject("select count(*) from GEW_MESSWERT_GUETE where PROB_NR=300621", Integer.class));
            // The pasted parameter sits in model row 1, after the existing value in row 0.
            model.setValueAt(3.0, 1, model.findColumn("MESSWERT"));
            TestHost.button(values, "Speichern").doClick();
        });
        assertEquals(List.of("gelblich", 1), shown);
        assertEquals(List.of(Map.of("US_TYP_NR", 300611), Map.of("US_TYP_NR", 300612)),
                db.queryForList("select US_TYP_NR from GEW_ZT_USTYP_MW where MW_NR=300651 order by 1"));
        assertEquals(Map.of("MESSWERT", 3.0, "DIMENSION_NR", 1012), db.queryForMap(
                "select MESSWERT, DIMENSION_NR from GEW_MESSWERT_GUETE where PROB_NR=300621 and PARAMETER_NR=300641"));
    }

    /** A value copied in one sample's tab is pasted into another sample's as it was copied. */
    @Test
    void copiedValueIsPastedIntoAnotherSample() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (300661, 300631, DATE '2022-03-08', 2),"
                + " (300662, 300631, DATE '2022-03-09', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR) values"
                + " (300671, 300661, 300681, 14, 0), (300672, 300662, 300682, 3, 0)");
        TestHost.onEdt(() -> {
            ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_CH_PROBE")
                    .where("P.PROB_NR in (300661, 300662)").generateViewFrame().getViewPanel();
            ViewPanel values = samples.getTabbedViewPanel().getPanel(samples.getTabbedViewPanel().getIndex("Messwerte"));
            // Row 1 is sample 300662, whose value row is copied; row 0, sample 300661, then
            // receives the copy.
            samples.getJTable().setRowSelectionInterval(1, 1);
            values.doRefresh(false);
            values.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(values, "Zeilen kopieren").doClick();
            samples.getJTable().setRowSelectionInterval(0, 0);
            values.doRefresh(false);
            TestHost.button(values, "Zeilen einfügen").doClick();
            TestHost.button(values, "Speichern").doClick();
        });
        // Sample 300661 now holds its own value plus a copy of 300662's, with the same parameter
        // and value.
        assertEquals(List.of(Map.of("PARAMETER_NR", 300681, "MESSWERT", 14.0), Map.of("PARAMETER_NR", 300682, "MESSWERT", 3.0)),
                db.queryForList("select PARAMETER_NR, MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=300661 order by PARAMETER_NR"));
    }
}
