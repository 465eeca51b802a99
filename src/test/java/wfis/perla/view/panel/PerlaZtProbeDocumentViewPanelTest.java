/*
 * Tests the "Dokumente" detail panel of PERLA_PROBE: adding a file through the chooser that "Neu"
 * opens and two files through a drop. It also covers storing copies in the directory named by the
 * perla.documents property, deleting one document, and marking an empty remark in the mask.
 * approveFileChooser runs on its own thread to confirm the chooser. files wraps a file list as a
 * Transferable for the table's transfer handler.
 */
package wfis.perla.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.basicPackage.IMaskField;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.app.Main;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Documents of a PERLA sample: "Neu" takes a chosen file, a drop takes several; each is copied to perla.documents. */
class PerlaZtProbeDocumentViewPanelTest {

    @Test
    void documentsOfSampleAreCopiedStoredAndDeleted() throws Exception {
        TestHost.start();
        Path in = Files.createTempDirectory("perla-in");
        Path store = Files.createTempDirectory("perla-docs");
        // The copies go into a fresh temporary directory, so the file count at the end covers only
        // this test's documents.
        System.setProperty("perla.documents", store.toString());
        File protokoll = Files.writeString(in.resolve("protokoll.pdf"), "%PDF").toFile();
        List<File> fotos = List.of(Files.writeString(in.resolve("ufer.jpg"), "1").toFile(),
                Files.writeString(in.resolve("sohle.jpg"), "2").toFile());
        // Of the two samples, only 9871 is selected and receives documents.
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE) values (9871, 1), (9872, 4)");
        // Holds the master and detail panels across the separate onEdt blocks.
        ViewPanel[] panels = new ViewPanel[2];
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            panels[0] = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            panels[0].refresh();
            int row = panels[0].getJTable().convertRowIndexToView(ViewModels.findRowByValue(panels[0].getViewModel(), "PROB_NR", 9871L));
            panels[0].getJTable().setRowSelectionInterval(row, row);
            panels[1] = panels[0].getDetailPanel("Dokumente");
        });
        // The helper thread starts before the click, since the click on "Neu" stays inside the
        // file chooser until the helper approves it. join then waits for the helper to finish.
        Thread chooser = new Thread(() -> approveFileChooser(protokoll));
        chooser.start();
        TestHost.onEdt(() -> TestHost.button(panels[1], "Neu").doClick());
        chooser.join();
        TestHost.onEdt(() -> {
            JTable table = panels[1].getJTable();
            // Imports the two photos as if dropped on the table; importData returns true when they
            // are taken.
            assertTrue(table.getTransferHandler().importData(new TransferHandler.TransferSupport(table, files(fotos))));
            TestHost.button(panels[1], "Speichern").doClick();
        });
        // The rows are ordered by file name, so the expected list is alphabetical.
        List<Map<String, Object>> rows = TestHost.jdbc().queryForList("select DOCUMENT_ID, DOCUMENT_URL, IMPORT_PATH, IMPORT_FILENAME"
                + " from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=9871 order by IMPORT_FILENAME");
        assertEquals(List.of("protokoll.pdf", "sohle.jpg", "ufer.jpg"), rows.stream().map(r -> r.get("IMPORT_FILENAME")).toList());
        for (Map<String, Object> r : rows) {
            // Each row keeps the source directory as IMPORT_PATH. Its DOCUMENT_URL ends with the
            // copy's path under its DOCUMENT_ID, and that copy has to exist.
            assertEquals(in.toString(), r.get("IMPORT_PATH"));
            assertTrue(((String) r.get("DOCUMENT_URL")).endsWith(store.resolve((String) r.get("DOCUMENT_ID")).toString()));
            assertTrue(Files.exists(store.resolve((String) r.get("DOCUMENT_ID"))));
        }
        TestHost.onEdt(() -> {
            panels[0].getJTable().selectAll(); // two samples: no document comes in
            assertFalse(panels[1].getViewModel().canInsert(false));
            // Goes back to the single sample, then deletes and saves the row of sohle.jpg.
            int row = panels[0].getJTable().convertRowIndexToView(ViewModels.findRowByValue(panels[0].getViewModel(), "PROB_NR", 9871L));
            panels[0].getJTable().setRowSelectionInterval(row, row);
            int doc = panels[1].getJTable().convertRowIndexToView(
                    ViewModels.findRowByValue(panels[1].getViewModel(), "IMPORT_FILENAME", "sohle.jpg"));
            panels[1].getJTable().setRowSelectionInterval(doc, doc);
            TestHost.button(panels[1], "Löschen").doClick();
            TestHost.button(panels[1], "Speichern").doClick();
        });
        // Two rows and two stored files remain, so the deleted document's copy is removed as well.
        assertEquals(2, TestHost.jdbc().queryForObject("select count(*) from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=9871", Integer.class));
        assertEquals(2, store.toFile().list().length);
    }

    @Test
    void emptyRemarkOfOtherDocumentIsMarkedInTheMask() throws Exception {
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE) values (28101, 1)");
        TestHost.jdbc().update("insert into PERLA_ZT_PROBE_DOCUMENT (PROB_NR, DOCUMENT_ID, DOCUMENT_ANNOTATION_NR)"
                + " values (28101, 'h1-28101', 7)"); // "Sonstiges" needs a remark
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            int row = probe.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probe.getViewModel(), "PROB_NR", 28101L));
            probe.getJTable().setRowSelectionInterval(row, row);
            ViewPanel docs = probe.getDetailPanel("Dokumente");
            // Selects the only document so the mask shows its fields.
            docs.getJTable().setRowSelectionInterval(0, 0);
            // The mask field is looked up by the model column index of BEMERKUNG. Its background
            // is expected to be the not-null colour.
            IMaskField remark = TestHost.find(docs, MaskPane.class, m -> true).get(0)
                    .getFieldAt(docs.getViewModel().findColumn("BEMERKUNG"));
            assertEquals(XCNFSettings.getInstance().getNotNullColor(), remark.getComponent().getBackground());
        });
    }

    /**
     * Polls all shown windows for a JFileChooser, up to 200 times at 50 ms intervals, about ten
     * seconds. It returns without action on timeout or interrupt.
     */
    private static void approveFileChooser(File file) {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<JFileChooser> fc = w.isShowing() ? TestHost.find(w, JFileChooser.class, x -> true) : List.of();
                if (!fc.isEmpty()) {
                    // The first chooser found gets the file and is approved on the event dispatch
                    // thread.
                    SwingUtilities.invokeLater(() -> {
                        fc.get(0).setSelectedFile(file);
                        fc.get(0).approveSelection();
                    });
                    return;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Offers only the Java file list flavor and returns the list for whatever flavor is requested.
     */
    private static Transferable files(List<File> files) {
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
    }
}
