package was;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.table.TableModels;

/**
 * Editor für die Kodeliste der Taxa<br>
 */
public final class TaxonEditor extends KeylistEditor
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Behält die bisherige Form bei, wenn sie zum neu gewählten Taxon passt.
	 */
	@Override
	protected void updateValue() 
	{
		// Read before super.updateValue so that the form from before the taxon change is kept.
		Number formNr = (Number)TableModels.getValueAtQuietly(myModel, myRow, "FORM_NR", Number.class);
		
		super.updateValue();
		
		if(formNr == null)
			return;
		
		Number mForm = (Number)TableModels.getValueAtQuietly(myModel, myRow, "M_FORM", Number.class);
		
		if(mForm == null)
			return;
		
		// Bit test: with M_FORM 6 (binary 110) and FORM_NR 2 the AND is 2, so 2 is written back;
		// FORM_NR 1 gives 0 and is not.
		if((mForm.longValue() & formNr.longValue()) != 0)
			TableModels.setValueAt(myModel, formNr, myRow, "FORM_NR");
	}

	/**
	 * Beendet das Editieren wie beim Tabulator.
	 */
	public void stopEdt(boolean requestFocus) 
	{
		// requestFocus is not used.
		EditorControl.stopEditingByTab();
	}
}
