// Stand-in for the maker's configuration library's EditorList (not the maker's code): EdOptsList: item editor.
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EditorList {

    private EditorList() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface EdOptsList {
        Class<?> editor();
    }
}
