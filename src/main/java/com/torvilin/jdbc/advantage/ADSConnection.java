/*
 * Wraps one ServerRequest session as a JDBC connection. The constructor validates and normalizes
 * the catalog path, opens the session, and marks the object open only once that succeeds.
 * Statements created here are kept in a list so that close can close them before ending the
 * session. Every transaction change goes through executeTransactionCommand: codes 1 to 3 pick a
 * commit mode, and 4 and 5 commit and roll back. commitMode, which starts at 3, decides whether
 * commit and rollback reach the server at all. Table type, lock type and show-deleted settings are
 * only stored here and exposed through package-private getters.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * JDBC connection over a ServerRequest session. Almost every public operation calls checkOpen
 * first, so use after close fails with SQLState 08002. The autoCommit, transactionIsolation and
 * commitMode fields change only after the server has accepted the matching command.
 */
public final class ADSConnection implements java.sql.Connection {
  /**
   * Starts true, so an object built with the no-argument constructor stays unusable; only the full
   * constructor clears it, and it does so as its last step after the session is open.
   */
  private boolean closed = true;
  private ServerRequest nativeConnection = null;
  /**
   * Holds every statement made by createStatement, prepareStatement and prepareCall, so that close
   * can close them; removeStatement drops one by identity.
   */
  private ArrayList statements = null;
  private SQLWarning warnings = null;

  /**
   * autoCommit true, TRANSACTION_NONE and commitMode 3 form the starting state; setAutoCommit and
   * setTransactionIsolation keep the three in step after each accepted command.
   */
  private boolean autoCommit = true;
  private int transactionIsolation = Connection.TRANSACTION_NONE;
  private int commitMode = 3; // 1 = auto commit, 2 = manual commit, 3 = none

  private int lockType = 1; // LOCK_TYPE_PROPRIETARY
  private int tableType = 3; // TABLE_TYPE_ADT
  private boolean showDeleted = false;
  private boolean readOnly = false;
  private String catalog = null;

  /**
   * Connection-wide timeout, 0 unless connect sets it from the QueryTimeout property;
   * setQueryTimeout stores any int without checking that the connection is open.
   */
  private int queryTimeout;

  /**
   * The only values setTableType accepts; any other int is rejected with code 5400.
   */
  static final int TABLE_TYPE_NTX = 1;
  static final int TABLE_TYPE_CDX = 2;
  static final int TABLE_TYPE_ADT = 3;
  static final int TABLE_TYPE_VFP = 4;
  /**
   * The only values setLockType accepts.
   */
  static final int LOCK_TYPE_PROPRIETARY = 1;
  static final int LOCK_TYPE_COMPATIBLE = 0;
  static final int ISOLATION_READ_COMMITTED = Connection.TRANSACTION_READ_COMMITTED;

  static final int TRANSACTION_AUTOCOMMIT = 1;

  public ADSConnection() {
    statements = new ArrayList(8);
    queryTimeout = 0;
  }

