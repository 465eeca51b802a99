// Stand-in for the xcnf host framework's GeneralCnfMaskPane (not the maker's code): a form mask made of data panels.
package xcnf.core.view.form.pane;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class GeneralCnfMaskPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final IDataPanel[] dataPanels;

    public GeneralCnfMaskPane(IDataPanel... dataPanels) {
        this.dataPanels = dataPanels;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        for (IDataPanel p : dataPanels) {
            if (p instanceof Component) {
                add((Component) p);
            }
        }
    }

    public IDataPanel[] getDataPanel() {
        return dataPanels;
    }
}
