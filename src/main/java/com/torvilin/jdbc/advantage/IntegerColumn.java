/*
 * Adapts AbstractIntegerColumn to INTEGER. Each setter narrows its input to the int range and
 * passes it to storeLong. readFrom fills the values cache straight from the wire ints, and writeTo
 * sends the insert or update slot's staged value as an int32.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * INTEGER column (type 11): an int32 on the wire after the null flag, and as a parameter or row
 * value. Integer.MIN_VALUE is the null marker of the cache, so it cannot be stored.
 */
class IntegerColumn extends AbstractIntegerColumn {

    IntegerColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
        nullValue = Integer.MIN_VALUE;
        fixedLength = 4;
    }

    @Override
    int getType() {
        return ADSStmt.ADS_INTEGER;
    }

    @Override
    void readFrom(ServerRequest sr) throws SQLException {
        checkCacheSpace();
        // A nonzero flag byte means SQL NULL with no int following, so nothing more is read for
        // that row.
        if (sr.readByte() != 0) {
            values[rowCount] = nullValue;
        } else {
            values[rowCount] = sr.readInt();
        }
        rowCount++;
    }

    @Override
    void setByte(byte b) throws SQLException {
        storeLong(b);
    }

    @Override
    void setShort(short s) throws SQLException {
        storeLong(s);
    }

    @Override
    void setInt(int i) throws SQLException {
        storeLong(i);
    }

    @Override
    void setLong(long l) throws SQLException {
        // Column.toInt checks the int range and fails with 5423, for example on 3000000000L.
        storeLong(Column.toInt(l));
    }

    @Override
    void setFloat(float f) throws SQLException {
        // toLong rejects NaN and truncates toward zero, so 2.9f stores 2 after the int range
        // check.
        storeLong(Column.toInt(Column.toLong(f)));
    }

    @Override
    void setDouble(double d) throws SQLException {
        storeLong(Column.toInt(Column.toLong(d)));
    }

    @Override
    void setBigDecimal(BigDecimal x) throws SQLException {
        // toLong rounds toward zero, so -2.7 stores -2, and values beyond the long or int range
        // fail with 5423.
        storeLong(Column.toInt(Column.toLong(x)));
    }

    @Override
    void setString(String s) throws SQLException {
        // parseLong falls back to BigDecimal for text such as " 12.9 ", which truncates to 12;
        // text that is no number fails with 5423.
        storeLong(Column.toInt(s));
    }

    @Override
    int getPrecision() {
        return 10;
    }

    @Override
    int getDisplaySize() {
        return 11;
    }

    @Override
    Object getObject(int rowNumber) throws SQLException {
        return isNull(rowNumber) ? null : Integer.valueOf((int) getRawLong(rowNumber));
    }

    @Override
    protected void writeTo(ServerRequest r) throws SQLException {
        r.writeIntField((int) (isInsert ? staged[0] : staged[1]));
    }
}
