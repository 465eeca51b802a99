/*
 * Lays out a mask item's label on screen and in PDF. The label keeps its natural size at the
 * inherited anchor, and the caller sets only the gap to its right, as an inset on screen and as
 * padding in the PDF cell.
 */
package was;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormLabel;
import wfis.pdf.form.PdfFormTable;

import xcnf.basicPackage.IMaskItem;

public final class FlFeld1FormLabel extends FormLabel {
    private static final long serialVersionUID = 1L;

    private final int rightIns;
    private final float rightPad;

    public FlFeld1FormLabel( IMaskItem item, int rightIns, float rightPad ) {
        super( item );
        this.rightIns = rightIns;
        this.rightPad = rightPad;
    }

    @Override
    protected void configure( Form ngp ) {
        ngp.setFill( GridBagConstraints.NONE );
        ngp.setAnchor( myAnchor );
        ngp.setWeights( 0, 0 );
        ngp.setInsets( new Insets( 0, 0, 0, rightIns ) );
    }

    @Override
    protected void configurePdf( PdfFormTable pdfTable ) {
        pdfTable.setBorder( false, false, false, false );
        pdfTable.convertAlignment( myAnchor );
        pdfTable.setCellPadding( 0, 0, 0, rightPad );
        // The PDF cell takes the label component's own background colour.
        pdfTable.setBackground( getBackground() );
    }

}
