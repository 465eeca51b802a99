/*
 * Checks how OFW_MESSWERT_GUETE selects and saves values. It covers selection by stored criteria
 * (parameter list, day-of-year period, parameter group, OWK and sample folder), where an edited
 * layer and an edited value are stored, and how a refused check code pair or date is handled. Most
 * tests bind their criteria to a site through CONTEXT_NR and load through setContext and
 * silentSelection. The first test instead opens the view from the main menu and uses criteria
 * stored without a context. Each test inserts its own numbers, so the tests do not see each
 * other's rows.
 */
package ofw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Messwerte: the selector's criteria (Par-Liste, Periode, Par-Gruppe, OWK, Probenmappe) select the rows; a changed Schicht
 * goes to the sample, a value to the row; a wrong pair of Vertrauensklasse and Prüfvermerk or a date that does not exist
 * is refused.
 */
class MwModelTest {

    @Test
    void selectByParListeAndSaveSchichtAndValue() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (7001, 'PL7', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (7001, 7101, 1)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, SCHICHT_NR) values (7201, 7301, DATE '2020-05-04', 1),"
                + " (7202, 7301, DATE '2020-06-04', 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR)"
                + " values (7401, 7201, 7101, 1.5, 1, 1), (7402, 7201, 7102, 2.5, 1, 1), (7403, 7202, 7101, 3.5, 1, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('OFW_MESSWERT_GUETE', 'start.parListe', 'PL7', 1),"
                + " ('OFW_MESSWERT_GUETE', 'start.parListeNr', '7001', null)");
        TestHost.onEdt(() -> {
            // Panels already on the desktop are recorded so the panel the menu opens can be told
            // apart from panels left open by other tests.
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                    i -> "Messwerte Gewässergüte".equals(i.getText())).get(0).doClick();
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_MESSWERT_GUETE".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            // "Auswahl..." loads the rows matching the criteria stored for the view without a
            // context.
            TestHost.button(panel, "Auswahl...").doClick();
            ViewModel model = panel.getViewModel();
            assertEquals(2, model.getRowCount());
            // List PL7 holds only parameter 7101, so value 7402 (parameter 7102) is left out.
            // Column 0 holds MW_NR as a Long.
            assertEquals(List.of(7401L, 7403L), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0)));
            // Changes the layer of row 1, which belongs to sample 7202.
            model.setValueAt(3, 1, model.findColumn("SCHICHT_NR"));
            model.setValueAt(4.25, 0, model.findColumn("MESSWERT"));
            TestHost.button(panel, "Speichern").doClick();
        });
        // The layer is stored on the sample (GEW_PROBE), and only on the sample of the edited row.
        assertEquals(3, db.queryForObject("select SCHICHT_NR from GEW_PROBE where PROB_NR=7202", Integer.class));
        assertEquals(1, db.queryForObject("select SCHICHT_NR from GEW_PROBE where PROB_NR=7201", Integer.class));
        assertEquals(4.25, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where MW_NR=7401", Double.class));
    }

    @Test
    void periodeSelectsDaysOfTheYear() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The four samples lie one day outside and on the edges of the day-of-year window set
        // below.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (7211, 7311, DATE '1931-04-30'),"
                + " (7212, 7311, DATE '1931-05-02'), (7213, 7311, DATE '1931-06-15'), (7214, 7311, DATE '1931-06-16')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values (7411, 7211, 7105, 1),"
                + " (7412, 7212, 7105, 2), (7413, 7213, 7105, 3), (7414, 7214, 7105, 4)");
        // The window is given as day and month. The year range is needed as well so that the
        // samples of that year fall within the selection.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.intervallVon', '01.05.', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.intervallBis', '15.06.', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1931-01-01', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1931-12-31', 1, 7311)");
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
            panel.setContext(7311L);
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            assertEquals(2, model.getRowCount());
            // The sample on the window's last day is included; the samples the day before its
            // start and the day after its end are not.
            assertEquals(List.of(7412L, 7413L), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0)));
        });
    }

    @Test
    void parGruppeOwkAndProbenmappeSelect() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PGRUPPE (PGRUPPE_NR, KURZNAME) values (7501, 'PG7')");
        db.update("insert into GEW_ZT_PGRUPPE_PARAMETER (PGRUPPE_NR, PARAMETER_NR) values (7501, 7121)");
        db.update("insert into GEW_OWK (OWK_NR, KURZNAME) values (7601, 'OWK7')");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (7601, 7321)");
        // The folder holds samples 7221 and 7223.
        db.update("insert into GEW_ZT_PROBE_MAPPE_PROBE (BDO_NR, PROB_NR) values (7701, 7221), (7701, 7223)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (7221, 7321, DATE '1932-04-30'),"
                + " (7222, 7321, DATE '1932-05-02'), (7223, 7322, DATE '1932-06-15')");
        // Each value fails a different criterion except 7421. Value 7422 has parameter 7122, which
        // is not in group PG7. Value 7423 has sample 7222, which is not in the folder. Value 7424
        // has sample 7223, whose site 7322 is not in OWK7.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values (7421, 7221, 7121, 1),"
                + " (7422, 7221, 7122, 2), (7423, 7222, 7121, 3), (7424, 7223, 7121, 4)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.parGruppe', 'PG7', 1, 7321),"
                + " ('OFW_MESSWERT_GUETE', 'start.parGruppeNr', '7501', null, 7321),"
                + " ('OFW_MESSWERT_GUETE', 'start.owk', 'OWK7', 1, 7321),"
                + " ('OFW_MESSWERT_GUETE', 'start.owkNr', '7601', null, 7321),"
                + " ('OFW_MESSWERT_GUETE', 'start.probenMappe', 'PM7', 1, 7321),"
                + " ('OFW_MESSWERT_GUETE', 'start.probenMappeNr', '7701', null, 7321)");
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
            panel.setContext(7321L);
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            assertEquals(1, model.getRowCount());
            // The only row left is the one that meets all three criteria, so they are combined as
            // an AND.
            assertEquals(7421L, model.getValueAt(0, 0));
        });
    }

    @Test
    void wrongVkPvPairAndDateAreRefused() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (7231, 7331, DATE '1933-04-30')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR)"
                + " values (7431, 7231, 7131, 1, 1, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1933-01-01', 1, 7331),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1933-12-31', 1, 7331)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
                panel.setContext(7331L);
                panel.silentSelection();
                ViewModel model = panel.getViewModel();
                // Sets Prüfvermerk 2 against the stored Vertrauensklasse 1; the final assertion
                // shows this pair is not saved.
                model.setValueAt(2, 0, model.findColumn("PRUEFVERMERK_NR"));
                TestHost.button(panel, "Speichern").doClick();
                JTable table = panel.getJTable();
                table.editCellAt(0, table.convertColumnIndexToView(model.findColumn("DATUM")));
                ((JTextComponent) table.getEditorComponent()).setText("31.02.1933");
                // stopCellEditing returns false for a date that does not exist. The editor is then
                // cancelled so that the table does not stay in edit mode.
                assertFalse(table.getCellEditor().stopCellEditing());
                table.getCellEditor().cancelCellEditing();
            });
            // Only the date message is collected; the refused pair adds none to this list.
            assertEquals(List.of("ungültiges Datum: 31.02.1933"), dialogs.messages);
        }
        // The stored Prüfvermerk is still 1 after "Speichern".
        assertEquals(1, db.queryForObject("select PRUEFVERMERK_NR from GEW_MESSWERT_GUETE where MW_NR=7431", Integer.class));
    }

    @Test
    void dateWithoutYearIsRefused() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (67411, 67431, DATE '1967-04-30')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR)"
                + " values (67441, 67411, 67421, 1, 1, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1967-01-01', 1, 67431),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1967-12-31', 1, 67431)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
                panel.setContext(67431L);
                panel.silentSelection();
                JTable table = panel.getJTable();
                table.editCellAt(0, table.convertColumnIndexToView(panel.getViewModel().findColumn("DATUM")));
                ((JTextComponent) table.getEditorComponent()).setText("30.04");
                // A day and month without a year is refused in the same way as a date that does
                // not exist.
                assertFalse(table.getCellEditor().stopCellEditing());
                table.getCellEditor().cancelCellEditing();
            });
            assertEquals(List.of("ungültiges Datum: 30.04"), dialogs.messages);
        }
    }

    /** FAQHYD: a value typed into the grid is saved with its text (ofw.MwModel mirrors MESSWERT into TEXT). */
    @Test
    void faqhydTypedValueIsSavedWithItsText() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (4421, 4431, DATE '1944-04-30')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR)"
                + " values (4441, 4421, 4411, 1, 1, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1944-01-01', 1, 4431),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1944-12-31', 1, 4431)");
        System.setProperty("system.type", "FAQHYD");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
                panel.setContext(4431L);
                panel.silentSelection();
                JTable table = panel.getJTable();
                // The value is typed into the cell editor, with a decimal comma, instead of being
                // set on the model.
                table.editCellAt(0, table.convertColumnIndexToView(panel.getViewModel().findColumn("MESSWERT")));
                ((JTextComponent) table.getEditorComponent()).setText("9,75");
                table.getCellEditor().stopCellEditing();
                TestHost.button(panel, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // MESSWERT is stored as the number 9.75, and TEXT keeps the typed string with its comma.
        assertEquals(Map.of("MESSWERT", 9.75, "TEXT", "9,75"),
                db.queryForMap("select MESSWERT, TEXT from GEW_MESSWERT_GUETE where MW_NR=4441"));
    }
}
