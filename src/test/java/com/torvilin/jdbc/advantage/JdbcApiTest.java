/*
 * Exercises the driver through plain java.sql calls against a StandInServer started once on port
 * 6272. A tipos table holds one column per common SQL type. Tests cover URL options reaching the
 * server, statements, transactions and batches, every typed setter and getter including nulls,
 * scrolling, updatable result sets, and long text and binary values. Each test deletes its tables'
 * rows first, because the server and its data outlive a single test. count opens a second
 * connection so that it sees only committed rows.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The driver as a Java caller uses it through java.sql. */
public class JdbcApiTest {

    /**
     * A port apart from those of the other classes, because each class keeps its server for its
     * whole run.
     */
    private static final int PORT = 6272;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Class.forName("com.torvilin.jdbc.advantage.ADSDriver");
        server = StandInServerTest.start(PORT, false);
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // IF NOT EXISTS lets setup pass when the table is already there. memo and dados hold
            // the large values of longTextAndBinaryValuesAreReadInParts, and the other columns
            // line up with the fifteen parameters of everySetterAndGetterRoundTrips.
            s.execute("CREATE TABLE IF NOT EXISTS tipos (id INT PRIMARY KEY, texto VARCHAR(50), inteiro INT, curto SMALLINT, "
                + "minimo TINYINT, longo BIGINT, duplo DOUBLE, real REAL, logico BOOLEAN, numero DECIMAL(10,2), "
                + "dinheiro DECIMAL(19,4), dia DATE, hora TIME, momento TIMESTAMP, bytes VARBINARY(20), memo CLOB, dados BLOB)");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    private static Connection connect() throws SQLException {
        return StandInServerTest.connect(PORT, StandInServerTest.CATALOG, StandInServerTest.PASSWORD);
    }

    @Test
    public void bothPrefixesConnectAndTheUrlPropertiesReachTheServer() throws Exception {
        Class.forName("com.sap.jdbc.advantage.ADSDriver");
        // Passes TableType=cdx, LockType=compatible and ShowDeleted=true in the URL. The query
        // reads them back as the server sees them, expecting table type 2 and both flags true.
        String url = "jdbc:sap:advantage://127.0.0.1:" + PORT + ";catalog=" + StandInServerTest.CATALOG
            + ";user=adssys;password=YOUR_DB_PASSWORD;LockType=compatible;ShowDeleted=true;TableType=cdx";
        try (Connection c = DriverManager.getConnection(url)) {
            ResultSet rs = c.createStatement().executeQuery("SELECT @TABLE_TYPE, @LOCK_COMPATIBLE, @SHOW_DELETED");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertTrue(rs.getBoolean(2));
            assertTrue(rs.getBoolean(3));
        }
        // A connection without those options is expected to get table type 3 and both flags false.
        // This shows the values above came from the URL and not from server defaults.
        try (Connection c = connect()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT @TABLE_TYPE, @LOCK_COMPATIBLE, @SHOW_DELETED");
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertFalse(rs.getBoolean(2));
            assertFalse(rs.getBoolean(3));
        }
    }

