// Stand-in for the maker's configuration library's ConfigurableFactory (not the maker's code): creates objects from JSON.
// The @ConfigurableConstructor gets its @ConfigurableParameter values (RUNTIME_CONTEXT ones get the context),
// then @ConfigurableField fields are set from their JSON members or the dflt of their EdOpts annotation.
package de.fraunhofer.iosb.ilt.configurable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

public class ConfigurableFactory {

    /** Nested objects are given as {"className": "...", "classConfig": {...}}. */
    public static final String CLASS_NAME = "className";
    public static final String CLASS_CONFIG = "classConfig";

    private static final Gson GSON = new Gson();

    public static JsonObject parse(String json) throws ConfigurationException {
        try {
            JsonElement e = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json);
            if (!e.isJsonObject()) {
                throw new ConfigurationException("JSON-Objekt erwartet: " + json);
            }
            return e.getAsJsonObject();
        } catch (RuntimeException exc) {
            throw new ConfigurationException("Ungültiges JSON: " + json, exc);
        }
    }

    public static Constructor<?> findConfigurableConstructor(Class<?> cls) {
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            if (c.isAnnotationPresent(ConfigurableConstructor.class)) {
                return c;
            }
        }
        return null;
    }

    public static boolean hasConfigurableFields(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ConfigurableField.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Creates cls by its @ConfigurableConstructor (else a (context) or no-arg constructor) and fills its fields. */
    public static <T> T create(Class<T> cls, Object context, JsonObject config) throws ConfigurationException {
        try {
            Constructor<?> ctor = findConfigurableConstructor(cls);
            Object obj;
            if (ctor == null) {
                obj = null;
                for (Constructor<?> c : cls.getConstructors()) {
                    if (context != null && c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(context)) {
                        obj = c.newInstance(context);
                    }
                }
                if (obj == null) {
                    Constructor<T> plain = cls.getDeclaredConstructor();
                    plain.setAccessible(true);
                    obj = plain.newInstance();
                }
            } else {
                Parameter[] params = ctor.getParameters();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    ConfigurableParameter cp = params[i].getAnnotation(ConfigurableParameter.class);
                    if (cp != null && cp.type() == ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) {
                        args[i] = params[i].getType().isInstance(context) ? context : null;
                    } else {
                        String name = cp == null || cp.jsonField().isEmpty() ? params[i].getName() : cp.jsonField();
                        args[i] = convert(config.get(name), params[i].getParameterizedType(), params[i].getType(),
                                context);
                    }
                }
                ctor.setAccessible(true);
                obj = ctor.newInstance(args);
            }
            configureFields(obj, context, config);
            return cls.cast(obj);
        } catch (ReflectiveOperationException exc) {
            throw new ConfigurationException("Kann " + cls.getName() + " nicht erzeugen", exc);
        }
    }

    /** Fills the @ConfigurableField fields of target; returns which options the JSON set. */
    public static <T> ContentConfigEditor<T> configureFields(T target, Object context, JsonObject config)
            throws ConfigurationException {
        Set<String> set = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ConfigurableField cf = f.getAnnotation(ConfigurableField.class);
                if (cf == null) {
                    continue;
                }
                String name = cf.jsonField().isEmpty() ? f.getName() : cf.jsonField();
                JsonElement value = config.get(name);
                if (value != null && !value.isJsonNull()) {
                    set.add(name);
                    set.add(f.getName());
                } else {
                    value = defaultOf(f);
                    if (value == null) {
                        continue;
                    }
                }
                try {
                    f.setAccessible(true);
                    f.set(target, convert(value, f.getGenericType(), f.getType(), context));
                } catch (IllegalAccessException | RuntimeException exc) {
                    throw new ConfigurationException("Feld " + f.getName() + ": " + value, exc);
                }
            }
        }
        return new ContentConfigEditor<>(set);
    }

    /** The dflt of the field's EdOpts annotation; none for lists (their EdOpts describe the items). */
    private static JsonElement defaultOf(Field f) {
        if (Collection.class.isAssignableFrom(f.getType()) || f.getType().isArray()) {
            return null;
        }
        for (Annotation a : f.getAnnotations()) {
            try {
                Method dflt = a.annotationType().getMethod("dflt");
                Object v = dflt.invoke(a);
                if (v instanceof String s) {
                    return s.isEmpty() && f.getType() != String.class ? null : new JsonPrimitive(s);
                }
                return v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive((Boolean) v);
            } catch (ReflectiveOperationException ignored) {
                // not an EdOpts annotation with a default
            }
        }
        return null;
    }

    private static Object convert(JsonElement value, Type type, Class<?> raw, Object context)
            throws ConfigurationException {
        if (value == null || value.isJsonNull()) {
            return raw.isPrimitive() ? Array.get(Array.newInstance(raw, 1), 0) : null;
        }
        if (value.isJsonObject() && value.getAsJsonObject().has(CLASS_NAME)) {
            JsonObject o = value.getAsJsonObject();
            try {
                Class<?> cls = Class.forName(o.get(CLASS_NAME).getAsString());
                JsonElement cfg = o.get(CLASS_CONFIG);
                return create(cls, context,
                        cfg != null && cfg.isJsonObject() ? cfg.getAsJsonObject() : new JsonObject());
            } catch (ClassNotFoundException exc) {
                throw new ConfigurationException("Klasse unbekannt: " + o.get(CLASS_NAME), exc);
            }
        }
        return GSON.fromJson(value, type);
    }
}
