package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base of every column of a result set and of every statement parameter. A column caches the
 * values of the rows of the current fetch window (readFrom, one row at a time) and stages one
 * value for an insert (slot 0) and one for an update or a parameter (slot 1).
 *
 * <p>Parameters and row values travel in one format. A parameter request holds, after its 0
 * byte, one descriptor per parameter, {@code [int16 number][int16 type][int32 length, -1 for
 * NULL]}, and then the values of the non-null ones, each in its column's own row format without
 * the null flag (writeTo). A row insert or update (requests 100/3 and 100/5) holds, for each
 * column with a staged value, {@code [int16 column index, 0-based][int16 type][int32 length, -1
 * for NULL]} directly followed by its value.
 *
 * <p>The flags given to the constructor: bit 1 (2) marks a column that may hold NULL, bit 0 (1) a
 * read-only one. Typed getters return a TypedValue, or null for SQL NULL; the getter and setter
 * a column does not support fails with 5423.
 */
abstract class Column {

    /** Charset of non-unicode text that carries no code page of its own. */
    static Encoding defaults = new Encoding();

    private final String name;
    final short flags;
    boolean nullable;
    boolean isInsert;
    boolean isUpdate;
    boolean insertDefault;
    Object[] pendingValues = new Object[2];
    Object[] rowValues;
    /**
     * The marker is null, so a cache slot holding null always reads as SQL NULL.
     */
    final Object nullMarker = null;
    int rowCount;
    int maxLength;
    int columnLength;

    Column(String name, short flags) throws SQLException {
        if (name == null)
            throw new ADSException("", null, 5400);
        this.name = name;
        this.flags = flags;
        this.nullable = (flags & 2) != 0;
    }

    String getName() {
        return name;
    }

    abstract int getType();

    int getPrecision() {
        return 0;
    }

    int getDisplaySize() {
        return 0;
    }

    int getScale() {
        return 0;
    }

    // ---- the row cache ---------------------------------------------------------------------

    /** Reads the next row's value: a null flag byte, then the value when the flag is 0. */
    void readFrom(ServerRequest request) throws SQLException {
        checkCacheSpace();
        // Space is checked before the read, and rowCount grows only after the value is read, so a
        // failed read leaves the count unchanged.
        rowValues[rowCount] = (request.readByte() != 0) ? nullMarker : readValue(request);
        rowCount++;
    }

    /** The value of an Object-store column, after its null flag. */
    Object readValue(ServerRequest request) throws SQLException {
        throw new ADSException("", null, 5400);
    }

    /** A row that came without data keeps its slot, so every column stays row-aligned. */
    void advanceRow() throws SQLException {
        checkCacheSpace();
        if (rowValues != null)
            rowValues[rowCount] = nullMarker;
        rowCount++;
    }

    void initRow(int rows) {
        // The array is reused when it is large enough. rowCount restarts at 0, so checkRow keeps
        // older slots past it out of reach.
        rowCount = 0;
        if (rowValues == null || rowValues.length < rows)
            rowValues = new Object[rows];
    }

    int getCapacity() {
        return rowValues == null ? 0 : rowValues.length;
    }

    void checkCacheSpace() throws SQLException {
        // Rows are bounded by the capacity set in initRow. One more row fails with 5405.
        if (rowCount >= getCapacity())
            throw new ADSException("The server sent more rows than were requested.", null, 5405);
    }

    void checkRow(int row) throws SQLException {
        // While an insert or update is staged the index is not checked, since the staged value is
        // read instead of the cache.
        if (!isInsert && !isUpdate && (row < 0 || row >= rowCount))
            throw new ADSException("", null, 5432);
    }

    // ---- staged values ---------------------------------------------------------------------

    void checkWritePermission() throws SQLException {
        if ((flags & 1) != 0)
            throw new ADSException("Column: " + name + ".", null, 5438);
    }

    /** Stages a value for an Object-store column; null stands for SQL NULL. */
    void setValue(Object value) throws SQLException {
        // Read-only is checked first, so a read-only column fails with 5438 even when given NULL.
        checkWritePermission();
        if (value == null && !nullable)
            throw new ADSException("Column: " + name + ".", null, 5439);
        // insertDefault marks a value as staged for the insert. Without it the column is left out
        // of the row insert.
        if (isInsert) {
            pendingValues[0] = value;
            insertDefault = true;
        } else {
            pendingValues[1] = value;
            isUpdate = true;
        }
    }

    boolean hasValue() {
        return isInsert ? insertDefault : isUpdate;
    }

    boolean isNull(int row) throws SQLException {
        checkRow(row);
        // In insert mode a column with nothing staged reads as NULL.
        if (isInsert)
            return !insertDefault || pendingValues[0] == null;
        if (isUpdate)
            return pendingValues[1] == null;
        return rowValues[row] == nullMarker;
    }

    protected boolean isNullFlagSet() {
        return pendingValues[isInsert ? 0 : 1] == null;
    }

