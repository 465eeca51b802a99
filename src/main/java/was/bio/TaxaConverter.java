/*
 * Follows the DV_NR_NEU successor chain of a taxon in the OFW_SL_TAXA keylist and remembers the
 * row where the chain ends. getValueAt then reads columns from that row. convert must run before
 * getValueAt, and findColumn supplies the column index.
 */
package was.bio;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;

import java.util.HashSet;
import java.util.Set;

final class TaxaConverter
{
	private Keylist myKeylist;
	private ViewModel myTaxaModel;
	private int myTaxDvNrNeuIndex;
	private int myRow;
	
	public TaxaConverter(ViewContext viewContext)
	{
		makeTaxaModel(viewContext);
	}
	
	/**
	 * Returns false, leaving the remembered row unchanged, if the key is unknown or has no
	 * successor. For a chain 10 → 20 → 30 where 30 has no successor, the walk ends on the row of
	 * 30. If 30 is not in the keylist, it ends on the row of 20.
	 */
	boolean convert(Integer key)
	{
		Integer dvNr = key; 
		int row = myKeylist.getRow(dvNr);
		if (row == -1)
			return false;
		Integer dvNrNeu = (Integer) myTaxaModel.getValueAt(row, myTaxDvNrNeuIndex);
		if (dvNrNeu == null)
			return false;
		Set<Integer> visited = new HashSet<Integer>();
		
		for (; dvNrNeu != null && !dvNrNeu.equals(dvNr) && !dvNrNeu.equals(key); 
				dvNrNeu = (Integer) myTaxaModel.getValueAt(row, myTaxDvNrNeuIndex))
		{
			// A number seen twice means a cycle, which stops the walk at the current row.
			if (!visited.add(dvNrNeu))
				break;
			myRow = row;
			dvNr = dvNrNeu;
			row = myKeylist.getRow(dvNr);
			
			if (row == -1)
				return true;
		}
		myRow = row;
		return true;
	}
	
	private void makeTaxaModel(ViewContext viewContext)
	{
		final String klName = "OFW_SL_TAXA";
		try {
			myKeylist = viewContext.getInstance(KeylistManager.class).getKeylist(klName);
			myTaxaModel = myKeylist.getBaseModel();
			myTaxDvNrNeuIndex = myTaxaModel.findColumn("DV_NR_NEU");
		} catch (Exception exc) {
			Global.err(viewContext, "can't get keylist " + klName, exc);
		}
	}
	
	int findColumn(String columnName)
	{
		return myTaxaModel.findColumn(columnName);
	}

	Object getValueAt(int column)
	{
		return myTaxaModel.getValueAt(myRow, column);
	}

}
