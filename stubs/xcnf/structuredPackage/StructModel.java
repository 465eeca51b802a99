// Stand-in for the xcnf host framework's StructModel (not the maker's code): a view model over a type tree.
package xcnf.structuredPackage;

public interface StructModel {
    TypeDesc[] getLeafDescs();
}
