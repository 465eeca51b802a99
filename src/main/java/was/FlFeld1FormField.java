/*
 * Places one mask field both on screen, through GridBag-style settings, and in a PDF table cell.
 * The caller supplies the left inset and left padding, while the right spacing is fixed.
 */
package was;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormField;
import wfis.pdf.form.IFormOptions;
import wfis.pdf.form.PdfFormTable;

import xcnf.basicPackage.IMaskField;

public final class FlFeld1FormField extends FormField {
    private final int leftIns;
    private final float leftPad;

    public FlFeld1FormField( IFormOptions options, IMaskField field, int leftIns, float leftPad ) {
        super( options, field );
        this.leftIns = leftIns;
        this.leftPad = leftPad;
    }

    @Override
    protected void configure( final Form ngp ) {
        ngp.setFill( GridBagConstraints.BOTH );
        ngp.setAnchor( GridBagConstraints.NORTH );
        ngp.setWeights( 1, 0 );
        // Only the left gap varies per instance. The right gap stays at 14, and weights 1, 0 let
        // the field stretch horizontally but not vertically.
        ngp.setInsets( new Insets( 0, leftIns, 0, 14 ) );
    }

    @Override
    protected void configurePdf( PdfFormTable formTable ) {
        formTable.setBorder( false, false, false, false );
        formTable.convertAlignment( GridBagConstraints.NORTH );
        // This is the PDF counterpart of the insets: no cell border, leftPad on the left and a
        // fixed 8 on the right.
        formTable.setCellPadding( 0, leftPad, 0, 8 );
    }

}
