// Stand-in for the xcnf host framework's CrossTable (not the maker's code): asks for a file and writes the cross table of
// a view model as an Excel sheet. Of the model's export columns the last holds the values, the one before it the keys of
// the table's columns (one column per key, in ascending order); the columns before those two make the table's rows.
package xcnf.exportPackage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

public class CrossTable {
    private final ViewContext ctx;

    public CrossTable(ViewContext ctx) {
        this.ctx = ctx;
    }

    /** Writes the cross table of the model's rows (at most maxRows rows; title: the sheet) to the .xlsx file the user chooses. */
    public void export(ViewModel model, String viewName, String title, int maxRows, boolean fixFirstColumn) throws IOException {
        ExportFileDialog dialog = new ExportSaveFileDialog(ctx);
        dialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
        String path = dialog.getExportFilePath();
        if (path != null) {
            new XlsxExport(Path.of(path), cross(model, maxRows), fixFirstColumn ? 1 : 0).export(null, title, true, true);
        }
    }

    /** The cross table; values that meet in one cell are added up (numbers) or the first is kept. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private ViewModel cross(ViewModel m, int maxRows) {
        List<Integer> cols = Exporter.exportColumns(m);
        int keys = cols.size() - 2;
        int across = cols.get(keys);
        int value = cols.get(keys + 1);
        Map<List<String>, Map<Object, Object>> rows = new LinkedHashMap<>();
        TreeMap<Object, String> heads = new TreeMap<>((a, b) -> ((Comparable) a).compareTo(b));
        for (int r = 0; r < m.getRowCount(); r++) {
            List<String> key = new ArrayList<>();
            for (int i = 0; i < keys; i++) {
                key.add(Exporter.text(m, r, cols.get(i)));
            }
            Map<Object, Object> cells = rows.computeIfAbsent(key, k -> new HashMap<>());
            Object head = m.getValueAt(r, across);
            Object v = m.getValueAt(r, value);
            if (head != null) {
                heads.putIfAbsent(head, Exporter.text(m, r, across));
                if (v != null) {
                    cells.merge(head, v, (a, b) -> a instanceof Number && b instanceof Number
                            ? ((Number) a).doubleValue() + ((Number) b).doubleValue() : a);
                }
            }
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < keys; i++) {
            labels.add(Exporter.label(m, cols.get(i)));
        }
        labels.addAll(heads.values());
        AbstractColumnDesc[] cds = new AbstractColumnDesc[labels.size()];
        for (int i = 0; i < cds.length; i++) {
            String label = labels.get(i);
            cds[i] = new ColumnDescString(label);
            cds[i].columnLabel = label;
        }
        SimpleViewModel table = new SimpleViewModel(m.getViewContext());
        table.setColumnDesc(null, cds);
        table.init(Math.min(rows.size(), maxRows));
        int r = 0;
        for (Map.Entry<List<String>, Map<Object, Object>> row : rows.entrySet()) {
            if (r == maxRows) {
                break;
            }
            int c = 0;
            for (String k : row.getKey()) {
                table.setValue(k, r, c++);
            }
            for (Object head : heads.keySet()) {
                table.setValue(row.getValue().get(head), r, c++);
            }
            r++;
        }
        return table;
    }
}
