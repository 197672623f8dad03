package com.torvilin.jdbc.advantage;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Encapsulates a boolean column.
 * 
 */
class BooleanColumn extends Column {

	/**
	 * These marks are used both in the row cache and in the pending values.
	 */
	private final byte NULL_MARK;	// null flag
	private final byte FALSE_MARK;	// false flag
	private final byte TRUE_MARK;	// true flag
	
	private byte[] data;	// raw data
	private byte[] pendingFlags;	// pending insert and update values
	
	/**
	 * Constructs a <code>BooleanColumn</code> object.
	 * 
	 * @param name the display name for this column.
	 * @param position the column position.
	 * @throws SQLException 
	 * 
	 */
	BooleanColumn(String name, short position)	throws SQLException {
		
		super(name, position);
		
		NULL_MARK = (byte) 0xFF;
		FALSE_MARK = (byte) 0x00;
		TRUE_MARK = (byte) 0x01;
		
		data = null;
		// Slot 0 holds the pending insert value and slot 1 the pending update value; both start as
		// null.
		pendingFlags = new byte[2];
		
		pendingFlags[0] = NULL_MARK;
		pendingFlags[1] = NULL_MARK;
	}

	/**
	 * Stores a pending value: the insert value while inserting, otherwise
	 * the update value.
	 * 
	 * @param flag the value to use.
	 * @exception SQLException if the column may not be written.
	 */
	private void setFlag(boolean flag) throws SQLException {
		
		checkWritePermission();
		if (isInsert) {
			// Only the slot for the current mode changes; the other pending value is left as it
			// was.
			pendingFlags[0] = flag ? TRUE_MARK : FALSE_MARK;
			insertDefault = true;
		} else {
			pendingFlags[1] = flag ? TRUE_MARK : FALSE_MARK;
			isUpdate = true;
		}
	}

	/**
	 * Returns the size, in bytes, of this column's fixed length data stored
	 * in a record.
	 *
	 * @return the size of this column's fixed length data stored in a record.
	 */
	private int getFixedSize() {
		
		return 1;
	}

	/**
	 * Returns a boolean representation of the data value in the column at
	 * the specified row, using the pending value while inserting or updating.
	 * 
	 * @param row the row of data to retrieve.
	 * @return the boolean representation of the data.
	 * @throws SQLException if the row value is invalid.
	 */
	private boolean readBoolean(int row) throws SQLException {
		
		checkRow(row);
		if (isInsert) {
			// Any byte other than FALSE_MARK reads as true, including NULL_MARK, so callers check
			// isNull first.
			return pendingFlags[0] != FALSE_MARK;
		} else if (isUpdate) {
			return pendingFlags[1] != FALSE_MARK; 
		}
		// The data array must already have been allocated by initRow; before that it is null.
		return data[row] != FALSE_MARK;
	}
	
	int getType() {

		return ADSStmt.ADS_LOGICAL;
	}
		
	void setByte(byte value) throws SQLException {
		
		setFlag(Column.isNonZero(value));
	}

	void setFloat(float value) throws SQLException {
		
		setFlag(Column.floatToBoolean(value));
	}

	void readFrom(ServerRequest dataReader) throws SQLException {

		checkCacheSpace();
		// A nonzero leading byte marks null; only otherwise does a boolean byte follow.
		if (dataReader.readByte() != 0) {		// null
			data[rowCount] = NULL_MARK;
		} else {
			byte value = dataReader.readByte();	// boolean
			// The byte is stored as sent, so any nonzero value other than NULL_MARK later reads as
			// true.
			data[rowCount] = value;
		}
		rowCount++;
	}

	void setShort(short value) throws SQLException {

		setFlag(Column.isNonZero(value));		
	}
	
	void setBytes(byte[] data) throws SQLException {
		
		throw new ADSException("", null, 5423);	// not supported
	}
		
    boolean isNull(int row) throws SQLException {

    	if (isInsert) {
    		if (insertDefault) {
    			return pendingFlags[0] == NULL_MARK;
    		}
			// During an insert with no value assigned yet, the column reports null.
			return true;		// the default null value
		} else if (isUpdate) {
			return pendingFlags[1] == NULL_MARK;
		}
		return data[row] == NULL_MARK;
    }

