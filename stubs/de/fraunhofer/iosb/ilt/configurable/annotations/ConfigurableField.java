// Stand-in for the maker's configuration library's ConfigurableField (not the maker's code): a field set from JSON.
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableField {

    Class<?> editor();

    String label() default "";

    String description() default "";

    boolean optional() default false;

    String jsonField() default "";
}
