package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

class TypedColumn extends DoubleColumn {

    /**
     * Same storage and conversions as DoubleColumn; only the reported type code differs.
     */
    TypedColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
    }

    @Override
    int getType() {
        return 17;
    }

}
