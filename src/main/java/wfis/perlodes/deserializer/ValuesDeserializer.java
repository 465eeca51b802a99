/*
 * Gson deserializer turning a JSON array into a map from metric code to Metric. It converts each
 * object element with Helper.getMetric and drops non-object elements and null results.
 */
package wfis.perlodes.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import wfis.perlodes.Helper;
import wfis.perlodes.json.Metric;

public final class ValuesDeserializer implements JsonDeserializer<Map<Integer, Metric>> {

    @Override
    public Map<Integer, Metric> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        JsonArray jsonArray = json.getAsJsonArray();
        // Unlike CoremetricsDeserializer, metrics are not filtered by a non-null code and no
        // workaround entries are merged. Duplicate codes make toMap throw IllegalStateException.
        return StreamSupport.stream(jsonArray.spliterator(), false)
                .filter(JsonElement::isJsonObject)
                .map(Helper::getMetric)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Metric::getCodeMetric, Function.identity()));
    }
}
