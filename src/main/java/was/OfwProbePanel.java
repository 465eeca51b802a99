/*
 * History panel for samples that draws cells with BioProbeRenderer and rejects a newly inserted
 * sample that duplicates an existing one. After creatorInsert adds a row, checkUnique counts
 * OFW_PROBE rows with the same PN_NR, DATUM, PNST_NR and AUFTRAG_NR. If any exist, it deletes the
 * new row, selects a matching row in the table when one is found, and shows an error dialog.
 */
package was;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import was.bio.BioProbeRenderer;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleHistoryViewPanel;

public final class OfwProbePanel extends SimpleHistoryViewPanel
{
  /////////////////////////////////////////////
  private static final long serialVersionUID = 1L;
  /////////////////////////////////////////////
  private ViewModel myProbeModel;
  /////////////////////////////////////////////
  @Override
  protected void finalInit( )
  {
    super.finalInit( );
    
    getCnfTable().setDefaultRenderer(new BioProbeRenderer());
  }
  @Override
  protected void creatorInsert( boolean ctrl )
  {
    final int rows = getViewModel().getRowCount( );
    super.creatorInsert( ctrl ); 
    // The check runs only when the row count grew, and it takes the last row as the inserted one.
    if( getViewModel().getRowCount() > rows )
    checkUnique();
  }
  private boolean checkUnique( )
  {
    if( null == myProbeModel ) makeProbeModel();
    ViewModel m = getViewModel( );
    int row = m.getRowCount()-1;
    
    Object PN_NR = ViewModels.getValueAt( m, row, "PN_NR" );
    Object DATUM = ViewModels.getValueAt( m, row, "DATUM" );
    Object PNST_NR = ViewModels.getValueAt( m, row, "PNST_NR" );
    Object AUFTRAG_NR = ViewModels.getValueAt( m, row, "AUFTRAG_NR" );
    
    AbstractColumnDesc atd =
    ViewModels.findColumnDesc( m, "DATUM" );
    
    // The values are written straight into the SQL text; DATUM is first converted to its stored
    // form by the column description.
    StringBuilder qry = new StringBuilder(
      "select count(*) from OFW_PROBE where PN_NR="
    ).append( PN_NR ).append( " and DATUM=" ).append(
      atd.storeValue( DATUM )
    ).append( " and PNST_NR=" ).append( PNST_NR );
    // A null AUFTRAG_NR needs "is null", because "= null" never matches in SQL.
    if( null == AUFTRAG_NR )
    {
      qry.append( " and AUFTRAG_NR is null" );
    } else
    {
      qry.append( " and AUFTRAG_NR=" ).append( AUFTRAG_NR );
    }
    
    try
    {
      final Integer cnt =
      SqlExecutor.selectSingleValue(
        getViewContext().getDataSource(),
        qry.toString(), Integer.class
      );
      if( 0 == cnt.intValue() ) return true;
    }
    catch( SQLException exc )
    {
      // A failing query stops the action with an unchecked exception instead of keeping or
      // removing the row.
      throw new IllegalStateException( "can't execute query", exc );
    }
    
    LinearSearch f = new LinearSearch( m );
    f.addValue( PN_NR, "PN_NR" );
    f.addValue( DATUM, "DATUM" );
    f.addValue( PNST_NR, "PNST_NR" );
    f.addValue( AUFTRAG_NR, "AUFTRAG_NR" );
    
    // Searches the loaded rows for another row with the same four values, leaving out the new row;
    // -1 means the duplicate exists only in the database.
    final int result = f.findRowExcl( row );

    // Because the new row is the last one, any match lies below it, so deleting it first does not
    // shift the index to be selected.
    m.deleteRow( row );
    if( -1 != result )
    {
      JTables.selectModelRowOf( getJTable(), result, true );
    }
    JOptionPane.showMessageDialog(
      getParentFrame(), "Probe existiert bereits!",
      "Ungültige Eingabe",
      JOptionPane.ERROR_MESSAGE
    );
    return false;
  }
  private void makeProbeModel( )
  {
    this.myProbeModel =
    ViewModelGenerators.generateViewModel(
      getViewContext(),
      "OFW_PROBE", true
    );
  }
  /////////////////////////////////////////////
}
