/*
 * Turns a JDBC call escape such as { call p(?, ?) } into an EXECUTE PROCEDURE statement and
 * prepares it through ADSPreparedStmt. It then answers the CallableStatement methods that the
 * prepared-statement parent does not cover. Conversion runs inside the constructor's super call,
 * so malformed syntax raises ADSException code 5447 before the parent sees any SQL. Every
 * index-based output getter, every registerOutParameter by index, and wasNull throw ADSException
 * code 5418. The name-based getters and setters, plus a few index-based readers, throw
 * SQLFeatureNotSupportedException instead; getNString(int) and getObject(int, Class) delegate and
 * so fail the same way as their targets.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLException;

/**
 * Helper class for callable statements
 */
class ADSCallableStmt extends ADSPreparedStmt implements java.sql.CallableStatement {

    /**
     * ADSCallableStmt constructor.
     *
     * @param connection The connection object.
     * @param sql        String containg the callable statement, converted before it is prepared.
     */
    ADSCallableStmt(ADSConnection connection, String sql, int resultSetType,
            int resultSetConcurrency)
            throws SQLException {
        // convertCallToExecute is static because nothing on this instance can be used before super
        // returns; the parent only ever receives the rewritten text, never the original escape.
        super(connection, convertCallToExecute(sql), resultSetType, resultSetConcurrency);
    }

    /**
     * Converts a callable statement in escape syntax to an Advantage EXECUTE PROCEDURE statement.
     * <br>
     * <br>
     * Valid syntax is:
     * <br>
     * { call procedure_name }
     * <br>
     * { call procedure_name() }
     * <br>
     * { call procedure_name(param1, param2) }
     *
     * @param sql The sql of a callable statement to be converted.
     * @return A refined (ADS execute procedure) sql statement.
     */
    private static String convertCallToExecute(String sql) throws SQLException {
        // len is recomputed after each reshaping of the text, since every later index check
        // depends on the current string.
        int len;
        String sqlInput;
        String sqlOutput;

        // A null SQL is rejected here with code 5447 rather than failing later with
        // NullPointerException at trim.
        if (sql == null) {
            throw new ADSException("SQL statement cannot be null.", null, 5447);
        }
        // Outer whitespace is allowed: for "  {call p}  ", trim leaves "{call p}", length 8.
        sqlInput = sql.trim();
        len = sqlInput.length();
        // len < 2 is tested first so charAt never reads past an empty or one-character string; the
        // text must both start with '{' and end with '}'.
        if ((len < 2) || (sqlInput.charAt(0) != '{')
                || (sqlInput.charAt(len - 1) != '}')) {
            throw new ADSException("Invalid callable statement syntax.", null, 5447);
        }
        // Drops the braces and trims again so spacing inside them is allowed: "{ call p(1) }"
        // becomes "call p(1)", length 9.
        sqlInput = sqlInput.substring(1, len - 1).trim();
        len = sqlInput.length();
        // Reject a return-value placeholder such as { ? = call ... }
        if ((len > 8) && (sqlInput.charAt(0) == '?')) {
            throw new ADSException("Advantage Extended Procedure does not return value.", null, 5447);
        }
        // Six characters is the least that can hold "call " plus a one-character name, as in "call
        // p". Shorter text led by '?', such as "?=call p" (length 8), passes both this check and
        // the one above, then fails the keyword test.
        if (len < 6) {
            throw new ADSException("Invalid callable statement syntax.", null, 5447);
        }
        // The keyword match ignores case, so "CALL p" passes, but it needs exactly one space after
        // call, so a tab or line break there is rejected.
        if (!sqlInput.substring(0, 5).equalsIgnoreCase("call ")) {
            throw new ADSException("Invalid callable statement syntax. Keyword \"call\" not found. ", null, 5447);
        }
        // Everything after "call " is kept verbatim, parameter list included: "call p(?, ?)"
        // becomes "EXECUTE PROCEDURE p(?, ?)".
        sqlOutput = new StringBuffer().append("EXECUTE PROCEDURE ").append(
                sqlInput.substring(5)).toString();
        len = sqlOutput.length();
        // sqlOutput is at least 19 characters here, so charAt(len - 1) is in range. Empty
        // parentheses are added only when the text neither ends with ')' nor contains '('
        // anywhere: "EXECUTE PROCEDURE p" becomes "EXECUTE PROCEDURE p()", while "EXECUTE
        // PROCEDURE p(1)" is left alone.
        if ((sqlOutput.charAt(len - 1) != ')') && (0 > sqlOutput.indexOf('('))) {
            sqlOutput = new StringBuffer().append(sqlOutput).append("()").toString();
        }
        return sqlOutput;
    }

