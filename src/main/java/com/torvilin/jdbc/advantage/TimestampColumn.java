/*
 * Holds TIMESTAMP and MODTIME values as java.sql.Timestamp in the row cache and the staging slots.
 * readValue rebuilds each fetched value as the local-midnight Date of its yyyymmdd int plus its
 * millisecond int, and writeTo splits the staged value back into the same two ints. The date-only
 * and time-only getters and setters convert through the Timestamp's text form.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * TIMESTAMP (type 14) and MODTIME (type 22, read-only) column. On the wire, after the null flag,
 * and as a parameter or row value: the date as DateColumn sends it (int32 yyyymmdd), then the
 * time of day as TimeColumn sends it (int32 milliseconds since midnight), both local time.
 */
class TimestampColumn extends Column {

    private final boolean modTime;

    TimestampColumn(String aName, short aType) throws SQLException {
        this(aName, aType, false);
    }

    TimestampColumn(String aName, short aType, boolean modTime) throws SQLException {
        // For MODTIME, flag bit 0 is set, so checkWritePermission rejects every setter on it with
        // 5438.
        super(aName, (short) (modTime ? aType | 1 : aType));
        this.modTime = modTime;
    }

    @Override
    int getType() {
        return modTime ? 22 : 14;
    }

    @Override
    int getPrecision() {
        // 23 is the length of yyyy-mm-dd hh:mm:ss.fff, whose 3 millisecond digits are the scale.
        return 23;
    }

    @Override
    int getDisplaySize() {
        return 23;
    }

    @Override
    int getScale() {
        return 3;
    }

    @Override
    Object readValue(ServerRequest request) throws SQLException {
        Date date = DateColumn.fromWire(request.readInt());
        // The second int is added to the date's local midnight, so 20261213 and 45296789 give
        // 2026-12-13 12:34:56.789.
        return new Timestamp(date.getTime() + request.readInt());
    }

    private Timestamp getTimestampAt(int row) throws SQLException {
        checkRow(row);
        return (Timestamp) (isInsert ? pendingValues[0] : (isUpdate ? pendingValues[1] : rowValues[row]));
    }

    @Override
    Timestamp getTimestamp(int row) throws SQLException {
        return isNull(row) ? null : getTimestampAt(row);
    }

    @Override
    Date getDate(int row) throws SQLException {
        return isNull(row) ? null : Date.valueOf(getTimestampAt(row).toString().substring(0, 10));
    }

    @Override
    Time getTime(int row) throws SQLException {
        // Characters 11 to 18 of the text are hh:mm:ss, so the fractional seconds are lost.
        return isNull(row) ? null : Time.valueOf(getTimestampAt(row).toString().substring(11, 19));
    }

    @Override
    String getString(int row) throws SQLException {
        return isNull(row) ? null : getTimestampAt(row).toString();
    }

    @Override
    Object getObject(int row) throws SQLException {
        return getTimestamp(row);
    }

    @Override
    void setTimestamp(Timestamp x) throws SQLException {
        // Copying through getTime keeps whole milliseconds only and separates the staged value
        // from the caller's object.
        setValue(x == null ? null : new Timestamp(x.getTime()));
    }

    @Override
    void setDate(Date x) throws SQLException {
        setValue(x == null ? null : Timestamp.valueOf(x.toString() + " 00:00:00"));
    }

    @Override
    void setString(String s) throws SQLException {
        try {
            // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form, and its
            // IllegalArgumentException becomes error 5423.
            setValue(s == null ? null : Timestamp.valueOf(s.trim()));
        } catch (IllegalArgumentException e) {
            throw new ADSException("Invalid timestamp value: " + s, null, 5423);
        }
    }

    @Override
    protected void writeTo(ServerRequest request) throws SQLException {
        Timestamp value = (Timestamp) pendingValues[isInsert ? 0 : 1];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        // Milliseconds since local midnight from the calendar fields: 12:34:56.789 gives
        // ((12*60+34)*60+56)*1000+789 = 45296789. With the 4-byte date this makes the 8 bytes that
        // getFieldLength reports.
        int millis = ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60
            + calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
        request.writeIntField(DateColumn.toWire(Date.valueOf(value.toString().substring(0, 10))));
        request.writeIntField(millis);
    }

    @Override
    protected int getFieldLength() {
        return 8;
    }
}
