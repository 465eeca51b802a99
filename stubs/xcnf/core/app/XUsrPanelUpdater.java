// Stand-in for the xcnf host framework's XUsrPanelUpdater (not the maker's code): base of the (deprecated) user panel updater.
package xcnf.core.app;

public class XUsrPanelUpdater {
}
