// Stand-in for the xcnf host framework's Viewlet (not the maker's code): what checkForSave answers.
package xcnf.core.view;

public interface Viewlet {
    /** NONE: nothing to save, SAVE: saved, REFRESH: changes discarded, CANCEL: user cancelled. */
    enum SaveType { NONE, SAVE, REFRESH, CANCEL }
}
