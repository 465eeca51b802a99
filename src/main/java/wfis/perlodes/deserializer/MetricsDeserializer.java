/*
 * Gson deserializer that builds Metrics from a JSON object by mapping each member's name to its
 * codeMetric. The member keys themselves are not used. A missing name or codeMetric yields a null
 * key or a null value.
 */
package wfis.perlodes.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import wfis.perlodes.json.Metrics;

public final class MetricsDeserializer implements JsonDeserializer<Metrics> {

    private static final String CODE_METRIC_PROPERTY = "codeMetric";
    private static final String NAME_PROPERTY = "name";

    @Override
    public Metrics deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        return new Metrics(getMetrics(jsonObject));
    }

    private static Map<String, Integer> getMetrics(final JsonObject jsonObject) {
        Map<String, Integer> metrics = new HashMap<>();
        jsonObject.entrySet().forEach(entry -> {
            JsonElement entryJsonElement = entry.getValue();

            Integer codeMetric = entryJsonElement.getAsJsonObject().has(CODE_METRIC_PROPERTY)
                    ? entryJsonElement.getAsJsonObject().get(CODE_METRIC_PROPERTY).getAsInt()
                    : null;

            String name = entryJsonElement.getAsJsonObject().has(NAME_PROPERTY)
                    ? entryJsonElement.getAsJsonObject().get(NAME_PROPERTY).getAsString()
                    : null;
            // A later member with the same name overwrites an earlier one. Members without a name
            // share the single null key.
            metrics.put(name, codeMetric);
        });
        return metrics;
    }
}
