/*
 * Main window of the check tool: it ties the Messreihen and comparison tables, the result table,
 * the graph, the option values and the background check run together over one CpMasterData. The
 * constructor builds the data holder, parseParams chooses the check modifier, and init builds the
 * GUI through CpGuiBuilder and wires the table listeners. The first setVisible(true) opens the
 * search dialog. After that, doSearch, refreshAll and startProcess share the fields
 * selectorSettings, lastRunData and resultCount, which decide when stored results are deleted. The
 * class also acts as the OptionSource, reading option values from the first row of the options
 * panel's model.
 */
package gew.cp;

import gew.cp.CpMasterData.Panel;
import gew.cp.graph.GraphPanel;
import gew.cp.graph.GraphXyKurvenSource;
import gew.cp.graph.RangeMarkerData;
import gew.cp.loader.MessreihenKey;
import gew.cp.utils.CpMaster;
import gew.cp.utils.MessreihenSelectorDesc.MessreihenSelectorValue;
import gew.cp.utils.OptionSource;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.frame.AbstractSpecialViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Hauptfenster mit allen grafischen Komponenten.
 */
public final class CpMasterFrame extends AbstractSpecialViewFrame implements CpMaster, OptionSource {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(CpMasterFrame.class);

    /**
     * Holds the panels, models and contexts of the window; the options field below is read from it
     * once in the constructor.
     */
    private final CpMasterData masterData;

    private CpGuiBuilder guiBuilder;
    private ViewPanel optionsPanel;
    private final CheckOptions options;
    /**
     * Chosen by parseParams, with CpCheckModifierDefault as the fallback; it is handed to
     * masterData and to each CpProcessor.
     */
    private CpCheckModifier checkModifier;
    /**
     * Extra value of the Messreihen select dialog; it stays null until a search yields a
     * MessreihenSelectorValue, and gatherStats widens its gesamt dates in place.
     */
    private MessreihenSelectorValue selectorSettings;
    /**
     * Reference bounds, range markers and check options of the previous run; it starts as an empty
     * instance so refreshAll can read its markers before doSearch loads the stored data.
     */
    private LastRunData lastRunData = new LastRunData();
    /**
     * Sum of RESULT_COUNT over all Messreihen rows, recomputed by gatherStats; zero makes
     * deleteOldResults return at once.
     */
    private int resultCount;
    /**
     * While false, refreshAll resets the graph zoom; setVisible sets it only after the first
     * doSearch returns.
     */
    private boolean firstSelectDone;

    public CpMasterFrame(ViewContext viewContext) {
        super(viewContext, CpMasterFrame.class.getName());
        this.masterData = new CpMasterData(getClass().getName());
        options = masterData.getOptions();
    }

    /**
     * The params string is a class name that is instantiated through the view context as a
     * CpCheckModifier; an empty string skips loading.
     */
    public void parseParams(String params) {
        LOGGER.debug("Parsing params: {}", params);
        if (!params.isEmpty()) {
            try {
                checkModifier = ViewContexts.newInstanceOf(getViewContext(), ClassLoaderUtils.class, params,
                        CpCheckModifier.class);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                LOGGER.error("Failed to instantiate given CpCheckModifier: {}.", params);
                LOGGER.error("Exception", exc);
                Global.err(getViewContext(),
                        "Klasse konfiguriert in GEW_CP_MAPPE -> Links -> ViewModifier -> Modifications stimmt nicht.",
                        exc);
            }
        }
        // Reached both for empty params and after a failed instantiation, so masterData is always
        // given a non-null modifier.
        if (checkModifier == null) {
            LOGGER.debug("Using default checkModifier.");
            checkModifier = new CpCheckModifierDefault();
        }
        masterData.setCheckModifier(checkModifier);
    }

    public void setMasterModel(ViewModel masterModel, int masterRow) {
        masterData.setMasterModel(masterModel, masterRow);
    }

    @Override
    public void init(boolean initPanel) {
        // masterData must be initialised first because the window title is taken from its
        // Messreihen model and contexts.
        masterData.init();
        String modelTitle = masterData.getModelMessReihen().getCurrentTitle();
        setTitle(modelTitle + " - " + masterData.getContexts().getContextTitle());

        guiBuilder = new CpGuiBuilder(this, masterData);
        guiBuilder.init();
        guiBuilder.layoutPanels();

        // Listeners are added only after guiBuilder exists, because the selection handlers call
        // into it.
        setupListeners();
        super.init(initPanel);

        // initOptions uses the graph panel of guiBuilder, so it has to come after guiBuilder.init.
        initOptions();
        setSize(1000, 700);
    }

