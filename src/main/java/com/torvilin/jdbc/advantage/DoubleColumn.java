package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The Class DoubleColumn.
 */
class DoubleColumn extends Column
{
/**
 * Instantiates a new double column.
 *
 * @param columnName the column name
 * @param columnType the column type
 * @throws SQLException the SQL exception
 */
DoubleColumn(String columnName, short columnType) throws SQLException
    {
    super(columnName, columnType);
    
    // Sentinel bit pattern that marks a null slot. Every check compares raw long bits, never
    // double equality.
    nullBits = -9223372036854775776L;
    // There is no buffer until reset sizes it, and getCapacity reports 0 until then.
    rawData = null;
    // Slot 0 holds the staged isInsert value and slot 1 the staged update value.
    pending = new double[2];
    }
/**
 * Byte size.
 *
 * @return the int
 */
private final int byteSize() { return 8; }
/**
 * Sets the byte.
 *
 * @param value the new byte
 * @throws SQLException the SQL exception
 */
@Override
void setByte(byte value) throws SQLException { storeDouble(value); }
/**
 * Sets the float.
 *
 * @param value the new float
 * @throws SQLException the SQL exception
 */
@Override
void setFloat(float value) throws SQLException { storeDouble(value); }
/**
 * Sets the parameter.
 *
 * @param input the new parameter
 * @throws SQLException the SQL exception
 */
@Override
void readFrom(ServerRequest input) throws SQLException
    {
    checkCacheSpace();
    // A nonzero flag byte means null and nothing more is read for this slot. The rowCount still
    // advances, so later slots stay aligned.
    if (input.readByte() != 0)
        rawData[rowCount] = Double.longBitsToDouble(nullBits);
    else
        rawData[rowCount] = input.readDouble();
    rowCount++;
    }
/**
 * Sets the short.
 *
 * @param value the new short
 * @throws SQLException the SQL exception
 */
@Override
void setShort(short value) throws SQLException { storeDouble(value); }
/**
 * Sets the bytes.
 *
 * @param value the new bytes
 * @throws SQLException the SQL exception
 */
@Override
void setBytes(byte[] value) throws SQLException
    { throw new ADSException("", null, 5423); }
/**
 * Checks if is null.
 *
 * @param record the record
 * @return true, if is null at
 * @throws SQLException the SQL exception
 */
@Override
boolean isNull(int record) throws SQLException
    {
    checkRow(record);
    // Outside isInsert mode, a staged update overrides the buffered row value.
    if (!isInsert)
        return (isUpdate ?
                    Double.doubleToRawLongBits(pending[1]) == nullBits :
                    Double.doubleToRawLongBits(rawData[record]) == nullBits);
    // During isInsert, a column that was never given a value reads as null.
    if (!insertDefault) return true;
    return Double.doubleToRawLongBits(pending[0]) == nullBits;
    }
/**
 * Gets the short type.
 *
 * @return the short type
 */
@Override
int getPrecision() { return 15; }
/**
 * Gets the byte.
 *
 * @param record the record
 * @return the byte
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getDouble(int record) throws SQLException
    { return isNull(record) ?
                null : TypedValue.of(valueAt(record)); }
/**
 * Sets the string.
 *
 * @param value the new string
 * @throws SQLException the SQL exception
 */
@Override
void setString(String value) throws SQLException
    { storeDouble(stringToDouble(value)); }
/**
 * Gets the short.
 *
 * @param record the record
 * @return the short
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getShort(int record) throws SQLException
    { return isNull(record) ?
                null : TypedValue.of(doubleToShort(valueAt(record))); }
/**
 * Store double.
 *
 * @param value the value
 * @throws SQLException the SQL exception
 */
void storeDouble(double value) throws SQLException
    {
    checkWritePermission();
    // A value carrying the sentinel's bits would read back as null, so it is refused.
    if (Double.doubleToRawLongBits(value) == nullBits)
        throw new ADSException(new StringBuffer("Invalid value for double column: ").append(getName())
                .append(". The value is not a valid double value.").toString(), null, 5425);
    if (!isInsert)
        {
        pending[1] = value;
        // The flag here means pending[1] holds a staged update, not that the value is null.
        isUpdate = true;
        }
    else
        {
        pending[0] = value;
        // The flag here means pending[0] holds an explicitly supplied isInsert value, even if that
        // value is null.
        insertDefault = true;
        }
    }
/**
 * Checks if is null value.
 *
 * @return true, if is null value
 */
@Override
protected boolean isNullFlagSet()
    {
    // Only the value staged for the current mode is checked. The buffered row is never consulted.
    if (!isInsert)
        { if (Double.doubleToRawLongBits(pending[1]) == nullBits) return true; }
    else
        { if (Double.doubleToRawLongBits(pending[0]) == nullBits) return true; }
    return false;
    }
/**
 * Gets the scale.
 *
 * @return the scale
 */
@Override
int getScale() { return 0; }
/**
 * Gets the long.
 *
 * @param record the record
 * @return the long
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getLong(int record) throws SQLException
    { return isNull(record) ?
                null : TypedValue.of(doubleToLong(valueAt(record))); }
/**
 * Sets the double.
 *
 * @param value the new double
 * @throws SQLException the SQL exception
 */
@Override
void setDouble(double value) throws SQLException { storeDouble(value); }
/**
 * Gets the bytes.
 *
 * @param record the record
 * @return the bytes
 * @throws SQLException the SQL exception
 */
@Override
byte[] getBytes(int record) throws SQLException
    { throw new ADSException("", null, 5423); }
/**
 * Apply pending.
 *
 * @param record the record
 * @throws SQLException the SQL exception
 */
@Override
void applyPending(int record) throws SQLException
    {
    // Only a staged update reaches the buffer. The flag is cleared so the update is applied once,
    // and isInsert values stay in pending[0].
    if (isUpdate)
        {
        checkRow(record);
        rawData[record] = pending[1];
        isUpdate = false;
        }
    }
/**
 * Gets the string.
 *
 * @param record the record
 * @return the string
 * @throws SQLException the SQL exception
 */
@Override
String getString(int record) throws SQLException
    { return isNull(record) ? null : Double.toString(valueAt(record)); }
/**
 * Gets the float.
 *
 * @param record the record
 * @return the float
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getFloat(int record) throws SQLException
    { return isNull(record) ?
                null : TypedValue.of(doubleToFloat(valueAt(record))); }
/**
 * Gets the big decimal.
 *
 * @param record the record
 * @return the big decimal
 * @throws SQLException the SQL exception
 */
@Override
BigDecimal getBigDecimal(int record) throws SQLException
    { return isNull(record) ? null : BigDecimal.valueOf(valueAt(record)); }
/**
 * Sets the long.
 *
 * @param value the new long
 * @throws SQLException the SQL exception
 */
@Override
void setLong(long value) throws SQLException { storeDouble(value); }
/**
 * Gets the object.
 *
 * @param record the record
 * @return the object
 * @throws SQLException the SQL exception
 */
@Override
Object getObject(int record) throws SQLException
    { return isNull(record) ? null : new Double(valueAt(record)); }
/**
 * Sets the null.
 *
 * @throws SQLException the SQL exception
 */
@Override
void setNull() throws SQLException
    {
    checkWritePermission();
    // The check runs before any slot is touched, so a refused call leaves earlier staging intact.
    if (!nullable)
        throw new ADSException(new StringBuffer("Column: ").append(getName()).append(".").toString(), null, 5439);
    if (!isInsert)
        {
        // The sentinel is stored directly because storeDouble would reject these bits.
        pending[1] = Double.longBitsToDouble(nullBits);
        isUpdate = true;
        }
    else
        {
        pending[0] = Double.longBitsToDouble(nullBits);
        insertDefault = true;
        }
    }
/**
 * Gets the float type.
 *
 * @return the float type
 */
@Override
int getDisplaySize() { return 22; }
/**
 * Gets the number.
 *
 * @param record the record
 * @return the number
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getByte(int record) throws SQLException
    { return isNull(record) ?
                 null : TypedValue.of(doubleToByte(valueAt(record))); }

/**
 * Reset.
 *
 * @param numRecords the num records
 */
@Override
void initRow(int numRecords)
    {
    rowCount    = 0;
    // The buffer only grows. A larger one is reused without clearing, so slots past the new fill
    // may hold old values.
    if (rawData == null || rawData.length < numRecords)
        rawData = new double[numRecords];
    }
/**
 * Sets the int.
 *
 * @param value the new int
 * @throws SQLException the SQL exception
 */
@Override
void setInt(int value) throws SQLException { storeDouble(value); }
/**
 * Write to.
 *
 * @param output the output
 * @throws SQLException the SQL exception
 */
@Override
protected void writeTo(ServerRequest output) throws SQLException
    { output.writeDouble(!isInsert ? pending[1] : pending[0]); }
/**
 * Value at.
 *
 * @param record the record
 * @return the double
 * @throws SQLException the SQL exception
 */
double valueAt(int record) throws SQLException
    {
    checkRow(record);
    // In isInsert mode the record rowCount is still checked, but the isInsert value is returned for every
    // record.
    return !isInsert ?
                (isUpdate ? pending[1] : rawData[record]) : pending[0];
    }
/**
 * Sets the boolean.
 *
 * @param value the new boolean
 * @throws SQLException the SQL exception
 */
@Override
void setBoolean(boolean value) throws SQLException
    { storeDouble(booleanToByte(value)); }
/**
 * Gets the size at.
 *
 * @param record the record
 * @return the size at
 */
@Override
protected int getFixedLength(int record) { return byteSize(); }
/**
 * Gets the capacity.
 *
 * @return the capacity
 */
@Override
int getCapacity()
    { return rawData == null ? 0 : rawData.length; }

/**
 * Sets the big decimal.
 *
 * @param value the new big decimal
 * @throws SQLException the SQL exception
 */
@Override
void setBigDecimal(BigDecimal value) throws SQLException
    { storeDouble(decimalToDouble(value)); }
/**
 * Gets the size.
 *
 * @return the size
 */
@Override
protected int getFieldLength() { return byteSize(); }
/**
 * Gets the int.
 *
 * @param record the record
 * @return the int
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getInt(int record) throws SQLException
    { return isNull(record) ? null : TypedValue.of(doubleToInt(valueAt(record))); }

/**
 * Gets the long value.
 *
 * @param record the record
 * @return the long value
 * @throws SQLException the SQL exception
 */
@Override
TypedValue getBoolean(int record) throws SQLException
    { return isNull(record) ?
                null : TypedValue.of(doubleToBoolean(valueAt(record))); }
/**
 * Gets the type.
 *
 * @return the type
 */
@Override
int getType() { return ADSStmt.ADS_DOUBLE; }

/* Null representation. */
private final long nullBits;
/* Server buffer. */
private double[] rawData;
/* Pending value list. */
private double[] pending;
}
