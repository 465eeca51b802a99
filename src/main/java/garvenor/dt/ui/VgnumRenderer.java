/*
 * Renders numbers as six digits with dashes. The value's text is left-padded with zeros to six
 * characters, and exactly six characters become the pattern d-dd-ddd. Longer text is shown
 * unchanged, and null shows as empty text.
 */
package garvenor.dt.ui;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/** 
 *
 * Renderer zur Formatierung von Verfahrensgruppennummern
 */
public final class VgnumRenderer extends XcnfDefaultRenderer {
    
//  --------------------------------------------------------------------------------------------------------------------
//  Methoden
//  --------------------------------------------------------------------------------------------------------------------
   
	/** 
	 * constructor
	 */
	public VgnumRenderer() {
	}
	
	/** 
	 * copy constructor
	 * @param toClone
	 */
	private VgnumRenderer(final VgnumRenderer toClone) {
		// Copies the base renderer's state; used only by makeClone.
		super(toClone);
	}


    /* (non-Javadoc)
     * @see xcnf.core.view.column.renderer.CellRenderer#makeClone()
     */
    public CellRenderer makeClone() {
        // Returns a new renderer built by the copy constructor rather than sharing this instance.
        return new VgnumRenderer(this);
    }

    /* (non-Javadoc)
     * @see xcnf.core.view.column.renderer.XcnfDefaultRenderer#getModelCellRendererComponent(xcnf.basicPackage.IDataModel, java.lang.Object, int, int)
     */
    @Override
    public Component getModelCellRendererComponent(final IDataModel model, final Object value, final int row, final int col) {
       
        if (value == null){
        	
            // Null clears the text so a previous cell's value is not shown.
            setText("");
            
        } else {
        	
        	String val = value.toString();
        	
        	int len = val.length();
        	
        	// The loop stops as soon as the text has six characters. For example, 4512 becomes
        	// "004512". Values already six or more characters long are not changed.
        	while (len < 6){
        		
        		val = "0" + val;
        		
        		len = val.length();
        	}
        	
        	// "004512" becomes "0-04-512". A seven-character value such as "1234567" skips this
        	// branch and is shown as is.
        	if (len == 6){
        		
        		val = val.substring(0, 1) + "-" + val.substring(1, 3) + "-" + val.substring(3, 6);
        	}

        	setText(val);
        }

        // Returns the shared label whose text was just set.
        return getLabel();
    }
}