    @Override
    public void close() {
        // Depends on init having created guiBuilder.
        guiBuilder.close();
        super.close();
    }

    private void setupListeners() {
        masterData.addTableListener(Panel.MESSREIHEN, this::messReiheSelected);
        masterData.addTableListener(Panel.MESSREIHEN_VGL, this::vglMessReiheSelected);
        masterData.addTableListener(Panel.MW_RESULT, this::resultMesswertSelected);
        ViewPanel panelResults = masterData.getPanel(Panel.MW_RESULT);
        // Acts only when the "closed" property changes to true; throwing PropertyVetoException
        // keeps the frame open if the result table cannot leave edit mode or checkForSaveOnClose
        // returns true.
        addVetoableChangeListener((PropertyChangeEvent evt) -> {
            if ("closed".equals(evt.getPropertyName())) {
                boolean oldValue = (Boolean) evt.getOldValue();
                boolean newValue = (Boolean) evt.getNewValue();
                if (oldValue != newValue && newValue) {
                    // closing -> if panelResults edited -> ask for Save
                    if (panelResults != null) {
                        if (!panelResults.stopEditing()) {
                            // Could not stop editing
                            throw new PropertyVetoException("Not allowed", evt);
                        }
                        if (panelResults.checkForSaveOnClose()) {
                            throw new PropertyVetoException("Not allowed", evt);
                        }
                    }
                }
            }
        });
    }

    private void messReiheSelected(int[] selectedRows) {
        // With a maximum of 10, selecting 12 rows shows "> 10 Reihen selektiert…", while 10 rows
        // clear the label; the graph is redrawn either way.
        String warningLabel = selectedRows.length <= options.getMaxMessreihen() ? ""
                : "> " + options.getMaxMessreihen() + " Reihen selektiert. Nicht alle Messwerte werden gezeigt.";
        guiBuilder.setMrWarnLabels(warningLabel);
        guiBuilder.updateGraph();
    }

    private void vglMessReiheSelected(int[] selectedRows) {
        // Same rule as messReiheSelected, but for the comparison table and its own warning labels.
        String warningLabel = selectedRows.length <= options.getMaxMessreihen() ? ""
                : "> " + options.getMaxMessreihen() + " Vgl Reihen selektiert. Nicht alle Messwerte werden gezeigt.";
        guiBuilder.setVglWarnLabels(warningLabel);
        guiBuilder.updateGraph();
    }

    /**
     * Groups the MW_NR values of the selected result rows by their MessreihenKey, keeping
     * selection order within each key; rows 3 and 5 of series A and row 7 of series B give {A:
     * [mw3, mw5], B: [mw7]}.
     */
    private void resultMesswertSelected(int[] selectedRows) {
        ViewModel viewModel = masterData.getPanel(Panel.MW_RESULT).getViewModel();
        int colIdMesswert = viewModel.findColumn("MW_NR");

        Map<MessreihenKey, List<Long>> selection = new HashMap<>();
        for (int row : selectedRows) {
            MessreihenKey key = MessreihenKey.messreihenKeyFromModel(viewModel, row);
            List<Long> selectionList = selection.computeIfAbsent(key, missingKey -> new ArrayList<>());
            Long messwertId = (Long) viewModel.getValueAt(row, colIdMesswert);
            selectionList.add(messwertId);
        }

        guiBuilder.getGraphPanel().setSelection(selection);
    }

