package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/** IMAGE column (type 7): a BINARY memo under its own type. */
class ImageColumn extends BinaryColumn {

    ImageColumn(String aName, short aType) throws SQLException {
        super(aName, aType);
    }

    @Override
    int getType() {
        // Values behave as in BinaryColumn; only the reported type code differs.
        return ADSStmt.ADS_IMAGE;
    }
}
