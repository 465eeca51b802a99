package gew.cp.utils;

/**
 * Call if the selection on a table has changed.
 *
 */
public interface TableSelectionListener {
    
    /**
     * Called when the selection on the table has changed.
     * 
     * @param selectedRows the indices of the selected rows
     */
    void selectionChanged( int[] selectedRows );
}
