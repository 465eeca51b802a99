// Stand-in for the xcnf host framework's EditorListener (not the maker's code): told when a cell edit ends (enter or not).
package xcnf.core.view.column.editor;

public interface EditorListener {
    void editingStopped(boolean enter);
}
