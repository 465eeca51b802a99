package wfis.view.panel.cmd;

import wfis.perla.Variants;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;

/** PERLA imports (XDE, image files, removal), for the variant the setting dstid names. */
public final class CmdPanelPerlaImport extends AbstractCmdPanelPerlaImport {

    private static final long serialVersionUID = 1L;

    @Override
    protected Variants.Variant getVariant() {
        return Variants.getVariantFor(getViewContext());
    }

    @Override
    protected PerlaDocumentImporter newPerlaDocumentImporter(ViewContext viewContext, ProgressTracker tracker) {
        return new PerlaFileDocumentImporter(viewContext, tracker);
    }
}
