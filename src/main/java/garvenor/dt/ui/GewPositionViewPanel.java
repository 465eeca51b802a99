/*
 * Position table view that wires a GIS helper to its model's RW4/HW4 coordinate columns and its
 * POSITION_NR column. It adds show-all and show-selection GIS actions to the context menu, plus an
 * edit-in-GIS action unless the panel is embedded. parseParams has to run before init, or the
 * embedded flag is still false when the menu is built.
 */
package garvenor.dt.ui;

import de.fhg.iitb.imt.c4x.BusinessObjectViewPanelGISHelper;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;

/**
 * View on position.
 *
 */
public class GewPositionViewPanel extends XViewPanel {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GewPositionViewPanel.class);


	/**
	 * A helper for adding GIS features.
	 */
	protected final BusinessObjectViewPanelGISHelper boViewPanelGISHelper = new BusinessObjectViewPanelGISHelper(this);

	private boolean isEmbedded;
	private Action editAction;

	public void parseParams(String params) {
		// Embedded mode is set only when the parent part of params is exactly "embedded".
		isEmbedded = "embedded".equals(parseParams4Parents(params));
	}

	@Override
	public void init() {
		super.init();

		configurerBusinessObjectViewPanelGISHelper();
		
		getContextMenu().addSeparator();
		getContextMenu().add(getShowAllInGISAction());
		getContextMenu().add(getShowSelectionInGISAction());
		if (!isEmbedded) {
			getContextMenu().add(getEditSelectionInGISAction(true));
		}

	}

	/**
	 * Columns are looked up in the view model present at call time; the indices found are logged
	 * at debug level and handed to the helper unchanged.
	 */
	protected void configurerBusinessObjectViewPanelGISHelper() {

		final ViewModel viewModel = this.getViewModel();

		final int eastColumnIndexToRead = ViewModels.findColumn(viewModel, "RW4");
		final int northColumnIndexToRead = ViewModels.findColumn(viewModel, "HW4");
		LOGGER.debug("East column index found for column '{}' used to read: {}", "RW4", eastColumnIndexToRead);
		LOGGER.debug("North column index for column '{}' used to read: {}", "HW4", northColumnIndexToRead);
		
		boViewPanelGISHelper.setEastColumn(eastColumnIndexToRead);
		boViewPanelGISHelper.setNorthColumn(northColumnIndexToRead);

		boViewPanelGISHelper.setLabelColumn(ViewModels.findColumn(viewModel, "POSITION_NR"));
		// POSITION_NR serves both as the map label and as the single key column.
		boViewPanelGISHelper.setKeyColumns(new int[] {ViewModels.findColumn(viewModel, "POSITION_NR")});
	}


	/**
	 * Provides an action which shows all (visible) records in a GIS component.
	 */
	public Action getShowAllInGISAction() {
		return boViewPanelGISHelper.getShowAllInGISAction();
	}


	/**
	 * Provides an action which shows the selected records in a GIS component.
	 */
	public Action getShowSelectionInGISAction() {
		return boViewPanelGISHelper.getShowSelectionInGISAction();
	}

	/**
	 * Provides an action which allows to edit/move bdo in a GIS map
	 */
	public Action getEditSelectionInGISAction(boolean registerActionHandler) {
		// The action is created on the first call only; later calls return the cached action and
		// ignore registerActionHandler. The handler registration therefore happens at most once,
		// and only if that first call asked for it.
		if (editAction == null) {
			editAction = boViewPanelGISHelper.getEditSelectionInGISAction();
			if (registerActionHandler) {
				getActionHandler().add(editAction, 4, ActionHandler.Access.EDITABLE);
			}
		}
		return editAction;
	}

}
