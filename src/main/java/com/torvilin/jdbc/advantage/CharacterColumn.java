/*
 * Handles character and memo columns whose row data is not cached as text. Each cached row holds a
 * handle in intData that is passed to readLobData, and the returned bytes are decoded on demand
 * using the unicode flag and charset name. Values set by the caller are staged as Strings in
 * pendingValues, slot 0 for an insert and slot 1 for an update, and hasValue makes the read paths
 * return that staged string instead of fetching. The date, time and timestamp getters parse the
 * string form, and writeTo encodes the staged string back with the same encoding.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

class CharacterColumn extends MemoColumn {

    CharacterColumn(String s, short type, Encoding encoding)
        throws SQLException {
        super(s, type);
        unicode = false;
        charset = encoding;
    }

    CharacterColumn(String s, short type, boolean flag, Encoding encoding)
        throws SQLException {
        super(s, type);
        unicode = flag;
        charset = encoding;
    }

    private String decodeValue(ByteArrayInput data)
        throws SQLException {
        // Only the first getSize bytes of the buffer are decoded, so a buffer larger than its
        // content is handled.
        return ServerRequest.decodeString(data.getData(), 0, data.getSize(), unicode, charset.charsetName);
    }

    private void storeString(String s)
        throws SQLException {
        checkWritePermission();
        if(isInsert) {
            pendingValues[0] = s;
            insertDefault = true;
        } else {
            pendingValues[1] = s;
            isUpdate = true;
        }
    }

    private String getStoredString() {
        return (String)(isInsert ? pendingValues[0] : pendingValues[1]);
    }

    @Override
    int getType() {
        if(unicode)
            return ADSStmt.ADS_NMEMO;
        else
            return ADSStmt.ADS_MEMO;
    }

    @Override
    CharBufferReader readCharacterStream(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        if(isNull(row))
            return null;
        if(hasValue())
            return new CharBufferReader(getStoredString());
        ByteArrayInput data = resultSet.readLobData(columnIndex, intData[row]);
        // A zero-length LOB reads as a null reader here, whereas readString still passes it to
        // decodeValue.
        if(data == null || data.getData() == null || data.getSize() == 0)
            return null;
        else
            return new CharBufferReader(decodeValue(data));
    }

    Date getCalendarDate(ADSResultSet resultSet, int row, int columnIndex, Calendar calendar)
        throws SQLException {
        String s = readString(resultSet, row, columnIndex);
        if(s == null)
            return null;
        DateParts parts = DateParts.parse(s);
        // The time fields and milliseconds are zeroed so the Date carries only the parsed day, not
        // what was left in the caller's calendar; the month from DateParts goes to Calendar.set
        // unchanged.
        calendar.set(parts.year, parts.month, parts.day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTime().getTime());
    }

    /**
     * Reads exactly length bytes, looping because read may return fewer than asked; a stream that
     * ends early raises an error instead of storing a short value.
     */
    void storeStream(InputStream in, int length, boolean asUnicode)
        throws SQLException {
        try {
            if(in != null) {
                byte bytes[] = new byte[length];
                int k = length;
                int offset = 0;
                while(offset < length)  {
                    k = in.read(bytes, offset, length - offset);
                    if(k == -1)
                        throw new ADSException("Data not available to read from InputStream. ", null, 5440);
                    offset += k;
                }
                // asUnicode chooses between unicode and charset decoding of the bytes just read.
                storeString(ServerRequest.decodeString(bytes, 0, length, asUnicode, charset.charsetName));
            } else {
                // A null stream stages a null string rather than failing.
                storeString(null);
            }
        }
        catch(IOException e) {
            throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, 5440);
        }
    }

    @Override
    void setCharacterStream(Reader reader, int length)
        throws SQLException {
        try {
            if(reader != null) {
                // The whole length is read before anything is stored, so a reader that ends early
                // raises an error and nothing is staged.
                char chars[] = new char[length];
                int k = 0;
                while(k < length)  {
                    int read = reader.read(chars, k, length - k);
                    if(read == -1)
                        throw new ADSException("Data not available to read from InputStream. ", null, 5440);
                    k += read;
                }
                storeString(new String(chars));
            } else {
                storeString(null);
            }
        }
        catch(IOException e) {
            throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, 5440);
        }
    }

    @Override
    int getPrecision() {
        return Integer.MAX_VALUE;
    }

    Timestamp getTimestamp(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        // The text must be in JDBC escape format, yyyy-[m]m-[d]d hh:mm:ss[.f...]; otherwise
        // Timestamp.valueOf throws IllegalArgumentException, which is not converted here.
        String s = readString(resultSet, row, columnIndex);
        if(s == null)
            return null;
        else
            return Timestamp.valueOf(s);
    }

    @Override
    void setString(String s)
        throws SQLException {
        // Stores a copy of the caller's string as the pending value.
        storeString(new String(s));
    }

    Date getDate(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws IllegalArgumentException
        // otherwise.
        String s = readString(resultSet, row, columnIndex);
        if(s == null)
            return null;
        else
            return Date.valueOf(s);
    }

    Time getTime(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        // Time.valueOf needs hh:mm:ss text.
        String s = readString(resultSet, row, columnIndex);
        if(s == null)
            return null;
        else
            return Time.valueOf(s);
    }

    @Override
    String readString(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        if(isNull(row))
            return null;
        if(hasValue())
            return getStoredString();
        ByteArrayInput data = resultSet.readLobData(columnIndex, intData[row]);
        if(data == null || data.getData() == null)
            return null;
        else
            return decodeValue(data);
    }

    @Override
    void setBinaryStream(InputStream in, int length)
        throws SQLException {
        // Binary input is always decoded with the charset, even for a unicode column, whereas
        // setAsciiStream follows the column's unicode flag.
        storeStream(in, length, false);
    }

    @Override
    ByteArrayInput readBinaryStream(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        if(isNull(row))
            return null;
        // The raw LOB bytes are returned untouched only for a non-unicode column with no staged
        // value; otherwise the string is re-encoded with the column's own encoding.
        if(unicode || hasValue()) {
            String s = readString(resultSet, row, columnIndex);
            if(s == null)
                return null;
            else
                return new ByteArrayInput(ServerRequest.encodeString(s, unicode, charset.charsetName));
        } else {
            return resultSet.readLobData(columnIndex, intData[row]);
        }
    }

    @Override
    int getDisplaySize() {
        return Integer.MAX_VALUE;
    }

    @Override
    Object readObject(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        // Always yields a String, or null, whatever the column holds.
        return readString(resultSet, row, columnIndex);
    }

    @Override
    protected void writeTo(ServerRequest request)
        throws SQLException {
        String s = (String)(isInsert ? pendingValues[0] : pendingValues[1]);
        // Uses the same unicode flag and charset name as decodeValue.
        request.writeString(s, unicode, charset.charsetName);
    }

    @Override
    void setAsciiStream(InputStream in, int length)
        throws SQLException {
        storeStream(in, length, unicode);
    }

    @Override
    ByteArrayInput readAsciiStream(ADSResultSet resultSet, int row, int columnIndex)
        throws SQLException {
        if(isNull(row))
            return null;
        // Same choice as readBinaryStream: the string is re-encoded unless the raw LOB bytes can
        // be returned as they are.
        if(unicode || hasValue()) {
            String s = readString(resultSet, row, columnIndex);
            if(s == null)
                return null;
            else
                return new ByteArrayInput(ServerRequest.encodeString(s, unicode, charset.charsetName));
        } else {
            return resultSet.readLobData(columnIndex, intData[row]);
        }
    }

    boolean isUnicode() {
        return unicode;
    }

    // Unicode values take two bytes per character
    @Override
    protected int getFieldLength() {
        // For example, a staged "abc" counts as 6 bytes in a unicode column and 3 otherwise.
        if(unicode)
            return getStoredString().length() * 2;
        else
            return getStoredString().length();
    }

    /**
     * When true, selects the NMEMO type code and the two-byte length accounting.
     */
    boolean unicode;
    /**
     * Supplies charsetName for every encode and decode in this column.
     */
    Encoding charset;
}
