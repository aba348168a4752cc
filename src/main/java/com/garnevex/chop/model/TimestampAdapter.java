/*
 * Gson adapter that writes java.sql.Timestamp values as "yyyy-MM-dd HH:mm:ss" text and reads the
 * same form back, using one formatter created per adapter.
 */
package com.garnevex.chop.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Json Timestamp serializer & deserializer.
 * @see Timestamp
 *
 */
public class TimestampAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
    private final DateFormat dateFormat;

    public TimestampAdapter() {
        // Formats in the JVM default time zone and has no millisecond field, so a round trip drops
        // sub-second precision: 12:30:45.678 comes back as 12:30:45.000.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public JsonElement serialize(final Timestamp src, final Type typeOfSrc, final JsonSerializationContext context) { // Timestamp to Json Date
        String dateFormatAsIn8601 = dateFormat.format(new Date(src.getTime()));
        return new JsonPrimitive(dateFormatAsIn8601);
    }

    @Override
    public Timestamp deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Rejects objects and arrays with JsonParseException. A numeric primitive passes this
        // check but then fails to parse, because getAsString gives only digits.
        if(!(json instanceof JsonPrimitive)){
            throw new JsonParseException("The date should be a string value");
        }
        try {
            Date date = dateFormat.parse(json.getAsString());
            return new Timestamp(date.getTime());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
