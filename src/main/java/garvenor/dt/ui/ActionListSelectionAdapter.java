package garvenor.dt.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the registered actions only while exactly one item is selected. An entry with a null
 * mask depends on that alone. An entry with a mask also needs a bit in common with the state.
 */
public final class ActionListSelectionAdapter
        implements ListSelectionListener {

    private final Map<Action, Long> singleSelectionActions = new HashMap<>();

    /**
     * The current state of this listener. A bitmask
     * that can control the state of specific {@code Action}s.
     *
     * @see #getState()
     * @see #setState(long)
     */
    private long state;

    private boolean single;

    /**
     * Gets the state which reflects this listener's current state.
     *
     * @return the state which reflects this listener's current state
     */
    public final long getState() {
        return state;
    }

    /**
     * Sets the state which reflects this listener's
     * current state to a given state and revalidates the actions.
     *
     * @param state the state to be set for this listener
     */
    public final void setState(long state) {
        this.state = state;
        revalidate();
    }

    /**
     * Sets whether exactly one item is currently selected.
     *
     * @param single whether exactly one item is currently selected
     */
    private void setSingle(boolean single) {
        this.single = single;
    }

    /**
     * Adds an {@code Action} that is only enabled
     * in case exactly one item is currently selected.
     *
     * @param action the {@code Action} that has to be
     *               added
     */
    public void addSingleSelectionAction(final Action action) {
        // Set right away from the current selection, so the action is correct before the next
        // selection event arrives.
        action.setEnabled(single);
        singleSelectionActions.put(action, null);
    }

    /**
     * Removes an {@code Action} that is only enabled
     * in case exactly one item is currently selected.
     *
     * @param action the {@code Action} that has to be removed
     */
    public void removeSingleSelectionAction(final Action action) {
        singleSelectionActions.remove(action);
    }

    /**
     * Returns whether {@code state} and the internal state of this
     * listener have at least one bit in common.
     *
     * @param state the bitmask that is tested against
     *              the internal state
     * @return whether {@code state} and the internal state of this
     * listener have at least one bit in common
     */
    private boolean match(final long state) {
        return (this.state & state) != 0;
    }

    private void validate(final Set<Map.Entry<Action, Long>> entries, final boolean singleSelect) {
        for (Map.Entry<Action, Long> entry : entries) {
            Action action = entry.getKey();
            Long state = entry.getValue();
            action.setEnabled(state == null ? singleSelect : match(state) && singleSelect);
        }
    }

    private void revalidate() {
        Set<Map.Entry<Action, Long>> entries = singleSelectionActions.entrySet();
        validate(entries, single);
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {
        // Intermediate events, such as those during a drag, are ignored. Only the final selection
        // counts.
        if (!evt.getValueIsAdjusting()) {
            ListSelectionModel lsm = (ListSelectionModel) evt.getSource();

            int nbOfSelectedItems = 0;

            if (!lsm.isSelectionEmpty()) {
                int minIndex = lsm.getMinSelectionIndex();
                int maxIndex = lsm.getMaxSelectionIndex();

                // Counting stops at two, because only "exactly one" matters. This keeps a wide
                // selection range from being scanned to its end.
                for (int i = minIndex; i <= maxIndex; ++i) {
                    if (lsm.isSelectedIndex(i) && ++nbOfSelectedItems > 1) {
                        break;
                    }
                }
            }

            // Both an empty selection and a selection of several items clear the single flag.
            switch (nbOfSelectedItems) {
                case 1:
                    setSingle(true);
                    break;
                default:
                    setSingle(false);
                    break;
            }
            revalidate();
        }
    }
}