    @Override
    public void doSearch() {
        // Stops the search while result edits are unsaved, so a reload cannot discard them.
        if (!masterData.allResultsSaved()) {
            return;
        }

        ViewPanel panelMr = masterData.getPanel(Panel.MESSREIHEN);
        ISelectDialogPanel selectPanel = panelMr.getSelectPanel(true, null, null);
        // The Messreihen selection is saved before the dialog, so the refreshAll calls below can
        // restore it.
        panelMr.saveSelection();

        CpSelectDialog selectDialog = new CpSelectDialog(selectPanel, false);
        selectPanel.reload();
        Utilities.centerDialogToReference(selectDialog, Global.getMainFrame());
        Dimension dim = new Dimension(750, 400);
        selectDialog.setMinimumSize(dim);
        selectDialog.setVisible(true);
        // A cancelled dialog is disposed and leaves all data and settings unchanged.
        if (selectDialog.isCancelled()) {
            selectDialog.dispose();
            return;
        }

        // erzeuge Selektionskriterien und starte Suche...
        selectDialog.dispose();

        ViewModel vdm = selectPanel.getViewDescModel();
        // The interval and limit chosen in the dialog go to the three value panels; the comparison
        // panel gets its own values in doSearchVgl.
        masterData.pushIntervalAndLimitToPanel(Panel.MW_GESAMT, vdm);
        masterData.pushIntervalAndLimitToPanel(Panel.MW_REF, vdm);
        masterData.pushIntervalAndLimitToPanel(Panel.MW_RESULT, vdm);
        ISelectModel selectModel = selectPanel.getSelectModel();
        // Reads the "extra" column of row 0; selectorSettings is replaced only when that value is
        // a MessreihenSelectorValue and otherwise keeps its previous value.
        int colIdExtra = selectModel.findColumn("extra");
        Object extraParams = selectModel.getValueAt(0, colIdExtra);
        if (extraParams instanceof MessreihenSelectorValue) {
            selectorSettings = (MessreihenSelectorValue) extraParams;
        }

        // Last-run data is stored per context 1 of the master, the same key startProcess uses when
        // storing.
        long masterContext = masterData.getContext(1);
        lastRunData = LastRunData.loadLastRunOptions(getViewContext().getDataSource(), masterContext);
        // The first refresh loads the rows and recomputes resultCount, which checkLastRunSettings
        // relies on when it deletes results; the second refresh shows the state after a possible
        // deletion.
        refreshAll(false, true);
        checkLastRunSettings();
        refreshAll(false, true);
    }

    @Override
    public void refreshAll(boolean saveSelection, boolean restoreSelection) {
        try {
            ViewPanel panelMr = masterData.getPanel(Panel.MESSREIHEN);
            if (saveSelection) {
                panelMr.saveSelection();
            }
            panelMr.getViewModel().refresh(null);
            panelMr.start();
            if (restoreSelection) {
                panelMr.restoreSelection();
            }
            gatherStats();
            GraphPanel graphPanel = guiBuilder.getGraphPanel();
            graphPanel.getKurvenManagerMr().setSettings(selectorSettings);
            graphPanel.getKurvenManagerMr().setRangeMarkers(lastRunData.getRangeMarkers());
            // During the first search both refreshes reset the zoom; after that the user's zoom is
            // kept.
            if (!firstSelectDone) {
                graphPanel.resetZoom();
            }
            graphPanel.updateGraph();
        } catch (IOException exc) {
            Global.err(getViewContext(), "failed to refresh messreihenModel.", exc);
        }
    }

    /**
     * Last-run bounds are millisecond values with 0 meaning "no bound"; if the last run had no
     * start (0) and the user now enables refDatumVon, or the user disables a bound the last run
     * had, old results are deleted.
     */
    private void checkLastRunSettings() {
        boolean deleteOldResults = false;
        if (selectorSettings.refDatumVonEnabled && selectorSettings.refDatumVon != null) {
            if (lastRunData.getRefStart() != selectorSettings.refDatumVon.getTime()) {
                deleteOldResults = true;
            }
        } else if (lastRunData.getRefStart() != 0) {
            deleteOldResults = true;
        }
        if (selectorSettings.refDatumBisEnabled && selectorSettings.refDatumBis != null) {
            if (lastRunData.getRefEnd() != selectorSettings.refDatumBis.getTime()) {
                deleteOldResults = true;
            }
        } else if (lastRunData.getRefEnd() != 0) {
            deleteOldResults = true;
        }

        // No check if settings for check changed. This is done later on change of Options.

        if (deleteOldResults) {
            deleteOldResults();
        }
    }

