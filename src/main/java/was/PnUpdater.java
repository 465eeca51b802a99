package was;

import xcnf.core.Global;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Bei FL-Anlage:<br/>
 * PN_NR in FL-Tabelle setzen
 * 
 * Bei ST-Anlage:<br/>
 * PN_NR in ST-Tabelle setzen
 */
public class PnUpdater
  extends UpdaterAdapter
{
  /**
   * Each model is generated without data on first need and kept for later calls.
   */
  private ViewModel flModel;
  private ViewModel stModel;
  ///////////////////////
  public PnUpdater( )
  {
    super();
  }
  ///////////////////////
  /**
   * Wird nach dem Speichern der Daten aufgerufen<br/>
   */
  public void updateAfterStore( ViewModel m )
  throws UpdaterException
  {
    int idx_mst_typ = m.findColumn( "MST_TYP" );
    int CNT = m.getRowCount();
    Integer typ;
    
    // Only rows flagged new get follow-up rows, and one row can get both an FL and an ST entry.
    for( int ROW = 0; ROW < CNT; ++ROW )
    if( m.isNew( ROW ) )
    {
      typ = (Integer) m.getValueAt( ROW, idx_mst_typ );
      // 0x8180 tests bits 7, 8 and 15.
      if( ( typ & 0x8180 ) != 0 )
      {
        createFl( m, ROW );
      }
      
      // Shift binds tighter than &, so the mask is 3 << 12 = 0x3000, which is bits 12 and 13.
      if( ( typ & ( 2|1 ) << 12 ) != 0 )
      {
        createSt( m, ROW );
      }
    }
    
    // Both models are saved once after the loop. A failure is reported, not thrown to the caller.
    try
    {
      if( null != flModel )
      {
        flModel.save( false );
      }
      if( null != stModel )
      {
        stModel.save( false );
      }
    }
    catch( Exception exc )
    {
      Global.err(
        m.getViewContext(), "can't save", exc
      );
    }
  }

  ///////////////////////
  /**
   * Legt einen neuen Datensatz in der FL-View an und setzt die PN_NR
   * 
   * @param m Model vom DB-Interface
   * @param row Index des Datensatzes
   */
  private void createFl( final ViewModel m, final int row )
  {
    if( null == flModel )
    {
      flModel =  ViewModelGenerator.generator( m.getViewContext() )
      .viewName( "OFW_PHYSIOGRAFIE_FL" )
      .noData()
      .generateViewModel()
      ;
    }
    
    Long pnNr = (Long) ViewModels.getValueAt( m, row, "PN_NR", Long.class );
    
    int newRow = flModel.insertRow();
    
    ViewModels.setValueAt( flModel, pnNr, newRow, "PN_NR" );
  }
  
  /**
   * Legt einen neuen Datensatz in der ST-View an und setzt die PN_NR
   * 
   * @param m Model vom DB-Interface
   * @param row Index des Datensatzes
   */
  private void createSt( final ViewModel m, final int row )
  {
    if( null == stModel )
    {
      stModel =  ViewModelGenerator.generator( m.getViewContext() )
      .viewName( "OFW_PHYSIOGRAFIE_ST" )
      .noData()
      .generateViewModel()
      ;
    }

    Long pnNr = (Long) ViewModels.getValueAt( m, row, "PN_NR", Long.class );

    int newRow = stModel.insertRow();

    stModel.setValueAt( pnNr, newRow, stModel.findColumn( "PN_NR" ) );
  }
}
