/*
 * Lays out a mask of field pairs for a comparison view and fills each pair from two places: the
 * first field from the selected table row, and the second from the row whose index is the selected
 * table column minus one. deferredBuild creates the items, places them in a GridbagPane inside a
 * scroll pane, and adds a click listener on the table that reloads only the second fields when the
 * selected column changes. fill builds the mask on first use, applies the bit filter, and then
 * loads both halves. mySelectedColumn is shared by the listener, fill and fillB.
 */
package was;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.IMaskItem;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class VglMaskPane extends MaskPane {

private static final long serialVersionUID = 1L;

    /**
     * Starting at 1 makes the second fields load row 0 until a different column is clicked.
     */
    private int mySelectedColumn = 1;

    /**
     * Baut das MaskPane mit Daten aus
     * dem BasisModel ViewPanel.
     */
    protected void deferredBuild(int displayColumns, ViewPanel viewPanel) {
        myCnfTable = viewPanel.getCnfTable();
        ViewModel viewModel = viewPanel.getViewModel();
        
        // Anzahl Items = Zeilen * 2
              int numberOfItems= getColumnModel().getRowCount()*2;
              
              // Each column-model row yields two items, so the array length is always even; 3 rows
              // give 6 items, which keeps fillB's i+1 index within bounds.
              setMaskItems(new IMaskItem[numberOfItems]); 
              // Caps the grid at one column per item, so 10 requested columns with 6 items become
              // 6.
              if (displayColumns>numberOfItems) {
                  // Spaltenanzahl höchstens Anzahl Items
                  displayColumns = numberOfItems;
              }      
              
             
              
              
              // Layout über GridbagPane
                      GridbagPane maskPane= new GridbagPane();
                      maskPane.setColumns(displayColumns); 
                      int columnCount;
                      
                      
                      // Steps two slots at a time, with i/2 as the column-model row; for example
                      // i=4 handles row 2 and fills slots 4 and 5.
                      for (int i = 0; i<numberOfItems;i+=2) {
                          // i = Index des Item-Paars
                          columnCount = i/2;
                          // columnCount = x-te Zeile
                          
                          // "Standard Feld darstellen"
                          int xcnfColIndex = getColumnModel().getBaseRow(columnCount);
                          
                          // sind in der entsprechenden Zeile keine Kolonnen mehr 
                          if (xcnfColIndex==-1) {
                              // A row without a base column still gets a placeholder item, so
                              // every slot in the array is non-null when fill loops over it.
                              myMaskItems[i] = new EmptyMaskItem();
                          } else {
                              AbstractColumnDesc colDesc= viewModel.getColumnDesc(xcnfColIndex);
                              myMaskItems[i]= new LabelMaskItem(colDesc.createDataField());
                              myMaskItems[i].setModel(viewModel,xcnfColIndex);
                          }
                          maskPane.addItem(myMaskItems[i].getLabel(), myMaskItems[i].getField(), myMaskItems[i].getLines());    
                          
                              // The second item is bound to the same base column as the first, so
                              // the two fields of a pair show one column and differ only in the
                              // row they are loaded from.
                              xcnfColIndex = getColumnModel().getBaseRow(columnCount);
                          if (xcnfColIndex==-1) {
                              myMaskItems[i+1] = new EmptyMaskItem();
                          } else {
                              AbstractColumnDesc colDesc= viewModel.getColumnDesc(xcnfColIndex);
                              myMaskItems[i+1]= new LabelMaskItem(colDesc.createDataField());
                              myMaskItems[i+1].setModel(viewModel,xcnfColIndex);
                          }
                          maskPane.addItem(myMaskItems[i+1].getLabel(), myMaskItems[i+1].getField(), myMaskItems[i+1].getLines());
            }
        
            // conclude is skipped when the column model has no rows.
            if (numberOfItems>0) {
                maskPane.conclude();
            }

        // Handle special case of only one field
        if (numberOfItems == 1 && myMaskItems[0].getField() instanceof JScrollPane
                && myMaskItems[0].getLabel() instanceof JLabel) {
            // Reached only when exactly one item exists and it is a scroll-pane field with a
            // single-space label; that field then fills the pane directly, without the grid or the
            // outer scroll pane.
            JLabel label = (JLabel)myMaskItems[0].getLabel();
            if (" ".equals(label.getText())) {
                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());
                panel.setBorder(new EmptyBorder(
                    XCNFSettings.getInstance().getAreaBorder()));
                panel.add(myMaskItems[0].getField());
                setLayout(new BorderLayout());
                add(panel, BorderLayout.CENTER);
                if (myCmdPanel != null) {
                    add(myCmdPanel, BorderLayout.SOUTH);
                }
                repaint();
                // This branch returns before the common tail, so it marks the build as done
                // itself.
                toBeBuild = false;
                return;
            }
        }
        
        // Use CNF standards for border
        EmptyBorder border = new EmptyBorder(
                XCNFSettings.getInstance().getDataBorder());
        
        // Wrap the mask pane in an additional panel with VerticalFlowLayout
        maskPane.setBorder(border);
        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.add(maskPane);
        
        final JScrollPane scrollPane = new JScrollPane(panel);
        // With horizontal scrolling switched off, only vertical overflow can be scrolled.
        scrollPane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        // A click on the area around the fields ends any running edit before the context menu
        // opens, and then moves focus to the scroll pane.
        MouseListener ml = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Laufende Bearbeitung beenden
                EditorControl.stopEditing();
                if (myViewPanel != null) {
                    myViewPanel.openContextMenu(e);
                }
                scrollPane.requestFocus();
            }
        };
        scrollPane.addMouseListener(ml);
        
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        
        if (myCmdPanel != null) {
            add(myCmdPanel, BorderLayout.SOUTH);
        }
        repaint();
        // Cleared so that fill does not build again. The column listener below is added only on
        // this path, not in the single-field branch.
        toBeBuild= false;

    // Reload the B fields when the selected column changes
        
        
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // When the clicked column differs from the stored one, only the second fields are
                // reloaded; the first fields keep the row that fill loaded.
                int col = myCnfTable.getComponent().getSelectedColumn();
                if (col != mySelectedColumn) {
                    mySelectedColumn = col;
                    fillB();
                } else {
                    mySelectedColumn = col;
                }
            }
        };
        viewPanel.getJTable().addMouseListener(ma);
    }

    /**
     * Loads the A fields from the given row and the B fields from the selected column,
     * unless the filter column excludes the row; in that case the mask is cleared.
     * 
     * @param row
     *            row of new selection
     * @param mustDo
     *            whether the selection has changed
     * @param filterChanged
     *            whether the view was refreshed
     */
    protected void fill(int row, boolean mustDo, boolean filterChanged) {
        // Builds lazily on the first fill, using the stored column count and view panel.
        if (toBeBuild) {
            deferredBuild(myDisplayColumns, myViewPanel);
        }
        
        if (myFilterIndex!=-1) 
        {
            // The filter column holds a bit mask, and the row is shown when it shares a bit with
            // myFilterValue. With myFilterValue 6, a row value of 4 gives 6 & 4 = 4 and the row is
            // shown; a row value of 1 gives 0 and the mask is cleared.
            Integer aFilterValue= (Integer)dataModel.getValueAt(row,myFilterIndex);
   
            if (aFilterValue==null ) 
            {
                // A null filter value clears the mask unless allowOnNull is set; in that case the
                // row loads normally.
                if (!allowOnNull)
                {
                    clear();
                    mustTransfer=true;
                    return;
                }
            }
            else if ((myFilterValue & aFilterValue.intValue())==0) 
            {
                clear();
                mustTransfer=true;
                return; 
            }    
        }
 
        // Even slots hold the first field of each pair and are loaded from the selected row.
        for (int i=0;i<myMaskItems.length;i+=2) {
            myMaskItems[i].loadValue(row);
        }
        fillB();
        
    }
    
    private void fillB() {
        // Column indices below 1 leave the second fields unchanged.
        if (mySelectedColumn < 1) {
            return;
        }
        for (int i = 0; i < myMaskItems.length; i+=2) {
            // The table column number minus one is used as a row index, so selecting column 3
            // loads row 2 into every second field.
            myMaskItems[i+1].loadValue(mySelectedColumn - 1);
        }
    }

}
