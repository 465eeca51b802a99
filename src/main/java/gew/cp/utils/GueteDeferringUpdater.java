/*
 * Before each store, builds once a data-less view model for GEW_MESSWERT_GUETE from the stored
 * model's view context and runs the parent's updateBeforeStore on it, then runs the parent's logic
 * on the stored model.
 */
package gew.cp.utils;

import gew.GueteMwUpdater;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterException;

public final class GueteDeferringUpdater extends GueteMwUpdater {

	private ViewModel gueteModel;

	/**
	 * Any failure is wrapped in UpdaterException; gueteModel is assigned before the parent call,
	 * so only a failed generation is retried on the next store.
	 */
	private void initView(ViewModel editModel) throws UpdaterException {
		if (gueteModel == null) {
			try {
				ViewContext viewContext = editModel.getViewContext();
				ViewModelGenerator vmg = ViewModelGenerator.generator(viewContext);
				vmg.viewName("GEW_MESSWERT_GUETE");
				vmg.noData();
				gueteModel = vmg.generateViewModel();
				super.updateBeforeStore(gueteModel);
			} catch (Exception exc) {
				throw new UpdaterException("Could not initialise updater", exc);
			}
		}
	}

	@Override
	public void updateBeforeStore(ViewModel model) throws UpdaterException {
		initView(model);
		super.updateBeforeStore(model);
	}
}
