// Stand-in for the xcnf host framework's KeylistRenderer (not the maker's code): shows a key as its keylist text.
package xcnf.core.view.column.renderer;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;

public class KeylistRenderer extends XcnfDefaultRenderer {
    private Keylist keylist;

    public KeylistRenderer() {
    }

    protected KeylistRenderer(KeylistRenderer original) {
        super(original);
        keylist = original.keylist;
    }

    @Override
    public CellRenderer makeClone() {
        return new KeylistRenderer(this);
    }

    public void init(Keylist keylist) {
        this.keylist = keylist;
    }

    public Keylist getKeylist() {
        return keylist;
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        Object text = value == null || keylist == null ? null : keylist.getValue(value);
        setText(value == null ? "" : text == null ? "ungültig: " + value : text.toString());
        return getLabel();
    }
}
