package com.velriren.beans;

/** One cell of the month grid: the day of month ("" for padding) and "Green" or "Grey". */
public class CalendarDays {
    private final String day;
    private final String color;

    public CalendarDays(String day, String color) {
        this.day = day;
        this.color = color;
    }

    public String getDay() {
        return day;
    }

    public String getColor() {
        return color;
    }
}
