/*
 * Shows one row per keylist element and one column per named model column, with a toggle button in
 * each cell that carries that row's key. The constructor turns column names into model indexes.
 * build then checks the edit description of the first column to choose radio buttons with single
 * keys or check boxes with OR-combined keys for every column. loadValue pushes the model values of
 * a row into the buttons and remembers the row. actionPerformed writes button states back to that
 * row, and pdf prints the keylist labels with the model values of that same row.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;
import xcnf.core.view.model.ViewModel;

/**
 * A form field with {@code myAttributeIndex.length} columns and elements of a keylist as rows.
 * 
 * <p>The data model value of each column is either stored as a key which the user chooses with radio buttons,
 * or, if the {@code ColumnDesc} for the data model is of type {@code ColumnDescMultipleChoice}, as the bitwise
 * combination of the keys of all checked boxes.</p>
 * 
 * <p>For each row, a label with the keylist text is inserted in the first column.</p>
 */
final class FormFieldArrayReverse extends FormFieldInternalWidth implements ActionListener
{
	/**
	 * One Insets instance shared by every column header label.
	 */
	private static final Insets DEFAULT_INSETS = new Insets (0, 0, 0, 0);
	
	/**
	 * Data model
	 */
	private IDataModel myModel;

	/**
	 * Columns to be displayed
	 */
	private int [] myAttributeIndex;
	
	/**
	 * Number of keylist elements
     */
	private int myNumberOfKeylistElements;
	
	/**
	 * Set by build. pdf reads the row labels and keys from it again, so pdf needs build first.
	 */
	private Keylist myKeylist;
	
	/**
	 * {@link Form} that is built.
	 */
	private Form myForm;
	
	/**
	 * Click panels for {@code myAttributeIndex.length} columns and {@code myNumberOfKeylistElements} rows.
	 */
	private ClickPanel [][] clickPanels;

	/**
	 * Set while actionPerformed runs, so that any action arriving during that time is ignored.
	 */
	private boolean performing;
	
	/**
	 * Stays true unless build finds a ColumnDescMultipleChoice, and that choice applies to all
	 * columns.
	 */
	private boolean singleChoice = true;
	
	/**
	 * Creates a new instance.
	 * 
     * @param options Options
     * @param columnName Names of data model columns the Form contains field of  
	 */
	public FormFieldArrayReverse (IFormOptions options, String [] columnName, IDataModel dataModel)
	{
        super (options);

        setColumns (columnName, dataModel);
	}

