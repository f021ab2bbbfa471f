// Stand-in for Firestore's DocumentSnapshot (not served by Maven Central): a copy of one
// document of the in-memory FirebaseFirestore stand-in. Objects are mapped to and from documents
// through Gson, so @SerializedName names the fields; dates are kept as Date values.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, t, c) -> src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> json.isJsonNull() ? null : new Date(json.getAsLong()))
            .create();

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.Values.copyMap(data);
    }

    @SuppressWarnings("unchecked")
    public Object get(String field) {
        if (data == null) {
            return null;
        }
        Object v = data;
        for (String part : field.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            v = ((Map<String, Object>) v).get(part);
        }
        return FirebaseFirestore.Values.copy(v);
    }

    public boolean contains(String field) {
        // A field that is present with a null value gives false here, while the SDK's contains
        // returns true for it.
        return get(field) != null;
    }

    public String getString(String field) {
        Object v = get(field);
        // A value of another type gives null here and in the typed getters below, where the SDK
        // throws a RuntimeException.
        return v instanceof String ? (String) v : null;
    }

    public Boolean getBoolean(String field) {
        Object v = get(field);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v instanceof Number ? ((Number) v).longValue() : null;
    }

    public Double getDouble(String field) {
        Object v = get(field);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    public Date getDate(String field) {
        Object v = get(field);
        return v instanceof Date ? (Date) v : null;
    }

    public <T> T toObject(Class<T> type) {
        if (data == null) {
            return null;
        }
        return GSON.fromJson(toJson(data), type);
    }

    @SuppressWarnings("unchecked")
    private static JsonElement toJson(Object value) {
        if (value instanceof Map) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                o.add(e.getKey(), toJson(e.getValue()));
            }
            return o;
        }
        if (value instanceof java.util.List) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            for (Object item : (java.util.List<Object>) value) {
                a.add(toJson(item));
            }
            return a;
        }
        return GSON.toJsonTree(value);
    }

    /** A map passes as it is (its values may be FieldValue sentinels); an object becomes its fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object value) {
        if (value instanceof Map) {
            return new LinkedHashMap<>((Map<String, Object>) value);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> tree = GSON.fromJson(GSON.toJsonTree(value), new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> e : tree.entrySet()) {
            out.put(e.getKey(), numbers(e.getValue()));
        }
        return out;
    }

    /** Gson reads every JSON number as a Double; whole numbers are stored as Long like Firestore does. */
    @SuppressWarnings("unchecked")
    private static Object numbers(Object v) {
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : v;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), numbers(e.getValue()));
            }
            return out;
        }
        if (v instanceof java.util.List) {
            java.util.List<Object> out = new java.util.ArrayList<>();
            for (Object o : (java.util.List<Object>) v) {
                out.add(numbers(o));
            }
            return out;
        }
        return v;
    }
}
