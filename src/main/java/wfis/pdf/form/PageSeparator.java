/*
 * A FormSeparator fixed to the arguments 4 and white.
 */
package wfis.pdf.form;

import java.awt.Color;

public final class PageSeparator extends FormSeparator {
    private static final long serialVersionUID = 1L;

    public PageSeparator() {
        super(4, Color.WHITE);
    }
}
