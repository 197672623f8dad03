/*
 * Answers the JDBC DatabaseMetaData questions for one connection from two sources. The first is a
 * one-row set of metadata columns handed in at construction, each found by the name of the
 * interface method it answers. The second is server stored procedures run through the connection,
 * which return catalog-style result sets. Scalar getters go through findColumnIndex, which builds
 * a case-insensitive name-to-position map on first use, then read row 0 through readFlag,
 * readIntValue or readColumnString. Result-set getters build an EXECUTE PROCEDURE call with
 * quoteLiteral-escaped arguments and pass it to runQuery. After release(), any call that reaches
 * checkOpen throws, while methods that return constants keep working.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Holds no open statements between calls: each procedure-backed method opens its own statement,
 * and the scalar answers come from the in-memory columns, except the memo-typed ones, which need a
 * short query of their own.
 */
final public class ADSDatabaseMetaData implements DatabaseMetaData {

	/**
	 * Used to create statements for procedure calls and memo reads and to build the URL;
	 * getConnection returns it without calling checkOpen, so it is still handed out after
	 * release().
	 */
	private ADSConnection connection;
	/**
	 * Single-row metadata whose column names match the DatabaseMetaData method names; every read
	 * uses row 0, and null marks this object as released.
	 */
	private Column[] columns;
	/**
	 * Upper-cased column name to array position, built on the first findColumnIndex call and
	 * dropped by release() so it cannot outlive the columns it indexes.
	 */
	private TreeMap nameIndex = null;

	ADSDatabaseMetaData(ADSConnection connection, Column[] columns)
			throws ADSException {
		this.connection = connection;
		this.columns = columns;
		// Both fields are assigned first, then a null argument makes the constructor throw with
		// code 5400, so no usable instance ever exists without both a connection and columns.
		if (connection == null || columns == null) {
			this.columns = null;
			throw new ADSException("", null, 5400);
		}
	}

	/**
	 * Returns the text of one metadata column; index must come from findColumnIndex, and the
	 * result may be null when the stored value is empty or null.
	 */
	private String readColumnString(int index) throws SQLException {

		checkOpen();
		Statement stmt;
		ResultSet rs;
		String val;

		// columns of type 5 are read with a separate query; 0 marks NULL
		if (columns[index].getType() == ADSStmt.ADS_MEMO) {
			// A fixed length of 0 in row 0 means there is no value, so null is returned without a
			// round trip to the server.
			if (columns[index].getFixedLength(0) == 0)
				return null;
			// Forward-only, read-only is enough here because the query is read once from its first
			// row and then discarded.
			stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			try {
				// The column's own name is used as the select-list expression against
				// System.JDBCMetaData, so the name in columns must match a column of that table;
				// first() moves to the only row needed.
				rs = (ADSResultSet) stmt.executeQuery("SELECT "
						+ columns[index].getName()
						+ " FROM System.JDBCMetaData");
				rs.first();
				val = rs.getString(1);
				rs.close();
			} finally {
				stmt.close();
			}
		} else {
			// Non-memo columns already hold their value in memory, so row 0 is read directly with
			// no query.
			val = columns[index].getString(0);
		}
		return val;
	}
	
	/**
	 * Turns a Java string into an SQL literal for the procedure calls: single quotes are doubled
	 * and the whole is wrapped, so O'Brien becomes 'O''Brien'. A null argument becomes the bare
	 * keyword NULL, so the procedure receives SQL NULL rather than the text NULL.
	 */
	private String quoteLiteral(String s) {

		if (s == null)
			return "NULL";
		else
			return new StringBuffer("'").append(s.replace("'", "''")).append("'").toString();
	}
	
	/**
	 * Every server-facing or column-reading path calls this first, so use after release() fails
	 * with code 5441 instead of a NullPointerException on columns.
	 */
	private void checkOpen() throws SQLException {
		
		if (columns == null)
			throw new ADSException("", null, 5441);
	}
	
	/**
	 * Runs one procedure call and returns its result set to the caller, who owns it.
	 * markCloseOnCompletion makes the statement close when that result set closes, so callers
	 * never hold the statement. Scroll-insensitive lets supportsConvert and
	 * supportsTransactionIsolationLevel call first().
	 */
	private java.sql.ResultSet runQuery(String q) throws SQLException {

		checkOpen();
		
		ADSStatement qry = (ADSStatement) this.connection.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		qry.markCloseOnCompletion();
		return qry.executeQuery(q);
	}

	/**
	 * Maps a missing boolean value to false, so a null column answers every supports or stores
	 * question in the negative.
	 */
	private boolean readFlag(int index) throws SQLException {

		checkOpen();
		TypedValue val = columns[index].getBoolean(0);
		if (val == null)
			return false;
		else
			return val.booleanValue;
	}
	
