/*
 * Seeds a UBA export with two aggregated rows and selects it in the OFW_UBA_EXPORT view on the
 * event thread. It clicks the export button while the dialog file property points into a JUnit
 * temporary directory. The written file is then compared with the expected layout as one whole
 * string.
 */
package ofw.ubaPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Agg.- Werte exportieren: the aggregated rows go out under the export profile "uba" in the fixed-width UBA layout. */
class UbaExportAggCmdPanelTest {

    @Test
    void exportWritesFixedWidthFile(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME) values (7711, 'UBA 7711')");
        // The values are stored as text with comma decimals, and PERZENTIL_10 of the first row is
        // null.
        db.update("insert into OFW_UBA_EXPORT_AGG (EXPORT_NR, RANG, LAWA_MST, PARAMETER, WOCHEN, MESSART, TAGE, JAHR, DIMENSION,"
                + " ANZAHL_MESSWERTE, ANZAHL_KG, BESTIMMUNGS_GRENZE, MIN, PERZENTIL_10, PERZENTIL_50, MITTELWERT, PERZENTIL_90, MAX,"
                + " STOFFNAME) values (7711, 0, 'L794', '13000', '2', 'M', '33', '23', '05', '11', '10', '0,4', '0,2', null, '5,5',"
                + " '5,02', '9,42', '10', 'Chlorid'), (7711, 1, 'L7', '2051', '2', 'M', '30', '23', '05', '12', '12', '1', '40',"
                + " '41,1', '50', '50,5', '60,7', '62', 'Sulfat')");
        Path file = dir.resolve("agg.txt");
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
                Main.openView(TestHost.start(), "OFW_UBA_EXPORT");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_UBA_EXPORT".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "EXPORT_NR", 7711L));
                panel.getJTable().setRowSelectionInterval(row, row);
                TestHost.button(panel, "Agg.- Werte exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // LAWA_MST is left-aligned in 5 characters and PARAMETER right-aligned in 5. TAGE and both
        // counts take 3, BESTIMMUNGS_GRENZE takes 7 and each statistic 8, all right-aligned. The
        // null percentile becomes 8 blanks, STOFFNAME follows unpadded, and each line ends in
        // CRLF.
        assertEquals("L794 130002M 332305 11 10    0,4     0,2             5,5    5,02    9,42      10Chlorid\r\n"
                + "L7    20512M 302305 12 12      1      40    41,1      50    50,5    60,7      62Sulfat\r\n", Files.readString(file));
    }
}
