/*
 * Lets Gson read and write java.util.Optional by handing the wrapped value to the adapter Gson
 * already has for the Optional's type argument. FACTORY is what gets registered with Gson: for
 * each Optional type it sees, it builds an OptionalTypeAdapter around that value adapter. A null
 * Optional and an empty one are both written as JSON null, and JSON null reads back as
 * Optional.empty(), so a round trip turns a null Optional into an empty one.
 */
package com.pi.gson.deserializers;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

/**
 * An Optional is written as its value, or as null when empty; null is read as an empty Optional.
 */
public class OptionalTypeAdapter<E> extends TypeAdapter<Optional<E>> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null tells Gson this factory does not handle the type, so Gson asks its
            // next factory.
            if (type.getRawType() != Optional.class) {
                return null;
            }
            // Optional<String> gives String here. A raw Optional has no type argument, so its
            // value falls back to Object and to Gson's adapter for Object.
            Type valueType = type.getType() instanceof ParameterizedType
                    ? ((ParameterizedType) type.getType()).getActualTypeArguments()[0]
                    : Object.class;
            // The raw constructor and the cast are unchecked, but they match because valueType is
            // this Optional's own type argument.
            return (TypeAdapter<T>) new OptionalTypeAdapter(gson.getAdapter(TypeToken.get(valueType)));
        }
    };

    private final TypeAdapter<E> valueAdapter;

    private OptionalTypeAdapter(TypeAdapter<E> valueAdapter) {
        this.valueAdapter = valueAdapter;
    }

    @Override
    public void write(JsonWriter out, Optional<E> value) throws IOException {
        if (value == null || !value.isPresent()) {
            out.nullValue();
        } else {
            valueAdapter.write(out, value.get());
        }
    }

    @Override
    public Optional<E> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return Optional.empty();
        }
        // ofNullable covers a value adapter that returns null for non-null JSON, which Optional.of
        // would reject by throwing.
        return Optional.ofNullable(valueAdapter.read(in));
    }
}
