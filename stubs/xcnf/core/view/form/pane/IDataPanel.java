// Stand-in for the xcnf host framework's IDataPanel (not the maker's code): a data panel of a form mask and its modes.
package xcnf.core.view.form.pane;

import java.util.List;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;

public interface IDataPanel {
    enum Mode { NORMAL, MEDIT, SELECT }

    /** The layout string of the configuration and the model the panel shows. */
    void parseParams(String layoutString, IDataModel model);

    /** The panel for editing single rows; the mask items it makes are added to maskItemList. */
    JPanel getEditPanel(String name, IDataModel model, List<IMaskItem> maskItemList);
}
