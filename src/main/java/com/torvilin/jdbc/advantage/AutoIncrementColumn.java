/*
 * Reads auto increment values from server records into the row cache inherited from BigIntColumn,
 * and reports their type, precision and display size. Each setter declared here throws error 5438,
 * and writeTo throws 5400, so the values can be read but not written back.
 */
package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Encapsulates an auto increment column.
 * 
 * @see com.torvilin.jdbc.advantage.Column
 */
class AutoIncrementColumn extends BigIntColumn {

	/**
	 * Constructs an <code>AutoIncrementColumn</code> object.
	 * 
	 * @param name the display name for this column.
	 * @param position the column position.
	 * @throws SQLException if an error occurs retrieving column type information.
	 * 
	 */
	AutoIncrementColumn(String name, short position)	throws SQLException {
	
		super(name, position);		
		
		// Set after the super call so it replaces the inherited width; four bytes matches the
		// unsigned int that readFrom reads.
		fixedLength = 4;
	}

	int getType() {
	
		return ADSStmt.ADS_AUTOINC;
	}
	
	void setByte(byte value) throws SQLException {
		
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}

	void setFloat(float value) throws SQLException {
		
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}

	void readFrom(ServerRequest dataReader) throws SQLException {

		checkCacheSpace();
		// A null flag byte comes first; when it is nonzero, no value bytes follow and the row gets
		// nullValue.
		boolean isNull = dataReader.readByte() != 0;
		if (isNull) {
			values[rowCount] = nullValue;
		} else {
			values[rowCount] = dataReader.readUnsignedInt();
		}
		// Advanced in both branches, so each record fills exactly one cache slot.
		rowCount++;
	}
		
	void setShort(short value) throws SQLException {

		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}

	int getPrecision() {
	
		// Ten digits fit the largest unsigned 32-bit value, 4294967295.
		return 10;
	}
	
	void setString(String value) throws SQLException {
		
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}

	void setDouble(double value) throws SQLException {
		
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}
	
	void setLong(long value) throws SQLException {
		
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}
	
	int getDisplaySize() {
	
		return 10;
	}

	void setInt(int value) throws SQLException {
	
		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}
	
	protected void writeTo(ServerRequest writer) throws SQLException {

		throw new ADSException("", null, 5400);
	}
	
	void setBoolean(boolean value) throws SQLException {

		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}

	void setBigDecimal(BigDecimal value) throws SQLException {

		throw new ADSException("Auto increment column is not updatable.", null, 5438);
	}
}
