package was;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.panePackage.LinkPane;

/**
 * Ein LinkPane für die Zuordnung der Vergleichswerte innerhalb einer Vergleichserie.
 */
public final class VglLinkPane extends LinkPane {

private static final long serialVersionUID = 1L;

    private ViewModel myModel;
    private int myProbNrIndex;
    private int myOtherProbNrIndex;

    private int mySelectedRow;
    private int[] mySelectedRows;
    private int mySelectedColumn = 1;

    private boolean mustRefresh;

    /**
     * Builds the linkpane using the name and number of columns for the linked viewPanel
     * 
     * @param aName of the linked viewPanel
     * @param displayColumns number of columns used to display the values of the linked table
     * @param viewPanel master panel whose table selection drives this link pane
     */
    @Override
    public void build(String aName, int displayColumns, ViewPanel viewPanel) {
        super.build(aName, displayColumns, viewPanel);
        myModel = viewPanel.getViewModel();
        myProbNrIndex = myModel.findColumn("PROB_NR");
        myOtherProbNrIndex = myModel.findColumn("OTHER_PROB_NR");
        
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Rows are stored first so setSelectedColumn writes into the current selection.
                int[] tableRows = getMasterPanel().getJTable().getSelectedRows();
                setSelectedRows(tableRows);
                
                int col = getMasterPanel().getJTable().getSelectedColumn();
                // Column 0 and no selection (-1) clear the pane; storing col makes the next click
                // on a value column count as a change.
                if (col < 1) {
                    mySelectedColumn = col;
                    clear();
                    return;
                }
                if (col == mySelectedColumn) {
                    return;
                }
                setSelectedColumn(col);
                // While the linked pane is missing or hidden, the refresh waits for fill(int,
                // boolean, boolean).
                if (localLinkPaneViewModel == null || !localLinkPaneViewPanel.getComponent().isVisible()) {
                    mustRefresh = true;
                } else {
                    localLinkPaneViewModel.setMasterRows();
                    localLinkPaneViewPanel.refresh();
                    mustRefresh = false;
                    localLinkPaneViewPanel.start();
                    getMasterPanel().getJTable().requestFocus();
                }
            }
        };
        viewPanel.getJTable().addMouseListener(ma);
    }
    
    @Override
    public void fill(int[] tableRows, IMaskPane.FillReason fillReason) {
        // The stored column is reapplied to the new rows before super.fill, so the linked pane
        // sees their updated OTHER_PROB_NR.
        setSelectedRows(tableRows);
        setSelectedColumn(mySelectedColumn);
        super.fill(tableRows, fillReason);
    }

    private void setSelectedColumn(int col) {
        if (col < 1) {
            return;
        }
        mySelectedColumn = col;
        // Table column n maps to model row n - 1: column 3 copies PROB_NR of row 2 into
        // OTHER_PROB_NR of each selected row.
        Object probNr = myModel.getValueAt((mySelectedColumn - 1), myProbNrIndex);
        
        if (mySelectedRows != null) {
            for (int tableRow : mySelectedRows) {
                myModel.silentSetValue(probNr, tableRow, myOtherProbNrIndex);
            }
        }
        else if (mySelectedRow != -1) {
            myModel.silentSetValue(probNr, mySelectedRow, myOtherProbNrIndex);
        }
    }

    private void setSelectedRows(int[] rows) {
        // Several rows use the array with mySelectedRow -1; one row uses mySelectedRow with a null
        // array; no rows leave both unset.
        switch (rows.length) {
        case 0:
            mySelectedRows = null;
            mySelectedRow = -1;
            break;
        case 1:
            mySelectedRows = null;
            mySelectedRow = rows[0];
            break;
        default:
            mySelectedRows = rows;
            mySelectedRow = -1;
            break;
        }
    }
 
    /**
     * Refreshes the linked panel if a column change is still pending; otherwise only acts
     * when the selection has changed. Afterwards checks whether a transfer is needed for aRow.
     * 
     * @param aRow of master viewPanel
     * @param filterChanged whether the selection has changed
     * @param forceFill unused here
     */
    protected void fill(int aRow, boolean filterChanged, boolean forceFill) {
        // A pending column change is applied even when the selection is unchanged.
        if (mustRefresh) {
            localLinkPaneViewModel.setMasterRows();
            localLinkPaneViewPanel.refresh();
            mustRefresh = false;
            localLinkPaneViewPanel.start();
        } else if (!filterChanged) {
            return;
        }
        checkMustTransfer(aRow);
    }


}
