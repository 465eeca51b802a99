package wfis.view.panel.cmd;

import wfis.perla.Variants;

/** PERLA export of the selected export row, for the variant the setting dstid names. */
public final class CmdPanelPerlaExport extends AbstractPerlaExport {

    private static final long serialVersionUID = 1L;

    @Override
    protected Variants.Variant getExportVariant() {
        return Variants.getVariantFor(getViewContext());
    }
}
