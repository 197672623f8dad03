/*
 * Final CallableStatement class that can only be built from within its package; the constructor
 * hands all four arguments unchanged to ADSCallableStmt.
 */
package com.torvilin.jdbc.advantage;

public final class ADSCallableStatement extends ADSCallableStmt implements
        java.sql.CallableStatement {

    ADSCallableStatement(ADSConnection connection, String sql, int resultSetType,
            int resultSetConcurrency)
            throws java.sql.SQLException {
        super(connection,
                sql, resultSetType, resultSetConcurrency);
    }
}