	/**
	 * Maps a missing int value to 0; for the getMax methods that means the JDBC answer of no known
	 * limit.
	 */
	private int readIntValue(int index) throws SQLException {

		checkOpen();
		TypedValue val = columns[index].getInt(0);
		if (val == null)
			return 0;
		else
			return val.intValue;
	}
	
	/**
	 * Finds a column by name, ignoring case, because both the stored names and the requested name
	 * are upper-cased before the map is used; getMaxRowSize and GETMAXROWSIZE reach the same
	 * entry.
	 */
	private int findColumnIndex(String colName) throws SQLException {

		checkOpen();
		// The map is built once per instance from the current columns array; release() nulls it
		// together with columns so a later lookup cannot use stale positions.
		if (nameIndex == null) {
			nameIndex = new TreeMap(new StringComparator());
			for (int i = 0; i < columns.length; i++)
				nameIndex.put(columns[i].getName().toUpperCase(), new Integer(
						i));
		}
		Integer ind = (Integer) nameIndex.get(colName.toUpperCase());
		// An unknown name is reported as an ADSException whose message is the name followed by "
		// not found.", rather than a default answer.
		if (ind == null)
			throw new ADSException(new StringBuffer().append(colName).append(
					" not found.").toString(), null, 5400);
		else
			return ind.intValue();
	}



	/**
	 * Each flag method looks up the column named after itself and reads it through readFlag, so a
	 * null stored value reports false.
	 */
	final public boolean allProceduresAreCallable() throws SQLException {
		return readFlag(findColumnIndex("allProceduresAreCallable"));
	}

	final public boolean allTablesAreSelectable() throws SQLException {
		return readFlag(findColumnIndex("allTablesAreSelectable"));
	}

	final public boolean dataDefinitionCausesTransactionCommit()
			throws SQLException {
		return readFlag(findColumnIndex("dataDefinitionCausesTransactionCommit"));
	}

	final public boolean dataDefinitionIgnoredInTransactions()
			throws SQLException {
		return readFlag(findColumnIndex("dataDefinitionIgnoredInTransactions"));
	}

	/**
	 * Answered without the server or checkOpen: true only for TYPE_SCROLL_SENSITIVE, false for
	 * forward-only, scroll-insensitive and any other value, so it still works after release().
	 */
	final public boolean deletesAreDetected(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return readFlag(findColumnIndex("doesMaxRowSizeIncludeBlobs"));
	}

