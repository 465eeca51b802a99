/*
 * Returns the master row's M_MST_TYP as a string, or an empty string when there is no master row;
 * a missing column is reported through Global.err.
 */
package gew;

import xcnf.cnfViewPackage.LinkValueGen;
import xcnf.core.Global;

public final class MstSingleLinkGen extends LinkValueGen {

    public Object makeValue() {
        int index = dataModel.findColumn("M_MST_TYP");
        if (index == -1) Global.err(dataModel.getViewContext(), "can't find column M_MST_TYP");
        if (masterRow != -1) {
            Integer typ = (Integer) dataModel.getValueAt(masterRow, index);
            int type = typ;
            return String.valueOf(type);
        }
        return "";
    }
}
