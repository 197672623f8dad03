/*
 * Specialises the long-backed integer column for eight-byte values, using Long.MIN_VALUE as the
 * null sentinel, so that exact value cannot be stored. Setters of every numeric type funnel into
 * storeLong, readFrom fills the row cache from the server, and writeTo sends the staged insert or
 * update value.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

class BigIntColumn extends AbstractIntegerColumn {

    BigIntColumn(String s, short type)
        throws SQLException {
        super(s, type);
        nullValue = Long.MIN_VALUE;
        unsigned = false;
    }

    BigIntColumn(String s, short type, boolean flag)
        throws SQLException {
        super(s, type);
        nullValue = Long.MIN_VALUE;
        // The unsigned flag is only recorded and reported by isUnsigned; no conversion here
        // depends on it.
        unsigned = flag;
    }

    @Override
    int getType()
    {
        return ADSStmt.ADS_LONGLONG;
    }

    @Override
    void setByte(byte value)
        throws SQLException {
        storeLong(value);
    }

    @Override
    void setFloat(float f)
        throws SQLException {
        // Float, double and decimal inputs pass through Column.toLong before the null-marker
        // check in storeLong.
        storeLong(Column.toLong(f));
    }

    @Override
    void readFrom(ServerRequest request)
        throws SQLException {
        checkCacheSpace();
        // Each row starts with a flag byte; a nonzero flag means null and no long is read, so the
        // sentinel is cached instead.
        if(request.readByte() != 0)
            values[rowCount] = nullValue;
        else
            values[rowCount] = request.readLong();
        rowCount++;
    }

    @Override
    void setShort(short value)
        throws SQLException {
        storeLong(value);
    }

    @Override
    int getPrecision()
    {
        // 19 is the digit count of Long.MAX_VALUE, 9223372036854775807.
        return 19;
    }

    @Override
    void setString(String s)
        throws SQLException {
        storeLong(Column.parseLong(s));
    }

    @Override
    void setDouble(double d)
        throws SQLException {
        storeLong(Column.toLong(d));
    }

    @Override
    void setLong(long l)
        throws SQLException {
        storeLong(l);
    }

    @Override
    Object getObject(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return new Long(getRawLong(row));
    }

    @Override
    int getDisplaySize()
    {
        // Nineteen digits plus one character for a minus sign.
        return 20;
    }

    boolean isUnsigned()
    {
        return unsigned;
    }

    @Override
    void setInt(int i)
        throws SQLException {
        storeLong(i);
    }

    @Override
    protected void writeTo(ServerRequest request)
        throws SQLException
    {
        // Uses slot 0 during an insert and slot 1 otherwise, matching where storeLong staged the
        // value.
        request.writeLong(isInsert ? staged[0] : staged[1]);
    }

    @Override
    void setBoolean(boolean flag)
        throws SQLException {
        storeLong(Column.booleanToByte(flag));
    }

    @Override
    void setBigDecimal(BigDecimal x)
        throws SQLException {
        storeLong(Column.toLong(x));
    }

    boolean unsigned;
}
