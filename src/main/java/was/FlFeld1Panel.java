/*
 * Describes a two-page printable protocol as flat lists of layout entries for the inherited
 * FormMaskPane. Marker objects (NewPage, NewSection, NewBlock, NewLine) are interleaved with
 * parameter objects, each placing a field, key list, yes/no choice, headline, substrate grid or
 * note. The constructor builds separate header lists for odd and even pages and sets title,
 * footer, colours and font size. getPageItems builds the body list on its first call and keeps it.
 * getFillColumns likewise resolves five header column names to view-model indices once. Both lazy
 * methods read myViewPanel, so it must be set before their first call.
 */
package was;

import java.awt.Color;

import was.bio.Protocols;

import wfis.pdf.form.ArrayMaskItemParams;
import wfis.pdf.form.FormMaskPane;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.JaNeinItemParams;
import wfis.pdf.form.KeylistItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.NoteItemParams;
import wfis.pdf.form.PdfFormDocument;

import xcnf.core.view.model.ViewModel;

public final class FlFeld1Panel extends FormMaskPane {
    private static final long serialVersionUID = 1L;

    /**
     * These are the names that getFillColumns resolves, and its result keeps this order. All five
     * appear in the odd-page header, while the even-page header shows only GEW_NR, NAME and
     * MST_NR.
     */
    private static final String[] FILL_COLUMN_NAMES = { "GEW_NR", "NAME", "MST_NR", "RW4", "HW4" };

    /**
     * Body layout cache: it is null until getPageItems first runs, after which the same array is
     * returned on every call.
     */
    private IItemParams[] pageItems;
    /**
     * Index cache for getFillColumns; it is null until the first call resolves FILL_COLUMN_NAMES.
     */
    private int[] fillColumn;

    public FlFeld1Panel() {
        super();
        // The two header lists differ. The odd-page one holds eight fields on five rows, and the
        // even-page one holds GEW_NR, DATUM, NAME and MST_NR on two rows. Neither builder reads
        // myViewPanel, so both can run here in the constructor, unlike getPageItems.
        myOddHeaderItems = createOddHeaderItems();
        myEvenHeaderItems = createEvenHeaderItems();
        myTopLeft = "Physiografiedaten Flie\u00dfgew\u00e4sser";
        // The footer text is fetched once, when the panel is constructed.
        myBottomLeft = Protocols.getFooter();
        myBlockSepColor = Color.WHITE;
        myFieldBg = Color.WHITE;
        mySwitchColor = true;
        myFontSize = 7;
    }

    /**
     * Opens with the same page and section markers as the odd header, so both header kinds use the
     * four column widths "1 2.3 1 2.3". Each of its two rows holds two fields, each passed 1 as
     * third argument.
     */
    private IItemParams[] createEvenHeaderItems() {
        return new IItemParams[] { new NewPage( 1, "1", 20 ),
                                   new NewSection( 4, "1 2.3 1 2.3" ),
                                   new NewBlock(),
                                   new NewLine(),
                                   new MaskItemParams( this, "GEW_NR", 1 ),
                                   new MaskItemParams( this, "DATUM", 1 ),
                                   new NewLine(),
                                   new MaskItemParams( this, "NAME", 1 ),
                                   new MaskItemParams( this, "MST_NR", 1 ) };
    }

    /**
     * Rows holding a single field (GEW_NR, NAME) pass 3 as third argument, and rows holding two
     * fields pass 1 each. For example, the row MST_NR, DATUM gives 1 and 1; the body list follows
     * the same pattern.
     */
    private IItemParams[] createOddHeaderItems() {
        return new IItemParams[] { new NewPage( 1, "1", 20 ),
                                   new NewSection( 4, "1 2.3 1 2.3" ),
                                   new NewBlock(),
                                   new NewLine(),
                                   new MaskItemParams( this, "GEW_NR", 3 ),
                                   new NewLine(),
                                   new MaskItemParams( this, "NAME", 3 ),
                                   new NewLine(),
                                   new MaskItemParams( this, "MST_NR", 1),
                                   new MaskItemParams( this, "DATUM", 1 ),
                                   new NewLine(),
                                   new MaskItemParams( this, "RW4", 1),
                                   new MaskItemParams( this, "PN_NR", 1 ),
                                   new NewLine(),
                                   new MaskItemParams( this, "HW4", 1 ),
                                   new MaskItemParams( this, "BEARBEITER", 1 ) };
    }

