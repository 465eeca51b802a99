// Stand-in for the xcnf host framework's ISelectorVerify (not the maker's code): a selector value that checks its loaded criteria.
package xcnf.basicPackage;

public interface ISelectorVerify {
    boolean verify();
}
