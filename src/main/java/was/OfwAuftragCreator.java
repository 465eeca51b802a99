/*
 * Creates an order row, saves it, then links a new station through OFW_ZT_AUFTRAG_PNST when the
 * satellite carries MESSNETZ_NR, and commits. On FAQHYD systems the station is created by
 * LimnoAuftragCreators instead of the inherited method.
 */
package was;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class OfwAuftragCreator extends AuftragCreator
{
  /////////////////////////////////////////////
  @Override
  protected int doInsert( ViewPanel p, ViewSatellite s )
  {
    final int row = super.doInsert( p, s );
    
    int messnetzIndex = s.findColumn( "MESSNETZ_NR" );
    try
    {
      ViewModel m = p.getViewModel();
      // The model is saved before AUFTRAG_NR is read, and the commit comes only after the station
      // is linked; any failure is reported, and the row index is still returned.
      m.save( false );
      Long auftragNr = (Long) ViewModels.getValueAt( m, row, "AUFTRAG_NR", Long.class );
      if( -1 != messnetzIndex )
      {
        Long messnetzNr = (Long) s.getValueAt( messnetzIndex );
        // The type passed is the two flags 8192 and 256 combined, which is 8448.
        newPnst( "OFW_ZT_AUFTRAG_PNST", 8192|256, auftragNr, messnetzNr );
      }
      m.commit();
    }
    catch( Exception exc )
    {
      Global.err( p.getViewContext(), "can't create Auftrag", exc );
    }
    return row;
  }
  /////////////////////////////////////////////
  @Override
  protected void newPnst(
    String  auftragToPnstViewName,
    int     pnstTyp,
    Long    auftragNr,
    Long    messnetzNr
  )
  throws Exception
  {
    if( XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD )
    LimnoAuftragCreators.newPnst(
      myViewPanel.getViewContext(),
      auftragToPnstViewName, pnstTyp,
      auftragNr, messnetzNr
    );
    else
    super.newPnst(
      auftragToPnstViewName, pnstTyp,
      auftragNr, messnetzNr
    );
  }
  /////////////////////////////////////////////
}
