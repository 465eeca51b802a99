/*
 * Gson deserializer that yields null for a JSON array and otherwise binds the element to ModulAD.
 */
package wfis.perlodes.deserializer;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import wfis.perlodes.json.ModulAD;

public final class ModulAdDeserializer implements JsonDeserializer<ModulAD> {

    @Override
    public ModulAD deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A fresh default Gson avoids re-entering this deserializer, but adapters registered
        // elsewhere do not apply.
        return json.isJsonArray()
                ? null
                : new GsonBuilder().create().fromJson(json, ModulAD.class);
    }
}
