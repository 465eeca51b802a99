// Stand-in for the xcnf host framework's ClassLoaderUtils (not the maker's code): creates the classes named in the
// configuration (see ConfigurableFactory for the JSON way).
package xcnf.core.util;

import java.lang.reflect.Method;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

public final class ClassLoaderUtils {

    private ClassLoaderUtils() {
    }

    /**
     * A class with a @ConfigurableConstructor gets params as JSON (RUNTIME_CONTEXT parameters get ctx); any other
     * class is made by ViewContexts.newInstanceOf ((ViewContext) or no-arg constructor), then JSON params fill its
     * @ConfigurableField fields and other params go to parseParams(String) where the class has that method.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className, ViewContext ctx, String params) {
        try {
            Class<?> cls = Class.forName(className.trim());
            boolean json = params != null && params.trim().startsWith("{");
            Object obj;
            if (ConfigurableFactory.findConfigurableConstructor(cls) != null) {
                obj = ConfigurableFactory.create(cls, ctx, ConfigurableFactory.parse(json ? params : null));
            } else {
                obj = ViewContexts.newInstanceOf(ctx, ClassLoaderUtils.class, cls.getName(), Object.class);
                if (json && ConfigurableFactory.hasConfigurableFields(cls)) {
                    ConfigurableFactory.configureFields(obj, ctx, ConfigurableFactory.parse(params));
                }
            }
            Method parse = params == null || json ? null : findParseParams(cls);
            if (parse != null) {
                parse.setAccessible(true);
                parse.invoke(obj, params);
            }
            return (T) obj;
        } catch (ReflectiveOperationException | ConfigurationException exc) {
            Throwable cause = exc.getCause() != null ? exc.getCause() : exc;
            throw new IllegalStateException("Klasse " + className + " (" + params + ") nicht erzeugbar: " + cause,
                    cause);
        }
    }

    private static Method findParseParams(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("parseParams", String.class);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
