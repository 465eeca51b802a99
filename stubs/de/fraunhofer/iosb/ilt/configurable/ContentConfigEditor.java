// Stand-in for the maker's configuration library's ContentConfigEditor (not the maker's code): the options set.
package de.fraunhofer.iosb.ilt.configurable;

import java.util.Set;

public class ContentConfigEditor<T> {

    private final Set<String> setOptions;

    public ContentConfigEditor(Set<String> setOptions) {
        this.setOptions = Set.copyOf(setOptions);
    }

    /** True if the JSON configuration named the option (field name or jsonField). */
    public boolean isOptionSet(String name) {
        return setOptions.contains(name);
    }
}
