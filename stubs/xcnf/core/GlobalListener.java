// Stand-in for the xcnf host framework's GlobalListener (not the maker's code): told when a global task starts and ends.
package xcnf.core;

import java.util.EventListener;

public interface GlobalListener extends EventListener {

    void taskStarted(GlobalEvent e);

    void taskFinished(GlobalEvent e);
}
