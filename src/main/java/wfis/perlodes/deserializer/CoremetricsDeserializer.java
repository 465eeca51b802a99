/*
 * Gson deserializer that builds a Coremetrics map from metric code to Metric out of a JSON object.
 * Each object-valued member goes through Helper.getMetric, and results that are null or have no
 * code are dropped. Entries from Helper.getWorkaroundMetric are added last.
 */
package wfis.perlodes.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import wfis.perlodes.Helper;
import wfis.perlodes.json.Coremetrics;
import wfis.perlodes.json.Metric;

public final class CoremetricsDeserializer implements JsonDeserializer<Coremetrics> {

    @Override
    public Coremetrics deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        return new Coremetrics(getMetrics(jsonObject));
    }

    private static Map<Integer, Metric> getMetrics(final JsonObject jsonObject) {
        // Ein Fall ist durch das Interface bekannt, wo keine Id kommen, sondern code metric, deshalb muss dieser Fall optimiert werden.
        // Eigentlich ein Workaround das sollte nicht sein.
        Map<Integer, Metric> workaround = Helper.getWorkaroundMetric(jsonObject);
        // Primitive and array members are ignored. Two members with the same code make toMap throw
        // IllegalStateException.
        Map<Integer, Metric> metrics = jsonObject.entrySet().stream()
                .map(Map.Entry::getValue)
                .filter(JsonElement::isJsonObject)
                .map(Helper::getMetric)
                .filter(Objects::nonNull)
                .filter(metric -> metric.getCodeMetric() != null)
                .collect(Collectors.toMap(Metric::getCodeMetric, Function.identity()));
        // Added after the parse, so a workaround entry replaces a parsed metric with the same
        // code.
        metrics.putAll(workaround);
        return metrics;
    }
}