    /**
     * Widens gesamtDatumVon to the earliest DATUM_VON and gesamtDatumBis to the latest DATUM_BIS
     * of all rows, seeding either one from the first row when it is null; a stored start later
     * than a row's start is moved back to that row, but never moved forward.
     */
    private void gatherStats() {
        CpMasterData mData = masterData;
        int rowCount = mData.getModelMessReihen().getRowCount();
        int colIdGesamtVon = mData.getModelMessReihen().findColumn("DATUM_VON");
        int colIdGesamtBis = mData.getModelMessReihen().findColumn("DATUM_BIS");
        int colIdResultCount = mData.getModelMessReihen().findColumn("RESULT_COUNT");
        // Reset before summing, so the count reflects only the rows currently loaded.
        resultCount = 0;
        for (int i = 0; i < rowCount; i++) {
            Date datumVon = (Date) mData.getModelMessReihen().getValueAt(i, colIdGesamtVon);
            Date datumBis = (Date) mData.getModelMessReihen().getValueAt(i, colIdGesamtBis);
            if (selectorSettings.gesamtDatumVon == null) {
                selectorSettings.gesamtDatumVon = datumVon;
            }
            if (selectorSettings.gesamtDatumBis == null) {
                selectorSettings.gesamtDatumBis = datumBis;
            }
            if (selectorSettings.gesamtDatumVon.after(datumVon)) {
                selectorSettings.gesamtDatumVon = datumVon;
            }
            if (selectorSettings.gesamtDatumBis.before(datumBis)) {
                selectorSettings.gesamtDatumBis = datumBis;
            }
            resultCount += (Integer) mData.getModelMessReihen().getValueAt(i, colIdResultCount);
        }
        LOGGER.debug("Gezamtzeitraum von {} bis {}.", selectorSettings.gesamtDatumVon,
                selectorSettings.gesamtDatumBis);
    }

    @Override
    public void doSearchVgl() {
        ViewPanel panelMrVgl = masterData.getPanel(Panel.MESSREIHEN_VGL);
        ISelectDialogPanel selectPanel = panelMrVgl.getSelectPanel(true, null, null);
        CpSelectDialog selectDialog = new CpSelectDialog(selectPanel, false);
        selectPanel.reload();
        Utilities.centerDialogToReference(selectDialog, Global.getMainFrame());
        Dimension dim = new Dimension(750, 400);
        selectDialog.setMinimumSize(dim);
        selectDialog.setVisible(true);
        if (selectDialog.isCancelled()) {
            selectDialog.dispose();
            return;
        }
        // erzeuge Selektionskriterien und starte Suche...
        selectDialog.dispose();
        ViewModel vdm = selectPanel.getViewDescModel();
        masterData.pushIntervalAndLimitToPanel(Panel.MW_VGL, vdm);
        ISelectModel selectModel = selectPanel.getSelectModel();
        int colIdExtra = selectModel.findColumn("extra");
        Object extraParams = selectModel.getValueAt(0, colIdExtra);
        // When the user left a gesamt bound disabled, it is enabled and filled from the main
        // search, so the comparison covers the same overall period; this happens only once a main
        // search has set selectorSettings.
        if (extraParams instanceof MessreihenSelectorValue && selectorSettings != null) {
            MessreihenSelectorValue vglSettings = (MessreihenSelectorValue) extraParams;
            if (selectorSettings.gesamtDatumVon != null && !vglSettings.gesamtDatumVonEnabled) {
                vglSettings.gesamtDatumVonEnabled = true;
                vglSettings.gesamtDatumVon = selectorSettings.gesamtDatumVon;
            }
            if (selectorSettings.gesamtDatumBis != null && !vglSettings.gesamtDatumBisEnabled) {
                vglSettings.gesamtDatumBisEnabled = true;
                vglSettings.gesamtDatumBis = selectorSettings.gesamtDatumBis;
            }
        }
        try {
            panelMrVgl.getViewModel().refresh(null);
        } catch (IOException exc) {
            Global.err(getViewContext(), "Could not refresh Vergleichsmessreihen.", exc);
        }
    }

    /**
     * Returns true at once when the result view has update rights; otherwise only a YES answer
     * returns true, so closing the dialog cancels the run.
     */
    private boolean warnIfNotEditable() {
        ViewPanel panelRes = masterData.getPanel(Panel.MW_RESULT);
        ViewModel viewModelResults = panelRes.getViewModel();
        if (viewModelResults.getViewDesc().hasUpdateRight()) {
            return true;
        }

        int result = JOptionPane.showConfirmDialog(panelRes.getComponent(),
                "Keine Editierrechte vorhanden, Prüfvermerke und Vertrauensklassen können nicht geändert werden. Prüfung trotzdem ausführen?",
                "Editieren nicht möglich", JOptionPane.YES_NO_OPTION);

        return result == JOptionPane.YES_OPTION;
    }

