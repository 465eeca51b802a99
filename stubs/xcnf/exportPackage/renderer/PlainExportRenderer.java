// Stand-in for the xcnf host framework's PlainExportRenderer (not the maker's code): renders an export cell as text; subclasses override.
package xcnf.exportPackage.renderer;

import xcnf.core.view.model.SequentialViewModel;

public class PlainExportRenderer {
    /** The text written for value in column columnIndex of the model's current row. */
    public String renderString(SequentialViewModel model, Object value, int columnIndex) {
        return value == null ? "" : value.toString();
    }
}
