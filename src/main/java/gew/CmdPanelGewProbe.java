/*
 * Command panel for sample views. Its main action asks for a Kontext number in a detail dialog and
 * then runs a CalculationRunner on this view panel. The Kontext is kept per layout profile in
 * xcnf_parameter: it is loaded when the dialog satellite is first built and is saved, by update or
 * insert, whenever the user changes it. On GEQUA systems with update rights a second action
 * corrects data through MwCorrect. Outside GEQUA, selectionChanged disables the compute action
 * while any selected row has a non-editable ACCESS_CTRL cell.
 */
package gew;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.parber.CalculationRunner;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class CmdPanelGewProbe extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelGewProbe.class);

	private static final String DIALOG_NAME = "GEW_PAR_BER_DIALOG";

	private Action computeAction;
	/**
	 * -2 means the ACCESS_CTRL column has not been looked up yet, -1 means findColumn found no
	 * such column, and any other value is its index.
	 */
	private int accessCtrlIndex = -2;
	/**
	 * Built on the first compute and then reused, so the dialog reopens with the last chosen
	 * Kontext.
	 */
	private ViewSatellite viewSatellite;
	private int kontextIndex;
	/**
	 * Whether an xcnf_parameter row for the Kontext exists; saveKontext uses it to choose update
	 * or insert.
	 */
	private boolean kontextPresent;

	@Override
	public void init() {
		computeAction = new AbstractAction("Messgrößen berechnen") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doCompute();
			}
		};

		// Without update right the action is never registered and stays disabled; selectionChanged
		// also enables it only when that right is present.
		if (getViewPanel().getViewDesc().hasUpdateRight()) {
			getViewPanel().getActionHandler().add(computeAction, 80);
		} else {
			computeAction.setEnabled(false);
		}

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(new XJButton(computeAction));

		/* für Gequa Korrekturbutton einfügen */
		if (Global.SystemType.GEQUA == XCNFSettings.getInstance().getSystemType() && getViewPanel().getViewDesc().hasUpdateRight()) {
			final Action cosrrectAction = new AbstractAction("Untersuchungstypen/Zyklen korrigieren") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					getViewPanel().saveSelection();
					doUs();
					getViewPanel().restoreSelection();
				}
			};
			getViewPanel().getActionHandler().add(cosrrectAction, 80);
			buttonPanel.add(new XJButton(cosrrectAction));
		}

		setLayout(new BorderLayout());
		this.add(buttonPanel, BorderLayout.CENTER);
	}

	@Override
	public void selectionChanged(final int[] selected) {
		// On GEQUA the enabled state set in init is left unchanged.
		if (Global.SystemType.GEQUA == XCNFSettings.getInstance().getSystemType()) {
			return;
		}
		if (accessCtrlIndex == -1) {
			return;
		}

		final ViewModel viewModel = getViewPanel().getViewModel();

		if (accessCtrlIndex == -2) {
			// The lookup runs only once; if the column is absent, -1 is kept and later calls
			// return at once.
			accessCtrlIndex = viewModel.findColumn("ACCESS_CTRL");
			if (accessCtrlIndex == -1) {
				return;
			}
		}

		// Starts from the update right, then disables on the first selected row whose ACCESS_CTRL
		// cell is not editable. For example, with rows 3 and 5 selected and row 5 locked, the
		// action is disabled. An empty selection leaves it following the update right.
		computeAction.setEnabled(getViewPanel().getViewDesc().hasUpdateRight());
		for (final int element : selected) {
			if (!viewModel.isCellEditable(element, accessCtrlIndex)) {
				computeAction.setEnabled(false);
				return;
			}
		}
	}

	protected void doCompute() {

		final Integer kontext = getKontext();
		// getKontext returns null when the dialog yields no satellite, and then nothing is
		// computed.
		if (kontext == null) {
			return;
		}

		final CalculationRunner calculationRunner = new CalculationRunner(getViewContext(), null);
		// The runner needs the view panel and the chosen Kontext set before process is called.
		calculationRunner.setProbeViewPanel(getViewPanel());
		calculationRunner.setKontext(kontext);
		calculationRunner.process();
	}

	private void doUs() {
		final MwCorrect mwCorrect = new MwCorrect(getViewContext());

		try {
			mwCorrect.correct(getViewPanel());
		} catch (final Exception exc) {
			Global.err(getViewContext(), "can't correct", exc);
		}
	}

	public static void adjustPrio(final ViewContext ctx, final Object probNr) throws SQLException {
		// Example for one parameter whose rows outside mw_knz_nr 3 have priorities 2 and 5. The
		// first statement negates 2 to -2. In the second, abs(-2) is not above the minimum 2, so
		// it stays negative, while a mw_knz_nr 3 row holding -4 becomes 4. If a parameter has no
		// rows outside mw_knz_nr 3, the minimum is taken as 0 and every negative row turns
		// positive.
		final String[] cmds = {
				/*
				 * für alle mw_knz_nr <> 3 und mess_prio_id > 0 setze mess_prio_id
				 * auf negativen Wert, wobei mess_prio_id nicht größer als das
				 * Minimum (aber wegen des Minus gesehen größer) der positiven
				 * mess_prio_id für alle Parameter des gleichen Prob_nr mit mw_knz_nr
				 * <> 3 ist
				 */
				"update gew_messwert_guete mw set mess_prio_id=-mess_prio_id where prob_nr=? and mess_prio_id>0 and " +
						"mess_prio_id<=(select min(abs(mess_prio_id)) from gew_messwert_guete p where p.prob_nr=mw.prob_nr " +
						"and p.parameter_nr=mw.parameter_nr and nvl(p.mw_knz_nr,-1)!=3) " +
						"and nvl(mw_knz_nr,-1)!=3",
				/*
				 * für alle mess_prio_id < 0 setze mess_prio_id wieder auf
				 * positiven Wert, sofern der Betrag größer als das Minimum der
				 * Beträge für den Parameter mit mw_knz_nr <> 3 ist; ohne solche
				 * Einträge wird 0 als Minimum genommen.
				 */
				"update gew_messwert_guete mw set mess_prio_id=-mess_prio_id where prob_nr=? and mess_prio_id<0 and " +
						"abs(mess_prio_id)>nvl((select min(abs(mess_prio_id)) from gew_messwert_guete p " +
						"where p.prob_nr=mw.prob_nr and p.parameter_nr=mw.parameter_nr and nvl(p.mw_knz_nr,-1)!=3),0)" };

		// The order matters: the second statement reverts negatives above the minimum, including
		// rows negated earlier. Each statement runs through its own executeCmd call.
		for (final String cmd : cmds) {
			SqlExecutor.executeCmd(ctx, cmd, probNr);
		}
	}

	/**
	 * extrahiert den Kontext für die Konformitätsberechnung aus der
	 * Detaildialog-Ansicht zu DIALOG_NAME. Öffnet dazu diesein dialog-modus.
	 * 
	 * @return kontext
	 */
	private Integer getKontext() {
		// On first use: create the satellite, find KONTEXT_NR and seed it with the stored value,
		// or 1.
		if (viewSatellite == null) {
			viewSatellite = XViewDialogs.createSatellite(getViewContext(), DIALOG_NAME);
			kontextIndex = viewSatellite.findColumn("KONTEXT_NR");
			Integer kontext = loadKontext();
			if (kontext == null) {
				kontext = 1;
			}
			viewSatellite.setValueAt(kontext, kontextIndex);
		}

		// If openDialog returns null, the field becomes null, so the next call builds a fresh
		// satellite and reloads the stored Kontext.
		viewSatellite = XViewDialogs.openDialog(getViewContext(), ViewPanels.findWindow(getViewPanel()), this, DIALOG_NAME, viewSatellite);
		if (viewSatellite == null) {
			return null;
		}

		final Integer kontext = (Integer) viewSatellite.getValueAt(kontextIndex);
		// The value is written back only when the user changed it in the dialog.
		if (viewSatellite.isModified(kontextIndex)) {
			saveKontext(kontext);
		}

		return kontext;
	}

	private Integer loadKontext() {
		final ViewContext ctx = getViewContext();
		final String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
		final String cmd = "select value from xcnf_parameter where profile_nr=? and view_name=? and name=? and context=?";

		Optional<String> result = Optional.empty();

		try {
			// The row is keyed by layout profile, DIALOG_NAME, "KONTEXT_NR" and the context
			// "ionen", the same key saveKontext uses. On SQL failure kontextPresent keeps its old
			// value and 1 is returned. A non-numeric stored value makes Integer.valueOf throw
			// NumberFormatException.
			result = SqlExecutor.selectOptionalValue(ctx, cmd, String.class, layoutProfile, DIALOG_NAME, "KONTEXT_NR", "ionen");
			kontextPresent = result.isPresent();
		} catch (final SQLException failure) {
			Loggers.logIgnoredThrowable(logger, failure);
		}
		return Integer.valueOf(result.orElse("1"));
	}

	private void saveKontext(final Integer kontext) {
		try {
			final ViewContext ctx = getViewContext();
			final String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
			// An insert is used only when no row was found or saved before; kontextPresent is set
			// after success so later saves update. On failure it stays unchanged and the error is
			// only logged.
			final String cmd = kontextPresent ?
					"update xcnf_parameter set value=? where profile_nr=? and view_name=? and name=? and context=?"
					:
					"insert into xcnf_parameter(value,profile_nr,view_name,name,context)values(?,?,?,?,?)";

			SqlExecutor.executeCmdInTransaction(ctx, cmd, String.valueOf(kontext),
					layoutProfile, DIALOG_NAME, "KONTEXT_NR", "ionen");
			kontextPresent = true;
		} catch (final SQLException failure) {
			Loggers.logIgnoredThrowable(logger, failure);
		}
	}
}
