/*
 * Writes a small ASTERICS CSV to a temporary file and points the dialog file property at it. It
 * then clicks the import panel's open and read buttons on the event thread. The evaluation row
 * written for sample 95200 is checked by SQL. A freshly opened evaluation view must show the
 * imported river type field in pink.
 */
package ofw.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.basicPackage.IMaskField;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * An ASTERICS file with fauna index, river type, use and metrics (with their HMWB twins) makes the MZB evaluation
 * of a sample.
 */
class MzbAstericsImportPanelTest {

    @Test
    void importWritesFaunaIndexAndRiverTypeOfTheSample() throws Exception {
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR) values (95200)");
        Path csv = Files.createTempFile("asterics", ".csv");
        // The version row has no sample and ends up as SW_VERSION ASTERICS 5.0.1. Metric 3206
        // fills FAUNA_E and FAUNA_S, and its twin 1003206 fills the HMWB columns. The type D05 is
        // stored as 105, the use as 2, and metric 401 goes into VAL_XENO.
        Files.writeString(csv, "Sample,Module,Metric ID,Metric,Result,Score,Class\n"
                + ",,,Versionsnummer,5.0.1,,\n"
                + "95200,ME (Metadaten),,Fließgewässertyp,D05,,\n"
                + "95200,ME (Metadaten),,Nutzung,Hochwasserschutz,,\n"
                + "95200,AD (Allgemeine Degradation),3206,German Fauna Index type 05,1.25,0.8,\n"
                + "95200,AD (Allgemeine Degradation),1003206,German Fauna Index type 05,0.75,0.6,\n"
                + "95200,ME (Metadaten),401,xenosaprob,12.5,,\n");
        System.setProperty("xcnf.dialogs.file", csv.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_ASTERICS_IMPORT_HMWB")
                        .generateViewFrame().getViewPanel();
                TestHost.button(panel, "Importdatei öffnen").doClick();
                TestHost.button(panel, "Daten einlesen").doClick();
            });
        } finally {
            // Cleared even when the clicks fail, so that no later test reads this file.
            System.clearProperty("xcnf.dialogs.file");
        }
        Map<String, Object> row = TestHost.jdbc().queryForMap(
                "select FAUNA_E, FAUNA_S, FAUNA_INDEX_TYP, WRRL_TYP_NR_AUSW, SW_VERSION, HMWB_FAUNA_E, HMWB_FAUNA_S, VAL_XENO,"
                + " NUTZUNG_HMWB_NR_AUSW"
                + " from OFW_PROBE_AUSW_ZOO where PROB_NR=95200");
        // Spring's queryForMap keeps the select's column order, so the string lists the values in
        // that order.
        assertEquals("[1.25, 0.8, German Fauna Index type 05, 105, ASTERICS 5.0.1, 0.75, 0.6, 12.5, 2]", row.values().toString());
        TestHost.onEdt(() -> { // the sample's site has no type: the evaluation's mask shows the ASTERICS type in pink
            ViewPanel zoo = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_PROBE_AUSW_ZOO")
                    .generateViewFrame().getViewPanel();
            zoo.getViewModel().refresh("A.PROB_NR=95200");
            zoo.getJTable().setRowSelectionInterval(0, 0);
            int typ = zoo.getViewModel().findColumn("WRRL_TYP_NR_AUSW");
            assertEquals(Color.PINK, TestHost.find(zoo, IMaskField.class, f -> f.getColumn() == typ).get(0)
                    .getComponent().getBackground());
        });
    }
}
