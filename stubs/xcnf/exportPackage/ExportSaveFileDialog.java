// Stand-in for the xcnf host framework's ExportSaveFileDialog (not the maker's code): the chooser for a file to write.
package xcnf.exportPackage;

import xcnf.core.context.ViewContext;

public class ExportSaveFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1L;

    public ExportSaveFileDialog(ViewContext ctx) {
        super(ctx);
        setDialogTitle("Exportdatei");
    }
}