    /**
     * Each index-based output getter from here through getTimestamp throws ADSException with an
     * empty message and code 5418, so no output parameter value can be read by position.
     */
    @Override
    public java.sql.Array getArray(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * The scale argument is never read; this overload fails like the other getters.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Blob getBlob(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public boolean getBoolean(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public byte getByte(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public byte[] getBytes(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Clob getClob(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Date getDate(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * The Calendar overloads behave like their plain forms and never consult cal.
     */
    @Override
    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public double getDouble(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public float getFloat(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public int getInt(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public long getLong(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public Object getObject(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * The type map is never read; the call throws before any mapping could apply.
     */
    @Override
    public Object getObject(int parameterIndex, java.util.Map map)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Ref getRef(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public short getShort(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * getString fails here too, which also makes getNString(int) below fail.
     */
    @Override
    public String getString(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Time getTime(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * Registering an output parameter fails for every overload, so a statement built here can only
     * pass values in, through index-based setters that this class inherits rather than declares.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    /**
     * wasNull also throws instead of returning a flag, so code that calls it after a getter must
     * expect an exception from both calls.
     */
    @Override
    public boolean wasNull()
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public java.sql.Array getArray(String parameterName) throws SQLException {
        // Name-based methods signal lack of support with SQLFeatureNotSupportedException, a
        // subclass of SQLException, whereas the index-based getters above throw ADSException with
        // code 5418.
        throw new SQLFeatureNotSupportedException();
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public byte getByte(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * getCharacterStream, getNCharacterStream, getNClob, getRowId, getSQLXML and getURL fail with
     * SQLFeatureNotSupportedException even in their index-based forms, unlike the index getters
     * above that use code 5418.
     */
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Clob getClob(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Date getDate(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public double getDouble(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public float getFloat(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int getInt(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public long getLong(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public String getNString(int parameterIndex) throws SQLException {
        // Delegates to getString(int), which throws ADSException code 5418, so this index form
        // fails with that code instead of SQLFeatureNotSupportedException.
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // getObject(parameterIndex) throws before ADSResultSet.asType is called, so this overload
        // ends with the same ADSException code 5418.
        return ADSResultSet.asType(getObject(parameterIndex), type);
    }

    public Object getObject(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Both typed getObject forms by name throw directly; only the index form goes through
     * delegation.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Ref getRef(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public short getShort(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public String getString(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Time getTime(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Named output parameters are rejected in every overload, matching the index-based
     * registerOutParameter methods above but with a different exception type.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Every setter from here on binds by parameter name and throws
     * SQLFeatureNotSupportedException, so input values must be set by position.
     */
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Length arguments, int or long, are never read by any stream or LOB setter in this group.
     */
    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Date, time and timestamp setters by name throw whether or not a Calendar is given.
     */
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNString(String parameterName, String value) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * setNull by name fails like the other named setters, so a null input must also be bound by
     * position.
     */
    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The setObject overloads ignore targetSqlType and scale; each throws before reading any
     * argument.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * setURL by name closes the group of named setters; none of them changes statement state
     * before throwing.
     */
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
