/*
 * Wraps another Action so that a wait cursor shows while it runs, on the event's source component
 * or, if none is found, on the main frame. The default cursor is restored even when the wrapped
 * action throws. Every other Action method delegates to the wrapped action, so enabled state,
 * values and listeners are those of the base action. A clone shares the same base action.
 */
package generic.dt.ui.widgets;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.swing.Functions;

public final class
WaitAction implements Action, Cloneable {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final Action base;

    public
    WaitAction(final Action base) {
        this.base = Objects.requireNonNull(base, "unexpected null argument encountered");
    }

    @Override
    public void
    actionPerformed(final ActionEvent event) {
        // The main frame is looked up only when no component can be taken from the event.
        final Component sourceComponent = Objects.requireNonNullElseGet(Functions.getComponent(event), Global::getMainFrame);
        try {
            XCursor.setWaitCursor(sourceComponent);
            this.base.actionPerformed(event);
        } finally {
            // Runs in finally so the wait cursor cannot stay on after an exception from the
            // wrapped action.
            XCursor.setDefaultCursor(sourceComponent);
        }
    }

    @Override
    public Object
    getValue(final String key) {
        return this.base.getValue(key);
    }

    @Override
    public void
    putValue(final String key, final Object newValue) {
        this.base.putValue(key, newValue);
    }

    @Override
    public boolean
    isEnabled() {
        return this.base.isEnabled();
    }

    @Override
    public void
    setEnabled(final boolean newValue) {
        this.base.setEnabled(newValue);
    }

    @Override
    public void
    addPropertyChangeListener(final PropertyChangeListener listener) {
        this.base.addPropertyChangeListener(listener);
    }

    @Override
    public void
    removePropertyChangeListener(final PropertyChangeListener listener) {
        this.base.removePropertyChangeListener(listener);
    }

    @Override
    public WaitAction
    clone() {
        try {
            // The copy is shallow, so it shares base and logger with this instance. Because the
            // class implements Cloneable, the catch branch is not reached.
            return (WaitAction) super.clone();
        } catch (final CloneNotSupportedException exc) {
            this.logger.debug("", exc);  // cannot occur
            return null;
        }
    }
}
