package ofw.parameterPackage;

import com.google.common.base.Strings;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Returns information about parameters.
 */
public final class Parameter {
    /**
     * Both views are generated once in the constructor and searched linearly. Each view has a
     * single search object that every call reuses, so calls must not overlap.
     */
    private ViewModel modelDefltDim;
    private LinearSearch searchDefltDim;
    private ViewModel modelParameter;
    private LinearSearch searchParameter;

    public Parameter(final ViewContext ctx) {
        init(ctx);
    }

    private void init(final ViewContext ctx) {
        // Cache GEW_DEFAULT_DIMENSION_RAW (standard dimensions)
        modelDefltDim = ViewPanelGenerator.generator(ctx).viewName("GEW_DEFAULT_DIMENSION_RAW").generateViewModel();
        searchDefltDim = new LinearSearch(modelDefltDim);

        // Cache GEW_PARAMETER (parameters)
        modelParameter = ViewPanelGenerator.generator(ctx).viewName("GEW_PARAMETER").generateViewModel();
        searchParameter = new LinearSearch(modelParameter);
    }

    /**
     * Returns the standard dimension of a parameter on a specific medium.
     *
     * @param parameter
     *            A parameter number.
     * @param medium
     *            A medium number.
     * @return The standard dimension number of the parameter on the medium.
     *
     * @throws IllegalArgumentException
     *             if no dimension is configured for the parameter on the medium.
     */
    public int getDimension(final Integer parameter, final Integer medium) throws IllegalArgumentException {
        // Clears the criteria of the previous call before adding this call's parameter and medium.
        searchDefltDim.reset();
        searchDefltDim.addValue(parameter, "PARAMETER_NR");
        searchDefltDim.addValue(medium, "MEDIUM_NR");

        final int row = searchDefltDim.findRow();
        if (row == -1) {
            // A missing row and an empty DIMENSION_NR both end in the same exception without a
            // message.
            throw new IllegalArgumentException();
        }

        final Integer value = ViewModels.getValueAt(modelDefltDim, row, "DIMENSION_NR", Integer.class);
        if (value == null) {
            throw new IllegalArgumentException();
        }

        return value.intValue();
    }

    public String getShortName(final Integer parameter) {
        // Clears the previous criteria so only PARAMETER_NR is matched.
        searchParameter.reset();
        searchParameter.addValue(parameter, "PARAMETER_NR");

        final int row = searchParameter.findRow();
        if (row == -1) {
            // An unknown parameter and an empty short name both give "".
            return "";
        }

        final String value = ViewModels.getValueAt(modelParameter, row, "KURZNAME", String.class);
        return Strings.nullToEmpty(value);
    }
}