    void applyPending(int row) throws SQLException {
        if (isUpdate) {
            checkRow(row);
            // The staged update becomes the cached row value. pendingValues[1] stays until
            // clearUpdate.
            rowValues[row] = pendingValues[1];
            isUpdate = false;
        }
    }

    void markInsert() {
        isInsert = true;
        // Each new insert starts with nothing staged, so only columns set afterwards are sent.
        insertDefault = false;
    }

    void clearInsert() {
        isInsert = false;
        insertDefault = false;
        pendingValues[0] = null;
    }

    void clearUpdate() {
        isUpdate = false;
        pendingValues[1] = null;
    }

    /** Writes the staged value's bytes, without the null flag. */
    protected abstract void writeTo(ServerRequest request) throws SQLException;

    /** The byte length of the staged value. */
    protected abstract int getFieldLength();

    /** The byte length of the value at a row. */
    int getFixedLength(int row) throws SQLException {
        return getFieldLength();
    }

    private int stagedLength() {
        // -1 is the descriptor's length for NULL.
        return isNullFlagSet() ? -1 : getFieldLength();
    }

    int getWireLength() {
        // 8 descriptor bytes (int16, int16, int32) plus the value. A 4-byte DATE takes 12 and a
        // NULL takes 8.
        return 8 + Math.max(0, stagedLength());
    }

    void writeParameter(ServerRequest request, int number) throws SQLException {
        // The number and the type are cut to int16 to fit the descriptor.
        request.writeShort((short) number);
        request.writeShort((short) getType());
        request.writeIntField(stagedLength());
    }

    void sendValue(ServerRequest request) throws SQLException {
        // A NULL sends its descriptor alone, with no value bytes.
        if (!isNullFlagSet())
            writeTo(request);
    }

    int getRowSize() {
        // Columns with nothing staged add no bytes, matching writeRowValue, which skips them.
        return hasValue() ? getWireLength() : 0;
    }

    boolean writeRowValue(ServerRequest request, short index) throws SQLException {
        if (!hasValue())
            return false;
        writeParameter(request, index);
        sendValue(request);
        return true;
    }

    // ---- getters ---------------------------------------------------------------------------

    abstract String getString(int row) throws SQLException;

    abstract Object getObject(int row) throws SQLException;

    private static SQLException unsupported() {
        return new ADSException("", null, 5423);
    }

    TypedValue getBoolean(int row) throws SQLException { throw unsupported(); }

    TypedValue getByte(int row) throws SQLException { throw unsupported(); }

    TypedValue getShort(int row) throws SQLException { throw unsupported(); }

    TypedValue getInt(int row) throws SQLException { throw unsupported(); }

    TypedValue getLong(int row) throws SQLException { throw unsupported(); }

    TypedValue getFloat(int row) throws SQLException { throw unsupported(); }

    TypedValue getDouble(int row) throws SQLException { throw unsupported(); }

    BigDecimal getBigDecimal(int row) throws SQLException { throw unsupported(); }

    byte[] getBytes(int row) throws SQLException { throw unsupported(); }

    Date getDate(int row) throws SQLException { throw unsupported(); }

