/*
 * Represents a time-of-day column whose values are held as java.sql.Time objects and exchanged
 * with the server as milliseconds since midnight. readFrom turns the integer into HH:MM:SS text
 * via formatTime and then into a Time. writeTo splits the staged Time's text back into hours,
 * minutes and seconds. Setters stage values through setValue, and reads prefer the staged insert
 * or update value over the row cache.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

class TimeColumn extends Column {

    TimeColumn(String s, short type)
        throws SQLException {
        super(s, type);
    }

    private int getFixedSize()
    {
        return 4;
    }

    // Milliseconds since midnight to HH:MM:SS, rounded to the nearest second
    static String formatTime(int i)
        throws SQLException {
        // 86400000 is the number of milliseconds in a day. For example, 45296789 keeps 789 ms,
        // which rounds 45296 seconds up to 45297, giving 12 hours, 34 minutes and 57 seconds, so
        // "12:34:57".
        if(i < 0 || i >= 86400000)
            throw new ADSException("Invalid Time value.", null, 5423);
        int millis = i % 1000;
        i /= 1000;
        if(millis >= 500)
            i++;
        int hours = i / 3600;
        i -= hours * 3600;
        int minutes = i / 60;
        return "" + Column.twoDigits(hours) + ":" + Column.twoDigits(minutes) + ":" + Column.twoDigits(i - minutes * 60);
    }

    private Time getTimeAt(int row)
        throws SQLException {
        checkRow(row);
        if(isInsert)
            return (Time)pendingValues[0];
        if(isUpdate)
            return (Time)pendingValues[1];
        else
            return (Time)rowValues[row];
    }

    @Override
    int getType()
    {
        return ADSStmt.ADS_TIME;
    }

    @Override
    void readFrom(ServerRequest request)
        throws SQLException {
        checkCacheSpace();
        if(request.readByte() != 0)
            rowValues[rowCount] = nullMarker;
        else
            try {
                rowValues[rowCount] = Time.valueOf(formatTime(request.readInt()));
            }
        catch(IllegalArgumentException e) {
            throw new ADSException("Incorrect time format.", null, 5400);
        }
        rowCount++;
    }

    @Override
    void setTime(Time time)
        throws SQLException {
        // Rebuilding the Time from its hh:mm:ss text drops the milliseconds and the date part.
        setValue(time != null ? Time.valueOf(time.toString()) : null);
    }

    @Override
    void setTimestamp(Timestamp timestamp)
        throws SQLException {
        // Characters 11 to 18 of Timestamp.toString are the hh:mm:ss part, so the date and
        // fractional seconds are dropped.
        setValue(timestamp != null ? Time.valueOf(timestamp.toString().substring(11, 19)) : null);
    }

    @Override
    int getPrecision()
    {
        return 10;
    }

    @Override
    void setString(String s)
        throws SQLException {
        setValue(s != null ? Time.valueOf(s) : null);
    }

    @Override
    Timestamp getTimestamp(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        try {
            // The time is placed on the fixed epoch day used by the JDBC time types.
            return Timestamp.valueOf("1970-01-01 " + getTimeAt(row).toString());
        }
        catch(IllegalArgumentException e) {
            throw new ADSException("", null, 5400);
        }
    }

    @Override
    String getString(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return getTimeAt(row).toString();
    }

    @Override
    Object getObject(int row)
        throws SQLException {
        return getTime(row);
    }

    @Override
    int getDisplaySize()
    {
        // hh:mm:ss is eight characters.
        return 8;
    }

    // Sends the time as milliseconds since midnight
    @Override
    protected void writeTo(ServerRequest request)
        throws SQLException {
        String s = ((Time)(isInsert ? pendingValues[0] : pendingValues[1])).toString();
        try {
            int i = s.indexOf(':');
            // For "12:34:57" this gives 12*3600 + 34*60 + 57 = 45297 seconds, sent as 45297000
            // milliseconds.
            int k = Integer.parseInt(s.substring(0, i)) * 3600;
            k += Integer.parseInt(s.substring(i + 1, s.indexOf(':', i + 1))) * 60;
            k += Integer.parseInt(s.substring(s.indexOf(':', i + 1) + 1));
            k *= 1000;
            request.writeIntField(k);
        }
        catch(NumberFormatException e) {
            throw new ADSException("", null, 5400);
        }
    }

    @Override
    protected int getFixedLength(int row)
        throws SQLException {
        return getFixedSize();
    }

    @Override
    Time getTime(int row)
        throws SQLException {
        // Returns a new Time built from the text, so the caller gets no reference to the cached
        // object.
        if(isNull(row))
            return null;
        else
            return Time.valueOf(getTimeAt(row).toString());
    }

    @Override
    protected int getFieldLength()
    {
        return getFixedSize();
    }
}
