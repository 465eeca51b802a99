/*
 * Covers the default-unit view. One test converts stored measured values to the default unit
 * through "Messwerte umrechnen"; the other changes a default unit and saves, which rewrites a
 * valid BG. open, panels and select are shared helpers that other test classes in the package call
 * too. open compares the ViewPanels on the desktop before and after Main.openView to find the new
 * frame's panel, and select marks the row holding a given value. Results are read back with
 * JdbcTemplate after the EDT work is done.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Default units: "Messwerte umrechnen" converts the medium's values of the parameter to the default unit; saving a
 * changed default unit converts the valid BGs.
 */
class CmdPanelDefaultDimTest {

    /** Opens the view as its menu item does; returns the new frame's panel. */
    static ViewPanel open(String viewName) throws Exception {
        // Removing the panels that were already open leaves only the one this call created; get(0)
        // throws if no new panel appeared.
        List<ViewPanel> before = panels(viewName);
        Main.openView(TestHost.start(), viewName);
        List<ViewPanel> after = panels(viewName);
        after.removeAll(before);
        return after.get(0);
    }

    static List<ViewPanel> panels(String viewName) {
        // Matches each ViewPanel under the desktop whose view name equals viewName; open needs the
        // returned list to support removeAll.
        return TestHost.find(TestHost.desktop(), ViewPanel.class, p -> viewName.equals(p.getViewDesc().getViewName()));
    }

    static void select(ViewPanel panel, String column, Object value) {
        ViewModel model = panel.getViewModel();
        JTable table = panel.getJTable();
        for (int r = 0; r < model.getRowCount(); r++) {
            // Uses equals, so value must have the model's type: an Integer 9201 does not equal a
            // Long 9201, which is why some callers pass 9231L.
            if (value.equals(model.getValueAt(r, model.findColumn(column)))) {
                // The model index is converted because the table may be sorted, so the row the
                // user sees can differ.
                int v = table.convertRowIndexToView(r);
                table.setRowSelectionInterval(v, v);
                return;
            }
        }
        throw new AssertionError("no row " + column + "=" + value);
    }

    @Test
    void convertsValuesOfMediumAndParameterToDefaultUnit() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Unit 9202 has factor 0.001 against the default 9201 with factor 1, so 2500 becomes 2500
        // × 0.001 = 2.5; 9203 belongs to another base unit.
        db.update("insert into UIS_DIMENSION values (9201, 9200, 1), (9202, 9200, 0.001), (9203, 9299, 1)");
        db.update("insert into GEW_PROBE (PROB_NR, MEDIUM_NR) values (92001, 92), (92002, 93)");
        db.update("insert into GEW_DEFAULT_DIMENSION values (92, 9201, 9201)");
        // Only 92001 is converted: 92002 is in a sample of medium 93, which has no default unit,
        // and 92003 uses unit 9203.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, "
                + "NACHWEIS_GRENZE, DIMENSION_NR) values (92001, 92001, 9201, 2500, 100, 30, 9202), "
                + "(92002, 92002, 9201, 2500, null, null, 9202), (92003, 92001, 9201, 7, null, null, 9203)");
        TestHost.onEdt(() -> {
            ViewPanel panel = open("GEW_DEFAULT_DIMENSION");
            select(panel, "DIMENSION_NR", 9201);
            TestHost.button(panel, "Messwerte umrechnen").doClick();
        });
        Map<String, Object> mw = db.queryForMap("select MESSWERT, BESTIMMUNGS_GRENZE, NACHWEIS_GRENZE, DIMENSION_NR "
                + "from GEW_MESSWERT_GUETE where MW_NR=92001");
        assertEquals(2.5, (Double) mw.get("MESSWERT"), 1e-9);
        // The limits use the same factor: 100 becomes 0.1 and 30 becomes 0.03.
        assertEquals(0.1, (Double) mw.get("BESTIMMUNGS_GRENZE"), 1e-9);
        assertEquals(0.03, (Double) mw.get("NACHWEIS_GRENZE"), 1e-9);
        assertEquals(9201, mw.get("DIMENSION_NR"));
        // other medium and other base unit stay as they were
        assertEquals(List.of(2500.0, 7.0), db.queryForList(
                "select MESSWERT from GEW_MESSWERT_GUETE where MW_NR in (92002, 92003) order by MW_NR", Double.class));
    }

    @Test
    void changedDefaultUnitConvertsValidBgs() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_SL_DIMENSION (DIMENSION_NR, KURZNAME, UMRECHNUNGSFAKTOR, GRUNDDIMENSION_NR) values "
                + "(9271, 'mg/l', 1, 9270), (9272, 'µg/l', 0.001, 9270)");
        // The units were inserted straight into the database, so their keylist is flagged for
        // reload before the view reads it.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("GEW_SL_DIMENSION").setReload(true);
        // Medium 97, parameter 9271, current default 9272 (µg/l); the BG below is stored in µg/l
        // as well.
        db.update("insert into GEW_DEFAULT_DIMENSION values (97, 9271, 9272)");
        db.update("insert into GEW_BG (NR, PNST_NR, MEDIUM_NR, ART_PROBE_NR, PARAMETER_NR, DIMENSION_NR, ANZAHL_BGS, "
                + "VALIDE_BG, USR_BG, BGS) values (9271, 1, 97, 1, 9271, 9272, 2, 500, 500, "
                + "'2 * 500 : 1\n1 * 1000 : 0')");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = open("GEW_DEFAULT_DIMENSION");
                select(panel, "PARAMETER_NR", 9271);
                ViewModel model = panel.getViewModel();
                int row = panel.getJTable().convertRowIndexToModel(panel.getJTable().getSelectedRow());
                // Switching the default to 9271 (mg/l, factor 1) divides each stored µg/l value by
                // 1000 on save.
                model.setValueAt(9271, row, model.findColumn("DIMENSION_NR"));
                TestHost.button(panel, "Speichern").doClick();
            });
            assertEquals(List.of("1 valide BGs werden aktualisiert"), dialogs.messages);
        }
        Map<String, Object> bg = db.queryForMap("select * from GEW_BG where NR=9271");
        assertEquals(9271, bg.get("DIMENSION_NR"));
        assertEquals(0.5, (Double) bg.get("VALIDE_BG"), 1e-9);
        assertEquals(0.5, (Double) bg.get("USR_BG"), 1e-9);
        // The BG list is rewritten with a decimal comma, 500 becoming 0,5 and 1000 becoming 1,
        // with counts and trailing values left as they were.
        assertEquals("2 * 0,5 : 1\n1 * 1 : 0", bg.get("BGS"));
    }
}