	private void setColumns (String [] columnName, IDataModel dataModel)
	{
        this.myModel = dataModel;
        
        myAttributeIndex = new int [columnName.length];
        for (int i = 0; i < myAttributeIndex.length; i++)
        {
            // The index from findColumn is stored as returned, with no check.
            myAttributeIndex [i] = myModel.findColumn (columnName [i]);
        }
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JComponent getComponent ()
	{
		return myForm;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setModel (IDataModel model, int column)
	{
		// The column argument is ignored, because the columns come from the names given to the
		// constructor.
		this.myModel = model;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void loadValue (int row)
	{
		for (int i = 0; i < myAttributeIndex.length; i++)
		{
			// Editability is read for each model cell of this row and applied to that whole column
			// of buttons.
			boolean editable = myModel.isCellEditable (row, myAttributeIndex [i]);
			for (int k = 0; k < myNumberOfKeylistElements; k++)
			{
				clickPanels [k][i].setEditable (editable);
			}
			Integer value = (Integer) myModel.getValueAt (row, myAttributeIndex [i]);
			
			if (singleChoice)
			{
				loadValue (value, i);
			}
			else
			{
				loadValueMultipleChoice (value, i);
			}
		}

		// Remembered so that actionPerformed writes to, and pdf prints from, the row last loaded.
		this.myRow = row;
	}

	private void loadValue (Integer value, int column)
	{
		// A null value selects nothing, because the test below also requires a non-null value.
		int intValue = (value != null) ? value.intValue () : 0;
		
		for (int k = 0; k < myNumberOfKeylistElements; k++)
		{
			// Requires an exact key match. For example, value 3 selects only the button whose key
			// is 3.
			boolean selected = (value != null) && (clickPanels [k][column].getKey ().intValue () == intValue);
			clickPanels [k][column].setSelected (selected);
		}
	}
	
	private void loadValueMultipleChoice (Integer value, int column)
	{
		int intValue = (value != null) ? value.intValue () : 0;
		
		for (int k = 0; k < myNumberOfKeylistElements; k++)
		{
			// A button is selected when its key shares a bit with the value. For example, 5
			// (binary 101) selects keys 1 and 4 but not 2, and a key of 0 is never selected.
			boolean selected = (value != null) && ((clickPanels [k][column].getKey ().intValue () & intValue) != 0);
			clickPanels [k][column].setSelected (selected);
		}
	}
	
	private void setEditable (boolean editable)
	{
		for (int k = 0; k < myNumberOfKeylistElements; k++)
		{
			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				clickPanels [k][i].setEditable (editable);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed (ActionEvent evt)
	{
		if (performing)
		{
			return;
		}

		performing = true;
		
		// If the active editor refuses to stop, the click is dropped and the guard is released so
		// the next action is handled.
		if (! EditorControl.stopEditing ())
		{
			performing = false;
			return;
		}
		
		// The source is cast to a toggle button, which holds for the buttons that build creates.
		JToggleButton srcButton = (JToggleButton) evt.getSource ();
		
		if (evt.getSource () instanceof JRadioButton)
		{
			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				for (int k = 0; k < myNumberOfKeylistElements; k++)
				{
					if (srcButton == clickPanels [k][i].getButtonComponent ())
					{
						
						// The clicked radio's key is stored when it is selected, or null
						// otherwise. loadValue then syncs the column so at most one radio stays
						// on.
						Integer value = clickPanels [k][i].isSelected () ? clickPanels [k][i].getKey () : null;
						loadValue (value, i);
						
						myModel.setValueAt (value, myRow, myAttributeIndex [i]);
					}
				}
			}
		}
		else
		{
			
			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				// With check boxes, every column is recomputed from the keys of its checked boxes.
				// For example, checked keys 1 and 4 store 5, and no checked box stores 0, not
				// null.
				int resultValue = 0;
				
				for (int k = 0; k < myNumberOfKeylistElements; k++)
				{
					Integer value = clickPanels [k][i].isSelected () ? clickPanels [k][i].getKey () : null;

					if (value != null)
					{
						resultValue |= value.intValue ();
					}
				}

				Integer value = Integer.valueOf (resultValue);
				// Reapplies the combined value so the boxes show exactly what is stored.
				loadValueMultipleChoice (value, i);
				
				myModel.setValueAt (value, myRow, myAttributeIndex [i]);
			}
		}

		performing = false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear ()
	{
		for (int k = 0; k < myNumberOfKeylistElements; k++)
		{
			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				clickPanels [k][i].setSelected (false);
			}
		}
		
		// Disables every button as well. loadValue re-enables them column by column.
		setEditable (false);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty (int row)
	{
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getRows ()
	{
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public void build ()
	{
		myForm = new Form (myOptions, 0, 0);
		myForm.setBackground (myOptions.getFieldBg ());
		myForm.setBorder (myOptions.getFieldBorder ());
		
        // Only the first column's edit description decides the kind, so myAttributeIndex must not
        // be empty. Any description that is not multiple choice is cast to ColumnDescKeylist.
        EditDesc editDesc = myModel.getEditDesc (myAttributeIndex [0]);
        
        if (editDesc instanceof ColumnDescMultipleChoice)
        {
        	buildMultipleChoice ((ColumnDescMultipleChoice) editDesc);
        }
        else
        {
        	buildSingleChoice ((ColumnDescKeylist) editDesc);
        }
	}
	
	private void buildMultipleChoice (ColumnDescMultipleChoice columnDesc)
	{
		singleChoice = false;
		buildChoice (columnDesc.getKeylist (), true);
	}
	
	private void buildSingleChoice (ColumnDescKeylist columnDesc)
	{
		buildChoice (columnDesc.getKeyList (), false);
	}
	
	private void buildChoice (Keylist keylist, boolean multipleChoice)
	{
		myKeylist = keylist;
		
		// The number of rows in the keylist's base model sets the number of grid rows.
		ViewModel keylistModel = keylist.getBaseModel ();
		int keyIndex = keylist.getKeyIndex ();
		myNumberOfKeylistElements = keylistModel.getRowCount ();

		// One column holds the keylist labels, plus one column per model column.
		myForm.setColumns (1 + myAttributeIndex.length);
		
		// A blank label fills the cell above the keylist labels.
		FormLabel headerLabel = new FormLabel (" ");
		headerLabel.setInsets (myInsets);
		headerLabel.setAnchor (GridBagConstraints.WEST);
		headerLabel.layout (myForm, null);

		for (int element: myAttributeIndex)
		{
			String text = myModel.getEditDesc (element).maskLabel;
			FormLabel label = new FormLabel (text);
			label.setInsets (DEFAULT_INSETS);
			label.setAnchor (GridBagConstraints.CENTER);
			label.layout (myForm, null);
		}

        IDataPanel.Mode type           = myOptions.getFormMode ();
		boolean        allNew          = myOptions.getAllNew ();
        boolean []     modified        = myOptions.getModified ();
        ISelectDialogPanel panel           = myOptions.getSelectDialogPanel ();
		
        clickPanels = new ClickPanel [myNumberOfKeylistElements][myAttributeIndex.length];
        for (int k = 0; k < myNumberOfKeylistElements; k++)
        {
			for (int i = 0; i < myAttributeIndex.length; i++)
			{
		        // Every button in row k carries the same key, read from row k of the keylist.
		        Integer key            = (Integer) keylistModel.getValueAt (k, keyIndex);
		        
		        JToggleButton button;
		        if (multipleChoice)
		        {
		        	button = new JCheckBox ();
		        }
		        else
		        {
		        	button = new JRadioButton ();
		        }
		        
		        clickPanels [k][i] = new ClickPanel (myOptions, button);
				clickPanels [k][i].setAnchor (GridBagConstraints.CENTER);
		        clickPanels [k][i].setKey (key);
		        // All buttons report to actionPerformed here.
		        clickPanels [k][i].addActionListener (this);
			}
        }
        
        for (int i = 0; i < myAttributeIndex.length; i++)
        {
        	// For each column, the column's buttons are wrapped together with the mask field of a
        	// first mask item into a FormFieldRow, and a second mask item is made on that field.
        	// This step is skipped when the keylist is empty.
        	if (myNumberOfKeylistElements > 0)
        	{
                IMaskItem maskItem = SimpleCnfMask.makeMaskItem (type, myModel, myAttributeIndex [i], allNew, modified, panel);
                maskItem.setModel (myModel, myAttributeIndex [i]);

                ClickPanel [] columnPanels = new ClickPanel [myNumberOfKeylistElements];
                for (int k = 0; k < myNumberOfKeylistElements; k++)
                {
                    columnPanels [k] = clickPanels [k][i];
                }

                IMaskField maskField = new FormFieldRow (maskItem.getMaskField (), columnPanels);

                maskItem = SimpleCnfMask.makeMaskItem (type, myModel, myAttributeIndex [i], maskField, allNew, modified, panel);
                maskItem.setModel (myModel, myAttributeIndex [i]);
        	}
        }
        
        for (int k = 0; k < myNumberOfKeylistElements; k++)
        {
	        Integer key  = (Integer) keylistModel.getValueAt (k, keyIndex);
	        // The row label is the keylist text for the key.
	        String  text = (String) keylist.getValue (key);

			FormLabel label = new FormLabel (text);
			label.setInsets (myInsets);
			label.setAnchor (GridBagConstraints.WEST);
			label.layout (myForm, null);

			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				// The buttons follow the label in the same grid row.
				clickPanels [k][i].layout (myForm);
			}
        }
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getLabelAnchor ()
	{
		return GridBagConstraints.NORTHEAST;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void pdf (PdfFormTable formTable) throws IOException
	{
		pdf (formTable, 1, 1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void pdf (PdfFormTable formTable, int rows, int columns) throws IOException
	{
		// The label column takes internalWidths[0] and every model column takes internalWidths[1].
		// For example, three model columns give four widths.
		float [] width = new float [myForm.getColumns ()];
		
		width [0] = internalWidths [0];
		for (int i = 1; i < width.length; i++)
		{
			width [i] = internalWidths [1];
		}
		
		PdfFormTable innerTable = new PdfFormTable (width);
		innerTable.setFontSize (myOptions.getFontSize ());
		innerTable.setBackground (Color.WHITE);
		
		ViewModel keylistModel = myKeylist.getBaseModel ();
        int       keyIndex     = myKeylist.getKeyIndex ();
        // The keylist is read again at print time, and its row count indexes clickPanels, so it
        // must not exceed the rows created in build.
        int       numOfRows    = keylistModel.getRowCount ();

		FormLabel headerLabel = new FormLabel (" ");
		headerLabel.setInsets (myInsets);
		headerLabel.setAnchor (GridBagConstraints.WEST);
		headerLabel.setBackground (Color.WHITE);
		headerLabel.pdf (innerTable);

		for (int element: myAttributeIndex)
		{
			String text = myModel.getEditDesc (element).maskLabel;
			FormLabel label = new FormLabel (text);
			label.setInsets (DEFAULT_INSETS);
			label.setAnchor (GridBagConstraints.CENTER);
			label.setBackground (Color.WHITE);
			label.pdf (innerTable);
		}
		
        for (int k = 0; k < numOfRows; k++)
        {
	        Integer key = (Integer) keylistModel.getValueAt (k, keyIndex);
	        String text = (String) myKeylist.getValue (key);

			FormLabel label = new FormLabel (text);
			label.setInsets (myInsets);
			label.setAnchor (GridBagConstraints.WEST);
			label.setBackground (Color.WHITE);
			label.pdf (innerTable);

			for (int i = 0; i < myAttributeIndex.length; i++)
			{
				// Printed from the model value of myRow, not from the current button state.
				Integer value = (Integer) myModel.getValueAt (myRow, myAttributeIndex [i]);
				clickPanels [k][i].pdf (innerTable, value, 4.0f, 2.0f);
			}
        }

		// A one-column wrapper draws a border and the field background around the grid.
		PdfFormTable innerTableWrapper = new PdfFormTable (new float [] {1.0f});
		innerTableWrapper.setFontSize (myOptions.getFontSize ());
		innerTableWrapper.setBorder (true, true, true, true);
		innerTableWrapper.convertAlignment (GridBagConstraints.CENTER);
		innerTableWrapper.setCellPadding (1.0f, 1.0f, 1.0f, 1.0f);
		innerTableWrapper.setBackground (myOptions.getFieldBg ());
		innerTableWrapper.addTable (innerTable, 1);

		// The outer table is configured before the wrapper is added to it.
		configurePdf (formTable);
		formTable.addTable (innerTableWrapper, columns);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void configurePdf (PdfFormTable formTable)
	{
		formTable.setBorder (false, false, false, false);
		formTable.convertAlignment (GridBagConstraints.CENTER);
		formTable.setCellPadding (0.0f, 6.0f, 0.0f, 4.0f);
	}
}
