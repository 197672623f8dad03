package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

/** The year, month (0-based, as Calendar takes it) and day of a "yyyy-mm-dd" text. */
class DateParts {

    final int year;
    final int month;
    final int day;

    private DateParts(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    static DateParts parse(String text) throws SQLException {
        String[] parts = text.trim().split("-");
        try {
            // Only exactly three dash-separated parts pass. The day keeps its first two
            // characters, so "2026-12-13 10:00" parses. No part is range-checked.
            if (parts.length == 3)
                return new DateParts(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                    Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]));
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ADSException("Invalid date value: " + text, null, 5423);
    }

    /** The date of a year, a 0-based month and a day, at local midnight. */
    static Date toDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is exactly local midnight.
        calendar.clear();
        calendar.set(year, month, day);
        return new Date(calendar.getTimeInMillis());
    }
}
