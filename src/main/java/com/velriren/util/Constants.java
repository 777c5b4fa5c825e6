package com.velriren.util;

import java.util.GregorianCalendar;

/** Values that one screen sets and the next one reads. */
public class Constants {
    /** The month shown on the date screen; the day tapped there belongs to it. */
    public static GregorianCalendar month;
    /** The gateway's last answer, set by PaymentSuccessActivity. */
    public static String PaymentStatus = "";
    public static String PaymentMode = "";
}
