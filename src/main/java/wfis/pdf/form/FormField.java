/*
 * Wraps one mask field so it can be placed on a Swing grid-bag form and printed into a PDF form
 * table. The constructor styles the field's component and shrinks its preferred width so the grid
 * decides how wide it is. layout applies the form constraints and a border, then reserves the
 * cell, filling extra rows with blank labels for multi-row fields. loadValue remembers the row
 * that pdf later reads from the view model. Boolean columns print as "ja"/"nein" text or as a
 * drawn checkbox, depending on the options; other columns print their rendered text as a field or
 * a multi-row area.
 */
package wfis.pdf.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.column.EditField;
import xcnf.core.view.model.ViewModel;

/**
 * A form field wrapping a mask field, laid out in a Swing form and written to a PDF table.
 * 
 */
public class FormField implements IFormField {
    /**
     * Top and bottom padding are shared by the Swing insets and the PDF cell padding.
     */
    private static final int TOP_PAD = 0;
    private static final int BOTTOM_PAD = 0;

    protected IFormOptions myOptions;
    protected IMaskField myMaskField;
    protected int myRow;
    protected Insets myInsets = new Insets(TOP_PAD, 6, BOTTOM_PAD, 6);
    /**
     * -1 means unset, and configurePdf then falls back to a right padding of 4.
     */
    private int myRightPad = -1;
    private int myLeftPad = 6;
    protected int myColumns = 1;
    /**
     * -1 means no explicit row count; getRows then uses the mask field's line count.
     */
    private int myRows = -1;

    protected FormField( IFormOptions options ) {
        myOptions = options;
    }

    public FormField( IFormOptions options, IMaskField field ) {
        myOptions = options;
        myMaskField = field;
        // EditBox components get the form background colour, and every other component gets the
        // global field border from the settings.
        if (field instanceof EditBox)
            myMaskField.getComponent().setBackground( Form.COLOR );
        else
            myMaskField.getComponent().setBorder( XCNFSettings.getInstance().getFieldBorder() );
        // A preferred width of 1 keeps the component's natural width from widening its grid
        // column, so the horizontal fill and x weight set in configure decide the width.
        setPrefSize();
    }

    private void setPrefSize() {
        Component comp = myMaskField.getComponent();
        Dimension prefSize = comp.getPreferredSize();
        prefSize.width = 1;
        comp.setPreferredSize( prefSize );
    }

    /**
     * Splits on whitespace, so "3 1.5" gives {3.0, 1.5}; an empty string gives an empty array, and
     * a non-numeric token throws NumberFormatException.
     */
    float[] parseInternalWidths( String intWidths ) {
        StringTokenizer tokenizer = new StringTokenizer( intWidths );
        float[] internalWidths = new float[tokenizer.countTokens()];
        for (int i = 0; i < internalWidths.length; i++) {
            String token = tokenizer.nextToken();
            internalWidths[i] = Float.parseFloat( token );
        }
        return internalWidths;
    }

    @Override
    public JComponent getComponent() {
        return myMaskField.getComponent();
    }

    @Override
    public void layout( Form form, List<IMaskItem> maskItemList ) {
        // Takes the row count from getRows, so a value given to setRows overrides the mask field's
        // line count.
        layout( form, getRows(), myColumns, maskItemList );
    }

    @Override
    public void layout( Form form, int rows, int columns, List<IMaskItem> maskItemList ) {
        configure( form );
        JComponent comp = getComponent();
        if ((Object) comp instanceof EditField) {
            // Adds 3 pixels of empty space inside the options border on the left, so the text does
            // not touch the border.
            Border compoundBorder = new CompoundBorder( myOptions.getFieldBorder(), BorderFactory
                                                        .createEmptyBorder( 0, 3, 0, 0 ) );
            comp.setBorder( compoundBorder );
        } else if ((Object) comp instanceof EditBox) {
            Border border = myOptions.getJcbBorder();
            if (border != null) {
                // The border goes on the inner checkbox, and setBorderPainted(true) is needed
                // because a JCheckBox does not paint its border by default.
                JCheckBox jcb = (JCheckBox) ((EditBox) (Object) comp).getComponent();
                jcb.setBorder( border );
                jcb.setBorderPainted( true );
            }
        } else {
            Border border = myOptions.getFieldBorder();
            comp.setBorder( border );
        }
        form.setItem( comp, rows, columns );
        if (rows > 1) {
            // Adds one blank 1x1 label for each cell beside the field on its extra rows; for
            // example, a 3-row, 2-column field on a 4-column form gives (3-1)*(4-2) = 4 labels.
            int times = (rows - 1) * (form.getColumns() - columns);
            while (times-- > 0)
                new FormLabel( "" ).layout( form, 1, 1, maskItemList );
        }
    }

