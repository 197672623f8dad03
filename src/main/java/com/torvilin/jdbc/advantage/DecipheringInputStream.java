package com.torvilin.jdbc.advantage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered input of the session socket. While deciphering is on and a cipher is set, the bytes
 * are deciphered as they are read: the message bodies, read after startDeciphering, and not the
 * headers.
 */
final class DecipheringInputStream extends InputStream {

    private final InputStream in;
    private StreamCipher cipher;
    private boolean deciphering;

    DecipheringInputStream(InputStream in) {
        // The buffer holds raw bytes and deciphering happens as bytes are handed out. Toggling
        // between header and body reads therefore works despite read-ahead.
        this.in = new BufferedInputStream(in);
    }

    void setCipher(StreamCipher cipher) {
        this.cipher = cipher;
    }

    void startDeciphering() {
        deciphering = true;
    }

    void stopDeciphering() {
        deciphering = false;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Goes through read(byte[]) so that single bytes are deciphered too.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        int read = in.read(data, offset, length);
        // Only the bytes actually read pass through the cipher, which keeps the keystream in step
        // with the stream. They are deciphered in the caller's array.
        if (read > 0 && deciphering && cipher != null)
            cipher.cryptRange(data, offset, read);
        return read;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
