// Stand-in for the xcnf host framework's AbstractInputDialog (not the maker's code): a dialog with a content
// component and OK / Cancel buttons that call okClicked / cancelClicked.
package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class AbstractInputDialog extends JDialog {

    public static final byte OK = 1;
    public static final byte CANCEL = 2;

    private static final long serialVersionUID = 1L;
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Abbrechen");

    /** buttons: OK | CANCEL. */
    protected AbstractInputDialog(Window owner, String title, ModalityType modality, byte buttons,
            boolean resizable) {
        super(owner, title, modality);
        setResizable(resizable);
        okButton.addActionListener(this::okClicked);
        cancelButton.addActionListener(this::cancelClicked);
        JPanel buttonPane = new JPanel();
        if ((buttons & OK) != 0) {
            buttonPane.add(okButton);
        }
        if ((buttons & CANCEL) != 0) {
            buttonPane.add(cancelButton);
        }
        add(buttonPane, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelClicked(new ActionEvent(AbstractInputDialog.this, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        });
    }

    public JButton getOkButton() {
        return okButton;
    }

    public void setContent(JComponent content) {
        add(content, BorderLayout.CENTER);
    }

    public abstract void okClicked(ActionEvent event);

    public abstract void cancelClicked(ActionEvent event);
}
