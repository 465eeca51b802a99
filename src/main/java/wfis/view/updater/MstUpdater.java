/*
 * Before a store, each new master row gets a linked row in the "Position" detail panel: its
 * coordinates, quality number and SRID are copied in, that panel's own before-store hook runs, and
 * the panel is saved. After a store, each new master row gets a row in the "PNST" tab whose MST_NR
 * and PNST_NR both take the master row's MST_NR, and that model is saved. Both passes first select
 * the master row in its table, so the linked panel is refreshed against that row before a row is
 * inserted. The after-store pass reads MST_NR only once the master store has run.
 */
package wfis.view.updater;

import java.util.NoSuchElementException;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public class MstUpdater extends UpdaterAdapter {
    private static final Logger logger = LoggerFactory.getLogger(MstUpdater.class);
    /**
     * Passed as the default for the SRID column when the position values are copied.
     */
    private final static int EPSG_25832_ETRS89_UTM_ZONE_32N = 25832;

    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
        insPositions(model);
    }

    /**
     * Any failure, including a missing "Position" panel, is wrapped in a single UpdaterException,
     * so the store is aborted with one message.
     */
    private static void insPositions(final ViewModel viewModel) throws UpdaterException {
        try {
            createLinkedRowsFromNewRowsOf(viewModel, "Position",
                    new String[] {"TOP_RW4", "TOP_HW4", "ERF_GUETE_NR", "SRID"},
                    new String[] {"RW4", "HW4", "ERF_GUETE_NR", "SRID"},
                    new Object[] {0.0, 0.0, null, EPSG_25832_ETRS89_UTM_ZONE_32N});
        } catch (final Exception exc) {
            throw new UpdaterException("Failed to insert position instances!", exc, true);
        }
    }

    /**
     * The three arrays are parallel by index: masterColumnNames[i] is copied into
     * linkColumnNames[i], with defaultValues[i] handed to the copy as well; for example, TOP_RW4
     * goes to RW4 with default 0.0. The method returns silently when the panel has no tabbed pane,
     * and it throws NoSuchElementException when linkName names no detail panel.
     */
    static void createLinkedRowsFromNewRowsOf(final ViewModel masterViewModel,
                                              final String linkName,
                                              final String[] masterColumnNames,
                                              final String[] linkColumnNames,
                                              final Object[] defaultValues) throws Exception {
        // Detail panel.
        final ViewPanel parentPanel = masterViewModel.getViewPanel();
        final XTabbedPane xtp = parentPanel.getXTabbedPane();
        // Without a tabbed pane there are no detail panels, so there is nothing to link.
        if (xtp == null) {
            return;
        }

        final ViewPanel linkPanel = xtp.getDetailPanel(linkName);
        if (linkPanel == null) {
            throw new NoSuchElementException("Designated link not found: " + linkName);
        }

        final ViewModel linkViewModel = linkPanel.getViewModel();
        // Column indices are resolved once, before the loop, because they are the same for every
        // row.
        final int[] masterColumnIndices = ViewModels.findColumns(masterViewModel, masterColumnNames);
        final int[] linkColumnIndices = ViewModels.findColumns(linkViewModel, linkColumnNames);

        // Master Table (MST), row after row.
        final JTable table = parentPanel.getJTable();
        final int rows = masterViewModel.getRowCount();
        for (int row = 0; row < rows; ++row) {
            if (masterViewModel.isNew(row)) {
                // The order matters: select the master row, then reset the link's master rows and
                // refresh, so the row inserted next belongs to the selected master row.
                JTables.selectModelRowOf(table, row);
                // Update link's master rows.
                linkViewModel.setMasterRows();
                linkViewModel.refresh(null);

                // Add and copy values.
                final int newLinkRow = linkViewModel.insertRow();
                ViewModels.copySafely(masterViewModel, row, masterColumnIndices,
                        linkViewModel, newLinkRow, linkColumnIndices, defaultValues);

                // Save.
                try {
                    // A failure in the link panel's own hook is only logged, so the save still
                    // runs; only a save failure propagates.
                    final Updater linkPanelUpdater = linkPanel.getUpdater();
                    if (null != linkPanelUpdater) {
                        linkPanelUpdater.updateBeforeStore(linkViewModel);
                    }
                } catch (final UpdaterException exc) {
                    Loggers.logIgnoredThrowable(logger, exc);
                }
                // Saving inside the loop stores each new link row before the next selection
                // refreshes the link model.
                linkPanel.save(false);
            }
        }
    }


    @Override
    public void updateAfterStore(final ViewModel mstModel) throws UpdaterException {
        final ViewPanel mstPanel = mstModel.getViewPanel();
        final TabbedViewPanel mstTvp = mstPanel.getTabbedViewPanel();
        // The tab index is looked up once; the panel itself is fetched again for each row after
        // selection.
        final int indexPnstPanel = mstTvp.getIndex("PNST");

        final int rows = mstModel.getRowCount();
        for (int row = 0; row < rows; ++row) {
            if (mstModel.isNew(row)) {
                // Select MST row.
                JTables.selectModelRowOf(mstPanel.getJTable(), row);

                // PNST Table row.
                final ViewPanel pnstPanel = mstTvp.getPanel(indexPnstPanel);
                // The refresh reloads the PNST model for the master row just selected, before the
                // new row is inserted.
                mstTvp.refreshPanel(indexPnstPanel, pnstPanel);
                final ViewModel pnstModel = pnstPanel.getViewModel();
                final int newRow = pnstModel.insertRow();

                // MST_NR / PNST_NR
                final Long mstNr = (Long) ViewModels.getValueAt(mstModel, row, "MST_NR", Long.class);
                ViewModels.setValueAt(pnstModel, mstNr, newRow, "MST_NR");
                ViewModels.setValueAt(pnstModel, mstNr, newRow, "PNST_NR");

                // Save.
                try {
                    // A save failure is wrapped and stops processing of the remaining rows.
                    pnstModel.save(false);
                } catch (final Exception exc) {
                    throw new UpdaterException(exc, true);
                }
            }
        }
    }
}
