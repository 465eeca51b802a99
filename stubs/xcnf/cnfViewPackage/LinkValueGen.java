// Stand-in for the xcnf host framework's LinkValueGen (not the maker's code): computes a link value from the master model's row.
package xcnf.cnfViewPackage;

import xcnf.core.view.model.ViewModel;

public abstract class LinkValueGen {
    protected ViewModel dataModel;
    protected int masterRow = -1;

    public abstract Object makeValue();
}
