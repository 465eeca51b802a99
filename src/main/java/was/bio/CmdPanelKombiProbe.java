/*
 * Command panel for combined probes that registers actions with its view panel's action handler
 * and shows each as a button. One action is a status transition, offered only on the FAQHYD system
 * type; the other writes a PDF protocol. The status action reads the selected row's PROB_STATUS_NR
 * and proposes a next value in a dialog. It then applies the confirmed value through KombiStatus
 * inside one transaction. The print action gathers models from named tabs and from generated
 * detail models, refreshes them, and passes them all to Protocols.pdfKombiProbe.
 */
package was.bio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.link.ViewSatellites;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelKombiProbe extends AbstractCmdPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used only to record the ignored cancellation in doStatus.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelKombiProbe.class);
    private static final String OFW_PROBE_STATUS_VIEW_NAME = "OFW_PROBE_STATUS";


	@Override
	public void init() {
		ActionHandler actionHandler = getViewPanel().getActionHandler();
		// Stays null on other system types, which later decides whether a status button is added
		// at all.
		Action statusAction = null;
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
        	statusAction = new AbstractAction("Bearbeitungsstatus") {
        		private static final long serialVersionUID = 1L;
		
				@Override
				public void actionPerformed(ActionEvent evt) {
					doStatus();
				}
      		};
            // Uses the same 80 as the print action but adds an EDITABLE access flag.
            actionHandler.add(statusAction, 80, ActionHandler.Access.EDITABLE);
        }
		
		Action printAction = new AbstractAction("Protokoll --> PDF") {
	        private static final long serialVersionUID = 1L;
		
			@Override
			public void actionPerformed(ActionEvent evt) {
				doPrintProtocol();
			}
	    };
	    actionHandler.add(printAction, 80);
	    
		JPanel buttonPanel = new JPanel();
		if (statusAction != null) {
			XJButton statusButton = new XJButton();
			statusButton.setAction(statusAction);
			buttonPanel.add(statusButton);
		}
		XJButton  printButton = new XJButton();
		printButton.setAction(printAction);
		buttonPanel.add(printButton);
	    
		setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
	}

	protected final void doStatus() {
		// Model index of the selected row; a negative value means nothing is selected, and then
		// nothing happens.
		final int selected = JTables.selectedModelRowOf(getViewPanel().getJTable());
		if (selected < 0) {
			return;
		}
		ViewModel viewModel = getViewPanel().getViewModel();
		int probStatusNr = ViewModels.getValueAt(viewModel, selected, "PROB_STATUS_NR", Integer.class);
		// propose the next status of the processing cycle
		switch (probStatusNr) {
		case 1: probStatusNr = 2; break;
		case 2: probStatusNr = 3; break;
		case 3: probStatusNr = 4; break;
		case 4: 
		case 5: 
		case 20: probStatusNr = 1; break;
		// Any other value, e.g. 7, is proposed unchanged, while 3 gives 4 and 20 gives 1.
		default:
		}
		ViewContext context = getViewContext(); 
		ViewSatellite sat = XViewDialogs.createSatellite(context, OFW_PROBE_STATUS_VIEW_NAME);
		// The proposed value only pre-fills the dialog, and the user may change it there.
		ViewSatellites.setValueAt(sat, probStatusNr, "PROB_STATUS_NR");
		sat = XViewDialogs.openDialog(
				context, ViewPanels.findWindow(getViewPanel()), 
				getViewPanel().getComponent(), OFW_PROBE_STATUS_VIEW_NAME, sat);
		// A null result means the dialog was dismissed, so no status change is made.
		if (sat == null) {
			return;
		}
		final KombiStatus bs = new KombiStatus(getViewPanel());
		// Read from the satellite that the dialog returned, so this is the value the user
		// confirmed.
		final Integer newStatus = ViewSatellites.getValueAt(sat, "PROB_STATUS_NR", Integer.class);
		try {
			// The switch, the cancel check and the update share one transaction. The
			// CancellationException keeps a cancelled switch from reaching update().
			ViewContexts.applyInTransaction(getViewPanel().getViewContext(), ctx -> {
					try {
						bs.switchStatus(newStatus);
						if (bs.isCancelled()) { throw new CancellationException(); }
						bs.update();
						return null;
					} catch (Throwable th) {
						// Lets checked exceptions leave the lambda unwrapped; sneakyThrow itself
						// throws, so this throw only satisfies the compiler.
						throw sneakyThrow(th);
					}
				});
		} catch (CancellationException e) {
			// A cancelled switch is only logged, with no error shown to the user.
			Loggers.logIgnoredThrowable(logger, e);
		} catch (Exception err) {
			Global.err(getViewContext(), "Fehler bei Zustandübergang", err);
		}
	}

    protected void doPrintProtocol() {
        try {
			ViewModel kombiModel = getViewPanel().getViewModel();
			// Every selected row is passed on, so the PDF can cover several probes.
			final int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
			TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
			ViewModel probModel = tvp.getPanelByName("BIOLOGIE").getViewModel();
			ViewModel mzbModel = makeInvisibleDetail(kombiModel, "MZB_AUSW", null);
			ViewModel mpModelFl = tvp.getPanelByName("RESULT").getViewModel();
			ViewModel mpModelSt = tvp.getPanelByName("RESULT_ST").getViewModel();
			ViewModel ppModelFl = tvp.getPanelByName("PP_RES_FL").getViewModel();
			ViewModel ppModelSt = tvp.getPanelByName("PP_RES_ST").getViewModel();
			ViewModel fModel = tvp.getPanelByName("FISCHE").getViewModel();
			ViewModel headerModel = makeInvisibleDetail(kombiModel, "HEADER", null);
			ViewModel mzbMesswerte = makeInvisibleDetail(kombiModel, "MZB", null);
			// Bound to all master rows and refreshed first, so getRowCount below counts the
			// current probes.
			probModel.setMasterRows();
			probModel.refresh(null);
			// Indices 0 to n-1, e.g. 3 rows give {0,1,2}, so the MW detail covers every probe row.
			int[] rows = new int[probModel.getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			ViewModel mpMesswerte = makeInvisibleDetail(probModel, "MW", rows);
			ViewModel ppMesswerte = makeInvisibleDetail(kombiModel, "PP", null);
    		Protocols.pdfKombiProbe(kombiModel, selected, headerModel, probModel, mzbModel, mpModelFl, mpModelSt, ppModelFl, ppModelSt, fModel, mzbMesswerte, mpMesswerte, ppMesswerte);
		} catch (IOException exc) {
        	Global.err(getViewContext(), "PDF-Protokoll erzeugen fehlgeschlagen", exc);
		}
	}
	
	/**
	 * Builds a detail model from the master through the named link without showing it in a panel.
	 * It binds the given rows, or calls the no-argument setMasterRows when rows is null, and
	 * refreshes the model before returning it.
	 */
	private ViewModel makeInvisibleDetail(ViewModel master, String linkName, int[] rows) throws IOException {
			ViewModel detail = ViewModelGenerators.generateViewModel(getViewContext(), master, linkName);
			if (rows != null) {
				detail.setMasterRows(rows);
			} else {
				detail.setMasterRows();
			}
			detail.refresh(null);
			return detail;
	}

	// rethrows any throwable unchecked, so checked exceptions can leave the lambda
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