    @Override
    public void startProcess() {
        ViewPanel panelResults = masterData.getPanel(Panel.MW_RESULT);
        // The run is refused when the save check returns CANCEL or REFRESH.
        Viewlet.SaveType result = panelResults.checkForSave(false);
        if (result == Viewlet.SaveType.CANCEL || result == Viewlet.SaveType.REFRESH) {
            JOptionPane.showMessageDialog(panelResults.getComponent(),
                    "Ungespeicherte Änderungen!\nPrüfroutine kann nicht starten.");
            return;
        }

        if (!warnIfNotEditable()) {
            return;
        }

        // Buttons stay disabled until the end of the method, after the last-run data is stored.
        guiBuilder.enableButtons(false);
        long masterContext = masterData.getContext(1);
        ViewPanel panelMessReihen = masterData.getPanel(Panel.MESSREIHEN);

        CpProcessor processor = new CpProcessor(this, masterContext, panelMessReihen, checkModifier);
        // The processor receives the selected model rows first; the selection is then saved and
        // cleared, and it is restored at the end.
        processor.setSelectedMrNrs(JTables.selectedModelRowsOf(panelMessReihen.getJTable()));
        panelMessReihen.saveSelection();
        panelMessReihen.clearSelection();

        // Seeds the processor with the previous markers, so its map afterwards holds both the old
        // markers and those set by this run.
        Map<MessreihenKey, RangeMarkerData> oldRangeMarkers = lastRunData.getRangeMarkers();
        if (oldRangeMarkers != null) {
            processor.getRangeMarkers().putAll(oldRangeMarkers);
        }

        JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog> dialog = JDialogs.
                newVerboseCancellableProgressDialogFactory(
                getViewContext(), "Chemie-Plausibilisierung-Test-Protokoll");
        // Cancellation and execution failures are only logged, so the steps below still run and
        // last-run data is stored even after an interrupted run.
        try {
            SwingWorkers.doInBackgroundVerboseCancellable(processor, dialog);
        } catch (CancellationException ignored) {
            LOGGER.debug("Cancelled or interrupted.", ignored);
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
            Loggers.logMaskedThrowable(LOGGER, handledInVerboseCancellableProgressDialog);
        }

        lastRunData.setRangeMarkers(processor.getRangeMarkers());
        // Bounds are stored as milliseconds, or 0 when they are disabled or unset;
        // checkLastRunSettings compares against this same encoding.
        if (selectorSettings != null && selectorSettings.refDatumVonEnabled && selectorSettings.refDatumVon != null) {
            lastRunData.setRefStart(selectorSettings.refDatumVon.getTime());
        } else {
            lastRunData.setRefStart(0);
        }
        if (selectorSettings != null && selectorSettings.refDatumBisEnabled && selectorSettings.refDatumBis != null) {
            lastRunData.setRefEnd(selectorSettings.refDatumBis.getTime());
        } else {
            lastRunData.setRefEnd(0);
        }
        // The options used by this run are stored so optionsChanged can tell whether later option
        // changes invalidate the results.
        lastRunData.setCheckOptions(processor.getOptions());

        LastRunData.storeLastRunOptions(getViewContext().getDataSource(), masterContext, lastRunData);
        guiBuilder.getGraphPanel().getKurvenManagerMr().setRangeMarkers(lastRunData.getRangeMarkers());

        panelMessReihen.restoreSelection();
        guiBuilder.tabToFront(0, 1);
        guiBuilder.enableButtons(true);
    }

    /**
     * Deletes the stored results of context 1 from the database and clears the range markers both
     * in lastRunData and in the graph; nothing happens if the last gatherStats found no results.
     */
    private void deleteOldResults() {
        if (resultCount == 0) {
            LOGGER.trace("Nothing to delete.");
            return;
        }

        String question = "Alte Ergebnisse sind nicht mehr gültig und werden gelöscht.";
        JOptionPane.showMessageDialog(this, "Alte Ergebnisse sind nicht mehr gültig und werden gelöscht.",
                "Alte Ergebnisse ungültig", JOptionPane.INFORMATION_MESSAGE);

        try {
            long masterContext = masterData.getContext(1);
            CpProcessor.clearOldResults(masterData.getModelMessReihen().getViewContext().getDataSource(),
                    masterContext);
            lastRunData.setRangeMarkers(new HashMap<>());
            guiBuilder.getGraphPanel().getKurvenManagerMr().setRangeMarkers(lastRunData.getRangeMarkers());
        } catch (SQLException exc) {
            Global.err(getViewContext(), "Error while deleting old results.", exc);
        }
    }

