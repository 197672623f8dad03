/*
 * Maps DATE values between java.sql.Date and the int32 yyyymmdd wire form. readValue turns each
 * fetched int into a Date at local midnight for the row cache. The setters bring any input to such
 * a Date and stage it through setValue, and writeTo encodes the staged value with toWire. The
 * getters read the insert slot first, then the update slot, then the cached row.
 */
package com.torvilin.jdbc.advantage;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * DATE column (type 3). On the wire, after the null flag, and as a parameter or row value: an
 * int32 holding year * 10000 + month * 100 + day, e.g. 20261213.
 */
class DateColumn extends Column {

    DateColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
    }

    /**
     * Goes through the date's yyyy-mm-dd text and DateParts, whose month is 0-based, hence the +1:
     * 2026-12-13 parses to 2026, 11, 13 and gives 2026*10000 + 12*100 + 13 = 20261213.
     */
    static int toWire(Date date) throws SQLException {
        DateParts dp = DateParts.parse(date.toString());
        return dp.year * 10000 + (dp.month + 1) * 100 + dp.day;
    }

    /**
     * Inverse of toWire: 20261213 splits into 20261213/10000 = 2026, 202612 % 100 - 1 = 11 (the
     * 0-based month) and 20261213 % 100 = 13, then becomes local midnight of that day.
     */
    static Date fromWire(int value) {
        return DateParts.toDate(value / 10000, value / 100 % 100 - 1, value % 100);
    }

    @Override
    int getType() {
        return ADSStmt.ADS_DATE;
    }

    @Override
    int getPrecision() {
        return 10;
    }

    @Override
    int getDisplaySize() {
        return 10;
    }

    @Override
    Object readValue(ServerRequest request) throws SQLException {
        return fromWire(request.readInt());
    }

    private Date getDateAt(int row) throws SQLException {
        checkRow(row);
        return (Date) (isInsert ? pendingValues[0] : (isUpdate ? pendingValues[1] : rowValues[row]));
    }

    @Override
    Date getDate(int row) throws SQLException {
        return isNull(row) ? null : getDateAt(row);
    }

    @Override
    Timestamp getTimestamp(int row) throws SQLException {
        return isNull(row) ? null : new Timestamp(getDateAt(row).getTime());
    }

    @Override
    String getString(int row) throws SQLException {
        return isNull(row) ? null : getDateAt(row).toString();
    }

    @Override
    Object getObject(int row) throws SQLException {
        return getDate(row);
    }

    @Override
    void setDate(Date x) throws SQLException {
        // Rebuilding the Date from its text keeps only the local calendar date, so any time of day
        // carried in x's milliseconds is dropped.
        setValue(x == null ? null : Date.valueOf(x.toString()));
    }

    @Override
    void setTimestamp(Timestamp x) throws SQLException {
        // The first ten characters of a Timestamp's text are its yyyy-mm-dd date, so the time part
        // is discarded.
        setValue(x == null ? null : Date.valueOf(x.toString().substring(0, 10)));
    }

    @Override
    void setString(String s) throws SQLException {
        if (s == null) {
            setValue(null);
            return;
        }
        DateParts dp = DateParts.parse(s);
        setValue(DateParts.toDate(dp.year, dp.month, dp.day));
    }

    @Override
    protected void writeTo(ServerRequest request) throws SQLException {
        request.writeIntField(toWire((Date) pendingValues[isInsert ? 0 : 1]));
    }

    @Override
    protected int getFieldLength() {
        // With the 8 descriptor bytes, a non-null DATE parameter or row value takes 12 bytes in
        // getWireLength.
        return 4;
    }
}
