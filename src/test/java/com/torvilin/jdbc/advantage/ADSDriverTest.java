/*
 * Checks how the JDBC driver registers and validates input without a live server. Both URL
 * prefixes and both driver class names are expected to resolve to ADSDriver through DriverManager.
 * Bad URLs and bad properties are expected to fail in connect with specific error codes. The code
 * helper turns a connect call into its SQLException error code and fails the test if connect
 * returns.
 */
package com.torvilin.jdbc.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.Test;

/** The driver as DriverManager finds it, without a server. */
public class ADSDriverTest {

    @Test
    public void bothUrlPrefixesAndClassNamesReachTheDriver() throws Exception {
        // Loads both class names so that getDriver below finds a driver for each prefix.
        Class.forName("com.sap.jdbc.advantage.ADSDriver");
        Class.forName("com.torvilin.jdbc.advantage.ADSDriver");
        Driver torvilin = DriverManager.getDriver("jdbc:torvilin:advantage://127.0.0.1:6262;catalog=C:\\dados\\comandas_ca.add");
        Driver sap = DriverManager.getDriver("jdbc:sap:advantage://127.0.0.1:6262;catalog=C:\\dados\\comandas_ca.add");
        assertTrue(torvilin instanceof ADSDriver);
        assertTrue(sap instanceof ADSDriver);
        // catalog is expected to be the first property info, and required.
        DriverPropertyInfo[] info = sap.getPropertyInfo("jdbc:sap:advantage://h:6262", new Properties());
        assertEquals("catalog", info[0].name);
        assertTrue(info[0].required);
    }

    @Test
    public void badPropertiesAreRefusedWithTheirCode() {
        String url = "jdbc:torvilin:advantage://127.0.0.1:1;catalog=C:\\dados\\comandas_ca.add;";
        // An unknown value and an unknown key both give 5412, and a URL without '//' gives 5411.
        assertEquals(5412, code(url + "LockType=sometimes"));
        assertEquals(5412, code(url + "Color=blue"));
        assertEquals(5411, code("jdbc:torvilin:advantage:127.0.0.1"));
    }

    /** A catalog in the URL's path beside an empty one in the caller's properties gets to the server. */
    @Test
    public void anEmptyCatalogPropertyLeavesThePathsCatalog() throws Exception {
        Properties properties = new Properties();
        properties.load(new StringReader("catalog=\n"));
        // Here the catalog comes from the URL path /C:/dados, and the empty property must not
        // replace it. Nothing is expected to answer on port 1, so the expected code differs from
        // those of the bad-URL and bad-property cases.
        assertEquals(5401, code("jdbc:torvilin:advantage://127.0.0.1:1/C:/dados", properties));
    }

    private static int code(String url) {
        return code(url, new Properties());
    }

    private static int code(String url, Properties properties) {
        try {
            new ADSDriver().connect(url, properties);
        } catch (SQLException e) {
            return e.getErrorCode();
        }
        fail("connect accepted " + url);
        return 0;
    }
}