    /**
     * On the first call, each name is resolved with the view model's findColumn, and the array is
     * built and cached. Later calls return that array without asking the model again, so later
     * changes to the model's columns are not seen.
     */
    @Override
    public int[] getFillColumns() {
        if ( fillColumn == null ) {
            fillColumn = new int[FILL_COLUMN_NAMES.length];
            ViewModel viewModel = myViewPanel.getViewModel();
            // Position k of the result belongs to FILL_COLUMN_NAMES[k]. For example, fillColumn[3]
            // holds the index findColumn returned for RW4.
            for (int k = 0; k < FILL_COLUMN_NAMES.length; k++)
                fillColumn[k] = viewModel.findColumn( FILL_COLUMN_NAMES[k] );
        }   
        // The cached array itself is handed out, so a caller that writes into it alters what every
        // later call returns.
        return fillColumn;
    }

    /**
     * Page setup for the PDF document: only the third margin argument is non-zero, and a factor of
     * 1.1 is applied through setAFactor.
     */
    @Override
    protected void setMargins( PdfFormDocument doc ) {
        doc.setMargins( 0, 0, 6, 0 );
        doc.setParams( 10, false );
        doc.setAFactor( 1.1f );
    }
    
    /**
     * Builds the body on the first call and returns the same array after that. The list holds two
     * NewPage markers, each followed by a four-column NewSection with its own relative widths:
     * "1.1 1.74 0.97 1.74" first, then "1.1 1.74 1.2 1.74" with an extra true. The first page ends
     * with the two substrate grids and TEILPROBE21, and the second begins at the headline
     * "Substratbeschaffenheit". Each ArrayMaskItemParams names 18 columns as nine value and _TEIL
     * pairs. This matches the nine quoted entries of the string before it and, like the 2, its two
     * quoted captions.
     */
    @Override
    protected IItemParams[] getPageItems() {
        // Two JaNeinItemParams entries call myViewPanel.getViewContext() while the array is being
        // built, so myViewPanel must be non-null on the first call. pageItems is assigned only
        // after the whole array exists. An exception during construction therefore leaves it null,
        // and the next call tries again.
        if ( pageItems == null ) {
            // Most KeylistItemParams entries pass 3 and then a count equal to the number of values
            // in their width string, for example WITTERUNG_NR with 6 and "3 1 3 1 3 1", so count
            // and string change together. TRUEBUNG_NATUR_NR and PILZTREIBEN_NR pass a further
            // string. A MaskItemParams with a null column, 1, 2, 0 follows the lone field on the
            // PEGELSTAND, MAKROPHYTEN_VEROEDUNG and SAUERSTOFF rows, so those rows still hold two
            // items. The five columns indexed by FlFeld1BottomPane sit under
            // "Chemisch/physikalische Angaben" in a different order.
            pageItems = new IItemParams[] { new NewPage( 1, "1", 20 ),
                                            new NewSection( 4, "1.1 1.74 0.97 1.74" ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams( "Meteorologische Daten" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "WITTERUNG_NR", 3, 6, "3 1 3 1 3 1"),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams( "Hydrologische Daten" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "WFG_NR", 3, 8, "3 1 3 1 3 1 3 1"),
                                            new NewLine(),
                                            new MaskItemParams( this, "ABFLUSS", 1 ),
                                            new JaNeinItemParams( myViewPanel.getViewContext(), this, "ABFLUSS_TYP", 1, "3 1.1 3 1.1", "OFW_SL_GEM_GESCH" ),
                                            new NewLine(),
                                            new MaskItemParams( this, "PEGELSTAND", 1 ),
                                            new MaskItemParams( this, null, 1, 2, 0 ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "STROEMUNG_NR", 3, 8, "2.7 0.6 3.4 0.6 2.4 0.6 2.6 0.6" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "STROEMUNG_VIELFALT_NR", 3, 10, "2.8 0.8 3.0 0.8 3.8 0.8 2 0.8 3 0.8" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "STROEMUNG_NATUR_NR", 3, 4, "1.8 0.8 2.5 3" ),                       
                                            new NewLine(),                            
                                            new KeylistItemParams( this, "LENIT_BEZ_NR", 3, 10, "3 0.8 3 0.8 3 0.8 3 0.8 3 0.8" ),                   
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams("Beschattung/Uferbewuchs"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "BESCHATTUNG_NR", 3, 8, "4 1 4 1 5 1 4 1"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_BESCHATTUNG_URSACHE", 3, 8, "4 1 4 1 5 1 4 1"),
                                            new NewLine(),
                                            new MaskItemParams( this, "BESCHATTUNG_SONST", 3 ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_UFERBEWUCHS", 3, 4, "4 0.4 4 0.8" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "SONDERSTRUKT_NR", 3, 6, "3 1 3 1 4.5 1" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "SONDERSTRUKT_ART_NR", 3, 6, "3 1 3 1 4.5 1" ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams("Substrate" ),
                                            new NewLine(),
                                            new ArrayMaskItemParams( this, 2, "mineralische Substrate", "'[5% Stufen]' ' Teilpr. '", "'' '' '' '' '' '' '' '' ''", "MEGALITHAL MEGALITHAL_TEIL MAKROLITHAL MAKROLITHAL_TEIL MESOLITHAL MESOLITHAL_TEIL MIKROLITHAL MIKROLITHAL_TEIL AKAL AKAL_TEIL PSAMMAL PSAMMAL_TEIL ARGYLLAL ARGYLLAL_TEIL TECHNOLITHAL1 TECHNOLITHAL1_TEIL TECHNOLITHAL2 TECHNOLITHAL2_TEIL", "3.4 1.1 0.9" ),
                                            new ArrayMaskItemParams( this, 2, "organische Substrate", "'[5% Stufen]' ' Teilpr. '", "'' '' '' '' '' '' '' '' ''", "ALGEN ALGEN_TEIL SUBMERSE SUBMERSE_TEIL EMERSE EMERSE_TEIL LEBENDE LEBENDE_TEIL XYLAL XYLAL_TEIL CPOM CPOM_TEIL FPOM FPOM_TEIL ABWASSER ABWASSER_TEIL DEBRIS DEBRIS_TEIL", "3.5 1.1 0.9" ), 
                                            new NewLine( false ),
                                            new FlFeld1lItemParams( this,"TEILPROBE21", 3 ), 
                                            
                                            new NewPage( 1, "1", 20 ),
                                            new NewSection( 4, "1.1 1.74 1.2 1.74", true ),
                                            new NewBlock(), 
                                            new NewLine(),
                                            new HeadlineItemParams( "Substratbeschaffenheit" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "SOHLE_ART_NR", 3, 10, "1.8 0.4 1.9 0.4 1.8 0.4 1.4 0.4 1.6 0.4"), 
                                            new NewLine(),                                            
                                            new KeylistItemParams( this, "SUBST_PELAL_ART_NR", 3, 6, "3.4 0.8 5.6 0.8 3 1"),
                                            new NewLine(),                                             
                                            new KeylistItemParams( this, "SUBST_LITHAL_STEINE_MERKMAL_NR", 3, 6, "3 1 5.4 1 3.8 1"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "AUFWUCHS_DECKUNG_NR", 3, 10, "2 0.3 1.6 0.3 1.6 0.3 1.6 0.3 3 0.4"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_AUFWUCHS_QUALITATIV", 3, 8, "3.6 0.3 4.8 0.3 3.6 0.3 4 0.6"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_VERUNR_SOHLE", 3, 10, "1.2 0.4 3.6 0.4 1.8 0.4 2.2 0.4 2.4 0.6"),
                                            new NewLine(),
                                            new MaskItemParams( this, "VERUNR_SOHLE_SONST", 3 ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams("Tr\u00fcbung/Geruch"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "TRUEBUNG_NR", 3, 8, "4 1 4 1 4 1 4 1" ),
                                            new NewLine(),
                                            new KeylistItemParams( this, "TRUEBUNG_NATUR_NR", 3, 8, "4 1 4 1", "1 2(3)" ),
                                            new NewLine(),
                                            new MaskItemParams( this, "FAERBUNG", 1 ),
                                            new JaNeinItemParams( myViewPanel.getViewContext(), this, "GRUNDSICHT", 1, "2.4 1 4 3", "OFW_SL_YES_NO"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_GERUCH", 3, 8, "3 0.5 4 0.5 3 0.5 4 1.0"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "PILZTREIBEN_NR", 3, 12, "6 1 4 1 4 1 4 1 4 1 4 1","1 2(3) 3(3)" ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams("Besiedlung beeinflussende Faktoren"),
                                            new NewLine(),
                                            new KeylistItemParams( this, "M_BESIED_FEIND_FAKTOREN", 3, 6, "6.3 0.5 6.1 0.5 3.9 0.7" ),
                                            new NewLine(),
                                            new MaskItemParams( this, "BEMERKUNGEN_SIEDLUNG", 0, 3 ),
                                            new NewLine(),
                                            new MaskItemParams( this, "MAKROPHYTEN_VEROEDUNG", 1 ),
                                            new MaskItemParams( this, null, 1, 2, 0 ),
                                            new NewLine(), 
                                            new KeylistItemParams( this, "MV_BEGR_NR", 3, 8, "6.3 0.5 6.1 0.5 6.1 0.5 6.1 1.2"),
                                            new NewLine(),
                                            new MaskItemParams( this, "HP_DOMINANZ", 1 ),
                                            new MaskItemParams( this, "GES_DECK_GRAD", 1),
                                            new NewBlock(),
                                            new NewLine(),
                                            new HeadlineItemParams("Chemisch/physikalische Angaben"),
                                            new NewLine(), 
                                            new MaskItemParams( this, "WASSERTEMP", 1 ),
                                            new MaskItemParams( this, "PHWERT", 1 ), 
                                            new NewLine(),
                                            new MaskItemParams( this, "SAUERSTOFFSAETT_PROZ", 1 ),
                                            new MaskItemParams( this, "LEITFAEHIGKEIT", 1 ),
                                            new NewLine(),
                                            new MaskItemParams( this, "SAUERSTOFF", 1 ),   
                                            new MaskItemParams( this, null, 1, 2, 0 ), 
                                            new NewLine(),
                                            new MaskItemParams( this, "CHPROBE", 1 ),
                                            new MaskItemParams( this, "FOTODOK", 1 ),
                                            new NewLine(),
                                            new MaskItemParams( this, "CHPROBE_NR", 1 ),
                                            new MaskItemParams( this, "FOTODOK_NR", 1 ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new MaskItemParams( this, "BEMERKUNGEN", 0, 3 ),
                                            new NewLine(),
                                            new MaskItemParams( this, "UNTERSCHRIFT", 0, 3 ),
                                            new NewBlock(),
                                            new NewLine(),
                                            new NoteItemParams( "<html>* entsprechend Kartier- und Bewertungsverfahren Gew\u00e4sserstruktur - Erl\u00e4uterungsbericht," +
                                                                "<br>    Kartier- und Bewertungsanleitung Bayerisches Landesamt f\u00fcr Wasserwirtschaft, April 2002</html>", 4 ) };                                                       
         }
        // The cached array is returned directly, so edits by a caller change the layout seen by
        // every later call.
        return pageItems;
    }

}
