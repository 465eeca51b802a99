// Stand-in for the xcnf host framework's UpdaterAdapter (not the maker's code): an updater that does nothing by default.
package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

public class UpdaterAdapter implements Updater {

    public void parseParams(String params) {
    }

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterStore(ViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterCommit(ViewModel model) throws UpdaterException {
    }
}
