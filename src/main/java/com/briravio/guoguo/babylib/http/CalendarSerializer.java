package com.briravio.guoguo.babylib.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Gson adapter that writes a Calendar as "yyyy-MM-dd HH:mm:ss" in the default time zone, the
 * format the server uses for dates, and reads it back. Gson itself handles JSON null.
 */
public class CalendarSerializer implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat(PATTERN, Locale.US).format(src.getTime()));
    }

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(json.getAsString()));
            return calendar;
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
