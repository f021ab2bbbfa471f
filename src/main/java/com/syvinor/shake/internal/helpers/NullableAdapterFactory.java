package com.syvinor.shake.internal.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.syvinor.shake.internal.SkipNullFields;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * This adapter factory applies to types that have at least one field annotated with
 * @SkipNullFields. Null values of the annotated fields are serialized, while null values
 * of all other fields are omitted.
 */
public class NullableAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only fields declared on this class are scanned, not inherited ones, so a SkipNullFields
        // field in a superclass does not activate this adapter.
        Field[] fields = type.getRawType().getDeclaredFields();

        final ArrayList<String> skipNullFields = new ArrayList<>();
        ArrayList<String> ignoreNullFields = new ArrayList<>();

        for (Field field : fields) {
            if (field.isAnnotationPresent(SkipNullFields.class)) {
                if (field.getAnnotation(SerializedName.class) != null) {
                    skipNullFields.add(field.getAnnotation(SerializedName.class).value());
                } else {
                    skipNullFields.add(field.getName());
                }
            } else {
                if (field.getAnnotation(SerializedName.class) != null) {
                    ignoreNullFields.add(field.getAnnotation(SerializedName.class).value());
                } else {
                    ignoreNullFields.add(field.getName());
                }
            }

        }

        // None of the fields are annotated with SkipNullFields annotation.
        if (skipNullFields.size() == 0) return null;

        // Skips this factory so the delegate is the adapter Gson would otherwise use, which avoids
        // this factory wrapping itself without end.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Assumes the type serializes to a JSON object; getAsJsonObject throws for
                // anything else.
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                // Only fields without SkipNullFields lose their null entries, so annotated fields
                // keep an explicit null in the output.
                for (String field : ignoreNullFields) {
                    if (object.has(field)
                            && (object.get(field) instanceof JsonNull)) {
                        object.remove(field);
                    }
                }
                // Needed so the nulls left on annotated fields are written; without it the writer
                // would drop them as well.
                boolean serializeNulls = out.getSerializeNulls();
                out.setSerializeNulls(true);
                try {
                    elementAdapter.write(out, object);
                } finally {
                    out.setSerializeNulls(serializeNulls);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Reading is unchanged; nulls only matter when writing.
                return delegate.read(in);
            }
        };
    }
}
