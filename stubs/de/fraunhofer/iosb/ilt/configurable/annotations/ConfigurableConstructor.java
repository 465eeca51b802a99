// Stand-in for the maker's configuration library's ConfigurableConstructor (not the maker's code): the JSON constructor.
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface ConfigurableConstructor {
}
