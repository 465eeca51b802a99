/*
 * Evaluation that builds a frame from a selected view-model row, sorts its model and exposes its
 * single-value model, seen type and link flag.
 */
package gew.ausw;

import javax.swing.JInternalFrame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public interface IAusw {

	ViewContext getViewContext();

	JInternalFrame makeFrame(ViewModel selViewModel, int selIdx) throws Exception;

	void sortViewModel();

	ViewModel getEwModel();

	Integer getSeenTyp();

	boolean hasVolLink();

}
