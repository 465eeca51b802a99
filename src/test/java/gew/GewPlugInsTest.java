/*
 * Each test seeds rows with high numbers of its own and opens a view through open, whose where
 * clause keeps other data out. It acts on the panel inside TestHost.onEdt, then checks the
 * database or what the panel shows. values collects one column of a model, and rendered returns a
 * cell's text as the table's renderer draws it.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The small gew plug-ins on their views: generators, panel, view modifier, column, renderer and updater. */
class GewPlugInsTest {

    @Test
    void newSamplingPointLiesBelowTheDeepest() throws Exception { // gew.TiefeGenerator
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (189401, 'P See'), (29101, 'P Fluss')");
        // The lake site 189401 has depths 0 and 15 plus one point without depth; the river site
        // 29101 has a single point without depth.
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST, TIEFE) values (189401, 189401, '0 m', 0), (189402, 189401, '15 m', 15),"
                + " (189403, 189401, 'Ufer', null), (29101, 29101, 'P Fluss', null)");
        List<Object> depth = new ArrayList<>();
        TestHost.onEdt(() -> {
            // Each pair is a site number and the name of its points tab; the lake's tab is called
            // "Tiefen".
            for (Object[] siteTab : new Object[][] {{29101, "PNST"}, {189401, "Tiefen"}}) { // a river's points, a lake's depths
                ViewPanel site = open("GEW_MST", "MST.MST_NR = " + siteTab[0]);
                site.getJTable().setRowSelectionInterval(0, 0);
                ViewPanel points = site.getDetailPanel((String) siteTab[1]);
                TestHost.find(points, AbstractButton.class, b -> "Neu".equals(b.getText()) // its own, not its tab's
                        && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == points).get(0).doClick();
                ViewModel m = points.getViewModel();
                depth.add(ViewModels.getValueAt(m, m.getRowCount() - 1, "TIEFE"));
            }
        });
        // The river's new point gets no depth, while the lake's gets 25, below the deepest point
        // at 15.
        assertEquals(Arrays.asList(null, 25), depth);
    }

    @Test
    void refreshMatchesTheSamplingKindsExtras() throws Exception { // gew.PnArtPanel
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GLB_PROBENAHMEART (P_ID, NAME) values (189401, 'Schöpfprobe'), (189402, 'Mischprobe')");
        db.update("insert into GLB_PROBENAHMEART_EXT (P_ID, MESS_DAUER) values (189401, 24)");
        // 189409 has no sampling kind, while kind 189402 has no extras row yet.
        db.update("insert into GLB_PROBENAHMEART_EXT (P_ID) values (189409)"); // its kind is gone
        TestHost.onEdt(() -> TestHost.button(open("GLB_PROBENAHMEART_EXT", "E.P_ID > 189400"), "Aktualisieren").doClick());
        // After the refresh 189401 keeps its duration, 189402 has a row without one and 189409 is
        // gone; NVL turns the null duration into the text 'null' so rows can be read as strings.
        assertEquals(List.of("189401 24", "189402 null"), db.queryForList("select P_ID || ' ' || NVL(CAST(MESS_DAUER AS VARCHAR),"
                + " 'null') from GLB_PROBENAHMEART_EXT where P_ID > 189400 order by P_ID", String.class));
    }

    @Test
    void onlyOriginalBiologicalValues() throws Exception { // gew.OfwMesswertModifier
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (189401, 'Gammarus T'), (189402, 'Baetis T')");
        // ORIGINAL is true only for the Gammarus value; the Baetis value has null.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, ORIGINAL) values (189401, 189401, 189401, 3, true),"
                + " (189402, 189401, 189402, 4, null)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> shown.addAll(values(open("OFW_MESSWERT_ORIGINAL", "M.PROB_NR = 189401").getViewModel(), "TAXON_NAME")));
        assertEquals(List.of("Gammarus T"), shown);
    }

    @Test
    void profileFormulasShowShortNames() throws Exception { // gew.ColumnDescParFormel
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (189411, 'NO3-P'), (189412, 'N-P')");
        // The parameters were inserted straight into the database, so the keylist is flagged for
        // reload before the formula is rendered.
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL) values (189401, '[189412]=[189411]*0.2259')");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (189401, 'Stickstoff')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (189401, 189401)");
        String[] text = new String[1];
        TestHost.onEdt(() -> {
            ViewPanel profile = open("GEW_PAR_BER_PROFILE", "R.NR = 189401");
            profile.getJTable().setRowSelectionInterval(0, 0);
            text[0] = rendered(profile.getDetailPanel("Formeln"), 0, "FORMEL");
        });
        // Both numbers in the formula appear as short names, while the factor 0.2259 stays as it
        // is.
        assertEquals("[N-P]=[NO3-P]*0.2259", text[0]);
    }

    @Test
    void networkShowsItsYearAndTakesTheSitesSamplingPoints() throws Exception { // gew.MessnetzRenderer, ZtMessnetzUpdater
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MESSNETZ (MESSNETZ_NR, KURZNAME, LANGNAME, JAHR) values (189421, 'MN', 'Messnetz Nord', 2024)");
        db.update("insert into GEW_MST (MST_NR, NAME) values (189421, 'N Pegel'), (189422, 'N Quelle')");
        // Points a and b belong to site 189421, c to site 189422.
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (189431, 189421, 'a'), (189432, 189421, 'b'), (189433, 189422, 'c')");
        String[] text = new String[1];
        TestHost.onEdt(() -> {
            ViewPanel network = open("GEW_MESSNETZ", "N.MESSNETZ_NR = 189421");
            text[0] = rendered(network, 0, "LANGNAME");
            network.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel sites = network.getDetailPanel("Messstellen");
            TestHost.button(sites, "Neu").doClick();
            // Adds site 189421 to the network; saving must link its points 189431 and 189432 but
            // not 189433 of the other site.
            ViewModels.setValueAt(sites.getViewModel(), 189421L, sites.getViewModel().getRowCount() - 1, "MST_NR");
            TestHost.button(sites, "Speichern").doClick();
        });
        // The long name followed by the year in brackets.
        assertEquals("Messnetz Nord(2024)", text[0]);
        assertEquals(List.of(189431L, 189432L), db.queryForList("select PNST_NR from GEW_ZT_MESSNETZ_MST_PNST where MESSNETZ_NR = 189421"
                + " order by PNST_NR", Long.class));
    }

    private static ViewPanel open(String view, String where) throws Exception {
        // Unlike CmdPanelDefaultDimTest.open this generates the frame directly, with a where
        // clause that limits the rows loaded.
        return ViewFrameGenerator.generator(TestHost.start()).viewName(view).where(where).generateViewFrame().getViewPanel();
    }

    private static List<Object> values(ViewModel m, String column) {
        List<Object> l = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            l.add(ViewModels.getValueAt(m, row, column));
        }
        return l;
    }

    /** The text the table shows in the cell. */
    private static String rendered(ViewPanel panel, int row, String column) {
        JTable table = panel.getJTable();
        // The model column is converted to its view index because columns can be moved; row is
        // used unchanged as a view row.
        int c = table.convertColumnIndexToView(panel.getViewModel().findColumn(column));
        // The cast assumes the renderer for this cell is a JLabel, as Swing's default renderers
        // are.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, c), row, c)).getText();
    }
}
