// Stand-in for the xcnf host framework's ISelectPane (not the maker's code): one page of a select dialog.
package xcnf.xselectPackage;

import javax.swing.JComponent;

public interface ISelectPane {
    String getPaneName();

    JComponent getComponent();

    /** Shows the criteria of the selector value. */
    void load();

    /** Writes the entered criteria into the selector value. */
    void store();
}
