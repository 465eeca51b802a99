// Stand-in for the maker's configuration library's AnnotatedConfigurable (not the maker's code): a JSON-configured class.
// Its @ConfigurableField fields are set by ConfigurableFactory; C is the runtime context, D the editor context.
package de.fraunhofer.iosb.ilt.configurable;

public interface AnnotatedConfigurable<C, D> {
}
