package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered output of the session socket. While enciphering is on and a cipher is set, the bytes
 * are enciphered as they are written, so the message bodies are enciphered and the headers,
 * written with enciphering off, are not; the cipher's keystream runs on across messages.
 */
final class EncipheringOutputStream extends OutputStream {

    private final OutputStream out;
    private byte[] buffer = new byte[8192];
    private int count;
    private StreamCipher cipher;
    private boolean enciphering;

    EncipheringOutputStream(OutputStream out) {
        this.out = out;
    }

    void setCipher(StreamCipher cipher) {
        this.cipher = cipher;
    }

    void startEnciphering() {
        enciphering = true;
    }

    void stopEnciphering() {
        enciphering = false;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // Buffered bytes are flushed first. A write larger than the buffer grows the buffer to
        // that size.
        if (count + length > buffer.length) {
            flushBuffer();
            if (length > buffer.length)
                buffer = new byte[length];
        }
        System.arraycopy(data, offset, buffer, count, length);
        // Enciphered after copying, so the caller's array is unchanged. The flag is read on each
        // write, so a header and a body can share one buffer.
        if (enciphering && cipher != null)
            cipher.cryptRange(buffer, count, length);
        count += length;
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }
}
