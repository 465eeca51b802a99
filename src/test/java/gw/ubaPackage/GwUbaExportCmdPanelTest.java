/*
 * Checks the UBA single-value export: providing rows twice from an export header's stored
 * selection, then writing them to a file. The inserts build a chain the export follows. The export
 * header points to selection 100701. That selection's stored criterion names a parameter list
 * holding parameter 100711. A value of that parameter belongs to a sample whose site has an alias
 * row giving its Zählnummer, and the value's medium and parameter have a UBA mapping. After the
 * run, the test checks the provided row, the year written to the header, and the text file.
 */
package gw.ubaPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** "Einzelwerte bereitstellen" (twice) makes UBA rows (sites by Zählnummer) of the header's selection; "exportieren" writes them. */
class GwUbaExportCmdPanelTest {

    @Test
    void einzelwerteBereitstellenThenExportieren(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // BDO 100701 is the selection that the criteria below are bound to through CONTEXT_NR, and
        // 100702 is the parameter list they name.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (100701, 'J21 Sel', 6), (100702, 'J21 PL', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (100702, 100711, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'J21 PL', 1, 100701),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '100702', null, 100701)");
        db.update("insert into GEW_SL_DIMENSION (DIMENSION_NR, KURZNAME, UMRECHNUNGSFAKTOR) values (100781, 'mg/l', 1)");
        // The sample carries MEDIUM_NR 2, which is the medium the UBA parameter mapping below is
        // keyed on.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (100721, 100731, TIMESTAMP '2022-03-15 10:30:00', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                + " DIMENSION_NR) values (100741, 100721, 100711, 11.5, 0.5, 0, 100781)");
        db.update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, UBA_CODE_PAR, TRENN_KNZ_NR, LANGNAME, UBA_CODE_DIM,"
                + " DIMENSION_NR) values (2, 100711, 1234, 0, 'Nitrat', 5, 100781)");
        // Alias number 0 carries the site's Zählnummer, which appears as MST_ZN in the provided
        // row and opens the line in the file.
        db.update("insert into GEW_MST_ALIAS (MST_NR, ALIAS_NR, ALIAS) values (100731, 0, '4711000001')");
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (100751, 'J21 GW', 100701)");
        // The file lives in a JUnit temporary directory. Its path is set as "xcnf.dialogs.file",
        // and the last assertion reads the export from that path.
        Path file = dir.resolve("gw-uba.txt");
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GW_UBA_EXPORT")
                        .where("X.EXPORT_NR=100751").generateViewFrame().getViewPanel();
                panel.getJTable().setRowSelectionInterval(0, 0);
                TestHost.button(panel, "Einzelwerte bereitstellen").doClick();
                // The value is changed between the two provide steps, so the result can show which
                // run's rows were kept.
                db.update("update GEW_MESSWERT_GUETE set MESSWERT=12.5 where MW_NR=100741");
                TestHost.button(panel, "Einzelwerte bereitstellen").doClick(); // again: the old rows go first
                panel.getJTable().clearSelection();
                panel.getJTable().setRowSelectionInterval(0, 0); // the detail tab shows the new rows
                TestHost.button(panel, "Einzelwerte exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // A single row holding 12,5 shows that the second "Einzelwerte bereitstellen" replaced the
        // rows of the first run instead of adding to them. nvl prints a null BEMERKUNGEN as "-".
        assertEquals(List.of("0|4711000001|12340|05|150322|2|100741|12,5|0,5|Nitrat|-"), db.queryForList(
                "select concat_ws('|', RANG, MST_ZN, PARAMETER, DIMENSION, DATUM, MEDIUM_NR, MW_NR, MESSWERT,"
                + " BESTIMMUNGS_GRENZE, STOFFNAME, nvl(BEMERKUNGEN, '-')) from GW_UBA_EXPORT_EINZEL where EXPORT_NR=100751",
                String.class));
        // JAHR is the year of the exported sample.
        assertEquals("2022", db.queryForObject("select JAHR from OFW_UBA_EXPORT where EXPORT_NR=100751", String.class));
        // The whole file is one fixed-width line ending in CRLF, with decimal commas and the
        // Zählnummer first.
        assertEquals("4711000001   1234005150322    0,5    12,5 Nitrat\r\n", Files.readString(file));
    }
}
