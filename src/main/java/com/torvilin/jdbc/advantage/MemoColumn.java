package com.torvilin.jdbc.advantage;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Base class for columns that keep one <code>int</code> value per row; a
 * value of <code>0</code> marks a null row. When no rows have been loaded,
 * <code>intData</code> is <code>null</code>.
 * 
 * @see com.torvilin.jdbc.advantage.Column
 */
abstract class MemoColumn extends Column {

	/**
	 * getFixedLength returns this stored int for a row that has no staged value, so the int per
	 * row doubles as that row's length.
	 */
	int[] intData = null;				// data store for each row

	/**
	 * Constructs a <code>MemoColumn</code> object for the column.
	 * 
	 * @param name the display name for this column.
	 * @param pos column index corresponding with the data column.
	 * @throws SQLException if an error occurs retrieving column information.
	 */
	MemoColumn(String name, short pos) throws SQLException {

		super(name, pos);
		
		// Slot 0 is read during an insert and slot 1 during an update, as isNull and the
		// subclasses index them.
		pendingValues = new Object[2];
		pendingValues[0] = nullMarker;		// null value for default when no pending value.
		pendingValues[1] = nullMarker;		// null value for pending value when not dirty.
	}
		
	/**
	 * Loads the value of the specified row as a reader.
	 * @param resultSet the result set to read from.
	 * @param row the row that is to be loaded.
	 * @param columnIndex the index of the column, as the LOB request names it.
	 * @return a reader containing the value.
	 * @throws SQLException if the value cannot be read.
	 */
	abstract CharBufferReader readCharacterStream(ADSResultSet resultSet, int row, int columnIndex) throws SQLException;

