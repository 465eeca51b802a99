/*
 * Table panel for measurement values that draws its cells with MwRenderer, picks a tab from a
 * biocomponent bit field when inserting into an empty table, and supports copying the selected
 * row. doInsert reads M_BIOKOMPONENTE from the master row to choose the tab before the inherited
 * insert runs. Unless the system type is GEQUA, it then focuses TAXON_NAME on the selected tab.
 * doInsertCopy turns off the base model's uniqueness check while it fills the new row and restores
 * the earlier setting afterwards.
 */
package was;

import javax.swing.JTabbedPane;

import was.bio.MwRenderer;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

public final class MesswertPanel extends SimpleViewPanel
{
  private static final long serialVersionUID = 1L;
  /////////////////////////////////////////////////////

  @Override
  protected void finalInit( )
  {
    super.finalInit();
    getCnfTable().setDefaultRenderer(new MwRenderer());
  }
  /////////////////////////////////////////////////////
  private static int getTabIndexFor( int biokomponenete )
  {
    // The first matching group in this order wins: 12 (4|8) has bit 4 set and gives tab 1, while
    // 64 matches no group and falls back to tab 0.
    if( 0 != ( biokomponenete & ( 1|2 ) ) ) return 0;
    else if( 0 != ( biokomponenete & (4) ) ) return 1;
    else if( 0 != ( biokomponenete & (8|16) ) ) return 2;
    else if( 0 != ( biokomponenete & (32) ) ) return 3;
    else if( 0 != ( biokomponenete & (256) ) ) return 4;
    else return 0;
  }
  @Override
  public int doInsert( )
  {
    JTabbedPane jtp = getHorizontalTabbedPane().getTabbedPane( );
    
    ViewModel m = getViewModel( );
    
    // Only an insert into an empty table chooses the tab from master data; later inserts keep
    // whatever tab is selected.
    if( 0 == m.getRowCount() )
    {
      ViewModel p = m.getMasterModel().getBaseModel();
      int row = m.getMasterBaseRow();
      // -1 means there is no master row, so both checks are needed before the master value is
      // read.
      if( null != p && -1 != row )
      {
        Integer i = (Integer) ViewModels.getValueAt(
          p, row, "M_BIOKOMPONENTE", Integer.class
        );
        if( null != i )
        {
          jtp.setSelectedIndex( getTabIndexFor( i ) );
        }
      }
    }
    
    int ret = super.doInsert( );
    
    if( XCNFSettings.getInstance().getSystemType()
    != Global.SystemType.GEQUA
    )
    {
      int tab = jtp.getSelectedIndex();
      getHorizontalTabbedPane().setFocusAt(
        tab,
        ViewModels.findColumn( getViewModel(), "TAXON_NAME" )
      );
    }
    
    return ret;
  }
  /////////////////////////////////////////////////////
  @Override
  protected int doInsertCopy( )
  {
    // A pending cell edit must be stopped first; -1 tells the caller that no row was inserted,
    // which also happens when no row is selected.
    if( !stopEditing() ) return -1;
    final int current = JTables.selectedModelRowOf( getJTable() );
    if( -1 == current ) return -1;
    final int row = getViewModel().insertRow();
    
    final AbstractBioMwModel r =
    (AbstractBioMwModel) getViewModel().getBaseModel();
    
    // Uniqueness checking stays off while the copied values are written, and the previous state
    // returned here is put back afterwards.
    boolean o = r.enableCheckUnique( false );
    
    final int cols = getViewModel().getColumnCount();
    // The switch key sets bit 1 for MW_NR, 2 for ORIGINAL and 4 for SUMME; any nonzero key skips
    // the column, so these columns keep what insertRow gave them.
    for( int col = 0; col < cols; ++col )
    switch( 0
    | ( ViewModels.isColumnIndexAnyOf( getViewModel(), col, "MW_NR"    ) ? 1 : 0 )
    | ( ViewModels.isColumnIndexAnyOf( getViewModel(), col, "ORIGINAL" ) ? 2 : 0 )
    | ( ViewModels.isColumnIndexAnyOf( getViewModel(), col, "SUMME"    ) ? 4 : 0 )
    )
    {
    default:
    case 1: // skip
    case 2: // skip
    case 4: // skip
      break;
    case 0:
      // The FORM_NR or MESSWERT test is made on the base model with the view column index;
      // matching columns take the selected row's value and all other columns are set to null.
      Object v =
      ViewModels.isColumnIndexAnyOf( r, col, "FORM_NR", "MESSWERT" )
      ? getViewModel().getValueAt( current, col )
      : null;
      getViewModel().setValueAt( v, row, col );
    }
    
    r.enableCheckUnique( o );
    
    setRowSelection( row );
    
    return row;
  }
}
