/*
 * Converts Joda DateTime values to and from JSON strings for Gson, using one formatter built from
 * the pattern given at construction. Serializing prints the value through that formatter;
 * deserializing parses the element's string through it and turns any failure into Gson's
 * JsonParseException.
 */
package com.pi.gson.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.lang.reflect.Type;

/**
 * Writes and reads a DateTime as a string in the pattern given, e.g. "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeSerializerDeserializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    /**
     * Joda formatters are immutable, so this one instance serves every call.
     */
    private final DateTimeFormatter formatter;

    public DateTimeSerializerDeserializer(String format) {
        // forPattern throws IllegalArgumentException here on a malformed pattern, so a bad pattern
        // fails when the adapter is built rather than on first use.
        this.formatter = DateTimeFormat.forPattern(format);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(formatter.print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // An element with no single string value, such as an object, makes getAsString throw
            // UnsupportedOperationException, and text that does not match the pattern makes
            // parseDateTime throw IllegalArgumentException. Both end as JsonParseException. With
            // no zone set on the formatter, the parsed value takes the default zone unless the
            // pattern itself parses an offset.
            return formatter.parseDateTime(json.getAsString());
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            throw new JsonParseException(e);
        }
    }
}
