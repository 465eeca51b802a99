/*
 * Checks the fixed-width UBA text files written by "Einzelwerte exportieren". Two tests export
 * rows put straight into OFW_UBA_EXPORT_EINZEL. The two lake tests seed samples and go through
 * exportLakeValues, which first runs "Einzelwerte Seen bereitstellen" and then exports from the
 * nested lake view. The property xcnf.dialogs.file names the file the export writes and is cleared
 * in finally, so it cannot affect later tests. The missing-folder test shows the real save dialog
 * instead and answers it with a Swing timer. Each file is compared in full, including blanks and
 * CRLF line ends.
 */
package ofw.ubaPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.panel.ViewPanel;

/** Einzelwerte exportieren: the export's rows become the fixed-width UBA text file. */
class UbaExportEinzelCmdPanelTest {

    @Test
    void exportWritesFixedWidthFile(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Export 7701 has no selection. Its rows are inserted directly, so only the file writing
        // is tested.
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME) values (7701, 'UBA 7701')");
        // Row 1 has no ZEITRAUM and no MESSWERT but KENNZEICHEN '-', so it shows how empty fields
        // are laid out.
        db.update("insert into OFW_UBA_EXPORT_EINZEL (EXPORT_NR, RANG, LAWA_MST, PARAMETER, DIMENSION, DATUM, MESSART,"
                + " ZEITRAUM, ZEITPUNKT, BESTIMMUNGS_GRENZE, MESSWERT, KENNZEICHEN, STOFFNAME) values"
                + " (7701, 0, '1234', '12340', '05', '150320', 'M', '14', '1030', '0,05', '1,5', null, 'Nitrat  '),"
                + " (7701, 1, '1234', '2051', '05', '160320', 'S', null, '0900', '0,1', null, '-', 'Blei    ')");
        Path file = dir.resolve("uba.txt");
        // Set before the click so the export writes to the temporary file. The finally below
        // clears it even if the click fails.
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_UBA_EXPORT");
                JTable table = panel.getJTable();
                int row = 0;
                // Finds the model row of export 7701 by its first column.
                while (((Number) panel.getViewModel().getValueAt(row, 0)).longValue() != 7701) {
                    row++;
                }
                table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
                TestHost.button(panel, "Einzelwerte exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // In the expected text, a null field becomes blanks of its width: two for ZEITRAUM and
        // eight for MESSWERT in row 1, one for KENNZEICHEN in row 0. The four-character PARAMETER
        // '2051' is right-aligned to five characters, as ' 2051'.
        assertEquals("1234 1234005150320M141030    0,05     1,5   Nitrat  \r\n"
                + "1234  205105160320S  0900     0,1        -  Blei    \r\n", Files.readString(file));
    }

