// Stand-in for the xcnf host framework's LongFunctionThatThrows (not the maker's code): long -> R that may throw E.
package xcnf.core.util;

@FunctionalInterface
public interface LongFunctionThatThrows<R, E extends Exception> {

    R applyThrows(long value) throws E;
}
