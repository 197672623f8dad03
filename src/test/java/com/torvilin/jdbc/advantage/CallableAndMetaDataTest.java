/*
 * Runs a CallableStatement, DatabaseMetaData calls and a Hibernate session through the driver. The
 * StandInServer is started once for the class on port 6273 and closed after all tests. The
 * metadata test compares the driver's answers with those of a fresh in-memory H2 connection. The
 * Hibernate test maps the Familia entity onto familias_db through ADSDialect and reads back a row
 * that was inserted over plain JDBC.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Callable statements, database metadata, and Hibernate through ADSDialect. */
public class CallableAndMetaDataTest {

    /**
     * A port apart from JdbcApiTest's 6272 and ServidorDeTeste's 6262, since this server lives for
     * the whole class.
     */
    private static final int PORT = 6273;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Loads the driver class before any connection is asked for.
        Class.forName("com.torvilin.jdbc.advantage.ADSDriver");
        server = StandInServerTest.start(PORT, false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    private static Connection connect() throws SQLException {
        return StandInServerTest.connect(PORT, StandInServerTest.CATALOG, StandInServerTest.PASSWORD);
    }

    /**
     * Reads one column by name from every remaining row, leaving the ResultSet exhausted.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next())
            values.add(rs.getString(name));
        return values;
    }

    @Test
    public void aProcedureOfTheCatalogIsCalledWithParameters() throws SQLException {
        try (Connection c = connect()) {
            // IF NOT EXISTS lets the statement run again on the same server without failing. The
            // alias maps MAIOR to Math.max, so calling it with 7 and 42 returns 42.
            c.createStatement().execute("CREATE ALIAS IF NOT EXISTS MAIOR FOR \"java.lang.Math.max(int, int)\"");
            CallableStatement call = c.prepareCall("{ call MAIOR(?, ?) }");
            call.setInt(1, 7);
            call.setInt(2, 42);
            ResultSet rs = call.executeQuery();
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    @Test
    public void metadataAnswersFromTheEngineForTheAppsTables() throws SQLException {
        try (Connection c = connect()) {
            DatabaseMetaData meta = c.getMetaData();
            // The engine behind the server is expected to report itself as H2, with user SA.
            assertEquals("H2", meta.getDatabaseProductName());
            assertEquals("\"", meta.getIdentifierQuoteString());
            assertTrue(meta.supportsBatchUpdates());
            assertEquals("SA", meta.getUserName());
            // A separate in-memory H2 connection gives the reference values. The driver is
            // expected to pass the engine's name-length limit and keyword list through unchanged.
            DatabaseMetaData engine = java.sql.DriverManager.getConnection("jdbc:h2:mem:").getMetaData();
            assertEquals(engine.getMaxColumnNameLength(), meta.getMaxColumnNameLength());
            assertEquals(engine.getSQLKeywords(), meta.getSQLKeywords());
            // Asks for both TABLE and BASE TABLE, so the call matches whichever type name the
            // engine reports. '%_db' picks the app's tables by name, and the expected names are
            // upper-case.
            List<String> tables = column(meta.getTables(c.getCatalog(), null, "%_db", new String[] {"TABLE", "BASE TABLE"}), "TABLE_NAME");
            assertTrue(tables.toString(), tables.containsAll(List.of("COMANDAS_DB", "USUARIOS_DB", "PRODUTOS_TEMP_DB", "VENDAS_DB")));
            // The lower-case name comandas_db still finds the table, and its five columns are
            // expected in this order.
            assertEquals(List.of("CODIGO", "DESCRICAO", "ABA", "STATUS", "TIME"),
                column(meta.getColumns(null, null, "comandas_db", "%"), "COLUMN_NAME"));
            assertEquals(List.of("CODIGO"), column(meta.getPrimaryKeys(null, null, "comandas_db"), "COLUMN_NAME"));
            assertTrue(column(meta.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
            assertFalse(column(meta.getIndexInfo(null, null, "comandas_db", true, false), "COLUMN_NAME").isEmpty());
        }
    }

    @Entity(name = "Familia")
    @Table(name = "familias_db")
    public static class Familia {
        @Id
        public String codigo;
        public String descricao;
        public String icone;
    }

    @Test
    public void hibernateReachesTheAppsTablesThroughTheDialect() throws SQLException {
        try (Connection c = connect()) {
            // Writes the row over plain JDBC first, so the Hibernate session has a known row to
            // read.
            c.createStatement().executeUpdate("DELETE FROM familias_db");
            c.createStatement().executeUpdate("INSERT INTO familias_db (codigo, descricao, icone) VALUES ('1', 'Bebidas', 'cerveja.png')");
        }
        Configuration configuration = new Configuration()
            .setProperty("hibernate.connection.driver_class", "com.torvilin.jdbc.advantage.ADSDriver")
            .setProperty("hibernate.connection.url", "jdbc:torvilin:advantage://127.0.0.1:" + PORT + ";catalog=" + StandInServerTest.CATALOG)
            .setProperty("hibernate.connection.username", StandInServerTest.USER)
            .setProperty("hibernate.connection.password", StandInServerTest.PASSWORD)
            .setProperty("hibernate.dialect", "org.hibernate.dialect.ADSDialect")
            .addAnnotatedClass(Familia.class);
        // Both the native SQL query and the HQL query on the entity name Familia are expected to
        // run through the dialect and the driver.
        try (SessionFactory factory = configuration.buildSessionFactory(); Session session = factory.openSession()) {
            assertEquals(List.of("Bebidas"), session.createNativeQuery("SELECT descricao FROM familias_db", String.class).getResultList());
            Familia familia = session.createQuery("from Familia f where f.codigo = :codigo", Familia.class)
                .setParameter("codigo", "1").getSingleResult();
            assertEquals("cerveja.png", familia.icone);
        }
    }
}
