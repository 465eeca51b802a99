/*
 * Checks how bio views show values and keylists by reading the text a table renderer produces for
 * given model cells. One test seeds three measured values with different units and compares the
 * rendered and edited text. The other seeds evaluation, site and sample rows and opens four views.
 * It collects rendered texts, a built-in statistic name and a mask colour. The helpers build a
 * view frame filtered by a where clause and map model row and column to view indexes before
 * rendering.
 */
package ofw.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import gew.ausw.AuswGuete;
import ofw.keyListClassPackage.GewSlAuswStatistik;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Bio entry helpers and built-in keylists as their views name them: a taxa value is shown and typed with the decimals of
 * its unit; the load and statistics evaluations show their built-in keylists; the MZB evaluation marks a river type that
 * ASTERICS found otherwise.
 */
class ColumnDescMesswertTest {

    private static ViewPanel open(String view, String where) throws Exception {
        return ViewFrameGenerator.generator(TestHost.start()).viewName(view).andWhere(where).generateViewFrame().getViewPanel();
    }

    private static String shown(ViewPanel panel, int row, String column) {
        JTable table = panel.getJTable();
        // The table may be sorted, so a model row found by value is mapped to its view row before
        // rendering.
        int r = table.convertRowIndexToView(row);
        int c = table.convertColumnIndexToView(panel.getViewModel().findColumn(column));
        // prepareRenderer returns the component set up for that cell, and the cast expects that
        // component to be a label.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(r, c), r, c)).getText();
    }

    @Test
    void valueHasTheDecimalsOfItsUnit() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Row 96401 holds 12.0 with unit 1, 96402 holds 7.6 with unit 2, and 29161 holds 0.12345
        // with unit 30. The expected texts are 12, 8 and 0,1235, so unit 2 rounds 7.6 to no
        // decimals and unit 30 rounds to four decimals with a comma.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR) values (96401, 96400, 1, 12.0, 1),"
                + " (96402, 96400, 2, 7.6, 2), (29161, 96400, 3, 0.12345, 30)");
        List<String> seen = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = open("OFW_MESSWERT_BIO", "M.PROB_NR=96400");
            int individuen = ViewModels.findRowByValue(panel.getViewModel(), "MW_NR", 96401L);
            int klasse = ViewModels.findRowByValue(panel.getViewModel(), "MW_NR", 96402L);
            seen.add(shown(panel, individuen, "MESSWERT"));
            seen.add(shown(panel, klasse, "MESSWERT"));
            seen.add(shown(panel, ViewModels.findRowByValue(panel.getViewModel(), "MW_NR", 29161L), "MESSWERT"));
            JTable table = panel.getJTable();
            // The editor text for the 7.6 cell is expected to be 7, not the rendered 8. Editing is
            // cancelled afterwards, so nothing is written back to the model.
            table.editCellAt(table.convertRowIndexToView(klasse),
                    table.convertColumnIndexToView(panel.getViewModel().findColumn("MESSWERT")));
            seen.add(((JTextComponent) table.getEditorComponent()).getText());
            table.getCellEditor().cancelCellEditing();
        });
        assertEquals(List.of("12", "8", "0,1235", "7"), seen);
    }

    @Test
    void evaluationKeylistsAndAstericsTypeMark() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (96410, 'Fracht 96410', 12), (96413, 'Stat 96413', 1024)");
        db.update("insert into GEW_AUSW_GSTAT (BDO_NR, SEL_GUETE_NR, REIHE_TYP_NR) values (96413, 1, 4)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, MW_BG_NR, MW_NG_NR) values (96410, 2, 4)");
        db.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (96411, 'Bach 96411', 105)");
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR) values (96412, 96411)");
        // The site has WRRL_TYP_NR 105 while ASTERICS gave 116. This mismatch is the case in which
        // row 0's mask colour must be pink.
        db.update("insert into OFW_PROBE_AUSW_ZOO (PROB_NR, WRRL_TYP_NR_AUSW, SW_VERSION) values (96412, 116, 'ASTERICS 5')");
        List<Object> seen = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel fracht = open("OFW_AUSW_FRACHT", "A.BDO_NR=96410");
            seen.add(shown(fracht, 0, "MW_BG_NR"));
            seen.add(shown(fracht, 0, "MW_NG_NR"));
            seen.add(shown(open("GEW_AUSW_GSTAT", "A.BDO_NR=96413"), 0, "REIHE_TYP_NR"));
            // Reads a built-in statistic name without opening a view; it is expected to be MIN.
            seen.add(AuswGuete.getStatisticValue(TestHost.start(), GewSlAuswStatistik.USER_DEFINED_MIN_MINIMUM));
            ViewModel zoo = open("OFW_PROBE_AUSW_ZOO", "A.PROB_NR=96412").getViewModel();
            seen.add(zoo.getColumnDesc(zoo.findColumn("WRRL_TYP_NR_AUSW")).getMaskColor(0));
        });
        assertEquals(List.of("-[BG]", "<[NG]", "Messstellen-Reihe", "MIN", Color.PINK), seen);
    }
}
