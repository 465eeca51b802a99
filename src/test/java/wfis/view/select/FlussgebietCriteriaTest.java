package wfis.view.select;

import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.SelectDialogPanel;

/** "Auswahl..." of the views with a river-basin criterion: the basin numbers (or the basins' code from/to) typed in the
 * form select the rows of the sites whose position lies in those basins. */
class FlussgebietCriteriaTest {

    @Test
    void riverBasinNumbersSelectTheRowsOfTheirSites() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_FLUSSGEBIET (GEB_NR, KENNZAHL) values (747161, 24), (747162, 25), (747171, 41)");
        db.update("insert into GEW_POSITION (POSITION_NR, FLUSSGEBIET_NR) values (747101, 747161), (747102, 747162),"
                + " (747103, 747171)");
        for (String table : List.of("GEW_MST (MST_NR, POSITION_NR", "GEW_PNST (PNST_NR, MST_NR",
                "GEW_PROBE (PROB_NR, MST_NR, PNST_NR", "OFW_PROBE (PROB_NR, MST_NR", "GEW_KOMBI_PROBE (KOMBI_NR, MST_NR",
                "GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR")) { // a row per site, numbered as the site
            String cols = table.startsWith("GEW_MST") ? "n, n - 10" : String.join(", ", nCopies(table.split(",").length, "n"));
            db.update("insert into " + table + ") select " + cols + " from (values (747111), (747112), (747113)) v(n)");
        }
        for (String view : List.of("GEW_MST MST.MST_NR", "GEW_CH_PROBE P.PROB_NR", "OFW_PROBE P.PROB_NR",
                "GEW_KOMBI_PROBE K.KOMBI_NR", "GEW_MESSWERT M.MW_NR", "GEW_MESSWERT_SUCHE M.MW_NR")) {
            assertEquals(List.of(747111L, 747112L), search(view, "flussgebietNr", "747161, 747162"), view);
        }
        assertEquals(List.of(747112L, 747113L), search("GEW_MESSWERT_SUCHE M.MW_NR", "flKennzahlVon", "25"));
        assertEquals(List.of(747111L, 747112L), search("GEW_MESSWERT_SUCHE M.MW_NR", "flKennzahlBis", "25"));
    }

    /** Opens the view (its rows of the test), presses "Auswahl...", ticks the criterion, types the text and presses OK;
     *  the keys of the rows shown then. Other dialogs (a message) are closed; the criteria stored are removed. */
    private static List<Long> search(String viewAndKey, String criterion, String text) throws Exception {
        String[] v = viewAndKey.split(" ");
        TestHost.jdbc().update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME=?", v[0]); // other tests' criteria
        List<Long> keys = new ArrayList<>();
        boolean[] answered = {false};
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (!(w instanceof JDialog) || !w.isShowing()) {
                    continue;
                }
                if (answered[0] || TestHost.find(w, SelectDialogPanel.class, p -> true).isEmpty()) {
                    w.dispose();
                    continue;
                }
                JCheckBox box = TestHost.find(w, JCheckBox.class, b -> criterion.equals(b.getText())).get(0);
                box.setSelected(true);
                int i = Arrays.asList(box.getParent().getComponents()).indexOf(box);
                ((JTextField) box.getParent().getComponent(i + 1)).setText(text);
                answered[0] = true;
                TestHost.button(w, UIManager.getString("OptionPane.okButtonText")).doClick();
            }
        });
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(v[0])
                        .andWhere(v[1] + " between 747111 and 747113").noData().generateViewFrame().getViewPanel();
                Global.showDialogs = true;
                timer.start();
                try {
                    TestHost.find(panel, AbstractButton.class, b -> "Auswahl...".equals(b.getText())
                            && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0).doClick();
                } finally {
                    timer.stop();
                    Global.showDialogs = false;
                }
                ViewModel model = panel.getViewModel();
                for (int row = 0; row < model.getRowCount(); row++) {
                    keys.add(((Number) model.getValueAt(row, model.findColumn(v[1].replaceFirst(".*\\.", "")))).longValue());
                }
            });
        } finally {
            TestHost.jdbc().update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME=?", v[0]);
        }
        return keys;
    }
}
