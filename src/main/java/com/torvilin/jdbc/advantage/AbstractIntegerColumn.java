/*
 * Holds an integer-valued column as primitive longs. Rows fetched from the server sit in the
 * values cache, while a pending insert or update is staged in a two-slot array: slot 0 for an
 * insert and slot 1 for an update. A sentinel nullValue, chosen by a subclass, marks SQL NULL in
 * both places, so storeLong refuses to store it as data. Each typed getter first asks isNull, then
 * converts the result of getRawLong. Byte-array access raises an error.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

abstract class AbstractIntegerColumn extends Column {

    AbstractIntegerColumn(String s, short type)
        throws SQLException {
        super(s, type);
        values = null;
        // Slot 0 stages an insert value and slot 1 an update value; every read and write here
        // indexes them by that rule.
        staged = new long[2];
        // Both getFixedLength and getFieldLength report every value as eight bytes, the size of a
        // long.
        fixedLength = 8;
    }

    @Override
    void setBytes(byte bytes[])
        throws SQLException {
        throw new ADSException("", null, 5423);
    }

    @Override
    void setBoolean(boolean flag)
        throws SQLException {
        storeLong(Column.booleanToByte(flag));
    }

    @Override
    boolean isNull(int row)
        throws SQLException {
        checkRow(row);
        // During an insert with nothing set yet the value reads as null; once setNull or storeLong
        // has run, insertDefault is true and the staged slot decides.
        if(isInsert)
            if(!insertDefault)
                return true;
            else
                return staged[0] == nullValue;
        if(isUpdate)
            return staged[1] == nullValue;
        else
            return values[row] == nullValue;
    }

    @Override
    TypedValue getDouble(int row)
        throws SQLException {
        // Casting to double can round: a long such as 2^53 + 1 comes back as 2^53.
        if(isNull(row))
            return null;
        else
            return TypedValue.of((double) getRawLong(row));
    }

    @Override
    TypedValue getLong(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(getRawLong(row));
    }

    @Override
    protected boolean isNullFlagSet()
    {
        // Reads only the staged slot for the pending operation and, unlike isNull, ignores
        // insertDefault.
        if(isInsert) {
            if(staged[0] == nullValue)
                return true;
        } else if(staged[1] == nullValue)
            return true;
        return false;
    }

    @Override
    int getScale()
    {
        return 0;
    }

    @Override
    TypedValue getBoolean(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(Column.isNonZero(getRawLong(row)));
    }

    @Override
    byte[] getBytes(int row)
        throws SQLException {
        throw new ADSException("", null, 5423);
    }

    @Override
    void applyPending(int row)
        throws SQLException {
        // Commits a staged update into row row; staged inserts are left alone.
        if(isUpdate) {
            checkRow(row);
            values[row] = staged[1];
            isUpdate = false;
        }
    }

    @Override
    String getString(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return Long.toString(getRawLong(row));
    }

    @Override
    TypedValue getFloat(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(Column.toFloat(getRawLong(row)));
    }

    @Override
    BigDecimal getBigDecimal(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return BigDecimal.valueOf(getRawLong(row));
    }

    @Override
    void setNull()
        throws SQLException {
        checkWritePermission();
        // Write permission and nullability are checked before any state changes, so a refused call
        // leaves the staged slots and flags as they were.
        if(!nullable)
            throw new ADSException("Column: " + getName() + ".", null, 5439);
        if(isInsert) {
            staged[0] = nullValue;
            insertDefault = true;
        } else {
            staged[1] = nullValue;
            isUpdate = true;
        }
    }

    @Override
    TypedValue getByte(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(Column.toByte(getRawLong(row)));
    }

    @Override
    void initRow(int rows)
    {
        // Filling restarts at row 0, and the existing array is reused when it already holds rows
        // entries, so values from earlier fills can remain past rowCount; the array only grows.
        rowCount = 0;
        if(values == null || values.length < rows)
            values = new long[rows];
    }

    long getRawLong(int row)
        throws SQLException {
        checkRow(row);
        // Staged values take precedence over the row cache, whatever row is.
        if(isInsert)
            return staged[0];
        if(isUpdate)
            return staged[1];
        else
            return values[row];
    }

    @Override
    int getFixedLength(int row)
    {
        return fixedLength;
    }

    // The null marker value itself cannot be stored
    void storeLong(long l)
        throws SQLException {
        checkWritePermission();
        if(l == nullValue)
            throw new ADSException("The value is out of range for column: " + getName() + ". ", null, 5425);
        if(isInsert) {
            staged[0] = l;
            insertDefault = true;
        } else {
            staged[1] = l;
            isUpdate = true;
        }
    }

    @Override
    int getCapacity()
    {
        // Zero until initRow has allocated the cache.
        if(values == null)
            return 0;
        else
            return values.length;
    }

    @Override
    protected int getFieldLength()
    {
        return fixedLength;
    }

    @Override
    TypedValue getInt(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(Column.toInt(getRawLong(row)));
    }

    @Override
    TypedValue getShort(int row)
        throws SQLException {
        if(isNull(row))
            return null;
        else
            return TypedValue.of(Column.toShort(getRawLong(row)));
    }

    /**
     * Row cache that subclasses fill from server data, indexed by row and sized by initRow.
     */
    protected long values[];
    /**
     * Sentinel assigned by a subclass; a value equal to it means SQL NULL, both in the cache and
     * in the staged slots.
     */
    long nullValue;
    protected long staged[];
    int fixedLength;
}
