/*
 * Edit checker that makes a row's cells not editable (0) once UP_NR holds a value, and otherwise
 * uses the inherited rule.
 */
package was;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.AbstractLegacyEditChecker;
import xcnf.core.view.table.TableModels;

public final class OfwAuftragChecker extends AbstractLegacyEditChecker
{
  @Override
  public int getEditable(
    ViewContext ctx, IDataModel m, int row, int col
  )
  {
    Object up_nr = TableModels.getValueAt( m, row, "UP_NR" );
    
    if( null != up_nr ) return 0;
    
    return super.getEditable( ctx, m, row, col );
  }
}
