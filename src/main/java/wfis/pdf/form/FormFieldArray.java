/*
 * Shows one or more integer key columns of a data model as a grid of buttons. Each model column is
 * a row, each key-list entry is a button column, and the key texts form the header. build must run
 * before getComponent, loadValue, clear, actionPerformed or pdf can be used, because it creates
 * the inner Form and the ClickPanel grid. build also picks single choice (radio buttons, the value
 * equals one key) or multiple choice (checkboxes, the value is the bitwise OR of the selected
 * keys) from the first column's edit description. Button clicks write back to the last loaded row,
 * and pdf redraws the grid as a bordered table nested inside the outer form table.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;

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
 * Group of Radio Buttons or Check boxes.
 * 
 */
final class FormFieldArray extends FormFieldInternalWidth implements ActionListener {
    /**
     * setModel can replace the model, but the column indexes found in the constructor are kept.
     */
    private IDataModel myModel;
    private int[] myColumn;
    /**
     * This is the number of key-list entries, that is, buttons per row; it is set by buildChoice.
     */
    private int myCols;
    private Keylist myKeylist;
    /**
     * The inner form is null until build runs and serves as this field's component.
     */
    private Form myForm;
    private final Insets myIns = new Insets( 0, 0, 0, 0 );
    /**
     * The first index follows myColumn and the second follows the row order of the key list.
     */
    private ClickPanel[][] myClickPanel; // [Column][Value]
    /**
     * A re-entry guard: action events that arrive while one is being handled are ignored.
     */
    private boolean performing;
    /**
     * buildMultipleChoice sets this to false, and loadValue uses it to choose how values map to
     * buttons.
     */
    private boolean singleChoice = true;

    /**
     * create a new field object
     * 
     * @param options
     *            options used for printing
     * @param columnName
     *            names of the key columns
     * @param model
     *            the model
     */
    public FormFieldArray( IFormOptions options, String[] columnName, IDataModel model ) {
        super( options );
        setColumns( columnName, model );
    }

    /**
     * This private overload resolves each column name to a model index once, in constructor order.
     */
    private void setColumns( String[] columnName, IDataModel model ) {
        myModel = model;
        myColumn = new int[columnName.length];
        for (int i = 0; i < myColumn.length; i++)
            myColumn[i] = myModel.findColumn( columnName[i] );
    }

    @Override
    public JComponent getComponent() {
        return myForm;
    }

    @Override
    public void setModel( IDataModel model, int column ) {
        // The column argument is ignored, because this field covers several columns.
        myModel = model;
    }

    @Override
    public void loadValue( int row ) {
        for (int i = 0; i < myColumn.length; i++) {
            // Editability is taken per cell, so each row of buttons can be locked on its own.
            boolean editable = myModel.isCellEditable( row, myColumn[i] );
            for (int k = 0; k < myCols; ++k)
                myClickPanel[i][k].setEditable( editable );
            Integer value = (Integer) myModel.getValueAt( row, myColumn[i] );
            if (singleChoice)
                loadValue( value, i );
            else
                loadValueMultipleChoice( value, i );
        }
        myRow = row;
    }

    private void loadValue( Integer value, int column ) {
        // Only the button whose key equals the value is selected; a null value selects none, so
        // the 0 default never matches.
        int iValue = (value != null) ? value.intValue() : 0;
        boolean selected;
        for (int k = 0; k < myCols; ++k) {
            selected = value != null && myClickPanel[column][k].getKey().intValue() == iValue;
            myClickPanel[column][k].setSelected( selected );
        }
    }

    private void loadValueMultipleChoice( Integer value, int column ) {
        int iValue = (value != null) ? value.intValue() : 0;
        boolean selected;
        for (int k = 0; k < myCols; ++k) {
            Integer cbKey = myClickPanel[column][k].getKey();
            int cbValue = cbKey.intValue();
            // Bit test: with keys 1, 2 and 4 and a value of 5, the buttons for 1 and 4 are
            // selected, and null or 0 selects none.
            selected = value != null && (cbValue & iValue) != 0;
            myClickPanel[column][k].setSelected( selected );
        }
    }

    private void setEditable( boolean flag ) {
        for (int i = 0; i < myColumn.length; i++)
            for (int k = 0; k < myCols; ++k)
                myClickPanel[i][k].setEditable( flag );
    }

