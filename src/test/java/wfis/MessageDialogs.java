/*
 * Polls all windows every 20 ms on a daemon thread from construction until close(); each showing
 * JDialog holding a JOptionPane has the first pane's message recorded in messages and is then
 * disposed, so a test runs past message boxes and checks their texts afterwards.
 */
package wfis;

import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** While open, records and closes the message dialogs the code shows with JOptionPane. */
public final class MessageDialogs implements AutoCloseable {

    /**
     * Synchronized because the polling thread appends while the test thread reads.
     */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final Thread closer = new Thread(this::run);
    /**
     * Volatile so the polling loop sees close() set it to false.
     */
    private volatile boolean open = true;

    public MessageDialogs() {
        closer.setDaemon(true);
        closer.start();
    }

    private void run() {
        while (open) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = w instanceof JDialog && w.isShowing()
                        ? TestHost.find(w, JOptionPane.class, x -> true) : List.of();
                if (!panes.isEmpty()) {
                    messages.add(String.valueOf(panes.get(0).getMessage()));
                    w.dispose();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // close() interrupts the wait; the loop ends on open
            }
        }
    }

    @Override
    public void close() {
        open = false;
        closer.interrupt();
    }
}
