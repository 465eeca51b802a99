/*
 * Converts values between measurement dimensions using the dimension keylist, whose rows hold a
 * dimension number, a factor to the base dimension, the base dimension number and a short name.
 * The constructor resolves the column indices once. Every lookup then runs a linear search over
 * the dimension-number column. A conversion is allowed only when both dimensions are found and
 * share the same base.
 */
package ofw.parameterPackage;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.ViewModel;

public final class Dimension {
    private final ViewModel myModel;
    private final LinearSearch mySearch;
    private final int myDimIndex;
    private final int myFactorIndex;
    private final int myBaseIndex;
    private final int myNameIndex;

    public Dimension(final ViewContext context) {
        myModel = context.getInstance(KeylistManager.class).getKeylist("GEW_SL_DIMENSION").getBaseModel();
        myDimIndex = myModel.findColumn("DIMENSION_NR");
        myFactorIndex = myModel.findColumn("UMRECHNUNGSFAKTOR");
        myBaseIndex = myModel.findColumn("GRUNDDIMENSION_NR");
        myNameIndex = myModel.findColumn("KURZNAME");

        mySearch = new LinearSearch(myModel);
    }

    /**
     * Are values of the given source and destination dimensions potentially convertible
     * (i.e. do they belong to the same base dimension)?
     */
    public boolean convertable(final int srcDim, final int dstDim) {
        // Equal dimensions short-circuit, so a dimension missing from the keylist still counts as
        // convertible to itself.
        if (srcDim == dstDim) {
            return true;
        }

        final Double srcFactor = getBaseFactor(srcDim);
        final Double dstFactor = getBaseFactor(dstDim);
        if ((srcFactor == null) || (dstFactor == null)) {
            return false;
        }

        // getBase is only reached once both factors are non-null, which guarantees that both rows
        // exist.
        return getBase(srcDim) == getBase(dstDim);
    }

    /**
     * Transforms the given value (which has the given source dimension) to the destination dimension.
     */
    public Double transformValue(final Double value, final int srcDim, final int dstDim) {
        if (srcDim == dstDim) {
            return value;
        }

        final Double srcFactor = getBaseFactor(srcDim);
        final Double dstFactor = getBaseFactor(dstDim);
        if ((srcFactor == null) || (dstFactor == null)) {
            return null;
        }

        final int srcBase = getBase(srcDim);
        final int dstBase = getBase(dstDim);
        if (srcBase != dstBase) {
            return null;
        }

        // Scales to the base and back out: with source factor 1000 and destination factor 1, a
        // value of 2 becomes 2000.
        return value * (srcFactor / dstFactor);
    }

    public Double getBaseFactor(final int dimension) {
        return getBaseFactor(Integer.valueOf(dimension));
    }

    private Double getBaseFactor(final Integer dimension) {
        final int row = mySearch.findRow(dimension, myDimIndex);
        // An unknown dimension yields null, which callers treat as not convertible.
        if (row == -1) {
            return null;
        }
        final Double factor = (Double) myModel.getValueAt(row, myFactorIndex);
        // A missing factor makes the dimension scale by 1, as if it were its own base.
        if (factor == null) {
            return 1D;
        }
        return factor;
    }

    public double getFactor(final int srcDim, final int dstDim) {
        final Double srcFactor = getBaseFactor(srcDim);
        final Double dstFactor = getBaseFactor(dstDim);
        if ((srcFactor == null) || (dstFactor == null)) {
            throw new IllegalArgumentException("The given dimensions aren't convertible.");
        }

        // The ratio is destination over source, so source factor 1000 and destination factor 1
        // give 0.001. Only a missing dimension throws; the base dimensions are not compared here.
        return dstFactor / srcFactor;
    }

    private int getBase(final int dim) {
        final int row = mySearch.findRow(Integer.valueOf(dim), myDimIndex);
        final Integer baseNr = (Integer) myModel.getValueAt(row, myBaseIndex);
        // A dimension without a base number is treated as its own base.
        return baseNr == null ? dim : baseNr.intValue();
    }

    public String getName(final Integer dim) {
        final int row = mySearch.findRow(dim, myDimIndex);
        // An unknown dimension gives null, while a known one without a short name gives the text
        // <null>.
        return row == -1 ? null : Objects.toString(myModel.getValueAt(row, myNameIndex), "<null>");
    }
}