  /**
   * The catalog must have at least three characters after trimming, so "  C:\d " becomes "C:\d".
   * The trimmed text is kept in catalog, while a normalized copy goes to the server.
   */
  public ADSConnection(String host, int port, String catalogName, String user,
                       String password, boolean showDeleted) throws SQLException {
    this();

    if (null == catalogName) {
      throw new ADSException("The catalog must be a valid drive letter or UNC path.", null, 5424);
    }
    catalogName = catalogName.trim();
    if (catalogName.length() < 3) {
      String catalogStr = catalogName.length() == 0 ? "<Empty String>" : catalogName;
      throw new ADSException("The catalog is not a valid drive letter or UNC path: " +
                             catalogStr, null, 5424);
    }
    catalog = new String(catalogName);
    // Backslashes become forward slashes, so the UNC and drive-letter checks below need to test
    // only '/'.
    String normalizedCatalogPath = catalogName.replace('\\', '/');
    // Remove double slashes
    for (int firstDoubleSlash = normalizedCatalogPath.indexOf("//", 2); firstDoubleSlash !=
        -1; firstDoubleSlash = normalizedCatalogPath.indexOf("//",
        firstDoubleSlash)) {
      // The search starts at index 2 so that the leading "//" of a UNC path survives. It resumes
      // at the same index after each removal, so runs collapse fully: "//srv///d" becomes
      // "//srv//d", then "//srv/d". Removals need two characters at index 2 or later, so the path
      // keeps at least three characters and charAt(2) below stays in range.
      normalizedCatalogPath = normalizedCatalogPath.substring(0,
          firstDoubleSlash) +
          normalizedCatalogPath.substring(firstDoubleSlash + 1);
    }
    // A leading '/' means UNC: the second character must also be '/' and the third must not, so
    // "//srv/d" passes and "/d" fails. Otherwise the path must start like "C:/" and is turned back
    // to backslashes, giving "C:\d". A UNC path keeps its forward slashes.
    if ('/' == normalizedCatalogPath.charAt(0)) {
      // Verify UNC
      if ('/' != normalizedCatalogPath.charAt(1) ||
          '/' == normalizedCatalogPath.charAt(2)) {
        throw new ADSException("The catalog is not a valid UNC path: " +
                               normalizedCatalogPath, null,
                               5424);
      }
    } else if (normalizedCatalogPath.charAt(1) != ':' ||
               normalizedCatalogPath.charAt(2) != '/') {
      throw new ADSException("The catalog is not a valid drive letter or UNC path: " +
                             normalizedCatalogPath, null, 5424);
    } else {
      normalizedCatalogPath = normalizedCatalogPath.replace('/', '\\');
    }
    // The session is opened with the normalized path and showDeleted; every other argument is the
    // same fixed value for each connection.
    nativeConnection = new ServerRequest(host, port, normalizedCatalogPath,
                                       user, password, showDeleted, true,
                                       1900,
                                       Connection.TRANSACTION_READ_COMMITTED,
                                       0);

    // verify server found data dictionary file
    if (!nativeConnection.isEncrypted() && (normalizedCatalogPath.endsWith(
        ".add") || normalizedCatalogPath.endsWith(".ADD"))) {
      // Only a catalog ending in ".add" or ".ADD" is checked here. The session is closed and
      // dropped by hand because closed is still true, and close() would return without touching
      // it.
      nativeConnection.closeConnection();
      nativeConnection = null;
      throw new ADSException("The given data dictionary file was not found by the server.", null, 5422);
    }
    this.showDeleted = showDeleted;
    // Set last, so any earlier throw leaves the object closed.
    closed = false;
  }


  /**
   * Sends one fixed-layout transaction request that carries commandType, then reads back a single
   * int. Any nonzero reply becomes an ADSException whose code is that reply. Codes used: 1, 2 and
   * 3 from the commit-mode setters, 4 for commit, 5 for rollback.
   */
  private synchronized void executeTransactionCommand(short commandType,
      String errorMessage) throws SQLException {
    checkOpen();
    nativeConnection.writeRequestCode(9);
    nativeConnection.writeByte(ServerRequest.OPCODE_TRANSACTION);
    nativeConnection.writeShort((short)0);
    nativeConnection.writeShort(commandType);
    nativeConnection.writeIntField(0);

    nativeConnection.sendRequest(false);

    int rc = nativeConnection.readInt();
    if (0 != rc)
      throw new ADSException(errorMessage, null, rc);
  }

  private void checkOpen() throws SQLException {
    if (closed)
      throw new ADSException("The connection is not open.", "08002", 5407);
  }


  /**
   * Gives the statement classes access to the session; once closed, the field is null and this
   * throws 08002 instead.
   */
  ServerRequest getNativeConnection() throws SQLException {
    checkOpen();
    return nativeConnection;
  }

