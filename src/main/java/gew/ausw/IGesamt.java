/*
 * Accumulates a total over view-model rows after reset and reports it with colours.
 */
package gew.ausw;

import xcnf.core.view.model.ViewModel;

public interface IGesamt {

	public void reset();
	public void lookAt(ViewModel viewModel, int row);
	public Object getGesamt();
	public int getBgColour();
	public int getFgColour();
}
