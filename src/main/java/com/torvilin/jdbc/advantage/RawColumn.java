/*
 * Stores binary column values as BinaryData byte arrays, in either fixed-length or variable-length
 * form. Rows read from the server go into rowValues, with nullMarker for nulls. Values set by the
 * caller are staged through setValue and read back from pendingValues, slot 0 for an insert and
 * slot 1 for an update. columnLength drives padding and truncation in setBytes, the hex buffer
 * size in setString, and the reported precision and display size; setStream and setBytesAndLength
 * reset it to the length of their input.
 */
package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class RawColumn extends Column {

    RawColumn(String s, short type, int length)
        throws SQLException {
        super(s, type);
        columnLength = length;
        variable = false;
    }

    RawColumn(String s, short type, int length, boolean variableLength)
        throws SQLException {
        super(s, type);
        columnLength = length;
        variable = variableLength;
    }

    private int getLength()
    {
        return columnLength;
    }

    private byte[] getBytesAt(int row)
        throws SQLException
    {
        checkRow(row);
        BinaryData data;
        if(isInsert)
            data = (BinaryData)pendingValues[0];
        else if(isUpdate)
            data = (BinaryData)pendingValues[1];
        else
            data = (BinaryData)rowValues[row];
        return data.bytes;
    }

    @Override
    int getType()
    {
        if(variable)
            return ADSStmt.ADS_VARBINARY_FOX;
        else
            return ADSStmt.ADS_RAW;
    }

    @Override
    void readFrom(ServerRequest request)
        throws SQLException
    {
        checkCacheSpace();
        // A nonzero leading byte marks a null row; otherwise a variable column reads through
        // readBytes and a fixed one reads exactly columnLength bytes.
        if(request.readByte() != 0)
            rowValues[rowCount] = nullMarker;
        else
        if(variable)
            rowValues[rowCount] = new BinaryData(request.readBytes());
        else
            rowValues[rowCount] = new BinaryData(request.readExactly(columnLength));
        rowCount++;
    }

    void setStream(InputStream in, int length)
        throws SQLException
    {
        if(in == null)
            throw new ADSException("Invalid null pointer.", null, 5425);
        byte bytes[] = new byte[length];
        int k = length;
        int offset = 0;
        try
        {
            while(offset < length)
            {
                k = in.read(bytes, offset, length - offset);
                if(k == -1)
                    throw new ADSException("Data not available to read from InputStream. ", null, 5440);
                offset += k;
            }
        }
        catch(IOException e)
        {
            throw new ADSException("IO Error reading data from InputStream. " + e.getMessage(), null, 5440);
        }
        // columnLength is overwritten only after all bytes have arrived, and it then governs later
        // setBytes truncation and setString buffers.
        columnLength = length;
        setValue(new BinaryData(bytes));
    }

    // Fixed-length columns are padded with zeros, variable ones keep the shorter length
    @Override
    void setBytes(byte bytes[])
        throws SQLException
    {
        BinaryData data;
        if(bytes == null)
            data = null;
        else
        {
            // With columnLength 4, input {1,2} becomes {1,2,0,0} when fixed and {1,2} when
            // variable; a six-byte input keeps its first four bytes either way.
            byte copy[] = new byte[variable && bytes.length <= columnLength ? bytes.length : columnLength];
            if(bytes.length >= columnLength)
                System.arraycopy(bytes, 0, copy, 0, columnLength);
            else
            {
                System.arraycopy(bytes, 0, copy, 0, bytes.length);
                if(!variable)
                {
                    for(int i = bytes.length; i < columnLength; i++)
                        copy[i] = 0;

                }
            }
            data = new BinaryData(copy);
        }
        setValue(data);
    }

    @Override
    int getPrecision()
    {
        return columnLength;
    }

    @Override
    void setString(String s)
        throws SQLException
    {
        BinaryData data = null;
        if(s != null)
            data = BinaryData.parseHexInto(s, new byte[getLength()]);
        setValue(data);
    }

    @Override
    byte[] getBytes(int row)
        throws SQLException
    {
        if(isNull(row))
            return null;
        // Returns a copy, so a caller changing the array cannot alter the cached or staged value.
        byte bytes[] = new byte[getBytesAt(row).length];
        System.arraycopy(getBytesAt(row), 0, bytes, 0, bytes.length);
        return bytes;
    }

    @Override
    String getString(int row)
        throws SQLException
    {
        if(isNull(row))
            return null;
        else
            return BinaryData.toHex(getBytesAt(row));
    }

    @Override
    Object getObject(int row)
        throws SQLException
    {
        return getBytes(row);
    }

    @Override
    int getDisplaySize()
    {
        // Two hex digits per byte: a 16-byte column displays as 32 characters.
        return 2 * columnLength;
    }

    @Override
    protected void writeTo(ServerRequest request)
        throws SQLException
    {
        BinaryData data;
        if(isInsert)
            data = (BinaryData)pendingValues[0];
        else
            data = (BinaryData)pendingValues[1];
        // Sends the staged bytes with their own length, which for a variable column can be less
        // than columnLength.
        request.sendBytes(data.bytes, data.bytes.length);
    }

    void setBytesAndLength(byte bytes[])
        throws SQLException
    {
        if(bytes == null)
            throw new ADSException("Invalid null pointer.", null, 5425);
        // Setting columnLength to the input length first means setBytes neither pads nor truncates
        // the input.
        columnLength = bytes.length;
        setBytes(bytes);
    }

    @Override
    protected int getFixedLength(int row)
        throws SQLException
    {
        // Reports the current value's length, not columnLength.
        return getBytesAt(row).length;
    }

    @Override
    protected int getFieldLength()
    {
        if(isInsert)
            return ((BinaryData)pendingValues[0]).bytes.length;
        else
            return ((BinaryData)pendingValues[1]).bytes.length;
    }

    /**
     * When true, selects the variable-binary type code, length-preserving setBytes and readBytes
     * on input.
     */
    boolean variable;
}
