/*
 * Answers ResultSetMetaData queries from an array of Column objects given at construction. Every
 * per-column method goes through column(), which rejects a released instance or an out-of-range
 * index before any type logic runs. Type questions are answered by switching on the Column's
 * native type code, and several methods build on others: isSigned, isReadOnly and
 * getColumnClassName reuse getColumnType or isAutoIncrement. release() drops the array, after
 * which every method except isDefinitelyWritable, unwrap and isWrapperFor throws.
 */
package com.torvilin.jdbc.advantage;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result set, or of a prepared statement's result, as JDBC describes them.
 * After release() every call fails with 5441.
 */
public final class ADSResultSetMetaData implements ResultSetMetaData {

    /**
     * Indexed from 0 internally, while JDBC callers pass 1-based column numbers; becomes null
     * after release.
     */
    private Column[] columns;

    ADSResultSetMetaData(Column[] columns) {
        this.columns = columns;
    }

    /**
     * Clearing the array is what makes column() and getColumnCount throw from now on.
     */
    void release() {
        columns = null;
    }

    /**
     * The released check comes first, so a released instance reports 5441 even when the index is
     * also out of range.
     */
    private Column column(int index) throws SQLException {
        if (columns == null)
            throw new ADSException("", null, 5441);
        // Example: with three columns, index 0 or 4 throws 5429, and index 2 returns columns[1].
        if (index < 1 || index > columns.length)
            throw new ADSException("", null, 5429);
        return columns[index - 1];
    }

    /**
     * Checks the released state directly, because it takes no column index to route through
     * column().
     */
    public int getColumnCount() throws SQLException {
        if (columns == null)
            throw new ADSException("", null, 5441);
        return columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return column(column).getType() == ADSStmt.ADS_AUTOINC;
    }

