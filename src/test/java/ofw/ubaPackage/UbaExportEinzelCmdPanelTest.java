package ofw.ubaPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/** Einzelwerte exportieren: the export's rows become the fixed-width UBA text file. */
class UbaExportEinzelCmdPanelTest {

    @Test
    void exportWritesFixedWidthFile(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME) values (7701, 'UBA 7701')");
        db.update("insert into OFW_UBA_EXPORT_EINZEL (EXPORT_NR, RANG, LAWA_MST, PARAMETER, DIMENSION, DATUM, MESSART,"
                + " ZEITRAUM, ZEITPUNKT, BESTIMMUNGS_GRENZE, MESSWERT, KENNZEICHEN, STOFFNAME) values"
                + " (7701, 0, '1234', '12340', '05', '150320', 'M', '14', '1030', '0,05', '1,5', null, 'Nitrat  '),"
                + " (7701, 1, '1234', '2051', '05', '160320', 'S', null, '0900', '0,1', null, '-', 'Blei    ')");
        Path file = dir.resolve("uba.txt");
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
                Main.openView(TestHost.start(), "OFW_UBA_EXPORT");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_UBA_EXPORT".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
                JTable table = panel.getJTable();
                int row = 0;
                while (((Number) panel.getViewModel().getValueAt(row, 0)).longValue() != 7701) {
                    row++;
                }
                table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
                TestHost.button(panel, "Einzelwerte exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        assertEquals("1234 1234005150320M141030    0,05     1,5   Nitrat  \r\n"
                + "1234  205105160320S  0900     0,1        -  Blei    \r\n", Files.readString(file));
    }
}
