// Stand-in for the xcnf host framework's Throwables (not the maker's code): searches and rethrows causes.
package xcnf.core.util;

import java.util.Optional;

public final class Throwables {

    private Throwables() {
    }

    /** The first throwable of the cause chain (the throwable itself included) of the given type. */
    public static <X extends Throwable> Optional<X> getCausalCause(Throwable t, Class<X> type) {
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (type.isInstance(c)) {
                return Optional.of(type.cast(c));
            }
        }
        return Optional.empty();
    }

    public static boolean isCausedBy(Throwable t, Class<? extends Throwable> type) {
        return getCausalCause(t, type).isPresent();
    }

    /** Rethrows t if it is unchecked or of one of the two types. */
    public static <X1 extends Throwable, X2 extends Throwable> void propagateIfPossible(Throwable t, Class<X1> type1,
            Class<X2> type2) throws X1, X2 {
        if (t instanceof RuntimeException r) {
            throw r;
        }
        if (t instanceof Error e) {
            throw e;
        }
        if (type1.isInstance(t)) {
            throw type1.cast(t);
        }
        if (type2.isInstance(t)) {
            throw type2.cast(t);
        }
    }
}
