package wfis.perla;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;

/**
 * Variants of the application, selected by the "dstid" property.
 */
public final class Variants {
    private static final int BY = 100;
    private static final int BW = 200;
    private static final int TH = 300;

    /**
     * Used variants/perla.
     */
    public static enum Variant {
        BW, BY, TH;
    }

    private Variants() {
    }

    /**
     * Get variant/perla for view context.
     *
     * @param viewContext View context.
     * @return Variant/perla.
     */
    public static Variant getVariantFor(ViewContext viewContext) {
        // dstid must parse as an integer; a missing or non-numeric value throws
        // NumberFormatException.
        final int variant = Integer.parseInt(
                ((XCNFProperties) viewContext.getInstance(XCNFProperties.class)).getProperty("dstid"));
        switch (variant) {
            case BY:
                return Variant.BY;
            case TH:
                return Variant.TH;
            // Every code other than 100 and 300, including 200, yields BW.
            default:
                return Variant.BW;
        }
    }
}