    int getPrecision() {

    	return 1;
    }
    
    TypedValue getDouble(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
    	return TypedValue.of((double) booleanToByte(readBoolean(row)));
    }

    void setString(String value) throws SQLException {

    	// Boolean.valueOf gives true only for "true" in any case; every other string, including
    	// null, stores false.
    	setFlag(Boolean.valueOf(value).booleanValue());
    }
    
    TypedValue getLong(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
    	return TypedValue.of((long) booleanToByte(readBoolean(row)));
    }
    
    protected boolean isNullFlagSet() {
    	
    	// Checks the same slot that writeTo sends.
    	if (isInsert) {
    		return pendingFlags[0] == NULL_MARK;
    	} 
    	return pendingFlags[1] == NULL_MARK;
    }
    
    int getScale() {

    	return 0;
    }

    TypedValue getBoolean(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
    	return TypedValue.of(readBoolean(row));
    }
    
    void setDouble(double value) throws SQLException {

    	setFlag(Column.doubleToBoolean(value));
    }

    byte[] getBytes(int row) throws SQLException {
    	
		throw new ADSException("", null, 5423);
    }    
    
	void applyPending(int row) throws SQLException {

		// Only a pending update is copied into the cache; clearing isUpdate makes later reads use
		// the cached row again.
		if (isUpdate) {
			checkRow(row);
			data[row] = pendingFlags[1];
			isUpdate = false;
		}
	}

    String getString(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
    	return new Boolean(readBoolean(row)).toString();
    }

    TypedValue getByte(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
		return TypedValue.of(booleanToByte(readBoolean(row)));
    }
    
    BigDecimal getBigDecimal(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
		return BigDecimal.valueOf(booleanToByte(readBoolean(row)));
    }
    
    void setLong(long value) throws SQLException {

    	setFlag(Column.isNonZero(value));
    }

    Object getObject(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;    		
    	}
    	return new Boolean(readBoolean(row));
    }
    
    void setNull() throws SQLException {

    	checkWritePermission();	
    	// A non-nullable column throws 5439 before any pending state changes.
    	if (!nullable) {
			throw new ADSException("Column: " + getName() + '.', null, 5439);
    	}
    	if (isInsert) {
    		pendingFlags[0] = NULL_MARK;
    		insertDefault = true;    		
    	} else {
    		pendingFlags[1] = NULL_MARK;
    		isUpdate = true;
    	}
    }
    
    int getDisplaySize() {

    	// Five characters fits "false".
    	return 5;
    }

    TypedValue getInt(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
    	return TypedValue.of((int) booleanToByte(readBoolean(row)));
    }

    void initRow(int size) {
    	
    	rowCount = 0;
		// The buffer is reused when it is large enough, so bytes beyond rowCount may still hold
		// earlier rows.
		if (data == null || data.length < size) {
			data = new byte[size];
		}
    }
    
    void setInt(int value) throws SQLException {
    	
    	setFlag(Column.isNonZero(value));
    }
    
    protected void writeTo(ServerRequest writer) throws SQLException {

    	// Writes one byte, in line with getFixedSize; a null is sent as 0xFF.
    	writer.writeByte(isInsert ? pendingFlags[0] : pendingFlags[1]);	// write the pending value
    }
    
    void setBoolean(boolean value) throws SQLException {

    	setFlag(value);
    }
    
    protected int getFixedLength(int row) throws SQLException {

    	return getFixedSize();
    }

    int getCapacity() {

    	if (data == null) {
    		return 0;
    	}
    	return data.length;
    }
    
    void setBigDecimal(BigDecimal value) throws SQLException {

    	setFlag(bigDecimalToBoolean(value));
    }
    
	protected int getFieldLength() {
		
		return getFixedSize();
	}

	TypedValue getFloat(int row) throws SQLException {
		
    	if (isNull(row)) {
    		return null;
    	}
		return TypedValue.of((float) booleanToByte(readBoolean(row)));
	}

	TypedValue getShort(int row) throws SQLException {

    	if (isNull(row)) {
    		return null;
    	}
		return TypedValue.of((short) booleanToByte(readBoolean(row)));
	}

}
