/*
 * Command bar for a position panel. The left side holds the GIS show buttons from the owning
 * GewPositionViewPanel plus the assign and create-assign buttons; the right side holds the
 * standard commands. Both assign actions open a GEW_POSITION list-of-values frame bound to the
 * selected row of the master panel's table. myFullFrame caches the full list frame for reuse
 * across assigns, while create-assign always generates a new empty frame into myFrame.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.WindowConstants;

import was.AbstractEmbPositionCmdPanel;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

/**
 * Formular-Kommandos fuer einzelne Gewaesser
 */
public final class EmbPositionCmdPanel extends AbstractEmbPositionCmdPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The frame currently being opened; after create-assign this is the empty frame.
	 */
	private ViewFrame myFrame;
	/**
	 * Cached unfiltered list frame, reused by later assign calls.
	 */
	private ViewFrame myFullFrame;

	@Override
	public void init()
	{
		JPanel customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel standardCmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.setLayout(new BorderLayout());
		this.add(customCmdPanel, BorderLayout.WEST);
		this.add(standardCmdPanel, BorderLayout.EAST);

		// The cast expects the owning view panel to be a GewPositionViewPanel.
		GewPositionViewPanel panel = (GewPositionViewPanel) this.getViewPanel();
		customCmdPanel.add(new WaitButton(panel.getShowAllInGISAction()));
		customCmdPanel.add(new WaitButton(panel.getShowSelectionInGISAction()));
		customCmdPanel.add(new XJButton(getAssignAction()));
		customCmdPanel.add(new XJButton(getCreateAssignAction()));

		myMasterPanel = getViewPanel().getMaster();

		if (myMasterPanel != null)
		{
			myTable = myMasterPanel.getJTable();
			myColumnIndex = myMasterPanel.getViewModel().findColumn(myColumn);
			// A missing column is reported, but init still goes on.
			if (myColumnIndex == -1)
			{
				Global.err(getViewContext(), "can't find column " + myColumn);
			}
			// The current selection is evaluated once, and then again on each selection change.
			this.valueChanged(null);
			myTable.getSelectionModel().addListSelectionListener(this);
		}
	}

	/**
	 * Mit einem Klick auf den Button "Zuweisen" wird ein Formular zum auswaehlen eines Gewaessers angezeigt
	 */
	@Override
	protected final void doAssign()
	{
		// The first call builds the full frame; later calls restore it into myFrame, replacing any
		// empty frame left by create-assign.
		if (myFullFrame == null)
		{
			makeMyFrame(false);
		}
		else
		{
			myFrame = myFullFrame;
		}
		myFullFrame = myFrame;

		openMyFrame();
	}

	private void makeMyFrame(boolean empty)
	{
		ViewFrameGenerator gen = ViewFrameGenerator.generator(getViewContext()).viewName("GEW_POSITION");
		gen.setCmdPanel(LovCmdPanel.class, getLovParams()); // Lov Form
		if (empty)
		{
			// An empty frame selects no first row and loads no rows because of the where clause
			// 1=0.
			gen.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
			gen.andWhere("1=0"); // keine Gewaesser anzeigen
		}
		myFrame = gen.generateViewFrame();
		// Hiding instead of disposing keeps the frame usable when doAssign reuses it.
		myFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);		
	}

	private void openMyFrame()
	{
		// The master model is resolved through its panel, and the panel's table row is converted
		// to a model row. That row and the model are handed to the LOV command panel with column
		// -1, binding the frame to the current master record.
		AbstractCmdPanel cmd = myFrame.getViewPanel().getCmdPanel();
		ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
		ViewPanel masterPanel = masterModel.getViewPanel();
		masterModel = masterPanel.getViewModel();
		JTable table = masterPanel.getJTable();
		int row = JTables.selectedModelRowOf(table);
		cmd.setEditingTable(table, masterModel, row, -1); // Lov Form
		myFrame.setVisible(true);
	}

	/**
	 * Mit einem Klick auf den Button "Neues Gewaesser zuweisen" wird ein leeres Formular
	 * zum neu eintragen eines Gewaessers angezeigt
	 */
	@Override
	protected final void doCreateAssign()
	{
		// hole leeres Formular
		makeMyFrame(true);
		openMyFrame();

		// A new row is inserted and selected after opening, so the user starts entering a new
		// record straight away.
		myFrame.getViewPanel().getViewModel().insertRow();
		ViewPanels.selectFirstRow(myFrame.getViewPanel());
	}
}
