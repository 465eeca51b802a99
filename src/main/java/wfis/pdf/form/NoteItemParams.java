/*
 * A FormNote built from a headline and a column span, with no behaviour of its own.
 */
package wfis.pdf.form;

public final class NoteItemParams extends FormNote {
    private static final long serialVersionUID = 1L;

    public NoteItemParams(final String headline, final int columns) {
        super(headline, columns);
    }
}