    /**
     * Uses its own connection, so rows in an open transaction on the caller's connection are not
     * counted.
     */
    private static int count(String table) throws SQLException {
        try (Connection other = connect()) {
            ResultSet rs = other.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void statementsAndTransactionsThroughTheJdbcCalls() throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM vendas_db");
            // execute returns false for an update and leaves its count in getUpdateCount. For a
            // query it returns true and leaves the rows in getResultSet.
            assertFalse(s.execute("INSERT INTO vendas_db (cod_mesa) VALUES ('1')"));
            assertEquals(1, s.getUpdateCount());
            assertTrue(s.execute("SELECT cod_mesa FROM vendas_db"));
            assertTrue(s.getResultSet().next());

            c.setAutoCommit(false);
            s.executeUpdate("INSERT INTO vendas_db (cod_mesa) VALUES ('2')");
            // The uncommitted '2' is invisible to count's other connection. The rollback drops it
            // and only '3' is committed, which leaves '1' and '3'.
            assertEquals(1, count("vendas_db"));
            c.rollback();
            s.executeUpdate("INSERT INTO vendas_db (cod_mesa) VALUES ('3')");
            c.commit();
            c.setAutoCommit(true);
            assertEquals(2, count("vendas_db"));
            ResultSet rs = s.executeQuery("SELECT cod_mesa FROM vendas_db ORDER BY cod_mesa");
            List<String> mesas = new ArrayList<>();
            while (rs.next())
                mesas.add(rs.getString(1));
            assertEquals(Arrays.asList("1", "3"), mesas);

            s.addBatch("INSERT INTO vendas_db (cod_mesa) VALUES ('4')");
            // executeBatch is expected to clear the batch, so the second call runs only '5' and
            // returns a single count.
            assertArrayEquals(new int[] {1}, s.executeBatch());
            s.addBatch("INSERT INTO vendas_db (cod_mesa) VALUES ('5')");
            assertArrayEquals("a batch runs once", new int[] {1}, s.executeBatch());
            PreparedStatement p = c.prepareStatement("INSERT INTO vendas_db (cod_mesa) VALUES (?)");
            p.setString(1, "6");
            p.addBatch();
            // A prepared batch is expected to behave the same way, one parameter set per call.
            // That leaves six rows: 1, 3, 4, 5, 6 and 7.
            assertArrayEquals(new int[] {1}, p.executeBatch());
            p.setString(1, "7");
            p.addBatch();
            assertArrayEquals(new int[] {1}, p.executeBatch());
            assertEquals(6, count("vendas_db"));
            PreparedStatement q = c.prepareStatement("SELECT cod_mesa FROM vendas_db WHERE cod_mesa = ?");
            q.setString(1, "3");
            // A batch entry is added, but executeQuery runs instead. The query is expected to use
            // the parameter set after addBatch, '7', not the batched '3'.
            q.addBatch();
            q.setString(1, "7");
            rs = q.executeQuery();
            assertTrue(rs.next());
            assertEquals("the values set last are sent", "7", rs.getString(1));
        }
    }

    @Test
    public void everySetterAndGetterRoundTrips() throws SQLException {
        Date dia = Date.valueOf("2026-12-13");
        Time hora = Time.valueOf("21:07:30");
        // The timestamp carries milliseconds, so the round trip checks that fractions of a second
        // survive.
        Timestamp momento = Timestamp.valueOf("2026-12-13 21:07:30.125");
        // 0xFF is cast, so a byte with its top bit set is round-tripped as well.
        byte[] bytes = {1, 2, 3, (byte) 0xFF};
        try (Connection c = connect()) {
            c.createStatement().executeUpdate("DELETE FROM tipos");
            PreparedStatement p = c.prepareStatement("INSERT INTO tipos (id, texto, inteiro, curto, minimo, longo, duplo, real, "
                + "logico, numero, dinheiro, dia, hora, momento, bytes) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            p.setInt(1, 1);
            p.setString(2, "Açaí");
            p.setInt(3, -123456);
            p.setShort(4, (short) -300);
            p.setByte(5, (byte) 7);
            // Nine billion is beyond the int range, so the BIGINT column must keep more than 32
            // bits.
            p.setLong(6, 9_000_000_000L);
            p.setDouble(7, 3.25);
            p.setFloat(8, 1.5f);
            p.setBoolean(9, true);
            p.setBigDecimal(10, new BigDecimal("12.34"));
            // 99.1234 uses all four decimal places of DECIMAL(19,4).
            p.setBigDecimal(11, new BigDecimal("99.1234"));
            p.setDate(12, dia);
            p.setTime(13, hora);
            p.setTimestamp(14, momento);
            p.setBytes(15, bytes);
            assertEquals(1, p.executeUpdate());
            // Row 2 reuses the statement and sets every column except id to NULL. setNull with
            // VARCHAR is used even for numeric and date columns, and setObject(3, null, INTEGER)
            // is a second way to send NULL.
            p.setInt(1, 2);
            for (int i = 2; i <= 15; i++)
                p.setNull(i, Types.VARCHAR);
            p.setObject(3, null, Types.INTEGER);
            assertEquals(1, p.executeUpdate());

            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM tipos ORDER BY id");
            assertTrue(rs.next());
            assertEquals("Açaí", rs.getString("texto"));
            assertEquals(-123456, rs.getInt("inteiro"));
            assertEquals(-300, rs.getShort("curto"));
            assertEquals(7, rs.getByte("minimo"));
            assertEquals(9_000_000_000L, rs.getLong("longo"));
            assertEquals(3.25, rs.getDouble("duplo"), 0);
            assertEquals(1.5f, rs.getFloat("real"), 0);
            assertTrue(rs.getBoolean("logico"));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("numero"));
            assertEquals(new BigDecimal("99.1234"), rs.getBigDecimal("dinheiro"));
            // The same DECIMAL, read as a double, is expected to equal 99.1234 within 1e-9.
            assertEquals(99.1234, rs.getDouble("dinheiro"), 1e-9);
            assertEquals(dia, rs.getDate("dia"));
            assertEquals(hora, rs.getTime("hora"));
            assertEquals(momento, rs.getTimestamp("momento"));
            assertArrayEquals(bytes, rs.getBytes("bytes"));
            // wasNull refers to the last column read, bytes, which held data.
            assertFalse(rs.wasNull());

            assertTrue(rs.next());
            for (int column = 2; column <= 15; column++) {
                // Every null column is expected to read as a null String with wasNull true.
                assertNull(rs.getString(column));
                assertTrue(rs.wasNull());
            }
            // A NULL integer reads as 0, so only wasNull tells it apart from a stored zero.
            assertEquals(0, rs.getInt("inteiro"));
            assertTrue(rs.wasNull());
            assertFalse(rs.next());

            ResultSetMetaData meta = rs.getMetaData();
            // SELECT * returns all 17 columns, including memo and dados, which the inserts here
            // left null.
            assertEquals(17, meta.getColumnCount());
            assertEquals("TEXTO", meta.getColumnName(2));
            // The VARCHAR column texto is expected to be reported as CHAR.
            assertEquals(Types.CHAR, meta.getColumnType(2));
            assertEquals(Types.INTEGER, meta.getColumnType(3));
            assertEquals(Types.DECIMAL, meta.getColumnType(11));
            assertEquals(Types.TIMESTAMP, meta.getColumnType(14));
        }
    }

