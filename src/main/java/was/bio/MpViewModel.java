/*
 * Colours the seven class columns of the table model by their integer class value and leaves every
 * other column to the parent model. configure resolves the column indexes once. The table, mask
 * and foreground colour methods then share one rule: a null class gets XColourUtils colour 54, a
 * non-null class gets BioProbeAuswModel's colour, and a null colour from there also falls back to
 * the parent.
 */
package was.bio;

import gew.HaerteModel;

import java.awt.Color;
import java.util.Optional;

import xcnf.core.util.XColourUtils;

public final class MpViewModel extends HaerteModel {
    // --------------------------- CONSTANT VARIABLES ---------------------------

    private static final long serialVersionUID = 1L;

    // --------------------------- INSTANCE VARIABLES ---------------------------

    private int mpIndex;
    /**
     * All indexes stay 0 until configure runs, so before that column 0 would be treated as a class
     * column.
     */
    private int dmIndex;
    private int pbIndex;
    private int klasseIndex;
    private int klasseEndIndex;
    private int expKlasseIndex;
    private int finalKlasseIndex;

    //------------------------ PUBLIC METHODEN --------------------------

    @Override
    public void configure() {
        // The parent is configured first, so its columns are known before findColumn is called
        // here.
        super.configure();
        mpIndex = findColumn("KLASSE_MP");
        dmIndex = findColumn("KLASSE_DM");
        pbIndex = findColumn("KLASSE_PB");
        klasseIndex = findColumn("KLASSE");
        klasseEndIndex = findColumn("KLASSE_END");
        expKlasseIndex = findColumn("KLASSE_END_EXP");
        finalKlasseIndex = findColumn("KLASSE_END_FINAL");
    }

    @Override
    public Color getTableColor(int row, int column) {
        // A null class returns colour 54 at once, without asking the parent; a class with no
        // colour in BioProbeAuswModel falls through to the parent.
        Color c = null;
        if (column == mpIndex || column == dmIndex || column == pbIndex || column == klasseIndex || column == klasseEndIndex
                || column == expKlasseIndex || column == finalKlasseIndex) {
            final Integer klasse = (Integer) getValueAt(row, column);
            if (klasse == null) {
                return XColourUtils.getColor(54);
            }
            c = BioProbeAuswModel.getColour(klasse);
        }
        return c != null ? c : super.getTableColor(row, column);
    }

    @Override
    public Color getMaskColor(int row, int column) {
        // Same rule as getTableColor, applied to the mask view.
        Color c = null;
        if (column == mpIndex || column == dmIndex || column == pbIndex || column == klasseIndex || column == klasseEndIndex
                || column == expKlasseIndex || column == finalKlasseIndex) {
            final Integer klasse = (Integer) getValueAt(row, column);
            if (klasse == null) {
                return XColourUtils.getColor(54);
            }
            c = BioProbeAuswModel.getColour(klasse);
        }
        return c != null ? c : super.getMaskColor(row, column);
    }

    @Override
    public Optional<Color> getForegroundColor(int row, int column) {
        // Uses the foreground palette of BioProbeAuswModel; the parent's Optional is returned only
        // when no class colour applies.
        Color c = null;
        if (column == mpIndex || column == dmIndex || column == pbIndex || column == klasseIndex || column == klasseEndIndex
                || column == expKlasseIndex || column == finalKlasseIndex) {
            final Integer klasse = (Integer) getValueAt(row, column);
            if (klasse == null) {
                return Optional.of(XColourUtils.getColor(54));
            }
            c = BioProbeAuswModel.getFgColour(klasse);
        }
        return c != null ? Optional.of(c) : super.getForegroundColor(row, column);
    }
}
