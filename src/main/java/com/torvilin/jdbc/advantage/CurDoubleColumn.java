/*
 * A DoubleColumn that differs only in reporting ADSStmt.ADS_CURDOUBLE as its type; storage,
 * reading and conversions are all inherited.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class CurDoubleColumn extends DoubleColumn {

    CurDoubleColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
    }

    @Override
    int getType() {
        return ADSStmt.ADS_CURDOUBLE;
    }

}
