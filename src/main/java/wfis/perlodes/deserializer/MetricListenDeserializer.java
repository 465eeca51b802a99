/*
 * Gson deserializer for a JSON array of sample objects; it produces one list of AkzeptierteTL per
 * sample, in array order. Each member of a sample is a named metric whose nested wert becomes a
 * Boolean or a double, paired with its istBerechnet flag. Members whose wert is not a primitive
 * are skipped.
 */
package wfis.perlodes.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import wfis.perlodes.json.AkzeptierteTL;

public final class MetricListenDeserializer implements JsonDeserializer<List<List<AkzeptierteTL>>> {

    @Override
    public List<List<AkzeptierteTL>> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        JsonArray jsonArray = json.getAsJsonArray();
        return StreamSupport.stream(jsonArray.spliterator(), false)
                .map(MetricListenDeserializer::createMetricsList)
                .collect(Collectors.toList());
    }

    private static List<AkzeptierteTL> createMetricsList(final JsonElement jsonElement) {
        List<AkzeptierteTL> metrics = new ArrayList<>();
        JsonObject probe = jsonElement.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry: probe.entrySet()) {
            String name = entry.getKey();
            // Every member value must be an object containing wert, and also istBerechnet where
            // wert is primitive.
            JsonElement wertJsonElement = entry.getValue().getAsJsonObject().get("wert");
            // Nur primitive Werte (Boolean oder Zahl) werden übernommen
            if (!wertJsonElement.isJsonPrimitive()) {
                continue;
            }

            // A string wert matches neither check below, so the metric is kept with a null value;
            // for example {"wert":"x"} yields null.
            Object wert = null;

            if (wertJsonElement.getAsJsonPrimitive().isBoolean()) {
                wert = wertJsonElement.getAsBoolean();
            }
            if (wertJsonElement.getAsJsonPrimitive().isNumber()) {
                // Integers are widened, so a wert of 3 is stored as 3.0.
                wert = wertJsonElement.getAsNumber().doubleValue();
            }
            Boolean istBerechnet = entry.getValue().getAsJsonObject().get("istBerechnet").getAsBoolean();
            AkzeptierteTL metric = new AkzeptierteTL(name, wert, istBerechnet);
            metrics.add(metric);
        }
        return metrics;
    }

}