  /**
   * The value is validated before checkOpen, so an invalid type on a closed connection reports
   * 5400 rather than 08002. Only the field changes; nothing is sent to the server.
   */
  synchronized void setTableType(int tableType) throws SQLException {
    if (tableType != TABLE_TYPE_NTX && tableType != TABLE_TYPE_CDX && tableType != TABLE_TYPE_ADT && tableType !=
        TABLE_TYPE_VFP)
      throw new ADSException("Invalid table type.", null, 5400);
    checkOpen();
    this.tableType = tableType;
  }

  /**
   * Runs through a registered prepared statement, so it requires an open connection. The
   * statement is closed whether or not execute succeeds.
   */
  synchronized void setCollation(String collation) throws SQLException {
    // Goes through the public prepareStatement, so the temporary statement is also added to the
    // statements list and the call needs an open connection.
    PreparedStatement tmpPSt =
        prepareStatement("SET ::conn.collation = ?; SET ::stmt.collation = 'default'",
        ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY);
    try {
      tmpPSt.setString(1, collation);

      tmpPSt.execute();
    } finally {
      tmpPSt.close();
    }
  }

  /**
   * Compares by identity and removes at most the first match. An unknown statement is ignored, but
   * a closed connection still throws 08002.
   */
  synchronized void removeStatement(java.sql.Statement toRemove) throws
      SQLException {
    checkOpen();
    for (Iterator iter = statements.iterator(); iter.hasNext(); ) {
      java.sql.Statement statement = (java.sql.Statement)iter.next();
      if (statement == toRemove) {
        iter.remove();
        break;
      }
    }
  }

  synchronized void setShowDeleted(boolean showDel) throws SQLException {
    checkOpen();
    showDeleted = showDel;
  }

  public synchronized void clearWarnings() throws SQLException {
    checkOpen();
    warnings = null;
  }

  /**
   * A second call, or a call on an object whose session is null, returns quietly.
   */
  public synchronized void close() throws SQLException {
    if (closed)
      return;
    if (nativeConnection == null)
      return;
    // Each entry is taken off the list through the iterator before its close() runs, so the list
    // no longer holds it while it closes.
    for (Iterator iter = statements.iterator(); iter.hasNext(); ) {
      java.sql.Statement statement = (java.sql.Statement)iter.next();
      if (statement != null) {
        iter.remove();
        statement.close();
      }
    }
    // Reached only after every tracked statement is closed. If a statement's close throws, the
    // loop stops, and the session and closed flag stay as they were.
    nativeConnection.closeConnection();
    nativeConnection = null;
    closed = true;
  }


  /**
   * Outside manual mode (commitMode 1 or 3) this returns without contacting the server.
   */
  public synchronized void commit() throws SQLException {
    checkOpen();
    // only in manual commit mode
    if (commitMode != 2)
      return;
    executeTransactionCommand((short)4, "Commit failed.");
  }


  public synchronized java.sql.Statement createStatement() throws SQLException {
    return createStatement(1005, 1008);
  }

  public synchronized java.sql.Statement createStatement(int resultSetType,
      int resultSetConcurrency) throws
      SQLException {
    checkOpen();
    ADSStatement statement = new ADSStatement(this, resultSetType,
        resultSetConcurrency);
    // The statement is registered only after construction succeeds, so a failing constructor
    // leaves nothing in the list to close.
    statements.add(statement);
    return statement;
  }

  boolean isShowDeleted() {
    return showDeleted;
  }

  /**
   * Closes a connection that was never closed, discarding any SQLException because no caller is
   * there to receive it.
   */
  @SuppressWarnings("FinalizeDoesntCallSuperFinalize")
  protected void finalize() {
    synchronized (this) {
      try {
        close();
      } catch (SQLException e) {
      } // No Content
    }
  }

  int getTableType() {
    return tableType;
  }

  /**
   * Neither synchronized nor checked for open, so it returns the last accepted value even after
   * close.
   */
  public boolean getAutoCommit() throws SQLException {
    return autoCommit;
  }

  /**
   * Returns null instead of the stored catalog field; the call only reports 08002 on a closed
   * connection.
   */
  public synchronized String getCatalog() throws SQLException {
    checkOpen();
    return null;
  }

