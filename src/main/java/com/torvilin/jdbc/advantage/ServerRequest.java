/*
 * Runs a length-prefixed, little-endian request/reply protocol over an EncryptedSocket for a JDBC
 * connection. The constructor opens the socket, takes its enciphering and deciphering streams and
 * logs in. After that, each exchange follows one order: writeRequest or writeRequestCode declares
 * the payload size, the write helpers send exactly that many bytes, sendRequest waits for the
 * reply, and the read helpers consume it. Two counter pairs bound every write and read:
 * requestLength with bytesWritten, and expectedLength with bytesRead. sendInit refuses to start a
 * new request while reply bytes are still unread. While it waits, waitForResponse polls with a
 * one-second socket timeout, so it can send cancel or ping packets and record progress packets.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * Each instance owns one socket and a single set of request and reply counters, so only one
 * request can be open on it at a time.
 */
public final class ServerRequest
{
    /**
     * Owned by this object: closeConnection closes it, and the constructor closes it if login
     * fails.
     */
    private EncryptedSocket socket;
    /**
     * Enciphering is switched off while an 8-byte header is written and switched on for the
     * payload after it.
     */
    private EncipheringOutputStream output;
    private DecipheringInputStream input;
    /**
     * requestLength is the whole request including its 8-byte header, and bytesWritten counts
     * bytes passed to sendBytes. expectedLength is the whole reply including its length and type
     * fields, and bytesRead counts bytes taken by readFully. For example, a reply of length 30
     * whose header has been read stands at expectedLength 30 and bytesRead 8.
     */
    private int requestLength, bytesWritten, expectedLength, bytesRead;
    /**
     * timeoutMs is the limit in milliseconds for the request being waited on, where zero means no
     * limit. requestCount grows by one in each sendInit. state holds one of the STATE_ values.
     */
    private int timeoutMs, requestCount, state;
    /**
     * keepAlive makes the wait loop send pings while idle. encrypted records whether the login
     * reply announced the encryption feature.
     */
    private boolean keepAlive, encrypted;
    /**
     * Taken from the login reply, and forced to zero when the server does not set
     * FEATURE_SERVER_FLAGS.
     */
    private short serverFlags;
    /**
     * Read from the second-stage login reply; AUTH_MODE_ENCRYPTED makes verifyServer initialise
     * the socket cipher.
     */
    private byte authMode;
    private boolean readFlag, writeFlag;
    private String host;
    /**
     * progress holds the last value computed from a progress packet, and waitForResponse resets it
     * to zero when each wait starts.
     */
    private int port, progress = 0;
    /**
     * Set from outside by cancelRequest, read by the wait loop after each poll timeout, and
     * cleared when the next wait starts.
     */
    private boolean cancelled = false;
    /**
     * POLL_TIMEOUT_MS is the socket timeout used for each poll in waitForResponse. The MIN_SERVER_
     * pair is the lowest server version that login accepts.
     */
    private static final int
        STATE_NONE = 1,
        STATE_REQUEST = 2,
        STATE_RESPONSE_WAIT = 3,
        STATE_RESPONSE = 4,
        FEATURE_SERVER_FLAGS = 1,
        FEATURE_ENCRYPTION = 2,
        BYTE_SIZE = 1,
        SHORT_SIZE = 2,
        CATALOG_EXTRA_LENGTH = 2,
        INT_SIZE = 4,
        LENGTH_FIELD_SIZE = 4,
        HEADER_LENGTH = 8,
        RESPONSE_HEADER_LENGTH = 12,
        USERNAME_MAX = 15,
        ERROR_HEADER_LENGTH = 16,
        PROGRESS_PACKET_LENGTH = 20,
        RESPONSE_TYPE_RESULT = 35,
        CMD_REQUEST = 53,
        RESPONSE_TYPE_DATA = 53,
        PROTOCOL_VERSION = 110,
        CMD_PING = 118,
        RESPONSE_TYPE_PROGRESS = 171,
        CMD_CANCEL = 188,
        MAX_CATALOG_LENGTH = 256,
        MIN_SERVER_MAJOR_VERSION = 768,
        POLL_TIMEOUT_MS = 1000,
        MIN_SERVER_MINOR_VERSION = 1584,
        CODE_11 = 11,
        CODE_50 = 50,
        CODE_205 = 205;
    /**
     * Compared with the mode byte in the second-stage reply in verifyServer.
     */
    private static final byte AUTH_MODE_ENCRYPTED = 2;
    static final int
        STATUS_OK = 0,
        FLAG_1 = 1,
        OPTION_1 = 1,
        MODE_1 = 1,
        FLAG_2 = 2,
        OPTION_2 = 2,
        MODE_2 = 2,
        FLAG_4 = 4,
        OPTION_4 = 4,
        MODE_4 = 4,
        FLAG_8 = 8,
        OPTION_8 = 8,
        MODE_8 = 8,
        SIZE_8 = 8,
        FLAG_16 = 16,
        OPTION_16 = 16,
        FIELD_LENGTH_18 = 18,
        FLAG_32 = 32,
        FIELD_LENGTH_36 = 36,
        FLAG_64 = 64,
        FLAG_128 = 128;
    static final short
        TYPE_1 = 1,
        SUBTYPE_1 = 1,
        KIND_1 = 1,
        TYPE_2 = 2,
        SUBTYPE_2 = 2,
        KIND_2 = 2,
        TYPE_3 = 3,
        SUBTYPE_3 = 3,
        TYPE_4 = 4,
        SUBTYPE_4 = 4,
        KIND_4 = 4,
        TYPE_5 = 5,
        SUBTYPE_5 = 5,
        TYPE_6 = 6,
        TYPE_8 = 8;
    /**
     * OPCODE_VERIFY is the first payload byte of the second login stage that verifyServer sends.
     */
    static final byte
        OPCODE_0 = 0,
        OPCODE_1 = 1,
        OPCODE_2 = 2,
        OPCODE_4 = 4,
        OPCODE_5 = 5,
        OPCODE_STATEMENT = 80,
        OPCODE_VERIFY = 93,
        OPCODE_TRANSACTION = 99,
        OPCODE_CURSOR = 100;

