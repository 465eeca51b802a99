/*
 * Runs the ASTERICS import view end to end. A sample row is inserted and a small CSV is written to
 * a temp file. The view's read and import buttons are clicked on the Swing thread, and the
 * evaluation table is then queried for the sample's degradation class.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** An ASTERICS result file read ("Einlesen") and imported ("Importieren") into the samples' evaluation rows. */
class OfwAstericsImportPanelTest {

    @Test
    void importWritesDegradationClassOfTheSample() throws Exception {
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR) values (95100)");
        Path csv = Files.createTempFile("asterics", ".csv");
        // The header row is followed by a version line with no sample, then a result line for
        // Probe:95100 whose Class is 2, the value the assertion expects in ZK_DEGRADATION.
        Files.writeString(csv, "Sample,Module,Metric ID,Metric,Result,Score,Class\n"
                + ",,,Versionsnummer,5.0.1,,\n"
                + "Probe:95100,AD (Allgemeine Degradation),99200,Allgemeine Degradation,gut,0.7,2\n");
        System.setProperty("xcnf.dialogs.file", csv.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_ASTERICS_IMPORT")
                        .generateViewFrame().getViewPanel();
                // Einlesen is clicked before Importieren, and both clicks run in one EDT task.
                TestHost.button(panel, "Einlesen").doClick();
                TestHost.button(panel, "Importieren").doClick();
            });
        } finally {
            // System properties are JVM-wide, so the path is removed in finally even when the
            // clicks throw.
            System.clearProperty("xcnf.dialogs.file");
        }
        assertEquals(List.of(2), TestHost.jdbc().queryForList(
                "select ZK_DEGRADATION from OFW_PROBE_AUSW where PROB_NR=95100", Integer.class));
    }
}
