/*
 * Shows a Boolean column as choices from a keylist looked up by name: true maps to key 2, false to
 * key 1, and null to no selection. build fetches that keylist through the view context's
 * KeylistManager instead of using the column's edit description, and the inherited buildChoice
 * creates the panels. Its own click listener writes Boolean values back to the model and allows
 * null only when the column's edit description is tristate. The pairing logic assumes exactly two
 * panels, at indexes 0 and 1.
 */
package wfis.pdf.form;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JToggleButton;

import xcnf.basicPackage.IMaskField;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.ColumnDescTristate;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;

/**
 * Nicht ganz so gen&uuml;gsames JaNein Feld f&uuml;r WFIS
 * 
 */
final class FormFieldJaNein extends FormFieldChoice {

    private final ViewContext context;
    private final String keylistName;

    /**
     * Constructor.
     * 
     * @param ctx ViewContext
     * @param options PDF output options
     * @param field MaskField to decorate
     * @param klName name of the keylist
     */
    public FormFieldJaNein(final ViewContext ctx, final IFormOptions options, final IMaskField field, final String klName) {
        super(options, field);
        context = ctx;
        keylistName = Objects.requireNonNull(klName);
    }

    @Override
    public void loadValue(final int row) {
        setEditable(myModel.isCellEditable(row, myColumn));
        // The cell must hold a Boolean or null; this cast replaces the parent's Integer cast.
        final Boolean value = (Boolean) myModel.getValueAt(row, myColumn);
        loadValue(value);
        myRow = row;
    }

    @Override
    protected Integer getValueForPdf(final ViewModel viewModel, final int row, final int column) {
        // Converts the Boolean into the panels' key numbers so the inherited pdf code can use it:
        // 0 for null, 1 for false, 2 for true.
        final Boolean value = (Boolean) viewModel.getValueAt(row, column);
        if (value == null) {
            return Integer.valueOf(0);
        }
        else {
            return value.booleanValue() ? Integer.valueOf(2) : Integer.valueOf(1);
        }
    }

    private void loadValue(final Boolean value) {
        if (value != null) {
            final int intValue = value.booleanValue() ? 2 : 1;
            for (final ClickPanel element : myClickPanels) {
                element.setSelected(element.getKey().intValue() == intValue);
            }
        }
        else {
            for (final ClickPanel element : myClickPanels) {
                element.setSelected(false);
            }
        }
    }

    @Override
    public void build() {
        myForm = new Form(myOptions, 0, 0);
        myForm.setBackground(myOptions.getFieldBg());
        // The border comes from the global XCNFSettings, not from the form options as in the
        // parent's build.
        myForm.setBorder(XCNFSettings.getInstance().getFieldBorder());

        myForm.setColumns(internalColumns);

        buildSingleChoice();
    }

    private void buildSingleChoice() {
        this.multiple = false;
        final KeylistManager keyListManager = context.getInstance(KeylistManager.class);
        final Keylist keylist = keyListManager.getKeylist(keylistName);
        this.buildChoice(keylist);
    }

    @Override
    protected ActionListener newClickPanelListener() {
        return new ClickPanelListener();
    }

    private final class ClickPanelListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent evt) {
            // Uses the same re-entry guard and stopEditing handshake as the parent listener,
            // sharing its performing flag.
            if (performing) {
                return;
            }
            performing = true;
            final JToggleButton button = (JToggleButton) evt.getSource();
            final boolean selected = button.isSelected();
            if (!EditorControl.stopEditing()) {
                performing = false;
                return;
            }
            button.setSelected(selected);
            final EditDesc editDesc = myModel.getEditDesc(myColumn);
            if (editDesc instanceof ColumnDescTristate) {
                for (int i = 0; i < myClickPanels.length; i++) {
                    if (button == myClickPanels[i].getButtonComponent()) {
                        if (myClickPanels[i].isSelected()) {
                            final int value = myClickPanels[i].getKey().intValue();
                            // getKey returns an Integer, so this call resolves to the inherited
                            // loadValue(Integer), which checks only the panel with the equal key.
                            loadValue(myClickPanels[i].getKey());
                            myModel.setValueAt(Boolean.valueOf(value == 2), myRow, myColumn);
                            // (i + 1) % 2 picks the other panel: 0 gives 1 and 1 gives 0.
                            // Unchecking in tristate mode stores null instead.
                            final ClickPanel opposite = myClickPanels[(i + 1) % 2];
                            opposite.setSelected(false);
                        }
                        else {
                            myModel.setValueAt(null, myRow, myColumn);
                        }
                    }
                }

            }
            else {
                // Without tristate the value cannot become null. Unchecking a panel selects the
                // opposite one and stores that panel's Boolean, so unchecking key 2 stores false
                // when the other key is 1.
                for (int i = 0; i < myClickPanels.length; i++) {
                    if (button == myClickPanels[i].getButtonComponent()) {
                        if (myClickPanels[i].isSelected()) {
                            final int value = myClickPanels[i].getKey().intValue();
                            loadValue(myClickPanels[i].getKey());
                            myModel.setValueAt(Boolean.valueOf(value == 2), myRow, myColumn);
                        }
                        else {
                            final ClickPanel opposite = (i == 0) ? myClickPanels[1] : myClickPanels[0];
                            final int value = opposite.getKey().intValue();
                            loadValue(opposite.getKey());
                            myModel.setValueAt(Boolean.valueOf(value == 2), myRow, myColumn);
                        }
                    }
                }
            }
            performing = false;
        }
    }
}
