package gew.cp.test.probe;

import com.google.common.base.Strings;

import gew.cp.utils.GroovyCheckerCP;

import groovy.lang.Binding;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.codehaus.groovy.ast.ClassHelper;
import org.codehaus.groovy.ast.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Command panel whose button runs the SCRIPT of each selected row once with test values, to find
 * scripts that fail to compile or run.
 */
public final class CmdPanelAU extends AbstractCmdPanel {
	private static final long serialVersionUID = 1L;

	/** Class specific logger instance. */
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelAU.class);

	/** Creates the button panel with the syntax check button. */
	public void init() {
		final JButton checkButton = new XJButton("Syntax-Prüfung");
		checkButton.addActionListener(event -> doCheck());
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(checkButton);

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * This is called whenever the action to check groovy scripts has been
	 * raised
	 */
	private void doCheck() {
		if (getViewPanel().checkForSaveOnClose()) {
			// something went wrong or canceled by cancel button
			return;
		}

		final ViewModel viewModel = getViewPanel().getViewModel();
		final int colNrScript = viewModel.findColumn("SCRIPT");

		// prepare groovy checker with appropriate logic settings for view
		GroovyCheckerCP.initialiseForView(getViewContext().getDataSource(), viewModel.getViewDesc().getViewName());

		final JTable table = getViewPanel().getJTable();
		// Model indices are needed because getValueAt is called on the view model, which can
		// differ from the table order when sorted.
		final int[] selected = JTables.selectedModelRowsOf(table);
		for (int rowNr : selected) {
			final String script = (String) viewModel.getValueAt(rowNr, colNrScript);
			if (!Strings.isNullOrEmpty(script)) {
				// execute the script with some fake data to check if it runs
				// without an error
				final Binding bindings = new Binding();
				// GroovyCheckerCP might be initialized for another
				// view with other variables, so remove them first.
				Map<String, ClassNode> vars = GroovyCheckerCP.getVarTypes();
				vars.clear();

				// These are the same variable names and types that
				// ProbeCheckCompare.checkWithGroovy binds, so a script that passes here also
				// compiles there; 1.0 < 2.0 matches the names.
				bindings.setVariable("smaller", 1.0);
				vars.put("smaller", ClassHelper.double_TYPE);
				bindings.setVariable("larger", 2.0);
				vars.put("larger", ClassHelper.double_TYPE);

				try {
					// here: result of the script can be ignored, only checking
					// for errors
					GroovyCheckerCP.executeGroovyCode(script, bindings);
				} catch (Exception e) {
					Loggers.logHandledThrowable(logger, e);
					// select the failed row in table so user may change script
					JTables.selectModelRowOf(table, rowNr, true);

					// shorten stacktrace log to the important messages
					String message = e.getMessage();
					// Removes "at ..." frame lines and "... N more" lines, then collapses blank
					// lines; the patterns match ProbeCheckCompare.
					message = message.replaceAll("[ \\t]+at [^\\n]+\\n", "");
					message = message.replaceAll("[ \\t]+... [0-9]+ more\\n", "");
					message = message.replaceAll("\\n[ \\t]?\\n", "\n");

					// show modal
					JOptionPane.showMessageDialog(Global.getMainFrame(), message, "Syntax-Fehler",
							JOptionPane.ERROR_MESSAGE);
					// Stops at the first failing row: later rows are not checked and no success
					// message follows.
					return;
				}
			}
		}
		// Do not show a message when 0 entries were selected
		if (selected.length > 0)
			JOptionPane.showMessageDialog(Global.getMainFrame(), "Für alle markierten Einträge erfolgreich!",
					"Syntax-Prüfung", JOptionPane.INFORMATION_MESSAGE);
	}

}
