// Stand-in for the maker's configuration library's EditorBoolean (not the maker's code): EdOptsBool: boolean default.
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EditorBoolean {

    private EditorBoolean() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsBool {
        boolean dflt() default false;
    }
}
