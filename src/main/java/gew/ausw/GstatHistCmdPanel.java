/*
 * Adds an "Einzel-Werte" button beside a history table that opens a read-only frame of individual
 * measured values for the selected rows. init builds the button, shows it only on FAQHYD systems
 * and caches the column positions of the host view model, and selectionChanged enables the button
 * for a non-empty selection. doEw first settles the seen type, either from setSeenType or from the
 * AUSW_GSTAT detail panel. makeEwPanel then builds a GEW_MESSWERT_AUSW_HIST panel whose where
 * clause getWhereTerm assembles from the history number passed to setHistNr and one term per
 * selected row.
 */
package gew.ausw;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class GstatHistCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(GstatHistCmdPanel.class);

	/**
	 * True once the seen type is settled, even when setSeenType(null) was called, so doEw then
	 * skips the detail-panel lookup.
	 */
	private boolean myStPresent;
	/**
	 * A non-null value switches row matching from P_PNST_NR to MST_NR and installs EwRenderer on
	 * the generated table.
	 */
	private Object mySeenTyp;

	protected ViewModel myViewModel;
	private ViewPanel myEwPanel;

	protected JPanel myButtonPanel;
	protected CtrlButton myEwButton;

	/**
	 * Leading hist_nr value of every where clause; it is set through setHistNr before the button
	 * is used.
	 */
	private Object myHistNr;
	/**
	 * Column positions cached by getIndizes; the term builders treat -1 as an absent column and
	 * emit 1 = 1 in its place.
	 */
	protected int myHistNrIndex;
	private int myStartDateIndex;
	private int myEndDateIndex;
	private int myMstNrIndex;
	private int myPnstNrIndex;
	private int myParameterNrIndex;
	private int myMediumNrIndex;
	private int myArtProbeNrIndex;

	/**
	 * Used only to format dates as stored values inside the where clause.
	 */
	private final AbstractColumnDesc myDateCd = new ColumnDescDate("");

	public GstatHistCmdPanel() {
	}

	public void selectionChanged(int[] selected) {
		myEwButton.setEnabled(selected.length == 0 ? false : true);
	}

	public void init() {
		myButtonPanel = new JPanel();
		myEwButton = new CtrlButton();
		// Stays disabled until selectionChanged reports at least one selected row.
		myEwButton.setEnabled(false);
		Action action = new AbstractAction("Einzel-Werte") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent ev) {
				doEw();
			}
		};
		myEwButton.setAction(action);
		myButtonPanel.add(myEwButton);
		setLayout(new BorderLayout());
		// the button panel is only shown on FAQHYD systems
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
			add(myButtonPanel, BorderLayout.CENTER);
		}
		// Indices are cached here, so init must run before any term is built, and columns added to
		// the model later are not seen.
		myViewModel = getViewPanel().getViewModel();
		getIndizes(myViewModel);
	}

	protected void getIndizes(ViewModel viewModel) {
		myHistNrIndex = viewModel.findColumn("HIST_NR");
		myStartDateIndex = viewModel.findColumn("START_DATE");
		myEndDateIndex = viewModel.findColumn("END_DATE");
		myMstNrIndex = viewModel.findColumn("MST_NR");
		myPnstNrIndex = viewModel.findColumn("PNST_NR");
		myParameterNrIndex = viewModel.findColumn("PARAMETER_NR");
		myMediumNrIndex = viewModel.findColumn("MEDIUM_NR");
		myArtProbeNrIndex = viewModel.findColumn("ART_PROBE_NR");
	}

	protected void doEw() {
		// Aborts if a pending cell edit cannot be committed.
		if (!EditorControl.stopEditing()) {
			return;
		}
		ViewFrameGenerator gen = ViewFrameGenerator.generator(getViewContext());
		if (!myStPresent) {
			getSeenTyp();
		}
		// mst decides whether rows are matched by MST_NR or by P_PNST_NR.
		boolean mst = mySeenTyp != null;
		makeEwPanel(mst);
		gen.setViewPanel(myEwPanel);
		ViewFrame viewFrame = gen.generateViewFrame();
		viewFrame.setTitle(myEwPanel.getViewModel().getCurrentTitle());
		ViewPanels.selectFirstRowIfExistant(myEwPanel);
		myEwPanel.start();
		viewFrame.pack();
		viewFrame.setVisible(true);
	}

	public ViewPanel getEwPanel() {
		try {
			// Uses the current seen type without the detail-panel lookup; on any failure the error
			// is reported and null is returned.
			makeEwPanel(mySeenTyp != null);
			myEwPanel.start();
			return myEwPanel;
		} catch (Exception exc) {
			Global.err(getViewContext(), "can't make EwPanel", exc);
			return null;
		}
	}

	public void setSeenType(Object seenTyp) {
		mySeenTyp = seenTyp;
		myStPresent = true;
	}

	private void getSeenTyp() {
		XTabbedPane xtp = getViewPanel().getMaster().getXTabbedPane();
		ViewPanel detailPanel = xtp.getDetailPanel("AUSW_GSTAT");
		// Without an AUSW_GSTAT detail panel, myStPresent stays false, so the next doEw tries
		// again.
		if (detailPanel != null) {
			ViewModel detailModel = detailPanel.getViewModel();
			try {
				// A failed refresh is logged and ignored, and the value is then read from whatever
				// the model already holds.
				detailModel.refresh(null);
			} catch (Exception exc) {
				Loggers.logIgnoredThrowable(logger, exc);
			}
			// Only row 0 is read; its M_MITTELWERT_TYP becomes the seen type.
			mySeenTyp = detailModel.getValueAt(0, detailModel.findColumn("M_MITTELWERT_TYP"));
			myStPresent = true;
		}
	}

	private void makeEwPanel(final boolean mst) {
		// Selected rows as model indices, which the term builders pass to getValueAt.
		int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
		myEwPanel = ViewPanelGenerator.generator(getViewContext())
				.viewName("GEW_MESSWERT_AUSW_HIST")
				.andWhere(getWhereTerm(selected, mst))
				.viewModifier((viewContext, viewDesc) -> {
					viewDesc.setSortLayout(null);
				})
				.columnModifier((viewName, cds) -> {
					// Every column is made non-editable and non-sortable.
					for (int k = 0; k < cds.length; k++) {
						cds[k].setEnabled(false);
						cds[k].sortPresent = false;
					}
				})
				.generateViewPanel();
		myEwPanel.init();
		AuswStat.prepareEwModel(myEwPanel.getViewModel());
		// EwRenderer is installed only when a seen type is known.
		if (mySeenTyp != null) {
			myEwPanel.getCnfTable().setDefaultRenderer(new EwRenderer());
		}
	}

	/**
	 * Example: history number 7 with rows 2 and 5 selected gives "hist_nr = 7 and (T2 or T5)",
	 * each T being that row's term from getTerm.
	 */
	protected String getWhereTerm(int[] selected, boolean mst) {
		StringBuilder buf = new StringBuilder();
		buf.append("hist_nr = ").append(myHistNr).append(" and (");
		for (int i = 0; i < selected.length; i++) {
			if (i > 0) {
				buf.append(" or ");
			}
			buf.append(getTerm(selected[i], mst, null));
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Joins the date range, MST or PNST, parameter, medium and sample-type terms with "and"; a
	 * non-null buf is appended to and its whole content is returned.
	 */
	protected String getTerm(int row, boolean mst, StringBuilder buf) {
		if (buf == null) {
			buf = new StringBuilder();
		}
		buf.append(getZeitraumTerm(myViewModel, row, myStartDateIndex, myEndDateIndex));
		buf.append(" and ");
		buf.append(getMstTerm(myViewModel, row, mst, myMstNrIndex, myPnstNrIndex));
		buf.append(" and ");
		buf.append(getParTerm(myViewModel, row, myParameterNrIndex));
		buf.append(" and ");
		buf.append(getMediumTerm(myViewModel, row, myMediumNrIndex));
		buf.append(" and ");
		buf.append(getArtProbeTerm(myViewModel, row, myArtProbeNrIndex));
		return buf.toString();
	}

	static String getHistTerm(ViewModel viewModel, int row, int column) {
		// With the column present the term ends in " and ", so another condition can follow it
		// directly.
		if (column != -1) {
			Object histNr = viewModel.getValueAt(row, column);
			return "HIST_NR = " + histNr + " and ";
		}
		return "1 = 1";
	}

	private String getZeitraumTerm(ViewModel viewModel, int row, int startDateIndex, int endDateIndex) {
		// Only the start column's presence is tested; the end date is read through its cached
		// index.
		if (startDateIndex == -1) {
			return "1 = 1";
		}
		Date startDate = (Date) viewModel.getValueAt(row, startDateIndex);
		Date endDate = (Date) viewModel.getValueAt(row, endDateIndex);
		// Half-open range: a P_DATUM equal to the start date matches, one equal to the end date
		// does not.
		return "(" + myDateCd.storeValue(startDate) + " <= M.P_DATUM and M.P_DATUM < " + myDateCd.storeValue(endDate) + ")";
	}

	private static String getMstTerm(ViewModel viewModel, int row, boolean mst, int mstIndex, int pnstIndex) {
		if (mst) {
			if (mstIndex != -1) {
				Object nr = viewModel.getValueAt(row, mstIndex);
				return "MST_NR = " + nr;
			}
			return "1 = 1";
		}
		if (pnstIndex != -1) {
			Object nr = viewModel.getValueAt(row, pnstIndex);
			return "P_PNST_NR = " + nr;
		}
		return "1 = 1";
	}

	private static String getParTerm(ViewModel m, int row, int column) {
		if (column != -1) {
			Object parNr = m.getValueAt(row, column);
			return "PARAMETER_NR = " + parNr;
		}
		return "1 = 1";
	}

	private static String getMediumTerm(ViewModel m, int row, int column) {
		if (column != -1) {
			Object mediumNr = m.getValueAt(row, column);
			return "P_MEDIUM_NR = " + mediumNr;
		}
		return "1 = 1";
	}

	private static String getArtProbeTerm(ViewModel m, int row, int column) {
		if (column != -1) {
			Object artProbeNr = m.getValueAt(row, column);
			// When AuswGuete maps this value to always-true, no sample-type filter is applied.
			if (AuswGuete.isMapArtProbeNrToAlwaysTrue(artProbeNr)) {
				return "1=1";
			} else {
				return "P_ART_PROBE_NR = " + artProbeNr;
			}
		}
		return "1 = 1";
	}

	public void setHistNr(Object histNr) {
		myHistNr = histNr;
	}
}
