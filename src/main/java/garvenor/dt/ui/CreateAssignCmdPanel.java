/*
 * Command panel whose two actions open a new frame on the configured list view, so the user can
 * pick a row, or create one and pick it, for the master's destination column. parseParams must run
 * before init, because init resolves the destination column and wires the master table's selection
 * to enableButtons. Both actions are enabled only while exactly one master row is selected and its
 * destination cell is editable. Each frame gets a LovCmdPanel whose parameters come from that
 * column's editor parameters and which is bound to the master's selected row before the frame is
 * shown.
 */
package garvenor.dt.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

/**
 * Bietet zwei Buttons: Zuordnen und Erzeugen und Zuordnen
 *
 * <pre>
 * CreateAssignCmdPanel MY_VIEW_NAME MASTER_VIEW_COLUMN [ SRC_COLUMN LOV_COLUMN ]
 * </pre>
 *
 * Beide Buttons öffnen die View MY_VIEW_NAME mit einem LovCmdPanel. Dessen Parameter werden aus den editor_params der
 * Spalte MASTER_VIEW_COLUMN im Master-Modell genommen (ohne das erste Token).
 *
 * Existiert ein Master-Modell und ist SRC_COLUMN angegeben, wird der Wert von SRC_COLUMN aus dem selektierten
 * Master-Eintrag als initParams auf die LOV_COLUMN gesetzt.
 */
public final class CreateAssignCmdPanel extends AbstractCmdPanel implements ListSelectionListener {

    private static final long serialVersionUID = 1L;

    private static final String DELIMITER = " \t\n\r\f";

    /**
     * Defaults, used when parseParams receives null.
     */
    private String myLovView = "GEW_POSITION";
    private String myDstColumn = "TOP_POSITION_NR";
    private String myLovColumn;
    private String mySrcColumn;
    /**
     * Model index of myDstColumn in the master panel's model, or -1 if it is missing; set in init.
     */
    private int myDstColumnIndex;

    private Action myAssignAction;
    private Action myCreateAction;

    private ViewPanel myMasterPanel;
    private JTable myTable;

    /**
     * The buttons are created before valueChanged(null) because enableButtons writes to both
     * action fields. Without a master panel no listener is added, and the actions keep their
     * default enabled state.
     */
    public void init() {

        setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new XJButton(getAssignAction()));
        buttonPanel.add(new XJButton(getCreateAssignAction()));
        add(buttonPanel, BorderLayout.WEST);

