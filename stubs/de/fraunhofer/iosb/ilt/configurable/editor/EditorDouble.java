// Stand-in for the maker's configuration library's EditorDouble (not the maker's code): EdOptsDouble: double default.
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EditorDouble {

    private EditorDouble() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsDouble {
        double min() default -Double.MAX_VALUE;

        double max() default Double.MAX_VALUE;

        double step() default 1;

        double dflt() default 0;
    }
}