    /**
     * Turns a SocketException into an SQLException with state 08S01 and code 5401, the code used
     * here for every connection I/O failure.
     */
    private int getTimeout() throws SQLException
    {
        try { return socket.getSoTimeout(); }
        catch (java.net.SocketException socketException)
        {
            throw new ADSException(
               socketException.getMessage(), "08S01", 5401);
        }
    }

    /**
     * Copies the platform-default encoding of the string and returns its byte count, or 0 for
     * null. The caller must leave room in the buffer, because arraycopy throws when the bytes run
     * past its end.
     */
    private static int copyStringBytes(String string, byte[] buffer, int offset)
    {
        if (string == null) return 0;
        byte[] strBytes = string.getBytes();
        System.arraycopy(strBytes, 0, buffer, offset, strBytes.length);
        return strBytes.length;
    }

    /**
     * A value of 0 makes reads block without limit, which is why the code restores 0 after each
     * timed poll.
     */
    private void setTimeout(int timeout) throws SQLException
    {
        try { socket.setSoTimeout(timeout); }
        catch (java.net.SocketException socketException)
        {
            throw new ADSException(
               socketException.getMessage(), "08S01", 5401);
        }
    }

    void readFully(byte[] buffer, int offset, int length)
        throws SQLException
    {
        // The read may not pass the declared reply length. For example, with expectedLength 8 and
        // bytesRead 4, a request for 8 more bytes is rejected before any I/O.
        if (bytesRead + length > expectedLength)
        {
            throw new ADSException(
               "Client expecting more data from server.", null, 5403);
        }

        // The first read keeps the caller's timeout, which is the one-second poll timeout inside
        // waitForResponse.
        int initialTimeout = getTimeout(), timeout = initialTimeout;

        try
        {
            int endOffset = offset + length;

            while (offset < endOffset)
            {
                // When the buffer is filled from offset 0, the timeout is cleared only after a
                // partial read. A value that has started arriving can therefore not time out
                // halfway and leave the stream misaligned.
                try
                {
                    // read with no timeout to complete reads
                    // of data already in progress
                    if (offset > 0 && timeout > 0)
                    {
                        setTimeout(0);
                        timeout = 0;
                    }

                    // A read may return fewer bytes than asked, so the loop continues until the
                    // requested range is full.
                    int count = input.read(buffer,offset,endOffset-offset);
                    if (count < 0)
                        throw new java.io.EOFException("The server closed the connection.");
                    offset += count;
                }
                catch (java.io.InterruptedIOException ioException)
                {
                    // InterruptedIOException covers socket timeouts. Code 5402 is what
                    // waitForResponse treats as "no data yet", while every other I/O failure
                    // becomes 5401.
                    throw new ADSException(
                       ioException.getMessage(), "08S01", 5402);
                }
                catch (java.io.IOException ioException)
                {
                    throw new ADSException(
                       ioException.getMessage(), "08S01", 5401);
                }
            }
        }
        finally
        {
            // make sure to reset timeout back to what it was
            if (initialTimeout != timeout) setTimeout(initialTimeout);
        }

        // The counter moves only after the whole range has arrived, so a failed read leaves
        // bytesRead unchanged.
        bytesRead += length;

        // Consuming the last byte of a reply returns the object to STATE_NONE. For example,
        // reading the final 4 bytes of a 30-byte reply at bytesRead 26 does this.
        if (bytesRead == expectedLength && state == STATE_RESPONSE)
            state = STATE_NONE;
    }

    void sendBytes(byte[] buffer, int length) throws SQLException
    {
        // With writeRequest(10, ...), requestLength is 18: the 8-byte header and then at most 10
        // payload bytes.
        if (bytesWritten + length > requestLength)
        {
            throw new ADSException("Client is sending more data than than specified.", null, 5404);
        }

        try { output.write(buffer, 0, length); }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08S01", 5401);
        }

