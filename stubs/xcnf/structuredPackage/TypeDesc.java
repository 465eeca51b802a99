// Stand-in for the xcnf host framework's TypeDesc (not the maker's code): one node (row) of a type tree table.
package xcnf.structuredPackage;

public class TypeDesc {
    public Object typeNr;
    public Object parentNr;
    public String baseView;
    public boolean leaf;
    public String tableSyn;
    public String skipFrom;
}
