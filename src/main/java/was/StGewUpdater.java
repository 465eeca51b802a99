/*
 * After a store, copies the WRRL type of every stored water-body row whose type column changed
 * onto all gew_mst rows with the same GEW_NR. It issues one SQL update per changed row. SQL
 * failures surface as UpdaterException.
 */
package was;

import java.sql.SQLException;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Updater für Gewässer
 */
public final class StGewUpdater extends UpdaterAdapter 
{
	/**
	 * Überträgt einen geänderten WRRL-Typ bestehender Gewässer auf deren Messstellen.
	 */
	public void updateAfterStore(ViewModel model) throws UpdaterException
	{
		int column = model.findColumn("WRRL_TYP_NR");
		
		int rows = model.getRowCount();
		
		for(int row = 0; row < rows; ++row)
		{
			// New rows are skipped, so only type edits to rows that were stored before are copied.
			if(model.isNew(row))
				continue;
			
			if(model.isModified(row, column))
				updateMst(model, row, column);
		}
	}
	
	/**
	 * Setzt den WRRL-Typ aller Messstellen des Gewässers.
	 */
	private static void updateMst(ViewModel srcModel, int srcRow, int srcColumn) throws UpdaterException
	{
		try
		{
			// Both casts require the columns to hold Integer or null.
			Integer wrrlTypNr = (Integer)srcModel.getValueAt(srcRow, srcColumn);
			Integer gewNr = (Integer)srcModel.getValueAt(srcRow, srcModel.findColumn("GEW_NR"));
			
			SqlExecutor.executeCmd(srcModel.getViewContext(), "update gew_mst set wrrl_typ_nr=? where gew_nr=?",
					new Object[]{wrrlTypNr, gewNr}
			);
		}
		catch(SQLException exc)
		{
			throw new UpdaterException(exc);
		}
	}
}
