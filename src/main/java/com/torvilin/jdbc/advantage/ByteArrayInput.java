package com.torvilin.jdbc.advantage;

import java.io.InputStream;

/**
 * Input stream for reading an in memory byte array.
 */
class ByteArrayInput extends InputStream
{
    private byte[] buf;
    private int pos = 0;
    /**
     * Only the first count bytes of buf are readable, even when the array is longer.
     */
    private int count = 0;
    private int markPos = 0;

    ByteArrayInput(byte[] input) {
        buf = input;
        count = input.length;
    }

    /**
     * Reads only the first count bytes of input. The caller must keep count within input.length.
     */
    ByteArrayInput(byte[] input, int count) {
        buf = input;
        this.count = count;
    }

    /**
     * Gets length of the data being read.
     */
    int getSize() {
        return count;
    }

    /**
     * Gets the number of bytes remaining in the input stream.
     * @return the number of bytes remaining in the input stream.
     */
    public int available() {
        return count - pos;
    }

    /**
     * Close the stream.
     */
    public void close() {
        // After close, available returns 0 and read returns -1, because pos and count are both 0.
        buf = null;
        count = 0;
        pos = 0;
    }

    /**
     * Gets the backing array.
     * @return The backing array.
     */
    byte[] getData() {
        return buf;
    }

    /**
     * Marks the stream.
     * @param readAheadMax Because the stream is in memory this value
     * is ignored but required on the method signature.
     */
    public void mark(int readAheadMax) {
        markPos = pos;
    }

    /**
     * Returns <code>true</code> because this stream supports mark.
     * @return <code>true</code> because this stream supports mark.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Read one byte from the stream.
     * @return The byte as an integer or -1 if stream is at end.
     */
    public int read() {
        // Converts the signed byte to the range 0..255 so that only end of stream gives -1. For
        // example, byte -1 is returned as 255.
        if (pos < count) {
            int localByte = (int)buf[pos++];
            if (localByte < 0) {
                localByte += 256;
            }
            return localByte;
        }
        return -1;
    }

    /**
     * Resets the stream to the marked position.
     */
    public void reset() {
        // Without an earlier mark, this returns to position 0.
        pos = markPos;
    }
}
