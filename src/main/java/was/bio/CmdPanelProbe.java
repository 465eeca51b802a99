/*
 * Builds the button bar for a sample (Probe) view and runs evaluation, export, status change and
 * PDF protocol actions on the table's selected rows. init registers auswAction, asks
 * createButtonActions for the actions (which depend on the system type and view name) and places
 * one XJButton per action. doAuswerten runs the evaluation inside a TransactionalFunction, in a
 * background worker unless a tracker is given. The BioAuswProbe it builds calls back into this
 * panel: prepareReceiver loads auswModel and myGruppenModel for the sample, the retrieve methods
 * fill them, and saveReceiver stores both. Exports first offer a fresh evaluation through
 * askAuswerten.
 */
package was.bio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.collections.impl.block.factory.Functions;
import org.eclipse.collections.impl.block.function.checked.ThrowingFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SimpleRowInitializer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.CrossTable;

public class CmdPanelProbe extends AbstractCmdPanel implements BioAuswResultsRetriever {

	private static final long		serialVersionUID	= 1L;
	private static final Logger		logger				= LoggerFactory.getLogger(CmdPanelProbe.class);

	/**
	 * Shared error title for failed evaluations, used by the export path and by AuswertenAction.
	 */
	protected static final String	AUSW_FAILED			= "Auswertung fehlgeschlagen";

	/**
	 * Created with the panel; init registers it with the ActionHandler and selectionChanged
	 * switches its enabled state.
	 */
	protected final Action			auswAction			= new AuswertenAction();
	/**
	 * -2 means the ACCESS_CTRL column has not been looked up yet, and -1 means the model has none,
	 * after which selectionChanged returns at once and never touches auswAction again; any other
	 * value is the cached column index.
	 */
	private int						accessCtrlIndex		= -2;
	/**
	 * Both models are generated lazily on the first prepareReceiver call and then reused, being
	 * refreshed for each new sample number; they stay null until then.
	 */
	private ViewModel				auswModel, myGruppenModel;

	/**
	 * Returns silently when the user cancels the dialog, otherwise exports; any exception,
	 * including one thrown by the evaluation that askAuswerten may start, is shown under
	 * AUSW_FAILED instead of being propagated.
	 */
	protected final void doExport(String typ, final boolean saprobie, final boolean hmwb) {
		try {
			if(askAuswerten(typ)) {
				return;
			}
			doExport(saprobie, hmwb);
		} catch(final Exception exc) {
			Global.err(getViewContext(), AUSW_FAILED, exc);
		}
	}