    /**
     * Case-insensitive string columns (ADS_CISTRING) are not listed, so they report false even
     * though getColumnType maps them to CHAR.
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        switch (column(column).getType()) {
        case ADSStmt.ADS_STRING: case ADSStmt.ADS_MEMO: case ADSStmt.ADS_VARCHAR:
        case ADSStmt.ADS_VARCHAR_FOX: case ADSStmt.ADS_NCHAR: case ADSStmt.ADS_NVARCHAR:
        case ADSStmt.ADS_NMEMO:
            return true;
        default:
            return false;
        }
    }

    /**
     * Always true for a valid column; the column() call is kept only so a bad index or a released
     * instance still throws.
     */
    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        int type = column(column).getType();
        return type == 17 || type == 18;
    }

    /**
     * Returns only columnNullable or columnNoNulls, never columnNullableUnknown.
     */
    public int isNullable(int column) throws SQLException {
        return column(column).nullable ? columnNullable : columnNoNulls;
    }

    /**
     * Autoincrement columns map to INTEGER in getColumnType but are reported unsigned here; every
     * other numeric JDBC type counts as signed.
     */
    public boolean isSigned(int column) throws SQLException {
        switch (getColumnType(column)) {
        case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
            return !isAutoIncrement(column);
        default:
            return false;
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        return column(column).getDisplaySize();
    }

    /**
     * Label and name are the same value, because Column exposes a single name.
     */
    public String getColumnLabel(int column) throws SQLException {
        return column(column).getName();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    /**
     * Schema, table and catalog are always empty strings, but still validate the index first.
     */
    public String getSchemaName(int column) throws SQLException {
        column(column);
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return column(column).getPrecision();
    }

    public int getScale(int column) throws SQLException {
        return column(column).getScale();
    }

    public String getTableName(int column) throws SQLException {
        column(column);
        return "";
    }

    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    /**
     * Several native types share one JDBC type, for example ADS_STRING, ADS_CISTRING, ADS_NCHAR
     * and ADS_GUID all give CHAR; unknown codes give OTHER.
     */
    public int getColumnType(int column) throws SQLException {
        switch (column(column).getType()) {
        case ADSStmt.ADS_LOGICAL: return Types.BIT;
        case ADSStmt.ADS_NUMERIC: return Types.NUMERIC;
        case ADSStmt.ADS_DATE: return Types.DATE;
        case ADSStmt.ADS_STRING: case ADSStmt.ADS_CISTRING: case ADSStmt.ADS_NCHAR:
        case ADSStmt.ADS_GUID: return Types.CHAR;
        case ADSStmt.ADS_MEMO: case ADSStmt.ADS_VARCHAR: case ADSStmt.ADS_NMEMO:
            return Types.LONGVARCHAR;
        case ADSStmt.ADS_BINARY: case ADSStmt.ADS_IMAGE: return Types.LONGVARBINARY;
        case ADSStmt.ADS_DOUBLE: case ADSStmt.ADS_CURDOUBLE: return Types.DOUBLE;
        case ADSStmt.ADS_INTEGER: case ADSStmt.ADS_AUTOINC: return Types.INTEGER;
        case ADSStmt.ADS_SHORTINT: return Types.SMALLINT;
        case ADSStmt.ADS_TIME: return Types.TIME;
        case ADSStmt.ADS_TIMESTAMP: case ADSStmt.ADS_MODTIME: return Types.TIMESTAMP;
        case ADSStmt.ADS_RAW: return Types.BINARY;
        case ADSStmt.ADS_MONEY: return Types.DECIMAL;
        case ADSStmt.ADS_LONGLONG: case ADSStmt.ADS_ROWVERSION: return Types.BIGINT;
        case ADSStmt.ADS_VARCHAR_FOX: case ADSStmt.ADS_NVARCHAR: return Types.VARCHAR;
        case ADSStmt.ADS_VARBINARY_FOX: return Types.VARBINARY;
        default: return Types.OTHER;
        }
    }

    /**
     * ADS_VARCHAR and ADS_VARCHAR_FOX both report "VARCHAR" here, although getColumnType maps them
     * to LONGVARCHAR and VARCHAR respectively.
     */
    public String getColumnTypeName(int column) throws SQLException {
        switch (column(column).getType()) {
        case ADSStmt.ADS_LOGICAL: return "LOGICAL";
        case ADSStmt.ADS_NUMERIC: return "NUMERIC";
        case ADSStmt.ADS_DATE: return "DATE";
        case ADSStmt.ADS_STRING: return "CHAR";
        case ADSStmt.ADS_MEMO: return "MEMO";
        case ADSStmt.ADS_BINARY: return "BLOB";
        case ADSStmt.ADS_IMAGE: return "IMAGE";
        case ADSStmt.ADS_VARCHAR: return "VARCHAR";
        case ADSStmt.ADS_DOUBLE: return "DOUBLE";
        case ADSStmt.ADS_INTEGER: return "INTEGER";
        case ADSStmt.ADS_SHORTINT: return "SHORT";
        case ADSStmt.ADS_TIME: return "TIME";
        case ADSStmt.ADS_TIMESTAMP: return "TIMESTAMP";
        case ADSStmt.ADS_AUTOINC: return "AUTOINC";
        case ADSStmt.ADS_RAW: return "RAW";
        case ADSStmt.ADS_CURDOUBLE: return "CURDOUBLE";
        case ADSStmt.ADS_MONEY: return "MONEY";
        case ADSStmt.ADS_LONGLONG: return "LONG";
        case ADSStmt.ADS_CISTRING: return "CICHAR";
        case ADSStmt.ADS_ROWVERSION: return "ROWVERSION";
        case ADSStmt.ADS_MODTIME: return "MODTIME";
        case ADSStmt.ADS_VARCHAR_FOX: return "VARCHAR";
        case ADSStmt.ADS_VARBINARY_FOX: return "VARBINARY";
        case ADSStmt.ADS_NCHAR: return "NCHAR";
        case ADSStmt.ADS_NVARCHAR: return "NVARCHAR";
        case ADSStmt.ADS_NMEMO: return "NMEMO";
        case ADSStmt.ADS_GUID: return "GUID";
        default: return "UNKNOWN";
        }
    }

    /**
     * Read-only when bit 0 of the column's flags is set, or when the column is an autoincrement;
     * isWritable is the exact negation.
     */
    public boolean isReadOnly(int column) throws SQLException {
        return (column(column).flags & 1) != 0 || isAutoIncrement(column);
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    /**
     * Always false, without consulting the column, so it does not throw even after release or for
     * a bad index.
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    /**
     * Derived from getColumnType rather than the native type: SMALLINT maps to Integer, binary
     * kinds to byte[] ("[B"), and CHAR, VARCHAR, LONGVARCHAR and OTHER all fall through to String.
     */
    public String getColumnClassName(int column) throws SQLException {
        switch (getColumnType(column)) {
        case Types.BIT: return "java.lang.Boolean";
        case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
        case Types.DATE: return "java.sql.Date";
        case Types.TIME: return "java.sql.Time";
        case Types.TIMESTAMP: return "java.sql.Timestamp";
        case Types.DOUBLE: return "java.lang.Double";
        case Types.INTEGER: case Types.SMALLINT: return "java.lang.Integer";
        case Types.BIGINT: return "java.lang.Long";
        case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
        default: return "java.lang.String";
        }
    }

    /**
     * Succeeds only for interfaces or classes this object already is; anything else throws 5418.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new ADSException("", null, 5418);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
