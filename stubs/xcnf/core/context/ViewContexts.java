// Stand-in for the xcnf host framework's ViewContexts (not the maker's code): user settings, keylists, reflection, transactions.
package xcnf.core.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.FunctionThatThrows;

public final class ViewContexts {

    private static final Pattern PROPERTY_REF = Pattern.compile("\\$\\{([^}]+)}");
    private static final ThreadLocal<ViewContext> CREATING = new ThreadLocal<>();
    private static ViewContext root;

    private ViewContexts() {
    }

    /** Work done with the context's data source inside one transaction. */
    @FunctionalInterface
    public interface TransactionalTask<O> {
        O apply(XCNFDataSource dataSource) throws Exception;
    }

    /** A function whose apply runs applyInTransaction in one transaction of the context's data source. */
    public abstract static class TransactionalFunction<I, O> implements FunctionThatThrows<I, O, Exception> {

        private final ViewContext context;

        protected TransactionalFunction(ViewContext context) {
            this.context = context;
        }

        public abstract O applyInTransaction(I input) throws Exception;

        protected XCNFDataSource getDataSource() {
            return context.getDataSource();
        }

        @Override
        public final O applyThrows(I input) throws Exception {
            return context.getDataSource().inTransaction(() -> applyInTransaction(input));
        }
    }

    static void setRoot(ViewContext ctx) {
        root = ctx;
    }

    /** The context of the newInstanceOf call running on this thread, else the last context made (Main's). */
    public static ViewContext currentContext() {
        ViewContext ctx = CREATING.get();
        return ctx != null ? ctx : root;
    }

    public static <I, O> TransactionalFunction<I, O> newTransactionalFunctionOf(ViewContext ctx,
            TransactionalTask<O> task) {
        return new TransactionalFunction<>(ctx) {
            @Override
            public O applyInTransaction(I input) throws Exception {
                return task.apply(getDataSource());
            }
        };
    }

    public static <O> O applyInTransaction(ViewContext ctx, TransactionalTask<O> task) throws Exception {
        XCNFDataSource ds = ctx.getDataSource();
        return ds.inTransaction(() -> task.apply(ds));
    }

    public static Keylist getKeylist(ViewContext ctx, String name) {
        return ctx.getInstance(KeylistManager.class).getKeylist(name);
    }

    private static String setting(String key, String dflt) {
        return XCNFSettings.getInstance().getProperty(key, dflt).trim();
    }

    public static int getUserIdFor(ViewContext ctx) {
        return Integer.parseInt(setting("user.nr", "1"));
    }

    public static String getAccessProfileFor(ViewContext ctx) {
        return setting("user.access.profile", "1");
    }

    public static String getUserLayoutProfileFor(ViewContext ctx) {
        return setting("user.layout.profile", String.valueOf(getUserIdFor(ctx)));
    }

    public static String getLayoutProfileFor(ViewContext ctx) {
        String profile = ctx.getLayoutProfile();
        return profile != null ? profile : getUserLayoutProfileFor(ctx);
    }

    public static void setLayoutProfileFor(ViewContext ctx, String profile) {
        ctx.setLayoutProfile(profile);
    }

    public static String getDienststelleNrFor(ViewContext ctx) {
        return setting("user.dienststelle.nr", "1");
    }

    public static boolean isSuperUser(ViewContext ctx) {
        return Boolean.parseBoolean(setting("user.superuser", "true"));
    }

    /** A view may be shown when it is configured in XCNF_VIEW. */
    public static boolean isViewableAllowed(ViewContext ctx, String viewName) {
        try (Connection c = ctx.getDataSource().getConnection();
                PreparedStatement ps = c.prepareStatement("select count(*) from XCNF_VIEW where VIEW_NAME=?")) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            return false;
        }
    }

    /** Replaces each ${name} by the setting (or environment variable) of that name. */
    public static String expandProperty(ViewContext ctx, String value) {
        if (value == null) {
            return null;
        }
        Matcher m = PROPERTY_REF.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String v = XCNFSettings.getInstance().getProperty(name, System.getenv(name));
            m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static <T> T newInstanceOf(ViewContext ctx, String className, Class<T> type)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return newInstanceOf(ctx, ViewContexts.class, className, type);
    }

    /** Creates "className [params]" with the loader of loaderClass; params go to parseParams(String). */
    public static <T> T newInstanceOf(ViewContext ctx, Class<?> loaderClass, String classAndParams, Class<T> type)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        String spec = classAndParams.trim();
        int blank = spec.indexOf(' ');
        String className = blank < 0 ? spec : spec.substring(0, blank);
        Class<?> cls = Class.forName(className, true, loaderClass.getClassLoader());
        ViewContext outer = CREATING.get();
        CREATING.set(ctx);
        try {
            Object obj = ViewContext.construct(cls, ctx);
            if (blank >= 0) {
                cls.getMethod("parseParams", String.class).invoke(obj, spec.substring(blank + 1).trim());
            }
            return type.cast(obj);
        } catch (InstantiationException | IllegalAccessException e) {
            throw e;
        } catch (ReflectiveOperationException e) {
            InstantiationException ie = new InstantiationException("can't create " + spec);
            ie.initCause(e);
            throw ie;
        } finally {
            CREATING.set(outer);
        }
    }
}
