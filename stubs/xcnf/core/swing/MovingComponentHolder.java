// Stand-in for the xcnf host framework's MovingComponentHolder (not the maker's code): a panel holding one client
// component that another holder can take over (the client moves; the old holder's listeners are told).
package xcnf.core.swing;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MovingComponentHolder extends JPanel {

    private static final long serialVersionUID = 1L;
    private final List<Runnable> listeners = new ArrayList<>();
    private JComponent client;

    public MovingComponentHolder(JComponent client) {
        super(new BorderLayout());
        setClient(client);
    }

    /** Shows client here, taking it from the holder that showed it before. */
    public void setClient(JComponent newClient) {
        if (client != null && client.getParent() == this) {
            remove(client);
        }
        client = newClient;
        if (newClient != null) {
            if (newClient.getParent() instanceof MovingComponentHolder old && old != this) {
                old.remove(newClient);
                old.revalidate();
                old.repaint();
                old.listeners.forEach(Runnable::run);
            }
            add(newClient, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /** Takes the client back from wherever it is shown now. */
    public void takeClient() {
        if (client != null && client.getParent() != this) {
            setClient(client);
        }
    }

    /** The listener runs when the client is moved away from this holder. */
    public void addMovingComponentListener(Runnable listener) {
        listeners.add(listener);
    }
}
