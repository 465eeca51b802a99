// Stand-in for the xcnf host framework's Updater (not the maker's code): hooks a view model's save runs around the store.
package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

public interface Updater {

    void updateBeforeStore(ViewModel model) throws UpdaterException;

    void updateAfterStore(ViewModel model) throws UpdaterException;

    void updateAfterCommit(ViewModel model) throws UpdaterException;
}
