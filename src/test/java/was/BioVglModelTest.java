/*
 * Tests the sample comparison view, which shows a lower-triangle matrix of Renkonen overlaps
 * between macroinvertebrate samples. Each test seeds taxa, samples and counts, opens the view,
 * filters it with a where clause on alias P, and reads the matrix. A simulated click on a cell
 * then drives the nested OFW_MESSWERT panel and the comparison text fields. All Swing work runs
 * inside TestHost.onEdt. The click helper changes the selection before it fires the table's own
 * mouse listeners, so the listeners see the clicked cell as selected.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/** The Renkonen matrix of the MZB samples; a click on a column (the first too) shows its sample's values beside the row's. */
class BioVglModelTest {

    @Test
    void matrixAndClickedColumnsSample() throws Exception {
        var db = TestHost.jdbc();
        // The fourth taxon has another BIOKOMPONENTE_NR, and the assertions below expect its
        // counts to be left out of the comparison.
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (32001, 'Gammarus', 1, 1),"
                + " (32002, 'Baetis', 1, 1), (32003, 'Asellus', 1, 1), (32004, 'Chara', 4, 1)");
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR) values (32101, 32000), (32102, 32000), (32103, 32001)");
        // Worked overlaps as sums of the smaller shares. 32101 has shares 0.5/0.5 and 32102 has
        // 0.25/0.75, sharing only the first taxon: min(0.5, 0.25) gives 25.00. Without the
        // macrophyte, 32103 has one taxon at share 1.0, against 0.75 in 32102, giving 75.00. 32101
        // and 32103 share no taxon, giving "-".
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN) values (32401, 32101, 32001, 10),"
                + " (32402, 32101, 32002, 10), (32403, 32102, 32001, 10), (32404, 32102, 32003, 30), (32405, 32103, 32003, 5),"
                + " (32406, 32103, 32004, 3)"); // the macrophyte is no MZB taxon
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_VGL");
            ViewPanel vgl = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "OFW_PROBE_VGL".equals(p.getViewName())).get(0);
            vgl.getViewModel().refresh("P.PROB_NR in (32101, 32102, 32103)");
            JTable t = vgl.getJTable();
            List<String> matrix = new ArrayList<>();
            // Reads every cell by view index, so the layout checked is the one the table shows.
            for (int r = 0; r < t.getRowCount(); r++) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < t.getColumnCount(); c++) {
                    line.append(t.getValueAt(r, c)).append(' ');
                    // Running the renderer for every cell makes any failure in the painting code
                    // fail this test.
                    t.prepareRenderer(t.getCellRenderer(r, c), r, c); // as painted
                }
                matrix.add(line.toString().trim());
            }
            // Column 0 holds the sample number; the diagonal and the upper triangle stay null.
            assertEquals(List.of("32101 null null null", "32102 25.00 null null", "32103 - 75.00 null"), matrix);
            ViewPanel values = TestHost.find(vgl, ViewPanel.class, p -> "OFW_MESSWERT".equals(p.getViewName())).get(0);
            // Row 1 is 32102 and column 1 is 32101, and the values panel is expected to list
            // 32101's measurements 32401 and 32402, which are the column's sample.
            click(t, 1, 1); // 32102 against the first column, 32101: shown at once
            assertEquals(List.of(32401L, 32402L), List.of(values.getViewModel().getValueAt(0, 0),
                    values.getViewModel().getValueAt(1, 0)));
            // Row 2 is 32103 and column 2 is 32102, so the panel switches to 32102's measurements
            // 32403 and 32404.
            click(t, 2, 2); // 32103 against 32102
            assertEquals(List.of(32403L, 32404L), List.of(values.getViewModel().getValueAt(0, 0), values.getViewModel().getValueAt(1, 0)));
            // Collects the non-empty text fields in component order: first the row's sample, then
            // the column's sample, then the three index values.
            List<String> fields = TestHost.find(vgl, JTextComponent.class, f -> !f.getText().isEmpty()).stream()
                    .map(JTextComponent::getText).toList();
            assertEquals(List.of("32103", "32102", "-", "25.00", "75.00"), fields.subList(0, 5)); // A and B side by side
        });
    }

    /** Sorted by the highest index, the mask labels the values as the columns; narrowing after a click shows fewer. */
    @Test
    void sortedMaskLabelsAndNarrowedFilterAfterClick() throws Exception {
        var db = TestHost.jdbc();
        // The rows are inserted after the view is open, so only the refresh below can bring them
        // into the table.
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_VGL");
            ViewPanel vgl = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "OFW_PROBE_VGL".equals(p.getViewName())).get(0);
            db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (32011, 'Gammarus', 1, 1),"
                    + " (32012, 'Baetis', 1, 1), (32013, 'Asellus', 1, 1)");
            db.update("insert into OFW_PROBE (PROB_NR) values (32201), (32202), (32203)");
            db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN) values (32501, 32201, 32011, 10),"
                    + " (32502, 32201, 32012, 10), (32503, 32202, 32011, 10), (32504, 32202, 32013, 30), (32505, 32203, 32013, 5)");
            // Overlaps here are 25 (32201/32202), 75 (32202/32203) and 0 (32201/32203), so the
            // pair at 75 leads and 32201 comes last.
            vgl.getViewModel().refresh("P.PROB_NR in (32201, 32202, 32203)"); // 32203/32202 highest: 32203 first
            JTable t = vgl.getJTable();
            // Column 3 is the last sample column; the numeric labels are expected to repeat the
            // column order.
            click(t, 2, 3); // the last column: 32201
            assertEquals(List.of("32203", "32202", "32201"), TestHost.find(vgl, JLabel.class, l -> l.getText().matches("\\d+"))
                    .stream().map(JLabel::getText).distinct().toList());
            vgl.getViewModel().refresh("P.PROB_NR in (32201, 32202)");
            assertEquals(2, vgl.getJTable().getRowCount());
            // With a cell still selected, the refresh to "1=0" must still empty the table.
            vgl.getJTable().changeSelection(1, 1, false, false);
            vgl.getViewModel().refresh("1=0");
            assertEquals(0, vgl.getJTable().getRowCount());
        });
    }

    /**
     * Mimics a single left click on a cell. The selection is set first, then the event is placed 2
     * px inside the cell rectangle so any point-to-cell lookup resolves to that cell. The
     * listeners are called directly rather than through the event queue, so their effect is
     * complete before the caller's next assertion.
     */
    private static void click(JTable t, int row, int column) {
        t.changeSelection(row, column, false, false);
        MouseEvent click = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, t.getCellRect(row, column, true).x + 2,
                t.getCellRect(row, column, true).y + 2, 1, false);
        for (var l : t.getMouseListeners()) {
            l.mouseClicked(click);
        }
    }
}
