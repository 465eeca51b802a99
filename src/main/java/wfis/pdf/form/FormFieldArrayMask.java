/*
 * Shows a grid of edit fields as one form item, both on screen and in PDF: a header label, a row
 * of column headers, then for each line a row label and one mask item per column header. The
 * header, column headers, line headers, column numbers and column widths must be set, and setModel
 * called, before build creates the mask items. loadValue, clear, isEmpty and layout then walk the
 * grid that build made. The pdf methods rebuild the same layout as a nested PdfFormTable from the
 * mask fields of those items.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * In addition to FormFieldArray, it is possible to specify different IMaskItems for each column.
 */
final class FormFieldArrayMask extends FormField implements IFormItem
{
	/**
	 * Model set by setModel and used both to create the mask items in build and to look up edit
	 * descriptions in pdf.
	 */
	private IDataModel myModel;
	
	private Form myForm;
	
	private String header;
	
	private String [] columnHeader;
	
	private String [] line;
	
	/**
	 * Model column number for each cell, indexed by line then column header; a -1 in the first
	 * column of a line makes pdf leave that whole line out.
	 */
	private int [][] column;
	
	/**
	 * Column widths of the inner PDF table.
	 */
	private float [] columnWidth;
	
	/**
	 * Created by build; until then it is null, so loadValue, clear, isEmpty and layout need build
	 * to have run first.
	 */
	private IMaskItem [][] maskItem;
	
