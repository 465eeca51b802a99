// Stand-in for the xcnf host framework's BuildinKeylist (not the maker's code): a keylist whose rows are fixed in its subclass (keylistData, keylistColumnDescs).
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;

public class BuildinKeylist extends Keylist {
    protected Object[][] keylistData;
    protected AbstractColumnDesc[] keylistColumnDescs;

    public BuildinKeylist() {
    }

    public BuildinKeylist(String name, Object[][] data, AbstractColumnDesc[] columnDescs) {
        keylistName = name;
        keylistData = data;
        keylistColumnDescs = columnDescs;
    }

    void init(ViewContext ctx, String name) {
        viewContext = ctx;
        keylistName = name;
        columnDescs = keylistColumnDescs;
        for (AbstractColumnDesc cd : columnDescs) {
            cd.setViewContext(ctx);
        }
        rows = Arrays.asList(keylistData);
    }
}