        myMasterPanel = getViewPanel().getMaster();
        if (myMasterPanel != null) {

            myTable = myMasterPanel.getJTable();

            // A missing column is only logged; init continues with index -1.
            myDstColumnIndex = myMasterPanel.getViewModel().findColumn(myDstColumn);
            if (myDstColumnIndex == -1) {
                Global.err(getViewContext(), "can't find column " + myDstColumn);
            }

            // Sets the enabled state for the current selection before listening for changes.
            valueChanged(null);
            myTable.getSelectionModel().addListSelectionListener(this);
        }
    }

    private Action getAssignAction() {
        myAssignAction = new AbstractAction("Zuordnen") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                doAssign();
            }
        };
        return myAssignAction;
    }

    private Action getCreateAssignAction() {
        myCreateAction = new AbstractAction("Erzeugen und Zuordnen") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                doCreateAssign();
            }
        };
        return myCreateAction;
    }

    /**
     * At least two tokens are required, or nextToken throws NoSuchElementException. SRC_COLUMN and
     * LOV_COLUMN form a pair, so a third token without a fourth also throws.
     */
    public void parseParams(Object params) {

        if (params == null) {
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer((String) params);
        myLovView = tokenizer.nextToken();
        myDstColumn = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens()) {
            mySrcColumn = tokenizer.nextToken();
            myLovColumn = tokenizer.nextToken();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // No selected row or more than one maps to -1, which disables both actions.
        enableButtons(myTable.getSelectedRowCount() == 1 ? JTables.selectedModelRowOf(myTable) : -1);
    }

    private void enableButtons(int row) {
        boolean enabled = row != -1 && myMasterPanel.getViewModel().isCellEditable(row, myDstColumnIndex);
        myAssignAction.setEnabled(enabled);
        myCreateAction.setEnabled(enabled);
    }

    /**
     * Erzeugt und zeigt die Zuordnen-Frame (mit normaler Abfrage)
     */
    private void doAssign() {
        ViewFrame viewFrame = makeMyFrame(false);
        openFrame(viewFrame);
    }

    /**
     * Erzeugt und zeigt die Zuordnen-Frame (leer), fügt eine neue Zeile ein und selektiert die erste Zeile.
     */
    private void doCreateAssign() {
        ViewFrame viewFrame = makeMyFrame(true);
        openFrame(viewFrame);
        // The row is inserted after openFrame, into a view that was queried with 1 = 0 and holds
        // no other rows.
        viewFrame.getViewPanel().getViewModel().insertRow();
        ViewPanels.selectFirstRow(viewFrame.getViewPanel());
    }

    /**
     * With empty set to true, the where clause 1 = 0 makes the query return no rows, and
     * select-first and the refresh button are turned off so the view stays empty.
     */
    private ViewFrame makeMyFrame(boolean empty) {

        ViewFrameGenerator gen = ViewFrameGenerator.generator(getViewContext());
        gen.viewName(myLovView);
        gen.setCmdPanel(LovCmdPanel.class, getLovParams());

        ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
        // If SRC_COLUMN holds 17 in the selected master row, the modifier text is LOV_COLUMN
        // initParams 17. A null value or a missing column adds no modifier.
        if (masterModel != null && mySrcColumn != null) {

            ViewPanel masterPanel = masterModel.getViewPanel();
            JTable table = masterPanel.getJTable();
            int row = JTables.selectedModelRowOf(table);

            int srcIndex = masterModel.findColumn(mySrcColumn);
            if (srcIndex != -1) {
                Object value = masterModel.getValueAt(row, srcIndex);
                if (value != null) {
                    ColumnDescModifier cdm = new SimpleColumnDescModifier(myLovColumn + " initParams " + value.toString());
                    gen.columnModifier(cdm);
                }
            }
        }

        if (empty) {
            gen.viewModifier((viewContext, viewDesc) -> {
                viewDesc.setSelectFirst(false);
                viewDesc.setRefreshButton(false);
            });

            gen.andWhere("1 = 0");
        }

        ViewFrame viewFrame = gen.generateViewFrame();

        // Closing disposes the frame; each button press builds a new one.
        viewFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        return viewFrame;
    }

    /**
     * Returns the lovParams taken from the editor parameters of the destination column, without the first token.
     */
    private String getLovParams() {

        // Returns an empty string when there is no master model, when the column is missing, or
        // when the column has no editor parameters.
        ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
        if (masterModel == null) {
            return "";
        }

        int index = masterModel.findColumn(myDstColumn);
        if (index == -1) {
            Global.err(getViewContext(), "can't find column " + myDstColumn);
            return "";
        }

        AbstractColumnDesc columnDesc = masterModel.getColumnDesc(index);
        String editorParams = columnDesc.editorParams;
        if (editorParams == null) {
            return "";
        }

        int start = Utilities.skipDelimiters(DELIMITER, editorParams, 0);
        int end = Utilities.skipNonDelimiters(DELIMITER, editorParams, start);

        // The character after the first token is dropped too. Math.min keeps the start index
        // within the string, so editor parameters holding a single token yield an empty string.
        return editorParams.substring(Math.min(end + 1, editorParams.length()));
    }

    private void openFrame(ViewFrame viewFrame) {

        AbstractCmdPanel cmd = viewFrame.getViewPanel().getCmdPanel();
        ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
        if (masterModel != null) {

            ViewPanel masterPanel = masterModel.getViewPanel();
            JTable table = masterPanel.getJTable();
            int row = JTables.selectedModelRowOf(table);
            // Binds the LOV command panel to the master table's selected row, with -1 as the
            // column argument, before the frame becomes visible.
            cmd.setEditingTable(table, masterModel, row, -1);
        }

        viewFrame.setVisible(true);
    }
}
