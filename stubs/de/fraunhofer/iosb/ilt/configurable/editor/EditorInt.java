// Stand-in for the maker's configuration library's EditorInt (not the maker's code): EdOptsInt: int default.
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EditorInt {

    private EditorInt() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsInt {
        int min() default Integer.MIN_VALUE;

        int max() default Integer.MAX_VALUE;

        int step() default 1;

        int dflt() default 0;
    }
}
