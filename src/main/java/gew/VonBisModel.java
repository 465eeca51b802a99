package gew;

import java.util.StringTokenizer;

import xcnf.core.view.model.SimpleViewModel;

/**
 * Model des VON_BIS.<br>
 * <br>
 * Diese Klasse wird benötigt, um beim Einfügen einer neuen Zeile den "bis"-Wert als Startwert für den nächsten
 * Zeitbereich zu setzen.
 */
public final class VonBisModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * Holds two whitespace-separated column names, first the "von" column and then the "bis"
     * column.
     */
    private String params;

    private int vonIndex = -1;

    private int bisIndex;

    @Override
    public void parseParams(final String params) {
        this.params = params;
    }

    @Override
    public int insertRow(final int linkRowIndex) {
        final int result = super.insertRow(linkRowIndex);
        // Resolved on the first insert. Fewer than two tokens in params throws
        // NoSuchElementException.
        if (this.vonIndex == -1) {
            getIndizes();
        }
        // The first row has no predecessor. Every other new row starts at the "bis" value of the
        // row above it.
        if ((this.vonIndex != -1) && (this.bisIndex != -1) && (result > 0)) {
            final Object bis = getValueAt(result - 1, this.bisIndex);
            setValueAt(bis, result, this.vonIndex);
        }
        return result;
    }

    private void getIndizes() {
        final StringTokenizer tokenizer = new StringTokenizer(params);
        String column = tokenizer.nextToken();
        this.vonIndex = findColumn(column);
        column = tokenizer.nextToken();
        this.bisIndex = findColumn(column);
    }
}
