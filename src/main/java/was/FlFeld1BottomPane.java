/*
 * Adapts the inherited bottom pane to a view panel. build frames the item pane with a bold titled
 * border, and init looks up five view-model columns by name and stores their indices for the pane.
 */
package was;

import java.awt.Font;

import javax.swing.border.TitledBorder;

import ofw.feldPackage.Feld1BottomPane;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class FlFeld1BottomPane extends Feld1BottomPane {
    private static final long serialVersionUID = 1L;

    public FlFeld1BottomPane(ViewPanel viewPanel) {
        super( viewPanel );
    }

    @Override
    protected void build() {
        super.build();
        // The title matches the headline that the form layout places over these same five columns.
        TitledBorder titel = new TitledBorder( "Chemisch/physikalische Angaben" );
        titel.setTitleFont( new Font( "formularAbsatz", Font.BOLD, 12 ) );
        myItemPane.setBorder( titel );
    }

    @Override
    protected void init() {     
        ViewModel model = myViewPanel.getViewModel();
        // The array order is WASSERTEMP, SAUERSTOFFSAETT_PROZ, SAUERSTOFF, PHWERT, LEITFAEHIGKEIT,
        // which differs from the row order the form page uses.
        myBottomIndex = new int[]{model.findColumn( "WASSERTEMP" ),
                                   model.findColumn( "SAUERSTOFFSAETT_PROZ" ),
                                   model.findColumn( "SAUERSTOFF" ),
                                   model.findColumn( "PHWERT" ),
                                   model.findColumn( "LEITFAEHIGKEIT" ) };
    }

}
