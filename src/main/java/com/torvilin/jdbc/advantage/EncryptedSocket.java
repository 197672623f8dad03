package com.torvilin.jdbc.advantage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client socket whose streams can be enciphered with a stream cipher
 * once a key has been set.
 *
 * @see     java.net.Socket
 */
public final class EncryptedSocket extends Socket {
    /**
     * Both wrappers are created only by the host and port constructor.
     */
    private EncipheringOutputStream out = null;		// output stream, enciphered once a key is set
    private StreamCipher cipher = null;			// current cipher
    private DecipheringInputStream in;			// input stream, deciphered once a key is set
	/**
     * Creates an unconnected socket.
     */
    public EncryptedSocket() {}

    /**
     * Creates a stream socket and connects it to the specified port
     * on the specified host.
     *
     * @param   host the host name.
     * @param port the port number.
     * @exception IOException if an I/O error occurs when creating the socket.
     */
    public EncryptedSocket(String host, int port) throws IOException {
        super(host, port);
        // A linger timeout of zero makes close reset the connection instead of waiting for unsent
        // data.
        setSoLinger(true, 0);
		in = new DecipheringInputStream(super.getInputStream());
	    out = new EncipheringOutputStream(super.getOutputStream());		// wrap with custom buffered stream
    }    

    /**
     * Flushes the output stream.
     * @exception IOException if an I/O error occurs while flushing.
     */
    public void flush() throws IOException{
    	out.flush();
    }
    
	/**
     * Sets the key for the cipher. Subsequent writes to and reads from
     * the socket pass through the cipher.
     *
     * @param       seed the key bytes.
     */
    void initCipher(byte[] seed) {
		// The same cipher object is given to both streams; traffic before this call passes
		// unciphered.
		cipher = new StreamCipher(seed);
		out.setCipher(cipher);
		in.setCipher(cipher);
    }

	/**
     * Flushes pending output, drains the remaining input and closes this
     * socket.
     *
     * @exception  IOException  if an I/O error occurs when closing this socket.
     */
    public void close() throws IOException  {
    	byte[] buffer = new byte[100];
    	try {
    		// Buffered bytes must be flushed before output is shut down, or they would never be
    		// sent.
    		if (out != null)  {
    			out.flush();
    		}
			shutdownOutput();
			// With no timeout, the loop below blocks until the peer closes its side and the read
			// returns -1.
			setSoTimeout(0);
			while (in.read(buffer,0,buffer.length) != -1)	{
			}
		} catch (IOException e) {
			// the pending output could not be written or the remaining
			// data read; the socket is closed regardless.
		}
		super.close();
    }

	/**
     * Returns an input stream for this socket.
     *
     * @return     an input stream for reading bytes from this socket.
     * @exception  IOException  if an I/O error occurs when creating the
     *               input stream.
     */
    public InputStream getInputStream() throws IOException {
		// Callers get the wrapper, so their reads pass through the cipher once a key is set.
		return in;		// return the deciphering stream
    }

	/**
     * Returns an output stream for this socket.
     *
     * @return     an output stream for writing bytes to this socket.
     * @exception  IOException  if an I/O error occurs when creating the
     *               output stream.
     */
    public OutputStream getOutputStream() throws IOException {
    	return out;		// return buffered socket writer
    }
}