        bytesWritten += length;
    }

    private void flushOutput() throws SQLException
    {
        try { output.flush(); }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08S01", 5401);
        }
    }

    /**
     * bytesWritten includes the 8-byte header, so the whole request, header included, is padded to
     * 26 bytes. The padding counts against requestLength like any other write. In verifyServer, 8
     * + 1 + 2 = 11 bytes are followed by 15 zero bytes and then 44 data bytes, which makes 70,
     * matching the declared 62 + 8.
     */
    void padRequest() throws SQLException
    {
        if (bytesWritten < 26) // pad short requests to 26 bytes
        {
            byte[] buffer = new byte[26 - bytesWritten];
            sendBytes(buffer, buffer.length);
        }
    }

    /**
     * Resets both counter pairs so that the next sendInit passes its checks. It then drops only
     * the bytes already buffered, without blocking, and ignores any I/O error.
     */
    private void discardInput()
    {
        requestLength = bytesWritten = expectedLength = bytesRead = 0;
        state = STATE_NONE;

        try { while (input.available() > 0) input.read(); }
        catch (java.io.IOException ioException) {}
    }

    /**
     * Least significant byte first: 0x12345678 is stored as 78 56 34 12.
     */
    private static void writeIntLe(int value, byte[] buffer, int offset)
    {
        buffer[offset+0] = (byte)value;
        buffer[offset+1] = (byte)(value>>>8);
        buffer[offset+2] = (byte)(value>>>16);
        buffer[offset+3] = (byte)(value>>>24);
    }

    private static void writeShortLe(short value, byte[] buffer, int offset)
    {
        buffer[offset+0] = (byte)value;
        buffer[offset+1] = (byte)(value>>8);
    }

    private static void writeLongLe(long value, byte[] buffer, int offset)
    {
        // The unsigned shift moves a fresh byte into the low position on each pass, so eight
        // passes cover the whole long.
        for (int i = offset,endOffset = offset+8;i<endOffset;++i,value>>>=8)
            buffer[i] = (byte)value;
    }

    private static void writeDoubleLe(double value, byte[] buffer, int offset)
    {
        writeLongLe(Double.doubleToRawLongBits(value), buffer, offset);
    }

    /**
     * Bytes are taken from the highest offset down, and each is widened as unsigned. For example,
     * bytes 01 00 00 80 give 0x80000001, which is a negative int.
     */
    private static int readIntLe(byte[] buffer, int offset)
    {
        int value = 0;

        for (int i = 3; i >= 0; --i)
        {
            value <<= 8;
            value |= buffer[offset+i] < 0 ? 256+buffer[offset+i]:buffer[offset+i];
        }

        return value;
    }

    /**
     * The compound assignments narrow each step back to short, so two bytes FF FF give -1.
     */
    private static short readShortLe(byte[] buffer, int offset)
    {
        short value = 0;

        for (int i = 1; i >= 0; --i)
        {
            value <<= 8;
            value |= buffer[offset+i] < 0 ? 256+buffer[offset+i]:buffer[offset+i];
        }

        return value;
    }

    private static long readLongLe(byte[] buffer, int offset)
    {
        long value = 0;

        for (int i = 7; i >= 0; --i)
        {
            value <<= 8;
            value |= buffer[offset+i] < 0 ? 256+buffer[offset+i]:buffer[offset+i];
        }

        return value;
    }

    private static double readDoubleLe(byte[] buffer, int offset)
    {
        return
           Double.longBitsToDouble(readLongLe(buffer, offset));
    }

    /**
     * When unicode is true the data is UTF-16LE; otherwise it uses the named encoding. An unknown
     * encoding name becomes code 5423.
     */
    static String decodeString(byte[] buffer, int offset, int length,
                               boolean unicode, String encoding)
        throws SQLException
    {
        try
        {
            return unicode
               ? new String(buffer, offset, length, "UTF-16LE")
               : new String(buffer, offset, length, encoding);
        }
        catch (java.io.UnsupportedEncodingException uniException)
        {
            throw new ADSException(uniException.getMessage(), null, 5423);
        }
    }

    /**
     * Without unicode and without an encoding name, ISO-8859-1 is used.
     */
    static byte[] encodeString(String string, boolean unicode,
                               String encoding)
        throws SQLException
    {
        try
        {
            return unicode
               ? string.getBytes("UTF-16LE")
               : encoding != null
               ? string.getBytes(encoding)
               : string.getBytes("ISO-8859-1");
        }
        catch (java.io.UnsupportedEncodingException uniException)
        {
            throw new ADSException(uniException.getMessage(), null, 5423);
        }
    }

    /**
     * Gives the character count plus one; for example, "abc" gives 4.
     */
    int getStringLength(String string)
    {
        return string.length()+1;
    }

    /**
     * Finishes the request that sendInit started and waits for the reply header. With
     * expectResponse false, it returns the bytes left after the 8-byte length and type fields, and
     * the caller reads any status itself, as login does. With expectResponse true, it also reads a
     * 4-byte status and returns the bytes left after those 12. A non-zero status is turned into an
     * exception.
     */
    int sendRequest(boolean expectResponse) throws SQLException
    {
        input.stopDeciphering();
        output.stopEnciphering();

        // The request must be exactly the declared size. A short or long write discards the
        // pending state and fails with 5404 before anything is flushed.
        if (bytesWritten != requestLength)
        {
            discardInput();
            throw new ADSException(
               "Invalid amount of data was sent during a protocol request",
               null, 5404);
        }

        try { output.flush(); }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08S01", 5401);
        }

        // Counters are reset here, and waitForResponse sets expectedLength once the reply header
        // arrives.
        state = STATE_RESPONSE_WAIT;
        bytesRead = 0;
        waitForResponse();
        // waitForResponse reads the length and type fields, and any progress packets, while
        // deciphering is off. Only the reply body that follows is deciphered.
        input.startDeciphering();

        if (!expectResponse)
        {
            return expectedLength - 8;
        }

        int errorCode = readInt();

        if (errorCode == STATUS_OK)
        {
            return expectedLength - 12;
        }

        String message = "";

        // An error text is read only when more than 5 bytes follow the status and the length field
        // that comes next equals exactly what remains. For example, with expectedLength 40, 28
        // bytes remain; the length read must then be 24 for a 24-byte message to be read.
        if (expectedLength - 12 > 5)
        {
            int length = readInt();

            if (length == expectedLength - 16)
            {
                message = readString(length, "ISO-8859-1");
            }
        }

        // Clears counters and buffered input so that the connection can start a fresh request
        // after this error.
        discardInput();
        throw new ADSException(message, null, errorCode);
    }

    double readDouble() throws SQLException
    {
        return readDoubleLe(readExactly(8), 0);
    }

    /**
     * Widens the signed 32-bit value: -1 becomes 4294967295.
     */
    long readUnsignedInt() throws SQLException
    {
        long intValue = readInt();
        return intValue < 0L ? 4294967296L+intValue : intValue;
    }

    long readLong() throws SQLException
    {
        return readLongLe(readExactly(8), 0);
    }

    void readBytesInto(byte[] buffer, int length) throws SQLException
    {
        readFully(buffer, 0, length);
    }

    /**
     * Reads and drops the unread rest of the reply, so that sendInit's check that the whole reply
     * was read passes.
     */
    public void skipRemaining() throws SQLException
    {
        int remaining = expectedLength-bytesRead;
        if (remaining > 0) readExactly(remaining);
    }

    public boolean hasUnreadData()
    {
        return expectedLength > bytesRead;
    }

    short readShort() throws SQLException
    {
        return readShortLe(readExactly(2), 0);
    }

    byte readByte() throws SQLException
    {
        return readExactly(1)[0];
    }

    int readInt() throws SQLException
    {
        return readIntLe(readExactly(4), 0);
    }

    /**
     * Every fixed-size reader goes through here, so all of them are bounded by expectedLength in
     * readFully.
     */
    byte[] readExactly(int length) throws SQLException
    {
        byte[] buffer = new byte[length];
        readBytesInto(buffer, buffer.length);
        return buffer;
    }

    /**
     * Reads a 4-byte length and then that many bytes.
     */
    String readLengthPrefixedString(boolean unicode, String encoding)
        throws SQLException
    {
        return readStringOrTerminated(readInt(), unicode, encoding);
    }

    String readStringWithCharset(String encoding) throws SQLException
    {
        return readStringOrTerminated(readInt(), false, encoding);
    }

    String readString(int length, String encoding) throws SQLException
    {
        return readStringOrTerminated(length, false, encoding);
    }

    byte[] readBytes() throws SQLException
    {
        return readExactly(readInt());
    }

    /**
     * A length of 0 returns an empty string without reading anything. In the non-Unicode case one
     * trailing zero byte is dropped, so the 6 bytes "abcde" plus a zero give "abcde". UTF-16LE
     * data is decoded whole.
     */
    String readStringOrTerminated(int length, boolean unicode,
                                  String encoding)
        throws SQLException
    {
        if (length == 0) return "";
        byte[] buffer = readExactly(length);

        try
        {
            return unicode
               ? new String(buffer, 0, length, "UTF-16LE")
               : new String(buffer, 0,
                  length > 0 && buffer[length-1] == 0
                  ? length-1 : length, encoding);
        }
        catch (java.io.UnsupportedEncodingException uniException)
        {
            throw new ADSException(uniException.getMessage(), null, 5423);
        }
    }

    private void waitForResponse() throws SQLException
    {
        long startTime = 0;

        try
        {
            // The start time counts towards timeoutMs from this point, after the request has been
            // flushed.
            startTime = System.currentTimeMillis();
            cancelled = false;
            progress = 0;
            boolean done = false;

            do
            {
                // Each pass resets the counters so that exactly a 4-byte length can be read with a
                // one-second timeout.
                setTimeout(POLL_TIMEOUT_MS);
                bytesRead = 0;
                expectedLength = LENGTH_FIELD_SIZE;
                int length;

                try { length = readInt(); }
                catch (SQLException sqlException)
                {
                    // Only a timeout is treated as idle time, and any other failure ends the wait.
                    // Because cancelled stays true, a cancel packet is sent again after each idle
                    // second until the server replies. The continue jumps to the loop test, which
                    // is still false.
                    if (sqlException.getErrorCode() != 5402) throw sqlException;

                    // no data received; check for cancellation and timeout
                    if (cancelled || (timeoutMs > 0 &&
                        System.currentTimeMillis() - startTime > timeoutMs))
                    {
                        // both the application and the driver can cancel the request
                        sendCancel();
                    }
                    else if (keepAlive) // keeping server connection alive
                    {
                        sendPing();
                    }

                    continue; // see if data is available...
                }

                // read length of response length field + type field
                setTimeout(0);
                // After the length arrives, the limit is widened by 4 so that the type field fits,
                // making expectedLength 8 with bytesRead 4.
                expectedLength += 4;
                int type = readInt();

                switch (type)
                {
                    case RESPONSE_TYPE_DATA:
                    case RESPONSE_TYPE_RESULT:
                        // The length from the header is the whole reply, so after the 8 header
                        // bytes already read, length minus 8 bytes remain for the caller.
                        expectedLength = length;
                        state = STATE_RESPONSE;
                        done = true;
                        break;
                    case RESPONSE_TYPE_PROGRESS:
                        // A progress packet is read in full here, and the loop then goes back to
                        // wait for the real reply.
                        expectedLength = length;
                        handleProgress(length);
                        break;
                    default:
                        // Any other type value fails with 5405 instead of guessing how long the
                        // packet is.
                        throw new ADSException(
                           "Unknown response type from server", null, 5405);
                }
            }
            while (!done);
        }
        finally { setTimeout(0); }
    }

    /**
     * The packet must be 20 bytes: the 8 header bytes already read, an 8-byte double and a 4-byte
     * int. Deciphering is off both here and in isInputDrained, because sendRequest only starts it
     * after waitForResponse returns.
     */
    private void handleProgress(int length) throws SQLException
    {
        if (length != PROGRESS_PACKET_LENGTH)
        {
            throw new ADSException("Unexpected progress packet length",
                                    null, 5403);
        }

        double percentComplete = readDouble();
        int complexity = readInt();
        if (complexity == 0)
        {
            complexity = 1; // avoid divide by zero error
        }

        // For example, a percentage of 0.5 with complexity 2 gives (int)(50.0 / 2) = 25, and a
        // value of 0.999 with complexity 1 truncates to 99.
        progress =
           (int)(percentComplete * 100.0 / complexity);
    }

    /**
     * sendInit calls this when bytes are waiting after a fully read reply. It returns true when
     * nothing is waiting, or when what is waiting is exactly one progress packet, which it
     * consumes. Fewer than 8 bytes, another length or type, extra bytes after one packet, or any
     * exception give false.
     */
    private boolean isInputDrained()
    {
        try
        {
            if (input.available() == 0)
            {
                return true;
            }
            if (input.available() < HEADER_LENGTH)
            {
                // this is probably not progress packet data
                return false;
            }

            // These counters allow the 20-byte packet to be read through the bounded readers, and
            // they end up matching once the packet is consumed.
            expectedLength = PROGRESS_PACKET_LENGTH;
            bytesRead = 0;

            // These are the same length and type values that handleProgress and waitForResponse
            // check for a progress packet.
            if (readInt() != 20)
            {
                // not a progress packet
                return false;
            }
            if (readInt() != 171)
            {
                // not a progress packet
                return false;
            }

            readDouble(); // percent complete
            readInt(); // complexity
            return input.available() <= 0;
        }
        catch (Exception exception)
        {
            // error state -- probably not progress packet data, too
            return false;
        }
    }
    void writeDouble(double value) throws SQLException
    {
        byte[] buffer = new byte[8];
        writeDoubleLe(value, buffer, 0);
        sendBytes(buffer, 8);
    }

    void writeShort(short value) throws SQLException
    {
        byte[] buffer = new byte[2];
        writeShortLe(value, buffer, 0);
        sendBytes(buffer, 2);
    }

    void writeLong(long value) throws SQLException
    {
        byte[] buffer = new byte[8];
        writeLongLe(value, buffer, 0);
        sendBytes(buffer,8);
    }

    void writeByte(byte value) throws SQLException
    {
        sendBytes(new byte[] { value }, 1);
    }

    void writeString(String string, boolean unicode,
                             String encoding)
        throws SQLException
    {
        // The encoding is chosen in encodeString, which also handles the null-encoding case.
        byte[] stringBytes = encodeString(string, unicode, encoding);

        // Without Unicode, each character must encode to one byte. For example, "é" in UTF-8
        // yields 2 bytes for 1 character and is rejected with 5423.
        if (!unicode && stringBytes.length != string.length())
        {
            throw new ADSException(
               "Invalid character data for non-Unicode column.", null, 5423);
        }

        sendBytes(stringBytes, stringBytes.length);
    }

    /**
     * Writes 4 bytes least significant first, which also counts towards requestLength.
     */
    void writeIntField(int value) throws SQLException
    {
        byte[] buffer = new byte[4];
        writeIntLe(value, buffer, 0);
        sendBytes(buffer, 4);
    }

    /**
     * length is the payload size without the 8-byte header. timeout is in milliseconds, and once
     * it has passed, waitForResponse sends a cancel.
     */
    void writeRequest(int length, int timeout) throws SQLException
    {
        sendInit(CMD_REQUEST, length, timeout);
    }

    /**
     * A timeout of 0 makes the wait for this request unlimited, although cancelRequest still
     * applies.
     */
    void writeRequestCode(int length) throws SQLException
    {
        sendInit(CMD_REQUEST, length, 0);
    }

    /**
     * Starts a request. The previous reply must be fully read, and the only waiting input it
     * allows is one trailing progress packet. The length must be positive. The size and command
     * header is written without enciphering, and enciphering starts for the payload. For example,
     * length 10 gives requestLength 18, bytesWritten 8 after the header, and room for 10 more
     * bytes.
     */
    private void sendInit(int command, int length, int timeout)
        throws SQLException
    {
        input.stopDeciphering();
        output.stopEnciphering();

        if (expectedLength != bytesRead)
        {
            // A partly read reply fails with 5403, and the stream state is reset first so that the
            // connection can still be used.
            discardInput();
            throw new ADSException(
               "Client did not read all data sent by server.", null, 5403);
        }
        else
        {
            try
            {
                if (input.available() > 0 && !isInputDrained())
                {
                    discardInput();
                    throw new ADSException(
                       "Server sent too much data.", null, 5403);
                }
            }
            catch (java.io.IOException decoderException)
            {
                throw new ADSException(decoderException.getMessage(), "08S01", 5401);
            }
        }

        if (length <= 0)
        {
            throw new ADSException("Invalid length sent to SendInit", null, 5400);
        }

        requestLength = length+8;
        bytesWritten = 0;
        timeoutMs = timeout;
        // Clears any poll timeout that is still set, so that the payload writes and later reads
        // block normally.
        setTimeout(0);
        state = STATE_REQUEST;
        writeIntField(requestLength);
        writeIntField(command);
        output.startEnciphering();
        requestCount++;
    }

    /**
     * Builds the fixed 369-byte first login packet and sends it as command 20. The fields sit at
     * fixed offsets: the share and read-only flags at 2 and 3, the client version at 4 and 6, the
     * zero-terminated catalog from 19, a 1 at 275, the user name from 276, 20 seed bytes at 327,
     * the protocol version at 347, the local user-name bytes at 349, and a version int at 365. It
     * then checks the server version, reads the feature bits, and runs verifyServer when the
     * server reports encryption.
     */
    private void login(String catalog, String userName, String password,
                       boolean allowSharedOpenDbFiles, boolean readOnly,
                       int clientMajorVersion, int clientMinorVersion,
                       int serverVersionMajor) throws SQLException
    {
        if (userName == null)
        {
            userName = "";
        }
        if (password == null)
        {
            password = "";
        }
        else if (password.length() > 20)
        {
            password = password.substring(0, 19);
        }

        byte[] loginBytes = StreamCipher.generateSeed();
        final int BUFFER_START = 0x0, USERNAME_MAX_15 = 0xf;
        // The local OS account name, cut to its first 15 bytes, is the key for both transforms and
        // is also sent in clear at offset 349.
        byte[] seed = System.getProperty("user.name").getBytes();

        if (seed.length > USERNAME_MAX_15)
        {
            byte[] fullSeed = System.getProperty("user.name").getBytes();
            seed = new byte[USERNAME_MAX_15];
            System.arraycopy(fullSeed, BUFFER_START, seed, BUFFER_START, USERNAME_MAX_15);
        }

        byte[] clientPacket = new byte[369];
        writeShortLe((short)0, clientPacket, 0);
        // A 0 is sent when sharing is allowed and a 1 when it is not.
        clientPacket[2] = allowSharedOpenDbFiles
           ? (byte)0 : 1;
        clientPacket[3] = (byte)(readOnly ? 1 : 0);
        writeShortLe((short)clientMajorVersion, clientPacket, 4);
        writeShortLe((short)clientMinorVersion, clientPacket, 6);
        copyStringBytes("CCYY-MM-DD", clientPacket, 8);
        clientPacket[18] = (byte)BUFFER_START;

        // CATALOG_EXTRA_LENGTH is 2 so that an appended backslash and its terminator still fit in
        // the 256-byte area. For example, a 254-character catalog passes and a 255-character one
        // fails with 5424.
        if (catalog.length()+CATALOG_EXTRA_LENGTH > MAX_CATALOG_LENGTH) // also allow for the null
        {
            throw new ADSException("Catalog too long: ".concat(catalog), null, 5424);
        }

        copyStringBytes(catalog, clientPacket, 19);
        clientPacket[catalog.length()+19] = (byte)BUFFER_START;

        if (catalog.charAt(1) != ':'
            && catalog.charAt(catalog.length()-1) != '\\'
            && catalog.charAt(catalog.length()-1) != '/')
        {
            // count up to four path separators; a path with fewer
            // gets a trailing backslash
            int separatorCount = 0;
            int index;

            for (int start = 0; separatorCount < 4 && start < catalog.length();
                 start = index+1, separatorCount++)
            {
                index = catalog.indexOf('\\', start);
                if (index == -1) break;
            }
            for (int start = 0; separatorCount < 4 && start < catalog.length();
                 start++, separatorCount++)
            {
                start = catalog.indexOf('/', start);
                if (start == -1) break;
            }
            // Backslashes and slashes are counted in turn, with a combined cap of four. For
            // example, "a\b" counts one backslash and no slash, so a backslash is written over the
            // old terminator and a new zero follows it.
            if (separatorCount < 4)
            {
                copyStringBytes("\\", clientPacket, catalog.length()+19);
                clientPacket[catalog.length()+20] = (byte)BUFFER_START;
            }
        }

        // The whole 256-byte catalog area is transformed, terminator and unused zero bytes
        // included.
        StreamCipher.transform(clientPacket, 19, 256, seed);
        clientPacket[275] = 1;
        copyStringBytes(userName, clientPacket, 276);

        clientPacket[userName.length()+276] = (byte)BUFFER_START;
        // These are the 20 generated bytes that verifyServer later expects back from the server,
        // each plus one.
        System.arraycopy(loginBytes, BUFFER_START, clientPacket, 327, 20);
        writeShortLe((short)PROTOCOL_VERSION, clientPacket, 347);
        // This second transform covers the user name, the seed bytes and the protocol version,
        // which is bytes 276 to 348.
        StreamCipher.transform(clientPacket, 276, 73, seed);
        System.arraycopy(seed, BUFFER_START, clientPacket, 349, seed.length);
        clientPacket[349+seed.length] = (byte)BUFFER_START;
        writeIntLe(serverVersionMajor | 0x10, clientPacket, 365);
        // The payload of 369 gives requestLength 377. sendRequest(false) leaves the status unread,
        // so it is read just below.
        sendInit(20, 369, BUFFER_START);
        sendBytes(clientPacket, 369);
        sendRequest(false);
        int errorCode = readInt();

        if (errorCode != STATUS_OK)
        {
            discardInput();
            throw new ADSException("Login failed.", "08001", errorCode);
        }
        // After the status come a skipped short, the server major and minor versions, a feature
        // short, a flags byte, a skipped byte and a skipped int.
        readShort();
        short serverMajorVersion = readShort();
        short serverMinorVersion = readShort();

        // For example, major 768 with minor 1583 is rejected with 6313, while major 769 passes
        // whatever the minor version is.
        if (serverMajorVersion < MIN_SERVER_MAJOR_VERSION
            || serverMajorVersion == MIN_SERVER_MAJOR_VERSION
               && serverMinorVersion < MIN_SERVER_MINOR_VERSION)
        {
            throw new ADSException(
               "The server is older than the client.", "08001", 6313);
        }

        short features = readShort();  // read server features
        serverFlags = (short)readByte();

        if ((FEATURE_SERVER_FLAGS & features) == 0)
        {
            serverFlags = 0;
        }

        readByte();
        readInt();

        if ((FEATURE_ENCRYPTION & features) == 0)
        {
            encrypted = false;
        }
        else
        {
            encrypted = true;
            // When encryption is on, the reply ends with a 60-byte block that verifyServer checks.
            verifyServer(loginBytes, password, readExactly(60));
        }
    }

    /**
     * Second login round trip. The 60-byte payload is deciphered with the seed, whose bytes have
     * each been raised by one, and its first 20 bytes must match. Bytes 20 to 39 become the salt
     * and bytes 40 to 59 the response buffer; both are processed with the password, and they are
     * sent back in a 62-byte request. The 25-byte reply must carry the salt raised once more at
     * bytes 5 to 24, and its byte 4 decides whether the socket cipher is initialised. seedData is
     * changed in place.
     */
    private void verifyServer(byte[] seedData, String password, byte[] payload) throws SQLException
    {
        // second stage of server authentication
        int i = 0;

        for (i = 0; i < 20; ++i)
        {
            seedData[i]++; // the server is expected to return the seed plus one
        }

        StreamCipher.encrypt(payload, 0, payload.length, seedData);

        // If any of the first 20 deciphered bytes differs from the raised seed, login stops with
        // 6423.
        for (i = 0; i < 20; ++i)
        {
            if (seedData[i] != payload[i])
            {
                throw new ADSException("Cannot verify communication with the Advantage Database Server.  Authenticity of server could not be verified.", "08001", 6423);
            }
        }

        final int PASSWORD_BYTE_COUNT = 20;
        byte[] salt = new byte[PASSWORD_BYTE_COUNT];
        System.arraycopy(payload, 20, salt, 0, PASSWORD_BYTE_COUNT);
        byte[] respBuffer = new byte[PASSWORD_BYTE_COUNT];
        System.arraycopy(payload, 40, respBuffer, 0, PASSWORD_BYTE_COUNT);
        // login has already replaced a null password with "", so an empty array here means an
        // empty password.
        byte[] passwordBytes = toBytesOrEmpty(password);
        byte[] key;

        if (passwordBytes.length > 0)
        {
            StreamCipher.encrypt(respBuffer, 0, PASSWORD_BYTE_COUNT, passwordBytes);
            key = toBytesOrEmpty(password);
            StreamCipher.transform(key, 0, key.length, respBuffer);
            StreamCipher.encrypt(salt, 0, PASSWORD_BYTE_COUNT, key);
        }
        else
        {
            key = null;
            StreamCipher.encrypt(respBuffer, 0, PASSWORD_BYTE_COUNT, key);
        }

        for (i = 0; i < PASSWORD_BYTE_COUNT; ++i)
        {
            salt[i]++; // add one to each salt byte
        }

        // 62 = 1 opcode byte + 2 zero bytes + 15 padding bytes + 44 seed bytes, which fills the
        // request exactly; padRequest brings it to 26 bytes before the seed.
        sendInit(CMD_REQUEST, 62, 0);
        // The first 4 bytes stay zero, the salt goes at 4 to 23 and the response buffer at 24 to
        // 43, and then all 44 bytes are transformed.
        byte[] finalSeed = new byte[44];
        System.arraycopy(salt, 0, finalSeed, 4, PASSWORD_BYTE_COUNT);
        System.arraycopy(respBuffer, 0, finalSeed, 24, PASSWORD_BYTE_COUNT);

        if (passwordBytes.length > 0)
        {
            StreamCipher.transform(finalSeed, 0, 44, key);
        }
        else
        {
            StreamCipher.transform(finalSeed, 0, 44, salt);
        }

        writeByte(OPCODE_VERIFY);
        writeShort((short)0);
        padRequest();
        sendBytes(finalSeed, 44);
        sendRequest(false);

        int errorCode = readInt();
        if (errorCode != STATUS_OK)
        {
            // Only the low 16 bits of the status are compared. For this one code, a
            // length-prefixed ISO-8859-1 text from the server is appended to the message.
            if (ADSException.toUnsignedShort(errorCode)
               == 7109)
            {
                String encodedCredentials = readStringWithCharset("ISO-8859-1");
                String message = "Login Failed. ".concat(encodedCredentials);
                discardInput();
                throw new ADSException(message, "08001", errorCode);
            }
            else
            {
                discardInput();
                throw new ADSException(
                    "Login failed.", "08001", errorCode);
            }
        }

        for (i = 0; i < 20; ++i)
        {
            salt[i]++; // the server is expected to return the salt plus one
        }

        // The reply is deciphered with the password-derived key, or with the salt when the
        // password is empty. The salt has now been raised twice.
        byte[] returnPacket = readExactly(25);
        if (passwordBytes.length > 0)
            StreamCipher.encrypt(returnPacket
                , 0, returnPacket.length, key);
        else StreamCipher.encrypt(returnPacket
              , 0, returnPacket.length, salt);

        authMode = returnPacket[4];

        for (i = 0; i < 20; ++i)
        {
            if (salt[i] != returnPacket[i+5])
            {
                throw new ADSException("Cannot verify second stage communication with the Advantage Database Server.  Authenticity of server could not be verified.",
                  "08001", 6423);
            }
        }

        // respBuffer keeps the value it was given in the password step above, and it seeds the
        // socket's cipher when the mode byte asks for it.
        if (authMode == AUTH_MODE_ENCRYPTED) socket.initCipher(respBuffer);
    }

    /**
     * Writes an 8-byte, header-only packet directly, without sendInit, so that it can go out while
     * a reply is awaited. Enciphering is already off because sendRequest stopped it. The counters
     * it overwrites were already checked by sendRequest.
     */
    private void sendCancel() throws SQLException
    {
        bytesWritten = 0;
        requestLength = HEADER_LENGTH;
        writeIntField(HEADER_LENGTH);
        writeIntField(CMD_CANCEL);
        flushOutput();
    }

    /**
     * Built like the cancel packet, but with CMD_PING; the wait loop sends it during idle seconds
     * when keepAlive is set.
     */
    private void sendPing() throws SQLException
    {
        bytesWritten = 0;
        requestLength = HEADER_LENGTH;
        writeIntField(HEADER_LENGTH);
        writeIntField(CMD_PING);
        flushOutput();
    }

    /**
     * Uses the platform default encoding and never returns null.
     */
    private byte[] toBytesOrEmpty(String value)
    {
        return value == null ? new byte[0] : value.getBytes();
    }

    /**
     * The order matters: the socket is opened first, then its streams are taken, the counters are
     * zeroed, and only then is login run. A failed connect is reported with state 08001 and a
     * failed stream lookup with 08S01. Any login failure closes the socket before the exception is
     * passed on.
     */
    ServerRequest(String hostName, int portNumber, String catalog,
                  String userName, String password,
                  boolean allowSharedOpenDbFiles, boolean readOnly,
                  int clientMajorVersion, int clientMinorVersion,
                  int serverVersionMajor) throws SQLException
    {
        // create the socket
        try
        {
            socket = new EncryptedSocket(hostName, portNumber);
        }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08001", 5401);
        }

        // create I/O streams
        try
        {
            // Both casts rely on the socket returning its own enciphering and deciphering stream
            // types.
            output = (EncipheringOutputStream)socket.getOutputStream();
            input = (DecipheringInputStream)socket.getInputStream();
        }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08S01", 5401);
        }

        requestLength = bytesWritten = expectedLength = bytesRead
          = timeoutMs = requestCount = 0;
        state = STATE_NONE;

        readFlag = false;
        writeFlag = false;
        host = new String(hostName);
        port = portNumber;

        // login
        try
        {
            login(catalog, userName, password,
               allowSharedOpenDbFiles, readOnly,
               clientMajorVersion, clientMinorVersion, serverVersionMajor);
        }
        catch (SQLException login)
        {
            // Closes the socket so that a failed login does not leave it open; the original login
            // exception is then rethrown.
            closeConnection();
            throw login;
        }
    }

    /**
     * If close throws, the failure is reported as 5401 and the socket reference is kept. After a
     * successful close it is cleared.
     */
    void closeConnection() throws SQLException
    {
        try { socket.close(); }
        catch (java.io.IOException ioException)
        {
            throw new ADSException(
               ioException.getMessage(), "08S01", 5401);
        }
        socket = null;
    }

    /**
     * Gives the endpoint as "host:port", for example "dbhost:6262".
     */
    String getEndpoint()     { return host + ":" + Integer.toString(port); }
    boolean isEncrypted()        { return encrypted; }
    void setKeepAlive(boolean value) { keepAlive = value; }
    /**
     * The waiting loop sees this flag only after its current one-second poll times out without
     * data, and it then sends a cancel packet.
     */
    void cancelRequest()         { cancelled = true;   }
    /**
     * Returns the value computed by handleProgress from the latest progress packet, or 0 if none
     * has arrived since the wait began.
     */
    int getProgress()        { return progress;    }
}
