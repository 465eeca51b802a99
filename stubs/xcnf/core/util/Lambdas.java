// Stand-in for the xcnf host framework's Lambdas (not the maker's code): wraps throwing lambdas as plain functions.
package xcnf.core.util;

import java.util.function.Consumer;
import java.util.function.Function;

public final class Lambdas {

    @FunctionalInterface
    public interface ConsumerThatThrows<T, E extends Exception> {
        void accept(T value) throws E;
    }

    private Lambdas() {
    }

    /** The function rethrows the checked exception of its body unchanged. */
    public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionThatThrows<T, R, E> function) {
        return function;
    }

    public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerThatThrows<T, E> consumer) {
        return value -> {
            try {
                consumer.accept(value);
            } catch (Exception exc) {
                throw Lambdas.<RuntimeException>sneakyThrow(exc);
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <X extends Throwable> X sneakyThrow(Throwable t) throws X {
        throw (X) t;
    }
}
