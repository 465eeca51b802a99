/*
 * Drives the UBA export view through its command buttons and checks what the commands write to the
 * database. Each test seeds the same chain of rows with plain inserts: a selection (GEW_BDO type
 * 6) whose stored criteria name a parameter list (type 4), samples at a site, measured values, UBA
 * parameter codes, a LAWA site name, and an export row that points at the selection. Keylists that
 * the commands read from a cache are flagged for reload after their tables change. Two tests
 * select their export row in the table and check OFW_UBA_EXPORT_EINZEL or OFW_UBA_EXPORT_AGG. The
 * third opens the export directly and checks the warning about more than one year.
 */
package ofw.ubaPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.panel.ViewPanel;

/** Einzelwerte FG bereitstellen: the values of the stored selection become UBA rows (codes, UBA unit, <BG mark). */
class UbaExportCmdPanelTest {

    @Test
    void einzelwerteBereitstellenFillsExportRows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Selection 7901 and parameter list 7902. The next insert puts parameters 7911 and 7912 on
        // the list in that order, and that order becomes RANG 0 and 1.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (7901, 'Sel79', 6), (7902, 'PL79', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (7902, 7911, 1), (7902, 7912, 2)");
        // The criteria of view GEW_MESSWERT_GUETE tie the selection (CONTEXT_NR 7901) to the list
        // both by name and by number.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'PL79', 1, 7901),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '7902', null, 7901)");
        // 7982 is µg/l with factor 0.001 on base 7981 (mg/l). The value 1500 and the limit 100 of
        // measured value 7941 become 1,5 and 0,1 in the expected row.
        db.update("insert into GEW_SL_DIMENSION (DIMENSION_NR, KURZNAME, UMRECHNUNGSFAKTOR, GRUNDDIMENSION_NR) values"
                + " (7981, 'mg/l', 1, null), (7982, 'µg/l', 0.001, 7981)");
        // The dimension keylist is cached, so without the reload flag the export would not see
        // 7981 and 7982.
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_DIMENSION").setReload(true);
        // Sample kind 7961 supplies MESSART 'M'. Its UBA_ZEITRAUM 2 appears as ZEITRAUM 14 in the
        // expected rows.
        db.update("insert into UIS_SL_ART_PROBE (ART_PROBE_NR, NAME, UBA_MESSART, UBA_ZEITRAUM) values (7961, 'Misch79', 'M', 2)");
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_ART_PROBE").setReload(true);
        // The sample's timestamp is written as DATUM in day, month, two-digit year form and as
        // ZEITPUNKT in hours and minutes.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, MESSTYP_NR)"
                + " values (7921, 7931, TIMESTAMP '2022-03-15 10:30:00', 1, 7961)");
        // Value 7942 has no MESSWERT and flag 1, so its expected row carries '-' in KENNZEICHEN
        // and a blank value.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, DIMENSION_NR, BESTIMMUNGS_GRENZE,"
                + " MW_KNZ_NR) values (7941, 7921, 7911, 1500, 7982, 100, 0), (7942, 7921, 7912, null, 7981, 0.5, 1)");
        // A parameter code is followed by its TRENN_KNZ_NR digit: 1234 with 0 gives 12340, and
        // 2051 with 1 gives 20511. Dimension code 5 is written as 05.
        db.update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, UBA_CODE_PAR, TRENN_KNZ_NR, LANGNAME, DIMENSION_NR,"
                + " UBA_CODE_DIM) values (1, 7911, 1234, 0, 'Nitrat', 7981, 5), (1, 7912, 2051, 1, 'Blei', 7981, 5)");
        db.update("insert into OFW_MST_LAWA (MST_NR, KURZNAME) values (7931, 'L793')");
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (7951, 'UBA 7951', 7901)");
        // The view is opened and the button is clicked on the event dispatch thread, as Swing
        // requires.
        TestHost.onEdt(() -> {
            // The panels already on the desktop are recorded first, so the OFW_UBA_EXPORT panel
            // found next is the one just opened and not one left open earlier.
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "OFW_UBA_EXPORT");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_UBA_EXPORT".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            JTable table = panel.getJTable();
            int row = 0;
            // Searches the model rows for export 7951. The first column is only known to be a
            // Number, so it is compared through longValue.
            while (((Number) panel.getViewModel().getValueAt(row, 0)).longValue() != 7951) {
                row++;
            }
            // The model row is converted to a view row because the table may be sorted. The button
            // then acts on the selected export.
            table.setRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
            TestHost.button(panel, "Einzelwerte FG bereitstellen").doClick();
        });
        // nvl replaces null KENNZEICHEN and MESSWERT with a blank, so the fields keep their place
        // in the joined string.
        List<String> rows = db.queryForList("select concat_ws('|', RANG, LAWA_MST, PARAMETER, DIMENSION, DATUM, MESSART,"
                + " ZEITRAUM, ZEITPUNKT, MW_NR, nvl(KENNZEICHEN, ' '), nvl(MESSWERT, ' '), BESTIMMUNGS_GRENZE, STOFFNAME)"
                + " from OFW_UBA_EXPORT_EINZEL where EXPORT_NR=7951 order by RANG", String.class);
        // Numbers are written with a decimal comma, and STOFFNAME comes back padded with blanks,
        // as 'Blei  ' shows.
        assertEquals(List.of("0|L793|12340|05|150322|M|14|1030|7941| |1,5|0,1|Nitrat", // 1500 µg/l in mg/l
                "1|L793|20511|05|150322|M|14|1030|7942|-| |0,5|Blei  "), rows);
        // Besides the rows, the command sets the export's year from the sample dates, its medium
        // and the user number 1.
        assertEquals(Map.of("JAHR", "2022", "MEDIUM_NR", 1, "EXP_BENUTZER_NR", 1), db.queryForMap(
                "select JAHR, MEDIUM_NR, EXP_BENUTZER_NR from OFW_UBA_EXPORT where EXPORT_NR=7951"));
    }

    @Test
    void aggWerteBereitstellenComputesStatistics() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Selection 7903 with list 7904, which holds only parameter 7913.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (7903, 'Sel79b', 6), (7904, 'PL79b', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (7904, 7913, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'PL79b', 1, 7903),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '7904', null, 7903)");
        db.update("insert into UIS_SL_ART_PROBE (ART_PROBE_NR, NAME, UBA_MESSART, UBA_ZEITRAUM) values (7962, 'Misch79b', 'M', 2)");
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_ART_PROBE").setReload(true);
        // DIMENSION_NR is null here, so the values are used as inserted, without conversion.
        db.update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, UBA_CODE_PAR, TRENN_KNZ_NR, LANGNAME, DIMENSION_NR,"
                + " UBA_CODE_DIM) values (1, 7913, 1300, 0, 'Chlorid', null, 5)");
        db.update("insert into OFW_MST_LAWA (MST_NR, KURZNAME) values (7932, 'L794')");
        // The samples lie 7 * i days apart, so the 11 samples span 70 days.
        for (int i = 0; i <= 10; i++) { // 1..10 mg/l and one value < BG 0,4 (counts as 0,2)
            db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, MESSTYP_NR) values (?, 7932, ?, 1, 7962)",
                    7970 + i, java.sql.Date.valueOf("2023-01-01").toLocalDate().plusDays(7 * i));
            db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR)"
                    + " values (?, ?, 7913, ?, 0.4, ?)", 7970 + i, 7970 + i, i == 0 ? null : (double) i, i == 0 ? 2 : 0);
        }
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (7952, 'UBA 7952', 7903)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "OFW_UBA_EXPORT");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_UBA_EXPORT".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            int row = 0;
            while (((Number) panel.getViewModel().getValueAt(row, 0)).longValue() != 7952) {
                row++;
            }
            // Converts the model row to the view row before selecting, as in the first test.
            row = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "Agg.- Werte FG bereitstellen").doClick();
        });
        // Expected: 11 values, 1 of them below the limit, minimum 0,2 and maximum 10. The mean is
        // (0,2 + 1 + … + 10) / 11 = 55,2 / 11, about 5,02. PERZENTIL_10 is null and shown as '-'
        // by nvl.
        assertEquals(List.of("L794|13000|05|M|23|11|1|0,2|10|5,02|-|4,5|9,42|33|2|0,4|Chlorid"), db.queryForList(
                "select concat_ws('|', LAWA_MST, PARAMETER, DIMENSION, MESSART, JAHR, ANZAHL_MESSWERTE, ANZAHL_KG, MIN, MAX,"
                + " MITTELWERT, nvl(PERZENTIL_10, '-'), PERZENTIL_50, PERZENTIL_90, TAGE, WOCHEN, BESTIMMUNGS_GRENZE, STOFFNAME)"
                + " from OFW_UBA_EXPORT_AGG where EXPORT_NR=7952", String.class));
    }

    /** Values of two years: the warning, and the rows the export already holds are kept. */
    @Test
    void jahrNichtEindeutigKeepsTheExportRows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Selection 80801 with list 80802, which holds parameter 80811.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (80801, 'Sel808', 6), (80802, 'PL808', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (80802, 80811, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.parListe', 'PL808', 1, 80801),"
                + " ('GEW_MESSWERT_GUETE', 'start.parListeNr', '80802', null, 80801)");
        // The two samples at site 80831 fall in different years, which is what leaves the year
        // undefined.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values"
                + " (80821, 80831, TIMESTAMP '2022-03-15 10:30:00', 1), (80822, 80831, TIMESTAMP '2023-03-15 10:30:00', 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR)"
                + " values (80841, 80821, 80811, 1.5, 0), (80842, 80822, 80811, 2.5, 0)");
        db.update("insert into OFW_UBA_EXPORT (EXPORT_NR, NAME, SELEKTION_NR) values (80851, 'UBA 80851', 80801)");
        // These export rows exist before the click and must still be there after it.
        db.update("insert into OFW_UBA_EXPORT_EINZEL (EXPORT_NR, RANG, LAWA_MST, PARAMETER) values"
                + " (80851, 0, 'L808', '12340'), (80851, 1, 'L808', '20511')");
        // MessageDialogs collects the message texts shown while it is open. Closing it through
        // try-with-resources ends the collecting.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                // Opens OFW_UBA_EXPORT at the row whose EXPORT_NR is 80851.
                ViewPanel panel = CmdPanelProbeTest.open("OFW_UBA_EXPORT", "EXPORT_NR", 80851);
                TestHost.button(panel, "Einzelwerte FG bereitstellen").doClick();
            });
            // Exactly one message is expected, the year warning.
            assertEquals(List.of("Jahr nicht eindeutig definiert!"), dialogs.messages);
        }
        // Both rows inserted above are unchanged, so the warning left the export rows as they
        // were.
        assertEquals(List.of("0|L808|12340", "1|L808|20511"), db.queryForList("select concat_ws('|', RANG, LAWA_MST, PARAMETER)"
                + " from OFW_UBA_EXPORT_EINZEL where EXPORT_NR=80851 order by RANG", String.class));
    }
}
