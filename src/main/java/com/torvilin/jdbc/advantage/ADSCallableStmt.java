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
        // The call escape is rewritten before the superclass prepares it, so syntax errors surface
        // from the constructor.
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
        int len;
        String sqlInput;
        String sqlOutput;

        // Every failure in this method uses code 5447.
        if (sql == null) {
            throw new ADSException("SQL statement cannot be null.", null, 5447);
        }
        sqlInput = sql.trim();
        len = sqlInput.length();
        // The trimmed text must be wrapped in braces; a string shorter than 2 characters cannot
        // hold both.
        if ((len < 2) || (sqlInput.charAt(0) != '{')
                || (sqlInput.charAt(len - 1) != '}')) {
            throw new ADSException("Invalid callable statement syntax.", null, 5447);
        }
        // Inner text after braces and spaces are stripped, e.g. "{ call p(1) }" gives "call p(1)".
        sqlInput = sqlInput.substring(1, len - 1).trim();
        len = sqlInput.length();
        // Reject a return-value placeholder such as { ? = call ... }
        if ((len > 8) && (sqlInput.charAt(0) == '?')) {
            throw new ADSException("Advantage Extended Procedure does not return value.", null, 5447);
        }
        // At least "call " plus one character is required, so the 5-character prefix check below
        // cannot go out of range.
        if (len < 6) {
            throw new ADSException("Invalid callable statement syntax.", null, 5447);
        }
        // The keyword must be followed by exactly one space; "call\tp" or "callp" is rejected.
        if (!sqlInput.substring(0, 5).equalsIgnoreCase("call ")) {
            throw new ADSException("Invalid callable statement syntax. Keyword \"call\" not found. ", null, 5447);
        }
        // The text after "call " is kept unchanged, e.g. "call p(1)" becomes "EXECUTE PROCEDURE
        // p(1)".
        sqlOutput = new StringBuffer().append("EXECUTE PROCEDURE ").append(
                sqlInput.substring(5)).toString();
        len = sqlOutput.length();
        // Empty parentheses are appended only when there is no '(' at all and no trailing ')', so
        // "call p" becomes "EXECUTE PROCEDURE p()".
        if ((sqlOutput.charAt(len - 1) != ')') && (0 > sqlOutput.indexOf('('))) {
            sqlOutput = new StringBuffer().append(sqlOutput).append("()").toString();
        }
        return sqlOutput;
    }

    /**
     * Every output-parameter getter, registerOutParameter and wasNull throw with code 5418, so no
     * OUT value can be read through this class.
     */
    @Override
    public java.sql.Array getArray(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int p1, int p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Blob getBlob(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public boolean getBoolean(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public byte getByte(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public byte[] getBytes(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Clob getClob(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Date getDate(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Date getDate(int p1, java.util.Calendar p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public double getDouble(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public float getFloat(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public int getInt(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public long getLong(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public Object getObject(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public Object getObject(int p1, java.util.Map p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Ref getRef(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public short getShort(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public String getString(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Time getTime(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Time getTime(int p1, java.util.Calendar p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int p1)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public java.sql.Timestamp getTimestamp(int p1, java.util.Calendar p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public void registerOutParameter(int p1, int p2)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public void registerOutParameter(int p1, int p2, int p3)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public void registerOutParameter(int p1, int p2, String p3)
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    @Override
    public boolean wasNull()
            throws java.sql.SQLException {
        throw new ADSException("", null, 5418);
    }

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public java.sql.Array getArray(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Blob getBlob(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean getBoolean(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public byte getByte(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public byte[] getBytes(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getCharacterStream(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Clob getClob(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Date getDate(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public double getDouble(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public float getFloat(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int getInt(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public long getLong(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public String getNString(int p0) throws SQLException {
        return getString(p0);
    }

    public String getNString(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        return ADSResultSet.asType(getObject(p0), p1);
    }

    public Object getObject(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Ref getRef(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public short getShort(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public String getString(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Time getTime(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(int p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(String p0) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String p0, int p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String p0, int p1, int p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String p0, int p1, String p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String p0, java.io.InputStream p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(String p0, java.sql.Blob p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBoolean(String p0, boolean p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setByte(String p0, byte p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBytes(String p0, byte[] p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String p0, java.io.Reader p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(String p0, java.sql.Clob p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDate(String p0, java.sql.Date p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDate(String p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setDouble(String p0, double p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setFloat(String p0, float p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setInt(String p0, int p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setLong(String p0, long p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String p0, java.io.Reader p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(String p0, java.sql.NClob p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNString(String p0, String p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNull(String p0, int p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNull(String p0, int p1, String p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String p0, Object p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String p0, Object p1, int p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setObject(String p0, Object p1, int p2, int p3) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setRowId(String p0, java.sql.RowId p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setShort(String p0, short p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setString(String p0, String p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String p0, java.sql.Time p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTime(String p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setURL(String p0, java.net.URL p1) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