	protected final Action createStatusAction(final ActionHandler ah) {
		final Action a = new AbstractAction("Bearbeitungsstatus") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doStatus();
			}
		};
		configureActionHandler(a, ah);

		return a;
	}

	protected final Action createAqemAction(final ActionHandler ah) {
		final Action ret = new AbstractAction("Degr.-Export") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doExport("Degr.-Export", false, false);
			}
		};
		configureActionHandler(ret, ah);

		return ret;
	}

	protected final Action createHmwbAction(final ActionHandler ah) {
		final Action ret = new AbstractAction("Degr.-Export HMWB") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doExport("Degr.-Export HMWB", false, true);
			}
		};
		configureActionHandler(ret, ah);

		return ret;
	}

	/**
	 * Only the three checked exceptions of doCross are shown as an error; unchecked ones propagate
	 * out of actionPerformed.
	 */
	protected final Action createXAction(final ActionHandler ah) {
		final Action ret = new AbstractAction("Arteninventar") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					doCross();
				} catch(IOException | UserErrorException | SQLException exc) {
					Global.err(getViewContext(), "Fehler beim Anzeigen des Arteninventars", exc);
				}
			}
		};
		configureActionHandler(ret, ah);

		return ret;
	}

	/**
	 * The intersection cast with Serializable makes the lambda serializable along with the action,
	 * and a failure in doPrintProtocol is reported through Global.err rather than thrown.
	 */
	protected final Action createProtokollAction() {
		return SwingWorkers.newCancellableBackgroundAction("Protokoll --> PDF", null,
				Functions.throwing((ThrowingFunction<Void, Object> & Serializable) unused -> {
					doPrintProtocol();
					return null;
				}), failure -> Global.err(getViewContext(), "PDF-Erstellung fehlgeschlagen", failure));
	}

	/**
	 * The status action is left out on FISGEW systems, and the view OFW_PROBE_ZOO gets no export,
	 * evaluation or protocol buttons, so there it shows at most the status button.
	 */
	protected List<Action> createButtonActions(final ActionHandler ah) {
		final List<Action> ret = new ArrayList<>();
		final Global.SystemType systemType = XCNFSettings.getInstance().getSystemType();
		if(systemType != Global.SystemType.FISGEW) {
			ret.add(createStatusAction(ah));
		}

		if(!"OFW_PROBE_ZOO".equals(getViewPanel().getViewDesc().getViewName())) {
			ret.add(createAqemAction(ah));
			ret.add(createHmwbAction(ah));
			if(systemType == Global.SystemType.FISGEW) {
				ret.add(createXAction(ah));
			}
			ret.add(auswAction);
			final Action a = createProtokollAction();
			// The protocol action is registered without an access level, unlike the others, which
			// configureActionHandler registers as EDITABLE.
			ah.add(a, Integer.valueOf(80));
			ret.add(a);
		}
		return ret;
	}

	@Override
	public void init() {
		final ViewPanel parent = getViewPanel();
		final ActionHandler ah = parent.getActionHandler();
		// auswAction is registered even when createButtonActions does not add it as a button, as
		// happens for the zoo view.
		configureActionHandler(auswAction, ah);
		final JPanel buttons = new JPanel();

		for(final Action a : createButtonActions(ah)) {
			buttons.add(new XJButton(a));
		}

		setLayout(new BorderLayout());
		add(buttons, BorderLayout.CENTER);
	}

	protected static void configureActionHandler(final Action action, final ActionHandler ah) {
		ah.add(action, Integer.valueOf(80), ActionHandler.Access.EDITABLE);
	}

	/**
	 * Returns true when the caller must abort: YES runs doAuswerten and returns false, NO
	 * continues with the existing results, and CANCEL or closing the dialog falls to default and
	 * returns true; exceptions from doAuswerten propagate to the caller.
	 */
	protected final boolean askAuswerten(final String typ) throws Exception {
		final String msg = "<html>Für den " + typ + " ist eine Auswertung der Proben erforderlich.<br>"
				+ "Soll jetzt eine neue Auswertung durchgeführt werden?</html>";
		final int opt = JOptionPane.showConfirmDialog(getViewPanel().getComponent(), msg, typ, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		switch(opt) {
		case JOptionPane.YES_OPTION:
			doAuswerten();
			return false;
		case JOptionPane.NO_OPTION:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Example: if ACCESS_CTRL is found at index 7, selecting rows 3 and 5 enables Auswerten only
	 * when column 7 is editable in both rows.
	 */
	@Override
	public void selectionChanged(final int[] rows) {
		if(accessCtrlIndex == -1) {
			return;
		}
		final ViewModel m = getViewPanel().getViewModel();
		if(accessCtrlIndex == -2) {
			accessCtrlIndex = m.findColumn("ACCESS_CTRL");
			if(accessCtrlIndex == -1) { // keine 'Access Control' Spalte
				return;
			}
		}

		// An empty selection or unsaved model changes leave the enabled state as it was, so the
		// allMatch below never runs on an empty array.
		if((rows.length == 0) || getViewPanel().getViewModel().isModified()) {
			return;
		}

		auswAction.setEnabled(Arrays.stream(rows).allMatch(row -> m.isCellEditable(row, accessCtrlIndex)));
	}

	/**
	 * Reduces the model to its master rows and reloads it with a fixed SQL condition; on FISGEW
	 * systems a further condition on t.system_nr is appended.
	 */
	protected static void filterModelForAstericsExport(final ViewModel m) throws IOException {
		m.setMasterRows();
		String where = "m.original is not null and ((m.messwert is not null and m.dimension_nr = 8"
				+ ") or m.individuen is not null)"
				+ " and m.dv_nr != 0";
		if(XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
			where += " and t.system_nr != 530";
		}
		m.refresh(where);

	}

	/**
	 * Filters the MZB detail panel's model and hands its base model to AqemExport; if the refresh
	 * fails the error is shown but the export still runs on whatever the model holds.
	 */
	private void doExport(final boolean sapr, final boolean hmwb) {
		final LinkDesc[] lds = getViewPanel().getLinkDescs();
		final LinkDesc ld = LinkDesc.getByName(lds, "MZB");
		final ViewPanel vp = getViewPanel().makeDetailPanel(ld, false);
		final ViewModel m = vp.getViewModel();
		try {
			filterModelForAstericsExport(m);
		} catch(final IOException exc) {
			Global.err(getViewContext(), "can't refresh", exc);
		}
		final AqemExport ae = new AqemExport(getViewContext());
		if(sapr) {
			ae.setSaprobie();
		}
		ae.setHmwb(hmwb);
		ae.export(m.getBaseModel(), true);
	}

	/**
	 * Loads all master rows of the CROSS detail panel without a filter and passes them to
	 * CrossTable as the species inventory.
	 */
	protected final void doCross() throws IOException, UserErrorException, SQLException {
		final ViewPanel vp = getViewPanel().makeDetailPanel("CROSS");
		final ViewModel vm = vp.getViewModel();
		vm.setMasterRows();
		vm.refresh(null);
		final CrossTable ct = new CrossTable(getViewContext());
		ct.export(vm, "OFW_PROBE_CROSS", "Arteninventar", 999999, false);
	}

	/**
	 * Subclasses can override this to change the status proposed for a sample whose current status
	 * is 1.
	 */
	protected /*virtual*/ Integer getProbestatusAfterINA() {
		return Integer.valueOf(2); // OFW_PROBE_STATUS: 2 --> Messwerte müssen ergänzt werden
	}

	/**
	 * Proposes the next status from the selected row's PROB_STATUS_NR, which must not be null: 1
	 * becomes getProbestatusAfterINA (2 here), 2 becomes 3, 3 becomes 4, and 4, 5 or 20 go back to
	 * 1; any other value is proposed unchanged.
	 */
	protected final void doStatus() {

		if(getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
			return;
		}
		final int pos = JTables.selectedModelRowOf(getViewPanel().getJTable());
		final ViewModel m = getViewPanel().getViewModel();
		Integer statusID = (Integer) ViewModels.getValueAt(m, pos, "PROB_STATUS_NR", Integer.class);
		switch(statusID.intValue()) { // OFW_PROBE_STATUS
		case 1: // 1 --> Messwerte wurden geladen
			statusID = getProbestatusAfterINA();
			break;
		case 2: // 2 --> Messwerte müssen ergänzt werden
			statusID = Integer.valueOf(3); // 3 --> Messwerte können ausgewertet werden
			break;
		case 3: // 3 --> Messwerte können ausgewertet werden
			statusID = Integer.valueOf(4); // 4 --> Auswertungsergebnis wurde importiert
			break;
		case 4: // 4 --> Auswertungsergebnis wurde importiert
		case 5:
		case 20: // 20 --> Nicht bearbeitbar
			statusID = Integer.valueOf(1); // 1 --> Messwerte wurden geladen
			break;
		default:
			break;
		}

		final ViewContext cp = getViewContext();
		final String viewName = "OFW_PROBE_STATUS";
		ViewSatellite vwsat = XViewDialogs.createSatellite(cp, viewName);
		final int column = vwsat.findColumn("PROB_STATUS_NR");
		vwsat.setValueAt(statusID, column);
		vwsat = XViewDialogs.openDialog(cp, ViewPanels.findWindow(getViewPanel()), getViewPanel().getComponent(), viewName, vwsat);
		// A null result means the user cancelled the status dialog, so nothing is changed.
		if(vwsat == null) {
			return;
		}
		// The value the user left in the dialog is applied, which may differ from the proposal.
		statusID = (Integer) vwsat.getValueAt(column);
		try {
			final BioStatus bioStatus = new BioStatus(getViewPanel());
			bioStatus.switchStatus(statusID);
			// BioStatus can cancel the transition inside switchStatus, in which case update is
			// skipped and nothing is written.
			if(!bioStatus.isCancelled()) {
				bioStatus.update();
			}
		} catch(final Exception exc) {
			Global.err(getViewContext(), "Exception bei Zustandübergang", exc);
		}
	}

	/**
	 * Without a tracker the evaluation runs in a cancellable background worker with a progress
	 * dialog.
	 */
	public void doAuswerten() throws Exception {
		doAuswerten(null);
	}

	protected BioAuswProbe createBioAuswProbe(final ProgressTracker tracker) {
		return new BioAuswProbe(getViewContext(), tracker);
	}

	/**
	 * Inside the task the selected model rows are captured and the selection is saved and cleared
	 * before evaluating, since prepareReceiver moves the selection to the row being processed; the
	 * original selection is restored only when auswerten completes without an exception.
	 */
	public void doAuswerten(final ProgressTracker tracker) throws Exception {
		try {
			@SuppressWarnings("boxing")
			final ViewContexts.TransactionalFunction<ProgressTracker, Void> task = new ViewContexts.TransactionalFunction<>(getViewContext()) {
				@Override
				public Void applyInTransaction(final ProgressTracker progressTracker) throws Exception {
					final ViewPanel parent = getViewPanel();
					final int[] rows = JTables.selectedModelRowsOf(parent.getJTable());
					parent.saveSelection();
					parent.clearSelection();
					auswerten(rows, createBioAuswProbe(progressTracker));
					parent.restoreSelection();
					return null;
				}
			};

			if(tracker == null) {
				SwingWorkers.doInBackgroundVerboseCancellable(task,
						JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Auswertungs-Protokoll", // title
								new DialogContext.DialogOption[0]));
			} else {
				// With a tracker the task runs synchronously on the caller's thread instead of in
				// a worker.
				task.applyInTransaction(tracker);
			}
		} catch(final CancellationException canceled) {
			Loggers.logIgnoredThrowable(logger, canceled);
		}
	}

	/**
	 * Passes this panel as the receiver, so BioAuswProbe calls back into prepareReceiver, the
	 * retrieve methods and saveReceiver.
	 */
	protected final void auswerten(final int[] rows, final BioAuswProbe ausw) throws Exception {
		final ViewModel m = getViewPanel().getViewModel();
		ausw.auswerten(this, m, rows);
	}

	/**
	 * Selects the sample's row in the table, then reloads both result models for probNr, which
	 * must not be null.
	 */
	@Override
	public void prepareReceiver(final Long probNr, final int row) throws Exception {

		JTables.selectModelRowOf(getViewPanel().getJTable(), row); // update selection
		loadAuswModel(probNr);
		getGruppenModel(probNr);
	}

	@Override
	public void retrieveErr(final BioAuswProbe ausw) {
		// Row 0 is used because loadAuswModel guarantees exactly that row exists for the current
		// sample.
		final String err = ausw.retrieveErr();
		ViewModels.setValueAt(auswModel, err, 0, "BEMERKUNG");
	}

	/**
	 * Example: if S_KLASSE_AQEM is 6, the 6 is copied quietly into S_KLASSE_AQEM_EXPERT and
	 * V_KLASSE_FINAL; otherwise any 6 left in those two columns is reset to null while other
	 * values are kept.
	 */
	@Override
	public void retrieveGesamt(final BioAuswProbe ausw) {
		final int row = 0;
		final String errorMessage = ausw.retrieveGesamt(auswModel, row);

		ViewModels.setValueAt(auswModel, errorMessage, row, "BEMERKUNG");

		// setze S_KLASSE_AQEM auf _final_, wenn 6
		Integer k = (Integer) ViewModels.getValueAt(auswModel, row, "S_KLASSE_AQEM", Integer.class);
		if(k != null && k.intValue() == 6) {
			ViewModels.setValueAtQuietly(auswModel, k, row, "S_KLASSE_AQEM_EXPERT");
			ViewModels.setValueAtQuietly(auswModel, k, row, "V_KLASSE_FINAL");
		} else {
			k = (Integer) ViewModels.getValueAtQuietly(auswModel, row, "S_KLASSE_AQEM_EXPERT", Integer.class);
			if(k != null && k.intValue() == 6) {
				ViewModels.setValueAt(auswModel, null, row, "S_KLASSE_AQEM_EXPERT");
			}
			k = (Integer) ViewModels.getValueAtQuietly(auswModel, row, "V_KLASSE_FINAL", Integer.class);
			if(k != null && k.intValue() == 6) {
				ViewModels.setValueAt(auswModel, null, row, "V_KLASSE_FINAL");
			}
		}

		// Written quietly, like the class copies, and stamped with the current time on every
		// evaluation.
		ViewModels.setValueAtQuietly(auswModel, Date.from(Instant.now()), row, "AUSW_DATUM");
	}

	/**
	 * These retrieve methods all write into row 0 of auswModel, filled by BioAuswProbe; none of
	 * them saves, which is left to saveReceiver.
	 */
	@Override
	public void retrieveSapIndex(final BioAuswProbe ausw) {
		final int row = 0;
		ausw.retrieveSapIndex(auswModel, row);
	}

	@Override
	public void retrieveSapIndexAlt(final BioAuswProbe ausw) {
		final int row = 0;
		ausw.retrieveSapIndexAlt(auswModel, row);
	}

	@Override
	public void retrieveSapIndexBy(final BioAuswProbe ausw) {
		final int row = 0;
		ausw.retrieveSapIndexBy(auswModel, row);
	}

	@Override
	public void retrieveBy(final BioAuswProbe ausw) {
		final int row = 0;
		ausw.retrieveBy(auswModel, row);
	}

	/**
	 * A save failure is shown but not thrown, so the evaluation continues; saveReceiver saves this
	 * model once more.
	 */
	@Override
	public void retrieveGruppen(final BioAuswProbe ausw) {

		// anders als die übrigen retrieveXXX() wird das Modell hier gespeichert
		ausw.retrieveGruppen(myGruppenModel);

		try {
			myGruppenModel.save(false);
		} catch(final Exception exc) {
			Global.err(getViewContext(), "can't save " + myGruppenModel.getViewDesc().getViewName(), exc);
		}
	}

	/**
	 * Subclasses can override this to load the results into a different view.
	 */
	protected void loadAuswModel(final Long probNr) throws IOException {
		loadAuswModel(probNr, "OFW_PROBE_AUSW");
	}

	/**
	 * On first use the model is generated without data and given a row initializer so inserted
	 * rows receive PROB_NR; each call then updates that default, reloads the sample's row and
	 * inserts one if none exists.
	 */
	protected final void loadAuswModel(final Long probNr, final String viewname) throws IOException {

		if(auswModel == null) {
			auswModel = ViewModelGenerator.generator(getViewContext()) // generate
					.viewName(viewname) // name
					.noData() // but don't read the database!
					.generateViewModel(); // make view model

			RowInitializer ri = auswModel.getRowInitializer();
			if(ri == null) {
				ri = new SimpleRowInitializer();
				auswModel.setRowInitializer(ri);
			}
			ri.setColumn("PROB_NR", null, null);
		}

		final RowInitializer ri = auswModel.getRowInitializer();
		ri.updateColumn("PROB_NR", null, probNr.toString());
		auswModel.refresh("A.PROB_NR=" + probNr);
		if(auswModel.getRowCount() == 0) {
			auswModel.insertRow();
		}
		final int indexA = auswModel.findColumn("BEMERKUNG");
		final int indexO = auswModel.findColumn("SAP_S");

		// Resets the columns from BEMERKUNG up to but not including SAP_S and sets SAP_S to false;
		// with BEMERKUNG at 5 and SAP_S at 9, columns 5 to 8 become null, and if SAP_S came before
		// BEMERKUNG nothing would be cleared.
		for(int i = indexA; i < indexO; ++i) {
			auswModel.setValueAt(null, 0, i);
		}
		auswModel.setValueAt(Boolean.FALSE, 0, indexO);
	}

	/**
	 * Returns null until prepareReceiver has run at least once.
	 */
	protected final ViewModel getGruppenModel() {
		return myGruppenModel;
	}

	/**
	 * Follows the same lazy create-then-refresh steps as loadAuswModel, but inserts no row when
	 * the sample has no group rows, and qualifies PROB_NR through the model instead of using a
	 * fixed alias.
	 */
	protected final void getGruppenModel(final Long probNr) throws IOException {

		if(myGruppenModel == null) {
			myGruppenModel = ViewModelGenerator.generator(getViewContext()) // generator
					.viewName("OFW_ZT_PROBE_AUSW_GRUPPE") // view name
					.noData() // don't fetch any data from database
					.generateViewModel(); // make view model

			RowInitializer ri = myGruppenModel.getRowInitializer();
			if(ri == null) {
				ri = new SimpleRowInitializer();
				myGruppenModel.setRowInitializer(ri);
			}
			ri.setColumn("PROB_NR", null, null);
		}
		final RowInitializer ri = myGruppenModel.getRowInitializer();
		ri.updateColumn("PROB_NR", null, probNr.toString());
		myGruppenModel.refresh(ViewModels.qualifiedColumnNameOf(myGruppenModel, "PROB_NR") + "=" + probNr);
	}

	/**
	 * Requires a prior prepareReceiver call, since both models are null before it.
	 */
	@Override
	public void saveReceiver() throws Exception {

		auswModel.save(false);
		myGruppenModel.save(false);
	}

	/**
	 * Needs a selected row; the Messwerte tab is refreshed and sorted ascending by TAXON_NAME, and
	 * the ZOO tab's master rows are reloaded, passing its row 0 or -1 if empty to
	 * Protocols.pdfProbe.
	 */
	protected void doPrintProtocol() throws IOException {
		if(getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
			return;
		}

		final ViewModel prModel = getViewPanel().getViewModel();

		final int prRow = JTables.selectedModelRowOf(getViewPanel().getJTable());
		final TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();

		final int iMW = tvp.getIndex("Messwerte");
		final ViewPanel pMW = tvp.getPanel(iMW);
		tvp.refreshPanel(iMW, pMW);
		final ViewModel mwModel = pMW.getViewModel();
		mwModel.sort(mwModel.findColumn("TAXON_NAME"), true);

		final int iAO = tvp.getIndex("ZOO");
		final ViewPanel pAO = tvp.getPanel(iAO);
		// This local model shadows the auswModel field, so the field's evaluation data is not used
		// for the protocol.
		final ViewModel auswModel = pAO.getViewModel();
        auswModel.setMasterRows();
		auswModel.refresh(null);

		final int aoModelRow = (auswModel.getRowCount() > 0) ?	0 : -1;

		Protocols.pdfProbe(prModel, prRow, mwModel, auswModel, aoModelRow);
	}

	/**
	 * Returns the field model, which is null before the first prepareReceiver call.
	 */
	protected ViewModel getAuswModel() {
		return auswModel;
	}

	/**
	 * Its enabled state is driven by selectionChanged, and evaluation errors are shown under
	 * AUSW_FAILED.
	 */
	private final class AuswertenAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public AuswertenAction() {
			super("Auswerten");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				doAuswerten();
			} catch(final Exception exc) {
				Global.err(getViewContext(), AUSW_FAILED, exc);
			}
		}
	}
}
