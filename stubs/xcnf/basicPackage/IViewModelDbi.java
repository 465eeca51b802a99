// Stand-in for the xcnf host framework's IViewModelDbi (not the maker's code): the row state of a view model before save.
package xcnf.basicPackage;

public interface IViewModelDbi extends IViewModelX {
    boolean[] getInvalid();

    boolean[][] getModified();
}
