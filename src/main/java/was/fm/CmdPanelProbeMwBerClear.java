/*
 * Adds a button that sets every cell from column index 3 onward in row 0 of the panel's model to
 * null. The first three columns are left as they are, matching the fixed leading columns that the
 * average computation skips.
 */
package was.fm;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelProbeMwBerClear extends AbstractCmdPanel
{
	private static final long serialVersionUID = 1L;

	public void init()
	{
		JButton btnAlleLoeschen = new XJButton("Alle Werte l\u00f6schen");
		btnAlleLoeschen.addActionListener(e -> doCompute());
		
		JPanel pnl = new JPanel();
		pnl.add(btnAlleLoeschen);
		
		setLayout(new BorderLayout());
		add(pnl, BorderLayout.CENTER);
	}

	private void doCompute()
	{
		ViewModel mdl = getViewPanel().getViewModel();
		
		int colCount = mdl.getColumnCount();
		// A null in the first measurement triple makes the average computation count zero triples.
		for (int col = 3; col < colCount; col++)
			mdl.setValueAt(null, 0, col);
	}
}
