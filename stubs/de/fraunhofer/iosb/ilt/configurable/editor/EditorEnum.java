// Stand-in for the maker's configuration library's EditorEnum (not the maker's code): EdOptsEnum: enum default.
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EditorEnum {

    private EditorEnum() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsEnum {
        Class<? extends Enum<?>> sourceType();

        String dflt() default "";
    }
}
