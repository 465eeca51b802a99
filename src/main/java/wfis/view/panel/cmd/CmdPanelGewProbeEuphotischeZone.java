/*
 * Copies the euphotic zone values from GEW_PROBE_EUPHOTISCHE_ZONE_V into GEW_PROBE for the probes
 * of every sampling event selected in the panel. A button starts a transactional function in the
 * background with a cancellable progress dialog. That function gathers the distinct PN_NR values
 * of the selected rows and runs one MERGE for each of them. Afterwards the panel is refreshed.
 */
package wfis.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelGewProbeEuphotischeZone extends AbstractCmdPanel implements
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelGewProbeEuphotischeZone.class);
	/**
	 * The bound PN_NR limits the source rows, which are matched to GEW_PROBE by PROB_NR. Only
	 * matched rows are updated, because there is no insert branch, so probes that are missing from
	 * GEW_PROBE are not created.
	 */
	private static final String UPDATE_PROBE_SQL =
		"MERGE INTO GEW_PROBE d " +
		"USING(SELECT*FROM GEW_PROBE_EUPHOTISCHE_ZONE_V WHERE PN_NR=?)s " +
		"ON(d.PROB_NR=s.PROB_NR)" +
		"WHEN MATCHED THEN UPDATE SET d.EUPHOTISCHE_ZONE=s.EUPHOTISCHE_ZONE";

	@Override
	public void init() {
		JButton transferButton = new XJButton("Angaben f\u00FCr ausgew\u00E4hlte Probenahmen \u00FCbernehmen...");
		transferButton.addActionListener(e -> transferData());
		add(transferButton);
	}

	/**
	 * Transfers the euphotic zone values of the selected sampling events
	 * into their probes.
	 */
	private void transferData() {
		try {
			JTable viewTable = getViewPanel().getJTable();
			// With no selection nothing runs, and the panel is not refreshed either.
			if (viewTable.getSelectedRowCount() == 0) {
				return;
			}

			SwingWorkers.doInBackgroundVerboseCancellable(
				new DataTransferFunction(getViewContext()),
				JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Datenübernahme"));

			// This line is reached only when the background call returns normally, so a
			// cancellation or a failure skips the refresh.
			getViewPanel().refresh();
		}
		catch (CancellationException ignored) {
			logger.debug("Cancelled or interrupted.", ignored);
		}
		catch (ExecutionException e) {
			// Handled in verbose cancellable progress dialog.
			Loggers.logMaskedThrowable(logger, e);
		}
	}

	private final class DataTransferFunction extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
		public DataTransferFunction(ViewContext context) {
			super(context);
		}

		@Override
		public Void applyInTransaction(ProgressTracker progressTracker) throws SQLException {
			ViewPanel viewPanel = getViewPanel();
			JTable viewTable = viewPanel.getJTable();
			ViewModel viewModel = viewPanel.getViewModel();
			int[] selectedRows = JTables.selectedModelRowsOf(viewTable);

			int pnNrColumnIndex = ViewModels.findColumn(viewModel, "PN_NR");

			// Collecting into a set removes duplicates. For example, selected rows with PN_NR 7, 7
			// and 9 give two MERGE runs, in no fixed order.
			Set<Long> pnNrs = Arrays.stream(selectedRows)
				.mapToObj(row -> (Long) viewModel.getValueAt(row, pnNrColumnIndex))
				.collect(Collectors.toSet());

            progressTracker.setMinimum(0);
            progressTracker.setIndeterminate(false);
			progressTracker.setPercentPainted(true);
            // The maximum is the number of distinct sampling events, not the number of selected
            // rows, so the bar fills completely after the last MERGE.
            progressTracker.setMaximum(pnNrs.size());
			progressTracker.issue("Übernahme...");

			int count = 0;
			for (Long pnNr : pnNrs) {

				progressTracker.info("Angaben für Proben mit Probenahme-Nr. " + pnNr + " werden übernommen...");
				progressTracker.info(String.valueOf(pnNr));
				// One statement updates every matched probe of this sampling event at once.
				SqlExecutor.executeCmd(getDataSource(), UPDATE_PROBE_SQL, pnNr);

				++count;
				progressTracker.setValue(count);
			}

			progressTracker.issue("Übernahme abgeschlossen.");
			return null;
		}
	}

}
