package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Column whose values are strings: unicode selects two-byte storage and charset names the encoding
 * used for the non-unicode bytes.
 */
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

    private String encodeValue(ByteArrayInput columndata)
        throws SQLException {
        return ServerRequest.decodeString(columndata.getData(), 0, columndata.getSize(), unicode, charset.charsetName);
    }

    /**
     * Inserts stage the value in slot 0 and updates in slot 1; a null string is stored as is.
     */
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
            return 28;
        else
            return 5;
    }

    @Override
    CharBufferReader loadRow(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        // A null row wins over any staged value, and a staged value wins over the fetched row
        // data.
        if(isNull(i))
            return null;
        if(hasValue())
            return new CharBufferReader(getStoredString());
        ByteArrayInput columndata = adsresultset.readLobData(j, intData[i]);
        // An empty buffer reads as null here, unlike readString, which decodes it to a string.
        if(columndata == null || columndata.getData() == null || columndata.getSize() == 0)
            return null;
        else
            return new CharBufferReader(encodeValue(columndata));
    }

    Date getCalendarDate(ADSResultSet adsresultset, int i, int j, Calendar calendar)
        throws SQLException {
        String s = readString(adsresultset, i, j);
        if(s == null)
            return null;
        // The calendar supplies the time zone; the time of day is forced to midnight.
        DateParts dateparts = DateParts.parse(s);
        calendar.set(dateparts.year, dateparts.month, dateparts.day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Date(calendar.getTime().getTime());
    }

    /**
     * Reads exactly i bytes, looping because read may return fewer than asked; a stream that ends
     * early raises an error instead of storing a short value.
     */
    void storeStream(InputStream inputstream, int i, boolean flag)
        throws SQLException {
        try {
            if(inputstream != null) {
                byte bytes[] = new byte[i];
                int k = i;
                int offset = 0;
                while(offset < i)  {
                    k = inputstream.read(bytes, offset, i - offset);
                    if(k == -1)
                        throw new ADSException("Data not available to read from InputStream. ", null, 0x1540);
                    offset += k;
                }
                // The flag chooses between unicode and charset decoding of the bytes just read.
                storeString(ServerRequest.decodeString(bytes, 0, i, flag, charset.charsetName));
            } else {
                storeString(null);
            }
        }
        catch(IOException ioexception) {
            throw new ADSException("IO Error reading data from InputStream. " + ioexception.getMessage(), null, 0x1540);
        }
    }

    @Override
    void setCharacterStream(Reader reader, int i)
        throws SQLException {
        try {
            if(reader != null) {
                // A negative length makes the array allocation fail; zero stores an empty string.
                char chars[] = new char[i];
                int k = 0;
                while(k < i)  {
                    int read = reader.read(chars, k, i - k);
                    if(read == -1)
                        throw new ADSException("Data not available to read from InputStream. ", null, 0x1540);
                    k += read;
                }
                storeString(new String(chars));
            } else {
                storeString(null);
            }
        }
        catch(IOException ioexception) {
            throw new ADSException("IO Error reading data from InputStream. " + ioexception.getMessage(), null, 0x1540);
        }
    }

    @Override
    int getPrecision() {
        return 0x7fffffff;
    }

    Timestamp getTimestamp(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        String s = readString(adsresultset, i, j);
        if(s == null)
            return null;
        else
            return Timestamp.valueOf(s);
    }

    @Override
    void setString(String s)
        throws SQLException {
        // A null argument throws here rather than storing null.
        storeString(new String(s));
    }

    Date getDate(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        String s = readString(adsresultset, i, j);
        if(s == null)
            return null;
        else
            return Date.valueOf(s);
    }

    Time getTime(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        String s = readString(adsresultset, i, j);
        if(s == null)
            return null;
        else
            return Time.valueOf(s);
    }

    @Override
    String readString(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        if(isNull(i))
            return null;
        if(hasValue())
            return getStoredString();
        ByteArrayInput columndata = adsresultset.readLobData(j, intData[i]);
        if(columndata == null || columndata.getData() == null)
            return null;
        else
            return encodeValue(columndata);
    }

    @Override
    void setBinaryStream(InputStream inputstream, int i)
        throws SQLException {
        storeStream(inputstream, i, false);
    }

    @Override
    ByteArrayInput readArray(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        if(isNull(i))
            return null;
        // Unicode and staged values are re-encoded from the decoded string; plain stored values go
        // back as the raw fetched bytes.
        if(unicode || hasValue()) {
            String s = readString(adsresultset, i, j);
            if(s == null)
                return null;
            else
                return new ByteArrayInput(ServerRequest.encodeString(s, unicode, charset.charsetName));
        } else {
            return adsresultset.readLobData(j, intData[i]);
        }
    }

    @Override
    int getDisplaySize() {
        return 0x7fffffff;
    }

    @Override
    Object readObject(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        return readString(adsresultset, i, j);
    }

    @Override
    protected void writeTo(ServerRequest serverrequest)
        throws SQLException {
        String s = (String)(isInsert ? pendingValues[0] : pendingValues[1]);
        serverrequest.writeString(s, unicode, charset.charsetName);
    }

    @Override
    void setAsciiStream(InputStream inputstream, int i)
        throws SQLException {
        // Ascii streams decode according to the column's own unicode flag, while binary streams
        // always use the charset.
        storeStream(inputstream, i, unicode);
    }

    @Override
    ByteArrayInput readIntArray(ADSResultSet adsresultset, int i, int j)
        throws SQLException {
        if(isNull(i))
            return null;
        if(unicode || hasValue()) {
            String s = readString(adsresultset, i, j);
            if(s == null)
                return null;
            else
                return new ByteArrayInput(ServerRequest.encodeString(s, unicode, charset.charsetName));
        } else {
            return adsresultset.readLobData(j, intData[i]);
        }
    }

    boolean isUnicode() {
        return unicode;
    }

    // Unicode values take two bytes per character
    @Override
    protected int getFieldLength() {
        // Throws if no value is staged, because the staged string is dereferenced.
        if(unicode)
            return getStoredString().length() * 2;
        else
            return getStoredString().length();
    }

    boolean unicode;
    Encoding charset;
}
