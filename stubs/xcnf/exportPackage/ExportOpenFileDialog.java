// Stand-in for the xcnf host framework's ExportOpenFileDialog (not the maker's code): the chooser for a file to read.
package xcnf.exportPackage;

import xcnf.core.context.ViewContext;

public class ExportOpenFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1L;

    public ExportOpenFileDialog(ViewContext ctx) {
        super(ctx);
        setDialogTitle("Importdatei");
    }
}
