/*
 * Shortens the sample header to the site and sample-number fields while keeping ProbeHeader's init
 * and fill, so the remark relabelling and the measurement refresh still run. Its constructor swaps
 * in its own item array after ProbeHeader's constructor has installed the long one along with the
 * styling.
 */
package was.bio.pdf;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;

public final class ProbeHeaderShort extends ProbeHeader {
    /**
     * PROB_NR is the only item here whose last argument is 3 instead of 1.
     */
    private final IItemParams[] items = new IItemParams[] {
            new NewPage(1, "1", 20),
            new NewSection(4, "1 2.3 1 2.3"),
            new NewBlock(),
            new NewLine(),

            new MaskItemParams(this, "GEW_NR", 1),
            new MaskItemParams(this, "MST_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "MST_NAME", 1),
            new MaskItemParams(this, "PROB_NR", 3),
            new NewLine(),

            new FormSeparator(2, Form.COLOR)
    };
    public ProbeHeaderShort() {
        // Field initialisers have already run at this point, so items is set. The assignment
        // replaces the array from ProbeHeader's constructor and keeps every other setting made
        // there.
        myPageItems = items;
    }
}
