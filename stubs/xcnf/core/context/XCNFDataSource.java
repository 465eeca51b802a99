// Stand-in for the xcnf host framework's XCNFDataSource (not the maker's code): one shared JDBC connection with transactions.
package xcnf.core.context;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Hands out one shared connection whose close() does nothing. Auto-commit is on, except between
 * beginTransaction() and commit()/rollback() and inside a transactional function.
 */
public class XCNFDataSource implements DataSource {

    private final String url;
    private final String user;
    private final String password;
    private ViewContext viewContext;
    private Connection physical;
    private Connection shared;
    private volatile int depth;

    public XCNFDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (physical == null || physical.isClosed()) {
            physical = DriverManager.getConnection(url, user, password);
            if (url.startsWith("jdbc:h2:")) { // Oracle takes VALUE as a column name (XCNF_PARAMETER.VALUE)
                try (java.sql.Statement st = physical.createStatement()) {
                    st.execute("SET NON_KEYWORDS VALUE");
                }
            }
            Connection target = physical;
            shared = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                        String name = method.getName();
                        if (name.equals("close")
                                || depth > 0 && (name.equals("commit") || name.equals("setAutoCommit"))) {
                            return null;
                        }
                        if (name.equals("isClosed")) {
                            return target.isClosed();
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
        return shared;
    }

    /**
     * This stub ignores u and p and returns the shared connection, whereas javax.sql.DataSource
     * connects as the given user.
     */
    @Override
    public Connection getConnection(String u, String p) throws SQLException {
        return getConnection();
    }

    public synchronized void beginTransaction() throws SQLException {
        getConnection();
        physical.setAutoCommit(false);
    }

    /** Commits; outside a transactional function this also ends beginTransaction(). */
    public synchronized void commit() throws SQLException {
        getConnection();
        if (!physical.getAutoCommit()) {
            physical.commit();
            if (depth == 0) {
                physical.setAutoCommit(true);
            }
        }
    }

    public synchronized void rollback() throws SQLException {
        getConnection();
        if (!physical.getAutoCommit()) {
            physical.rollback();
            if (depth == 0) {
                physical.setAutoCommit(true);
            }
        }
    }

    /** Runs work in one transaction: commit on success, rollback on any throwable (rethrown). */
    <O> O inTransaction(Callable<O> work) throws Exception {
        synchronized (this) {
            getConnection();
            if (depth++ == 0) {
                physical.setAutoCommit(false);
            }
        }
        boolean ok = false;
        try {
            O result = work.call();
            ok = true;
            return result;
        } finally {
            synchronized (this) {
                if (--depth == 0) {
                    if (ok) {
                        physical.commit();
                    } else {
                        physical.rollback();
                    }
                    physical.setAutoCommit(true);
                }
            }
        }
    }

    /** Closes the physical connection (end of the application or of a test). */
    public synchronized void close() throws SQLException {
        if (physical != null) {
            physical.close();
            physical = null;
        }
    }

    @Override
    public PrintWriter getLogWriter() {
        return null;
    }

    /**
     * This stub drops the writer, so getLogWriter stays null; a DataSource normally keeps the
     * writer for its logging.
     */
    @Override
    public void setLogWriter(PrintWriter out) {
    }

    /**
     * This stub drops the timeout and getLoginTimeout stays 0, while a DataSource normally uses
     * the timeout as the maximum wait for a connection.
     */
    @Override
    public void setLoginTimeout(int seconds) {
    }

    @Override
    public int getLoginTimeout() {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
