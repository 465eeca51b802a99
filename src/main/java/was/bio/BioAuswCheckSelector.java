/*
 * Row selector that keeps rows whose value, read as a Boolean with null as false, equals
 * isChecked(), and counts the rejected rows in filtered until reset is called.
 */
package was.bio;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;

public final class BioAuswCheckSelector extends AbstractSelector
{
    private int filtered;
    
    BioAuswCheckSelector()
    {
    }
    
    BioAuswCheckSelector(ViewModel model, int columnIndex)
    {
        super(model, columnIndex);
    }
    
    public boolean rowSelected(Object value)
    {
        boolean val = value != null && (Boolean)value;
        if (isChecked() != val)
        {
            filtered++;
            return false;
        }
        
        return true;
    }
    
    protected AbstractSelector makeEmptyClone()
    {
        return new BioAuswCheckSelector();
    }
    
    void reset()
    {
        filtered = 0;
    }
    
    int getFiltered()
    {
        return filtered;
    }
}
