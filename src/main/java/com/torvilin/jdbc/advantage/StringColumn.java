/*
 * Holds a character column as Strings. Rows read from the server are cached in rowValues, while
 * each setter turns its argument into text through setText, which caps the length at getMaxSize
 * and hands the text to setValue. Getters read through getValueAsString, which prefers a pending
 * insert or update value over the cached row, and parse that text into the requested type. The
 * unicode flag and the encoding's charset decide how text is decoded in readFrom and readStream
 * and encoded in writeTo, getBytes and getBlobEncoded.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class StringColumn extends Column {
    /**
     * Reported through isCaseSensitive; the first constructor always sets it to true.
     */
    boolean caseSensitive;
    /**
     * Together with unicode, picks the type code that getType returns.
     */
    boolean large;
    /**
     * Selects two-byte text: it is passed to the server decode and encode calls and doubles the
     * count in getFieldLength.
     */
    boolean unicode;
    /**
     * Its charsetName goes to each ServerRequest string read and write; the third constructor uses
     * Column.defaults.
     */
    Encoding encoding;

    /**
     * Case-sensitive, non-large, non-unicode by default.
     */
    StringColumn(String aName, short aType, int size, Encoding enc) throws SQLException {
        super(aName, aType);
        maxLength = size;
        caseSensitive = true;
        large = false;
        unicode = false;
        encoding = enc;
    }

    /**
     * Leaves unicode at its default false, so this form builds only non-unicode columns.
     */
    StringColumn(String aName, short aType, int size, boolean aCaseSensitive, boolean lf,
                 Encoding enc) throws SQLException {
        super(aName, aType);
        maxLength = size;
        caseSensitive = aCaseSensitive;
        large = lf;
        encoding = enc;
    }

    /**
     * Takes no Encoding and falls back to Column.defaults.
     */
    StringColumn(String aName, short aType, int size, boolean aCaseSensitive, boolean lf,
                 boolean uni) throws SQLException {
        super(aName, aType);
        maxLength = size;
        caseSensitive = aCaseSensitive;
        large = lf;
        unicode = uni;
        encoding = Column.defaults;
    }

    /**
     * Clamps length to getMaxSize, then loops until the whole buffer is filled, because one read
     * may return fewer bytes; for example, length 100 with a maximum of 40 reads exactly 40 bytes.
     * End of stream before the buffer is full, or an IOException, becomes an ADSException with
     * code 5440. A null stream stores null. The bytes are decoded with the unicode argument, not
     * the field.
     */
    private void readStream(InputStream in, int length, boolean unicode) throws SQLException {
        if (in != null) {
            if (length > getMaxSize())
                length = getMaxSize();
            byte[] b = new byte[length];
            try {
                int bytes = length;
                for (int i = 0; i < length; i += bytes) {
                    bytes = in.read(b, i, length - i);
                    if (bytes == -1)
                        throw new ADSException("Data not available to read from InputStream" +
                                                                  ". ",
                                                                  null,
                                                                  5440);
                }

                setText(ServerRequest.decodeString(b, 0, length, unicode, encoding.charsetName));
            } catch (IOException e) {
                throw new ADSException("IO Error reading data from InputStream" +
                                                          ". " +
                                                          e.getMessage(),
                                                          null,
                                                          5440);
            }
        } else
            setText(null);
    }

    @Override
    int getType() {
        // Unicode columns report 26 or 27 and the others 4 or 23, the second of each pair when
        // large is set.
        if (unicode) {
            return large ? 27 : 26;
        } else
            return large ? 23 : 4;
    }

    @Override
    Date getDate(int rowNumber) throws SQLException {
        // Date.valueOf accepts only the yyyy-mm-dd form and throws IllegalArgumentException for
        // any other text.
        return isNull(rowNumber) ? null : Date.valueOf(getValueAsString(rowNumber));
    }

    @Override
    Date getDate(int rowNumber, Calendar calendar) throws SQLException {
        if (isNull(rowNumber))
            return null;
        DateParts dp = DateParts.parse(getValueAsString(rowNumber));
        // Sets the parsed fields on the caller's calendar with the time zeroed, so the returned
        // millis follow that calendar's time zone; the calendar is left holding this date.
        calendar.set(dp.year, dp.month, dp.day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTime().getTime());
    }

    @Override
    void setByte(byte b) throws SQLException {
        setText(String.valueOf(b));
    }

    @Override
    void setFloat(float f) throws SQLException {
        setText(String.valueOf(f));
    }

    @Override
    void readFrom(ServerRequest sr) throws SQLException {
        checkCacheSpace();
        // A nonzero flag byte means null: nullMarker is cached and no string is read for that row.
        if (sr.readByte() != 0) {
            rowValues[rowCount] = nullMarker;
        } else {
            rowValues[rowCount] = sr.readLengthPrefixedString(unicode, encoding.charsetName);
        }
        rowCount++;
    }

    @Override
    void setDate(Date x) throws SQLException {
        // toString gives the yyyy-mm-dd form that getDate reads back with Date.valueOf; setTime
        // and setTimestamp likewise store the forms that Time.valueOf and Timestamp.valueOf parse.
        setText(x == null ? null : x.toString());
    }

    @Override
    void setTime(Time x) throws SQLException {
        setText(x == null ? null : x.toString());
    }

    @Override
    void setTimestamp(Timestamp x) throws SQLException {
        setText(x == null ? null : x.toString());
    }

    @Override
    void setShort(short s) throws SQLException {
        setText(String.valueOf(s));
    }

    @Override
    void setBytes(byte[] x) throws SQLException {
        // Decodes with the platform default charset, not with this column's encoding or unicode
        // flag.
        setText(x == null ? null : new String(x));
    }

    @Override
    int getPrecision() {
        return maxLength;
    }

    /**
     * Each numeric getter returns null for a null row and otherwise parses the text through a
     * Column conversion, wrapping the result in TypedValue.
     */
    @Override
    TypedValue getByte(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toByte(getValueAsString(rowNumber)));
    }

    @Override
    void setString(String x) throws SQLException {
        setText(x == null ? null : new String(x));
    }

    @Override
    TypedValue getShort(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toShort(getValueAsString(rowNumber)));
    }

    @Override
    Timestamp getTimestamp(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return Timestamp.valueOf(getValueAsString(rowNumber));
    }

    @Override
    TypedValue getBoolean(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        // Boolean.valueOf is true only for "true" in any case, so " TRUE " gives true after
        // trimming, while "1" or "yes" give false.
        return TypedValue.of(Boolean.valueOf(getValueAsString(rowNumber).trim()).booleanValue());
    }

    @Override
    void setDouble(double d) throws SQLException {
        setText(String.valueOf(d));
    }

    @Override
    byte[] getBytes(int rowNumber) throws SQLException {
        // Encodes with the column's unicode flag and charset, unlike getBlob.
        return isNull(rowNumber) ? null : ServerRequest.encodeString(getValueAsString(rowNumber), unicode,
                                                                     encoding.charsetName);
    }

    @Override
    String getString(int rowNumber) throws SQLException {
        return isNull(rowNumber) ? null : new String(getValueAsString(rowNumber));
    }

    @Override
    TypedValue getDouble(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toDouble(getValueAsString(rowNumber)));
    }

    @Override
    BigDecimal getBigDecimal(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return Column.toBigDecimal(getValueAsString(rowNumber));
    }

    @Override
    void setLong(long l) throws SQLException {
        setText(String.valueOf(l));
    }

    @Override
    Object getObject(int rowNumber) throws SQLException {
        return getString(rowNumber);
    }

    @Override
    int getDisplaySize() {
        return maxLength;
    }

    @Override
    TypedValue getFloat(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toFloat(getValueAsString(rowNumber)));
    }

    /**
     * All setters pass through here; text longer than getMaxSize is silently cut to that many
     * chars, and null is rowValues as is.
     */
    void setText(String t) throws SQLException {
        if (t == null)
            t = null;
        else if (t.length() > getMaxSize())
            t = t.substring(0, getMaxSize());

        setValue(t);
    }

    @Override
    void setInt(int i) throws SQLException {
        setText(String.valueOf(i));
    }

    @Override
    protected void writeTo(ServerRequest r) throws SQLException {
        // Insert writes pending slot 0 and update writes slot 1, the same choice getFieldLength
        // makes.
        r.writeString((String) (isInsert ? pendingValues[0] : pendingValues[1]), unicode, encoding.charsetName);
    }

    /**
     * Same fill loop as readStream but counts chars; the result is rowValues without charset
     * decoding.
     */
    void setCharacterStream(Reader r, int length) throws SQLException {
        if (r != null) {
            if (length > getMaxSize())
                length = getMaxSize();
            // With length 10 and a maximum of 4, exactly 4 chars are read and the rest of the
            // Reader is left unread; the errors carry the same code 5440 as readStream.
            char[] c = new char[length];
            try {
                int bytes;
                for (int i = 0; i < length; i += bytes) {
                    bytes = r.read(c, i, length - i);
                    if (bytes == -1)
                        throw new ADSException("Data not available to read from InputStream" +
                                                                  ". ",
                                                                  null,
                                                                  5440);
                }

                setText(new String(c));
            } catch (IOException e) {
                throw new ADSException("IO Error reading data from InputStream" +
                                                          ". " +
                                                          e.getMessage(),
                                                          null,
                                                          5440);
            }
        } else
            setText(null);
    }

    @Override
    void setBoolean(boolean b) throws SQLException {
        setText(String.valueOf(b));
    }

    @Override
    int getFixedLength(int rowNumber) throws SQLException {
        // Counts chars of the current text, including a pending edit, and gives 0 for a null row.
        return isNull(rowNumber) ? 0 : getValueAsString(rowNumber).length();
    }

    void setAsciiStream(InputStream in, int length) throws SQLException {
        // Decodes with the column's own unicode flag and charset.
        readStream(in, length, unicode);
    }

    @Override
    Time getTime(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        else
            return Time.valueOf(getValueAsString(rowNumber));
    }

    void setBinaryStream(InputStream in, int length) throws SQLException {
        // Always decodes as non-unicode with the column's charset, whatever the unicode flag is.
        readStream(in, length, false);
    }

    @Override
    void setBigDecimal(BigDecimal x) throws SQLException {
        setText(x == null ? null : x.toString());
    }

    /**
     * Every typed getter in this class parses the text returned here. When both isInsert and
     * isUpdate are set, the insert slot wins.
     */
    String getValueAsString(int rowNumber) throws SQLException {
        checkRow(rowNumber);
        // A pending insert or update value takes precedence over the rowValues row, so reads during
        // editing see the staged text.
        return (String) (isInsert ? pendingValues[0] : (isUpdate ? pendingValues[1] : rowValues[rowNumber]));
    }

    CharBufferReader getClob(int rowNumber) throws SQLException {
        // Wraps the text for character streaming, or returns null for a null row.
        return isNull(rowNumber) ? null : new CharBufferReader(getValueAsString(rowNumber));
    }

    ByteArrayInput getBlob(int rowNumber) throws SQLException {
        // Uses String.getBytes with the platform default charset, while getBlobEncoded below
        // applies the column's unicode flag and charset.
        return isNull(rowNumber) ? null : new ByteArrayInput(getValueAsString(rowNumber).getBytes());
    }

    boolean isCaseSensitive() {
        return caseSensitive;
    }

    protected int getMaxSize() {
        return maxLength;
    }

    ByteArrayInput getBlobEncoded(int rowNumber) throws SQLException {
        return isNull(rowNumber) ? null : new ByteArrayInput(ServerRequest.encodeString(getValueAsString(rowNumber),
                                                                                        unicode,
                                                                                        encoding.charsetName));
    }

    @Override
    protected int getFieldLength() {
        if (unicode) {
            // Reads only the pending slot for the row being written. For example, "abc" counts 6
            // in a unicode column and 3 otherwise.
            return (isInsert) ? ((String) pendingValues[0]).length() * 2 : ((String) pendingValues[1]).length() * 2;
        } else
            return (isInsert) ? ((String) pendingValues[0]).length() : ((String) pendingValues[1]).length();
    }

    @Override
    TypedValue getInt(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toInt(getValueAsString(rowNumber)));
    }

    boolean isUnicode() {
        return unicode;
    }

    @Override
    TypedValue getLong(int rowNumber) throws SQLException {
        if (isNull(rowNumber))
            return null;
        return TypedValue.of(Column.toLong(getValueAsString(rowNumber)));
    }

}
