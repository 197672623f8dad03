/*
 * Starts two StandInServer instances once per class, on local port 6270 with plain bodies and on
 * 6271 with the enciphered session, and runs the driver against them. The tests cover login,
 * scrolling across result windows, prepared statements, transactions written as SQL text, column
 * decoding and error codes. Two tests use raw sockets instead: a scripted server that replays
 * fixed reply bytes, and an EncryptedSocket whose peer resets the connection. Both servers keep
 * their catalog databases in memory for the whole run, so every data test first deletes the rows
 * of the table it checks.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The driver against the stand-in server, with the app's URL form, user and catalog. */
public class StandInServerTest {

    static final String CATALOG = "C:\\dados\\comandas_ca.add";
    static final String USER = "adssys";
    static final String PASSWORD = "YOUR_DB_PASSWORD";

    private static StandInServer plain;
    private static StandInServer enciphered;

    /**
     * A null data folder keeps each catalog in an in-memory H2 database that lives as long as the
     * JVM. These servers accept only this one user and this one catalog: an unknown catalog is
     * answered with 7056 at login, and an unknown user with 7078.
     */
    static StandInServer start(int port, boolean encrypt) throws Exception {
        return new StandInServer(InetAddress.getByName("127.0.0.1"), port,
            Collections.singletonMap(USER, PASSWORD), List.of(CATALOG), null, encrypt);
    }

    /**
     * The catalog goes into the URL after a semicolon, with spaces around the equals sign. User
     * and password are passed as getConnection arguments.
     */
    static Connection connect(int port, String catalog, String password) throws SQLException {
        return DriverManager.getConnection("jdbc:torvilin:advantage://127.0.0.1:" + port + "; catalog = " + catalog, USER, password);
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // Loads the driver class before the first getConnection call so that DriverManager can
        // resolve the URL.
        Class.forName("com.torvilin.jdbc.advantage.ADSDriver");
        plain = start(6270, false);
        enciphered = start(6271, true);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        plain.close();
        enciphered.close();
    }

    /**
     * Returns the vendor code of the SQLException that the action throws. If the action completes,
     * the test fails, and the final return 0 is never reached.
     */
    private static int errorCode(ThrowingRunnable r) {
        try {
            r.run();
        } catch (SQLException e) {
            return e.getErrorCode();
        }
        fail("no SQLException");
        return 0;
    }

    interface ThrowingRunnable {
        void run() throws SQLException;
    }

    @Test
    public void loginChecksPasswordAndCatalog() throws SQLException {
        connect(6270, CATALOG, PASSWORD).close();
        // A wrong password is rejected with 7078 and an unserved catalog path with 7056. The first
        // line shows that the right pair connects.
        assertEquals(7078, errorCode(() -> connect(6270, CATALOG, "wrong")));
        assertEquals(7056, errorCode(() -> connect(6270, "C:\\outro\\comandas_ca.add", PASSWORD)));
    }