    @Override
    public void actionPerformed( ActionEvent evt ) {
        if (performing)
            return;
        performing = true;
        // If an open cell editor cannot stop, the click is dropped without touching the model.
        if (!EditorControl.stopEditing()) {
            performing = false;
            return;
        }
        JToggleButton src = (JToggleButton) evt.getSource();
        if (evt.getSource() instanceof JRadioButton) {
            for (int i = 0; i < myColumn.length; i++)
                for (int k = 0; k < myCols; ++k) {
                    // Only the row that owns the clicked button changes; a deselected radio button
                    // stores null.
                    if (src == myClickPanel[i][k].getButtonComponent()) {
                        Integer value = myClickPanel[i][k].isSelected() ? myClickPanel[i][k].getKey() : null;
                        // Reselecting only the matching key clears the row's other radio buttons.
                        loadValue( value, i );
                        myModel.setValueAt( value, myRow, myColumn[i] );
                    }
                }
        } else {
            // In checkbox mode every row is rebuilt from its selected keys and written back. For
            // example, selected keys 1 and 4 store 5, and no selection stores 0 rather than null.
            for (int i = 0; i < myColumn.length; i++) {
                int bitmask = 0;
                for (int k = 0; k < myCols; ++k) {
                    Integer value = myClickPanel[i][k].isSelected() ? myClickPanel[i][k].getKey() : null;
                    if (value != null) {
                        bitmask |= value.intValue();
                    }
                }
                Integer value = bitmask;
                loadValueMultipleChoice( value, i );
                myModel.setValueAt( value, myRow, myColumn[i] );
            }
        }
        performing = false;
    }

    @Override
    public void clear() {
        for (int i = 0; i < myColumn.length; i++)
            for (int k = 0; k < myCols; ++k)
                myClickPanel[i][k].setSelected( false );
        // Editing stays disabled until the next loadValue restores it cell by cell.
        setEditable( false );
    }

