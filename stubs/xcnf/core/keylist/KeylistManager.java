// Stand-in for the xcnf host framework's KeylistManager (not the maker's code): per-context cache of keylists: XCNF_KEYLIST row, built-in keylist class, or the table of that name.
package xcnf.core.keylist;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public class KeylistManager {
    private final ViewContext ctx;
    private final Map<String, Keylist> cache = new HashMap<>();

    public KeylistManager(ViewContext ctx) {
        this.ctx = ctx;
    }

    public synchronized Keylist getKeylist(String name) {
        Keylist kl = cache.get(name);
        if (kl == null || kl.isReload()) {
            kl = load(name);
            cache.put(name, kl);
        }
        return kl;
    }

    private Keylist load(String name) {
        if (name.contains(".")) {
            return loadBuildin(name, name);
        }
        String select;
        try {
            select = SqlExecutor.selectOptionalValue(ctx,
                    "select SELECT_TEXT from XCNF_KEYLIST where KEYLIST_NAME=?", String.class, name).orElse(null);
        } catch (SQLException e) {
            throw new IllegalStateException("Schlüsselliste " + name, e);
        }
        if (select != null && select.matches("[\\w.]+\\.\\w+")) { // configured as a built-in keylist class
            return loadBuildin(select, name);
        }
        Keylist kl = new Keylist();
        kl.load(ctx, name, select != null ? select : "select * from " + name, select == null);
        return kl;
    }

    private Keylist loadBuildin(String className, String name) {
        try {
            BuildinKeylist b = (BuildinKeylist) Class.forName(className).getDeclaredConstructor().newInstance();
            b.init(ctx, name);
            return b;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Schlüsselliste " + name, e);
        }
    }
}
