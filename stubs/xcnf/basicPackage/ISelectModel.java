// Stand-in for the xcnf host framework's ISelectModel (not the maker's code): the one-row model of a select dialog.
package xcnf.basicPackage;

import xcnf.core.view.model.ViewModel;

public interface ISelectModel extends IDataModel {
    ViewModel getViewModel();
}
