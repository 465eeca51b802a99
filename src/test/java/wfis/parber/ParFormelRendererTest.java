/*
 * Inserts two parameters and a formula that also names an unknown parameter number. It then opens
 * view GEW_PAR_BER and asks its table for the renderer component of that formula's FORMEL cell,
 * prepared as the table would paint it, to compare the displayed text.
 */
package wfis.parber;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

/** The formula column of GEW_PAR_BER shows parameter short names instead of numbers; unknown numbers are marked. */
class ParFormelRendererTest {

    @Test
    void formulaShowsParameterNames() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (8301, 'Nges'), (8302, 'NO3-N')");
        // The parameter keylist is reloaded so the short names just inserted are found.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("GEW_SL_PARAMETER").setReload(true); // cached per context
        // 8399 has no GEW_PARAMETER row. GUELTIG is 0, but the row is still expected among the
        // view's rows.
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, GUELTIG) values (8301, '[8301]=[8302]*2+[8399]', 1, 0)");
        String[] shown = new String[1];
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PAR_BER")
                    .generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            // Scans the model rows until PAR_BER_NR 8301 is found.
            int row = 0;
            while (((Number) model.getValueAt(row, model.findColumn("PAR_BER_NR"))).intValue() != 8301) {
                row++;
            }
            ViewTable table = panel.getJTable();
            // Both row and column are converted from model to view, because getCellRenderer and
            // prepareRenderer take view coordinates.
            int view = table.convertRowIndexToView(row);
            int column = table.convertColumnIndexToView(model.findColumn("FORMEL"));
            shown[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(view, column), view, column)).getText();
        });
        assertEquals("[Nges]=[NO3-N]*2+[ungültig: 8399]", shown[0]);
    }
}