    @Test
    public void navigationAcrossFetchWindows() throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM familias_db");
            // Inserts 25 rows with codes 101 to 125. All codes have three digits, so text order
            // matches numeric order and row n holds code 100 + n.
            for (int i = 1; i <= 25; i++)
                s.executeUpdate("INSERT INTO familias_db (codigo, descricao) VALUES ('" + (100 + i) + "', 'F')");
            ResultSet rs = s.executeQuery("SELECT codigo FROM familias_db ORDER BY codigo");
            assertTrue(rs.absolute(17));
            assertEquals("117", rs.getString(1));
            assertEquals(17, rs.getRow());
            assertTrue(rs.previous());
            assertEquals("116", rs.getString(1));
            // From row 16, relative(-10) lands on row 6, and relative(12) from there lands on row
            // 18, code 118.
            assertTrue(rs.relative(-10));
            assertEquals(6, rs.getRow());
            assertTrue(rs.relative(12));
            assertEquals("118", rs.getString(1));
            assertTrue(rs.last());
            assertTrue(rs.isLast());
            // next past the last row returns false and leaves the cursor after the last row.
            assertFalse(rs.next());
            assertTrue(rs.isAfterLast());
            assertTrue(rs.first());
            assertEquals("101", rs.getString(1));
            // Both previous from the first row and relative(-1) from it are expected to return
            // false and leave the cursor before the first row.
            assertFalse(rs.previous());
            assertTrue(rs.isBeforeFirst());
            assertTrue(rs.first());
            assertFalse(rs.relative(-1));
            assertTrue(rs.isBeforeFirst());
        }
    }

    @Test
    public void updatableResultSetsUpdateInsertAndDeleteRows() throws SQLException {
        // A scroll-sensitive, updatable statement is requested so that the result sets below can
        // be changed in place.
        try (Connection c = connect(); Statement s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            s.executeUpdate("DELETE FROM familias_db");
            s.executeUpdate("INSERT INTO familias_db (codigo, descricao) VALUES ('1', 'Bebidas')");
            s.executeUpdate("INSERT INTO familias_db (codigo, descricao) VALUES ('2', 'Carnes')");
            ResultSet rs = s.executeQuery("SELECT codigo, descricao, icone FROM familias_db ORDER BY codigo");
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            assertTrue(rs.absolute(1));
            // Changes the current row and writes it with updateRow. The new value is expected to
            // be readable at once from the same ResultSet.
            rs.updateString("descricao", "Bebidas geladas");
            rs.updateRow();
            assertEquals("Bebidas geladas", rs.getString("descricao"));

            // The insert row is a separate buffer: its columns are set, insertRow writes it, and
            // moveToCurrentRow returns to the row the cursor was on.
            rs.moveToInsertRow();
            rs.updateString("codigo", "3");
            rs.updateString("descricao", "Doces");
            rs.updateString("icone", "bolo.png");
            rs.insertRow();
            rs.moveToCurrentRow();

            rs.afterLast();
            try {
                // After the last row there is no current row, and deleteRow is expected to fail
                // with code 5426.
                rs.deleteRow();
                fail("deleted after the last row");
            } catch (SQLException e) {
                assertEquals(5426, e.getErrorCode());
            }
            // Row 2 is Carnes, so Carnes is deleted and rowDeleted reports it.
            assertTrue(rs.absolute(2));
            rs.deleteRow();
            assertTrue(rs.rowDeleted());

            s.executeUpdate("DELETE FROM tipos");
            s.executeUpdate("INSERT INTO tipos (id, texto, dinheiro) VALUES (1, 'x', 0)");
            ResultSet tipos = s.executeQuery("SELECT id, texto, dinheiro FROM tipos");
            assertTrue(tipos.next());
            // updateObject with null is expected to store SQL NULL. updateBoolean(true) on the
            // DECIMAL dinheiro column is expected to store 1.0.
            tipos.updateObject("texto", null);
            tipos.updateBoolean("dinheiro", true);
            tipos.updateRow();
            assertNull(tipos.getString("texto"));
            assertEquals(1.0, tipos.getDouble("dinheiro"), 0);
        }
        try (Connection c = connect()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT codigo || ':' || descricao || ':' || icone FROM familias_db ORDER BY codigo");
            List<String> rows = new ArrayList<>();
            while (rs.next())
                rows.add(rs.getString(1));
            // Bebidas, inserted without an icone, is expected with nenhum.png. Doces keeps
            // bolo.png from the insert row, and Carnes is gone.
            assertEquals(Arrays.asList("1:Bebidas geladas:nenhum.png", "3:Doces:bolo.png"), rows);
        }
    }

    @Test
    public void longTextAndBinaryValuesAreReadInParts() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds at least 150,000 characters of numbered lines, so any lost or repeated part would
        // show as a mismatch.
        for (int i = 0; text.length() < 150_000; i++)
            text.append("linha ").append(i).append(" da comanda\n");
        byte[] data = new byte[140_000];
        // i * 31 cast to byte runs through many values, negative ones included, so a single filler
        // value cannot hide an error.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31);
        try (Connection c = connect()) {
            c.createStatement().executeUpdate("DELETE FROM tipos");
            PreparedStatement p = c.prepareStatement("INSERT INTO tipos (id, memo, dados) VALUES (?, ?, ?)");
            p.setInt(1, 1);
            p.setString(2, text.toString());
            p.setBytes(3, data);
            p.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("SELECT memo, dados FROM tipos");
            assertTrue(rs.next());
            // The same column is read once whole with getString and then again as a character
            // stream.
            assertEquals(text.toString(), rs.getString(1));
            StringBuilder read = new StringBuilder();
            try (Reader reader = rs.getCharacterStream(1)) {
                char[] buffer = new char[8192];
                // Reads until read returns -1. With a non-empty buffer, a Reader returns at least
                // one character or -1, so the loop ends only at the end of the stream.
                for (int n; (n = reader.read(buffer)) > 0; )
                    read.append(buffer, 0, n);
            }
            assertEquals(text.toString(), read.toString());
            // The bytes are also read twice: whole, then one byte at a time from a stream.
            assertArrayEquals(data, rs.getBytes(2));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try (InputStream in = rs.getBinaryStream(2)) {
                for (int b; (b = in.read()) != -1; )
                    stream.write(b);
            }
            assertArrayEquals(data, stream.toByteArray());
        }
    }
}
