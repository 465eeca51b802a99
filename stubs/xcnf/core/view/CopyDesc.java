// Stand-in for the xcnf host framework's CopyDesc (not the maker's code): copies columns between model rows; params "TAG:SRC=DST,SRC=DST;TAG2:...".
package xcnf.core.view;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public class CopyDesc {
    private final List<String> tags = new ArrayList<>();
    private final List<String[][]> pairs = new ArrayList<>();

    public CopyDesc(ViewContext ctx) {
    }

    public void parseParams(String params) {
        for (String part : params.split(";")) {
            int colon = part.indexOf(':');
            tags.add(colon < 0 ? "" : part.substring(0, colon).trim());
            String[] maps = part.substring(colon + 1).trim().split("\\s*,\\s*");
            String[][] p = new String[maps.length][];
            for (int i = 0; i < maps.length; i++) {
                String[] sd = maps[i].split("\\s*=\\s*");
                p[i] = new String[] {sd[0].trim(), sd[sd.length - 1].trim()};
            }
            pairs.add(p);
        }
    }

    public String getTag(int index) {
        return tags.get(index);
    }

    /** Copies the source columns of srcRow into the destination columns of dstRow and saves the destination. */
    public void transfer(String tag, ViewModel src, int srcRow, ViewModel dst, int dstRow) {
        for (String[] p : pairs.get(tags.indexOf(tag))) {
            dst.setValueAt(src.getValueAt(srcRow, src.findColumn(p[0])), dstRow, dst.findColumn(p[1]));
        }
        save(dst);
    }

    /** Clears the destination columns of dstRow and saves. */
    public void reset(String tag, ViewModel dst, int dstRow) {
        for (String[] p : pairs.get(tags.indexOf(tag))) {
            dst.setValueAt(null, dstRow, dst.findColumn(p[1]));
        }
        save(dst);
    }

    private static void save(ViewModel model) {
        try {
            model.save(false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
