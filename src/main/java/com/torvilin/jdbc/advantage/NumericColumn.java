package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * NUMERIC column (type 2): the number as text, as a STRING column carries it (int32 length and
 * the characters, in the default charset), with its length and decimals from the descriptor.
 */
class NumericColumn extends StringColumn {

    private final int decimals;

    NumericColumn(String aName, short aType, int length, int decimals) throws SQLException {
        super(aName, aType, length, Column.defaults);
        this.decimals = decimals;
    }

    @Override
    int getType() {
        return ADSStmt.ADS_NUMERIC;
    }

    @Override
    int getScale() {
        // The descriptor's decimals; a NUMERIC with 2 decimals reports scale 2.
        return decimals;
    }

    @Override
    Object getObject(int rowNumber) throws SQLException {
        // Returns a BigDecimal, not the text carried on the wire.
        return getBigDecimal(rowNumber);
    }
}