    Date getDate(int row, Calendar calendar) throws SQLException {
        Date date = getDate(row);
        if (date == null)
            return null;
        // Takes the year, month and day as seen in the default time zone and returns midnight of
        // that day in the given calendar's zone. The calendar's fields are overwritten.
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        calendar.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTime().getTime());
    }

    Time getTime(int row) throws SQLException { throw unsupported(); }

    Timestamp getTimestamp(int row) throws SQLException { throw unsupported(); }

    // ---- setters ---------------------------------------------------------------------------

    void setNull() throws SQLException {
        setValue(null);
    }

    void setBoolean(boolean value) throws SQLException { throw unsupported(); }

    void setByte(byte value) throws SQLException { throw unsupported(); }

    void setShort(short value) throws SQLException { throw unsupported(); }

    void setInt(int value) throws SQLException { throw unsupported(); }

    void setLong(long value) throws SQLException { throw unsupported(); }

    void setFloat(float value) throws SQLException { throw unsupported(); }

    void setDouble(double value) throws SQLException { throw unsupported(); }

    void setBigDecimal(BigDecimal value) throws SQLException { throw unsupported(); }

    void setString(String value) throws SQLException { throw unsupported(); }

    void setBytes(byte[] value) throws SQLException { throw unsupported(); }

    void setDate(Date value) throws SQLException { throw unsupported(); }

    void setTime(Time value) throws SQLException { throw unsupported(); }

    void setTimestamp(Timestamp value) throws SQLException { throw unsupported(); }

    // ---- conversions -----------------------------------------------------------------------

    private static long inRange(long value, long min, long max) throws SQLException {
        // Both bounds are inclusive. A value past them fails with 5423.
        if (value < min || value > max)
            throw new ADSException("The value " + value + " is out of range.", null, 5423);
        return value;
    }

    static long parseLong(String s) throws SQLException {
        try {
            // Plain integers parse directly. Other text goes through BigDecimal and is truncated
            // toward zero, so "12.9" gives 12, "1e3" gives 1000 and "-7.5" gives -7. A null text
            // also ends in 5423.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return toLong(toBigDecimal(s));
        }
    }

    static BigDecimal toBigDecimal(String s) throws SQLException {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw new ADSException("Conversion error: " + s, null, 5423);
        }
    }

    static double toDouble(String s) throws SQLException {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new ADSException("Conversion error: " + s, null, 5423);
        }
    }

    static byte toByte(long value) throws SQLException {
        return (byte) inRange(value, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    static byte toByte(String s) throws SQLException {
        return toByte(parseLong(s));
    }

    static short toShort(long value) throws SQLException {
        return (short) inRange(value, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    static short toShort(String s) throws SQLException {
        return toShort(parseLong(s));
    }

    static int toInt(int value) {
        return value;
    }

    static int toInt(long value) throws SQLException {
        return (int) inRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    static int toInt(String s) throws SQLException {
        return toInt(parseLong(s));
    }

    static long toLong(String s) throws SQLException {
        return parseLong(s);
    }

    static long toLong(double value) throws SQLException {
        // NaN and values outside the long range fail with 5423. The cast then truncates toward
        // zero.
        if (Double.isNaN(value) || value < Long.MIN_VALUE || value > Long.MAX_VALUE)
            throw new ADSException("The value " + value + " is out of range.", null, 5423);
        return (long) value;
    }

    static long toLong(float value) throws SQLException {
        return toLong((double) value);
    }

    static long toLong(BigDecimal value) throws SQLException {
        try {
            // DOWN truncates toward zero, so -2.7 gives -2. longValueExact fails past the long
            // range.
            return value.setScale(0, java.math.RoundingMode.DOWN).longValueExact();
        } catch (ArithmeticException e) {
            throw new ADSException("The value " + value + " is out of range.", null, 5423);
        }
    }

    static float toFloat(long value) {
        return (float) value;
    }

    static float toFloat(String s) throws SQLException {
        return (float) toDouble(s);
    }

    static boolean isNonZero(long value) {
        return value != 0;
    }

    static byte booleanToByte(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    static boolean floatToBoolean(float value) {
        return value != 0;
    }

    static boolean doubleToBoolean(double value) {
        return value != 0;
    }

    static boolean bigDecimalToBoolean(BigDecimal value) {
        return value.signum() != 0;
    }

    static String twoDigits(int value) {
        // 7 gives "07" and 12 stays "12".
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    static double stringToDouble(String s) throws SQLException {
        return toDouble(s);
    }

    static double decimalToDouble(BigDecimal value) {
        return value.doubleValue();
    }

    static byte doubleToByte(double value) throws SQLException {
        return toByte(toLong(value));
    }

    static short doubleToShort(double value) throws SQLException {
        return toShort(toLong(value));
    }

    static int doubleToInt(double value) throws SQLException {
        return toInt(toLong(value));
    }

    static long doubleToLong(double value) throws SQLException {
        return toLong(value);
    }

    static float doubleToFloat(double value) {
        return (float) value;
    }

    // Money is held as a long of ten-thousandths.
    static BigDecimal stringToBigDecimal(String s) throws SQLException {
        return toBigDecimal(s);
    }

    static long bigDecimalToMoney(BigDecimal value) throws SQLException {
        // Rounds half up at four places: 1.23456 gives 12346 and 2.5 gives 25000.
        return toLong(value.movePointRight(4).setScale(0, java.math.RoundingMode.HALF_UP));
    }

    static long doubleToMoney(double value) throws SQLException {
        // valueOf uses the double's shortest decimal text, so 0.1 gives exactly 1000.
        return bigDecimalToMoney(BigDecimal.valueOf(value));
    }

    static long doubleToMoney(float value) throws SQLException {
        return doubleToMoney((double) value);
    }

    static long intToMoney(int value) {
        // The multiply is done in long, so Integer.MAX_VALUE times 10000 cannot overflow.
        return value * 10000L;
    }

    static long longToMoney(long value) throws SQLException {
        // The range is checked before multiplying, so the product cannot overflow.
        return inRange(value, Long.MIN_VALUE / 10000, Long.MAX_VALUE / 10000) * 10000L;
    }

    static long moneyToLong(long money) {
        // Integer division truncates toward zero: 15000 gives 1 and -15000 gives -1.
        return money / 10000;
    }

    static int moneyToInt(long money) throws SQLException {
        return toInt(moneyToLong(money));
    }

    static short moneyToShort(long money) throws SQLException {
        return toShort(moneyToLong(money));
    }

    static byte moneyToByte(long money) throws SQLException {
        return toByte(moneyToLong(money));
    }

    static float moneyToFloat(long money) {
        // 12345 gives 1.2345.
        return money / 10000f;
    }
}
