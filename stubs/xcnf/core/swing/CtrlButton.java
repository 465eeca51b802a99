// Stand-in for the xcnf host framework's CtrlButton (not the maker's code): a button that tells whether the
// current action comes from a repeated click within the double-click interval.
package xcnf.core.swing;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

public class CtrlButton extends XJButton {

    private static final long serialVersionUID = 1L;
    private long lastClick;
    private boolean doubleClick;

    public CtrlButton() {
    }

    public CtrlButton(String text) {
        super(text);
    }

    public CtrlButton(boolean small) {
        super(small);
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        Object interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
        long now = System.currentTimeMillis();
        doubleClick = now - lastClick < (interval instanceof Integer i ? i : 500);
        lastClick = now;
        super.fireActionPerformed(event);
    }

    public boolean isDoubleClick() {
        return doubleClick;
    }
}
