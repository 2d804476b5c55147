package io.valralor.android.dev.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the backend's date text ("yyyy-MM-dd", a time may follow) for display; text that is not
 * such a date is given back as it is.
 */
public class DateTimeFormatter {
    private static final String TAG = "DateTimeFormatter";
    private static final String BACKEND_DATE = "yyyy-MM-dd";

    /** A short date, e.g. "01.05.2024". */
    public static String dateFromString(String text) {
        Date date = parse(text);
        return date == null ? text : new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    /** A long date in the current locale, e.g. "May 1, 2024". */
    public static String longDateFromString(String text) {
        Date date = parse(text);
        return date == null ? text : DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(BACKEND_DATE, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
