// Stand-in for the xcnf host framework's FunctionThatThrows (not the maker's code): a Function whose body may throw E.
package xcnf.core.util;

import java.util.function.Function;

@FunctionalInterface
public interface FunctionThatThrows<T, R, E extends Exception> extends Function<T, R> {

    R applyThrows(T input) throws E;

    /** Runs applyThrows; a checked exception passes unchanged (sneaky throw). */
    @Override
    default R apply(T input) {
        try {
            return applyThrows(input);
        } catch (Exception exc) {
            throw Lambdas.<RuntimeException>sneakyThrow(exc);
        }
    }
}
