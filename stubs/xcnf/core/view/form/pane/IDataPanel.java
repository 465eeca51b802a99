// Stand-in for the xcnf host framework's IDataPanel (not the maker's code): a data panel of a form mask and its modes.
package xcnf.core.view.form.pane;

public interface IDataPanel {
    enum Mode { NORMAL, MEDIT, SELECT }
}