  /**
   * Reads the first row of System.JDBCMetaData plus the current user name; fetch size 1 is enough
   * because only that row is used. An empty result raises 5400. The row's column array goes to
   * ADSDatabaseMetaData, and the result set and statement are closed before returning.
   */
  public synchronized DatabaseMetaData getMetaData() throws SQLException {
    Statement vSt = createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                    ResultSet.CONCUR_READ_ONLY);
    ADSResultSet vRs = (ADSResultSet)vSt.executeQuery("SELECT j.*, User As getUserName "+
                                  "FROM System.JDBCMetaData j");
    vRs.setFetchSize(1);
    boolean vResult = vRs.first();
    if (!vResult)
      throw new ADSException("", null, 5400);

    Column[] vMetaDataInfo = vRs.getColumns();

    vRs.close();
    vSt.close();
    return new ADSDatabaseMetaData(this, vMetaDataInfo);
  }

  public int getQueryTimeout() throws SQLException {
    return queryTimeout;
  }


  /**
   * Reflects only what setAutoCommit and setTransactionIsolation last stored; it starts as
   * TRANSACTION_NONE.
   */
  public int getTransactionIsolation() throws SQLException {
    return transactionIsolation;
  }

  public synchronized Map getTypeMap() throws SQLException {
    throw new ADSException("Connection.getTypeMap is not supported.",
                           "0A000", 5418);
  }

  public SQLWarning getWarnings() throws SQLException {
    return warnings;
  }

  synchronized String getEndpoint() throws SQLException {
    checkOpen();
    return nativeConnection.getEndpoint();
  }

  /**
   * Same order as setTableType: validation comes before checkOpen, and only the field changes.
   */
  synchronized void setLockType(int lockType) throws SQLException {
    if (lockType != LOCK_TYPE_PROPRIETARY &&
        lockType != LOCK_TYPE_COMPATIBLE)
      throw new ADSException("Invalid lock type.", null, 5400);
    checkOpen();
    this.lockType = lockType;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public boolean isReadOnly() throws SQLException {
    return readOnly;
  }


  /**
   * Returns the SQL unchanged; no escape translation is done.
   */
  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  int getLockType() {
    return this.lockType;
  }

  public synchronized CallableStatement prepareCall(String sql) throws
      SQLException {
    return prepareCall(sql, 1005, 1008);
  }

  public synchronized CallableStatement prepareCall(String sql,
      int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    ADSCallableStatement statement = new ADSCallableStatement(this, sql,
        resultSetType,
        resultSetConcurrency);
    statements.add(statement);
    return statement;
  }

  public synchronized PreparedStatement prepareStatement(String sql) throws
      SQLException {
    return prepareStatement(sql, 1005,
                            1008);
  }

  public synchronized PreparedStatement prepareStatement(String sql,
      int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    // Null or empty SQL is refused with 5447 before anything is built, so no statement gets
    // registered.
    if (null == sql || sql.length() == 0)
      throw new ADSException("There is no SQL statement.", null, 5447);
    ADSPreparedStatement statement = new ADSPreparedStatement(this, sql,
        resultSetType,
        resultSetConcurrency);

    statements.add(statement);
    return statement;
  }


  /**
   * Like commit: outside commitMode 2 nothing is sent.
   */
  public synchronized void rollback() throws SQLException {
    checkOpen();
    // only in manual commit mode
    if (commitMode != 2)
      return;
    executeTransactionCommand((short)5, "Rollback failed.");
  }


  public synchronized void setAutoCommit(boolean autoCommit) throws
      SQLException {
    checkOpen();

    // true maps to command 1 and false to 2. On a new connection (commitMode 3),
    // setAutoCommit(true) still sends command 1, because 1 differs from 3.
    int newCommitMode =
        autoCommit ? 1 : 2;

    if (newCommitMode == commitMode)
      return;

    executeTransactionCommand((short)newCommitMode, "setAutoCommit failed.");

    commitMode = newCommitMode;
    this.autoCommit = autoCommit;
    // Any accepted switch also sets isolation to READ_COMMITTED, the level that
    // setTransactionIsolation maps to commands 1 and 2.
    transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
  }


  /**
   * Always throws 5415; the catalog is fixed by the constructor.
   */
  public void setCatalog(String catalog) throws SQLException {
    throw new ADSException("Cannot change catalog.", null,
                           5415);
  }

  public synchronized void setQueryTimeout(int queryTimeout) throws
      SQLException {
    this.queryTimeout = queryTimeout;
  }

  public synchronized  void setReadOnly(boolean readOnly) throws SQLException {
    checkOpen();
    // Only recorded in the field; no command is sent to the server.
    this.readOnly = readOnly;
  }

  public synchronized void setTransactionIsolation(int level) throws
      SQLException {
    checkOpen();
    // Defaults to command 1, the auto-commit mode.
    int newCommitLevel = 1;

    // READ_UNCOMMITTED is raised to READ_COMMITTED before the equality test, so asking for it
    // while already at READ_COMMITTED sends nothing.
    if (level == Connection.TRANSACTION_READ_UNCOMMITTED)
      level = Connection.TRANSACTION_READ_COMMITTED;
    if (transactionIsolation == level)
      return;
    if (level != Connection.TRANSACTION_NONE &&
        level != Connection.TRANSACTION_READ_COMMITTED) {
      throw new ADSException(
          "Transaction isolation level not supported.", null, 5413);
    }

    // NONE selects command 3; READ_COMMITTED selects 2 when autoCommit is false and 1 otherwise.
    // For example, after setAutoCommit(false), asking for TRANSACTION_NONE sends 3 and sets
    // commitMode 3 while autoCommit stays false, so commit and rollback then return without a
    // request.
    if (level == Connection.TRANSACTION_NONE) {
      newCommitLevel = 3;
    } else {
      if (!autoCommit)
        newCommitLevel = 2;
    }

    executeTransactionCommand((short)newCommitLevel, "setTransactionIsolation failed.");

    transactionIsolation = level;
    commitMode = newCommitLevel;
  }


  public synchronized void setTypeMap(Map map) throws SQLException {
    throw new ADSException("Connection.setTypeMap is not supported.",
                           "0A000", 5418);
  }

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // Ignores the executor and closes on the calling thread; a connection that is already
        // closed is left alone.
        if (!isClosed())
            close();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * setHoldability throws for anything but CLOSE_CURSORS_AT_COMMIT, so an unsupported
     * holdability fails before any statement is created.
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        setHoldability(resultSetHoldability);
        return createStatement(resultSetType, resultSetConcurrency);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Returns a new empty Properties on every call.
     */
    public java.util.Properties getClientInfo() throws SQLException {
        return new java.util.Properties();
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public String getSchema() throws SQLException {
        return null;
    }

    /**
     * Ignores timeout and makes no server round trip; only the closed flag is consulted.
     */
    public boolean isValid(int timeout) throws SQLException {
        return !isClosed();
    }

    /**
     * True when this object is an instance of iface, for example Connection.class or
     * ADSConnection.class.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        setHoldability(resultSetHoldability);
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS is accepted, and it falls back to the plain prepareStatement.
        if (autoGeneratedKeys != java.sql.Statement.NO_GENERATED_KEYS)
            throw new SQLFeatureNotSupportedException();
        return prepareStatement(sql);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        setHoldability(resultSetHoldability);
        return prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Always throws, so client info can never be stored.
     */
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException();
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException();
    }

    public void setHoldability(int holdability) throws SQLException {
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw new SQLFeatureNotSupportedException();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSchema(String schema) throws SQLException {
        // no schemas: the request is ignored, as JDBC asks
    }

    /**
     * Returns this connection cast to iface when isWrapperFor agrees; otherwise throws
     * SQLFeatureNotSupportedException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException();
    }
}
