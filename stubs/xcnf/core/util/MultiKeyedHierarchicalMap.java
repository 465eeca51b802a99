// Stand-in for the xcnf host framework's MultiKeyedHierarchicalMap (not the maker's code): a map keyed by key tuples.
package xcnf.core.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class MultiKeyedHierarchicalMap {

    private final Map<List<Object>, Object> map = new LinkedHashMap<>();

    public Object put(Object[] keys, Object value) {
        return map.put(Arrays.asList(keys.clone()), value);
    }

    public Object get(Object[] keys) {
        return map.get(Arrays.asList(keys));
    }

    /** The key tuples, each as Object[]. */
    public Set<Object[]> keySet() {
        return map.keySet().stream().map(List::toArray).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public void clear() {
        map.clear();
    }
}
