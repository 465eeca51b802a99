// Stand-in for the xcnf host framework's IViewModelX (not the maker's code): a view model created from config, with its internal rows.
package xcnf.basicPackage;

import xcnf.core.context.ViewContext;

public interface IViewModelX extends IDataModel {
    void setViewContext(ViewContext ctx);

    void parseParams(String params);

    int getInsertBase();

    int getInsertIndex();

    Object[][] getData();

    boolean[] getDeleted();
}