    @Override
    public boolean isEmpty( int row ) {
        // Always reports non-empty, whatever the row's values.
        return false;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public void build() {
        myForm = new Form( myOptions, 0, 0 );
        myForm.setBackground( myOptions.getFieldBg() );
        myForm.setBorder( myOptions.getFieldBorder() );
        // The first column's edit description decides the mode for all rows. Anything that is not
        // multiple choice is cast to ColumnDescKeylist.
        EditDesc editDesc = myModel.getEditDesc( myColumn[0] );
        if ((Object) editDesc instanceof ColumnDescMultipleChoice)
            buildMultipleChoice( (ColumnDescMultipleChoice) (Object) editDesc );
        else
            buildSingleChoice( (ColumnDescKeylist) (Object) editDesc );
    }

    private void buildMultipleChoice( ColumnDescMultipleChoice tableColumn ) {
        Keylist keylist = tableColumn.getKeylist();
        singleChoice = false;
        buildChoice( keylist, true );
    }

    private void buildSingleChoice( ColumnDescKeylist tableColumn ) {
        buildChoice( tableColumn.getKeyList(), false );
    }

    private void buildChoice( Keylist keylist, boolean isMltpl ) {
        myKeylist = keylist;
        ViewModel klm = keylist.getBaseModel();
        int keyColumn = keylist.getKeyIndex();
        myCols = klm.getRowCount();
        // One label column plus one button column per key-list entry.
        myForm.setColumns( 1 + myCols );
        FormLabel label;
        // A blank corner cell comes before the header labels that hold the key texts.
        label = new FormLabel( " " );
        label.setInsets( myInsets );
        label.setAnchor( GridBagConstraints.WEST );
        label.layout( myForm, null );
        for (int k = 0; k < myCols; ++k) {
            Integer key = (Integer) klm.getValueAt( k, keyColumn );
            String value = (String) keylist.getValue( key );
            label = new FormLabel( value );
            label.setInsets( myIns );
            label.setAnchor( GridBagConstraints.CENTER );
            label.layout( myForm, null );
        }
        IDataPanel.Mode type = myOptions.getFormMode();
        boolean allNew = myOptions.getAllNew();
        boolean[] modified = myOptions.getModified();
        ISelectDialogPanel sdp = myOptions.getSelectDialogPanel();
        myClickPanel = new ClickPanel[myColumn.length][myCols];
        for (int i = 0; i < myColumn.length; i++) {
            for (int k = 0; k < myCols; ++k) {
                Integer key = (Integer) klm.getValueAt( k, keyColumn );
                // Multiple choice uses checkboxes, and single choice uses radio buttons.
                JToggleButton jrb = isMltpl ? new JCheckBox() : new JRadioButton();
                myClickPanel[i][k] = new ClickPanel( myOptions, jrb );
                myClickPanel[i][k].setAnchor( GridBagConstraints.CENTER );
                myClickPanel[i][k].setKey( key );
                myClickPanel[i][k].addActionListener( this );
            }
            // The first mask item only supplies the default mask field. That field is wrapped in a
            // FormFieldRow with this row's panels, and a second item is built around the wrapper
            // to make the row label.
            IMaskItem item = SimpleCnfMask.makeMaskItem( type, myModel, myColumn[i], allNew, modified, sdp );
            item.setModel( myModel, myColumn[i] );
            IMaskField field = item.getMaskField();
            field = new FormFieldRow( field, myClickPanel[i] );
            item = SimpleCnfMask.makeMaskItem( type, myModel, myColumn[i], field, allNew, modified, sdp );
            item.setModel( myModel, myColumn[i] );
            label = new FormLabel( item );
            label.setInsets( myInsets );
            label.setAnchor( GridBagConstraints.WEST );
            label.layout( myForm, null );
            for (int k = 0; k < myCols; ++k) {
                myClickPanel[i][k].layout( myForm );
            }
        }
    }

    @Override
    public int getLabelAnchor() {
        return GridBagConstraints.NORTHEAST;
    }

    @Override
    public void pdf( PdfFormTable formTable ) throws IOException {
        this.pdf( formTable, 1, 1 );
    }

    @Override
    public void pdf( PdfFormTable formTable, int rows, int columns ) throws IOException {
        // One width per form column: column 0 gets internalWidths[0] and the rest get
        // internalWidths[1]. For example, {3, 1} with three keys gives {3, 1, 1, 1}; with only one
        // entry the other columns stay 0.
        float[] width = new float[myForm.getColumns()];
        if (internalWidths.length > 1)
            Arrays.fill( width, internalWidths[1] );
        width[0] = internalWidths[0];
        PdfFormTable table = new PdfFormTable( width );
        table.setFontSize( myOptions.getFontSize() );
        table.setBackground( Color.WHITE );
        ViewModel klm = myKeylist.getBaseModel();
        int keyColumn = myKeylist.getKeyIndex();
        FormLabel label;
        label = new FormLabel( " " );
        label.setInsets( myInsets );
        label.setAnchor( GridBagConstraints.WEST );
        label.setBackground( Color.WHITE );
        label.pdf( table );
        // The column count comes from the key list again, matching the layout that buildChoice
        // made.
        int cols = klm.getRowCount();
        for (int k = 0; k < cols; ++k) {
            Integer key = (Integer) klm.getValueAt( k, keyColumn );
            String value = (String) myKeylist.getValue( key );
            label = new FormLabel( value );
            label.setInsets( myIns );
            label.setAnchor( GridBagConstraints.CENTER );
            label.setBackground( Color.WHITE );
            label.pdf( table );
        }
        for (int i = 0; i < myColumn.length; i++) {
            EditDesc desc = myModel.getEditDesc( myColumn[i] );
            label = new FormLabel( desc.columnLabel );
            label.setInsets( myInsets );
            label.setAnchor( GridBagConstraints.WEST );
            label.setBackground( Color.WHITE );
            label.pdf( table );
            for (int k = 0; k < cols; ++k) {
                // The same stored value of the last loaded row is handed to every panel in the
                // row, with padding 4 and 2.
                Integer bits = (Integer) myModel.getValueAt( myRow, myColumn[i] );
                myClickPanel[i][k].pdf( table, bits, (float) 4.0, (float) 2.0 );
            }
        }
        // A one-column wrapper gives the grid a full border, centred content, 1-point padding and
        // the field background.
        PdfFormTable innerTable = new PdfFormTable( new float[] { 1.0f } );
        innerTable.setFontSize( myOptions.getFontSize() );
        innerTable.setBorder( true, true, true, true );
        innerTable.convertAlignment( GridBagConstraints.CENTER ); // vertical and horizontal centered
        innerTable.setCellPadding( 1, 1, 1, 1 );
        innerTable.setBackground( myOptions.getFieldBg() );
        innerTable.addTable( table, 1 );
        this.configurePdf( formTable );
        formTable.addTable( innerTable, columns ); // write inner table into surrounding form table
    }

    @Override
    protected void configurePdf( PdfFormTable formTable ) {
        formTable.setBorder( false, false, false, false );
        formTable.convertAlignment( GridBagConstraints.CENTER );
        formTable.setCellPadding( 0, 6, 0, 4 );
    }
}
