/*
 * Exposes a BINARY memo column's bytes in every form the result set and statement layers ask for.
 * Reads go through getBytesAt, which prefers a value set on this column but not yet written, and
 * otherwise fetches the bytes through the result set's LOB call. The setters store a byte array as
 * the pending value, and writeTo and getFieldLength later read that array from the same slot.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * BINARY column (type 6), a memo of bytes: the row value is its int32 byte length (0 for NULL)
 * and the bytes come in parts through the LOB request (100/2), as a memo's text does. As a
 * parameter or row value it sends the bytes.
 */
class BinaryColumn extends MemoColumn {

    BinaryColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
    }

    @Override
    int getType() {
        return ADSStmt.ADS_BINARY;
    }

    /**
     * Reports no fixed size limit, for both precision and display size.
     */
    @Override
    int getPrecision() {
        return Integer.MAX_VALUE;
    }

    @Override
    int getDisplaySize() {
        return Integer.MAX_VALUE;
    }

    /**
     * Returns NULL for a null row before anything else, so neither a pending value nor the LOB
     * call is consulted for it.
     */
    byte[] getBytesAt(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        if (isNull(row))
            return null;
        // A pending value is returned as stored, in slot 0 while inserting and slot 1 otherwise,
        // without copying it.
        if (hasValue())
            return (byte[]) pendingValues[isInsert ? 0 : 1];
        // intData[row] is the row's stored int, passed as the amount to read; a null result from
        // the LOB call is returned as NULL.
        ByteArrayInput data = rs.readLobData(columnIndex, intData[row]);
        if (data == null)
            return null;
        // Copies only getSize() bytes, since the buffer behind getData() may be longer than the
        // valid data.
        byte[] bytes = new byte[data.getSize()];
        System.arraycopy(data.getData(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    @Override
    void setBytes(byte[] data) throws SQLException {
        // Cloning means later changes to the caller's array do not alter the value waiting to be
        // sent.
        setValue(data == null ? null : data.clone());
    }

    @Override
    void setBinaryStream(InputStream in, int length) throws SQLException {
        if (in == null) {
            setValue(null);
            return;
        }
        // Reads exactly length bytes, looping because a single read may return fewer. Example:
        // length 10 filled by reads of 4 and then 6; a stream that ends after 4 throws 5440.
        byte[] bytes = new byte[length];
        try {
            for (int read = 0, n; read < length; read += n)
                if ((n = in.read(bytes, read, length - read)) == -1)
                    throw new ADSException("Data not available to read from InputStream. ", null, 5440);
        } catch (IOException e) {
            throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, 5440);
        }
        setValue(bytes);
    }

    @Override
    void setAsciiStream(InputStream in, int length) throws SQLException {
        setBinaryStream(in, length);
    }

    @Override
    void setCharacterStream(Reader in, int length) throws SQLException {
        // Character data is refused for this type with 5423, while ASCII streams are accepted as
        // raw bytes.
        throw new ADSException("", null, 5423);
    }

    @Override
    CharBufferReader readCharacterStream(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        String text = readString(rs, row, columnIndex);
        return text == null ? null : new CharBufferReader(text);
    }

    @Override
    String readString(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        // The text form comes from BinaryData.toHex over the full byte array; a NULL value stays
        // null.
        byte[] bytes = getBytesAt(rs, row, columnIndex);
        return bytes == null ? null : BinaryData.toHex(bytes);
    }

    @Override
    ByteArrayInput readBinaryStream(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        byte[] bytes = getBytesAt(rs, row, columnIndex);
        return bytes == null ? null : new ByteArrayInput(bytes);
    }

    @Override
    ByteArrayInput readAsciiStream(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        return readBinaryStream(rs, row, columnIndex);
    }

    @Override
    Object readObject(ADSResultSet rs, int row, int columnIndex) throws SQLException {
        return getBytesAt(rs, row, columnIndex);
    }

    @Override
    protected void writeTo(ServerRequest request) throws SQLException {
        // Expects a non-null pending array in the same slot getBytesAt reads; getFieldLength
        // reports the length of that same array.
        byte[] bytes = (byte[]) pendingValues[isInsert ? 0 : 1];
        request.sendBytes(bytes, bytes.length);
    }

    @Override
    protected int getFieldLength() {
        return ((byte[]) pendingValues[isInsert ? 0 : 1]).length;
    }
}