	/**
	 * This column type takes no scalar values: every typed setter and getter here throws
	 * ADSException 5423, and values move only through the stream and read methods.
	 */
	void setByte(byte value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	void setFloat(float value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	/**
	 * Internal logic for setting the column's value from a record.
	 * @param dataReader the stream containing data in the record sent from the server.
	 * @exception SQLException if an illegal column position is provided.
	 */
	void readFrom(ServerRequest dataReader) throws SQLException {

		// Runs before the store at intData[rowCount], which is the slot this record fills.
		checkCacheSpace();
		// A nonzero flag means no int follows, so readInt is called only for a non-null record and
		// the next column starts at the right position.
		boolean isNull = dataReader.readByte() != 0;
		if (isNull) {
			// isNull treats any stored 0 as null, whether it came from the flag or from readInt.
			intData[rowCount] = 0;
		} else {
			intData[rowCount] = dataReader.readInt();	// specific type
		}
		// Advances in both branches, so each record takes exactly one slot.
		rowCount++;
	}

	/**
	 * Sets the column's value from a character stream.
	 * 
	 * @param in the reader providing the value.
	 * @param length the number of characters to read.
	 * @exception SQLException if the value cannot be set.
	 */
	abstract void setCharacterStream(Reader in, int length) throws SQLException;

	void setShort(short value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	void setBytes(byte[] data) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	boolean isNull(int row) throws SQLException {

		// A staged insert or update takes precedence over the loaded row; intData is consulted
		// only when neither is in progress.
		if (isInsert) {
			// Without insertDefault an inserted memo always reports null, whatever slot 0 holds.
			if (!insertDefault) {
				return true;
			}
			return pendingValues[0] == nullMarker;
		}
		if (isUpdate) {
			return pendingValues[1] == nullMarker;	// is the pendingValue null
		} else {
			return intData[row] == 0;
		}
	}

	TypedValue getDouble(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	TypedValue getLong(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	TypedValue getBoolean(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	/**
	 * Internal method to load and convert the data as a <code>String</code> 
	 * representation for column types supported by this method.
	 * 
	 * @param resultSet the result set to read from.
	 * @param row the row that is to be loaded.
	 * @param columnIndex the index of the column, as the LOB request names it.
	 * @throws SQLException if a conversion error occurs.
	 */
	abstract String readString(ADSResultSet resultSet, int row, int columnIndex) throws SQLException;
	
	void setDouble(double value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	/**
	 * Sets the column's value from a binary input stream.
	 * 
	 * @param in the stream providing the value.
	 * @param length the number of bytes to read.
	 * @exception SQLException if the value cannot be set.
	 */
	abstract void setBinaryStream(InputStream in, int length) throws SQLException;

	byte[] getBytes(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	/**
	 * Applies the pending value for this column at the specified row.
	 * @param row the row to flush.
	 * @throws SQLException if the row value is not valid.
	 */
	void applyPending(int row) throws SQLException {

		// Only an update writes back into intData; a pending insert leaves the loaded rows as they
		// are.
		if (isUpdate) {
			checkRow(row);
			if (this.isNullFlagSet()) {
				intData[row] = 0;
			} else {
				// Stores the staged field length rather than a value, so a later getFixedLength
				// for this row returns the new length.
				intData[row] = getFieldLength();
			}
			pendingValues[1] = null;
			// Once cleared, isNull and getFixedLength fall back to intData[row].
			isUpdate = false;
		}
	}	
	
	String getString(int row) throws SQLException {
		
		// getString and getObject throw 5400 rather than 5423; text and objects are obtained
		// through readString and readObject with a result set.
		throw new ADSException("", null, 5400);
	}

	TypedValue getByte(int row) throws SQLException {
		
		throw new ADSException("", null, 5423);
	}
	
	/**
	 * Loads the value of the specified row as column data.
	 * @param resultSet the result set to read from.
	 * @param row the row that is to be loaded.
	 * @param columnIndex the index of the column, as the LOB request names it.
	 * @throws SQLException if an invalid operation or data type is used.
	 */
	abstract ByteArrayInput readBinaryStream(ADSResultSet resultSet, int row, int columnIndex) throws SQLException;

	BigDecimal getBigDecimal(int row) throws SQLException {
		
		throw new ADSException("", null, 5423);
	}

	void setLong(long value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	Object getObject(int row) throws SQLException {

		throw new ADSException("", null, 5400);
	}

	TypedValue getInt(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	void initRow(int size) {

		// The array is kept when already large enough, so slots past the new rowCount may still
		// hold earlier rows. For example, after initRow(100) and then initRow(50), getCapacity
		// still returns 100.
		rowCount = 0;
		if (intData == null || intData.length < size) {
			intData = new int[size];
		}	
	}

	/**
	 * Internal method for loading object type data.
	 * @param resultSet the result set to read from.
	 * @param row the row that is to be loaded.
	 * @param columnIndex the index of the column, as the LOB request names it.
	 * @throws SQLException if a data conversion error occurs.
	 */
	abstract Object readObject(ADSResultSet resultSet, int row, int columnIndex) throws SQLException;

	void setInt(int value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	/**
	 * Sets the column's value from an ASCII input stream.
	 * 
	 * @param in the stream providing the value.
	 * @param length the number of bytes to read.
	 * @exception SQLException if the value cannot be set.
	 */
	abstract void setAsciiStream(InputStream in, int length) throws SQLException;

	void setBoolean(boolean value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	int getFixedLength(int row) throws SQLException {

		// A staged insert or update value wins over the stored per-row length.
		if (this.hasValue()) {
			return this.getFieldLength();
		}
		checkRow(row);
		return intData[row];
	}

	/**
	 * Loads the value of the specified row as column data.
	 * 
	 * @param resultSet the result set to read from.
	 * @param row the row that is to be loaded.
	 * @param columnIndex the index of the column, as the LOB request names it.
	 * 
	 * @exception SQLException if the value cannot be read.
	 */
	abstract ByteArrayInput readAsciiStream(ADSResultSet resultSet, int row, int columnIndex) throws SQLException;

	int getCapacity() {

		if (intData == null) {
			return 0;
		}
		return intData.length;
	}

	void setBigDecimal(BigDecimal value) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	TypedValue getFloat(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}

	TypedValue getShort(int row) throws SQLException {

		throw new ADSException("", null, 5423);
	}
}
