// Stand-in for the xcnf host framework's Function (not the maker's code): the @Function annotation marking a method a view calls by name.
package xcnf.core.view.query;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Function {
}
