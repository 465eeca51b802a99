// Stand-in for the xcnf host framework's EditDesc (not the maker's code): named, labelled item of a view (column or select criterion).
package xcnf.core.view.column;

import java.io.Serializable;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

public abstract class EditDesc implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String columnName;
    public String columnLabel;
    public String maskLabel;
    public int columnIndex = -1;
    public String editorType;
    public String editorParams;
    private transient ViewContext viewContext;

    public ViewContext getViewContext() {
        return viewContext != null ? viewContext : ViewContexts.currentContext();
    }

    public void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    public String getRenderedValue(IDataModel model, int row, Object value) {
        return Objects.toString(value, "");
    }

    public IMaskField createDataField() {
        return new EditField(this);
    }

    public static int getIndexByName(EditDesc[] descs, String name) {
        if (descs != null) {
            for (int i = 0; i < descs.length; i++) {
                if (descs[i] != null && name.equalsIgnoreCase(descs[i].columnName)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
