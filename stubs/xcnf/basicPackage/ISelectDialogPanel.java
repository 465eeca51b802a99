// Stand-in for the xcnf host framework's ISelectDialogPanel (not the maker's code): the search form of a view panel.
package xcnf.basicPackage;

import java.sql.SQLException;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public interface ISelectDialogPanel {
    ViewPanel getViewPanel();

    /** Loads the stored criteria into the form. */
    void reload();

    /** Stores the criteria of the form (XCNF_SELECT_CRITERIA). */
    void save() throws SQLException;

    void saveLastValues();

    void restore();

    ViewModel getViewDescModel();

    ISelectModel getSelectModel();

    boolean isCaseSensitive();
}
