/*
 * Evaluates the selected rows of the current view's model when the user runs the Auswerten action,
 * which init registers and places on a button that valueChanged enables per selection.
 * AuswertenAction runs doAuswBy in the background. doAuswBy opens a data-source transaction,
 * selects each row in turn and clears its results. It then averages classes from the refreshed
 * models of sibling tab panels, using expert values and carry-overs from the OWK panel, and writes
 * the highest collected class to OZ_GES. processChemie evaluates three chemistry threshold-control
 * types with the cached mstParModel, and setResult combines OZ_GES_ROUND with OZFS into BOPG; the
 * view name, OFW_WKA or another, selects many branches.
 */
package wfis.view.panel.cmd;

import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.collections.impl.block.factory.Functions;
import org.eclipse.collections.impl.block.function.checked.ThrowingFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ModelUpgrader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Acts both as the command panel that holds the evaluation button and as the table's selection
 * listener. init must run before the first selection event, because valueChanged uses auswButton.
 */
public final class CmdPanelWka extends AbstractCmdPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(CmdPanelWka.class);

	/**
	 * Created lazily by processChemieklassenModel or processGrenzwertkontrolleModel and kept for
	 * the panel's lifetime. Each of them refreshes it to the rows of one WKA_NR and CH_TYPE before
	 * copying into it, and the setChemZustand methods then prune and save it.
	 * setChemZustandSecondStep reads it without a null check. That holds because processChemie
	 * only reaches that point with a non-null threshold model after processGrenzwertkontrolleModel
	 * has run with the same keys.
	 */
	private ViewModel mstParModel;
	private JButton auswButton;

	/**
	 * Must be called once before the panel is used. It adds the evaluation action to the view
	 * panel's action handler and wraps the same action in the panel's only button. It also
	 * subscribes to the table's selection model, so valueChanged keeps the button's enabled state
	 * in step with the selection.
	 */
	public void init() {
		final Action auswAction = new AuswertenAction();
		getViewPanel().getActionHandler().add(auswAction, 16);

		getViewPanel().getJTable().getSelectionModel().addListSelectionListener(this);

		auswButton = new XJButton(auswAction);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(auswButton);

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	@Override
	public void valueChanged(final ListSelectionEvent selectionEvent) {
		// Recomputed on every selection change. The button starts from the view's privileged-right
		// flag and is then forced off if any selected row has WKA_STATUS 3, so nothing here can
		// turn it on for a user without the right. Example: selected rows with statuses 1 and 3
		// disable it even for a privileged user; an empty selection leaves only the right.
		boolean enabled = getViewPanel().getViewDesc().hasPrivilegedRight();
		auswButton.setEnabled(enabled);

		final int wkaStatusIndex = getViewPanel().getViewModel().findColumn("WKA_STATUS");
		// Model indices rather than table indices, because the status is read from the view model,
		// not from the table.
		final int selectedRows[] = JTables.selectedModelRowsOf(getViewPanel().getJTable());
		for (final int row : selectedRows) {
			final Integer wkaStatus = (Integer) getViewPanel().getViewModel().getValueAt(row, wkaStatusIndex);
			if (wkaStatus == 3) {
				auswButton.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * Signals that the exceedance flags of a chemistry threshold control are not set.
	 * processChemie throws it right after showing an error dialog. doAuswBy catches it separately:
	 * it rolls the model back and logs at debug level instead of rethrowing, so the background
	 * action does not report a second error.
	 */
	private static final class ExceedanceAlgoNotUsedException extends Exception {
		private static final long serialVersionUID = 1L;

		public ExceedanceAlgoNotUsedException(String msg) {
			super(msg);
		}
	}

	/**
	 * Identity of one threshold-control row by PNST_NR, MEDIUM_NR, PARAMETER_NR and STATISTIK. The
	 * two setChemZustand methods collect these in a goodParameters list to remember which
	 * combinations their backward scan has already judged. The class defines no equals or
	 * hashCode, so membership is checked with containedIn rather than List.contains.
	 */
	private static final class ParameterCompareElement {

		private final Long pbnr;
		private final Integer medium;
		private final Integer messgr;
		private final Integer statistik;

		public ParameterCompareElement(Long pbnr, Integer medium, Integer messgr, Integer statistik) {
			this.pbnr = pbnr;
			this.medium = medium;
			this.messgr = messgr;
			this.statistik = statistik;
		}

		/**
		 * All four fields are compared with equals, so the boxed types must match as well as the
		 * values: a Long PNST_NR only equals another Long.
		 */
		private boolean equalContent(ParameterCompareElement compareParameter) {
			return pbnr.equals(compareParameter.pbnr) && medium.equals(compareParameter.medium) && messgr.equals(compareParameter.messgr) && statistik.equals(compareParameter.statistik);
		}

		/**
		 * Linear scan of the list for an element with equal content. Each lookup costs one pass,
		 * and the callers repeat it for every row they scan.
		 */
		public boolean containedIn(List<ParameterCompareElement> parameterList) {
			return parameterList.stream().anyMatch(this::equalContent);
		}
	}

	/**
	 * Resets one row before it is re-evaluated: always the notes in HINWEISE, HIN and ERR, plus
	 * the result columns of each assessed component. For the OFW_WKA view, a component's OZ_,
	 * _ROUND and REF_ columns are only cleared when its _EXP flag is null or 1, so a value fixed
	 * with any other flag survives the run. The non-OFW_WKA branches clear a different, shorter
	 * set of columns and touch no REF_ column.
	 */
	private void clear(ViewModel master, int masterRow) {
		final boolean isOfwWKA = "OFW_WKA".equals(getViewPanel().getViewName());

		ViewModels.setValueAt(master, null, masterRow, "HINWEISE");
		ViewModels.setValueAt(master, Boolean.FALSE, masterRow, "HIN");
		ViewModels.setValueAt(master, Boolean.FALSE, masterRow, "ERR");

		if (isOfwWKA) {
			final Object bewgdlPPO = ViewModels.getValueAt(master, masterRow, "OZ_PP_EXP");
			// A non-null _EXP value must be an Integer, otherwise the cast throws. Example:
			// OZ_PP_EXP 2 keeps OZ_PP, OZ_PP_ROUND, REF_OZ_PP and REF_PP, while null or 1 clears
			// all four.
			if (bewgdlPPO == null || (Integer) bewgdlPPO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_PP");
				ViewModels.setValueAt(master, null, masterRow, "OZ_PP_ROUND");
				ViewModels.setValueAt(master, null, masterRow, "REF_OZ_PP");
				ViewModels.setValueAt(master, null, masterRow, "REF_PP");
			}
			final Object bewgdlMZBO = ViewModels.getValueAt(master, masterRow, "OZ_MZB_EXP");
			if (bewgdlMZBO == null || (Integer) bewgdlMZBO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_MZB");
				ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_ROUND");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_PP");
			ViewModels.setValueAt(master, null, masterRow, "OZ_PP_ROUND");
			ViewModels.setValueAt(master, null, masterRow, "OZ_MZB");
		}

		// The MZB sub-results are cleared whatever the _EXP flags say; only their REF_ columns
		// depend on the view.
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_VER");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_VER_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MZB_VER");
			ViewModels.setValueAt(master, null, masterRow, "REF_MZB_VER");
		}
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_SAP");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_SAP_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MZB_SAP");
			ViewModels.setValueAt(master, null, masterRow, "REF_MZB_SAP");
		}

		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_DEG");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_DEG_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MZB_DEG");
			ViewModels.setValueAt(master, null, masterRow, "REF_MZB_DEG");
		}

		if (isOfwWKA) {
			final Object bewgdlMPO = ViewModels.getValueAt(master, masterRow, "OZ_MP_EXP");
			if (bewgdlMPO == null || (Integer) bewgdlMPO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_MP");
				ViewModels.setValueAt(master, null, masterRow, "OZ_MP_ROUND");
				ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MP");
				ViewModels.setValueAt(master, null, masterRow, "REF_MP");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_MP");
			ViewModels.setValueAt(master, null, masterRow, "OZ_MP_ROUND");
		}
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_MP");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_MP_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MP_MP");
		}
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_DM");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_DM_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MP_DM");
		}

		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_PB");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_PB_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_MP_PB");
		}

		if (isOfwWKA) {
			final Object bewgdlFischeO = ViewModels.getValueAt(master, masterRow, "OZ_F_EXP");
			if (bewgdlFischeO == null || (Integer) bewgdlFischeO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_F");
				ViewModels.setValueAt(master, null, masterRow, "OZ_F_ROUND");
				ViewModels.setValueAt(master, null, masterRow, "REF_OZ_F");
				ViewModels.setValueAt(master, null, masterRow, "REF_F");
			}
			final Object bewgdlBioGes = ViewModels.getValueAt(master, masterRow, "OZ_GES_EXP");
			if (bewgdlBioGes == null || (Integer) bewgdlBioGes == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_GES");
				ViewModels.setValueAt(master, null, masterRow, "OZ_GES_ROUND");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_F");
			ViewModels.setValueAt(master, null, masterRow, "OZ_GES");
			ViewModels.setValueAt(master, null, masterRow, "OZ_GES_ROUND");
		}

		ViewModels.setValueAt(master, null, masterRow, "OZ_HM");
		ViewModels.setValueAt(master, null, masterRow, "OZ_HM_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_TR");
		ViewModels.setValueAt(master, null, masterRow, "OZ_TR_ROUND");
		if (isOfwWKA) {
			ViewModels.setValueAt(master, null, masterRow, "REF_OZ_STDCHEM");
			ViewModels.setValueAt(master, null, masterRow, "REF_STDCHEM");
		}
	}

	/**
	 * Variant of clear, used when a carry-over check stops a row midway. It resets the value and
	 * class columns under the same _EXP rules but leaves HINWEISE, HIN, ERR and every REF_ column
	 * alone. That keeps visible the note which log wrote just before to explain the stop. In the
	 * non-OFW_WKA branch it also resets OZ_MZB_ROUND and OZ_F_ROUND, which clear does not.
	 */
	private void clearOnlyValues(ViewModel master, int masterRow) {
		final boolean isOfwWKA = "OFW_WKA".equals(getViewPanel().getViewName());

		if (isOfwWKA) {
			final Object bewgdlPPO = ViewModels.getValueAt(master, masterRow, "OZ_PP_EXP");
			if (bewgdlPPO == null || (Integer) bewgdlPPO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_PP");
				ViewModels.setValueAt(master, null, masterRow, "OZ_PP_ROUND");
			}
			final Object bewgdlMZBO = ViewModels.getValueAt(master, masterRow, "OZ_MZB_EXP") ;
			if (bewgdlMZBO == null || (Integer) bewgdlMZBO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_MZB");
				ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_ROUND");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_PP");
			ViewModels.setValueAt(master, null, masterRow, "OZ_PP_ROUND");
			ViewModels.setValueAt(master, null, masterRow, "OZ_MZB");
			ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_ROUND");
		}

		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_VER");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_VER_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_SAP");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_SAP_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_DEG");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MZB_DEG_ROUND");

		if (isOfwWKA) {
			final Object bewgdlMPO = ViewModels.getValueAt(master, masterRow, "OZ_MP_EXP");
			if (bewgdlMPO == null || (Integer) bewgdlMPO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_MP");
				ViewModels.setValueAt(master, null, masterRow, "OZ_MP_ROUND");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_MP");
			ViewModels.setValueAt(master, null, masterRow, "OZ_MP_ROUND");
		}
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_MP");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_MP_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_DM");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_DM_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_PB");
		ViewModels.setValueAt(master, null, masterRow, "OZ_MP_PB_ROUND");

		if (isOfwWKA) {
			final Object bewgdlFischeO = ViewModels.getValueAt(master, masterRow, "OZ_F_EXP");
			if (bewgdlFischeO == null || (Integer) bewgdlFischeO == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_F");
				ViewModels.setValueAt(master, null, masterRow, "OZ_F_ROUND");
			}
			final Object bewgdlBioGes = ViewModels.getValueAt(master, masterRow, "OZ_GES_EXP");
			if (bewgdlBioGes == null || (Integer) bewgdlBioGes == 1) {
				ViewModels.setValueAt(master, null, masterRow, "OZ_GES");
				ViewModels.setValueAt(master, null, masterRow, "OZ_GES_ROUND");
			}
		} else {
			ViewModels.setValueAt(master, null, masterRow, "OZ_F");
			ViewModels.setValueAt(master, null, masterRow, "OZ_F_ROUND");
			ViewModels.setValueAt(master, null, masterRow, "OZ_GES");
			ViewModels.setValueAt(master, null, masterRow, "OZ_GES_ROUND");
		}

		ViewModels.setValueAt(master, null, masterRow, "OZ_HM");
		ViewModels.setValueAt(master, null, masterRow, "OZ_HM_ROUND");
		ViewModels.setValueAt(master, null, masterRow, "OZ_TR");
		ViewModels.setValueAt(master, null, masterRow, "OZ_TR_ROUND");
	}

	/**
	 * Adds a note to the row's HINWEISE text on its own line and marks HIN; prb also marks ERR,
	 * which only clear turns off again. A message already contained anywhere in the text is not
	 * appended twice. Example: HINWEISE "A" and log "B" give "A\nB"; a later log "A" leaves the
	 * text unchanged but still sets HIN. It writes to the view panel's own model, the same object
	 * doAuswBy evaluates.
	 */
	private void log(int row, String msg, boolean prb) {
		ViewModel viewModel = getViewPanel().getViewModel();
		String hinweise = (String) ViewModels.getValueAt(viewModel, row, "HINWEISE", String.class);
		if (hinweise != null) {
			if (!hinweise.contains(msg)) {
				hinweise += '\n' + msg;
			}
		} else {
			hinweise = msg;
		}
		ViewModels.setValueAt(viewModel, hinweise, row, "HINWEISE");
		ViewModels.setValueAt(viewModel, Boolean.TRUE, row, "HIN");
		if (prb) {
			ViewModels.setValueAt(viewModel, Boolean.TRUE, row, "ERR");
		}
	}

	/**
	 * Runs the whole evaluation for the selected rows inside one data-source transaction;
	 * AuswertenAction calls it in the background. The setup resolves every column index once,
	 * refreshes only the tab panels the current view needs and adds them to panelList for the
	 * sample checks; an index left at -1 marks a column the view does not use. The loop then
	 * evaluates each selected row independently. A row abandoned with continue skips its remaining
	 * components, the chemistry step and setResult.
	 */
	void doAuswBy() throws Exception {
		// The transaction starts before the try block. Success ends with the model's save, while
		// both catch blocks roll the model back.
		getViewPanel().getViewContext().getDataSource().beginTransaction();
		final ViewModel owkAuswModel = getViewPanel().getViewModel();
		try {
			// The user's selection is saved first because the loop reselects one row at a time;
			// restoreSelection after the loop puts it back.
			getViewPanel().saveSelection();

			final boolean isOfwWka = "OFW_WKA".equals(getViewPanel().getViewName());

			final JTable owkAuswTable = getViewPanel().getJTable();
			final TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();

			final List<ViewPanel> panelList = new ArrayList<>();

			// May be null when the tab set has no OWK panel. The MUP, PP and FISCHE lookups below
			// guard against that and leave their carry-over indices at -1, while the OFW_WKA-only
			// lookups use the panel directly.
			final ViewPanel carryOverPanel = tvp.getPanelByName("OWK");

			// get the indices of the MZB result values
			int indexOfMZBResultValue = owkAuswModel.findColumn("OZ_MZB_ROUND");
			int indexOfMZBResultValueV = owkAuswModel.findColumn("OZ_MZB");

			int indexOfSaprobieResultValue = owkAuswModel.findColumn("OZ_MZB_SAP_ROUND");
			int indexOfSaprobieResultValueV = owkAuswModel.findColumn("OZ_MZB_SAP");
			int indexOfSaprobieCOResultValue = owkAuswModel.findColumn("REF_OZ_MZB_SAP");
			int indexOfSaprobieCOResultBoolean = owkAuswModel.findColumn("REF_MZB_SAP");

			/**
			 * These variables serve as indices for the attributes required
			 * for determining the saprobic classes. The values are read from
			 * the model of the 'MZB_S' (i.e. 'Saprobie') tab.
			 */
			ViewPanel mzbS = tvp.getPanelByName("MZB_S");
			// For views other than OFW_WKA these stay -1. MZB_S is then neither refreshed nor
			// added to panelList, so it takes no part in the sample-count and status checks.
			int indexOfSaprobieExpertValue = -1;
			int indexOfSaprobieValue = -1;
			int indexOfSaprobieCOBoolean = -1;
			int indexOfSaprobieCOValue = -1;
			if (isOfwWka) {
				mzbS.refresh(); // only OFW_WKA needs the mzb_s model
				panelList.add(mzbS);
				indexOfSaprobieExpertValue = mzbS.getViewModel().findColumn("KLASSE_EXPERT");
				indexOfSaprobieValue = mzbS.getViewModel().findColumn("KLASSE_TYP");
				indexOfSaprobieCOBoolean = carryOverPanel.getViewModel().findColumn("MZB_SAP");
				indexOfSaprobieCOValue = carryOverPanel.getViewModel().findColumn("OZ_MZB_SAP");
			}

			ViewPanel mzbD = tvp.getPanelByName("MZB_D");

			// WRRL_STATUS_NR is read per row to decide whether degradation is computed at all.
			int wrrlStatusForDeg = owkAuswModel.findColumn("WRRL_STATUS_NR");
			int indexOfDegradationResultValue = owkAuswModel.findColumn("OZ_MZB_DEG_ROUND");
			int indexOfDegradationResultValueV = owkAuswModel.findColumn("OZ_MZB_DEG");
			int indexOfDegradationCOResultValue = owkAuswModel.findColumn("REF_OZ_MZB_DEG");
			int indexOfDegradationCOResultBoolean = owkAuswModel.findColumn("REF_MZB_DEG");

			int indexOfDegradationValue = -1;
			int indexOfDegradationCOBoolean = -1;
			int indexOfDegradationCOValue = -1;
			if (isOfwWka) {
				mzbD.refresh(); // only OFW_WKA needs the mzb_d model
				panelList.add(mzbD);
				indexOfDegradationValue = mzbD.getViewModel().findColumn("ZK_DEG");
				indexOfDegradationCOBoolean = carryOverPanel.getViewModel().findColumn("MZB_DEG");
				indexOfDegradationCOValue = carryOverPanel.getViewModel().findColumn("OZ_MZB_DEG");
			}

			/**
			 * These variables serve as indices for the attributes required
			 * for determining the Versauerung. The values
			 * are read from the model of the 'MZB_V' (i.e. 'Versauerung')
			 * tab.
			 */
			final ViewPanel mzbV = tvp.getPanelByName("MZB_V");
			int indexOfVersauerungResultValue = owkAuswModel.findColumn("OZ_MZB_VER_ROUND");
			int indexOfVersauerungResultValueV = owkAuswModel.findColumn("OZ_MZB_VER");
			int indexOfVersauerungCOResultValue = owkAuswModel.findColumn("REF_OZ_MZB_VER");
			int indexOfVersauerungCOResultBoolean = owkAuswModel.findColumn("REF_MZB_VER");

			int indexOfVersauerungExpertValue = -1;
			int indexOfVersauerungValue = -1;
			int indexOfVersauerungCOBoolean = -1;
			int indexOfVersauerungCOValue = -1;
			if (isOfwWka) {
				mzbV.refresh(); // only OFW_WKA needs the mzb_v model
				panelList.add(mzbV);
				indexOfVersauerungExpertValue = mzbV.getViewModel().findColumn("S_KLASSE_AQEM_EXPERT");
				indexOfVersauerungValue = mzbV.getViewModel().findColumn("S_KLASSE_AQEM");
				indexOfVersauerungCOBoolean = carryOverPanel.getViewModel().findColumn("MZB_VER");
				indexOfVersauerungCOValue = carryOverPanel.getViewModel().findColumn("OZ_MZB_VER");
			}

			// Unlike the three MZB tabs, MUP and PP are refreshed and checked for every view.
			final ViewPanel mup = tvp.getPanelByName("MUP");
			mup.refresh();
			panelList.add(mup);
			int indexOfMUPExpertValue = mup.getViewModel().findColumn("KLASSE_END_EXP");
			int indexOfMUPValue = mup.getViewModel().findColumn("KLASSE_END");
			int indexOfMUPResultValue = owkAuswModel.findColumn("OZ_MP_ROUND");
			int indexOfMUPResultValueV = owkAuswModel.findColumn("OZ_MP");
			// This single MP flag column of the carry-over panel also gates the Makrophyten,
			// Diatomeen and Phytobentos carry-overs in the loop.
			int indexOfMUPCOBoolean = -1;
			int indexOfMUPCOValue = -1;
			if (carryOverPanel != null) {
				indexOfMUPCOBoolean = carryOverPanel.getViewModel().findColumn("MP");
				indexOfMUPCOValue = carryOverPanel.getViewModel().findColumn("OZ_MP");
			}
			int indexOfMUPCOResultValue = owkAuswModel.findColumn("REF_OZ_MP");
			int indexOfMUPCOResultBoolean = owkAuswModel.findColumn("REF_MP");

			int indexOfMakrophytenValue = mup.getViewModel().findColumn("KLASSE_MP");
			int indexOfMakrophytenResultValue = owkAuswModel.findColumn("OZ_MP_MP_ROUND");
			int indexOfMakrophytenResultValueV = owkAuswModel.findColumn("OZ_MP_MP");
			int indexOfMakrophytenCOValue = -1;
			if (carryOverPanel != null) {
				indexOfMakrophytenCOValue = carryOverPanel.getViewModel().findColumn("OZ_MP_MP");
			}
			int indexOfMakrophytenCOResultValue = owkAuswModel.findColumn("REF_OZ_MP_MP");

			int indexOfDiatomeenValue = mup.getViewModel().findColumn("KLASSE_DM");
			int indexOfDiatomeenResultValue = owkAuswModel.findColumn("OZ_MP_DM_ROUND");
			int indexOfDiatomeenResultValueV = owkAuswModel.findColumn("OZ_MP_DM");
			int indexOfDiatomeenCOValue = -1;
			if (carryOverPanel != null) {
				indexOfDiatomeenCOValue = carryOverPanel.getViewModel().findColumn("OZ_MP_DM");
			}
			int indexOfDiatomeenCOResultValue = owkAuswModel.findColumn("REF_OZ_MP_DM");

			int indexOfPhytobentosValue = mup.getViewModel().findColumn("KLASSE_PB");
			int indexOfPhytobentosResultValue = owkAuswModel.findColumn("OZ_MP_PB_ROUND");
			int indexOfPhytobentosResultValueV = owkAuswModel.findColumn("OZ_MP_PB");
			int indexOfPhytobentosCOValue = -1;
			if (carryOverPanel != null) {
				indexOfPhytobentosCOValue = carryOverPanel.getViewModel().findColumn("OZ_MP_PB");
			}
			int indexOfPhytobentosCOResultValue = owkAuswModel.findColumn("REF_OZ_MP_PB");

			ViewPanel ppPanel = tvp.getPanelByName("PP");
			ppPanel.refresh();
			panelList.add(ppPanel);
			int indexOfPPExpertValue = ppPanel.getViewModel().findColumn("PP_OZ_EXP");
			int indexOfPPValue = ppPanel.getViewModel().findColumn("PP_OZ");
			int indexOfPPResultValue = owkAuswModel.findColumn("OZ_PP_ROUND");
			int indexOfPPResultValueV = owkAuswModel.findColumn("OZ_PP");
			int indexOfPPCOBoolean = -1;
			int indexOfPPCOValue = -1;
			if (carryOverPanel != null) {
				indexOfPPCOBoolean = carryOverPanel.getViewModel().findColumn("PP");
				indexOfPPCOValue = carryOverPanel.getViewModel().findColumn("OZ_PP");
			}
			int indexOfPPCOResultValue = owkAuswModel.findColumn("REF_OZ_PP");
			int indexOfPPCOResultBoolean = owkAuswModel.findColumn("REF_PP");

			int indexOfFischeExpertValue = -1;
			int indexOfFischeValue = -1;
			int indexOfFischeResultValue = -1;
			int indexOfFischeResultValueV = -1;
			int indexOfFischeCOBoolean = -1;
			int indexOfFischeCOValue = -1;
			int indexOfFischeCOResultValue = -1;
			int indexOfFischeCOResultBoolean = -1;
			// The FISCHE tab is optional. Without it every Fische index stays -1 here, and the
			// loop takes its own fallback branch.
			ViewPanel fische = tvp.getPanelByName("FISCHE");
			if (fische != null) {
				fische.refresh();
				panelList.add(fische);
				indexOfFischeExpertValue = fische.getViewModel().findColumn("BEWERTUNG_EXP");
				indexOfFischeValue = fische.getViewModel().findColumn("BEWERTUNG_BER");
				indexOfFischeResultValue = owkAuswModel.findColumn("OZ_F_ROUND");
				indexOfFischeResultValueV = owkAuswModel.findColumn("OZ_F");
				if (carryOverPanel != null) {
					indexOfFischeCOBoolean = carryOverPanel.getViewModel().findColumn("F");
					indexOfFischeCOValue = carryOverPanel.getViewModel().findColumn("OZ_F");
				}
				indexOfFischeCOResultValue = owkAuswModel.findColumn("REF_OZ_F");
				indexOfFischeCOResultBoolean = owkAuswModel.findColumn("REF_F");
			}

			int indexOfEntireResultValue = owkAuswModel.findColumn("OZ_GES_ROUND");
			int indexOfEntireResultValueV = owkAuswModel.findColumn("OZ_GES");

			// Captured once before the loop, so reselecting rows inside the loop does not change
			// which rows are evaluated.
			final int selected[] = JTables.selectedModelRowsOf(owkAuswTable);

			logger.debug("selected length: {}", selected.length);

			for (final int row : selected) {
				// Selecting the row comes first because the tab values read below come from
				// getModelWithSelectedRow, which calls setMasterRows and refresh on each tab model
				// after this selection.
				JTables.selectModelRowOf(owkAuswTable, row);
				// Clearing before the validity check means a row that fails it ends with empty
				// results and only the new notes, not stale values from an earlier run.
				clear(owkAuswModel, row);

				boolean valid = true;
				// OFW_WKA rejects the row when any tab in panelList holds more than one sample.
				// Other views only limit the OFW_PROBE_PP_ST and OFW_PROBE_FISCHE tabs.
				if (isOfwWka) {
					valid = checkNumberOfProbesInModelsForValidity(row, panelList);
				} else {
					valid = checkNumberOfProbesInModelsForValiditySeen(row, panelList);
				}

				if (valid) {

					// Only adds notes for samples still in status 1 or 2; it never invalidates the
					// row.
					checkIfProbesHasBeenEvaluated(row, panelList);

					final List<Integer> mzbResultList = new ArrayList<>();
					final List<Integer> entireResultList = new ArrayList<>();

					// saprobieResult
					Integer sapResult = null;
					// Each assessed component follows the same three-way pattern, starting with
					// transferValuesConsiderCarryOver looking for a flagged carry-over value.
					// doEvaluate false means a duplicate or missing carry-over, already noted with
					// ERR; it wipes the row's values and skips the rest of the row. A null result
					// means no carry-over applies and the value is computed from the tab. A
					// non-null result is the rounded carry-over and is used instead.
					CarryOverResult sapResultCO = transferValuesConsiderCarryOver(owkAuswModel, mzbS, indexOfSaprobieResultValue, indexOfSaprobieResultValueV, row, indexOfSaprobieCOBoolean,
								indexOfSaprobieCOValue, indexOfSaprobieCOResultValue, indexOfSaprobieCOResultBoolean, carryOverPanel);
					if (!sapResultCO.doEvaluate()) {
						clearOnlyValues(owkAuswModel, row);
						continue;
					}
					if (sapResultCO.getResult() == null) {
						// no carry over to consider -> take calculation
						sapResult = transferValuesConsiderExpertToResult(owkAuswModel, mzbS, indexOfSaprobieExpertValue, indexOfSaprobieValue, indexOfSaprobieResultValue, indexOfSaprobieResultValueV,
									row);
						// addValidValuesToList drops null, so a component without a result neither
						// lowers nor raises the worst case.
						addValidValuesToList(mzbResultList, sapResult);
					} else {
						// carry over is to consider --> only take the carry over value
						addValidValuesToList(mzbResultList, sapResultCO.getResult());
					}

					// degradationResult
					Integer degResult = null;
					CarryOverResult degResultCO = transferValuesConsiderCarryOver(owkAuswModel, mzbD, indexOfDegradationResultValue, indexOfDegradationResultValueV, row,
								indexOfDegradationCOBoolean, indexOfDegradationCOValue, indexOfDegradationCOResultValue, indexOfDegradationCOResultBoolean, carryOverPanel);
					if (!degResultCO.doEvaluate()) {
						clearOnlyValues(owkAuswModel, row);
						continue;
					}
					if (degResultCO.getResult() == null) {
						// no carry over to consider -> take calculation
						Object wrrlStatusResult = owkAuswModel.getValueAt(row, wrrlStatusForDeg);
						// only take degradation value for calulcation if wrrl classification has already taken place
						if (wrrlStatusResult instanceof Integer) {
							// A -1 expert index means there is no expert column, so
							// transferValuesConsiderExpertToResult reads only ZK_DEG.
							degResult = transferValuesConsiderExpertToResult(owkAuswModel, mzbD, -1, indexOfDegradationValue, indexOfDegradationResultValue,
										indexOfDegradationResultValueV, row);
							addValidValuesToList(mzbResultList, degResult);
						} else {
							// Any status that is not an Integer, null included, skips degradation
							// with a note without ERR; the row itself continues.
							log(row, "WRRL Status konnte nicht gelesen werden -> Keine Berechnung der Degradation möglich!", false);
						}
					} else {
						// carry over to consider --> only take the carry over value
						addValidValuesToList(mzbResultList, degResultCO.getResult());
					}

					// versauerungsResult
					Integer versResult = null;
					CarryOverResult versResultCO = transferValuesConsiderCarryOver(owkAuswModel, mzbV, indexOfVersauerungResultValue, indexOfVersauerungResultValueV, row,
								indexOfVersauerungCOBoolean, indexOfVersauerungCOValue, indexOfVersauerungCOResultValue, indexOfVersauerungCOResultBoolean, carryOverPanel);
					if (!versResultCO.doEvaluate()) {
						clearOnlyValues(owkAuswModel, row);
						continue;
					}
					if (versResultCO.getResult() == null) {
						// no carry over to consider -> take calculation
						versResult = transferValuesConsiderExpertToResult(owkAuswModel, mzbV, indexOfVersauerungExpertValue, indexOfVersauerungValue, indexOfVersauerungResultValue,
									indexOfVersauerungResultValueV, row);
						addValidValuesToList(mzbResultList, versResult);
					} else {
						// carry over to consider --> only take the carry over value
						addValidValuesToList(mzbResultList, versResultCO.getResult());
					}

					// Highest class of the MZB sub-results, or 0 when none produced one. It is
					// never null, so calling intValue cannot meet a null. Example: sapResult 2,
					// degResult 4 and versResult 3 give 4.
					final Integer worstCaseMZB = calculateWorstCase(mzbResultList);
					// Wenn Worst-Case > 0...
					if (isOfwWka && worstCaseMZB.intValue() != 0) {
						// ... dann Worst-Case übernehmen
						addValidValuesToList(entireResultList, worstCaseMZB);
					} else {
						// Otherwise the class still standing in OZ_MZB_ROUND after clear is
						// reconciled with OZ_MZB and used; for instance, one kept because its
						// OZ_MZB_EXP flag is not 1. A return of -1 means there is none. For views
						// other than OFW_WKA this fallback is the only way an MZB class reaches
						// the overall result.
						int resultOfwAdmin = writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfMZBResultValue, indexOfMZBResultValueV, row);
						if (resultOfwAdmin != -1) {
							addValidValuesToList(entireResultList, resultOfwAdmin);
						}
					}

					// makrophytenResult
					Integer makrophytenResult = transferValuesToResultAndCarryOver(owkAuswModel, carryOverPanel, indexOfMakrophytenCOValue, indexOfMakrophytenResultValue, indexOfMakrophytenResultValueV,
								indexOfMakrophytenCOResultValue, indexOfMUPCOBoolean, row);
					// The Makrophyten, Diatomeen and Phytobentos classes only fill their own
					// columns and never enter entireResultList. Each first averages the carry-over
					// rows flagged in the MP column. Only when that yields null, because no
					// flagged positive values exist, is the plain mean of the MUP tab written
					// instead.
					if (makrophytenResult == null) {
						transferValuesToResult(owkAuswModel, mup, indexOfMakrophytenValue, indexOfMakrophytenResultValue, indexOfMakrophytenResultValueV, row);
					}

					// diatomeenResult
					Integer diatomeenResult = transferValuesToResultAndCarryOver(owkAuswModel, carryOverPanel, indexOfDiatomeenCOValue, indexOfDiatomeenResultValue, indexOfDiatomeenResultValueV,
								indexOfDiatomeenCOResultValue, indexOfMUPCOBoolean, row);
					if (diatomeenResult == null) {
						transferValuesToResult(owkAuswModel, mup, indexOfDiatomeenValue, indexOfDiatomeenResultValue, indexOfDiatomeenResultValueV, row);
					}

					Integer phytobentosResult = null;
					// phytobentosResult - nur für OFW_WKA
					if (isOfwWka) {
						phytobentosResult = transferValuesToResultAndCarryOver(owkAuswModel, carryOverPanel, indexOfPhytobentosCOValue, indexOfPhytobentosResultValue, indexOfPhytobentosResultValueV,
									indexOfPhytobentosCOResultValue, indexOfMUPCOBoolean, row);
						if (phytobentosResult == null) {
							transferValuesToResult(owkAuswModel, mup, indexOfPhytobentosValue, indexOfPhytobentosResultValue, indexOfPhytobentosResultValueV, row);
						}
					}
					
					Integer mupResult = null;
					CarryOverResult mupResultCO= transferValuesConsiderCarryOver(owkAuswModel, mup, indexOfMUPResultValue, indexOfMUPResultValueV, row, indexOfMUPCOBoolean, indexOfMUPCOValue,
								indexOfMUPCOResultValue, indexOfMUPCOResultBoolean, carryOverPanel);
					// The MUP overall class uses the same pattern. For OFW_WKA, writeBewertungsgdl
					// also sets OZ_MP_EXP to 1 whenever a computed or carry-over value exists,
					// which lets the next run's clear reset these columns again.
					if (!mupResultCO.doEvaluate()) {
						clearOnlyValues(owkAuswModel, row);
						continue;
					}

					if (mupResultCO.getResult() == null) {
						// no carry over to consider -> take calculation
						mupResult = transferValuesConsiderExpertToResult(owkAuswModel, mup, indexOfMUPExpertValue, indexOfMUPValue, indexOfMUPResultValue, indexOfMUPResultValueV, row);
						if (isOfwWka) {
							writeBewertungsgdl(owkAuswModel, mupResult, mupResultCO, "OZ_MP_EXP", row);
						}
						if (mupResult != null) {
							addValidValuesToList(entireResultList, mupResult);
						} else if (isOfwWka) {
							int resultOfwAdmin = writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfMUPResultValue, indexOfMUPResultValueV, row);
							if(resultOfwAdmin != -1) {
								addValidValuesToList(entireResultList, resultOfwAdmin);
							}
						} 
					} else {
						// carry over to consider --> only take the carry over value
						if(isOfwWka) {
							// mupResult is still null on this branch, so the flag is written
							// because the carry-over result is non-null.
							writeBewertungsgdl(owkAuswModel, mupResult, mupResultCO, "OZ_MP_EXP", row);
						}
						addValidValuesToList(entireResultList, mupResultCO.getResult());
					}

					Integer ppResult = null;
					CarryOverResult ppResultCO = transferValuesConsiderCarryOver(owkAuswModel, ppPanel, indexOfPPResultValue, indexOfPPResultValueV, row, indexOfPPCOBoolean, indexOfPPCOValue,
								indexOfPPCOResultValue, indexOfPPCOResultBoolean, carryOverPanel);
					if (!ppResultCO.doEvaluate()) {
						clearOnlyValues(owkAuswModel, row);
						continue;
					}

					if (ppResultCO.getResult() == null) {
						// no carry over to consider -> take calculation
						ppResult = transferValuesConsiderExpertToResult(owkAuswModel, ppPanel, indexOfPPExpertValue, indexOfPPValue, indexOfPPResultValue, indexOfPPResultValueV, row);
						if (isOfwWka) {
							writeBewertungsgdl(owkAuswModel, ppResult, ppResultCO, "OZ_PP_EXP", row);
						}
						if (ppResult != null) {
							addValidValuesToList(entireResultList, ppResult);
						} else if (isOfwWka) {
							int resultOfwAdmin = writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfPPResultValue, indexOfPPResultValueV, row);
							if(resultOfwAdmin != -1) {
								addValidValuesToList(entireResultList, resultOfwAdmin);
							}
						} 
					} else {
						// carry over to consider --> only take the carry over value
						if (isOfwWka) {
							writeBewertungsgdl(owkAuswModel, ppResult, ppResultCO, "OZ_PP_EXP", row);
						}
						addValidValuesToList(entireResultList, ppResultCO.getResult());
					}

					// Fische uses the same pattern, but only when the FISCHE tab exists.
					if (fische != null) {
						Integer fischeResult = null;
						CarryOverResult fischeResultCO = transferValuesConsiderCarryOver(owkAuswModel, fische, indexOfFischeResultValue, indexOfFischeResultValueV, row, indexOfFischeCOBoolean,
									indexOfFischeCOValue, indexOfFischeCOResultValue, indexOfFischeCOResultBoolean, carryOverPanel);
						if (!fischeResultCO.doEvaluate()) {
							clearOnlyValues(owkAuswModel, row);
							continue;
						}
						if (fischeResultCO.getResult() == null) {
							// no carry over to consider -> take calculation
							fischeResult = transferValuesConsiderExpertToResult(owkAuswModel, fische, indexOfFischeExpertValue, indexOfFischeValue, indexOfFischeResultValue,
										indexOfFischeResultValueV, row);
							if (isOfwWka) {
								writeBewertungsgdl(owkAuswModel, fischeResult, fischeResultCO, "OZ_F_EXP", row);
							}
							if (fischeResult != null) {
								addValidValuesToList(entireResultList, fischeResult);
							} else if (isOfwWka) {
								int resultOfwAdmin = writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfFischeResultValue, indexOfFischeResultValueV, row);
								if(resultOfwAdmin != -1) {
									addValidValuesToList(entireResultList, resultOfwAdmin);
								}
							} 
						} else {
							// carry over to consider --> only take the carry over value
							if (isOfwWka) {
								writeBewertungsgdl(owkAuswModel, fischeResult, fischeResultCO, "OZ_F_EXP", row);
							}
							addValidValuesToList(entireResultList, fischeResultCO.getResult());
						}
					} else {
						// wenn fische == null --> achtung, nicht aus entireResult ausklammern!
						indexOfFischeResultValue = owkAuswModel.findColumn("OZ_F_ROUND");
						// The indices are looked up again because they were left at -1 when the
						// tab was missing, so a class kept in OZ_F_ROUND can still reach the
						// overall result.
						indexOfFischeResultValueV = owkAuswModel.findColumn("OZ_F");
						int resultOfwAdmin = writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfFischeResultValue, indexOfFischeResultValueV, row);
						if(resultOfwAdmin != -1) {
							addValidValuesToList(entireResultList, resultOfwAdmin);
						}
					}
					
					// Runs per row after the biological components. It may throw
					// ExceedanceAlgoNotUsedException, which ends the whole run and rolls back
					// every row evaluated so far, not just this one.
					processChemie(row, owkAuswModel);

					if(isOfwWka) {
						// Runs after processChemie, so a single flagged STDCHEM carry-over string
						// replaces the GGWL1_ZUSTAND text that processChemie has just written.
						processChemieCarryOver(row, owkAuswModel, carryOverPanel);
					}

					if(isOfwWka) {
						// Write MZB-Result to EntireResult only when the worstcase-result != 0
		                if (worstCaseMZB != 0) {
		                	// OZ_MZB_ROUND and OZ_MZB both receive the Integer worst case, and
		                	// OZ_MZB_EXP becomes 1. Because OZ_MZB then holds an Integer, the
		                	// following writeBioValueIfClassHasBeenChanged returns -1 without
		                	// writing. It only changes something when the worst case was 0 and a
		                	// kept class stands in OZ_MZB_ROUND; for example, class 3 with OZ_MZB
		                	// null gives OZ_MZB 3.
		                	writeResult(owkAuswModel, worstCaseMZB, indexOfMZBResultValue, row);
		                	writeResult(owkAuswModel, worstCaseMZB, indexOfMZBResultValueV, row);
		                    int indexOfozMzbExp  = owkAuswModel.findColumn("OZ_MZB_EXP");
		                    writeResult(owkAuswModel, 1, indexOfozMzbExp, row);
		                }
		                writeBioValueIfClassHasBeenChanged(owkAuswModel, indexOfMZBResultValue, indexOfMZBResultValueV, row);
					}
					
					// Highest class collected for the overall result. A result of 0 writes
					// nothing, so OZ_GES and OZ_GES_ROUND keep whatever clear left; for OFW_WKA
					// that is a value retained by an OZ_GES_EXP other than 1. Example:
					// entireResultList [3, 2, 4] writes 4 to both columns.
					final Integer entireWorstCase = calculateWorstCase(entireResultList);

					if (entireWorstCase != null && entireWorstCase != 0) {
	                    writeResult(owkAuswModel, entireWorstCase, indexOfEntireResultValue, row);
	                    writeResult(owkAuswModel, entireWorstCase, indexOfEntireResultValueV, row);
	                }

					if (isOfwWka) {

						// For OFW_WKA, OZ_GES_EXP becomes 1 when an overall class is set and at
						// least one of MZB, Fische, MP or PP has both a class and its _EXP flag at
						// 1. None of these checks resets it.
						Object areSet = owkAuswModel.getValueAt(row, indexOfEntireResultValue);
						if( areSet instanceof Integer) {
							final Integer areSetInt = (Integer) areSet;
		                    if (areSetInt != 0) {
		                    	int indexOfBewGdl  = owkAuswModel.findColumn("OZ_GES_EXP");
		                    	Integer mzbGdl = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_MZB_EXP", Integer.class);
		    					Integer mzbRes = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_MZB_ROUND", Integer.class); 
		    					Integer fischeGdl = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_F_EXP", Integer.class); 
		    					Integer fischeRes = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_F_ROUND", Integer.class);
		    					Integer mpGdl = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_MP_EXP", Integer.class); 
		    					Integer mpRes = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_MP_ROUND", Integer.class);
		    					Integer ppGdl = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_PP_EXP", Integer.class); 
		    					Integer ppRes = (Integer) ViewModels.getValueAt(owkAuswModel, row,"OZ_PP_ROUND", Integer.class); 
								if(mzbRes != null && mzbGdl != null && mzbGdl == 1) {
			                		writeResult(owkAuswModel, 1, indexOfBewGdl, row);
			                	}
								if(fischeRes != null && fischeGdl != null && fischeGdl == 1) {
			                		writeResult(owkAuswModel, 1, indexOfBewGdl, row);
			                	}
								if(mpRes != null && mpGdl != null && mpGdl == 1) {
			                		writeResult(owkAuswModel, 1, indexOfBewGdl, row);
			                	}
								if(ppRes != null && ppGdl != null && ppGdl == 1) {
			                		writeResult(owkAuswModel, 1, indexOfBewGdl, row);
			                	}
		                    }
		                }
					}


					// Combines the overall class with OZFS into BOPG; reached only by rows that
					// passed every check.
					setResult(owkAuswModel, row);

				}
			}

			// The user's selection is restored before saving. The second save, refresh and restore
			// then reloads just the selected rows while keeping the selection.
			getViewPanel().restoreSelection();
			owkAuswModel.save(true);
			getViewPanel().saveSelection();
			getViewPanel().refreshSelected();
			getViewPanel().restoreSelection();
		} catch (ExceedanceAlgoNotUsedException exc) {
			// The user has already seen the dialog from processChemie, so this case only rolls
			// back. Every other exception rolls back and is rethrown to AuswertenAction.
			logger.debug("", exc);
			owkAuswModel.rollback();
		} catch (Exception exc) {
			owkAuswModel.rollback();
			throw exc;
		}
	}

	/**
	 * Reconciles a value column with its class column and returns the class that should count, or
	 * -1. A non-Integer class gives -1, and a null value gets the class copied into it. A Double
	 * value within [class, class + 1) is kept and its truncated value returned; outside that
	 * interval it is overwritten by the class. A value of any other type, such as an Integer,
	 * gives -1 and is left alone. Example: class 3 with value 3.6 returns 3 unchanged; with 4.2
	 * (diff 1.2) or 2.9 (diff -0.1) the value becomes 3.
	 */
	private static int writeBioValueIfClassHasBeenChanged(ViewModel owkAuswModel, int classIndex, int valueIndex, int row) {
		Object klasse = owkAuswModel.getValueAt(row, classIndex);
		Object value = owkAuswModel.getValueAt(row, valueIndex);
		
		if(klasse instanceof Integer) {
			int fkInt = (Integer) klasse;
			if (value == null) {
				// Wenn Klasse fixiert und Wert == null,
				// dann nur Klasse übernehmen
				owkAuswModel.setValueAt(fkInt, row, valueIndex);
				return fkInt;
			} else { 
				if (value instanceof Double) {
					double fkVDouble = (Double) value;
						
					double diff = fkVDouble - fkInt;
					if (diff >= 1 || diff < 0) {
						// Wert liegt außerhalb des Intervalls der fixierten Klasse
						// und muss entsprechend mit dem fixierten Wert überschrieben werden
						owkAuswModel.setValueAt(fkInt, row, valueIndex);
						return fkInt;
					} else {
						return ((Double) value).intValue();
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Marks the given _EXP column with 1 when the component produced either a computed or a
	 * carry-over class; otherwise the column is left as it is.
	 */
	private static void writeBewertungsgdl(ViewModel owkAuswModel, Integer erg, CarryOverResult carryOver, String bewGdl, int row) {
		if (erg != null || carryOver.getResult() != null) {
			int indexOfBewGdl = owkAuswModel.findColumn(bewGdl);
			writeResult(owkAuswModel, 1, indexOfBewGdl, row);
		}
	}

	/**
	 * Unlike writeBewertungsgdl, this marks the column unconditionally; processChemie calls it
	 * only when a history number exists.
	 */
	private static void writeBewertungsgdlChemie(ViewModel owkAuswModel, String bewGdl, int row) {
		int indexOfBewGdl = owkAuswModel.findColumn(bewGdl);
		writeResult(owkAuswModel, 1, indexOfBewGdl, row);
	}

	/**
	 * Expects exactly one carry-over row flagged in STDCHEM whose OZ_STDCHEM is a String. A second
	 * such row logs an ERR note and returns, leaving the REF_ columns as clear left them. If
	 * flagged rows hold no String, or no row is flagged, REF_OZ_STDCHEM gets an empty string and
	 * REF_STDCHEM false; the first case also logs an ERR note. A single found value goes into
	 * REF_OZ_STDCHEM and GGWL1_ZUSTAND, with REF_STDCHEM true.
	 */
	private void processChemieCarryOver(int row, ViewModel owkAuswModel, ViewPanel carryOverPanel) throws IOException {
		final int indexOfStdChemCOBoolean = carryOverPanel.getViewModel().findColumn("STDCHEM");
		final int indexOfStdChemCOValue = carryOverPanel.getViewModel().findColumn("OZ_STDCHEM");
		final TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
		final ViewPanel stdChemPanel = tvp.getPanelByName("STDCHEM");
		String totalResult = "";
		// The carry-over model is refreshed for the selected row. The flags are read through
		// carryOverPanel.getViewModel(), which returns this same model object.
		final ViewModel coModel = getModelWithSelectedRow(carryOverPanel);
		boolean carryOverValueFound = false;
		boolean carryOverValueSearched = false;
		for (int j = 0; j < coModel.getRowCount(); j++) {
			if (useCarryOverValueForAttribute(carryOverPanel, indexOfStdChemCOBoolean, j)) {
				carryOverValueSearched = true;
				final Object stringResult = coModel.getValueAt(j, indexOfStdChemCOValue);
				logger.debug("carryOverValue: {}", stringResult);
				if (stringResult instanceof String) {
					final String carryOverValue = stringResult.toString();
					if (carryOverValueFound) {
						// carry over value has been found more than once -> return with the message that it should be checked
						log(row, "Überträge von " + carryOverPanel.getViewModel().getCurrentTitle() + " " + stdChemPanel.getViewModel().getCurrentTitle() + " markiert in mehreren Referenzen", true);
						return;
					}
					totalResult = carryOverValue;
					carryOverValueFound = true;
				}
			}
		}
		final int indexOfStdChemCOResultValue = owkAuswModel.findColumn("REF_OZ_STDCHEM");
		final int indexOfStdChemCOResultBoolean = owkAuswModel.findColumn("REF_STDCHEM");
		
		if (totalResult.isEmpty() && carryOverValueSearched) {
			log(row, "Kein Übertrag vorhanden bei " + carryOverPanel.getViewModel().getCurrentTitle() + " " + stdChemPanel.getViewModel().getCurrentTitle(), true);
			owkAuswModel.setValueAt("", row, indexOfStdChemCOResultValue);
			owkAuswModel.setValueAt(Boolean.FALSE, row, indexOfStdChemCOResultBoolean);
			return;
		} else if (totalResult.isEmpty() && !carryOverValueSearched) {
			owkAuswModel.setValueAt("", row, indexOfStdChemCOResultValue);
			owkAuswModel.setValueAt(Boolean.FALSE, row, indexOfStdChemCOResultBoolean);
			return;
		}

		owkAuswModel.setValueAt((String) totalResult, row, indexOfStdChemCOResultValue);
		owkAuswModel.setValueAt(Boolean.TRUE, row, indexOfStdChemCOResultBoolean);

		int indexOfStdChemZustand = owkAuswModel.findColumn("GGWL1_ZUSTAND");
		owkAuswModel.setValueAt((String) totalResult, row, indexOfStdChemZustand);
	}


	
	/**
	 * Outcome of a carry-over lookup. evaluate false tells doAuswBy to wipe the row's values and
	 * skip it. A non-null result is the rounded carry-over class, which replaces the computed one.
	 */
	private static final class CarryOverResult {

		private final boolean evaluate;
		private final Integer result;

		public CarryOverResult(boolean evaluate, Integer result) {
			this.evaluate = evaluate;
			this.result = result;
		}

		public boolean doEvaluate() {
			return evaluate;
		}

		public Integer getResult() {
			return result;
		}
	}
	
	/**
	 * This method iterates over all models and logs a note for every sample that is still
	 * in status 'in Arbeit' or 'Messwerte geprüft'.
	 */
	private void checkIfProbesHasBeenEvaluated(int row, List<ViewPanel> panelList) throws Exception {
		for (final ViewPanel panel : panelList) {
			try {
				final ViewModel model = getModelWithSelectedRow(panel);
				// The tab's view name decides where its sample numbers are looked up. FISCHE and
				// PP tabs use KOMBI_NR in GEW_KOMBI_PROBE. MUP reads PROB_NR from the tab but
				// matches KOMBI_NR in GEW_KOMBI_PROBE. Every other tab matches PROB_NR in
				// OFW_PROBE. The FISCHE/PP test runs first, so any name containing PP is handled
				// as a Kombi sample.
				final String viewName = model.getViewDesc().getViewName();
				
				
				//Iterate over the specific views, check for relevant probennummer (KombiNr or ProbId)
				if (viewName.contains("FISCHE") || viewName.contains("PP")) {
					checkProbesAndLogMessage(model, "KOMBI_NR", "GEW_KOMBI_PROBE", "KOMBI_NR", row);
				} else if (viewName.contains("MUP")) {
					checkProbesAndLogMessage(model, "KOMBI_NR", "GEW_KOMBI_PROBE", "PROB_NR", row);
				} else {
					checkProbesAndLogMessage(model, "PROB_NR", "OFW_PROBE", "PROB_NR", row);
				}
			}
			catch(IOException exc) {
				// An IOException from refreshing a tab model is wrapped with a German message;
				// other exceptions pass through unchanged.
				throw new Exception("Fehler beim Überprüfen der Proben der OWK-Auswertung", exc);
			}
		}

	}
	
	/**
	 * This method checks if there is a record in the model for the specific kind of sample (specified by viewName)
	 * Checks every probe number contained in the first model (e.g. MZB)
	 * searched in the respective probenmodel with th probenummer viewNameProbeNummer
	 * If there is a sample in the respective probe model--> check the status 
	 * If the status is 'in Arbeit' or 'Messwerte geprüft' --> log a massage for each probe 
	 */
	private void checkProbesAndLogMessage(ViewModel model, String probeNummer, String viewName, String viewNameProbeNummer, int row) throws IOException {
		
		// The parameter names are easy to mix up: viewNameProbeNummer is the column read from the
		// tab model, and probeNummer is the column filtered in the sample view viewName. When the
		// tab lacks the requested column, PROBE_ID is read instead.
		int probNrIndex = model.findColumn(viewNameProbeNummer);
		if (probNrIndex==-1) {
			probNrIndex = model.findColumn("PROBE_ID");
		}
		
		for (int i = 0; i < model.getRowCount(); i++) {
			Object probNrO = model.getValueAt(i, probNrIndex);
			
			// A fresh sample model is generated and filtered for every tab row, so a tab with n
			// samples costs n generations and queries. The filter works by setting a select value
			// on the column descriptor and refreshing without an extra where clause.
			final ViewModel probeModel =  ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);
			final int probeNumberIndex = probeModel.findColumn(probeNummer);
			final int probeStatusIndex = probeModel.findColumn("PROB_STATUS_NR");
			
			
			final AbstractColumnDesc columnDesc = probeModel.getColumnDesc(probeNumberIndex);
			columnDesc.setSelectValue(probNrO); 
			columnDesc.setEnabled(true);
			probeModel.refresh(null);
			
			//search for entry in the respective probe model
			if (probeModel.getRowCount() > 0) {
				
				// If record has been found in the respective probe model, check and process status
				String statusText;
				// Only the first matching sample's PROB_STATUS_NR counts. Statuses 1 and 2 each
				// produce one note without ERR, worded by sample view. Any other status, or no
				// matching sample at all, stays silent.
				switch ((Integer) probeModel.getValueAt(0, probeStatusIndex)) {
				case 1:
					statusText = "in Arbeit";
					break;
				case 2:
					statusText = "Messwerte geprüft";
					break;
				default:
					statusText = null;
				}
				if (statusText != null) {
					// if status is not null --> log accordingly
					if ("GEW_KOMBI_PROBE".equals(viewName)) {
						log(row, "Bei " + "Kombiprobe "+ probNrO + " ist die Probe in Status: " +statusText + "!", false);
					} else if ("OFW_PROBE".equals(viewName)) {
						log(row, "Bei " + "MZB-Probe "+ probNrO + " ist die Probe in Status: " +statusText + "!", false);
					} else {
						log(row, "Bei " + "Probe "+ probNrO + " ist die Probe in Status: " +statusText + "!", false);
					}
					
				}
			}
		}
	}
		/**
		 * This method combines the overall result of the OWK with the OZFS result and writes it to BOPG.
		 * This is only done if an appropriate result has been found, i.e. the result >= 1
		 * @param owkAuswModel the OWK Auswertung model, where the result has to be written at
		 * @param row the current OWK current row which should be evaluated
		 */
		private static void setResult(ViewModel owkAuswModel, int row) {
			Integer ozgesround = (Integer) owkAuswModel.getValueAt(row, owkAuswModel.findColumn("OZ_GES_ROUND"));
			// Rows without an overall class of at least 1 keep their BOPG untouched.
			if(ozgesround == null || ozgesround < 1) {
				return;
			}
			final Integer ozfs = (Integer) owkAuswModel.getValueAt(row, owkAuswModel.findColumn("OZFS"));
			// Write result of chemieeintrag to result variable
			owkAuswModel.setValueAt(ozfs, row, owkAuswModel.findColumn("OZFS"));
			final Integer czps = (Integer) owkAuswModel.getValueAt(row, owkAuswModel.findColumn("CZPS"));
			owkAuswModel.setValueAt(czps, row, owkAuswModel.findColumn("CZPS"));
	
			// BOPG follows from OZFS and OZ_GES_ROUND. With OZFS null or 2 it is OZ_GES_ROUND.
			// With OZFS 4 it is at least 3: 3 below 3, and OZ_GES_ROUND from 3 upward. Any other
			// OZFS leaves BOPG unchanged. Examples: OZ_GES_ROUND 2 with OZFS 4 gives 3, 4 with
			// OZFS 4 gives 4, and 1 with OZFS 2 gives 1.
			if (ozfs == null) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}
			// Wenn OZFS 4 und entire < 3, dann 3
			if (Integer.valueOf(4).equals(ozfs) && ozgesround < 3) {
				owkAuswModel.setValueAt(3, row, owkAuswModel.findColumn("BOPG"));
			}
			// Wenn OZFS 2 und entire < 3, dann entire
			if (Integer.valueOf(2).equals(ozfs) && ozgesround < 3) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}

			// Bei Entire > 3...
			// Wenn OZFS 4, dann Entire
			if (Integer.valueOf(4).equals(ozfs) && ozgesround > 3) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}
			// Wenn OZFS 2, dann Entire
			if (Integer.valueOf(2).equals(ozfs) && ozgesround > 3) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}

			// Bei Entire ==3...
			// Wenn OZFS 4, dann Entire
			if (Integer.valueOf(4).equals(ozfs) && ozgesround.equals(3)) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}
			// Wenn OZFS 2, dann Entire
			if (Integer.valueOf(2).equals(ozfs) && ozgesround.equals(3)) {
				owkAuswModel.setValueAt(ozgesround, row, owkAuswModel.findColumn("BOPG"));
			}
		}

	/**
	 * Plain mean of one column over all rows of the tab's refreshed model, used for the MUP
	 * sub-classes when no carry-over applies. Integer and Double values add to the sum, and null
	 * rows leave the divisor. A non-null value of another type counts in the divisor with zero.
	 * The mean goes unrounded to the V column and through Math.round to the result column.
	 * Example: 2, 3.0 and null give 5 / 2 = 2.5, class 3. An empty or all-null column writes
	 * nothing and returns null.
	 */
	private static Integer transferValuesToResult(ViewModel owkAuswModel, ViewPanel viewPanel, int indexOfCalculatedValue, int indexOfResultValue, int indexOfResultValueV, int row) throws IOException {
		final ViewModel model = getModelWithSelectedRow(viewPanel);
		logger.debug("TransferValuesToResult: View name: {}", model.getViewDesc().getViewName());
		int nullResultCounter = 0;
		double totalResult = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			final Object result = model.getValueAt(i, indexOfCalculatedValue);
			logger.debug("Result: {}", result);
			if (result instanceof Integer) {
				final Integer intResult = (Integer) result;
				totalResult += intResult;
			}
			if (result instanceof Double) {
				final Double doubleResult = (Double) result;
				totalResult += doubleResult;
			}
			if (result == null) {
				nullResultCounter++;
			}
		}
		if (model.getRowCount() > 0) {
			final int factor = model.getRowCount() - nullResultCounter;
			if (factor < 1) {
				return null;
			}
			final double mean = totalResult / factor;
			owkAuswModel.setValueAt(mean, row, indexOfResultValueV);
			final int meanInt = (int) Math.round(mean);
			owkAuswModel.setValueAt(meanInt, row, indexOfResultValue);	
			return meanInt;
		}
		return null;
	}
	
	/**
	 * Mean over only those rows of the carry-over panel whose flag column is true. It returns null
	 * and writes nothing when the panel is missing, nothing positive was summed, or every flagged
	 * value was null; that lets the caller fall back on transferValuesToResult. Otherwise the mean
	 * goes to the V column and the REF_ column, and its Math.round to the result column. Example:
	 * flagged values 2.0 and 3.5 give 2.75, class 3.
	 */
	private static Integer transferValuesToResultAndCarryOver(ViewModel owkAuswModel, ViewPanel viewPanel, int indexOfCalculatedValue, int indexOfResultValue, int indexOfResultValueV, int indexOfCarryOverResult,
			int carryOverBooleanIndex, int row) throws IOException {
		if (viewPanel == null) {
			return null;
		}
		final ViewModel model = getModelWithSelectedRow(viewPanel);
		int nullResultCounter = 0;
		int flaggedCounter = 0;
		double totalResult = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			if (useCarryOverValueForAttribute(viewPanel, carryOverBooleanIndex, i)) {
				flaggedCounter++;
				final Object result = model.getValueAt(i, indexOfCalculatedValue);
				if (result instanceof Integer) {
					final Integer intResult = (Integer) result;
					totalResult += intResult;
				}
				if (result instanceof Double) {
					final Double doubleResult = (Double) result;
					totalResult += doubleResult;
				}
				if (result == null) {
					nullResultCounter++;
				}
			}
		}
		if (totalResult > 0 && model.getRowCount() > 0) {
			final int factor = flaggedCounter - nullResultCounter;
			if (factor < 1) {
				return null;
			}

			final double mean = totalResult / factor;
			owkAuswModel.setValueAt(mean, row, indexOfResultValueV);
			owkAuswModel.setValueAt(mean, row, indexOfCarryOverResult);
			final int meanInt = (int) Math.round(mean);
			owkAuswModel.setValueAt(meanInt, row, indexOfResultValue);
			return meanInt;
		}
		return null;
	}
	
	/**
	 * Rebuilds the chemistry part of one row for three CH_TYPE values. Type 4 uses GGWL_HIST_NR
	 * and fills GGWL1_ZUSTAND and OZSS, type 1 uses GGWL_OZFS_HIST_NR for OZFS and GGWL3_ZUSTAND,
	 * and type 2 uses GGWL_OZ_HIST_NR for CZPS and GGWL2_ZUSTAND. It first deletes this WKA's
	 * ofw_zt_wka_mst_par rows of all three types, so after copying and pruning only parameters
	 * found exceeded in this run remain. A missing history number logs a note, and the later steps
	 * then delete or clear instead of evaluating.
	 */
	private void processChemie(int owkAuswModelRow, ViewModel owkAuswModel) throws Exception {
		final Object wkaNr = ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "WKA_NR");
		final Object owkNr = ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "OWK_NR");

		deletePar(wkaNr, 4);
		deletePar(wkaNr, 1);
		deletePar(wkaNr, 2);

		final Object histNrStdChem = ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "GGWL_HIST_NR");
		if (histNrStdChem == null) {
			log(owkAuswModelRow, "Standardchemie: Es ist keine historisierte Grenzwertkontrolle eingetragen.", false);
		}

		// - Prüfung Chemie Klassen-----------------------------------------------------
		String whereExt = "W.GGWL_HIST_NR = TPL.HIST_NR and ";
		final String viewName = getViewPanel().getViewName();

		// Views other than OFW_WKA copy class rows from OFW_WKA_GKL into mstParModel and judge
		// GUETE_KLASSE against the fail value mäßig. OFW_WKA copies nothing for type 4 and judges
		// EINHALTUNG against nein.
		if (!"OFW_WKA".equals(viewName)) {
			processChemieklassenModel(wkaNr, histNrStdChem, 4, owkNr, whereExt, "OFW_WKA_GKL");
		}

		if (!"OFW_WKA".equals(viewName)) {
			final ViewModel chemieklassenModelSecondStepStdChem = processGrenzwertkontrolleModelSecondStep(wkaNr, histNrStdChem, 4, owkNr, whereExt, "OFW_WKA_GKL_BASEDONALGORITHMUS_STDCH",
						owkAuswModelRow);

			// Set 'gewässerchemischen Zustand'--------------------------------------------
			setChemZustandSecondStepForStandardChemie(owkAuswModel, owkAuswModelRow, chemieklassenModelSecondStepStdChem, owkAuswModel.findColumn("GGWL1_ZUSTAND"), owkAuswModel.findColumn("OZSS"),
						"GUETE_KLASSE", "mäßig");
		} else {
			final ViewModel grenzwertKontrolleModelSecondStepStdChem = processGrenzwertkontrolleModelSecondStep(wkaNr, histNrStdChem, 4, owkNr, whereExt,
						"OFW_WKA_GGWL_BASEDONALGORITHMUS_STDCH", owkAuswModelRow);

			// Set 'gewässerchemischen Zustand'--------------------------------------------
			setChemZustandSecondStepForStandardChemie(owkAuswModel, owkAuswModelRow, grenzwertKontrolleModelSecondStepStdChem, owkAuswModel.findColumn("GGWL1_ZUSTAND"),
						owkAuswModel.findColumn("OZSS"), "EINHALTUNG", "nein");
		}

		final Object histNrFS = ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "GGWL_OZFS_HIST_NR");

		Integer ozfsExValue = (Integer) ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "OZFS_EXP", Integer.class);
		// Without a history number the expert value decides: a missing OZFS_EXP is first set to 2,
		// and OZFS_EXP 2 then sets OZFS to 2. The second-step model for a null history number is
		// null, so setChemZustandSecondStep later only clears GGWL3_ZUSTAND and the OZFS set here
		// stays.
		if (histNrFS == null) {
			log(owkAuswModelRow, "Flußgebietsspez. Stoffe: Es ist keine historisierte Grenzwertkontrolle eingetragen.", false);
			if (ozfsExValue == null) {
				writeResult(owkAuswModel, 2, owkAuswModel.findColumn("OZFS_EXP"), owkAuswModelRow);
				ozfsExValue = (Integer) ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "OZFS_EXP", Integer.class);
			}
			if (ozfsExValue.intValue() == 2) {
				writeResult(owkAuswModel, 2, owkAuswModel.findColumn("OZFS"), owkAuswModelRow);
			}
		}
		
		// Each where prefix links the WKA row to the template row of one history number. The
		// process methods append the WKA_NR and HIST_NR filter by string concatenation.
		whereExt = "W.GGWL_OZFS_HIST_NR = TPL.HIST_NR and ";
		// checkExAlg passes when the keys or the history number are missing. A false flag shows a
		// dialog and aborts the entire run through the exception.
		if(!checkExAlg(wkaNr, histNrFS, 1, owkNr, whereExt, "OFW_WKA_GGWL_EXALG")) {
			JOptionPane.showMessageDialog(null, "Überschreitungs-Flags bei flussgebietsspez. Stoffen sind noch nicht gesetzt!", "Prüfung",
					JOptionPane.ERROR_MESSAGE);
			throw new ExceedanceAlgoNotUsedException("Überschreitungs-Flags bei flussgebietsspez. Stoffen sind noch nicht gesetzt!");
		}
		
		
		processGrenzwertkontrolleModel(wkaNr, histNrFS, 1, owkNr, whereExt, "OFW_WKA_GGWL");
		
		final ViewModel grenzwertKontrolleModelSecondStep = processGrenzwertkontrolleModelSecondStep(wkaNr, histNrFS, 1, owkNr, whereExt, "OFW_WKA_GGWL_BASEDONALGORITHMUS",
					owkAuswModelRow);

		// Write 'OZFS' Result-------------------------------------------------------------
		setChemZustandSecondStep(owkAuswModel, owkAuswModelRow, grenzwertKontrolleModelSecondStep, owkAuswModel.findColumn("GGWL3_ZUSTAND"), owkAuswModel.findColumn("OZFS"));
		// OZFS_EXP is marked 1 only when an evaluation based on a history number took place.
		if (histNrFS != null) {
			writeBewertungsgdlChemie(owkAuswModel, "OZFS_EXP", owkAuswModelRow);
		}

		final Object histNrPS = ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "GGWL_OZ_HIST_NR");
		Integer czpsExValue = (Integer) ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "CZPS_EXP", Integer.class);
		// Same expert rule for CZPS, with one extra case: CZPS_EXP 2 sets CZPS to 2, and CZPS_EXP
		// 5 sets it to 4.
		if (histNrPS == null) {
			log(owkAuswModelRow, "Prioritäre Stoffe: Es ist keine historisierte Grenzwertkontrolle eingetragen.", false);
			if (czpsExValue == null) {
				writeResult(owkAuswModel, 2, owkAuswModel.findColumn("CZPS_EXP"), owkAuswModelRow);
				czpsExValue = (Integer) ViewModels.getValueAt(owkAuswModel, owkAuswModelRow, "CZPS_EXP", Integer.class);
			}
			if (czpsExValue.intValue() == 2) {
				writeResult(owkAuswModel, 2, owkAuswModel.findColumn("CZPS"), owkAuswModelRow);
			}
			
			if (czpsExValue.intValue() == 5) {
				writeResult(owkAuswModel, 4, owkAuswModel.findColumn("CZPS"), owkAuswModelRow);
			}
		}
			
		
		whereExt = "W.GGWL_OZ_HIST_NR = TPL.HIST_NR and ";
		if (!checkExAlg(wkaNr, histNrPS, 2, owkNr, whereExt, "OFW_WKA_GGWL_EXALG")) {
			JOptionPane.showMessageDialog(null, "Überschreitungs-Flags bei prioritären Stoffen sind noch nicht gesetzt!", "Prüfung",
					JOptionPane.ERROR_MESSAGE);
			throw new ExceedanceAlgoNotUsedException("Überschreitungs-Flags bei prioritären Stoffen sind noch nicht gesetzt!");
		}
		processGrenzwertkontrolleModel(wkaNr, histNrPS, 2, owkNr, whereExt, "OFW_WKA_GGWL");

		final ViewModel grenzwertKontrolleModelSecond = processGrenzwertkontrolleModelSecondStep(wkaNr, histNrPS, 2, owkNr, whereExt, "OFW_WKA_GGWL_BASEDONALGORITHMUS", owkAuswModelRow);

		// Write 'CZPS' Result-------------------------------------------------------------
		setChemZustandSecondStep(owkAuswModel, owkAuswModelRow, grenzwertKontrolleModelSecond, owkAuswModel.findColumn("GGWL2_ZUSTAND"), owkAuswModel.findColumn("CZPS"));
		
		if(histNrPS != null){
			writeBewertungsgdlChemie(owkAuswModel, "CZPS_EXP", owkAuswModelRow);
		}
	}
	
	/**
	 * Copies the class rows of one WKA and history number into mstParModel under the given
	 * CH_TYPE. A missing WKA_NR or OWK_NR does nothing; a missing history number deletes the
	 * type's stored rows instead. The source rows get CH_TYPE stamped in memory first. mstParModel
	 * is then refreshed to the same WKA and type, and ModelUpgrader receives positions 0 through
	 * mstParModel's CH_TYPE column as both index arrays. Example: CH_TYPE at position 5 gives {0,
	 * 1, 2, 3, 4, 5}.
	 */
	private void processChemieklassenModel(Object wkaNr, Object histNr, Integer type, Object owkNr, String whereExtension, String viewName) throws Exception {
		if (wkaNr == null || owkNr == null) {
			return;
		}

		if (histNr == null) {
			deletePar(wkaNr, type);
			return;
		}

		// Model vom ViewTyp Grenzwertkontrolle - Chemie Klassen
		final ViewModel ckModel = ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);
		logger.debug("Number of rows found: {}", ckModel.getRowCount());
		ckModel.refresh(whereExtension + "W.WKA_NR=" + wkaNr + " and TPL.HIST_NR=" + histNr);
		logger.debug("Number of rows wka and hist nr found: {}", ckModel.getRowCount());

		// CH_TYPE eintragen
		final int chTypeIndex = ckModel.findColumn("CH_TYPE");
		if (chTypeIndex != -1) {
			final int rows = ckModel.getRowCount();
			for (int row = 0; row < rows; row++) {
				ckModel.setValueAt(type, row, chTypeIndex);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("wkaNr {} owkNr {}", wkaNr, owkNr);
			logger.debug("Number of bad rows found: {}", ckModel.getRowCount());
		}

		// reload mstParModel
		if (mstParModel == null) {
			mstParModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_ZT_WKA_MST_PAR", true);
		}
		mstParModel.refresh("w.wka_nr=" + wkaNr + " and w.ch_type=" + type);
		// copy the columns up to CH_TYPE into mstParModel
		final int chIndex = mstParModel.findColumn("CH_TYPE");
		final int[] index = new int[chIndex + 1];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		new ModelUpgrader().upgrade(mstParModel, ckModel, index, index);
		mstParModel.save(false);
	}
	
	/**
	 * Same steps as processChemieklassenModel, applied to a threshold-control view; processChemie
	 * uses it for CH_TYPE 1 and 2 with OFW_WKA_GGWL.
	 */
	private void processGrenzwertkontrolleModel(Object wkaNr, Object histNr, Integer type, Object owkNr, String whereExtension, String viewName) throws Exception {
		if (wkaNr == null || owkNr == null) {
			return;
		}

		if (histNr == null) {
			deletePar(wkaNr, type);
			return;
		}

		// Model vom ViewTyp Grenzwertkontrolle
		final ViewModel gkModel = ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);
		logger.debug("Number of rows found: {}", gkModel.getRowCount());
		gkModel.refresh(whereExtension + "W.WKA_NR=" + wkaNr + " and TPL.HIST_NR=" + histNr);
		logger.debug("Number of rows wka and hist nr found: {}", gkModel.getRowCount());
		// CH_TYPE eintragen
		final int chTypeIndex = gkModel.findColumn("CH_TYPE");
		if (chTypeIndex != -1) {
			final int rowCount = gkModel.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				gkModel.setValueAt(type, i, chTypeIndex);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("wkaNr {} owkNr {}", wkaNr, owkNr);
			logger.debug("Number of bad rows found: {}", gkModel.getRowCount());
		}

		// reload mstParModel
		if (mstParModel == null) {
			mstParModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_ZT_WKA_MST_PAR", true);
		}
		mstParModel.refresh("w.wka_nr=" + wkaNr + " and w.ch_type=" + type);
		// copy the columns up to CH_TYPE into mstParModel
		final int chIndex = mstParModel.findColumn("CH_TYPE");
		final int[] index = new int[chIndex + 1];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		new ModelUpgrader().upgrade(mstParModel, gkModel, index, index);
		mstParModel.save(false);
	}
	
	/**
	 * Decides whether the exceedance flags are set for one history number. A missing WKA_NR or
	 * OWK_NR, or a missing history number (after deleting that type's stored rows), counts as set,
	 * so nothing blocks. Otherwise the EX_ALG_FLAG of the first filtered row decides, and null
	 * counts as not set.
	 */
	private boolean checkExAlg(Object wkaNr, Object histNr, Integer type, Object owkNr, String whereExtension, String viewName) throws IOException, SQLException {
		if (wkaNr == null || owkNr == null) {
			return true;
		}
		
		if (histNr == null) {
			deletePar(wkaNr, type);
			return true;
		}
		
		final ViewModel gkModel = ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);
		logger.debug("Number of rows found: {}", gkModel.getRowCount());
		gkModel.refresh(whereExtension + "W.WKA_NR=" + wkaNr + " and TPL.HIST_NR=" + histNr);
		logger.debug("Number of hist rows found: {}", gkModel.getRowCount());
		
		final int exAlgFlagIndex = gkModel.findColumn("EX_ALG_FLAG");
		Boolean exAlgFlag = (Boolean) gkModel.getValueAt(0, exAlgFlagIndex);
		
		if(exAlgFlag == null) {
			return false;
		}
		return exAlgFlag;
	}

	
	/**
	 * Loads the threshold-control rows of one WKA and history number for the setChemZustand
	 * methods and stamps CH_TYPE in memory; nothing is saved here. A missing WKA_NR or OWK_NR
	 * returns null. A missing history number deletes the type's stored rows and returns null,
	 * which the callers turn into a cleared Zustand column.
	 */
	private ViewModel processGrenzwertkontrolleModelSecondStep(Object wkaNr, Object histNr, Integer type, Object owkNr, String whereExtension, String viewName, int row) throws IOException, SQLException {
		if (wkaNr == null || owkNr == null) {
			return null;
		}

		if (histNr == null) {
			deletePar(wkaNr, type);
			return null;
		}

		// Second Step-----------------------------------------------------------------
		final ViewModel gkModelSecondStep = ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);

		logger.debug("1. Number of rows found in secondStep: {}", gkModelSecondStep.getRowCount());
		gkModelSecondStep
					.refresh(whereExtension + "W.WKA_NR=" + wkaNr + " and TPL.HIST_NR=" + histNr);

		// CH_TYPE eintragen
		int chTypeIndex = gkModelSecondStep.findColumn("CH_TYPE");
		if (chTypeIndex != -1) {
			final int r = gkModelSecondStep.getRowCount();
			for (int i = 0; i < r; i++) {
				gkModelSecondStep.setValueAt(type, i, chTypeIndex);
			}
		}

		// For CH_TYPE 4, at most one note is logged: when any row with STATISTIK 2, 3 or 4 has
		// fewer than 4 values in ANZAHL_MW. Example: rows (STATISTIK 3, ANZAHL_MW 2) and
		// (STATISTIK 2, ANZAHL_MW 1) still give a single note. Without an ANZAHL_MW column the
		// check is skipped.
		if (type.intValue() == 4) {
			boolean alreadyHinweis = false;
			final int statistikIndex = gkModelSecondStep.findColumn("STATISTIK");
			final int anzahlIndex = gkModelSecondStep.findColumn("ANZAHL_MW");

			if (anzahlIndex != -1) {
				for (int i = 0; i < gkModelSecondStep.getRowCount(); i++) {
					final int statistik = (Integer) gkModelSecondStep.getValueAt(i, statistikIndex);
					final int anzahl = (Integer) gkModelSecondStep.getValueAt(i, anzahlIndex);

					if (!alreadyHinweis && anzahl < 4 && (statistik == 4 || statistik == 3 || statistik == 2)) {
						log(row, "Anzahl Messwerte der Grenzwertkontrolle der Standardchemie < 4, bitte prüfen, die Auswertung muss wiederholt werden!", false);
						alreadyHinweis = true;
					}
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("wkaNr {} owkNr {}", wkaNr, owkNr);
			logger.debug("2. Number of rows found in secondStep: {}", gkModelSecondStep.getRowCount());
		}

		return gkModelSecondStep;
	}

	/**
	 * Writes the Zustand text to zIndex and the class to rIndex: 2 when no exceedance counts, 4
	 * otherwise. Rows are sorted by ZEITRAUM and then PARAMETER_NR and scanned from the last index
	 * down. getSecondLastYearRow classifies each row as -2 for a period containing a dash, -1 for
	 * a single year without an earlier matching year, or the index of that earlier year. A single
	 * year exceeds when its RELEVANT_ALGORITHMUS flag is true; with an earlier year, either flag
	 * suffices.
	 */
	private void setChemZustandSecondStep(ViewModel owkAuswModel, int owkAuswModelRow, ViewModel grenzwertKontrolleModel, int zIndex, int rIndex) throws Exception {
		// No model means no history number or no keys. Only the text is cleared, and the class
		// column is left untouched.
		if (grenzwertKontrolleModel == null) {
			owkAuswModel.setValueAt(null, owkAuswModelRow, zIndex);
			return;
		}

		final StringBuilder messgroessen = new StringBuilder();
		final StringBuilder buf = new StringBuilder();
		ViewModels.sort(grenzwertKontrolleModel, "ZEITRAUM", true);
		ViewModels.sort(grenzwertKontrolleModel, "PARAMETER_NR", true);

		final int rows = grenzwertKontrolleModel.getRowCount() - 1;
		boolean ok = true;
		boolean zeitraumOk = true;
		int msgCount = 0;
		Integer chTypeIndex = grenzwertKontrolleModel.findColumn("CH_TYPE");
		Integer chTypeOfCurrentModel = null;
		// Parameter names come from this GEW_PARAMETER model, which getParameterName refilters for
		// each listed parameter.
		final ViewModel mModel = ViewModelGenerators.generateViewModel(getViewContext(), "GEW_PARAMETER", true);
		final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(mModel, "PARAMETER_NR");

		// Contains all parameter combinations that have already been evaluated
		final ArrayList<ParameterCompareElement> goodParameters = new ArrayList<>();
		final ArrayList<Integer> parametersWithUeberschreitungen = new ArrayList<>();

		// goodParameters receives each combination once its first row in this backward order has
		// been judged. Later rows of the same combination can then no longer set ok to false or
		// add to the message. Rows with a period range only clear zeitraumOk and are not recorded.
		for (int j = rows; j >= 0; j--) {
			// Passende Parameterkombination aus Liste ziehen
			chTypeOfCurrentModel = (Integer) grenzwertKontrolleModel.getValueAt(j, chTypeIndex);
			Long pbnr = (Long) grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("PNST_NR"));
			Integer medium = (Integer) grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("MEDIUM_NR"));
			Integer messgr = (Integer) grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("PARAMETER_NR"));
			Integer statistik = (Integer) grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("STATISTIK"));

			ParameterCompareElement parameterCompareElement = new ParameterCompareElement(pbnr, medium, messgr, statistik);
			
			
			// Get Wert von 'Berechnungsalgorithmus' für beauftragtes Jahr
			final Boolean algoFlagLastYear = (Boolean) grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("RELEVANT_ALGORITHMUS"));

			// The earlier-year row is searched anew for every scanned row, scanning upward each
			// time.
			final int secondLastYearRow = getSecondLastYearRow(grenzwertKontrolleModel, j);

			logger.debug("j: {} secondLastYearRow: {} {}", j, secondLastYearRow, ViewModels.getValueAt(grenzwertKontrolleModel, j, "ZEITRAUM", String.class));

			
			if (secondLastYearRow == -2) {
				// kein Einzeljahr aber Gesamtzeitraum ausgewählt
				zeitraumOk = false;
			} else if (secondLastYearRow == -1) {
				// Hauptjahr
				// Wenn kein Flag --> goodValuesList

				// Wenn Flag und goodValue true -->nichts machen
				// Wenn Flag und goodValue false -->Test
				if (algoFlagLastYear) {
					if (parameterCompareElement.containedIn(goodParameters)) {
						continue;
					}
					// Die Parameterkombination (Pnst,Messgr,Medium)
					//ist noch nicht in der alten Liste enthalten
					ok = false;
					final Object value = grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("PARAMETER_NR"));
					logger.debug("value: {}", value);
					// Each PARAMETER_NR is listed and counted once, even when it exceeds at
					// several measuring points or media, so msgCount is the number of distinct
					// parameters.
					if (!parametersWithUeberschreitungen.contains(value)) {
						messgroessen.append("\n  - ");
						final Object parameterName = getParameterName(mModel, "KURZNAME", columnDesc, value);
						final AbstractColumnDesc cd = grenzwertKontrolleModel.getColumnDesc(grenzwertKontrolleModel.findColumn("PARAMETER_NR"));

						if (algoFlagLastYear) {
							messgroessen.append(cd.getRenderedValue(grenzwertKontrolleModel, j, parameterName)).append(" (").append(value).append(')');
							parametersWithUeberschreitungen.add((Integer) value);
							msgCount++;
						}
					}
				}
				if (!parameterCompareElement.containedIn(goodParameters)) {
					goodParameters.add(parameterCompareElement);
				}
			} else {
				// Zwischenjahr
				final Boolean algoFlagSecondLastYear = (Boolean) grenzwertKontrolleModel.getValueAt(secondLastYearRow, grenzwertKontrolleModel.findColumn("RELEVANT_ALGORITHMUS"));

				if (logger.isDebugEnabled()) {
					logger.debug("relalg: {} zeit: {} parameter: {}", ViewModels.getValueAt(grenzwertKontrolleModel, secondLastYearRow, "RELEVANT_ALGORITHMUS"),
								ViewModels.getValueAt(grenzwertKontrolleModel, secondLastYearRow, "ZEITRAUM"),
								ViewModels.getValueAt(grenzwertKontrolleModel, secondLastYearRow, "PARAMETER_NR"));

					logger.debug("relalg: {} zeit: {} parameter: {}", ViewModels.getValueAt(grenzwertKontrolleModel, j, "RELEVANT_ALGORITHMUS"),
								ViewModels.getValueAt(grenzwertKontrolleModel, j, "ZEITRAUM"), ViewModels.getValueAt(grenzwertKontrolleModel, j, "PARAMETER_NR"));
				}

				// Example: if only the earlier year is flagged, the entry is rendered from
				// secondLastYearRow. If the later year is flagged, it is listed from row j, and
				// the earlier year adds nothing because the parameter is already recorded.
				if (algoFlagLastYear || algoFlagSecondLastYear) {
					if (parameterCompareElement.containedIn(goodParameters)){
						continue;
					}
					ok = false;
					final Object value = grenzwertKontrolleModel.getValueAt(j, grenzwertKontrolleModel.findColumn("PARAMETER_NR"));
					logger.debug("value: {}", value);
					if (!parametersWithUeberschreitungen.contains(value)) {
						messgroessen.append("\n  - ");
						final Object parameterName = getParameterName(mModel, "KURZNAME", columnDesc, value);
						final AbstractColumnDesc cd = grenzwertKontrolleModel.getColumnDesc(grenzwertKontrolleModel.findColumn("PARAMETER_NR"));

						if (algoFlagLastYear) {
							messgroessen.append(cd.getRenderedValue(grenzwertKontrolleModel, j, parameterName)).append(" (").append(value).append(')');
							parametersWithUeberschreitungen.add((Integer) value);
							msgCount++;
						}

						if (algoFlagSecondLastYear && !parametersWithUeberschreitungen.contains(value)) {
							messgroessen.append(cd.getRenderedValue(grenzwertKontrolleModel, secondLastYearRow, parameterName)).append(" (").append(value).append(')');
							parametersWithUeberschreitungen.add((Integer) value);
							msgCount++;
						}
					}
				}
				if (!parameterCompareElement.containedIn(goodParameters)) {
					goodParameters.add(parameterCompareElement);
				}
			}
		}

		logger.debug("Array: {}", parametersWithUeberschreitungen);
		logger.debug("MstParModel rowcount: {}", mstParModel.getRowCount());
		//delete all entries not in array from mstparmodel
		final List<Integer> deleteRows = new ArrayList<>();
		for (int k = 0; k < mstParModel.getRowCount(); k++) {
			// Only stored rows of the CH_TYPE seen in the scanned model are considered.
			// chTypeOfCurrentModel holds the value of the last scanned row, row 0, and stays null
			// for an empty model.
			if (mstParModel.getValueAt(k, mstParModel.findColumn("CH_TYPE")) == chTypeOfCurrentModel) {
			Integer testParameterNumber = (Integer) mstParModel.getValueAt(k, mstParModel.findColumn("PARAMETER_NR"));
			logger.debug("testParameterNumber: {}", testParameterNumber);
				if (!parametersWithUeberschreitungen.contains(testParameterNumber)) {
					logger.debug("soll delete: {}", testParameterNumber);
					deleteRows.add(k);
				}
			}
		}

		// Rows are deleted from the highest index down, so the indices collected above stay valid
		// during deletion.
		for (int l = deleteRows.size()-1; l >=0; l--) {
			mstParModel.deleteRow(deleteRows.get(l));
		}
		mstParModel.save(false);

		// Example text with two exceeded parameters: "für alle Stoffe eingehalten: nein", a blank
		// line, "Nichteinhaltung für Messgrößen:" followed by two bulleted entries, then "Anzahl
		// Messgrößen mit Überschreitung: 2".
		buf.append("für alle Stoffe eingehalten: ").append(ok ? "ja" : "nein").append("\n\n");
		if (msgCount > 0) {
			buf.append("Nichteinhaltung für Messgrößen:").append(messgroessen).append("\n\nAnzahl Messgrößen mit Überschreitung: ").append(msgCount);
		}

		logger.debug("buf: {} zIndex: {}", buf, zIndex);
		owkAuswModel.setValueAt(buf.toString(), owkAuswModelRow, zIndex);
		final Object v = ok ? Integer.valueOf(2) : Integer.valueOf(4);
		owkAuswModel.setValueAt(v, owkAuswModelRow, rIndex);
		// A period range anywhere in the model overrides the result. An ERR note names the
		// CH_TYPE's KURZNAME from OFW_SL_CH_TYPE, and both the class and the text are set to null;
		// the pruning above stays saved.
		if (!zeitraumOk) {
			// Meldung wenn nur der Gesamtzeitraum und keine Einzeljahre vorhanden sind
			final ViewModel viewModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_SL_CH_TYPE", false);
			final int columnIndex = viewModel.findColumn("NR");
			final int columnIndexName = viewModel.findColumn("KURZNAME");
			final AbstractColumnDesc columnDescForFilter = viewModel.getColumnDesc(columnIndex);
			// where nr = ?
			columnDescForFilter.setSelectValue(chTypeOfCurrentModel);
			viewModel.refresh(null);
			log(owkAuswModelRow, "Keine auswertbaren Einzeljahre nur Gesamtzeitraum in der Grenzwertkontrolle " + viewModel.getValueAt(0, columnIndexName)
						+ " enthalten: kein Ergebnis!", true);

			owkAuswModel.setValueAt(null, owkAuswModelRow, rIndex);
			owkAuswModel.setValueAt(null, owkAuswModelRow, zIndex);

		}
	}

	/**
	 * Standard-chemistry counterpart of setChemZustandSecondStep. A row fails when its
	 * testAttribute text equals failValue, and a period range is judged like a single year instead
	 * of blocking the result. mstParModel is only pruned when it exists. For intermediate-year
	 * failures, OFW_WKA_ST views deduplicate entries by parameter, measuring point and depth text,
	 * and other views by parameter number alone.
	 */
	private void setChemZustandSecondStepForStandardChemie(ViewModel owkAuswModel, int owkAuswModelRow, ViewModel chemModel, int zIndex, int rIndex, String testAttribute, String failValue) throws Exception {

		if (chemModel == null) {
			owkAuswModel.setValueAt(null, owkAuswModelRow, zIndex);
			return;
		}

		final StringBuilder message = new StringBuilder();
		final StringBuilder buf = new StringBuilder();
		ViewModels.sort(chemModel, "ZEITRAUM", true);
		ViewModels.sort(chemModel, "PARAMETER_NR", true);

		final int rows = chemModel.getRowCount() - 1;
		boolean ok = true;
		int msgCount = 0;
		Integer chTypeOfCurrentModel = null;

		final ViewModel mModel = ViewModelGenerators.generateViewModel(getViewContext(), "GEW_PARAMETER", true);
		final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(mModel, "PARAMETER_NR");

		// Contains all parameter combinations that have already been evaluated
		final List<ParameterCompareElement> goodParameters = new ArrayList<>();
		final List<Integer> parametersWithUeberschreitungen = new ArrayList<>();

		
		for (int j = rows; j >= 0; j--) {
			// Passende Parameterkombination aus Liste ziehen
			chTypeOfCurrentModel = (Integer) ViewModels.getValueAt(chemModel, j, "CH_TYPE",Integer.class);
			Long pbnr = (Long) ViewModels.getValueAt(chemModel, j, "PNST_NR",Long.class);
			Integer medium = (Integer) ViewModels.getValueAt(chemModel, j, "MEDIUM_NR",Integer.class);
			Integer messgr = (Integer) ViewModels.getValueAt(chemModel, j, "PARAMETER_NR",Integer.class);
			Integer statistik =  (Integer) ViewModels.getValueAt(chemModel, j, "STATISTIK",Integer.class);

			ParameterCompareElement parameterCompareElement = new ParameterCompareElement(pbnr, medium, messgr, statistik);

			// Get Wert von 'Einhaltung' für beauftragtes Jahr
			final String einhaltungLastYear = (String) chemModel.getValueAt(j, chemModel.findColumn(testAttribute));
			logger.debug("einhaltungLastYear: {}", einhaltungLastYear);

			final int secondLastYearRow = getSecondLastYearRow(chemModel, j);
			logger.debug("j: {} secondLastYearRow: {} .{}", j, secondLastYearRow, chemModel.getValueAt(j, chemModel.findColumn("ZEITRAUM")));

			if (secondLastYearRow == -1 || secondLastYearRow == -2) {
				// Hauptjahr OR kein Einzeljahr aber Gesamtzeitraum ausgewählt
				if (failValue.equals(einhaltungLastYear)) {
					// "nein" or "mäßig" found ---> wrong!
					if (parameterCompareElement.containedIn(goodParameters)) {
						continue;
					}
					ok = false;
					Object value = ViewModels.getValueAt(chemModel, j, "PARAMETER_NR");		
					final Object tiefeBereich = ViewModels.getValueAt(chemModel, j, "TIEFE_BEREICH");
					if (tiefeBereich == null) {
						logger.debug("value: {}", value);
					}
					if (!parametersWithUeberschreitungen.contains(value)) {
						message.append("\n  - ");
						final Object parameterName = getParameterName(mModel, "KURZNAME", columnDesc, value);
						final AbstractColumnDesc paramezterColumnDesc = ViewModels.findColumnDesc(chemModel, "PARAMETER_NR");
						if (failValue.equals(einhaltungLastYear)) {
							message.append(paramezterColumnDesc.getRenderedValue(chemModel, j, parameterName)).append(" (").append(value).append(')');
							parametersWithUeberschreitungen.add((Integer) value);
							msgCount++;
						}
					}
				}
				if (!parameterCompareElement.containedIn(goodParameters)) {
					goodParameters.add(parameterCompareElement);
				}

			} else {
				// Zwischenjahr
				final String einhaltungSecondLastYear = (String) chemModel.getValueAt(secondLastYearRow, chemModel.findColumn(testAttribute));

				if (logger.isDebugEnabled()) {
					logger.debug("relalg: {} zeit: {} parameter: {}", ViewModels.getValueAt(chemModel, secondLastYearRow, testAttribute),
								ViewModels.getValueAt(chemModel, secondLastYearRow, "ZEITRAUM"), ViewModels.getValueAt(chemModel, secondLastYearRow, "PARAMETER_NR"));

					logger.debug("relalg: {} zeit: {} parameter: {}", ViewModels.getValueAt(chemModel, j, testAttribute),
								ViewModels.getValueAt(chemModel, j, "ZEITRAUM"), ViewModels.getValueAt(chemModel, j, "PARAMETER_NR"));
				}

				if (failValue.equals(einhaltungLastYear) || failValue.equals(einhaltungSecondLastYear)) {
					if (parameterCompareElement.containedIn(goodParameters)) {
						// Parameter is already known and in goodParameter list and is in general ok
						continue;
					}
					ok = false;
					final Object value = chemModel.getValueAt(j, chemModel.findColumn("PARAMETER_NR"));
					final Object pnstNr = chemModel.getValueAt(j, chemModel.findColumn("PNST_NR"));
					final Object tiefeBereich = chemModel.getValueAt(j, chemModel.findColumn("TIEFE_BEREICH"));
					final String tiefeBereichS = Objects.toString(tiefeBereich, "");
					// compareValue reproduces the tail that testEinhaltungAndAddExceedancesToLists
					// appends, so message.indexOf finds an entry already written for the same
					// parameter, point and depth. Example: PARAMETER_NR 120, PNST_NR 7 and no
					// depth give "(120) Pnst-Nr. (7) Tiefe-Bereich ()".
					final String compareValue = "(" + value+")" + " Pnst-Nr. (" + pnstNr + ")"+ " Tiefe-Bereich (" + tiefeBereichS + ")";
					logger.debug("value: {}", value);
					logger.debug("pnstNr: {}", pnstNr);
					logger.debug("tiefeBereich: {}", tiefeBereich);
					
					// Ausnahme: Muss für Seen übergreifend für alle Probepunkte funktionieren
					// Bei Fließgewässer muss uniquer Stoff sein, weil Stationsbezug
					// -> Darf nicht in message enthalten sein				
					final boolean see = "OFW_WKA_ST".equals(owkAuswModel.getViewDesc().getViewName());
					if(see) {
						if (message.indexOf(compareValue) < 0) {
							msgCount = testEinhaltungAndAddExceedancesToLists(chemModel, failValue, mModel, "KURZNAME", columnDesc, message, msgCount, parametersWithUeberschreitungen, j, einhaltungLastYear, secondLastYearRow, einhaltungSecondLastYear, value, pnstNr, tiefeBereichS);
						}
					} else {
						// Other views list each parameter only once, as setChemZustandSecondStep
						// does.
						if (!parametersWithUeberschreitungen.contains(value)) {
							msgCount = testEinhaltungAndAddExceedancesToLists(chemModel, failValue, mModel, "KURZNAME", columnDesc, message, msgCount, parametersWithUeberschreitungen, j, einhaltungLastYear, secondLastYearRow, einhaltungSecondLastYear, value, pnstNr, tiefeBereichS);
						}
					}
				}
				if (!parameterCompareElement.containedIn(goodParameters)) {
					goodParameters.add(parameterCompareElement);
				}

			}
		}

		// mstParModel can still be null here on the first OFW_WKA row, since in that view nothing
		// creates it before the standard-chemistry step.
		if (mstParModel != null) {
			logger.debug("Array: {}", parametersWithUeberschreitungen);
			logger.debug("MstParModel rowcount: {}", mstParModel.getRowCount());
			//delete all entries not in array from mstparmodel
			final List<Integer> deleteRows = new ArrayList<>();
			for (int k = 0; k < mstParModel.getRowCount(); k++) {
				if (mstParModel.getValueAt(k, mstParModel.findColumn("CH_TYPE")) == chTypeOfCurrentModel) {
					Integer testParameterNumber = (Integer) mstParModel.getValueAt(k, mstParModel.findColumn("PARAMETER_NR"));
					logger.debug("testParameterNumber: {}", testParameterNumber);
					if (!parametersWithUeberschreitungen.contains(testParameterNumber)) {
						logger.debug("soll delete: {}", testParameterNumber);
						deleteRows.add(k);
					}
				}
			} 
			for (int l = deleteRows.size()-1; l >=0; l--) {
				mstParModel.deleteRow(deleteRows.get(l));
			}
			mstParModel.save(false);
		}

		buf.append("für alle Stoffe eingehalten: ").append(ok ? "ja" : "nein").append("\n\n");
		if (msgCount > 0) {
			buf.append("Nichteinhaltung für Messgrößen:").append(message).append("\n\nAnzahl Messgrößen mit Überschreitung: ").append(msgCount);
		}

		logger.debug("buf: {} zIndex: {}", buf, zIndex);
		owkAuswModel.setValueAt(buf.toString(), owkAuswModelRow, zIndex);
		final Object v = ok ? Integer.valueOf(2) : Integer.valueOf(4);
		owkAuswModel.setValueAt(v, owkAuswModelRow, rIndex);
	}

	/**
	 * Appends one bullet, then an entry for the later year when it failed, and an entry for the
	 * earlier year when it failed and the parameter is not yet listed. Each entry names the
	 * parameter, its number, point and depth. The updated count is returned because the caller's
	 * int argument cannot be changed from here. Example: both years failing for parameter 120
	 * yield one entry and count + 1.
	 */
	private static int testEinhaltungAndAddExceedancesToLists(ViewModel chemModel, String failValue, ViewModel mModel, String mModelnameColumn, AbstractColumnDesc columnDesc, StringBuilder mg, int msgCount,
				List<Integer> parametersWithUeberschreitungen, int row, String einhaltungLastYear, int secondLastYearRow, String einhaltungSecondLastYear, Object value, Object pnstNr, String tiefeBereich)
				throws IOException {
		mg.append("\n  - ");
		final Object parameterName = getParameterName(mModel, mModelnameColumn, columnDesc, value);
		final AbstractColumnDesc parameterColumn = chemModel.getColumnDesc(chemModel.findColumn("PARAMETER_NR"));
		if (failValue.equals(einhaltungLastYear)) {
			mg.append(parameterColumn.getRenderedValue(chemModel, row, parameterName)).append(" (").append(value).append(')');
			mg.append(" Pnst-Nr. (").append(pnstNr).append(')');
			mg.append(" Tiefe-Bereich (").append(tiefeBereich).append(')');
			parametersWithUeberschreitungen.add((Integer) value);
			msgCount++;
		}

		if (failValue.equals(einhaltungSecondLastYear) && !parametersWithUeberschreitungen.contains(value)) {
			mg.append(parameterColumn.getRenderedValue(chemModel, secondLastYearRow, parameterName)).append(" (").append(value).append(')');
			mg.append(" Pnst-Nr. (").append(pnstNr).append(')');
			mg.append(" Tiefe-Bereich (").append(tiefeBereich).append(')');
			parametersWithUeberschreitungen.add((Integer) value);
			msgCount++;
		}
		return msgCount;
	}

	/**
	 * Finds the row that pairs with row as its earlier single year. A ZEITRAUM containing a dash
	 * returns -2 at once. Otherwise the rows above are searched upward for the nearest one whose
	 * ZEITRAUM has no dash and whose PNST_NR, MEDIUM_NR, PARAMETER_NR, ART_PROBE_NR, BED and
	 * STATISTIK all equal row's; none gives -1. Nulls become -1 or an empty string first, so two
	 * nulls match. Example: single-year rows 2 and 3 with equal keys give 2 for row 3 and -1 for
	 * row 2.
	 */
	private static int getSecondLastYearRow(ViewModel viewModel, int row) {
		logger.debug("i: {}", row);
		
		final String yearRef = Strings.nullToEmpty((String) ViewModels.getValueAt(viewModel, row, "ZEITRAUM", String.class));
		if (yearRef.contains("-")) {
			return -2;
		}

		final Long pbnrRef = Objects.requireNonNullElse((Long) ViewModels.getValueAt(viewModel, row, "PNST_NR", Long.class), -1L);
		final Integer mediumRef = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, row, "MEDIUM_NR", Integer.class), -1);
		final Integer messgrRef = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, row, "PARAMETER_NR", Integer.class), -1);
		final Integer statistikRef = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, row, "STATISTIK", Integer.class), -1);

		final Integer artProbeRef = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, row, "ART_PROBE_NR", Integer.class), -1);
		final String bedRef = Strings.nullToEmpty((String) ViewModels.getValueAt(viewModel, row, "BED", String.class));

		for (int j = row - 1; j >= 0; j--) {
			logger.debug("j: {}", j);
			final Long pbnr = Objects.requireNonNullElse((Long) ViewModels.getValueAt(viewModel, j, "PNST_NR", Long.class), -1L);
			final Integer medium = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, j, "MEDIUM_NR", Integer.class), -1);
			final Integer messgr = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, j, "PARAMETER_NR", Integer.class), -1);
			final Integer statistik  = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, j, "STATISTIK", Integer.class), -1);
			final String year = Strings.nullToEmpty((String) ViewModels.getValueAt(viewModel, j, "ZEITRAUM", String.class));

			final Integer artProbe = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(viewModel, j, "ART_PROBE_NR", Integer.class), -1);
			final String bed = Strings.nullToEmpty((String) ViewModels.getValueAt(viewModel, j, "BED", String.class));

			if (!year.contains("-")) {
				if (logger.isDebugEnabled()) {
					logger.debug("j: {} pbnr: {} pbnrRef: {} mediumRef: {} medium: {} messgrRef: {} messgr: {} artProbeRef: {} artProbe: {} bedRef: {} bed: {} statistikRef: {} statistik: {} yearRef: {} year: {}", j, pbnr, pbnrRef,
								mediumRef, medium, messgrRef, messgr, artProbeRef, artProbe, bedRef, bed, statistikRef, statistik, yearRef, year);
				}

				if (pbnrRef.equals(pbnr) && mediumRef.equals(medium) && messgrRef.equals(messgr) &&
						artProbeRef.equals(artProbe) && bedRef.equals(bed) && statistikRef.equals(statistik) ) {
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * Looks up a parameter's name by setting the value as select value on the column descriptor,
	 * refreshing mModel and reading column mModelnameColumn of the first row; each call runs one
	 * query.
	 */
	private static Object getParameterName(ViewModel mModel, String mModelnameColumn, final AbstractColumnDesc columnDesc, final Object value) throws IOException {
		columnDesc.setSelectValue(value);
		columnDesc.setEnabled(true);
		mModel.refresh(null);
		return ViewModels.getValueAt(mModel, 0, mModelnameColumn);
	}

	/**
	 * Removes the stored parameter rows of one WKA and CH_TYPE directly through SQL with bound
	 * parameters, outside mstParModel.
	 */
	private void deletePar(Object wkaNr, Integer type) throws SQLException {
		SqlExecutor.executeCmd(getViewContext(), "delete from ofw_zt_wka_mst_par where wka_nr=? and ch_type=?", new Object[] { wkaNr, type });
	}

	/**
	 * Looks up the carry-over class for one component from the rows of carryOverPanel flagged in
	 * indexOfCOBoolean; OFW_WKA_ST views skip the lookup. Exactly one flagged row is expected. A
	 * second one logs an ERR note and stops the row, and a flagged value that is not a positive
	 * Double does the same with a different note. No flagged row lets the caller compute. One
	 * value goes to the V column and the REF_ value column, sets the REF_ flag and is rounded into
	 * the result column. Example: 2.6 gives 2.6, TRUE and class 3.
	 */
	private CarryOverResult transferValuesConsiderCarryOver(
			ViewModel owkAuswModel, 
			ViewPanel viewPanel, 
			int indexOfResultValue, 
			int indexOfResultValueV, 
			int row, 
			int indexOfCOBoolean, 
			int indexOfCOValue,
			int indexOfCOResultValue, 
			int indexOfCOResultBoolean, 
			ViewPanel carryOverPanel) throws IOException {
			
		//Ausnahme: Für Seen sollen die Überträge von der Stationsebene nicht übernommen werden
		if ("OFW_WKA_ST".equals(owkAuswModel.getViewDesc().getViewName())) {
			return new CarryOverResult(true, null);
		}

		double totalResult = 0;
		// The carry-over model is refreshed on every call, once per component and row.
		final ViewModel coModel = getModelWithSelectedRow(carryOverPanel);
		boolean carryOverValueFound = false;
		boolean carryOverValueSearched = false;
		for (int j = 0; j < coModel.getRowCount(); j++) {
			if (useCarryOverValueForAttribute(carryOverPanel, indexOfCOBoolean, j)) {
				carryOverValueSearched = true;
				final double carryOverValue = getCarryOverValueForAttribute(coModel, indexOfCOValue, j);

				if (carryOverValueFound) {
					// carry over value has been found more than once -> return with the message that it should be checked
					log(row, "Überträge von " + carryOverPanel.getViewModel().getCurrentTitle() + " " + viewPanel.getViewModel().getCurrentTitle() + " markiert in mehreren Referenzen", true);
					return new CarryOverResult(false, null);
				}
				totalResult = carryOverValue;
				carryOverValueFound = true;
			}
		}
		if (totalResult <= 0 && carryOverValueSearched) {
			log(row, "Kein Übertrag vorhanden bei " + carryOverPanel.getViewModel().getCurrentTitle() + " " + viewPanel.getViewModel().getCurrentTitle(), true);
			return new CarryOverResult(false, null);
		} else if (totalResult <= 0 && !carryOverValueSearched) {
			return new CarryOverResult(true, null);
			}
		owkAuswModel.setValueAt(totalResult, row, indexOfResultValueV);
		owkAuswModel.setValueAt(totalResult, row, indexOfCOResultValue); 
		owkAuswModel.setValueAt(Boolean.TRUE, row, indexOfCOResultBoolean);
	
		final int totalInt = (int) Math.round(totalResult);
		owkAuswModel.setValueAt(totalInt, row, indexOfResultValue);
	
		return new CarryOverResult(true, totalInt);
	}

	/**
	 * Any non-Double value, null included, is reported as -1, which the caller's <= 0 test treats
	 * like a missing value.
	 */
	private static double getCarryOverValueForAttribute(final ViewModel carryOverModel, int index, int row) {
		final Object doubleResult = carryOverModel.getValueAt(row, index);
		logger.debug("carryOverValue: {}", doubleResult);
		if (doubleResult instanceof Double) {
			final Double res = (Double) doubleResult;
			return res.doubleValue();
		}

		return -1;
	}
	
	/**
	 * Only a Boolean true marks a row; null or any other type counts as unflagged.
	 */
	private static boolean useCarryOverValueForAttribute(ViewPanel carryOverPanel, int index, int row) {
		final ViewModel viewModel = carryOverPanel.getViewModel();
		final Object booleanResult = viewModel.getValueAt(row, index);
		if (booleanResult instanceof Boolean) {
			return (Boolean) booleanResult;
		}
		return false;
	}

	/**
	 * OFW_WKA rule: more than one sample in any tab invalidates the row. The check stops at the
	 * first such tab, so only that tab is named in the note, and the note carries no ERR.
	 */
	private boolean checkNumberOfProbesInModelsForValidity(int row, List<ViewPanel> panelList) throws Exception {
		for (final ViewPanel panel : panelList) {
			try {
				final ViewModel model = getModelWithSelectedRow(panel);
				final int rowCount = model.getRowCount();
				if (logger.isDebugEnabled()) {
					logger.debug("model: {}. row count: {}", panel.getViewModel().getViewDesc().getViewName(), rowCount);
				}
				if (rowCount > 1) {
					log(row, "Bei " + panel.getViewModel().getCurrentTitle() + " sind zuviele Proben zur Auswertung markiert!", false);
					return false;
				}
			}
			catch(IOException exc) {
				throw new Exception("Fehler beim Überprüfen der Proben der OWK-Auswertung", exc);
			}
		}
		return true;
	}

	/**
	 * Only the OFW_PROBE_PP_ST and OFW_PROBE_FISCHE tabs are limited to one sample here. Unlike
	 * the OFW_WKA check, every tab is visited and each offending one gets its own note.
	 */
	private boolean checkNumberOfProbesInModelsForValiditySeen(int row, List<ViewPanel> panelList) throws Exception {
		boolean ok = true;
		for (final ViewPanel panel : panelList) {
			try {
				final ViewModel model = getModelWithSelectedRow(panel);
				final int rowCount = model.getRowCount();
				if ("OFW_PROBE_PP_ST".equals(panel.getViewModel().getViewDesc().getViewName()) || "OFW_PROBE_FISCHE".equals(panel.getViewModel().getViewDesc().getViewName())) {
					if (rowCount > 1) {
						log(row, "Bei " + panel.getViewModel().getCurrentTitle() + " sind zuviele Proben zur Auswertung markiert!", false);
						ok = false;
					}
				}
			}
			catch(IOException exc) {
				throw new Exception("Fehler beim Überprüfen der Proben der OWK-Auswertung", exc);
			}
		}
		return ok;
	}

	private static void addValidValuesToList(List<Integer> list, Integer value) {
		if (value != null) {
			list.add(value);
		}
	}

	private static void writeResult(final ViewModel owkAuswModel, Integer result, int indexOfResultValue, int row) {
		owkAuswModel.setValueAt(result, row, indexOfResultValue);
	}

	/**
	 * Highest class in the list, starting from 0, so an empty list or one without positive values
	 * gives 0 and the result is never null. Example: [2, 5, 3] gives 5.
	 */
	private static Integer calculateWorstCase(final List<Integer> mzbResultList) {
		Integer result = 0;
		for (final Integer mzbResult : mzbResultList) {
			if (mzbResult > result) {
				result = mzbResult;
			}
		}
		return result;
	}

	/**
	 * Averages one component over the rows of the tab's refreshed model; a non-null expert value
	 * replaces its row's computed class, and a negative expert index means no expert column. Only
	 * Integer values add to the sum, other non-null values count in the divisor with zero, and
	 * rows with neither value leave the divisor. The mean passes through Utilities.roundDouble
	 * with 2 into the V column and through Math.round into the result column. Example: expert 3
	 * and computed 2 and 2 give 7 / 3 ≈ 2.33, class 2.
	 */
	private Integer transferValuesConsiderExpertToResult(ViewModel owkAuswModel, ViewPanel viewPanel, int indexOfExpertValue, int indexOfCalculatedValue, int indexOfResultValue, int indexOfResultValueV, int row)
				throws IOException {
		// A missing tab panel returns null; only the lake view logs an ERR note for it.
		if (viewPanel == null) {
			if ("OFW_WKA_ST".equals(getViewPanel().getViewName())) {
				log(row, "Kein berechnetes MZB Ergebnis bei Seen", true);
			}
			return null;
		}

		final ViewModel model = getModelWithSelectedRow(viewPanel);
		logger.debug("View name: {}", model.getViewDesc().getViewName());
		int totalResult = 0;
		int nullResultCounter = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			final Object experteResult = indexOfExpertValue < 0 ? null : model.getValueAt(i, indexOfExpertValue);
			logger.debug("Experte result: {}", experteResult);
			if (experteResult != null) {
				logger.debug("Experte result: {}. class: {}. toString(): {}", experteResult, experteResult.getClass(), experteResult);
				if (experteResult instanceof Integer) {
					final Integer intExpResult = (Integer) experteResult;
					totalResult += intExpResult;
				}
			} else {
				final Object result = model.getValueAt(i, indexOfCalculatedValue);
				logger.debug("Result: {}", result);
				if (result != null) {
					logger.debug("Result: {}. class: {}. toString(): {}", result, result.getClass(), result);
					if (result instanceof Integer) {
						final Integer intResult = (Integer) result;
						totalResult += intResult;
					}
				} else {
					nullResultCounter++;
				}
			}
		}

		// No usable row returns null with an ERR note, and so does a tab without rows, which for
		// the lake view gets MZB-specific wording when the tab is an MZB tab.
		if (model.getRowCount() > 0) {
			final int factor = model.getRowCount() - nullResultCounter;
			if (factor < 1) {
				log(row, "Eine Probe von " + viewPanel.getViewModel().getCurrentTitle() + " enthält kein Ergebnis", true);
				return null;
			}

			double mean = (double) totalResult / factor;
			mean = Utilities.roundDouble(mean, 2);

			owkAuswModel.setValueAt(mean, row, indexOfResultValueV);
			
			final int meanInt = (int) Math.round(mean);
			owkAuswModel.setValueAt(meanInt, row, indexOfResultValue);	
			
			return meanInt;
		} else {
			// Bei Seen darf kein Ergebnis vom MZB mit in Gesamtauswertung übernommen werden
			if ("OFW_WKA_ST".equals(getViewPanel().getViewName()) && viewPanel.getViewName().contains("MZB")) {
				log(row, "Kein MZB Ergebnis", true);
			} else {
				log(row, "Kein/Keine " + viewPanel.getViewModel().getCurrentTitle() + " ", true);
			}
			return null;
		}
	}

	/**
	 * Returns the panel's own model object after setMasterRows and refresh, so every call queries
	 * again; doAuswBy relies on this after selecting each row. Callers that read through
	 * panel.getViewModel() see the same instance.
	 */
	private static ViewModel getModelWithSelectedRow(final ViewPanel panel) throws IOException {
		final ViewModel model = panel.getViewModel();
		model.setMasterRows();
		model.refresh(null);
		return model;
	}
	
	/**
	 * Action behind the panel's button and the entry registered with the view panel's action
	 * handler.
	 */
	private final class AuswertenAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private AuswertenAction() {
			super("Auswerten");
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			try {
				// The lambda is cast to the intersection of ThrowingFunction and Serializable so
				// Functions.throwing accepts a body that throws the checked exceptions of
				// doAuswBy.
				SwingWorkers.doInBackgroundCancellable(Functions.throwing((ThrowingFunction & Serializable) unused -> {
					doAuswBy();
					return null;
				}));
			} catch (CancellationException cancelled) {
				logger.debug("Operation cancelled", cancelled);
			} catch (ExecutionException failure) {
				// A cancellation is only logged at debug level; a failure wrapped in an
				// ExecutionException is passed to Global.err with the view context.
				Global.err(getViewContext(), "WKA analysis failed with exception", failure);
			}
		}
	}

}
