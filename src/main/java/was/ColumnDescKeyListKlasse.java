/*
 * Colours a key-list column by its integer class value, using the colours BioProbeAuswModel maps
 * to each class and falling back to the base column's colours.
 */
package was;

import java.awt.Color;
import java.util.Optional;

import was.bio.BioProbeAuswModel;

import xcnf.core.util.XColourUtils;
import xcnf.core.view.column.ColumnDescKeylist;

public final class ColumnDescKeyListKlasse extends ColumnDescKeylist {

    private static final long serialVersionUID = 1L;

    /**
     * An empty class uses palette colour 54, and a class without a mapped colour falls back to the
     * base table colour. The cell value must be an Integer for the cast.
     */
    @Override
    public Color getTableColor(final int rowIndex) {
        final Integer klasse = (Integer) getViewModel().getValueAt(rowIndex, columnIndex);

        final Color tableColor;
        if (klasse == null) {
            tableColor = XColourUtils.getColor(54);
        } else {
            final Color colour = BioProbeAuswModel.getColour(klasse.intValue());
            tableColor = colour != null ? colour : super.getTableColor(rowIndex);
        }

        return tableColor;
    }

    /**
     * Unlike the table colour, an empty class here falls back to the base mask colour rather than
     * colour 54.
     */
    @Override
    public Color getMaskColor(final int rowIndex) {
        final Integer klasse = (Integer) getViewModel().getValueAt(rowIndex, columnIndex);

        Color maskColor = null;
        if (klasse != null) {
            maskColor = BioProbeAuswModel.getColour(klasse.intValue());
        }

        return maskColor != null ? maskColor : super.getMaskColor(rowIndex);
    }

    /**
     * Mirrors getTableColor but uses the foreground colour map; an empty class again gets colour
     * 54.
     */
    @Override
    public Optional<Color> getForegroundColor(final int rowIndex) {
        final Integer klasse = (Integer) getViewModel().getValueAt(rowIndex, columnIndex);

        final Optional<Color> foregroundColor;
        if (klasse == null) {
            foregroundColor = Optional.of(XColourUtils.getColor(54));
        } else {
            final Color colour = BioProbeAuswModel.getFgColour(klasse.intValue());
            foregroundColor = colour != null ? Optional.of(colour) : super.getForegroundColor(rowIndex);
        }

        return foregroundColor;
    }

}
