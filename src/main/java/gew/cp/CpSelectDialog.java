/*
 * Shows a document-modal selection dialog around an ISelectDialogPanel, with Cancel, OK and an
 * optional Save button under it. The constructor builds the layout, calls reload on the panel and
 * packs the dialog. Showing the dialog registers it with EditorControl as the editing listener,
 * and hiding it unregisters it. Closing the window and pressing Cancel both take the cancel path:
 * editing is cancelled, the panel is restored and reloaded, and the cancelled flag is set. OK
 * commits the editor, saves the view selection and clears the view model. If autoRefresh is set,
 * it then reloads the client view from the database before the dialog closes.
 */
package gew.cp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.XJButton;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class CpSelectDialog extends JDialog implements EditorListener {
    private static final long serialVersionUID=1L;

    private final transient Logger logger=LoggerFactory.getLogger(this.getClass());

    /**
     * Receives focus each time the dialog is shown and whenever an edit stops, so Enter in the
     * dialog leads to OK.
     */
    private final JButton okButton=new CtrlButton(true);
    private final JButton cancelButton=new XJButton(true);
    private final ISelectDialogPanel mySelectPanel;
    /**
     * Read by callers through isCancelled after the modal dialog returns; it stays false until the
     * first cancel or OK.
     */
    private boolean hasBeenCancelled;
    private final boolean autoRefresh;

    public CpSelectDialog(final ISelectDialogPanel panel,final boolean autoRefresh) {
        // The main frame is the owner, and DOCUMENT_MODAL blocks input to that frame's window
        // hierarchy while the dialog is open.
        super(Global.getMainFrame(),Dialog.ModalityType.DOCUMENT_MODAL);
        this.autoRefresh=autoRefresh;

        mySelectPanel=panel;
        init();
        // Runs after init, so the values that init recorded with saveLastValues come before this
        // first load.
        mySelectPanel.reload();
        pack();
    }

    @Override
    public void editingStopped(final boolean enter) {
        /* focus field */
        okButton.requestFocus();
        // Enter ends the edit and fires the OK action, which runs select; any other way of
        // stopping only moves focus to OK.
        if (enter) okButton.doClick();
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            okButton.requestFocus();
            // Every show pushes this dialog and every hide pops one listener, so show and hide
            // must alternate to keep the EditorControl stack in balance.
            EditorControl.pushListener(this);
            XCursor.setDefaultCursor();
            super.setVisible(visible);
        } else {
            EditorControl.popListener();
            super.setVisible(visible);
        }
    }

    public boolean isCancelled() {
        return hasBeenCancelled;
    }

    private void init() {
        // The window close box behaves exactly like the Cancel button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                cancelButtonActionPerformed();
            }
        });

        final JButton save=new CtrlButton(true);
        save.setText("Speichern");
        save.addActionListener(this::storeCriteria);

        cancelButton.setText(Labels.cancelLabel());
        cancelButton.addActionListener(this::cancelButtonActionPerformed);
        // Four spaces on each side of the label widen the OK button.
        okButton.setText("    "+Labels.okLabel()+"    ");
        okButton.addActionListener(this::okButtonActionPerformed);

        final JPanel mPanel=new JPanel();
        // The Save button is only added when the XCNFSettings flag isSaveSel is on; otherwise the
        // west area stays empty.
        if (XCNFSettings.getInstance().isSaveSel()) mPanel.add(save);

        final JPanel ocPanel=new JPanel();
        ocPanel.add(cancelButton);
        ocPanel.add(okButton);

        /* buttons together */
        final JPanel buttonPanel=new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(mPanel,BorderLayout.WEST);
        buttonPanel.add(ocPanel,BorderLayout.EAST);

        /* panel and buttons together */
        final JPanel mainPanel=new JPanel();
        mainPanel.setLayout(new BorderLayout());
        // The panel is only placed in the dialog when it is an AWT Component; otherwise an error
        // is reported and only the buttons are shown.
        if (mySelectPanel instanceof Component) {
            mainPanel.add((Component) mySelectPanel,BorderLayout.CENTER);
        } else {
            Global.err(mySelectPanel.getViewPanel().getViewContext(),"Select panel is not a JPanel.");
        }
        mainPanel.add(buttonPanel,BorderLayout.SOUTH);

        getContentPane().add(mainPanel);

        final String viewTitle=mySelectPanel.getViewPanel().getViewDesc().getViewTitle();

        setTitle(Labels.selectDialogLabel()+" - "+viewTitle);
        // Records the panel's current values, which restore returns to when the dialog is
        // cancelled.
        mySelectPanel.saveLastValues();
    }

    /* Abbrechen geklickt */
    private void cancelButtonActionPerformed(final ActionEvent event) {
        logger.debug("Cancel button pressed: {}",event.getActionCommand());
        cancelButtonActionPerformed();

    }

    /* Abbrechen geklickt */
    void cancelButtonActionPerformed() {
        EditorControl.cancelEditing();
        // Hiding first also pops this dialog from the EditorControl listener stack before the
        // panel is reset.
        setVisible(false);
        mySelectPanel.restore();
        mySelectPanel.reload();
        hasBeenCancelled=true;
    }

    /* ok geklickt */
    private void okButtonActionPerformed(final ActionEvent event) {
        logger.trace("OK Action for event: {}.",event.getActionCommand());
        select();
        // The flag is cleared even when select returned early because the editor refused to stop.
        hasBeenCancelled=false;
    }

    /* Speichern geklickt */
    private void storeCriteria(final ActionEvent event) {
        logger.debug("Storing Criteria due to event: {}",event.getActionCommand());
        try {
            mySelectPanel.save();
        } catch (final Exception exc) {
            Global.err(mySelectPanel.getViewPanel().getViewContext(),"can't store criteria:"+exc.getMessage(),exc);
        }
    }

    /* read db */
    private void select() {
        // If the current edit cannot be committed, the dialog stays open and nothing is selected.
        if (!EditorControl.stopEditing()) return;
        cancelButton.setEnabled(false);
        mySelectPanel.getViewPanel().saveSelection();
        /* clear model */
        mySelectPanel.getViewPanel().getViewModel().clear();
        doAutoRefresh();
        setVisible(false);
    }

    /**
     * Refresh eigenes Clientpanel
     */
    private void doAutoRefresh() {
        if (!autoRefresh) return;

        final ViewPanel clientViewPanel=mySelectPanel.getViewPanel();
        final ViewModel clientModel=clientViewPanel.getViewModel();
        try {
            // Refreshes the database input first and then loads the model from it;
            // restoreSelection uses the selection saved in select before the clear.
            clientModel.refreshDbi(true,null,false);
            clientModel.loadFromDbi();
            /* select first line */
            clientViewPanel.restoreSelection();
            /* show the parent frame in case it was hidden */
            if (clientViewPanel .getParentFrame()!=null) clientViewPanel.getParentFrame().setVisible(true);
        } catch (final Exception exc) {
            // Errors are reported to the view context and not thrown, so the dialog still closes
            // after a failed refresh.
            Global.err(clientModel.getViewContext(),exc);
        }

    }
}
