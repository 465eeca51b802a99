// Stand-in for the xcnf host framework's Exporter (not the maker's code): writes a view model's export columns to a CSV (';') or, for *.xlsx, an Excel file.
package xcnf.exportPackage;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public class Exporter {
    private final Path path;
    private int layoutNr;
    private String viewName;
    private String profile;
    private ViewModel model;
    private int format;

    public Exporter(Path path) {
        this.path = path;
    }

    public void setLayoutNr(int layoutNr) {
        this.layoutNr = layoutNr;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setM(ViewModel model) {
        this.model = model;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void export() throws IOException {
        if (path.toString().toLowerCase().endsWith(".xlsx")) {
            new XlsxExport(path, model, 0).export(null, viewName != null ? viewName : "Daten", true, true);
            return;
        }
        List<Integer> cols = exportColumns(model);
        try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            List<String> line = new ArrayList<>();
            for (int c : cols) {
                line.add(csv(label(model, c)));
            }
            out.write(String.join(";", line) + "\r\n");
            for (int r = 0; r < model.getRowCount(); r++) {
                line.clear();
                for (int c : cols) {
                    line.add(csv(text(model, r, c)));
                }
                out.write(String.join(";", line) + "\r\n");
            }
        }
    }

    static List<Integer> exportColumns(ViewModel m) {
        List<Integer> cols = new ArrayList<>();
        for (int c = 0; c < m.getColumnCount(); c++) {
            AbstractColumnDesc cd = m.getColumnDesc(c);
            if (cd == null || cd.exportPresent) {
                cols.add(c);
            }
        }
        return cols;
    }

    static String label(ViewModel m, int c) {
        AbstractColumnDesc cd = m.getColumnDesc(c);
        return cd != null && cd.columnLabel != null ? cd.columnLabel : m.getColumnName(c);
    }

    static String text(ViewModel m, int r, int c) {
        Object v = m.getValueAt(r, c);
        AbstractColumnDesc cd = m.getColumnDesc(c);
        if (v == null) {
            return "";
        }
        return cd != null ? cd.getRenderedValue(m, r, v) : v.toString();
    }

    private static String csv(String s) {
        return s.contains(";") || s.contains("\"") || s.contains("\n") ? '"' + s.replace("\"", "\"\"") + '"' : s;
    }
}
