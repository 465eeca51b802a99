/*
 * Three tests build evaluation results, press Historie to store selected rows as a history entry
 * and reopen that entry with Öffnen, then read the rebuilt rows and the history tables. The first
 * runs a load evaluation over seeded measured values and discharges. The second and third fill
 * result models by hand for limit values and quality classes. The panels open at the start are
 * kept in before, so each lookup picks only windows the test itself opened; reopen holds the
 * shared last step.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import gew.ausw.AuswHistViewPanel;
import gew.ausw.AuswViewPanel;
import gew.ausw.fracht.FrachtViewPanel;
import wfis.TestHost;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Historie" on an evaluation result stores the selected rows (gew.AuswHist); "Öffnen" in its history rebuilds them. */
class AuswHistTest {

    @Test
    void historieStoresSelectedRowsAndOeffnenShowsThem() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Selection 15101 (type 6) carries the criteria; 15102 (type 12) is the load evaluation,
        // linked to it through the OFW_AUSW_FRACHT row inserted below.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (15101, 'H Sel', 6), (15102, 'H Fracht', 12)");
        // The criteria restrict the selection to the seeded three-day range and to medium 2, the
        // medium of both samples.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', '2022-03-01', 1, 15101),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', '2022-03-03', 1, 15101),"
                + " ('GEW_MESSWERT_GUETE', 'MEDIUM_NR', '2', 1, 15101)");
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (2, 15111, 1012), (2, 15112, 1012)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (15111, 'NO3-H'), (15112, 'PO4-H')");
        // The keylists are reloaded after the parameters and media are inserted, so the result can
        // show the short names NO3-H and PO4-H.
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (15131, 'Pegel H', 7)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values"
                + " (15121, 15131, DATE '2022-03-01', 2), (15122, 15131, DATE '2022-03-03', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR, DIMENSION_NR) values"
                + " (15141, 15121, 15111, 5.0, 0, 1012), (15142, 15122, 15111, 7.0, 0, 1012),"
                + " (15143, 15121, 15112, 0.2, 0, 1012), (15144, 15122, 15112, 0.4, 0, 1012)");
        // Daily discharges at site 15131; the last day's 4.0 pairs with PO4-H's 0.4 in the load
        // checked below.
        db.update("insert into OFW_RALTANOR_WERTE (MST_NR, DATUM, MESSWERT) values"
                + " (15131, DATE '2022-03-01', 2.0), (15131, DATE '2022-03-02', 2.0), (15131, DATE '2022-03-03', 4.0)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (15102, 15101, 'H Sel', 0)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            // The open panels are recorded first, so later finds skip panels left open by earlier
            // tests.
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT")
                    .where("A.BDO_NR=15102").generateViewFrame().getViewPanel();
            panel.getJTable().setRowSelectionInterval(0, 0);
            // Running the evaluation opens a new FrachtViewPanel, found as the one not in before.
            TestHost.button(panel, "Ausführen...").doClick();
            ViewPanel result = TestHost.find(TestHost.desktop(), FrachtViewPanel.class, p -> !before.contains(p)).get(0);
            result.getJTable().setRowSelectionInterval(3, 5); // the rows of PO4-H: concentration, discharge, load
            TestHost.button(result, "Historie").doClick();
            // The history list opened by Historie is matched by its view name and by not being in
            // before.
            ViewPanel hist = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "gew_auswertung_hist".equals(p.getViewName()) && !before.contains(p)).get(0);
            hist.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(hist, "Öffnen").doClick();
            // Öffnen builds a new AuswHistViewPanel from the stored rows.
            ViewModel reopened = TestHost.find(TestHost.desktop(), AuswHistViewPanel.class, p -> !before.contains(p)).get(0)
                    .getViewModel();
            for (int row = 0; row < reopened.getRowCount(); row++) {
                // P2 cells hold a ValueAdapter; a Double inside is kept as the number, anything
                // else is recorded as the text Messwert, so the assertion does not depend on that
                // object.
                Object load = ((ValueAdapter) ViewModels.getValueAt(reopened, row, "P2")).getValue();
                // String.valueOf turns a null short name into the text null, which the discharge
                // and load rows show.
                shown.add(List.of(ViewModels.getValueAt(reopened, row, "WERT"), String.valueOf(
                        ViewModels.getValueAt(reopened, row, "KURZNAME")), load instanceof Double ? load : "Messwert"));
            }
        });
        // The history entry keeps the evaluation's type 12.
        assertEquals(List.of(12), db.queryForList("select BDO_TYP_NR from GEW_AUSWERTUNG_HIST where BDO_NR=15102", Integer.class));
        // column P2 (03.03.): 0.4 mg/l, 4 m3/s -> 0.4 * 4 * 86.4 = 138.24 kg/d
        assertEquals(List.of(List.of(1, "PO4-H", "Messwert"), List.of(2, "null", 4.0), List.of(3, "null", 138.24)), shown);
    }

    /** The limit values (their evaluation needs Oracle): rows put in as it would; the sites' water bodies go along. */
    @Test
    void limitValueHistoryKeepsTheSitesWaterBodies() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Record 15150 is the owner the result is later bound to with setBdoNr.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (15150, 'H GGWL', 99)");
        db.update("insert into GEW_AUSW_GGWL (BDO_NR, FORMAT_NR, ANZAHL) values (15150, 2, 3)");
        // Water-body links for sites 15151 to 15153; site 15152's link carries 60 percent. Only
        // the first two sites are selected later, so 15193 must not reach the history table.
        db.update("insert into GEW_ZT_OWK_MST (MST_NR, OWK_NR, PROZENT_ANTEIL, SORTIERUNG) values (15151, 15191, 100, 1),"
                + " (15152, 15192, 60, 1), (15153, 15193, 100, 1)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            AuswViewPanel result = (AuswViewPanel) ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_AUSW_GGWL_TPL")
                    .generateViewFrame().getViewPanel();
            ViewModel m = result.getViewModel();
            // KENNWERT is 1.5 times the offset from 15150: 1.5, 3.0 and 4.5.
            for (long mst = 15151; mst <= 15153; mst++) {
                int row = m.insertRow();
                ViewModels.setValueAt(m, mst, row, "MST_NR");
                ViewModels.setValueAt(m, 1.5 * (mst - 15150), row, "KENNWERT");
                ViewModels.setValueAt(m, 4, row, "STATISTIK"); // the mean (AuswGGWL: the statistic's key)
            }
            // confirm commits the inserted rows before the result is bound to record 15150 and
            // rows are selected.
            m.confirm();
            result.setBdoNr(15150);
            // Rows 0 and 1 are sites 15151 and 15152.
            result.getJTable().setRowSelectionInterval(0, 1);
            TestHost.button(result, "Historie").doClick();
            AuswHistViewPanel reopened = reopen(before);
            ViewModel rm = reopened.getViewModel();
            for (int row = 0; row < rm.getRowCount(); row++) {
                shown.add(List.of(ViewModels.getValueAt(rm, row, "MST_NR"), ViewModels.getValueAt(rm, row, "KENNWERT")));
            }
            JTable table = reopened.getJTable();
            table.setRowSelectionInterval(1, 1);
            Rectangle cell = table.getCellRect(1, 0, true);
            // A synthetic double click (click count 2) two pixels inside the first cell of row 1
            // opens the water-body history for that row's site.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
            ViewModel wk = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_WK_HIST".equals(p.getViewName())).get(0)
                    .getViewModel(); // the water bodies kept with the row's site
            // Row 1 is site 15152, whose only link goes to 15192, hence the text 15192 of 1.
            shown.add(ViewModels.getValueAt(wk, 0, "OWK_NR") + " of " + wk.getRowCount());
        });
        assertEquals(List.of(List.of(15151L, 1.5), List.of(15152L, 3.0), "15192 of 1"), shown);
        // Only links of the selected sites are copied, so 15193 of the unselected site 15153 is
        // absent.
        assertEquals(List.of(15191L, 15192L), db.queryForList("select OWK_NR from GEW_ZT_OWK_MST_HIST where MST_NR between 15151"
                + " and 15153 order by OWK_NR", Long.class));
        // Each stored row keeps the statistic key 4 set above; distinct collapses them to one
        // value.
        assertEquals(List.of(4), db.queryForList("select distinct STATISTIK from GEW_AUSW_GGWL_TPL_HIST h, GEW_AUSWERTUNG_HIST a"
                + " where a.HIST_NR = h.HIST_NR and a.BDO_NR = 15150", Integer.class)); // as the WKA assessment reads it
    }

    /** Quality classes with an overall class: the overall rows of the selection and all class rows (tab 0) are kept;
     *  reopened, the tab follows the selected overall row. */
    @Test
    void overallClassHistoryKeepsItsClassesInTheTab() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (15160, 'H GKL', 98)");
        db.update("insert into GEW_AUSW_GKL (BDO_NR, FORMAT_NR, ANZAHL) values (15160, 2, 3)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            AuswViewPanel result = (AuswViewPanel) ViewFrameGenerator.generator(TestHost.start())
                    .viewName("GEW_AUSW_GKL_MASTER_TPL").noData(true).generateViewFrame().getViewPanel();
            // Rows go by hand into both the master model and the model of its first tab.
            ViewModel m = result.getViewModel();
            ViewModel classes = result.getTabbedViewPanel().getPanel(0).getViewModel();
            // Two sites, each with two class rows labelled site/parameter, such as 15161/1 and
            // 15161/2: two master rows and four class rows in all.
            for (long mst = 15161; mst <= 15162; mst++) {
                ViewModels.setValueAt(m, mst, m.insertRow(), "MST_NR");
                for (int par = 1; par <= 2; par++) {
                    int row = classes.insertRow();
                    ViewModels.setValueAt(classes, mst, row, "MST_NR");
                    ViewModels.setValueAt(classes, mst + "/" + par, row, "GUETE_KLASSE");
                }
            }
            // Both models are committed, the master first, before the result is bound to record
            // 15160.
            m.confirm();
            classes.confirm();
            result.setBdoNr(15160);
            // With master row 1 (site 15162) selected, the tab shows only that site's two class
            // rows, so the count read next is 2 although four were inserted.
            result.getJTable().setRowSelectionInterval(1, 1);
            shown.add(classes.getRowCount());
            // The tab's panel carries a Historie button too, so the nearest ViewPanel ancestor
            // decides which one is clicked.
            TestHost.find(result, AbstractButton.class, b -> "Historie".equals(b.getText()) // the master's, not the tab's
                    && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == result).get(0).doClick();
            AuswHistViewPanel reopened = reopen(before);
            // Selecting the single reopened overall row makes the tab show the classes stored for
            // it.
            reopened.getJTable().setRowSelectionInterval(0, 0);
            ViewModel kept = reopened.getTabbedViewPanel().getPanel(0).getViewModel();
            for (int row = 0; row < kept.getRowCount(); row++) {
                shown.add(ViewModels.getValueAt(kept, row, "GUETE_KLASSE"));
            }
        });
        assertEquals(List.of(2, "15162/1", "15162/2"), shown);
        // Only the selected overall row, site 15162, goes into the master history table, while all
        // four class rows go into the class history table.
        assertEquals(List.of(15162L), db.queryForList("select MST_NR from GEW_AUSW_GKL_MA_TPL_HIST h, GEW_AUSWERTUNG_HIST a"
                + " where a.HIST_NR = h.HIST_NR and a.BDO_NR = 15160", Long.class));
        assertEquals(4, db.queryForObject("select count(*) from GEW_AUSW_GKL_TPL_HIST h, GEW_AUSWERTUNG_HIST a"
                + " where a.HIST_NR = h.HIST_NR and a.BDO_NR = 15160", Integer.class));
    }

    /** "Öffnen" on the history row the snapshot showed: the reopened result. */
    private static AuswHistViewPanel reopen(List<ViewPanel> before) throws Exception {
        // The history list is the new panel named gew_auswertung_hist, and its first row is the
        // entry Historie just wrote; the panel returned is the new AuswHistViewPanel that Öffnen
        // opens.
        ViewPanel hist = TestHost.find(TestHost.desktop(), ViewPanel.class,
                p -> "gew_auswertung_hist".equals(p.getViewName()) && !before.contains(p)).get(0);
        hist.getJTable().setRowSelectionInterval(0, 0);
        TestHost.button(hist, "Öffnen").doClick();
        return TestHost.find(TestHost.desktop(), AuswHistViewPanel.class, p -> !before.contains(p)).get(0);
    }
}
