/*
 * Pastes rows into a view model and then removes each newly appended row whose PNST_NR and MST_NR
 * pair has no match in gew_pnst. paste hands the work to the destination model and remembers the
 * row count from before the paste. checkMst then looks only at rows from that count onward. A
 * lookup that throws also counts as invalid, so those rows are removed as well.
 */
package was;

import java.sql.SQLException;

import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.paster.LinkPaster;

public final class MessnetzPnstPaster extends LinkPaster
{
  private static final Logger LOGGER = LoggerFactory.getLogger(MessnetzPnstPaster.class);

  ///////////////////////////////////////////////
  public int[] paste(
    ViewModel dstModel, int[] dstSelected,
    TableModel srcModel, int[] srcSelected,
    int[] srcIndex, int[] dstIndex,
    boolean accessControl, boolean mustPaste, boolean ctrl
  )
  {
    // Rows at or past this count are treated as the pasted ones, which relies on the model
    // appending pasted rows at the end.
    final int oldRows = dstModel.getRowCount();
    final int[] result =
    dstModel.paste(
      srcModel, srcSelected,
      srcIndex, dstIndex,
      accessControl, mustPaste
    );
    // Runs after the paste so that the new rows exist; the index array from the model is passed
    // back as it is.
    checkMst( dstModel, oldRows );
    return result;
  }
  ///////////////////////////////////////////////
  private static void checkMst( ViewModel dstModel, int oldRows )
  {
    int rows = dstModel.getRowCount();
    // Walks backwards so that deleting a row does not shift rows still to be checked; for example,
    // with 5 old rows and 8 now, rows 7, 6 and 5 are checked in that order.
    for( int row = rows-1; row >= oldRows; --row )
    if( invalid( dstModel, row ) )
    {
      dstModel.deleteRow( row );
    }
  }
  private static boolean invalid( ViewModel dstModel, int row )
  {
    final Object s_mstNr = ViewModels.getValueAt( dstModel, row, "MST_NR" );
    final Object s_pnstNr = ViewModels.getValueAt( dstModel, row, "PNST_NR" );
    
    try
    {
      String select;
      select = "select count(*) from gew_pnst where pnst_nr=? and mst_nr=?";
      Integer cnt =
      (Integer) SqlExecutor.selectSingleValue(
        dstModel.getViewContext(),
        select,
        Integer.class,
        new Object[]{
          s_pnstNr, s_mstNr
        }
      );
      return 0 == cnt.intValue();
    }
    catch( SQLException exc )
    {
      LOGGER.debug( "", exc );
    }
    // Reached only when the query throws: the exception is logged at debug level and the row is
    // treated as invalid.
    return true;
  }
}
