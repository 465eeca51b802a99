/*
 * Fixed PDF spacing values for form fields and labels: the four field paddings, the inner insets
 * and the label top offset.
 */
package wfis.pdf.form;

import java.awt.Insets;

public final class PdfFormParams implements IPdfFormParams {
    private static final float FIELD_TOP = 3.0f;
    private static final float FILED_LEFT = 4.0f;
    private static final float FIELD_BOTTOM = 5.0f;
    private static final float FIELD_RIGHT = 2.0f;
    /**
     * getInnerInsets returns this same instance on every call, so a caller that changes it changes
     * what later callers see.
     */
    private final Insets insets = new Insets(0, 6, 0, 2);
    private static final int LABEL_TOP = 3;

    @Override
    public float getFieldTop() {
        return FIELD_TOP;
    }

    @Override
    public float getFieldLeft() {
        return FILED_LEFT;
    }

    @Override
    public float getFieldBottom() {
        return FIELD_BOTTOM;
    }

    @Override
    public float getFieldRight() {
        return FIELD_RIGHT;
    }

    @Override
    public Insets getInnerInsets() {
        return insets;
    }

    @Override
    public int getLabelTop() {
        return LABEL_TOP;
    }
}
