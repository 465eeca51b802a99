/*
 * Integer column for durations in seconds whose selection input also accepts hh:mm:ss.
 * checkSelectValue first rewrites each such token into its second count, then hands the text to
 * the integer column's own check, so comparison signs and plain numbers pass through unchanged.
 * The renderer is built on first use and cached.
 */
package garvenor.dt.ui;

import java.util.StringTokenizer;

import xcnf.core.parser.LexException;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.editor.IntegerEditor;
import xcnf.core.view.column.editor.IntegerEditorFactory;
import xcnf.core.view.column.renderer.CellRenderer;

public final class ColumnDescDuration extends ColumnDescInteger {

    private static final long serialVersionUID = 1L;

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new DurationRenderer());
        }
        return getCellRenderer();
    }

    @Override
    public IntegerEditor getSelectEditor() {
        return new IntegerEditorFactory().getEditor(getViewContext(), this);
    }

    @Override
    public Object checkSelectValue(Object value) throws LexException {
        return super.checkSelectValue(format(value));
    }

    /**
     * Characters that split the input; comparison signs and whitespace are returned as their own
     * tokens.
     */
    private static final String DELIM = "<=> \t\n\r\f";

    /**
     * Non-string values pass through unchanged. Example: "<= 1:30:05" splits into "<", "=", " "
     * and "1:30:05", and becomes "<= 5405".
     */
    private static Object format(Object value) {

        if (!(value instanceof String)) {
            return value;
        }

        final String text = value.toString();
        final String delim = DELIM;

        StringTokenizer tokenizer = new StringTokenizer(text, delim, true);
        StringBuilder buf = new StringBuilder();

        while (tokenizer.hasMoreTokens()) {

            String token = tokenizer.nextToken();

            // A single delimiter character returned by the tokenizer is copied as is.
            if (token.length() == 1 && delim.indexOf(token) != -1) {
                buf.append(token);
            } else if (token.indexOf(':') == -1) {
                // token does not look like hh:mm:ss
                buf.append(token);
            } else {
                buf.append(reformat(token));
            }
        }

        return buf.toString();
    }

    /**
     * Hours may have any number of digits, but minutes and seconds must be exactly two characters,
     * so "1:5:00" or "1:00:00:00" throws. Values are not range-checked: "0:99:00" yields 5940.
     * Non-numeric parts make Integer.parseInt throw NumberFormatException.
     */
    private static String reformat(String formated) {

        int duration = -1;

        int first = formated.indexOf(':');
        if (first != -1) {

            final String hours = formated.substring(0, first);
            int h = Integer.parseInt(hours);

            int second = formated.indexOf(':', first + 1);
            if (second != -1) {

                final String minutes = formated.substring(first + 1, second);
                if (minutes.length() == 2) {

                    int m = Integer.parseInt(minutes);
                    final String seconds = formated.substring(second + 1);

                    if (seconds.length() == 2) {

                        int s = Integer.parseInt(seconds);
                        // For 1:30:05 this gives (1*60+30)*60+5 = 5405.
                        duration = (((h * 60) + m) * 60) + s;
                    }
                }
            }
        }

        if (duration == -1) {
            throw new IllegalArgumentException("Teilausdruck hat nicht das erwartete Format hh:mm:ss.");
        }

        return Integer.toString(duration);
    }
}
