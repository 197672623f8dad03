/*
 * Registers itself with DriverManager when the class loads, and turns a connection URL plus
 * Properties into an open ADSConnection. connect first matches one of two URL prefixes.
 * parseUrlHost then splits the rest into host, catalog and a ';'-separated property list, which
 * parseProperties checks against three parallel tables of names, required flags and allowed
 * values. Once the connection is built, TableType, LockType, CharType and QueryTimeout are applied
 * in that order, and any failure closes the connection before the exception is rethrown.
 * getPropertyInfo reports the same tables to tools.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class ADSDriver implements Driver {
  /**
   * Used when the host text carries no ":port".
   */
  private static final int DEFAULT_PORT = 6262;
  static final int MAJOR_VERSION = 12;
  static final int MINOR_VERSION = 0;
  static final String DRIVER_NAME = "SAP Advantage JDBC Driver";
  static final String VERSION_SUFFIX = ".0.02";
  static final int DEFAULT_ISOLATION = Connection.TRANSACTION_READ_COMMITTED;
  static final int DEFAULT_LOCK_TYPE = ADSConnection.LOCK_TYPE_PROPRIETARY;
  static final String SAP_URL_PREFIX = "jdbc:sap:advantage";
  static final String EXTENDED_URL_PREFIX = "jdbc:torvilin:advantage";
  static {
    // Runs once at class load, so loading the class is enough to make the driver known to
    // DriverManager. A registration failure is swallowed and leaves the driver unregistered.
    try {
      DriverManager.registerDriver(new ADSDriver());
    } catch (SQLException e) {
    } // No Content
  }

  private static String USER_KEY = "user";
  private static String PASSWORD_KEY = "password";
  private static String CATALOG_KEY = "catalog";
  private static String SHOW_DELETED_KEY = "ShowDeleted";
  private static String TABLE_TYPE_KEY = "TableType";
  private static String LOCK_TYPE_KEY = "LockType";
  private static String CHAR_TYPE_KEY = "CharType";
  private static String QUERY_TIMEOUT_KEY = "QueryTimeout";

  /**
   * Read together by index with REQUIRED_PROPERTIES and PROPERTY_CHOICES: only catalog is
   * required, and only ShowDeleted, TableType and LockType have fixed choices. A new property must
   * be added to all three arrays in step.
   */
  private static String[] PROPERTY_NAMES = {
    CATALOG_KEY, USER_KEY, PASSWORD_KEY, SHOW_DELETED_KEY, TABLE_TYPE_KEY,
    LOCK_TYPE_KEY, CHAR_TYPE_KEY, QUERY_TIMEOUT_KEY};
  private static boolean[] REQUIRED_PROPERTIES = {
    true, false, false, false, false, false, false, false};
  private static String[][] PROPERTY_CHOICES = {
    null, null, null, new String[] {"true", "false"},
    new String[] {"adt", "cdx", "ntx", "vfp"},
    new String[] {"proprietary", "compatible"}, null,
    null};

  /**
   * Case-insensitive lookup, so "tabletype" yields index 4. An unknown name throws 5412 and aborts
   * URL parsing.
   */
  private static int getPropertyIndex(String underTest)
      throws SQLException {
    for (int tmpIdx = 0; tmpIdx < PROPERTY_NAMES.length; tmpIdx++) {
      if (underTest.equalsIgnoreCase(PROPERTY_NAMES[tmpIdx]))
        return tmpIdx;
    }
    throw new ADSException("Unknown property: " + underTest, null,
                           5412);
  }

  /**
   * Free-form properties pass through as given. The others must match a choice ignoring case and
   * come back in the table's spelling, so "CDX" becomes "cdx".
   */
  private static String validatePropertyValue(int index, String value)
      throws SQLException {
    if (index >= PROPERTY_CHOICES.length)
      throw new ADSException("", null, 5400);
    if (PROPERTY_CHOICES[index] == null)
      return value;
    for (int tmpIdx = 0; tmpIdx < PROPERTY_CHOICES[index].length; tmpIdx++) {
      if (value.equalsIgnoreCase(PROPERTY_CHOICES[index][tmpIdx])) {
        return PROPERTY_CHOICES[index][tmpIdx];
      }
    }
    throw new ADSException("Invalid property value for property <" +
                           PROPERTY_NAMES[index] + ">",
                           null,
                           5412);
  }

  /**
   * startPosition is the prefix length, so the URL must continue with "://" and at least one more
   * character. Returns the trimmed host text, which may still carry ":port", and writes the
   * catalog and any URL properties into props.
   */
  private static String parseUrlHost(String url, int startPosition,
                                     Properties props) throws SQLException {
    if (url.length() < startPosition + 4 || url.charAt(startPosition) != ':' ||
        url.charAt(startPosition + 1) != '/' || url.charAt(startPosition + 2) !=
        '/')
      throw new ADSException("Invalid URL.", null, 5411);

    //Remove //
    String temp = url.substring(startPosition + 1).trim();
    //May have catalog / properties split
    int splitPosition = temp.indexOf(';');
    // Properties are split off only when ';' is neither the first nor the last character, so a
    // lone trailing ';' stays part of temp. URL properties are set on props and shadow any caller
    // value of the same name.
    if (splitPosition > 0 && splitPosition != temp.length() - 1) {
      String portion = temp.substring(splitPosition + 1).trim();
      temp = temp.substring(0, splitPosition).trim();

      parseProperties(portion, props);
    }

    //Temp should now be of the format "/[/host[:port]]/catalog"
    //Check if host name is absent - case is "///C:/catalog"
    splitPosition = temp.indexOf('/', 2);
    String host;
    // Searching from index 2 skips the leading "//". With no further '/', everything after "//" is
    // host and the catalog comes only from properties: "//srv:6262" gives host "srv:6262".
    if (splitPosition <= 0) {
      host = temp.substring(2);
    }
    else {
      // With no catalog property, the whole of temp, host part included, becomes the catalog:
      // "//srv/C:/d" sets catalog "//srv/C:/d" and host "srv".
      String propertiesCatalog = getPropertyIgnoreCase(props,
                                                       CATALOG_KEY, "");
      if (propertiesCatalog.isEmpty())
        props.setProperty(CATALOG_KEY, temp);
      else {
        // A catalog property is appended to the URL path with exactly one '/' between them. Temp
        // "//srv/share" with "dd.add", temp "//srv/share/" with "/dd.add" and temp "//srv/share"
        // with "/dd.add" all give "//srv/share/dd.add".
        if (propertiesCatalog.charAt(0) == '/') {
          temp = ((temp.charAt(temp.length() - 1) == '/') ?
                  new StringBuffer(temp).append(propertiesCatalog.
              substring(1)) :
                  new StringBuffer(temp).append(propertiesCatalog)).
              toString();
        }
        else {
          temp = (((temp.charAt(temp.length() - 1) != '/') ?
                   new StringBuffer(temp).append("/") :
                   new StringBuffer(temp)).append(propertiesCatalog)).toString();
        }
        props.setProperty("catalog", temp);
      }
      // splitPosition was found before the append, and appending only adds to the end, so it still
      // marks where the host ends.
      host = temp.substring(2, splitPosition);
    }

    return host.trim();
  }

  /**
   * Tries the exact key first, then the first key in propertyNames order that matches ignoring
   * case. Both lookups also see defaults, so keys from the caller's info are found too.
   */
  private static String getPropertyIgnoreCase(Properties properties,
      String key, String defValue) {
    String value = properties.getProperty(key);
    if (value != null)
      return value;
    //else, check for same keys ignoring case
    for (Enumeration propKeys = properties.propertyNames();
         propKeys.hasMoreElements(); ) {
      String nxtKey = (String)propKeys.nextElement();
      if (key.equalsIgnoreCase(nxtKey))
        return properties.getProperty(nxtKey, defValue);
    }
    return defValue;
  }

  /**
   * Walks "name=value" pairs split by ';'. For example, "user=adm; TableType=CDX" stores user=adm
   * and TableType=cdx under the canonical names from PROPERTY_NAMES.
   */
  private static void parseProperties(String propsStr, Properties props)
      throws SQLException {
    String temp = propsStr;
    for (int startPos = 0; startPos < temp.length(); ) {
      //split into property name and value
      int equalsPosition = temp.indexOf('=', startPos);
      // Text with no '=' after the last pair is allowed only if it is blank, so a trailing "; " is
      // accepted but "; junk" throws 5412.
      if (equalsPosition < 0) {
        //No equals found; remaining portion must be blank otherwise
        //bail out
        if (temp.substring(startPos).trim().length() != 0)
          throw new ADSException("Incorrect property format.", null,
                                 5412);
        startPos = temp.length();
        continue;
      }
      //Equals found; i.e.[PROPERTY_NAME=PROPERTY_VALUE]
      int propNameIndex = getPropertyIndex(temp.substring(startPos,
          equalsPosition).trim());
      // An '=' at the very end leaves no value and throws 5412. A value that is empty before a ';'
      // is passed on, and for properties with choices validatePropertyValue rejects it.
      if (equalsPosition == temp.length() - 1)
        throw new ADSException("Incorrect property format.", null,
                               5412);
      int valDelim = temp.indexOf(';', equalsPosition + 1);
      if (valDelim < 0) {
        //Take the rest of the string
        props.setProperty(PROPERTY_NAMES[propNameIndex],
                          validatePropertyValue(propNameIndex,
                                                temp.substring(equalsPosition +
            1).trim()));
        startPos = temp.length();
        continue;
      }
      props.setProperty(PROPERTY_NAMES[propNameIndex],
                        validatePropertyValue(propNameIndex,
                                              temp.substring(equalsPosition +
          1, valDelim).trim()));
      startPos = valDelim + 1;
    }
  }

  /**
   * The character right after the prefix must be ':' unless the URL is exactly the prefix, so a
   * longer word that starts with the prefix does not match. The comparison ignores case.
   */
  boolean startsWithUrlPrefix(String url, String prefix) throws SQLException {
    if (url.length() < prefix.length())
      return false;
    if (url.length() > prefix.length() && url.charAt(prefix.length()) != ':')
      return false;
    if (prefix.equalsIgnoreCase(url.substring(0, prefix.length())))
      return true;
    return false;
  }

  /**
   * Only the prefix is checked; a matching URL can still fail in connect.
   */
  public boolean acceptsURL(String url) throws SQLException {
    if (null == url)
      return false;
    if (startsWithUrlPrefix(url, SAP_URL_PREFIX))
      return true;
    else if (startsWithUrlPrefix(url, EXTENDED_URL_PREFIX))
      return true;
    return false;
  }

  /**
   * Returns null for a URL without a known prefix, as DriverManager expects when it tries each
   * registered driver in turn.
   */
  public Connection connect(String url, Properties info) throws SQLException {
    int prefixLength = getUrlPrefixLength(url);
    if (prefixLength == 0)
      return null;

    Properties propsClone;
    // The caller's info becomes the defaults of a new Properties, so URL properties added by
    // parseUrlHost override it without changing the caller's object.
    if (null == info)
      propsClone = new Properties();
    else
      propsClone = new Properties(info);

    String hostStr = parseUrlHost(url, prefixLength, propsClone);

    int portNumber = DEFAULT_PORT;
    // The first ':' splits host from port: "srv:7000" gives host "srv" and port 7000, and without
    // a ':' DEFAULT_PORT applies. A non-number throws 5411, and so does a negative port.
    int hostColonPosition = hostStr.indexOf(':');
    if (hostColonPosition >= 0) {
      try {
        portNumber = Integer.parseInt(hostStr.substring(hostColonPosition +
            1).
                                      trim());
      }
      catch (NumberFormatException nfe) {
        throw new ADSException("Port number is not a valid integer.", null,
                               5411);
      }
      if (portNumber < 0)
        throw new ADSException("Port number cannot be negative.", null,
                               5411);
      hostStr = hostStr.substring(0, hostColonPosition);
    }

    // new Boolean(String) is true only for "true" ignoring case, so any other text, a misspelling
    // included, means false.
    boolean showDeleted = new Boolean(getPropertyIgnoreCase(propsClone,
        SHOW_DELETED_KEY,
        "false").trim()).
        booleanValue();

    // A missing catalog, user or password defaults to the empty string; the ADSConnection
    // constructor then refuses an empty catalog.
    ADSConnection adsConnection = new ADSConnection(hostStr, portNumber,
        getPropertyIgnoreCase
        (propsClone,
         CATALOG_KEY,
         ""),
        getPropertyIgnoreCase
        (propsClone,
         USER_KEY, ""),
        getPropertyIgnoreCase(
        propsClone, PASSWORD_KEY, ""),
        showDeleted);

    String propertyValue;
    try {

      //TABLE TYPE
      propertyValue = getPropertyIgnoreCase(propsClone, TABLE_TYPE_KEY,
                                            "");
      // Values from info skip parseProperties validation, so the value is checked again here and
      // an unknown one gives 5409.
      if (propertyValue != "") {
        if (propertyValue.trim().equalsIgnoreCase("adt"))
          adsConnection.setTableType(ADSConnection.TABLE_TYPE_ADT);
        else if (propertyValue.trim().equalsIgnoreCase("cdx"))
          adsConnection.setTableType(ADSConnection.TABLE_TYPE_CDX);
        else if (propertyValue.trim().equalsIgnoreCase("ntx"))
          adsConnection.setTableType(ADSConnection.TABLE_TYPE_NTX);
        else if (propertyValue.trim().equalsIgnoreCase("vfp"))
          adsConnection.setTableType(ADSConnection.TABLE_TYPE_VFP);
        else
          throw new ADSException("TableType must be adt, vfp, cdx or ntx.", null,
                                 5409);

      }
    }
    catch (ADSException adsE) {
      // Every failure after the connection exists closes it before rethrowing, so the session is
      // not left open with no owner.
      adsConnection.close();
      throw adsE;
    }
    catch (SQLException sqlE) {
      adsConnection.close();
      throw sqlE;
    }

    //LOCK TYPE
    try {
      propertyValue = getPropertyIgnoreCase(propsClone, LOCK_TYPE_KEY,
                                            "");
      if (propertyValue != "") {
        // As with TableType, an unknown value arriving through info is caught here, with code
        // 5410.
        if (propertyValue.trim().equalsIgnoreCase("proprietary"))
          adsConnection.setLockType(ADSConnection.LOCK_TYPE_PROPRIETARY);
        else if (propertyValue.trim().equalsIgnoreCase("compatible"))
          adsConnection.setLockType(ADSConnection.LOCK_TYPE_COMPATIBLE);
        else
          throw new ADSException("LockType must be proprietary or compatible.",
                                 null,
                                 5410);
      }
    }
    catch (ADSException adsE) {
      adsConnection.close();
      throw adsE;
    }
    catch (SQLException sqlE) {
      adsConnection.close();
      throw sqlE;
    }

//COLLATION
    propertyValue = getPropertyIgnoreCase(propsClone, CHAR_TYPE_KEY, "");
    // Only the "oem" alias is rewritten. Any other text except "ansi" goes to setCollation
    // untrimmed, and if the server refuses it the connection is closed.
    if (propertyValue != "") {
      // Ansi uses the default collation on the server
      if (!propertyValue.trim().equalsIgnoreCase("ansi")){
        // Oem and anything else passed in by the user
        String tmpCollation = propertyValue;
        // Check for alias oem
        if (propertyValue.trim().equalsIgnoreCase("oem"))
          tmpCollation = "default_oem";
        try {
          adsConnection.setCollation(tmpCollation);
        } catch (SQLException sqlE) {
          adsConnection.close();
          throw sqlE;
        }
      }
    }

    //QUERY TIMEOUT
    try{
      propertyValue = getPropertyIgnoreCase(propsClone, QUERY_TIMEOUT_KEY, "");
      // 0 is skipped because the connection already starts at 0, and negative values are passed on
      // unchecked. A non-integer throws 5421.
      if (propertyValue != "") {
        int queryTimeout;
        try{
          queryTimeout = Integer.parseInt(propertyValue.trim());
        }catch (NumberFormatException e){
          throw new ADSException("SQL Timeout is not a valid integer.", null,
                                 5421);
        }
        if(queryTimeout != 0)
          adsConnection.setQueryTimeout(queryTimeout);
      }
    } catch (SQLException sqlE) {
      adsConnection.close();
      throw sqlE;
    }

    return adsConnection;
  }

  public int getMajorVersion() {
    return MAJOR_VERSION;
  }

  public int getMinorVersion() {
    return MINOR_VERSION;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws
      SQLException {
    if (!acceptsURL(url))
      return null;

    // Builds fresh DriverPropertyInfo objects with new choice arrays on every call, so callers
    // cannot alter the static tables. url and info serve only for the acceptance check, and no
    // current value is filled in.
    DriverPropertyInfo[] tmpOut = new DriverPropertyInfo[PROPERTY_NAMES.length];

    for (int tmpIdx = 0; tmpIdx < PROPERTY_NAMES.length; tmpIdx++) {
      tmpOut[tmpIdx] = new DriverPropertyInfo(PROPERTY_NAMES[tmpIdx], null);
      tmpOut[tmpIdx].required = REQUIRED_PROPERTIES[tmpIdx];

      if (PROPERTY_CHOICES[tmpIdx] != null) {
        tmpOut[tmpIdx].choices = new String[PROPERTY_CHOICES[tmpIdx].length];
        for (int tmpJdx = 0; tmpJdx < PROPERTY_CHOICES[tmpIdx].length; tmpJdx++) {
          tmpOut[tmpIdx].choices[tmpJdx] = new String(PROPERTY_CHOICES[tmpIdx][
              tmpJdx]);
        }
      }
    }

    return tmpOut;
  }


  /**
   * This function will return 0 if the URL is invalid-no protocol name match.
   * If the URL is valid then it will return the length of the mandatory portion
   * of the URL.
   *
   * @return int
   * @param url String
   */

  int getUrlPrefixLength(String url) throws SQLException {

    // Checks the prefixes in the same order as acceptsURL. The length returned is where
    // parseUrlHost expects the ':' that starts "://".
    if (null == url)
      return 0;

    if ((startsWithUrlPrefix(url, SAP_URL_PREFIX)))
      return SAP_URL_PREFIX.length();
    else if ((startsWithUrlPrefix(url, EXTENDED_URL_PREFIX)))
      return EXTENDED_URL_PREFIX.length();
    return 0;
  }

  /**
   * Returns true unconditionally.
   */
  public boolean jdbcCompliant() {
    return true;
  }

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // No parent logger is offered.
        throw new SQLFeatureNotSupportedException();
    }
}
