package com.torvilin.jdbc.advantage;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result set, or of a prepared statement's result, as JDBC describes them.
 * After release() every call fails with 5441.
 */
public final class ADSResultSetMetaData implements ResultSetMetaData {

    private Column[] columns;

    ADSResultSetMetaData(Column[] columns) {
        this.columns = columns;
    }

    void release() {
        columns = null;
    }

    private Column column(int index) throws SQLException {
        if (columns == null)
            throw new ADSException("", null, 5441);
        if (index < 1 || index > columns.length)
            throw new ADSException("", null, 5429);
        return columns[index - 1];
    }

    public int getColumnCount() throws SQLException {
        if (columns == null)
            throw new ADSException("", null, 5441);
        return columns.length;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return column(column).getType() == 15;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        switch (column(column).getType()) {
        case 4: case 5: case 8: case 23: case 26: case 27: case 28:
            return true;
        default:
            return false;
        }
    }

    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        int type = column(column).getType();
        return type == 17 || type == 18;
    }

    public int isNullable(int column) throws SQLException {
        return column(column).nullable ? columnNullable : columnNoNulls;
    }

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

    public String getColumnLabel(int column) throws SQLException {
        return column(column).getName();
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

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

    public int getColumnType(int column) throws SQLException {
        switch (column(column).getType()) {
        case 1: return Types.BIT;
        case 2: return Types.NUMERIC;
        case 3: return Types.DATE;
        case 4: case 20: case 26: case 29: return Types.CHAR;
        case 5: case 8: case 28: return Types.LONGVARCHAR;
        case 6: case 7: return Types.LONGVARBINARY;
        case 10: case 17: return Types.DOUBLE;
        case 11: case 15: return Types.INTEGER;
        case 12: return Types.SMALLINT;
        case 13: return Types.TIME;
        case 14: case 22: return Types.TIMESTAMP;
        case 16: return Types.BINARY;
        case 18: return Types.DECIMAL;
        case 19: case 21: return Types.BIGINT;
        case 23: case 27: return Types.VARCHAR;
        case 24: return Types.VARBINARY;
        default: return Types.OTHER;
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        switch (column(column).getType()) {
        case 1: return "LOGICAL";
        case 2: return "NUMERIC";
        case 3: return "DATE";
        case 4: return "CHAR";
        case 5: return "MEMO";
        case 6: return "BLOB";
        case 7: return "IMAGE";
        case 8: return "VARCHAR";
        case 10: return "DOUBLE";
        case 11: return "INTEGER";
        case 12: return "SHORT";
        case 13: return "TIME";
        case 14: return "TIMESTAMP";
        case 15: return "AUTOINC";
        case 16: return "RAW";
        case 17: return "CURDOUBLE";
        case 18: return "MONEY";
        case 19: return "LONG";
        case 20: return "CICHAR";
        case 21: return "ROWVERSION";
        case 22: return "MODTIME";
        case 23: return "VARCHAR";
        case 24: return "VARBINARY";
        case 26: return "NCHAR";
        case 27: return "NVARCHAR";
        case 28: return "NMEMO";
        case 29: return "GUID";
        default: return "UNKNOWN";
        }
    }

    public boolean isReadOnly(int column) throws SQLException {
        return (column(column).flags & 1) != 0 || isAutoIncrement(column);
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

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

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new ADSException("", null, 5418);
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
