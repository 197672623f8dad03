/*
 * Exposes the driver's PreparedStatement as a final class that adds no behavior beyond
 * ADSPreparedStmt.
 */
package com.torvilin.jdbc.advantage;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class ADSPreparedStatement extends ADSPreparedStmt implements PreparedStatement {
	/**
	 * Package-private, so only code in this package can create instances.
	 */
	ADSPreparedStatement(ADSConnection connection, String sql,
			int type, int concurrency) throws SQLException {
		super(connection, sql, type, concurrency);
	}
}