    /**
     * configure the layout
     * 
     * @param form
     *            the form
     */
    protected void configure( Form form ) {
        // Fields stretch horizontally and take all spare width (x weight 1), but no spare height.
        form.setFill( GridBagConstraints.HORIZONTAL );
        form.setAnchor( GridBagConstraints.CENTER );
        form.setWeights( 1, 0 );
        form.setInsets( myInsets );
    }

    @Override
    public void setModel( IDataModel model, int column ) {
        myMaskField.setModel( model, column );
    }

    @Override
    public void loadValue( int row ) {
        myMaskField.loadValue( row );
        // The row is kept so that pdf prints the values of the row that was loaded last.
        myRow = row;
    }

    @Override
    public void clear() {
        myMaskField.clearValue();
    }

    @Override
    public boolean isEmpty( int row ) {
        return myMaskField.isEmpty( row );
    }

    @Override
    public int getColumn() {
        return myMaskField.getColumn();
    }

    @Override
    public int getColumns() {
        return myColumns;
    }

    @Override
    public void setColumns( int column ) {
        myColumns = column;
    }

    @Override
    public int getRows() {
        return myRows != -1 ? myRows : myMaskField.getLines();
    }

    @Override
    public void setRows( int rows ) {
        myRows = rows;
    }

    @Override
    public void build() {
    }

    @Override
    public int getLabelAnchor() {
        // A multi-row field anchors its label top-right, so the label lines up with the first line
        // of the field.
        return getRows() > 1 ? GridBagConstraints.NORTHEAST : GridBagConstraints.EAST;
    }

    @Override
    public void pdf( PdfFormTable formTable ) throws IOException {
        pdf( formTable, getRows(), myColumns );
    }

    @Override
    public void pdf( PdfFormTable formTable, int rows, int columns ) throws IOException {
        configurePdf( formTable );
        int column = myMaskField.getColumn();
        // The table is already configured at this point, but with no data column no cell is added.
        if (column == -1)
            return; // no data column
        ViewModel vm = (ViewModel) myMaskField.getDataModel();
        AbstractColumnDesc desc = vm.getColumnDesc( column );
        if (desc instanceof ColumnDescBoolean) {
            // In text mode a null value prints as an empty string.
            if (myOptions.isJaNein()) {
                Boolean value = (Boolean) vm.getValueAt( myRow, column );
                String valueString = (value != null) ? stringValueOf( value.booleanValue() ) : "";
                formTable.addField( valueString, columns );
            } else {
                Boolean value = (Boolean) vm.getValueAt( myRow, column );
                // In checkbox mode a null value is drawn unchecked.
                if (value == null)
                    value = Boolean.FALSE;
                ClickPanel jcb = new ClickPanel( myOptions, new JCheckBox(), true );
                jcb.setBackground( Form.COLOR );
                Integer key = 1;
                jcb.setKey( key );
                // The padding is static on ClickPanel, so it is set only for this one drawing and
                // then reset to the defaults.
                ClickPanel.setPadding( 6, 2 );
                // Passing the panel's own key (1) draws it checked, and passing null draws it
                // unchecked.
                jcb.pdf( formTable, value.booleanValue() ? key : null, 1, 2 );
                ClickPanel.setDefaultPadding();
            }
        } else {
            Object value = vm.getValueAt( myRow, column );
            String text = desc.getRenderedValue( vm, myRow, value );
            // Empty rendered text is replaced by a single space, so the cell still gets content.
            if (text.isEmpty())
                text = " ";
            if (rows == 1)
                formTable.addField( text, columns );
            else
                formTable.addArea( text, rows, columns );
        }
    }

    private static String stringValueOf( boolean value ) {
        return value ? "ja" : "nein";
    }

    /**
     * configure the pdf table (default: no border, top alignment, cellpadding: top&bottom 0; right 4, left 6)
     * 
     * @param formTable
     *            the pdf table
     */
    protected void configurePdf( PdfFormTable formTable ) {
        formTable.setBorder( false, false, false, false );
        formTable.convertAlignment( GridBagConstraints.NORTH );
        // With the defaults the padding is top 0, left 6, bottom 0, right 4.
        formTable.setCellPadding( TOP_PAD, myLeftPad, BOTTOM_PAD, myRightPad != -1 ? myRightPad : 4.0F );
    }

    /**
     * set right padding value for this field
     * 
     * @param rightPad
     *            inset value
     */
    @Override
    public void setRightPad( int rightPad ) {
        myRightPad = rightPad;
    }

    /**
     * set left padding value for this field
     * 
     * @param leftPad
     *            inset value
     */
    void setLeftPad( int leftPad ) {
        myLeftPad = leftPad;
    }
}
