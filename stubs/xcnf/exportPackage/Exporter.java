// Stand-in for the xcnf host framework's Exporter (not the maker's code): writes a view model's rows to a CSV (';'),
// a fixed-width text (format 2) or, for *.xlsx, an Excel file. The columns are those of the view's export profile
// (XCNF_EXPORT_PROFILE: view, profile, layout), else all export columns of the model.
package xcnf.exportPackage;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public class Exporter {
    /** Format: fixed-width text, each column padded to its profile width, no header line. */
    static final int FIXED_WIDTH = 2;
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
        List<Column> cols = columns(model, viewName, profile, layoutNr);
        if (path.toString().toLowerCase().endsWith(".xlsx")) {
            new XlsxExport(path, model, 0, cols).export(null, viewName != null ? viewName : "Daten", true, true);
            return;
        }
        SequentialViewModel rows = new SequentialViewModel(model);
        try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            List<String> line = new ArrayList<>();
            if (format != FIXED_WIDTH) {
                for (Column c : cols) {
                    line.add(csv(c.label));
                }
                out.write(String.join(";", line) + "\r\n");
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                rows.setCurrentRow(r);
                line.clear();
                for (Column c : cols) {
                    String s = c.text(rows, r);
                    line.add(format != FIXED_WIDTH ? csv(s)
                            : c.width == null ? s : String.format("%" + (c.rightAligned ? "" : "-") + c.width + "s", s));
                }
                out.write(String.join(format != FIXED_WIDTH ? ";" : "", line) + "\r\n");
            }
        }
    }

    /** The columns of the view's export profile, in their order; all export columns of m if the profile has none. */
    static List<Column> columns(ViewModel m, String viewName, String profile, int layoutNr) {
        List<Column> cols = new ArrayList<>();
        if (profile != null) {
            try {
                for (Object[] p : SqlExecutor.selectModelAsList(m.getViewContext(), "select COLUMN_NAME, LABEL, WIDTH,"
                        + " RIGHT_ALIGNED, RENDERER_TYPE from XCNF_EXPORT_PROFILE where VIEW_NAME=? and PROFILE=?"
                        + " and LAYOUT_NR=? order by POSITION", 5, viewName, profile, layoutNr)) {
                    int c = ViewModels.findColumn(m, (String) p[0]);
                    cols.add(new Column(c, p[1] != null ? (String) p[1] : label(m, c), (Integer) p[2],
                            Integer.valueOf(1).equals(p[3]), p[4] == null ? null
                                    : ClassLoaderUtils.<PlainExportRenderer>newInstance((String) p[4], m.getViewContext(), null)));
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Exportprofil " + profile + " der Sicht " + viewName, e);
            }
        }
        if (cols.isEmpty()) {
            for (int c : exportColumns(m)) {
                cols.add(new Column(c, label(m, c), null, false, null));
            }
        }
        return cols;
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

    /** A column to export: its model index, header, fixed width (null: as long as its text) and renderer. */
    static final class Column {
        final int index;
        final String label;
        final Integer width;
        final boolean rightAligned;
        final PlainExportRenderer renderer;

        Column(int index, String label, Integer width, boolean rightAligned, PlainExportRenderer renderer) {
            this.index = index;
            this.label = label;
            this.width = width;
            this.rightAligned = rightAligned;
            this.renderer = renderer;
        }

        /** The text of row (the current row of rows). */
        String text(SequentialViewModel rows, int row) {
            if (renderer == null) {
                return Exporter.text(rows, row, index);
            }
            String s = renderer.renderString(rows, rows.getValueAt(index), index);
            return s == null ? "" : s;
        }
    }
}
