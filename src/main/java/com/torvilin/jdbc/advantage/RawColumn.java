package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Binary column of columnLength bytes; variable columns may hold fewer bytes than that.
 */
class RawColumn extends Column {

    RawColumn(String s, short type, int i)
        throws SQLException {
        super(s, type);
        columnLength = i;
        variable = false;
    }

    RawColumn(String s, short type, int i, boolean flag)
        throws SQLException {
        super(s, type);
        columnLength = i;
        variable = flag;
    }

    private int getLength()
    {
        return columnLength;
    }

    private byte[] getBytesAt(int i)
        throws SQLException
    {
        checkRow(i);
        BinaryData binarydata;
        if(isInsert)
            binarydata = (BinaryData)pendingValues[0];
        else if(isUpdate)
            binarydata = (BinaryData)pendingValues[1];
        else
            binarydata = (BinaryData)rowValues[i];
        // Throws if the row or staged value is null; callers check isNull first.
        return binarydata.bytes;
    }

    @Override
    int getType()
    {
        if(variable)
            return 24;
        else
            return 16;
    }

    @Override
    void readFrom(ServerRequest serverrequest)
        throws SQLException
    {
        checkCacheSpace();
        if(serverrequest.readByte() != 0)
            rowValues[rowCount] = nullMarker;
        else
        if(variable)
            rowValues[rowCount] = new BinaryData(serverrequest.readBytes());
        else
            rowValues[rowCount] = new BinaryData(serverrequest.readExactly(columnLength));
        rowCount++;
    }

    void setStream(InputStream inputstream, int i)
        throws SQLException
    {
        if(inputstream == null)
            throw new ADSException("Invalid null pointer.", null, 5425);
        byte bytes[] = new byte[i];
        int k = i;
        int offset = 0;
        try
        {
            while(offset < i)
            {
                k = inputstream.read(bytes, offset, i - offset);
                if(k == -1)
                    throw new ADSException("Data not available to read from InputStream. ", null, 0x1540);
                offset += k;
            }
        }
        catch(IOException ioexception)
        {
            throw new ADSException("IO Error reading data from InputStream. " + ioexception.getMessage(), null, 0x1540);
        }
        // The stream length becomes the new column length, so later reads copy this many bytes.
        columnLength = i;
        setValue(new BinaryData(bytes));
    }

    // Fixed-length columns are padded with zeros, variable ones keep the shorter length
    @Override
    void setBytes(byte bytes[])
        throws SQLException
    {
        BinaryData binarydata;
        if(bytes == null)
            binarydata = null;
        else
        {
            // Longer input is cut to columnLength. With columnLength 4: a 2-byte value stays 2
            // bytes if variable, or becomes 2 bytes plus 2 zero bytes if fixed.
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
            binarydata = new BinaryData(copy);
        }
        setValue(binarydata);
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
        BinaryData binarydata = null;
        if(s != null)
            binarydata = BinaryData.parseHexInto(s, new byte[getLength()]);
        setValue(binarydata);
    }

    @Override
    byte[] getBytes(int i)
        throws SQLException
    {
        if(isNull(i))
            return null;
        byte bytes[] = new byte[getBytesAt(i).length];
        System.arraycopy(getBytesAt(i), 0, bytes, 0, bytes.length);
        return bytes;
    }

    @Override
    String getString(int i)
        throws SQLException
    {
        if(isNull(i))
            return null;
        else
            return BinaryData.toHex(getBytesAt(i));
    }

    @Override
    Object getObject(int i)
        throws SQLException
    {
        return getBytes(i);
    }

    @Override
    int getDisplaySize()
    {
        // Two hex characters per byte, as produced by getString.
        return 2 * columnLength;
    }

    @Override
    protected void writeTo(ServerRequest serverrequest)
        throws SQLException
    {
        BinaryData binarydata;
        if(isInsert)
            binarydata = (BinaryData)pendingValues[0];
        else
            binarydata = (BinaryData)pendingValues[1];
        serverrequest.sendBytes(binarydata.bytes, binarydata.bytes.length);
    }

    void setBytesAndLength(byte bytes[])
        throws SQLException
    {
        if(bytes == null)
            throw new ADSException("Invalid null pointer.", null, 5425);
        // The length is set first so setBytes keeps the whole array without truncating or padding.
        columnLength = bytes.length;
        setBytes(bytes);
    }

    @Override
    protected int getFixedLength(int i)
        throws SQLException
    {
        return getBytesAt(i).length;
    }

    @Override
    protected int getFieldLength()
    {
        if(isInsert)
            return ((BinaryData)pendingValues[0]).bytes.length;
        else
            return ((BinaryData)pendingValues[1]).bytes.length;
    }

    boolean variable;
}
