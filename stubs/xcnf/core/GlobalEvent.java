// Stand-in for the xcnf host framework's GlobalEvent (not the maker's code): event of a global background task.
package xcnf.core;

import java.util.EventObject;

public class GlobalEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public GlobalEvent(Object source) {
        super(source == null ? Global.class : source);
    }
}
