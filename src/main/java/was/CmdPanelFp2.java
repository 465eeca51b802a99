/*
 * Inserts taxa as rows of the current view in two ways. A DVNR text field looks up one taxon by
 * number, and a "Taxa" button opens a dialog on an OFW_TAXA panel whose CmdPanelTaxa is given this
 * view panel through setMwPanel. doInsert and insertTaxa both copy values through copyValues using
 * the SRC_DST_COLUMNS mapping. Both warn, without blocking, when a taxon's GUELTIG flag is false.
 * Memoizing suppliers build the taxa lookup model and the taxa panel on first use, and later calls
 * reuse those same instances.
 */
package was;

import com.google.common.base.Suppliers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.lang3.tuple.Pair;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJLabel;
import xcnf.core.swing.XJTextField;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelFp2 extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Left is the taxa column that is read and right is the column of this view that is written.
	 * DV_NR therefore fills the three target columns DV_NR, TAXON_NAME and D_NAME. The array is
	 * built from a raw Pair array because Java cannot create a generic array directly.
	 */
	private static final Pair<String, String>[] SRC_DST_COLUMNS = Stream.of(
		Pair.of("DV_NR", "DV_NR"),
		Pair.of("DV_NR", "TAXON_NAME"),
		Pair.of("DV_NR", "D_NAME"),
		Pair.of("NR", "NR")
	).toArray(size -> (Pair<String, String>[]) new Pair[size]);

	private ViewDialog myTaxaDialog;

	/**
	 * Created on the first get() with no data and switched to a SimpleViewModel without model
	 * params. doInsert refreshes it with a DV_NR filter for each lookup.
	 */
	private final Supplier<ViewModel> taxaModelSupplier = Suppliers.memoize(
		() -> ViewModelGenerator.generator(getViewContext())
				.noData()
				.viewName("OFW_TAXA")
				.viewModifier((viewContext, viewDesc) -> {
					viewDesc.setModelType(SimpleViewModel.class.getName());
					viewDesc.setModelParams(null);
				})
				.generateViewModel());

	/**
	 * Built, initialised and started only on the first get(). Each new taxa dialog then receives
	 * this same panel instance. If the view description asks for select-first, its select dialog
	 * is shown once, during this build.
	 */
	private final Supplier<ViewPanel> taxaPanelSupplier = Suppliers.memoize(
		() -> {
			ViewPanel taxaPanel = ViewPanelGenerator.generator(getViewContext())
				.viewName("OFW_TAXA")
				.viewModifier((viewContext, viewDesc) -> {
					viewDesc.setCmdPanelType(CmdPanelTaxa.class.getName());
					viewDesc.setCmdPanelParams(null);
				})
				.generateViewPanel();
			taxaPanel.init();
			taxaPanel.start();
			if (taxaPanel.getViewDesc().isSelectFirst()) {
				taxaPanel.showSelectDialog();
			}
			// The cast relies on the CmdPanelTaxa type set in the view modifier above.
			CmdPanelTaxa cmdPanel =
				(CmdPanelTaxa) taxaPanel.getCmdPanel();
			cmdPanel.setMwPanel(getViewPanel());
			return taxaPanel;
		});

	protected JPanel myButtonPanel;

	public void init() {
		setLayout(new BorderLayout());
		setFocusCycleRoot(true);
		myButtonPanel = new JPanel();
		myButtonPanel.setLayout(new BorderLayout());

		JPanel leftPanel = new JPanel();
		leftPanel.add(new XJLabel("DVNR:  "));
		leftPanel.add(makeDvNrField());
		JButton taxaButton = new XJButton("Taxa");
		taxaButton.addActionListener(
			event -> {
				doTaxa();
			});
		JPanel rightPanel = new JPanel();
		rightPanel.add(taxaButton);
		myButtonPanel.add(leftPanel, BorderLayout.WEST);
		myButtonPanel.add(rightPanel, BorderLayout.EAST);
		add(myButtonPanel, BorderLayout.CENTER);
	}

	/**
	 * Nothing opens when the view model refuses inserts. Otherwise a fresh dialog is made on each
	 * click and disposed once setVisible returns.
	 */
	protected void doTaxa() {
		if (!getViewPanel().getViewModel().canInsert(true)) {
			return;
		}
		makeTaxaDialog();
		myTaxaDialog.setVisible(true);
		myTaxaDialog.dispose();
	}

	protected void makeTaxaDialog() {
		myTaxaDialog = new ViewDialog(Global.getMainFrame(), true);
		myTaxaDialog.setViewPanel(taxaPanelSupplier.get());
	}

	private JTextField makeDvNrField() {
		final JTextField textField = new XJTextField();
		textField.setPreferredSize(new Dimension(60, 20));
		// The MESSWERT column index is looked up once when the field is made. It is the target
		// column for the Shift+Enter or Shift+Tab focus jump.
		final int messwertIndex = getViewPanel().getViewModel()
				.findColumn("MESSWERT");
		textField.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent event) {
					EditorControl.stopEditing();
				}
			});
		textField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyTyped(KeyEvent keyEvent) {
					// Enter or Tab submits the text. The field is cleared only when doInsert
					// returns false, which covers both a successful insert and a refused insert.
					// After an invalid or unknown number the text stays so it can be corrected.
					// With Shift held, focus moves to the MESSWERT column, with -1 passed as the
					// row; otherwise focus returns to this field.
					if ((keyEvent.getKeyChar() == '\n')
							|| (keyEvent.getKeyChar() == '\t')) {
						if (!doInsert(textField.getText())) {
							textField.setText("");
							textField.setCaretPosition(0);
						}
						if (keyEvent.isShiftDown()) {
							XTabbedPane xtp = getViewPanel().getXTabbedPane();
							xtp.setFocusAt(-1, messwertIndex);
						} else {
							textField.requestFocus();
						}
					}
				}
			});
		return textField;
	}

	/**
	 * DV-Nr aus Textfield insertieren.
	 */
	private boolean doInsert(String dvNr) {
		// Returns false when the field should be cleared (insert refused or done) and true when
		// the typed text should stay.
		if (!getViewPanel().getViewModel().canInsert(true)) {
			return false;
		}
		// only plain numbers may go into the filter expression
		String trimmedDvNr = dvNr == null ? "" : dvNr.trim();
		// For example " 42 " trims to "42" and passes. "4a" or an empty entry fails and only shows
		// the invalid-number notice.
		if (!trimmedDvNr.matches("-?\\d+")) {
			NotifyDialog.open(Global.getMainFrame(),
					"Einfügen nicht möglich!",
					"DV-Nr. " + dvNr + " ungültig");
			return true;
		}
		ViewModel taxaModel = taxaModelSupplier.get();
		try {
			// The filter reads "<qualified DV_NR>=42" for the example above. An IOException from
			// the refresh is rethrown unchecked.
			taxaModel.refresh(
				ViewModels.qualifiedColumnNameOf(taxaModel, "DV_NR") + "=" + trimmedDvNr);
		} catch (IOException exc) {
			throw new IllegalStateException(exc);
		}
		// Row 0 is inspected before the row count is checked. A GUELTIG false value only warns, so
		// a single matching invalid taxon is still inserted.
		Optional<Boolean> gueltig = ViewModels.getOptionalValueAt(
			taxaModel, 0, "GUELTIG", Boolean.class);
		if (gueltig.isPresent() && !gueltig.get().booleanValue()) {
			NotifyDialog.open(Global.getMainFrame(), "Warnung! ",
					"Taxon ist ungültig, bitte aktives Taxon eingeben! DV-Nr.: " +
							dvNr);
		}
		// Zero matches or several matches both count as an invalid DV-Nr. Exactly one match is
		// copied into a newly inserted row, and that row is then selected.
		if (taxaModel.getRowCount() != 1) {
			NotifyDialog.open(Global.getMainFrame(),
					"Einfügen nicht möglich!",
					"DV-Nr. " + dvNr + " ungültig");
		} else {
			int row = getViewPanel().getViewModel().insertRow();
			copyValues(taxaModel, 0, row);
			JTables.selectModelRowOf(getViewPanel().getJTable(), row, true);
			return false;
		}
		return true;
	}

	void insertTaxa() {
		ViewPanel taxaPanel = taxaPanelSupplier.get();
		JTable taxonTable = taxaPanel.getJTable();
		if (taxonTable.getSelectionModel().isSelectionEmpty()) {
			return;
		}
		int firstRow = -1;
		int[] selectedRows = JTables.selectedModelRowsOf(taxonTable);
		for (int selectedRow : selectedRows) {
			// The master row is checked on every pass. Without one, the method returns at once,
			// keeping any rows already inserted and skipping the final selection.
			int masterRow = getViewPanel().getViewModel().getMasterBaseRow();
			if (masterRow == -1) {
				return;
			}
			int newRow = getViewPanel().getViewModel().insertRow();
			copyValues((ViewModel)taxonTable.getModel(), selectedRow, newRow);
			if (firstRow == -1) {
				firstRow = newRow;
			}
			ViewModel taxaModel = taxaPanel.getViewModel();
			Object dvNr = ViewModels.getValueAt(taxaModel, selectedRow, "DV_NR");
			Optional<Boolean> gueltig = ViewModels.getOptionalValueAt(
				taxaModel, selectedRow, "GUELTIG", Boolean.class);
			if (gueltig.isPresent() && !gueltig.get().booleanValue()) {
				NotifyDialog.open(Global.getMainFrame(), "Warnung! ",
						"Taxon ist ungültig, bitte aktives Taxon eingeben! DV-Nr.: " +
						dvNr);
			}
		}
		// Only the first newly inserted row is selected, and only if at least one row was
		// inserted.
		if (firstRow != -1) {
			JTables.selectModelRowOf(getViewPanel().getJTable(), firstRow,
					true);
		}
	}

	/**
	 * Pairs whose target column is missing from this view are skipped, so a view without D_NAME
	 * simply leaves it out. Each source value is read by column name from srcRow.
	 */
	private void copyValues(ViewModel srcModel, int srcRow, int dstRow) {
		ViewModel dstModel = getViewPanel().getViewModel();
		Stream.of(SRC_DST_COLUMNS)
				.filter(srcDstColumn -> dstModel.findColumn(srcDstColumn.getRight()) != -1)
				.forEach(srcDstColumn -> {
					Object value = ViewModels.getValueAt(
							srcModel, srcRow, srcDstColumn.getLeft());
					ViewModels.setValueAt(
							dstModel, value, dstRow, srcDstColumn.getRight());
				});
	}
}
