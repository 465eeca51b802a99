// Stand-in for the maker's configuration library's ConfigurableParameter (not the maker's code): a constructor parameter.
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ConfigurableParameter {

    enum ConfigurableParameterType { JSON, RUNTIME_CONTEXT }

    ConfigurableParameterType type() default ConfigurableParameterType.JSON;

    String jsonField() default "";
}
