// Stand-in for the xcnf host framework's HistoryViewUpdater (not the maker's code): updater base of history views.
package xcnf.core.view.updater;

public class HistoryViewUpdater extends UpdaterAdapter {
}
