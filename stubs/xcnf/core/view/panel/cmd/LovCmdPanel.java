// Stand-in for the xcnf host framework's LovCmdPanel (not the maker's code): "Übernehmen" copies the selected LOV row into the editing row.
package xcnf.core.view.panel.cmd;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import xcnf.core.view.model.ViewModel;

/** Params: "[$modal] LOV_COL DST_COL [LOV_COL DST_COL ...]". */
public class LovCmdPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    private final List<String[]> pairs = new ArrayList<>();

    @Override
    public void parseParams(Object params) {
        List<String> tokens = new ArrayList<>();
        for (String t : String.valueOf(params).trim().split("\\s+")) {
            if (!t.isEmpty() && !t.startsWith("$")) {
                tokens.add(t);
            }
        }
        for (int i = 0; i + 1 < tokens.size(); i += 2) {
            pairs.add(new String[] {tokens.get(i), tokens.get(i + 1)});
        }
    }

    @Override
    public void init() {
        JButton take = new JButton("Übernehmen");
        take.addActionListener(e -> take());
        add(take);
    }

    private void take() {
        int view = getViewPanel().getJTable().getSelectedRow();
        if (view < 0 || editingModel == null || editingRow < 0) {
            return;
        }
        ViewModel lov = getViewPanel().getViewModel();
        int row = getViewPanel().getJTable().convertRowIndexToModel(view);
        for (String[] p : pairs) {
            int src = lov.findColumn(p[0]);
            int dst = editingModel.findColumn(p[1]);
            if (src >= 0 && dst >= 0) {
                editingModel.setValueAt(lov.getValueAt(row, src), editingRow, dst);
            }
        }
        if (editingTable != null) {
            editingTable.repaint();
        }
        getViewPanel().discardClose();
    }
}
