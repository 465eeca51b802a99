/*
 * Recomputes the per-row probe evaluation through BioAusws.calculateProbeAusw as rows appear or
 * change. configure covers every current row, while refreshHook covers only the refreshed rows,
 * after the superclass refresh has run.
 */
package wfis.bio.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.IntStream;

import was.bio.BioAusws;
import was.bio.BioProbeAuswModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public class BioProbeAuswOnTheFlyModel extends BioProbeAuswModel {

    private static final long serialVersionUID = 1L;

    /**
     * class constructor
     *
     * @param viewContext the view context
     */
    @SuppressWarnings("unused")
    @ConfigurableConstructor
    public BioProbeAuswOnTheFlyModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void configure() {
        calculate(IntStream.range(0, getRowCount()));
    }

    @Override
    protected void refreshHook(int... refreshedRows) {
        super.refreshHook(refreshedRows);
        calculate(Arrays.stream(refreshedRows));
    }

	/**
	 * Builds the OFW_MESSWERT view model once per call and shares it across all requested rows, so
	 * refreshing n rows generates it once, not n times.
	 */
	private void calculate(IntStream rowsToCalculate) {
        final ViewModel messwertModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_MESSWERT", true);

        // checked exceptions of the calculation are wrapped in calculateProbeAusw
        rowsToCalculate.forEach(row -> calculateProbeAusw(row, messwertModel));
    }

    private void calculateProbeAusw(int row, ViewModel messwertModel) {
        try {
            BioAusws.calculateProbeAusw(this, row, messwertModel);
        } catch (IOException ex) {
            // Rethrows IOException unchecked so the per-row lambda can be used in
            // IntStream.forEach; the first failure stops the remaining rows.
            throw new IllegalStateException(ex);
        }
    }

}
