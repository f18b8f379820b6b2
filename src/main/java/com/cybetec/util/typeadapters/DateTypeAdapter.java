/*
 * Converts Date to and from ISO 8601 text for Gson. write formats the date in UTC with a fresh
 * SimpleDateFormat. read first rewrites the matched parts into that same pattern and then parses
 * them.
 */
package com.cybetec.util.typeadapters;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as ISO 8601 strings. Writes UTC with milliseconds ("2015-03-07T14:05:09.123Z"); reads any
 * fraction length and a "Z" or numeric offset, a missing zone meaning UTC. Wrap in nullSafe() for
 * null values.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe, and the
     * adapter then holds no shared mutable state.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        // The Z pattern letter prints UTC as +0000, which is then swapped for the literal Z.
        out.value(format().format(value).replace("+0000", "Z"));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        String text = in.nextString();
        Matcher m = ISO_8601.matcher(text);
        if (!m.matches()) {
            throw new JsonSyntaxException("Not an ISO 8601 date: " + text);
        }
        // The fraction is padded and then cut to three digits: ".5" gives 500, ".123456" gives
        // 123, and no fraction gives 000.
        String millis = ((m.group(2) == null ? "" : m.group(2)) + "000").substring(0, 3);
        // A missing zone or Z becomes +0000, and "+05:30" becomes +0530, so the text fits the Z
        // pattern letter.
        String zone = m.group(3) == null || m.group(3).equals("Z") ? "+0000" : m.group(3).replace(":", "");
        try {
            return format().parse(m.group(1) + "." + millis + zone);
        } catch (ParseException e) {
            throw new JsonSyntaxException(text, e);
        }
    }
}
