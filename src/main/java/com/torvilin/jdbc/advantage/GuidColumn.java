package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * Encapsulates a fixed size character column.
 * 
 * @see com.torvilin.jdbc.advantage.Column
 */
class GuidColumn extends StringColumn {

	/**
	 * Constructs a <code>GuidColumn</code> object.
	 * 
	 * @param name the column name.
	 * @param pos column index corresponding to the data column.
	 * @throws SQLException
	 *
	 */
	GuidColumn(String name, short pos) throws SQLException
	{
		// The length argument is fixed at 36. The text uses Column.defaults, the charset for text
		// with no code page of its own.
		super(name, pos, 36, Column.defaults);
	}
	

	/**
	 * Returns the data type of this column.
	 * 
	 * @return the data type of this column.
	 */											
	int getType()
	{
		return ADSStmt.ADS_GUID;
	}
}
