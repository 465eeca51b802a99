// Stand-in for the xcnf host framework's StdFunc (not the maker's code): the standard actions of a view panel.
package xcnf.core.view.panel;

public final class StdFunc {
    private StdFunc() {
    }

    public enum ActionType { INSERT, INSERT_COPY, DELETE, SAVE, CANCEL, REFRESH, SELECT, CLOSE, RENAME }
}
