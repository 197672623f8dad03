package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Encapsulates a monetary column.
 * 
 */
class MoneyColumn extends BigIntColumn {

	/**
	 * Constructs a <code>MoneyColumn</code> object.
	 * 
	 * @param name the display name for this column.
	 * @param pos column index corresponding to the data column.
	 * @throws SQLException if the column cannot be created.
	 * 
	 */
	MoneyColumn(String name, short pos) throws SQLException
	{
		
		super(name, pos);		
  	  	
	}

	int getType() {
	
		return ADSStmt.ADS_MONEY;
	}
		
	/**
	 * Changes the value stored in this column to a byte value. 
	 * 
	 * @param value the new byte value for this column.
	 * @throws SQLException if an invalid column index or data type is used.
	 */
	void setByte(byte value) throws SQLException {
		
		storeLong(intToMoney(value));
	}

	/**
	 * Changes the value stored in this column to a float value. 
	 * 
	 * @param value the new float value for this column.
	 * @throws SQLException if an invalid column index or data type is used.
	 */
	void setFloat(float value) throws SQLException {
		
		storeLong(doubleToMoney(value));
	}

	void setShort(short value) throws SQLException {
		
		storeLong(intToMoney(value));
	}

	int getPrecision() {
	
		// Nineteen digits is the length of the largest long, 9223372036854775807.
		return 19;
	}
	
	TypedValue getDouble(int row) throws SQLException {
		
		if (isNull(row)) {
			return null;
		}
		// The raw long holds the amount scaled by 10000; for example, raw 123456 gives 12.3456.
		return TypedValue.of(getRawLong(row) / (double) 10000);
	}

	/**
	 * Changes the value stored in this column to a String value. 
	 * 
	 * @param value the new String value for this column.
	 * @throws SQLException if an invalid column index or data type is used.
	 */
	void setString(String value) throws SQLException {
		
		// The text is parsed to a BigDecimal first, so its decimal digits do not pass through a
		// double.
		BigDecimal bigDecimal = stringToBigDecimal(value);
		storeLong(bigDecimalToMoney(bigDecimal));
	}

	TypedValue getLong(int row) throws SQLException {
		
		if (isNull(row)) {
			return null;
		}
		return TypedValue.of(moneyToLong(getRawLong(row)));
	}

	/**
	 * Changes the value stored in this column to a double value. 
	 * 
	 * @param value the new double value for this column.
	 * @throws SQLException if an invalid column index or data type is used.
	 */
	void setDouble(double value) throws SQLException {
		
		storeLong(doubleToMoney(value));
	}

	String getString(int row) throws SQLException {

		if (isNull(row)) {
			return null;
		}
		// Scale 4 keeps trailing zeros, so raw 15000 prints as "1.5000".
		return BigDecimal.valueOf(getRawLong(row), 4).toString();
	}

	TypedValue getByte(int row) throws SQLException {

		if (isNull(row)) {
			return null;
		}
		return TypedValue.of(moneyToByte(getRawLong(row)));
	}	

	BigDecimal getBigDecimal(int row) throws SQLException {

		if (isNull(row)) {
			return null;
		}
		return BigDecimal.valueOf(getRawLong(row), 4);
	}
		
	void setLong(long value) throws SQLException {
		
		storeLong(longToMoney(value));
	}

	Object getObject(int row) throws SQLException {

		// Always a BigDecimal, or null for a null row, whatever setter stored the value.
		return getBigDecimal(row);
	}

	int getDisplaySize() {

		return 21;
	}

	TypedValue getInt(int row) throws SQLException {
		
		if (isNull(row)) {
			return null;
		}
		return TypedValue.of(moneyToInt(getRawLong(row)));
	}
	
	void setInt(int value) throws SQLException {
	
		storeLong(intToMoney(value));
	}

	void setBoolean(boolean value) throws SQLException {

		// True stores the money value 1 and false stores 0.
		storeLong(intToMoney(value ? 1 : 0));
	}
	
	void setBigDecimal(BigDecimal value) throws SQLException {

		this.storeLong(bigDecimalToMoney(value));
	}

	TypedValue getFloat(int row) throws SQLException {

		if (isNull(row)) {
			return null;
		}
		return TypedValue.of(moneyToFloat(getRawLong(row)));
	}

	TypedValue getShort(int row) throws SQLException {

		if (isNull(row)) {
			return null;
		}
		return TypedValue.of(moneyToShort(getRawLong(row)));
	}
}
