package gew.cp.test;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;

import xcnf.core.view.model.ViewModel;

/**
 * A check applied to one entry of a ViewModel. Its raw result can afterwards be kept, replaced or
 * dropped by a CpCheckModifier, which lets one modifier handle special measurement cases for every
 * check type.
 */
public interface IGenericCheck {

	/**
	 * Get the definition of what format the result will have.
	 *
	 * @return the type of what format the result will have or null if the CpTestResult will be FAILED / not passed only.
	 */
	CheckType getCheckType();

	/**
	 * Check the ViewModel at modelIndex for failure modes. Generate an CpTestResult containing a reason for the
	 * failure or null
	 *
	 * @param viewModel
	 * 		the ViewModel to look at
	 * @param modelIndex
	 * 		the index of the ViewModel
	 *
	 * @return an CpTestResult containing a reason for the failure or null
	 */
	IGenericCheckResult checkValue(ViewModel viewModel, int modelIndex);

	/**
	 * Ignore all Values, after the current Model, because the Measurement has parts where substances have changed. This
	 * would lead to wrong Flags.
	 *
	 * @param modifier
	 * 		the CpCheckModifier
	 * @param mwDesc
	 * 		the Description of the Measurement
	 * @param originalResult
	 * 		the original result of the check
	 *
	 * @return either the original result, a new result or null, if the result should be ignored (-999).
	 */
	IGenericCheckResult modifyResultFor(CpCheckModifier modifier, MwDesc mwDesc, IGenericCheckResult originalResult);

}
