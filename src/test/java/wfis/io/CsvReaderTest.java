/*
 * Tests CsvReader against the view GEW_CP_VB_PARAMS. Each test writes a semicolon-separated text
 * to a temporary file, the helper points a reader at it with four mapped columns, and read runs on
 * the event thread before the rows of the reader's view panel are checked. One test instead checks
 * that a header missing a mapped column fails both isValid and read.
 */
package wfis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfis.TestHost;
import xcnf.core.view.model.ViewModel;

/** The CSV import library reads a file into the rows of a view, converting by column type. */
class CsvReaderTest {

    @TempDir
    Path dir;

    /**
     * The mapping names exactly the four view columns, so any further header column such as
     * BEMERKUNG is left unmapped. Every call writes the same file name in the per-test directory.
     */
    private CsvReader reader(String csv) throws Exception {
        Path file = dir.resolve("werte.csv");
        Files.writeString(file, csv);
        CsvReader reader = new CsvReader(TestHost.start());
        reader.setFilePath(file);
        reader.setViewName("GEW_CP_VB_PARAMS");
        reader.setColumnMap(new String[] {"PARAMETER_NR", "MEDIUM_NR", "VB_MIN_VALUE", "VB_MAX_VALUE"}, null);
        return reader;
    }

    @Test
    void readsQuotedAndDecimalCommaValuesIntoTheViewRows() throws Exception {
        // The header's case differs from the mapping, '1,0' must end up as the integer 1, and the
        // quoted '12,5' must be unquoted before its decimal comma is read as 12.5. The second
        // row's 20 becomes 20.0 in the decimal column.
        CsvReader reader = reader("parameter_nr;Medium_Nr;VB_MIN_VALUE;VB_MAX_VALUE\n9402;1,0;0,5;\"12,5\"\n9403;2;1;20\n");
        TestHost.onEdt(reader::read);
        ViewModel rows = reader.getViewPanel().getViewModel();
        assertEquals(2, rows.getRowCount());
        assertEquals(9402, rows.getValueAt(0, rows.findColumn("PARAMETER_NR")));
        assertEquals(1, rows.getValueAt(0, rows.findColumn("MEDIUM_NR")));
        assertEquals(0.5, rows.getValueAt(0, rows.findColumn("VB_MIN_VALUE")));
        assertEquals(12.5, rows.getValueAt(0, rows.findColumn("VB_MAX_VALUE")));
        assertEquals(20.0, rows.getValueAt(1, rows.findColumn("VB_MAX_VALUE")));
    }

    @Test
    void missingColumnMakesFileInvalidAndReadNamesIt() throws Exception {
        CsvReader reader = reader("PARAMETER_NR;MEDIUM_NR;VB_MIN_VALUE;GRENZE\n9402;1;0,5;1\n");
        // isValid already reports false without read: VB_MAX_VALUE is mapped but absent, and
        // GRENZE is present but unmapped.
        assertEquals(false, reader.isValid());
        FileReadException e = assertThrows(FileReadException.class, reader::read);
        // The message must name the unexpected column GRENZE and list VB_MAX_VALUE under the
        // missing ones.
        assertTrue(e.getMessage().contains("- GRENZE") && e.getMessage().contains("fehlen:\n    - VB_MAX_VALUE"),
                e.getMessage());
    }

    @Test
    void quotedTextEndingInAQuoteStaysInItsField() throws Exception {
        // The BEMERKUNG field is quoted text with doubled quotes inside, so it ends in three quote
        // characters. A parse that lost the closing quote would pull the next line into this
        // field, so two rows and the second row's 67612 show that the field ended here.
        CsvReader reader = reader("PARAMETER_NR;MEDIUM_NR;VB_MIN_VALUE;VB_MAX_VALUE;BEMERKUNG\n"
                + "67611;1;0,5;2;\"Probe \"\"A\"\"\"\n67612;2;1;20;\n");
        TestHost.onEdt(reader::read);
        ViewModel rows = reader.getViewPanel().getViewModel();
        assertEquals(2, rows.getRowCount());
        assertEquals(67612, rows.getValueAt(1, rows.findColumn("PARAMETER_NR")));
    }

    @Test
    void lineEndingBeforeAnUnmappedLastColumnIsRead() throws Exception {
        // The data line has four fields against five header columns, and its line end must still
        // close VB_MAX_VALUE, which is read as 2.0.
        CsvReader reader = reader("PARAMETER_NR;MEDIUM_NR;VB_MIN_VALUE;VB_MAX_VALUE;BEMERKUNG\n67613;1;0,5;2\n");
        TestHost.onEdt(reader::read);
        ViewModel rows = reader.getViewPanel().getViewModel();
        assertEquals(1, rows.getRowCount());
        assertEquals(2.0, rows.getValueAt(0, rows.findColumn("VB_MAX_VALUE")));
    }
}
