package com.torvilin.jdbc.advantage;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Public Statement type; all behaviour comes from ADSStmt, and only package code can create it.
 */
public final class ADSStatement extends ADSStmt implements Statement {
	/**
	 * Package-private, so only code in this package can create a statement.
	 */
	ADSStatement(ADSConnection connection, int type, int concurrency) throws SQLException {
		super(connection, type, concurrency);
	}
}
