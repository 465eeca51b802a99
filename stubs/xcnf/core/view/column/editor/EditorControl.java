// Stand-in for the xcnf host framework's EditorControl (not the maker's code): the cell editor now active, a stack of saved ones and of editor listeners.
package xcnf.core.view.column.editor;

import java.util.ArrayDeque;
import java.util.Deque;

public final class EditorControl {
    private static Editor<?> current;
    private static final Deque<Editor<?>> SAVED = new ArrayDeque<>();
    private static final Deque<EditorListener> LISTENERS = new ArrayDeque<>();

    private EditorControl() {
    }

    public static Editor<?> getCurrent() {
        return current;
    }

    public static void setCurrent(Editor<?> editor) {
        current = editor;
    }

    /** Stops the active edit; false when its value was refused. */
    public static boolean stopEditing() {
        Editor<?> e = current;
        return e == null || e.stopCellEditing();
    }

    public static boolean stopEditingByTab() {
        return stopEditing();
    }

    public static void cancelEditing() {
        Editor<?> e = current;
        if (e != null) {
            e.cancelCellEditing();
        }
        current = null;
    }

    /** Saves the active editor while a dialog edits elsewhere. */
    public static void push() {
        SAVED.push(current == null ? NONE : current);
        current = null;
    }

    public static void pop() {
        Editor<?> e = SAVED.isEmpty() ? NONE : SAVED.pop();
        current = e == NONE ? null : e;
    }

    public static void pushListener(EditorListener listener) {
        LISTENERS.push(listener);
    }

    public static void popListener() {
        LISTENERS.poll();
    }

    public static void notifyListeners(boolean enter) {
        EditorListener l = LISTENERS.peek();
        if (l != null) {
            l.editingStopped(enter);
        }
    }

    private static final Editor<?> NONE = new TextEditor();
}
