package com.velriren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date conversions of the booking screens. APP_DATE is the form of the "appDate" extra that
 * CalendarAdapter hands to TimeSelectionActivity; SERVICE_DATE is the form the web service takes
 * and sends (AppDate, Date, BlockDate).
 */
public class DateTimeUtility {
    public static final String APP_DATE = "dd-MM-yyyy";
    public static final String SERVICE_DATE = "yyyy-MM-dd";

    /** appDate to "17 December 2026", the time screen's title. */
    public static String convertDateDDMMMMYYYY(String appDate) {
        return convert(appDate, APP_DATE, "dd MMMM yyyy");
    }

    /** appDate to the service's yyyy-MM-dd. */
    public static String convertDateyyyyMMdd(String appDate) {
        return convert(appDate, APP_DATE, SERVICE_DATE);
    }

    /** A yyyy-MM-dd date to its month's English name, as ListofBlockTimeByDoctor takes it. */
    public static String convertDateMMMM(String serviceDate) {
        return convert(serviceDate, SERVICE_DATE, "MMMM");
    }

    /** "" when the date is not in the expected form. */
    private static String convert(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            L.m("Unexpected date " + date + ": " + e);
            return "";
        }
    }
}