	/**
	 * Passes scope as a bare integer and nullableFlag as the keyword TRUE or FALSE. For a null
	 * catalog, null schema, table orders, scope 1 and true, the call is EXECUTE PROCEDURE
	 * sp_getBestRowIdentifier( NULL, NULL, 'orders',1, TRUE ).
	 */
	final public ResultSet getBestRowIdentifier(String catalog, String schema,
			String table, int scope, boolean nullableFlag) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getBestRowIdentifier( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(",")
				.append(Integer.toString(scope)).append(", ")
				.append((nullableFlag ? "TRUE" : "FALSE")).append(" )").toString());
	}

	/**
	 * String properties go through readColumnString, so memo-typed values cost one extra query
	 * each time and may come back null.
	 */
	final public String getCatalogSeparator() throws SQLException {
		return readColumnString(findColumnIndex("getCatalogSeparator"));
	}

	final public String getCatalogTerm() throws SQLException {
		return readColumnString(findColumnIndex("getCatalogTerm"));
	}

	/**
	 * Takes no filter, so the procedure is called with an empty argument list.
	 */
	final public java.sql.ResultSet getCatalogs() throws SQLException {

		return runQuery("EXECUTE PROCEDURE sp_getCatalogs() ");
	}

	/**
	 * All four arguments are quoted; a null pattern reaches the procedure as SQL NULL.
	 */
	final public java.sql.ResultSet getColumnPrivileges(String catalog,
			String schema, String table, String columnPattern)
			throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getColumnPrivileges( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(",")
				.append(quoteLiteral(columnPattern)).append(" )").toString());
	}

	final public ResultSet getColumns(String catalog, String schemaPattern,
			String tablePattern, String columnPattern) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getColumns( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(tablePattern)).append(",")
				.append(quoteLiteral(columnPattern)).append(" )").toString());
	}

	/**
	 * No checkOpen here, unlike the metadata readers.
	 */
	final public java.sql.Connection getConnection() throws SQLException {

		return connection;
	}

	final public ResultSet getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable,
			String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		// The six arguments go in the order the interface declares them, the three primary-key
		// names followed by the three foreign-key names, each quoted or NULL.
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getCrossReference( ")
				.append(quoteLiteral(primaryCatalog)).append(", ")
				.append(quoteLiteral(primarySchema)).append(", ")
				.append(quoteLiteral(primaryTable)).append(", ")
				.append(quoteLiteral(foreignCatalog)).append(", ")
				.append(quoteLiteral(foreignSchema)).append(", ")
				.append(quoteLiteral(foreignTable)).append(" )").toString());
	}

	/**
	 * Takes the text before the first dot of the stored product version: "3.4" gives 3. No tokens
	 * or a non-numeric first token leaves the default 0, since the NumberFormatException is
	 * swallowed.
	 */
	final public int getDatabaseMajorVersion() throws SQLException {
		int rc = 0;
		StringTokenizer parser = new StringTokenizer(readColumnString(
				findColumnIndex("getDatabaseProductVersion")), ".");
		try {
			if (!parser.hasMoreTokens())
				return rc;
			rc = Integer.parseInt(parser.nextToken());
		} catch (NumberFormatException exc) {
		};
		return rc;
	}

	/**
	 * Reads the same version string as getDatabaseMajorVersion but parses the second dot-separated
	 * token: "3.4" gives 4, and "3" alone has no second token, so 0 is returned.
	 */
	final public int getDatabaseMinorVersion() throws SQLException {
		int rc = 0;
		StringTokenizer parser = new StringTokenizer(readColumnString(
				findColumnIndex("getDatabaseProductVersion")), ".");
		// skip the major version
		if (parser.hasMoreTokens())
			parser.nextToken();
		try {
			if (!parser.hasMoreTokens())
				return rc;
			rc = Integer.parseInt(parser.nextToken());
		} catch (NumberFormatException exc) {
		};
		return rc;
	}

	/**
	 * Both product strings come from stored columns, so they describe the server and not this
	 * driver.
	 */
	final public String getDatabaseProductName() throws SQLException {
		return readColumnString(findColumnIndex("getDatabaseProductName"));
	}

	final public String getDatabaseProductVersion() throws SQLException {
		return readColumnString(findColumnIndex("getDatabaseProductVersion"));
	}

	/**
	 * Returned as stored, so a null value reports 0, which equals Connection.TRANSACTION_NONE.
	 */
	final public int getDefaultTransactionIsolation() throws SQLException {
		return readIntValue(findColumnIndex("getDefaultTransactionIsolation"));
	}

	/**
	 * The driver version numbers are constants and do not depend on the server; getDriverVersion
	 * repeats the same 12 and 0.
	 */
	final public int getDriverMajorVersion() {
		return 12;
	}

	final public int getDriverMinorVersion() {
		return 0;
	}

	/**
	 * Returned without checkOpen, so it answers even after release().
	 */
	final public String getDriverName() throws SQLException {
		return "Example Advantage JDBC Driver";
	}

	/**
	 * Assembles 12, a dot, 0 and the fixed suffix .0.02 into 12.0.0.02.
	 */
	final public String getDriverVersion() throws SQLException {
		return new StringBuffer().append(Integer.toString(12)).append(".")
				.append(Integer.toString(0)).append(".0.02").toString();
	}

	/**
	 * Exported and imported keys use the same three-argument form; only the procedure name
	 * differs.
	 */
	final public ResultSet getExportedKeys(String catalog, String schema,
			String table) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getExportedKeys( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(" )").toString());
	}

	/**
	 * Both values may be null when the stored column is empty, per readColumnString.
	 */
	final public String getExtraNameCharacters() throws SQLException {
		return readColumnString(findColumnIndex("getExtraNameCharacters"));
	}

	final public String getIdentifierQuoteString() throws SQLException {
		return readColumnString(findColumnIndex("getIdentifierQuoteString"));
	}

	final public ResultSet getImportedKeys(String catalog, String schema,
			String table) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getImportedKeys( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(" )").toString());
	}

	/**
	 * The two booleans are sent as the keywords TRUE and FALSE in the order unique, approximate.
	 */
	final public ResultSet getIndexInfo(String catalog, String schema,
			String table, boolean unique, boolean approximate)
			throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getIndexInfo( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(", ")
				.append((unique ? "TRUE" : "FALSE")).append(", ")
				.append((approximate ? "TRUE" : "FALSE")).append(" )").toString());
	}

	/**
	 * Reports JDBC 2.1 from constants, independent of which java.sql methods this class declares.
	 */
	final public int getJDBCMajorVersion() throws SQLException {
		return 2;
	}

	final public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	/**
	 * Every getMax method reads an int column of the same name through readIntValue, so a null
	 * stored value reports 0.
	 */
	final public int getMaxBinaryLiteralLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxBinaryLiteralLength"));
	}

	final public int getMaxCatalogNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxCatalogNameLength"));
	}

	final public int getMaxCharLiteralLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxCharLiteralLength"));
	}

	final public int getMaxColumnNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnNameLength"));
	}

	final public int getMaxColumnsInGroupBy() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnsInGroupBy"));
	}

	final public int getMaxColumnsInIndex() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnsInIndex"));
	}

	final public int getMaxColumnsInOrderBy() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnsInOrderBy"));
	}

	final public int getMaxColumnsInSelect() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnsInSelect"));
	}

	final public int getMaxColumnsInTable() throws SQLException {
		return readIntValue(findColumnIndex("getMaxColumnsInTable"));
	}

	/**
	 * Same lookup-and-read pattern as the other limits; the value is whatever the metadata row
	 * holds, not a count taken from the server.
	 */
	final public int getMaxConnections() throws SQLException {
		return readIntValue(findColumnIndex("getMaxConnections"));
	}

	final public int getMaxCursorNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxCursorNameLength"));
	}

	final public int getMaxIndexLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxIndexLength"));
	}

	final public int getMaxProcedureNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxProcedureNameLength"));
	}

	final public int getMaxRowSize() throws SQLException {
		return readIntValue(findColumnIndex("getMaxRowSize"));
	}

	final public int getMaxSchemaNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxSchemaNameLength"));
	}

	final public int getMaxStatementLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxStatementLength"));
	}

	final public int getMaxStatements() throws SQLException {
		return readIntValue(findColumnIndex("getMaxStatements"));
	}

	final public int getMaxTableNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxTableNameLength"));
	}

	final public int getMaxTablesInSelect() throws SQLException {
		return readIntValue(findColumnIndex("getMaxTablesInSelect"));
	}

	final public int getMaxUserNameLength() throws SQLException {
		return readIntValue(findColumnIndex("getMaxUserNameLength"));
	}

	/**
	 * Function lists are read as whole strings exactly as stored.
	 */
	final public String getNumericFunctions() throws SQLException {
		return readColumnString(findColumnIndex("getNumericFunctions"));
	}

	/**
	 * Catalog, schema and table are passed quoted and unchanged.
	 */
	final public ResultSet getPrimaryKeys(String catalog, String schema,
			String table) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getPrimaryKeys( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(" )").toString());
	}

	/**
	 * The four arguments are patterns except catalog; they are quoted like plain names, so pattern
	 * characters pass through as typed.
	 */
	final public ResultSet getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getProcedureColumns( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(procedureNamePattern)).append(", ")
				.append(quoteLiteral(columnNamePattern)).append(" )").toString());
	}

	final public String getProcedureTerm() throws SQLException {
		return readColumnString(findColumnIndex("getProcedureTerm"));
	}

	/**
	 * Three quoted arguments; null ones become SQL NULL.
	 */
	final public ResultSet getProcedures(String catalog,
			String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getProcedures( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(procedureNamePattern)).append(" )").toString());
	}

	/**
	 * Read as stored, as for the other string properties.
	 */
	final public String getSQLKeywords() throws SQLException {
		return readColumnString(findColumnIndex("getSQLKeywords"));
	}

	final public String getSchemaTerm() throws SQLException {
		return readColumnString(findColumnIndex("getSchemaTerm"));
	}

	/**
	 * The no-argument form goes to the server; the two-argument form further down is not
	 * supported.
	 */
	final public ResultSet getSchemas() throws SQLException {

		return runQuery("EXECUTE PROCEDURE sp_getSchemas() ");
	}

	/**
	 * The escape string is read as stored and is not applied to any pattern in this class.
	 */
	final public String getSearchStringEscape() throws SQLException {
		return readColumnString(findColumnIndex("getSearchStringEscape"));
	}

	final public String getStringFunctions() throws SQLException {
		return readColumnString(findColumnIndex("getStringFunctions"));
	}

	final public String getSystemFunctions() throws SQLException {
		return readColumnString(findColumnIndex("getSystemFunctions"));
	}

	/**
	 * Same three-argument layout as getProcedures.
	 */
	final public ResultSet getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getTablePrivileges( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(tableNamePattern)).append(" )").toString());
	}

	/**
	 * Takes no arguments, like getCatalogs and getSchemas.
	 */
	final public java.sql.ResultSet getTableTypes() throws SQLException {

		return runQuery("EXECUTE PROCEDURE sp_getTableTypes() ");
	}

	/**
	 * Joins the requested table types into one literal separated by "; ": {"TABLE", "VIEW"} is
	 * sent as 'TABLE; VIEW'. A null or empty array is sent as SQL NULL.
	 */
	final public ResultSet getTables(String catalog, String schemaPattern,
			String tableNamePattern, String types[]) throws SQLException {
		String joinedTypes = null;
		if (types == null || types.length == 0)
			joinedTypes = null;
		else {
			joinedTypes = "";
			for (int i = 0; i < types.length; i++) {
				// The separator is added before every element except the first, so no separator
				// trails the list.
				if (i != 0)
					joinedTypes = new StringBuffer().append(joinedTypes).append(
							"; ").toString();
				joinedTypes = new StringBuffer().append(joinedTypes).append(
						types[i]).toString();
			}
		}

		// The joined type list is quoted by quoteLiteral like any other argument, so a quote
		// inside a type name is doubled too.
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getTables(")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(tableNamePattern)).append(",")
				.append(quoteLiteral(joinedTypes)).append(" )").toString());
	}

	final public String getTimeDateFunctions() throws SQLException {
		return readColumnString(findColumnIndex("getTimeDateFunctions"));
	}

	/**
	 * Takes no arguments.
	 */
	final public ResultSet getTypeInfo() throws SQLException {

		return runQuery("EXECUTE PROCEDURE sp_getTypeInfo() ");
	}

	/**
	 * Joins the int type codes the same way getTables joins names: {2000, 2002} is sent as '2000;
	 * 2002', and a null or empty array as SQL NULL.
	 */
	final public ResultSet getUDTs(String catalog, String schemaPattern,
			String typeNamePattern, int types[]) throws SQLException {
		String strTypes = null;
		if (types == null || types.length <= 0)
			strTypes = null;
		else {
			strTypes = "";
			for (int i = 0; i < types.length; i++) {
				if (i != 0)
					strTypes = new StringBuffer().append(strTypes).append("; ")
							.toString();
				strTypes = new StringBuffer().append(strTypes).append(
						Integer.toString(types[i])).toString();
			}
		}

		// The joined codes are quoted as a string literal, not passed as integers.
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getUDTs( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schemaPattern)).append(", ")
				.append(quoteLiteral(typeNamePattern)).append(", ")
				.append(quoteLiteral(strTypes)).append(" )").toString());

	}

	final public String getURL() throws SQLException {

		// The URL is built from connection.getEndpoint(), not from the string the connection was
		// opened with.
		return new StringBuffer("jdbc:torvilin:advantage://").append(
				connection.getEndpoint()).toString();
	}

	/**
	 * The user name is read from the metadata row, not from the connection.
	 */
	final public String getUserName() throws SQLException {

		return readColumnString(findColumnIndex("getUserName"));
	}

	/**
	 * Same three-argument layout as getPrimaryKeys.
	 */
	final public ResultSet getVersionColumns(String catalog, String schema,
			String table) throws SQLException {
		return runQuery(new StringBuffer("EXECUTE PROCEDURE sp_getVersionColumns( ")
				.append(quoteLiteral(catalog)).append(", ")
				.append(quoteLiteral(schema)).append(", ")
				.append(quoteLiteral(table)).append(" )").toString());
	}

	/**
	 * Drops the columns and the name map so every later checkOpen throws; the connection reference
	 * stays, so getConnection and getURL still answer.
	 */
	final void release() {

		columns = null;
		nameIndex = null;
	}

	/**
	 * False for every result set type, unlike deletesAreDetected and updatesAreDetected.
	 */
	final public boolean insertsAreDetected(int type) throws SQLException {

		return false;
	}

	/**
	 * Read from the stored row through readFlag.
	 */
	final public boolean isCatalogAtStart() throws SQLException {

		return readFlag(findColumnIndex("isCatalogAtStart"));
	}

	final public boolean isReadOnly() throws SQLException {

		return readFlag(findColumnIndex("isReadOnly"));
	}

	final public boolean nullPlusNonNullIsNull() throws SQLException {

		return readFlag(findColumnIndex("nullPlusNonNullIsNull"));
	}

	/**
	 * The four null-sorting flags are read independently; nothing here checks that they agree with
	 * each other.
	 */
	final public boolean nullsAreSortedAtEnd() throws SQLException {
		return readFlag(findColumnIndex("nullsAreSortedAtEnd"));
	}

	final public boolean nullsAreSortedAtStart() throws SQLException {
		return readFlag(findColumnIndex("nullsAreSortedAtStart"));
	}

	final public boolean nullsAreSortedHigh() throws SQLException {
		return readFlag(findColumnIndex("nullsAreSortedHigh"));
	}

	final public boolean nullsAreSortedLow() throws SQLException {
		return readFlag(findColumnIndex("nullsAreSortedLow"));
	}

	/**
	 * The visibility and detection methods share one rule: true only for TYPE_SCROLL_SENSITIVE,
	 * answered from constants.
	 */
	final public boolean othersDeletesAreVisible(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean othersInsertsAreVisible(int type) throws SQLException {

		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean othersUpdatesAreVisible(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean ownDeletesAreVisible(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean ownInsertsAreVisible(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	final public boolean ownUpdatesAreVisible(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	/**
	 * Identifier-case flags all follow the readFlag path, so a missing value reports false.
	 */
	final public boolean storesLowerCaseIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesLowerCaseIdentifiers"));
	}

	final public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesLowerCaseQuotedIdentifiers"));
	}

	final public boolean storesMixedCaseIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesMixedCaseIdentifiers"));
	}

	final public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesMixedCaseQuotedIdentifiers"));
	}

	final public boolean storesUpperCaseIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesUpperCaseIdentifiers"));
	}

	final public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {

		return readFlag(findColumnIndex("storesUpperCaseQuotedIdentifiers"));
	}

	/**
	 * The SQL level flags are separate columns; none is derived from another.
	 */
	final public boolean supportsANSI92EntryLevelSQL() throws SQLException {

		return readFlag(findColumnIndex("supportsANSI92EntryLevelSQL"));
	}

	final public boolean supportsANSI92FullSQL() throws SQLException {
		return readFlag(findColumnIndex("supportsANSI92FullSQL"));
	}

	final public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return readFlag(findColumnIndex("supportsANSI92IntermediateSQL"));
	}

	final public boolean supportsAlterTableWithAddColumn() throws SQLException {

		return readFlag(findColumnIndex("supportsAlterTableWithAddColumn"));
	}

	final public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return readFlag(findColumnIndex("supportsAlterTableWithDropColumn"));
	}

	final public boolean supportsBatchUpdates() throws SQLException {

		return readFlag(findColumnIndex("supportsBatchUpdates"));
	}

	final public boolean supportsCatalogsInDataManipulation()
			throws SQLException {
		return readFlag(findColumnIndex("supportsCatalogsInDataManipulation"));
	}

	final public boolean supportsCatalogsInIndexDefinitions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsCatalogsInIndexDefinitions"));
	}

	final public boolean supportsCatalogsInPrivilegeDefinitions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsCatalogsInPrivilegeDefinitions"));
	}

	final public boolean supportsCatalogsInProcedureCalls()
			throws SQLException {
		return readFlag(findColumnIndex("supportsCatalogsInProcedureCalls"));
	}

	final public boolean supportsCatalogsInTableDefinitions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsCatalogsInTableDefinitions"));
	}

	final public boolean supportsColumnAliasing() throws SQLException {

		return readFlag(findColumnIndex("supportsColumnAliasing"));
	}

	final public boolean supportsConvert() throws SQLException {

		return readFlag(findColumnIndex("supportsConvert"));
	}

	final public boolean supportsConvert(int fromType, int toType)
			throws SQLException {

		// Both type codes are passed through as given. The answer is read from the first column of
		// the first row, and the result set is closed before returning, even on an error, which
		// also closes its statement.
		ResultSet tmp = runQuery(new StringBuffer("EXECUTE PROCEDURE sp_supportsConvert( ")
				.append(Integer.toString(fromType)).append(", ")
				.append(Integer.toString(toType)).append(" )").toString());

		// first() relies on the scroll-insensitive statement opened by runQuery.
		try {
			tmp.first();
			return tmp.getBoolean(1);
		} finally {
			tmp.close();
		}

	}

	final public boolean supportsCoreSQLGrammar() throws SQLException {
		return readFlag(findColumnIndex("supportsCoreSQLGrammar"));
	}

	final public boolean supportsCorrelatedSubqueries() throws SQLException {
		return readFlag(findColumnIndex("supportsCorrelatedSubqueries"));
	}

	final public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsDataDefinitionAndDataManipulationTransactions"));
	}

	final public boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {
		return readFlag(findColumnIndex("supportsDataManipulationTransactionsOnly"));
	}

	final public boolean supportsDifferentTableCorrelationNames()
			throws SQLException {
		return readFlag(findColumnIndex("supportsDifferentTableCorrelationNames"));
	}

	final public boolean supportsExpressionsInOrderBy() throws SQLException {
		return readFlag(findColumnIndex("supportsExpressionsInOrderBy"));
	}

	final public boolean supportsExtendedSQLGrammar() throws SQLException {
		return readFlag(findColumnIndex("supportsExtendedSQLGrammar"));
	}

	final public boolean supportsFullOuterJoins() throws SQLException {
		return readFlag(findColumnIndex("supportsFullOuterJoins"));
	}

	/**
	 * A constant true, not read from the metadata row.
	 */
	final public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}

	final public boolean supportsGroupBy() throws SQLException {
		return readFlag(findColumnIndex("supportsGroupBy"));
	}

	final public boolean supportsGroupByBeyondSelect() throws SQLException {
		return readFlag(findColumnIndex("supportsGroupByBeyondSelect"));
	}

	final public boolean supportsGroupByUnrelated() throws SQLException {
		return readFlag(findColumnIndex("supportsGroupByUnrelated"));
	}

	final public boolean supportsIntegrityEnhancementFacility()
			throws SQLException {
		return readFlag(findColumnIndex("supportsIntegrityEnhancementFacility"));
	}

	final public boolean supportsLikeEscapeClause() throws SQLException {
		return readFlag(findColumnIndex("supportsLikeEscapeClause"));
	}

	final public boolean supportsLimitedOuterJoins() throws SQLException {
		return readFlag(findColumnIndex("supportsLimitedOuterJoins"));
	}

	final public boolean supportsMinimumSQLGrammar() throws SQLException {
		return readFlag(findColumnIndex("supportsMinimumSQLGrammar"));
	}

	final public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return readFlag(findColumnIndex("supportsMixedCaseIdentifiers"));
	}

	final public boolean supportsMixedCaseQuotedIdentifiers()
			throws SQLException {
		return readFlag(findColumnIndex("supportsMixedCaseQuotedIdentifiers"));
	}

	final public boolean supportsMultipleResultSets() throws SQLException {
		return readFlag(findColumnIndex("supportsMultipleResultSets"));
	}

	final public boolean supportsMultipleTransactions() throws SQLException {
		return readFlag(findColumnIndex("supportsMultipleTransactions"));
	}

	final public boolean supportsNonNullableColumns() throws SQLException {
		return readFlag(findColumnIndex("supportsNonNullableColumns"));
	}

	final public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return readFlag(findColumnIndex("supportsOpenCursorsAcrossCommit"));
	}

	final public boolean supportsOpenCursorsAcrossRollback()
			throws SQLException {
		return readFlag(findColumnIndex("supportsOpenCursorsAcrossRollback"));
	}

	final public boolean supportsOpenStatementsAcrossCommit()
			throws SQLException {
		return readFlag(findColumnIndex("supportsOpenStatementsAcrossCommit"));
	}

	final public boolean supportsOpenStatementsAcrossRollback()
			throws SQLException {
		return readFlag(findColumnIndex("supportsOpenStatementsAcrossRollback"));
	}

	final public boolean supportsOrderByUnrelated() throws SQLException {
		return readFlag(findColumnIndex("supportsOrderByUnrelated"));
	}

	final public boolean supportsOuterJoins() throws SQLException {
		return readFlag(findColumnIndex("supportsOuterJoins"));
	}

	final public boolean supportsPositionedDelete() throws SQLException {
		return readFlag(findColumnIndex("supportsPositionedDelete"));
	}

	final public boolean supportsPositionedUpdate() throws SQLException {
		return readFlag(findColumnIndex("supportsPositionedUpdate"));
	}

	/**
	 * Only scroll-insensitive result sets are limited to read-only: (TYPE_SCROLL_INSENSITIVE,
	 * CONCUR_UPDATABLE) gives false. Forward-only, scroll-sensitive and any other type value give
	 * true for every concurrency.
	 */
	final public boolean supportsResultSetConcurrency(int type, int concurrency)
			throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			if (concurrency == ResultSet.CONCUR_READ_ONLY)
				return true;
			else
				return false;
		} else
			return true;

	}

	/**
	 * True for every int, including values that are not ResultSet type constants.
	 */
	final public boolean supportsResultSetType(int type) throws SQLException {
		return true;
	}

	final public boolean supportsSchemasInDataManipulation()
			throws SQLException {
		return readFlag(findColumnIndex("supportsSchemasInDataManipulation"));
	}

	final public boolean supportsSchemasInIndexDefinitions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsSchemasInIndexDefinitions"));
	}

	final public boolean supportsSchemasInPrivilegeDefinitions()
			throws SQLException {
		return readFlag(findColumnIndex("supportsSchemasInPrivilegeDefinitions"));
	}

	final public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return readFlag(findColumnIndex("supportsSchemasInProcedureCalls"));
	}

	final public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return readFlag(findColumnIndex("supportsSchemasInTableDefinitions"));
	}

	final public boolean supportsSelectForUpdate() throws SQLException {
		return readFlag(findColumnIndex("supportsSelectForUpdate"));
	}

	final public boolean supportsStoredProcedures() throws SQLException {
		return readFlag(findColumnIndex("supportsStoredProcedures"));
	}

	final public boolean supportsSubqueriesInComparisons() throws SQLException {
		return readFlag(findColumnIndex("supportsSubqueriesInComparisons"));
	}

	final public boolean supportsSubqueriesInExists() throws SQLException {
		return readFlag(findColumnIndex("supportsSubqueriesInExists"));
	}

	final public boolean supportsSubqueriesInIns() throws SQLException {
		return readFlag(findColumnIndex("supportsSubqueriesInIns"));
	}

	final public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return readFlag(findColumnIndex("supportsSubqueriesInQuantifieds"));
	}

	final public boolean supportsTableCorrelationNames() throws SQLException {
		return readFlag(findColumnIndex("supportsTableCorrelationNames"));
	}

	/**
	 * For example, TRANSACTION_SERIALIZABLE maps to 4 and sends EXECUTE PROCEDURE
	 * sp_supportsTxnIsolationLevel( 4 ); TRANSACTION_NONE sends 0.
	 */
	final public boolean supportsTransactionIsolationLevel(int level)
			throws SQLException {
		// map the JDBC isolation level to the server's level code
		int adsIsolationLevel = 0;
		switch (level) {
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			adsIsolationLevel = 1;
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			adsIsolationLevel = 2;
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
			adsIsolationLevel = 3;
			break;
		case Connection.TRANSACTION_SERIALIZABLE:
			adsIsolationLevel = 4;
			break;
		case Connection.TRANSACTION_NONE:
			adsIsolationLevel = 0;
			break;
		// Levels outside the five JDBC constants return false at once, with no query to the
		// server.
		default:
			return false;
		}

		ResultSet tmp = runQuery(new StringBuffer("EXECUTE PROCEDURE sp_supportsTxnIsolationLevel( ")
				.append(Integer.toString(adsIsolationLevel)).append(" )")
				.toString());

		// As in supportsConvert, the first row's first column is the answer, and closing the
		// result set in finally also closes its statement.
		try {
			tmp.first();
			return tmp.getBoolean(1);
		} finally {
			tmp.close();
		}
	}

	final public boolean supportsTransactions() throws SQLException {
		return readFlag(findColumnIndex("supportsTransactions"));
	}

	final public boolean supportsUnion() throws SQLException {
		return readFlag(findColumnIndex("supportsUnion"));
	}

	final public boolean supportsUnionAll() throws SQLException {
		return readFlag(findColumnIndex("supportsUnionAll"));
	}

	/**
	 * Same TYPE_SCROLL_SENSITIVE rule as deletesAreDetected.
	 */
	final public boolean updatesAreDetected(int type) throws SQLException {
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
			return true;
		else
			return false;
	}

	/**
	 * Both local-file flags come from the stored row.
	 */
	final public boolean usesLocalFilePerTable() throws SQLException {
		return readFlag(findColumnIndex("usesLocalFilePerTable"));
	}

	final public boolean usesLocalFiles() throws SQLException {
		return readFlag(findColumnIndex("usesLocalFiles"));
	}

	private static final int STATE_NEW = 0;
	private static final int STATE_FOR = 1;
	private static final int STATE_INT = 2;
	private static final int STATE_BYTE = 3;
	private static final int STATE_DO = 4;

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        // These JDBC 4 answers are constants and touch neither the server nor the stored row.
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    /**
     * Lookups without a backing procedure throw SQLFeatureNotSupportedException rather than
     * returning an empty result set.
     */
    public java.sql.ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getClientInfoProperties() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Matches supportsResultSetHoldability, which accepts only CLOSE_CURSORS_AT_COMMIT.
     */
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }

    /**
     * sqlStateSQL is the constant inherited from the DatabaseMetaData interface.
     */
    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    /**
     * Unlike the no-argument getSchemas, this form has no procedure behind it and always throws.
     */
    public java.sql.ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * True for any class or interface this object is an instance of, such as DatabaseMetaData
     * itself.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Any holdability other than CLOSE_CURSORS_AT_COMMIT, including HOLD_CURSORS_OVER_COMMIT,
        // returns false.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    /**
     * Unwrapping returns this object cast to the requested type and never a wrapped delegate; any
     * type isWrapperFor rejects throws SQLFeatureNotSupportedException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException();
    }
}