	public FormFieldArrayMask (IFormOptions options)
	{
		super (options);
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
		// The column argument is ignored, because each cell takes its own model column from the
		// column array.
		myModel = model;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void loadValue (int row)
	{
		for (int i = 0; i < line.length; i++)
		{
			for (int k = 0; k < columnHeader.length; k++)
			{
				maskItem [i][k].loadValue (row);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear ()
	{
		for (int i = 0; i < line.length; i++)
		{
			for (int k = 0; k < columnHeader.length; k++)
			{
				maskItem [i][k].clearValue ();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty (int row)
	{
		// Stops at the first cell that holds a value; with no lines or no column headers the grid
		// counts as empty.
		for (int i = 0; i < line.length; i++)
		{
			for (int k = 0; k < columnHeader.length; k++)
			{
				if (!maskItem [i][k].isEmpty (row))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getRows ()
	{
		// The whole grid takes up one row of the enclosing form.
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public void build ()
	{
		myForm = new Form (myOptions, 0, 0);
		// One column for row labels plus one per column header, so three column headers give four
		// columns.
		myForm.setColumns (1 + columnHeader.length);

		FormLabel headLabel = new FormLabel (header);
		headLabel.setInsets (new Insets (2, 0, 2, 0));
		headLabel.setAnchor (GridBagConstraints.WEST);
		// The header takes the first cell of the top row, and the column header labels fill the
		// rest of that row.
		headLabel.layout (myForm, null);

		for (String element: columnHeader)
		{
			FormLabel label = new FormLabel (element);
			Insets ins = new Insets (0, 0, 0, 0);
			label.setInsets (ins);
			label.setAnchor (GridBagConstraints.CENTER);
			label.layout (myForm, null);
		}

		maskItem = new IMaskItem [line.length][columnHeader.length];
		
		for (int i = 0; i < line.length; i++)
		{
			for (int k = 0; k < columnHeader.length; k++)
			{
                IDataPanel.Mode type           = myOptions.getFormMode ();
				boolean        allNew          = myOptions.getAllNew ();
                boolean []     modified        = myOptions.getModified ();
                ISelectDialogPanel panel           = myOptions.getSelectDialogPanel ();
                
                // The item kind comes from the form mode and the model column; it may be an
                // EmptyMaskItem, which the code below draws differently.
                maskItem [i][k] = SimpleCnfMask.makeMaskItem (type, myModel, column [i][k], allNew, modified, panel);
                maskItem [i][k].setModel (myModel, column [i][k]);
                maskItem [i][k].getField ().setBorder (XCNFSettings.getInstance().getFieldBorder ());
			}

			// The row label is tied to the first item of the line.
			FormLabel label = new FormLabel (maskItem [i][0], line [i]);
			// Over an EmptyMaskItem the label takes the form background so it blends in.
			if (maskItem [i][0] instanceof EmptyMaskItem)
			{
				label.getComponent ().setBackground (myForm.getBackground ());
			}
			
			label.setInsets (new Insets (2, 12, 2, 0));
			label.setAnchor (GridBagConstraints.EAST);
			label.layout (myForm, null);

			for (int k = 0; k < columnHeader.length; k++)
			{
				// The constraints are set again before every field, so each cell gets fill BOTH, a
				// centre anchor and a horizontal weight of 1.
				myForm.setFill (GridBagConstraints.BOTH);
				myForm.setAnchor (GridBagConstraints.CENTER);
				myForm.setWeights (1.0, 0.0);
				myForm.setInsets (new Insets (2, 6, 2, 6));
				
				JComponent field = maskItem [i][k].getField ();
				if (maskItem [i][k] instanceof EmptyMaskItem)
				{
					field.setBackground (myForm.getBackground ());
					// An empty item gets the form background and an empty 6-pixel border in place
					// of the field border set above.
					field.setBorder (BorderFactory.createEmptyBorder (6, 6, 6, 6));
				}

				myForm.setItem (field, 1, 1);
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
		// The grid is printed as a single cell spanning one column.
		pdf (formTable, 1, 1);
	}

	/**
	 * {@inheritDoc}
	 */
	public void pdf (PdfFormTable formTable, int rows, int columns) throws IOException
	{
		PdfFormTable innerTable = new PdfFormTable (columnWidth);
		innerTable.setParams (myOptions.getPdfParams ());
		innerTable.setFontSize (myOptions.getFontSize ());
		innerTable.setBackground (Form.COLOR);
		
		FormLabel headerLabel = new FormLabel (header);
		headerLabel.setInsets (new Insets (6, 6, 6, 0));
		headerLabel.setAnchor (GridBagConstraints.WEST);
		headerLabel.setBackground (Form.COLOR);
		headerLabel.pdf (innerTable);

		for (String element: columnHeader)
		{
			FormLabel label = new FormLabel (element);
			Insets ins = new Insets (0, 0, 0, 0);
			label.setInsets (ins);
			label.setAnchor (GridBagConstraints.CENTER);
			label.setBackground (Form.COLOR);
			label.pdf (innerTable);
		}

		for (int i = 0; i < line.length; i++)
		{
			// Lines whose first model column is -1 get no label, fields or separator in the PDF.
			if (column [i][0] != -1)
			{
				EditDesc editDesc = myModel.getEditDesc (column [i][0]);
				// A line with a null header falls back to the mask label of the model column in
				// its first cell.
				String text = (line [i] != null) ? line [i] : editDesc.maskLabel;
				FormLabel label = new FormLabel (text);
				label.setInsets (new Insets (0, 0, 0, 0));
				label.setAnchor (GridBagConstraints.EAST);
				label.setBackground (Form.COLOR);
				label.pdf (innerTable);

				for (int k = 0; k < columnHeader.length; k++)
				{
                	IMaskField maskField  = this.maskItem [i][k].getMaskField ();
                	FormField formField = new FormField (myOptions, maskField);
	                // The row is copied from the mask field so the wrapping FormField prints the
	                // value of the same row.
	                formField.myRow = maskField.getRow ();
					formField.pdf (innerTable);
				}
				
				// Puts a separator after every printed line except the last line index.
				if (i < line.length - 1)
				{
					new FormSeparator (2, Form.COLOR).pdf (innerTable);
				}
			}
		}
		
		configurePdf (formTable);
		// The nested table goes into the outer table as one entry spanning the given number of
		// columns.
		formTable.addTable (innerTable, columns);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void configurePdf (PdfFormTable formTable)
	{
		// The outer cell gets no border, centred alignment and 4-point left and right padding.
		formTable.setBorder (false, false, false, false);
		formTable.convertAlignment (GridBagConstraints.CENTER);
		formTable.setCellPadding (0.0f, 4.0f, 0.0f, 4.0f);
	}
	
	/**
	 * Sets the header.
	 * 
	 * @param header the header
	 */
	public void setHeader (String header)
	{
		this.header = header;
	}

	/**
	 * Sets the column headers.
	 * 
	 * @param columnHeader the column headers
	 */
	public void setColumnHeader (String [] columnHeader)
	{
		this.columnHeader = columnHeader; 
	}
	
	/**
	 * Sets the line headers.
	 * 
	 * @param line the line headers
	 */
	public void setLine (String [] line)
	{
		this.line = line;
	}
	
	/**
	 * Sets the column numbers corresponding to the line headers.
	 * 
	 * @param column the column numbers
	 */
	public void setColumn (int [][] column)
	{
		this.column = column;
	}
	
	/**
	 * Sets the column width (PDF).
	 * 
	 * @param columnWidth the column width
	 */
	public void setColumnWidth (float [] columnWidth)
	{
		this.columnWidth = columnWidth; 
	}

	/**
	 * {@inheritDoc}
	 */
	public int layout (Form form, int count, List<IMaskItem> maskItemList)
	{
		form.setFill (GridBagConstraints.BOTH);
		form.setAnchor (GridBagConstraints.CENTER);
		form.setWeights (1.0, 0.0);
		form.setInsets (new Insets (0, 16, 0, 8));
		// The whole grid form is placed as one item spanning myColumns columns of the outer form.
		form.setItem (myForm, 1, myColumns);

		for (int i = 0; i < line.length; i++)
		{
			for (int k = 0; k < columnHeader.length; k++)
			{
				// Items are added line by line, each line left to right, so the caller can handle
				// them like any other mask item.
				maskItemList.add (maskItem [i][k]);
			}
		}
		
		// The grid counts as a single item.
		return count + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	public int pdf (PdfFormTable formTable, int count) throws IOException
	{
		// Returns count moved on by myColumns, so count 4 with myColumns 3 gives 7.
		pdf (formTable, 2, myColumns);
		
		return count + myColumns;
	}
}