    /** A file in a folder that does not exist: the user is told the export failed. */
    @Test
    void exportToMissingFolderShowsTheError(@TempDir Path dir) throws Exception {
        // A minimal export with one row is enough to reach the file writing.
        TestHost.jdbc().update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME) values (80601, 'UBA 80601')");
        TestHost.jdbc().update("insert into OFW_UBA_EXPORT_EINZEL (EXPORT_NR, RANG, LAWA_MST, PARAMETER) values"
                + " (80601, 0, '1234', '12340')");
        // javax.swing.Timer fires on the event dispatch thread every 100 ms while it runs, so it
        // can reach a chooser opened by the click.
        Timer chooser = new Timer(100, e -> { // with dialogs on, the user names the file in the save dialog
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    TestHost.find(w, JFileChooser.class, c -> true).forEach(c -> {
                        // The temporary folder is new and nothing creates "fehlt" inside it, so
                        // writing to this file must fail.
                        c.setSelectedFile(dir.resolve("fehlt").resolve("uba.txt").toFile());
                        c.approveSelection();
                    });
                }
            }
        });
        chooser.start();
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = CmdPanelProbeTest.open("OFW_UBA_EXPORT", "EXPORT_NR", 80601);
                // The global flag makes the click show the save dialog that the timer answers. The
                // finally resets it so later tests run without dialogs.
                Global.showDialogs = true;
                try {
                    TestHost.button(panel, "Einzelwerte exportieren").doClick();
                } finally {
                    Global.showDialogs = false;
                }
            });
            // The collected messages are passed as the failure text, so a failing run shows what
            // was said instead.
            assertTrue(dialogs.messages.stream().anyMatch(m -> m.contains("Export fehlgeschlagen")), dialogs.messages::toString);
        } finally {
            // Stopped in finally, otherwise the timer would keep approving file choosers in later
            // tests.
            chooser.stop();
        }
    }

    /** Einzelwerte Seen: the lake values, with date, time and depth, in the river layout through the export profile "uba". */
    @Test
    void lakeValuesAreWrittenThroughTheUbaProfile(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Selection 30601 with list 30602, which holds parameters 30611 and 30612 in that order.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (30601, 'Sel306', 6), (30602, 'PL306', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (30602, 30611, 1), (30602, 30612, 2)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'PL306', 1, 30601),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '30602', null, 30601)");
        // Kind 30661 has Messart 'S' and no UBA_ZEITRAUM, which leaves two blanks after the 'S' in
        // the expected lines.
        db.update("insert into UIS_SL_ART_PROBE (ART_PROBE_NR, NAME, UBA_MESSART, UBA_ZEITRAUM) values (30661, 'Schöpf306', 'S', null)");
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_ART_PROBE").setReload(true);
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, MESSTYP_NR, TIEFE) values"
                + " (30621, 30631, TIMESTAMP '2022-05-17 08:45:00', 1, 30661, 1),"
                + " (30622, 30631, TIMESTAMP '2022-05-17 08:45:00', 1, 30661, 123.25)"); // 1 m and 123.25 m, one site and time
        // Values 30641 and 30643 are the same parameter at the two depths. Value 30642 has no
        // MESSWERT and flag 1, which gives '-'.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR)"
                + " values (30641, 30621, 30611, 2.5, 0.1, 0), (30642, 30621, 30612, null, 0.5, 1),"
                + " (30643, 30622, 30611, 2.5, 0.1, 0)");
        db.update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, UBA_CODE_PAR, TRENN_KNZ_NR, LANGNAME, UBA_CODE_DIM)"
                + " values (1, 30611, 1130, 0, 'Gesamtphosphor', 5), (1, 30612, 2052, 1, 'Cadmium', 5)");
        db.update("insert into OFW_MST_LAWA (MST_NR, KURZNAME) values (30631, 'S306')");
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (30651, 'UBA Seen', 30601)");
        // Codes 1130+0 and 2052+1 give 11300 and 20521. Here DATUM has eight digits (four for the
        // year), followed by the depth right-aligned in six characters: '     1' and '123.25',
        // with a point rather than a comma.
        assertEquals("S306 113000517052022     1S  0845     0,1     2,5   Gesamtphosphor\r\n"
                + "S306 113000517052022123.25S  0845     0,1     2,5   Gesamtphosphor\r\n"
                + "S306 205210517052022     1S  0845     0,5        -  Cadmium       \r\n", exportLakeValues(30651L, dir));
    }

    /** GEQUA: the lake values take the UBA Messart and Messdauer of their kind of sample (keylist GEW_SL_ART_PROBE). */
    @Test
    void gequaLakeValuesTakeTheMessartOfTheirKindOfSample(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (42601, 'Sel42', 6), (42602, 'PL42', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (42602, 42611, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'PL42', 1, 42601),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '42602', null, 42601)");
        // The kind of sample comes from GEW_SL_ART_PROBE with MESS_DAUER 14 and Messart 'M'. The
        // sample refers to it through ART_PROBE_NR, not MESSTYP_NR.
        db.update("insert into GEW_SL_ART_PROBE (ART_NR, NAME, MESS_DAUER, UBA_MESSART) values (42661, 'Misch42', 14, 'M')");
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_ART_PROBE").setReload(true);
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, ART_PROBE_NR, TIEFE) values"
                + " (42621, 42631, TIMESTAMP '2023-07-12 10:15:00', 1, 42661, 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR)"
                + " values (42641, 42621, 42611, 2.5, 0.1, 0)");
        db.update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, UBA_CODE_PAR, TRENN_KNZ_NR, LANGNAME, UBA_CODE_DIM)"
                + " values (1, 42611, 1130, 0, 'Gesamtphosphor', 5)");
        db.update("insert into OFW_MST_LAWA (MST_NR, KURZNAME) values (42631, 'S42')");
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (42651, 'UBA Seen GEQUA', 42601)");
        // With system type GEQUA the export is expected to take Messart and duration from this
        // keylist. The property is cleared in finally.
        System.setProperty("system.type", "GEQUA");
        try {
            // 'M14' after the depth 2 shows the Messart and duration of kind 42661.
            assertEquals("S42  113000512072023     2M141015     0,1     2,5   Gesamtphosphor\r\n",
                    exportLakeValues(42651L, dir));
        } finally {
            System.clearProperty("system.type");
        }
    }

    /** "Einzelwerte Seen bereitstellen" of the export, then its lake values' "Einzelwerte exportieren": the file written. */
    private static String exportLakeValues(long exportNr, Path dir) throws Exception {
        // Each test has its own temporary folder, so the file name can be fixed.
        Path file = dir.resolve("seen.csv");
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = CmdPanelProbeTest.open("OFW_UBA_EXPORT", "EXPORT_NR", exportNr);
                // The command fills the export's lake rows, which the nested panel
                // OFW_UBA_EXPORT_EINZEL_VIEW_SEEN inside the export panel shows.
                TestHost.button(panel, "Einzelwerte Seen bereitstellen").doClick();
                ViewPanel seen = TestHost.find(panel, ViewPanel.class,
                        p -> "OFW_UBA_EXPORT_EINZEL_VIEW_SEEN".equals(p.getViewDesc().getViewName())).get(0);
                // The nested view is refreshed so it holds the rows just written before its own
                // export button runs.
                seen.refresh();
                TestHost.button(seen, "Einzelwerte exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // The file is read after the property is cleared. It was written during the click.
        return Files.readString(file);
    }
}
