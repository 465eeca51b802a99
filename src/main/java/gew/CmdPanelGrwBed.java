/*
 * Offers a "Syntax-Prüfung" button that parses the BEDINGUNGEN text of each selected row. The
 * first symbol picks the checker: type 25 selects GrwCondDefault, while the names GesamtHaerte and
 * GewTyp select their own IGrwCond classes. Any other first symbol is an error. The first failing
 * row is selected, its message is shown and checking stops; if all rows pass, a success message
 * follows.
 */
package gew;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * bietet eine Syntaxprüfung der Bedingungen an
 * 
 */
public final class CmdPanelGrwBed extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelGrwBed.class);

	@Override
	public void init() {

		final JButton checkButton = new XJButton("Syntax-Prüfung");
		checkButton.addActionListener(e -> doCheck());

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(checkButton);

		setLayout(new BorderLayout());
		this.add(buttonPanel, BorderLayout.CENTER);
	}

	private void doCheck() {
		// No row is checked when checkForSaveOnClose returns true.
		if (getViewPanel().checkForSaveOnClose()) {
			return;
		}

		final ViewModel viewModel = getViewPanel().getViewModel();
		final int bedIndex = viewModel.findColumn("BEDINGUNGEN");

		/* prüfe alle markierten Zeilen */
		final JTable table = getViewPanel().getJTable();
		final int[] selected = JTables.selectedModelRowsOf(table);
		for (final int element : selected) {

			try {
				/* prüfe Bedingung */
				final String bed = (String) viewModel.getValueAt(element, bedIndex);
				// A new Stream per row, so no symbols are carried over from the previous row.
				final Stream stream = new Stream("");
				stream.parse(bed);
				IGrwCond grwCondition;

				final Symbol sym = stream.nextSymbol();
				if (sym.getType() == 25) {
					grwCondition = new GrwCondDefault();
				} else if ("GesamtHaerte".equals(sym.getValue())) {
					grwCondition = new GrwCondGesamtHaerte();
				} else if ("GewTyp".equals(sym.getValue())) {
					grwCondition = new GrwCondGewTyp();
				} else {
					throw new Exception("Ungültiges Symbol: " + sym.getValue());
				}
				// parseCondition reports a syntax error as a returned message; turning it into an
				// exception sends every kind of failure through the same catch.
				final String result = grwCondition.parseCondition(stream);
				if (result != null) {
					throw new Exception(result);
				}
			} catch (final Exception exc) {
				Loggers.logHandledThrowable(logger, exc);
				// The failing row is selected so the user can see which condition the message
				// belongs to.
				JTables.selectModelRowOf(table, element, true);
				JOptionPane.showMessageDialog(
						Global.getMainFrame(),
						exc.getMessage(),
						"Syntax-Fehler",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// With no selected rows, neither a check nor any message happens.
		if (selected.length > 0) {
			JOptionPane.showMessageDialog(
					Global.getMainFrame(),
					"Für alle markierten Einträge erfolgreich!",
					"Syntax-Prüfung",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
