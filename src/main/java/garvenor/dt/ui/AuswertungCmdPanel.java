/*
 * Extends the inherited command panel with a wait button for the analysis action of an
 * AuswertungViewPanel; the cast in init fails for any other panel type. The save action's enabled
 * state follows the model's modified flag: it is set once in init and again on every table model
 * change.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

import javax.swing.Action;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class AuswertungCmdPanel extends BdoCmdPanel implements TableModelListener {

    private static final long serialVersionUID = 1L;

    private Action saveAction;

    @Override
    public void init() {
        super.init();
        AuswertungViewPanel panel = (AuswertungViewPanel) getViewPanel();
        getCustomCmdPanel().add(new WaitButton(panel.getAnalysisAction()));
        saveAction = getSaveAction();
        saveAction.setEnabled(getViewPanel().getViewModel().isModified());
        getViewPanel().getViewModel().addTableModelListener(this);
    }

    @Override public void tableChanged(TableModelEvent event) {
        saveAction.setEnabled(getViewPanel().getViewModel().isModified());
    }
}