    private static ByteBuffer littleEndian(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A reply message around a body. */
    private static byte[] reply(byte[] body) {
        // Frames a body the way the server does: a little-endian int32 total length that counts
        // the 8-byte header, then command 53, then the body. A 10-byte body becomes 18 bytes on
        // the wire.
        return littleEndian(body.length + 8).putInt(body.length + 8).putInt(53).put(body).array();
    }

    /**
     * A server on a free port that answers each request with the next of the given bytes, then
     * reads one more request and closes the connection.
     */
    private static ServerSocket scriptedServer(byte[]... answers) throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try (Socket socket = listener.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Runs answers.length + 1 times. Each pass consumes one whole request, whose
                // header length minus 8 gives the body size. The extra last pass reads one request
                // without answering it, and then the try block closes the socket while the driver
                // is still waiting.
                for (int i = 0; i <= answers.length; i++) {
                    byte[] header = new byte[8];
                    in.readFully(header);
                    // The header's first int32 is the message length, header included, so 8 is
                    // subtracted to size the body.
                    in.readFully(new byte[littleEndian(8).put(header).getInt(0) - 8]);
                    if (i < answers.length)
                        socket.getOutputStream().write(answers[i]);
                }
            } catch (IOException e) {
                // the test sees what the driver made of it
            }
        });
        thread.setDaemon(true);
        thread.start();
        return listener;
    }

    /**
     * A newer server (major version above the client's, minor below) serving free tables, a progress
     * packet left after the login reply, an SQL error with a short native error, and then a
     * connection that the server closes while the driver waits for the answer.
     */
    @Test
    public void newerServerProgressShortNativeErrorAndClosedConnection() throws Exception {
        // The login reply body is 18 bytes and carries no challenge bytes; reply() wraps it into
        // 26 bytes.
        byte[] login = littleEndian(18).putInt(0).putShort((short) 0).putShort((short) 0x0A00).putShort((short) 0)
            .putShort((short) 0).put((byte) 0).put((byte) 0).putInt(0).array();
        // Already a complete framed message: its own header gives length 20 and command 171,
        // followed by a double and an int.
        byte[] progress = littleEndian(20).putInt(20).putInt(171).putDouble(50).putInt(1).array();
        byte[] message = "State = 42000; NativeError = 12".getBytes(StandardCharsets.ISO_8859_1);
        // The layout mirrors the server's error reply: int32 7200, byte 8, int32 handle, byte 4,
        // then the length-prefixed text, which makes 14 + message.length bytes. The driver takes
        // the NativeError in the text, 12, as its error code.
        byte[] error = littleEndian(14 + message.length).putInt(7200).put((byte) 8).putInt(1).put((byte) 4)
            .putInt(message.length).put(message).array();
        // The first answer is the 26-byte login reply and the 20-byte progress message written
        // together, 46 bytes in all, so both arrive for the login request. The second answer
        // serves the first query.
        try (ServerSocket server = scriptedServer(ByteBuffer.allocate(46).put(reply(login)).put(progress).array(), reply(error))) {
            // The scripted server does not check the catalog, so any path is accepted here.
            Connection c = connect(server.getLocalPort(), "C:\\dados", PASSWORD);
            assertEquals(12, errorCode(() -> c.createStatement().executeQuery("SELECT 1")));
            // The second query is the request the script reads without answering. The socket then
            // closes, and the driver reports 5401.
            assertEquals(5401, errorCode(() -> c.createStatement().executeQuery("SELECT 1")));
        }
    }

    @Test
    public void closingAfterTheConnectionBrokeClosesTheSocket() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            EncryptedSocket socket = new EncryptedSocket("127.0.0.1", listener.getLocalPort());
            try (Socket peer = listener.accept()) {
                // Linger on with a zero timeout makes closing the accepted peer reset the
                // connection instead of ending it normally.
                peer.setSoLinger(true, 0);
            }
            try {
                socket.getInputStream().read();
            } catch (IOException reset) {
                // the peer reset the connection
            }
            socket.getOutputStream().write(1);
            // Even after the reset, close must leave the socket marked closed.
            socket.close();
            assertTrue(socket.isClosed());
        }
    }

    @Test
    public void rowsSpanningSeveralFetchWindows() throws SQLException {
        try (Connection c = connect(6270, CATALOG, PASSWORD); Statement s = c.createStatement()) {
            // Clears rows left from earlier runs of this test, since the in-memory catalog lasts
            // the whole run.
            s.executeUpdate("DELETE FROM familias_db");
            // Descriptions F101 to F125 all have three digits, so their text order matches 1 to
            // 25. The codigo values '1' to '25' would not sort that way, which is why the query
            // orders by descricao.
            for (int i = 1; i <= 25; i++)
                s.executeUpdate("INSERT INTO familias_db (codigo, descricao) VALUES ('" + i + "', 'F" + (100 + i) + "')");
            ResultSet rs = s.executeQuery("SELECT * FROM familias_db ORDER BY descricao");
            // last() leads the server's fetch to start at -1 and return the final window. Row 25
            // carries the last-row flag there.
            assertTrue(rs.last());
            assertEquals(25, rs.getRow());
            assertEquals("F125", rs.getString("descricao"));
            assertTrue(rs.first());
            int rows = 0;
            do {
                rows++;
                assertEquals(rows, rs.getRow());
                assertEquals("F" + (100 + rows), rs.getString("DESCRICAO"));
            } while (rs.next());
            assertEquals(25, rows);

            // last() on an empty result leaves no current row, so getRow() gives 0.
            ResultSet empty = s.executeQuery("SELECT * FROM familias_db WHERE codigo = 'x'");
            empty.last();
            assertEquals(0, empty.getRow());
        }
    }

    @Test
    public void preparedStatementsUpdateCountsAndErrors() throws SQLException {
        try (Connection c = connect(6270, CATALOG, PASSWORD)) {
            c.createStatement().executeUpdate("DELETE FROM produtos_temp_db");
            PreparedStatement insert = c.prepareStatement("INSERT INTO produtos_temp_db "
                + "(cod_mesa, cod_produto, descricao, quantidade, valor_total, mesa, usuario) VALUES (?, ?, ?, ?, ?, ?, ?)");
            for (int i = 1; i <= 3; i++) {
                insert.setString(1, "00007");
                insert.setString(2, "P" + i);
                // Accented characters must come back unchanged after the round trip through
                // parameter and row encoding.
                insert.setString(3, "Coca lata ção");
                insert.setDouble(4, 1.5 * i);
                insert.setDouble(5, 3.0 * i);
                insert.setInt(6, i);
                insert.setString(7, "1");
                assertEquals(1, insert.executeUpdate());
            }
            PreparedStatement query = c.prepareStatement("SELECT * FROM produtos_temp_db WHERE cod_mesa = ? AND mesa >= ? ORDER BY mesa");
            query.setString(1, "00007");
            query.setInt(2, 2);
            ResultSet rs = query.executeQuery();
            // Rows 2 and 3 match mesa >= 2. The first of them has quantidade 1.5 × 2 = 3.0 and
            // mesa 2, and no third row follows.
            assertTrue(rs.next());
            assertEquals("Coca lata ção", rs.getString("descricao"));
            assertEquals(3.0, rs.getDouble("quantidade"), 0);
            assertEquals(2, rs.getInt("mesa"));
            assertTrue(rs.next());
            assertFalse(rs.next());

            // All three inserted rows share cod_mesa '00007', so the update count is 3.
            assertEquals(3, c.createStatement().executeUpdate("UPDATE produtos_temp_db SET status = 'L' WHERE cod_mesa = '00007'"));

            SQLException error = null;
            try {
                // The misspelled keyword makes the engine reject the statement. The server sends
                // SQLSTATE 42000 and the native code reduced mod 10000, which the driver exposes
                // as the error code.
                c.createStatement().executeQuery("SELECT * FRON produtos_db");
            } catch (SQLException e) {
                error = e;
            }
            assertEquals(2000, error.getErrorCode());
            assertEquals("42000", error.getSQLState());
        }
    }

    @Test
    public void transactionsInSqlTextCommitAndRollBack() throws SQLException {
        try (Connection c = connect(6270, CATALOG, PASSWORD); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM vendas_db");
            // The transaction statements go as plain SQL text. The ROLLBACK undoes only the second
            // insert, so cod_mesa '1' is the single row left.
            s.execute("BEGIN TRANSACTION;");
            c.prepareStatement("INSERT INTO vendas_db (cod_mesa, valor_total) VALUES ('1', 5.0)").execute();
            s.execute("COMMIT WORK;");
            s.execute("BEGIN TRANSACTION");
            c.prepareStatement("INSERT INTO vendas_db (cod_mesa, valor_total) VALUES ('2', 7.0)").execute();
            s.execute("ROLLBACK");
            ResultSet rs = s.executeQuery("SELECT cod_mesa FROM vendas_db");
            assertTrue(rs.next());
            assertEquals("1", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    @Test
    public void encipheredSession() throws SQLException {
        // The password proof is checked before the enciphered session starts, so a wrong password
        // still gets 7078.
        assertEquals(7078, errorCode(() -> connect(6271, CATALOG, "wrong")));
        try (Connection c = connect(6271, CATALOG, PASSWORD); Statement s = c.createStatement()) {
            // This query and its rows travel as enciphered bodies after login.
            ResultSet rs = s.executeQuery("SELECT 'texto cifrado' AS t, 42 AS n");
            assertTrue(rs.next());
            assertEquals("texto cifrado", rs.getString("t"));
            assertEquals(42, rs.getInt("n"));
        }
    }

    /** Each type the app reads, decoded by the driver's column classes, and NULL. */
    @Test
    public void columnTypesDecode() throws SQLException {
        try (Connection c = connect(6270, CATALOG, PASSWORD); Statement s = c.createStatement()) {
            // DECIMAL(19,4) maps to the server's fixed-scale type 18, sent as a long scaled by
            // 10^4. DECIMAL(8,2) maps to type 2, sent as plain text "10.50". For the CLOB, the row
            // carries only the text's length, and the text is read through a separate request.
            ResultSet rs = s.executeQuery("SELECT CAST('Mesa 1' AS VARCHAR(10)) AS texto, CAST(-7 AS INTEGER) AS inteiro, "
                + "CAST(2.5 AS DOUBLE) AS duplo, CAST(12.3456 AS DECIMAL(19,4)) AS dinheiro, CAST(12 AS SMALLINT) AS curto, "
                + "TRUE AS logico, TIME '13:45:10' AS hora, DATE '2026-12-13' AS dia, TIMESTAMP '2026-12-13 08:30:15.25' AS momento, "
                + "CAST(10.50 AS DECIMAL(8,2)) AS numero, CAST(NULL AS INTEGER) AS nulo, CAST('2026-12-13' AS CLOB) AS memo");
            assertTrue(rs.next());
            assertEquals("Mesa 1", rs.getString("texto"));
            assertEquals(-7, rs.getInt("inteiro"));
            assertEquals("-7", rs.getString("inteiro"));
            assertEquals(2.5, rs.getDouble("duplo"), 0);
            // getInt on 2.5 truncates to 2, just as 12.3456 gives 12 below.
            assertEquals(2, rs.getInt("duplo"));
            assertEquals(new BigDecimal("12.3456"), rs.getBigDecimal("dinheiro"));
            assertEquals(12.3456, rs.getDouble("dinheiro"), 1e-9);
            assertEquals(12, rs.getInt("dinheiro"));
            assertEquals(12, rs.getInt("curto"));
            assertEquals(12.0, rs.getDouble("curto"), 0);
            assertTrue(rs.getBoolean("logico"));
            // A true boolean reads as 1 through getInt.
            assertEquals(1, rs.getInt("logico"));
            assertEquals(Time.valueOf("13:45:10"), rs.getTime("hora"));
            assertEquals("13:45:10", rs.getString("hora"));
            assertEquals(Date.valueOf("2026-12-13"), rs.getDate("dia"));
            assertEquals("2026-12-13", rs.getString("dia"));
            assertEquals(Timestamp.valueOf("2026-12-13 08:30:15.25"), rs.getTimestamp("momento"));
            // getDate on the timestamp keeps only the date part.
            assertEquals(Date.valueOf("2026-12-13"), rs.getDate("momento"));
            assertEquals("10.50", rs.getString("numero"));
            assertEquals(10.5, rs.getDouble("numero"), 0);
            assertEquals(0, rs.getInt("nulo"));
            // A NULL integer reads as 0, and wasNull reports it.
            assertTrue(rs.wasNull());
            assertNull(rs.getString("nulo"));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 500);
            // The milliseconds set on the calendar must not shift the date decoded from the CLOB
            // text '2026-12-13'.
            assertEquals(Date.valueOf("2026-12-13"), rs.getDate("memo", calendar));
        }
    }
}
