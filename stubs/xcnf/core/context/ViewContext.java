// Stand-in for the xcnf host framework's ViewContext (not the maker's code): the data source and per-context singletons.
package xcnf.core.context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ViewContext {

    private final XCNFDataSource dataSource;
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private String layoutProfile;

    public ViewContext(XCNFDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.setViewContext(this);
        ViewContexts.setRoot(this);
    }

    public XCNFDataSource getDataSource() {
        return dataSource;
    }

    /** The context's single instance of type, made by its (ViewContext) or no-arg constructor. */
    public synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                instance = construct(type, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    /** A new cls by its (ViewContext) constructor, else its no-arg one. */
    static Object construct(Class<?> cls, ViewContext ctx) throws ReflectiveOperationException {
        Constructor<?> c;
        try {
            c = cls.getDeclaredConstructor(ViewContext.class);
        } catch (NoSuchMethodException e) {
            c = cls.getDeclaredConstructor();
        }
        c.setAccessible(true);
        return c.getParameterCount() == 1 ? c.newInstance(ctx) : c.newInstance();
    }

    String getLayoutProfile() {
        return layoutProfile;
    }

    void setLayoutProfile(String profile) {
        layoutProfile = profile;
    }
}
