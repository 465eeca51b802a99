/*
 * Filter model over BDO view models that adds nothing to SimpleFilterModel. The annotated
 * constructor lets configuration build it with the filtered model taken from the filteredViewModel
 * JSON field.
 */
package garvenor.dt.ui;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

public final class BdosViewModel extends SimpleFilterModel {

	private static final long serialVersionUID = 1L;

	@Deprecated(forRemoval = true)
	public BdosViewModel() {
		super();
	}

	/**
	 * constructor with view model to be filtered.
	 * 
	 * @param viewModelToFilter
	 *            filtered view model
	 */
	@ConfigurableConstructor
	public BdosViewModel(@ConfigurableParameter(jsonField = "filteredViewModel")ViewModel viewModelToFilter) {
		super(viewModelToFilter);
	}
}
