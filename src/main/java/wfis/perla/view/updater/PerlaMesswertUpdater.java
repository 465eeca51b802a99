/*
 * Before a store, recomputes percentage values for each sample's rows; after a commit, reloads the
 * master's linked detail panel. updateBeforeStore groups the row indices by their PROB_NR value
 * and hands each group to updateProzentValue. That method totals the group's shell counts and
 * derives PROZENT from that total. updateAfterCommit first runs the inherited master-row refresh,
 * then reloads the panel linked as "Messwerte" while keeping its selection.
 */
package wfis.perla.view.updater;

import com.google.common.primitives.Ints;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import was.bio.BioAusws;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.RefreshMasterRowsUpdater;
import xcnf.core.view.updater.UpdaterException;

public final class PerlaMesswertUpdater extends RefreshMasterRowsUpdater {

	/**
	 * Link name under which the master panel holds the detail panel that is reloaded after commit.
	 */
	private static final String LINK_MESSWERTE = "Messwerte";

	@Override
	public void updateAfterCommit(final ViewModel model) throws UpdaterException {
		super.updateAfterCommit(model);
		refreshMesswerte(model, LINK_MESSWERTE);
	}

	/**
	 * Every row needs a non-null PROB_NR, because groupingBy does not accept a null key.
	 */
	@Override
	public void updateBeforeStore(final ViewModel model) {
		// Prozentwerte je Probe neu berechnen
		IntStream.range(0, model.getRowCount())
				.boxed()
				.collect(Collectors.groupingBy(row -> ViewModels.getValueAt(model, row, "PROB_NR", Long.class)))
				.values()
				.forEach(rows -> updateProzentValue(model, Ints.toArray(rows)));
	}

	/**
	 * Returns silently when the master model, its panel or the linked detail panel is absent. The
	 * cast requires the master's panel to be a SimpleViewPanel.
	 */
	private static void refreshMesswerte(final ViewModel taxonModel, final String linkName) {
		ViewModel masterModel = taxonModel.getMasterModel();
		if (masterModel == null) {
			return;
		}
		SimpleViewPanel masterPanel = (SimpleViewPanel) masterModel.getViewPanel();
		if (masterPanel == null) {
			return;
		}
		ViewPanel messwertePanel = masterPanel.getDetailPanel(linkName);
		if (messwertePanel == null) {
			return;
		}
		// Saving before and restoring after the reload keeps the user's selected rows selected.
		messwertePanel.saveSelection();
		messwertePanel.refresh();
		messwertePanel.restoreSelection();
	}

	/**
	 * Two passes over one sample's rows. The first sums MESSWERT, truncated to int, over diatom
	 * rows of dimension 14; a null value counts as 0. In the second, each such row with a MESSWERT
	 * gets PROZENT from that sum and INDIVIDUEN set to its MESSWERT, and non-diatom rows get
	 * PROZENT cleared. Example: values 30 and 70 give a sum of 100, passed with each value.
	 */
	private static void updateProzentValue(final ViewModel model, final int[] rowsToUpdate) {
		// Summe der Diatomeen-Schalen (Dimension 14)
		int anzahlSchalen = IntStream.of(rowsToUpdate)
				.parallel()
				.filter(rowIndex -> BioAusws.isDiatomen(model, rowIndex, "BIOKOMPONENTE_NR"))
				.filter(rowIndex -> {
					// The null check avoids unboxing a null dimension.
					Integer dimension = ViewModels.getValueAt(model, rowIndex, "DIMENSION_NR", Integer.class);
					return dimension != null && dimension == 14;
				})
				.map(rowIndex -> {
					Number messwert = ViewModels.getValueAt(model, rowIndex, "MESSWERT", Number.class);
					return messwert != null ? messwert.intValue() : 0;
				})
				.sum();
		for (int rowIndex : rowsToUpdate) {
			if (!BioAusws.isDiatomen(model, rowIndex, "BIOKOMPONENTE_NR")) {
				ViewModels.setValueAt(model, null, rowIndex, "PROZENT");
			} else {
				Integer dim = ViewModels.getValueAt(model, rowIndex, "DIMENSION_NR", Integer.class);
				Number messwert = ViewModels.getValueAt(model, rowIndex, "MESSWERT", Number.class);
				if (messwert != null && dim != null && dim == 14) {
					ViewModels.setValueAt(model, BioAusws.calculateProzentForDimSchalen(messwert.doubleValue(), anzahlSchalen), rowIndex, "PROZENT");
					ViewModels.setValueAt(model, messwert, rowIndex, "INDIVIDUEN");
				}
			}
		}
	}

}