    @Override
    public void showOptions() {
        // Saving in the options dialog is enabled only for the user who created the master record.
        boolean saveEnabled = masterData.getCreatorNr() == ViewContexts.getUserIdFor(getViewContext());
        ViewPanel result = XViewDialog.openOptions(getViewContext(), "GEW_CP_OPTIONEN", optionsPanel, this, -1, getName(),
                saveEnabled, true, true);
        // A null result leaves the current options panel and values untouched.
        if (result != null) {
            optionsPanel = result;
            optionsChanged();
        }
    }

    private void optionsChanged() {
        LOGGER.debug("Distributing changed options.");
        masterData.getPanel(Panel.MESSREIHEN).saveSelection();

        // Reads the values back through this frame's getOption methods, which use the panel just
        // stored in optionsPanel.
        options.loadOptionsFrom(this);

        guiBuilder.getGraphPanel().setMaxKurven(options.getMaxGraphs());
        GraphXyKurvenSource.setFactorBg(options.getFactorBg());

        // Results are deleted only when the check-relevant options differ from those of the last
        // run and results exist; the model refresh then shows the cleared counts, and only in that
        // branch is the saved selection restored.
        boolean deleteOldResults = !options.equalsForChecks(lastRunData.getCheckOptions());
        if (deleteOldResults && resultCount > 0) {
            deleteOldResults();
            try {
                masterData.getModelMessReihen().refresh(null);
            } catch (IOException exc) {
                Global.err(getViewContext(), "failed to refresh messreihenModel.", exc);
            }
            masterData.getPanel(Panel.MESSREIHEN).restoreSelection();
        }
    }

    private void initOptions() {
        LOGGER.debug("Initialising options.");
        // optionsPanel is assigned before the getOption calls below, so they do not run
        // initOptions again.
        optionsPanel = XViewDialog.initOptions(getViewContext(), "GEW_CP_OPTIONEN", -1, getName());
        options.setMaxMessreihen(getOption(Integer.class, "MAX_MESSREIHEN"));
        options.setMaxGraphs(getOption(Integer.class, "MAX_GRAPHS"));
        guiBuilder.getGraphPanel().setMaxKurven(options.getMaxGraphs());
        GraphXyKurvenSource.setFactorBg(getOption(Double.class, "FACTOR_BG"));
    }

    @Override
    public Comparable<?> getOption(String columnName) {
        return getOption(Comparable.class, columnName);
    }

    @Override
    public <T> T getOption(Class<T> clazz, int colIdx) {
        if (optionsPanel == null) {
            initOptions();
        }

        ViewModel optionsModel = optionsPanel.getViewModel();
        T value = null;
        Object oValue = optionsModel.getValueAt(0, colIdx);
        try {
            value = clazz.cast(oValue);
        } catch (ClassCastException exc) {
            LOGGER.warn("Option {} not of type {}.", colIdx, clazz.getName());
            LOGGER.debug("Exception.", exc);
        }
        if (value == null) {
            throw new IllegalArgumentException("Unknown option column: " + colIdx);
        }
        return value;
    }

    @Override
    public <T> T getOption(Class<T> clazz, String columnName) {
        if (optionsPanel == null) {
            initOptions();
        }
        ViewModel optionsModel = optionsPanel.getViewModel();
        int colIdx = optionsModel.findColumn(columnName);
        if (colIdx < 0) {
            throw new IllegalArgumentException("Unknown option: " + columnName);
        }
        return getOption(clazz, colIdx);
    }

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public void setVisible(boolean visible) {
        // The first time the window is shown it opens the search dialog; the flag is set even when
        // that dialog is cancelled, so the search runs only once.
        super.setVisible(visible);
        if (visible && !firstSelectDone) {
            doSearch();
            firstSelectDone = true;
        }
    }

    /**
     * @return the masterData
     */
    public CpMasterData getMasterData() {
        return masterData;
    }

    /**
     * @return the checkModifier
     */
    @Override
    public CpCheckModifier getCheckModifier() {
        return checkModifier;
    }

}
