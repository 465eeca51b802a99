/*
 * Adds three buttons to a command panel. Each button takes the rows of the panel's current view
 * model and wraps them in an expand model built from key, info, expand and value columns. It puts
 * a SimpleFilterModel around that model and shows the result in a dialog generated from a named
 * view (OFW_DATA_A, OFW_DATA_B or OFW_DATA_C). The dialog's expand panel is linked back to this
 * panel as its source, and MwEditor reads that link later. A static variant builds the B model
 * without a panel instance.
 */
package ofw;

import gew.GewMesswertSelectorValue;
import gew.MesswertCtrlSort;
import gew.ausw.EwRenderer;

import java.sql.SQLException;

import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.GewMwCmdPanel;

import wfis.view.select.AbstractGewMesswertGueteSelectorDesc;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.AbstractExpandPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class MwCmdPanel extends AbstractCmdPanel {

	private static final Logger LOGGER = LoggerFactory.getLogger(MwCmdPanel.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Buttons exist only after init has run, so callers must invoke it before the panel is shown.
	 */
	public void init() {
		makeButtons();
	}

	protected void makeButtons() {

		JButton viewAButton = new XJButton("Ansicht A");
		viewAButton.addActionListener(event -> {
			// With zero rows in the current view model the click does nothing, so no expand model
			// or dialog is built over empty data.
			if (getViewPanel().getViewModel().getRowCount() != 0) {
				doKorrekturA();
			}
		});

		JButton viewBButton = new XJButton("Ansicht B");
		viewBButton.addActionListener(event -> {
			if (getViewPanel().getViewModel().getRowCount() != 0) {
				doKorrekturB();
			}
		});

		JButton viewCButton = new XJButton("Ansicht C");
		viewCButton.addActionListener(event -> {
			if (getViewPanel().getViewModel().getRowCount() != 0) {
				doKorrekturC();
			}
		});

		add(viewAButton);
		add(viewBButton);
		add(viewCButton);

	}

	/**
	 * Shared dialog flow for all three views. It builds the ViewDesc from the view name,
	 * optionally attaches it to the expand model, binds the model and makes the dialog. The
	 * dialog's view panel must be an AbstractExpandPanel, otherwise the cast fails with a
	 * ClassCastException.
	 */
	private void doKorrektur(ViewModel expandModel, String dialogViewName, boolean useViewDescForExpandModel) {

		ViewDialogGenerator vdg = ViewDialogGenerator.generator(getViewContext());
		vdg.viewName(dialogViewName);
		ViewDesc viewDesc = vdg.makeViewDesc();
		if (useViewDescForExpandModel) {
			expandModel.setViewDesc(viewDesc);
		}
		vdg.setViewModel(expandModel, viewDesc);
		ViewDialog viewDialog = vdg.makeViewDialog(true, false);
		AbstractExpandPanel expandPanel = (AbstractExpandPanel)viewDialog.getViewPanel();

		// The source panel must be set before start, because the expand panel and MwEditor's
		// shift-click dialog read it to find the originating view.
		expandPanel.setSourcePanel(getViewPanel());

		expandPanel.start();

		// The EwRenderer replaces the table's default renderer on every system type except FISGEW.
		// It is set after start, once the table exists.
		if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FISGEW) {
			expandPanel.getCnfTable().setDefaultRenderer(new EwRenderer());
		}
		viewDialog.setVisible(true);
		// The dialog is released as soon as setVisible(true) returns.
		viewDialog.dispose();


	}

	private void doKorrekturA() {
		ViewModel viewModel = getViewPanel().getViewModel();
		ViewModel expandModelA = buildExpandModelA(viewModel);
		doKorrektur(expandModelA, "OFW_DATA_A", true);
	}

	/**
	 * The base model's view panel reference is captured here and restored after the dialog, in
	 * case building or showing the expand model reassigned it.
	 */
	private void doKorrekturB() {
		ViewModel viewPanel = getViewPanel().getViewModel();
		ViewPanel parent = viewPanel.getViewPanel();
		ViewModel expandModelB = buildExpandModelB(viewPanel);
		doKorrektur(expandModelB, "OFW_DATA_B", true);
		viewPanel.setViewPanel(parent);
	}

	private void doKorrekturC() {
		ViewModel viewModel = getViewPanel().getViewModel();
		ViewModel expandModelC = buildExpandModelC(viewModel);
		// False here means the generated ViewDesc is given only to the dialog generator and is not
		// set on the C expand model.
		doKorrektur(expandModelC, "OFW_DATA_C", false);
	}

	/**
	 * Uses DATUM as the expand column, with no dimension column and an empty value list. Unlike B
	 * and C, no predefined list of expand values is supplied.
	 */
	private ViewModel buildExpandModelA(ViewModel baseModel) {
		String[] keyColumn = getKeyColumnModelA();
		String[] infoColumn = getInfoColumnModelA();
		String expandColumn = "DATUM";
		String dimColumn = null;
		String valueColumn = "MESSWERT";
		String editorType = MwEditor.class.getName();
		MwRenderer mwr = new MwRenderer();
		mwr.setViewContext(getViewContext());
		// The renderer reads the MW_KNZ_NR, MESSWERT and BESTIMMUNGS_GRENZE columns of the base
		// model, not of the expand model.
		mwr.init(baseModel, "MW_KNZ_NR", "MESSWERT", "BESTIMMUNGS_GRENZE");
		ViewModel viewModel = new ExpandModelA(baseModel, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, new Object[0], editorType, mwr);
		SimpleFilterModel filterModel = new SimpleFilterModel(viewModel);
		// preInit runs before remap(true), and the filter wrapper, not the raw expand model, is
		// what the dialog receives.
		filterModel.preInit();
		filterModel.remap(true);
		return filterModel;
	}

	/**
	 * Protected so subclasses can change which columns identify one expanded row.
	 */
	protected String[] getKeyColumnModelA() {
		return new String[] {
				"MST_NR",
				"TIEFE",
				"PARAMETER_NR",
				"DIMENSION_NR"
		};
	}

	protected String[] getInfoColumnModelA() {
		return new String[] {
				"GEW_NR",
				"MST_NAME",
				"SCHICHT_NR",
				"BEMERKUNG",
				"MESSTYP_NR",
				"MEDIUM_NR",
				"KURZNAME",
				"PARASYN"
		};
	}

	/**
	 * Expands by PARAMETER_NR, with DIMENSION_NR as dimension column. The expected parameters come
	 * from getParListe and may be an empty array.
	 */
	private ViewModel buildExpandModelB(ViewModel baseModel) {
		String[] keyColumn = getKeyColumnModelB();
		String[] infoColumn = getInfoColumnModelB();
		String expandColumn = "PARAMETER_NR";
		String dimColumn = "DIMENSION_NR";
		String valueColumn = "MESSWERT";
		Object[] parListe = getParListe(baseModel);
		String editorType = MwEditor.class.getName();
		MwRenderer mwr = new MwRenderer();
		mwr.setViewContext(getViewContext());
		mwr.init(baseModel, "MW_KNZ_NR", "MESSWERT", "BESTIMMUNGS_GRENZE");
		ViewModel expandModel = new ExpandModelB(baseModel, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, parListe, editorType, mwr);
		SimpleFilterModel filterModel = new SimpleFilterModel(expandModel);
		filterModel.preInit();
		filterModel.remap(true);
		return filterModel;
	}

	/**
	 * Static counterpart of the B builder, with the expand column chosen by the caller. Key
	 * columns come from GewMwCmdPanel, and info columns depend on the system type. Because no
	 * dialog generator is involved, the ViewDesc for OFW_DATA_B is generated and attached here.
	 */
	public static ViewModel buildExpandModelBStatic(ViewContext ctx, ViewModel baseModel, String expandColumn) {
		String[] keyColumn = GewMwCmdPanel.getKeyColumnModelBStatic();
		String[] infoColumn = getInfoColumnModelBStatic();
		String dimColumn = "DIMENSION_NR";
		String valueColumn = "MESSWERT";
		Object[] parListe = getParListe(baseModel);
		String editorType = MwEditor.class.getName();
		MwRenderer mwr = new MwRenderer();
		mwr.init(baseModel, "MW_KNZ_NR", "MESSWERT", "BESTIMMUNGS_GRENZE");
		ViewModel expandModel = new ExpandModelB(baseModel, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, parListe, editorType, mwr);
		expandModel.setViewDesc(ViewModelGenerator.generator(ctx).viewName("OFW_DATA_B").makeViewDesc());
		SimpleFilterModel filterModel = new SimpleFilterModel(expandModel);
		filterModel.preInit();
		filterModel.remap(true);
		return filterModel;
	}

	protected String[] getKeyColumnModelB() {
		return new String[] {
				"PROB_NR",
				"TIEFE"
		};
	}

	protected String[] getInfoColumnModelB() {
		return new String[] {
				"GEW_NR",
				"MST_NR",
				"MST_NAME",
				"DATUM",
				"BEMERKUNG",
				"PROB_NR_ALT",
				"SCHICHT_NR",
				"MESSTYP_NR",
				"MEDIUM_NR"
		};
	}


	/**
	 * Reuses the B key and info columns but expands by KURZNAME. The expected names are read from
	 * the parameter list selected in the base model's start selector.
	 */
	private ViewModel buildExpandModelC(ViewModel baseModel) {
		String[] keyColumn = getKeyColumnModelB();
		String[] infoColumn = getInfoColumnModelB();
		String expandColumn = "KURZNAME";
		String dimColumn = "DIMENSION_NR";
		String valueColumn = "MESSWERT";
		Object[] parListe = getKurznameListe(baseModel);
		String editorType = MwEditor.class.getName();
		MwRenderer mwr = new MwRenderer();
		mwr.setViewContext(getViewContext());
		mwr.init(baseModel, "MW_KNZ_NR", "MESSWERT", "BESTIMMUNGS_GRENZE");
		ViewModel expandModel = new ExpandModelB(baseModel, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, parListe, editorType, mwr);
		SimpleFilterModel filterModel = new SimpleFilterModel(expandModel);
		filterModel.preInit();
		filterModel.remap(true);
		return filterModel;
	}


	/**
	 * Returns an empty array when the base model has no selector named start, or when reading the
	 * list throws SQLException.
	 */
	private static Object[] getParListe(ViewModel baseModel) {
		int critIndex = EditDesc.getIndexByName((EditDesc[])(Object)baseModel.getAllSelectorDescs(), "start");
		if (critIndex != -1) {
			MesswertCtrlSort ctrlSort = new MesswertCtrlSort();
			ctrlSort.setSrcModel(baseModel);
			// getSelectValue is called before getParListe with its result discarded, so this call
			// order must stay as it is.
			ctrlSort.getSelectValue();
			try {
				return ctrlSort.getParListe();
			} catch (SQLException exc) {
				Loggers.logIgnoredThrowable(LOGGER, exc);
				// Fehler bei Parameterliste...
				return new Object[0];
			}
		}
		return new Object[0];
	}

	/**
	 * Only three selector value types are recognised, and each must have parListeEnabled and a
	 * non-null parListe. Any other type, a disabled list or an SQLException gives an empty array.
	 */
	private static Object[] getKurznameListe(ViewModel baseModel) {
		try {
			int critIndex = EditDesc.getIndexByName((EditDesc[])(Object)baseModel.getAllSelectorDescs(), "start");
			if (critIndex != -1) {
				SelectorDesc selectorDesc = baseModel.getAllSelectorDescs()[critIndex];
				if (selectorDesc.getSelectValue() instanceof MwSelectorValue) {
					MwSelectorValue selectorValue = (MwSelectorValue)selectorDesc.getSelectValue();
					if (selectorValue.parListeEnabled && selectorValue.parListe != null) {
						return getKurznameListe(baseModel.getViewContext(), selectorValue.parListeNr);
					}
				} else if (selectorDesc.getSelectValue() instanceof GewMesswertSelectorValue) {
					GewMesswertSelectorValue selectorValue = (GewMesswertSelectorValue)selectorDesc.getSelectValue();
					if (selectorValue.parListeEnabled && selectorValue.parListe != null) {
						return getKurznameListe(baseModel.getViewContext(), selectorValue.parListeNr);
					}
				} else if (selectorDesc.getSelectValue() instanceof AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue) {
					AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue selectorValue = (AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue)selectorDesc.getSelectValue();
					if (selectorValue.parListeEnabled && selectorValue.parListe != null) {
						return getKurznameListe(baseModel.getViewContext(), selectorValue.parListeNr);
					}
				}
			}
		} catch (SQLException sqle) {
			Loggers.logIgnoredThrowable(LOGGER, sqle);
		}
		return new Object[0];
	}

	/**
	 * Returns the short names of the list's parameters, ordered by the list's sortierung.
	 * parListeNr is bound as the bdo_nr parameter rather than concatenated into the SQL.
	 */
	private static Object[] getKurznameListe(ViewContext ctx, long parListeNr) throws SQLException {
		final String cmd = "select p.kurzname from gew_zt_parliste_par zt,gew_parameter p where zt.parameter_nr=p.parameter_nr and bdo_nr=? order by zt.sortierung";
		return SqlExecutor.selectList(ctx, cmd, String.class, new Object[] { parListeNr }).toArray();
	}

	private static String[] getInfoColumnModelBStatic() {
		// On GEQUA the info columns are the eleven shared ones plus GCODE at the end.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
			return new String[] {
					"GEW_NR",
					"MST_NR",
					"MST_NAME",
					"PNST_NR",
					"PNST",
					"TIEFE",
					"DATUM",
					"BEMERKUNG",
					"SCHICHT_NR",
					"ART_PROBE_NR",
					"MEDIUM_NR",
					"GCODE",
			};
		} else {
			return new String[] {
					"GEW_NR",
					"MST_NR",
					"MST_NAME",
					"PNST_NR",
					"PNST",
					"TIEFE",
					"DATUM",
					"BEMERKUNG",
					"SCHICHT_NR",
					"ART_PROBE_NR",
					"MEDIUM_NR"
			};
		}
	}

}
