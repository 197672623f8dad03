/*
 * Implements a JDBC PreparedStatement on top of ADSStmt. The constructor sends the SQL and reads
 * the prepare reply, which sets the parameter count, the cursor handle and, when the reply
 * describes a result set, the column list. Each supported setter runs under the connection lock,
 * makes sure a ParamSet exists in the current batch slot, and stores the value in a typed Column
 * there. execute, executeQuery and executeUpdate send the current slot. addBatch seals that slot
 * and moves on to the next one, and executeBatch sends every sealed slot as an update and then
 * resets the batches. The variants that take SQL text throw, and so do several typed setters.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

class ADSPreparedStmt extends ADSStmt implements PreparedStatement
{
	//
	// PreparedStatement Definitions
	//

	/**
	 * ParamSet is a collection of objects that represent the input parameter
	 * values for an execution.  It has one element for each parameter we expect
	 * in this query.
	 */

	class ParamSet
	{
		/**
		 * The parameters in this execution.
		 */

		private Column [] params;

		/**
		 * Constructs the structure with the specified number of elements
		 * in it.
		 */

		ParamSet(int parameters)
		{
			// Every element starts as null, and a null element means that parameter has not been
			// set. addBatch checks for this before it accepts the slot.
			params = new Column[parameters];
		}

		/**
		 * Returns a parameter object of the required type for
		 * assignment in this query execution.  If it is not already
		 * the specified type, it is replaced with one of the
		 * correct type.
		 *
		 * @param index The 1-based parameter index the caller requires.
		 * @param type The type of parameter it should be.
		 * @return A column object representing this parameter.
		 */

		private Column getParam(int index, int type)
			throws SQLException
		{
			return getParamTyped(index, type, false);
		}

		/**
		 * Keeps one Column per parameter, and its ADS type decides which Column subclass is used.
		 * If a parameter already holds a column of the requested type, that same object is
		 * returned and the setter overwrites its value. So setInt followed by setShort on one
		 * index reuses one IntegerColumn.
		 */
		private Column getParamTyped(
			int index, int type, boolean allowChar)
			throws SQLException
		{
			checkIndex(index);
			// If the type differs, the old column and its value are discarded and replaced by a
			// fresh, empty column of the new type.
			if (params[index-1] == null ||
				params[index-1].getType() != type)
			{
				switch (type)
				{
					case ADS_STRING:
						// allowChar only reaches the StringColumn constructor. setString and
						// setCharacterStream pass true, while setBigDecimal and setAsciiStream
						// pass false. A column kept from an earlier call keeps its original flag,
						// because only the type is compared.
						params[index-1] = new StringColumn("",
							(short) 2,
							Integer.MAX_VALUE, true, false, allowChar);
						break;

					case ADS_INTEGER:
						params[index-1] = new IntegerColumn("",
							(short) 2);
						break;

					case ADS_SHORTINT:
						params[index-1] = new ShortColumn("",
							(short) 2);
						break;

					case ADS_LONGLONG:
						params[index-1] = new BigIntColumn("",
							(short) 2);
						break;

					case ADS_MONEY:
						params[index-1] = new ShortColumn("",
							(short) 2);
						break;

					case ADS_RAW:
						params[index-1] = new RawColumn("",
							(short) 2, 0);
						break;

					case ADS_DOUBLE:
						params[index-1] = new DoubleColumn("",
							(short) 2);
						break;

					case ADS_DATE:
						params[index-1] = new DateColumn("",
							(short) 2);
						break;

					case ADS_TIME:
						params[index-1] = new TimeColumn("",
							(short) 2);
						break;

					case ADS_TIMESTAMP:
						params[index-1] = new TimestampColumn("",
							(short) 2);
						break;

					case ADS_LOGICAL:
						params[index-1] = new BooleanColumn("",
							(short) 2);
						break;

					// A type code with no case here raises an error and leaves the slot unchanged.
					// setNull relies on this when it maps its SQL types to codes.
					default:
						throw new ADSException("Unsupported parameter type: "+
							type, null,
							5400);
				}
			}
			return params[index-1];
		}

		void checkIndex(int index)
			throws SQLException
		{
			// Only the upper bound is tested, so with 3 parameters index 4 fails while 3 passes.
			// The index is 1-based, and callers subtract one before using the array.
			if (index > params.length)
			{
				throw new ADSException("", null,
					5442);
			}
		}

		void setBinaryStream(int index, InputStream x, int length)
			throws SQLException
		{
			// The cast holds because getParam has just created or kept the column registered for
			// ADS_RAW, which is a RawColumn.
			RawColumn param = (RawColumn) getParam(index,
				ADS_RAW);
			param.setStream(x, length);
		}

		void setBoolean(int index, boolean x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_LOGICAL);
			param.setBoolean(x);
		}

		void setBigDecimal(int index, BigDecimal x)
			throws SQLException
		{
			// BigDecimal values are stored in a string column and not a numeric one, so they are
			// sent as text.
			Column param = getParam(index,
				ADS_STRING);
			param.setBigDecimal(x);
		}

		void setAsciiStream(int index, InputStream x, int length)
			throws SQLException
		{
			StringColumn param = (StringColumn) getParamTyped(index,
				ADS_STRING, false);
			param.setBinaryStream(x, length);
		}

		void setByte(int index, byte x)
			throws SQLException
		{
			// Byte, short and int values all share the ADS_INTEGER column, so switching among
			// these setters on one index does not replace the column.
			Column param = getParam(index,
				ADS_INTEGER);
			param.setByte(x);
		}

		void setBytes(int index, byte [] x)
			throws SQLException
		{
			RawColumn param = (RawColumn) getParam(index,
				ADS_RAW);
			param.setBytesAndLength(x);
		}

		void setCharacterStream(int index, Reader reader, int length)
			throws SQLException
		{
			// Character streams use the allowChar variant, as setString does. The ASCII stream
			// above goes through the same StringColumn class with the flag off.
			StringColumn param = (StringColumn) getParamTyped(index,
				ADS_STRING, true);
			param.setCharacterStream(reader, length);
		}

		void setDate(int index, Date x)
			throws SQLException
		{
			Column param = getParam(index, ADS_DATE);
			param.setDate(x);
		}

		void setDouble(int index, double x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_DOUBLE);
			param.setDouble(x);
		}

		void setFloat(int index, float x)
			throws SQLException
		{
			// Float values go into the double column, so setFloat and setDouble on one index share
			// one DoubleColumn.
			Column param = getParam(index,
				ADS_DOUBLE);
			param.setFloat(x);
		}

		void setShort(int index, short x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_INTEGER);
			param.setShort(x);
		}

		void setInt(int index, int x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_INTEGER);
			param.setInt(x);
		}

		void setLong(int index, long x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_LONGLONG);
			param.setLong(x);
		}

		void setString(int index, String x)
			throws SQLException
		{
			Column param = getParamTyped(index,
				ADS_STRING, true);
			param.setString(x);
		}

		void setTime(int index, Time x)
			throws SQLException
		{
			Column param = getParam(index, ADS_TIME);
			param.setTime(x);
		}

		void setTimestamp(int index, Timestamp x)
			throws SQLException
		{
			Column param = getParam(index,
				ADS_TIMESTAMP);
			param.setTimestamp(x);
		}

		void setNull(int index, int sqlType)
			throws SQLException
		{
			int type;
			// Maps a java.sql.Types value to the numeric type code that getParam expects. Several
			// JDBC types collapse to one code; for example CHAR, DECIMAL and CLOB all pick the
			// same one. Any type not listed, such as Types.OTHER, throws before the parameter is
			// touched.
			switch (sqlType)
			{
				case Types.CHAR:
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.CLOB:
					type = 4;
					break;

				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					type = 16;
					break;

				case Types.BIT:
				case Types.BOOLEAN:
					type = 1;
					break;

				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
					type = 11;
					break;

				case Types.BIGINT:
					type = 19;
					break;

				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.REAL:
					type = 10;
					break;

				case Types.DATE:
					type = 3;
					break;

				case Types.TIME:
					type = 13;
					break;

				case Types.TIMESTAMP:
					type = 14;
					break;

				default:
					throw new ADSException("Unsupported parameter type: "+
						sqlType, null,
						5443);
			}
			// The column is created or kept exactly as a typed setter would do, and then marked
			// null. A parameter set to null therefore counts as set when addBatch checks it.
			Column param = getParam(index, type);
			param.setNull();
		}

		/**
		 * Returns the list of parameter columns that will be used
		 * for this execution.
		 *
		 * @return The set of parameters.
		 */

		Column[] getParams() { return params; }
	}

	/**
	 * Holds one ParamSet per batch entry. Slots below batchIndex have been sealed by addBatch, and
	 * the slot at batchIndex is the one the setters fill. It starts with room for one slot and
	 * doubles when needed.
	 */
	private ParamSet [] batches = new ParamSet[1];

	/**
	 * This is the number of parameter markers that the server reported in the prepare reply. It
	 * sizes each new ParamSet, and a value of 0 makes every setter throw.
	 */
	private int paramCount = 0;

	/**
	 * Counts the sealed batch entries, and doubles as the index of the slot currently being
	 * filled.
	 */
	private int batchIndex = 0;

	/**
	 * Built lazily from columns by getMetaData and cached, so later calls return the same object.
	 */
	private ADSResultSetMetaData metaData = null;

	ADSPreparedStmt(ADSConnection x, String sql, int resultSetType,
		int concurrency)
		throws SQLException
	{
		super(x, resultSetType, concurrency);
		// The statement text is sent first, and then prepare reads the reply. paramCount and
		// columns are only valid after this constructor finishes.
		sendStatement(sql, null, (byte) 5);
		prepare();
	}

	//
	// PreparedStatement Implementations
	//

	private int runUpdate(int index)
		throws SQLException
	{
		// Updates are refused on a read-only connection before anything is sent. In executeBatch
		// this exception is caught per entry and marks that entry as failed.
		if (connection.isReadOnly())
		{
			throw new ADSException(
				"The connection is read/only.", null,
				5414);
		}
		ParamSet ps = batches[index];
		// A slot that was never created, because no setter ran for it, is sent as a null parameter
		// list.
		sendStatement(null, (ps == null ? null : ps.getParams()),
			(byte) 1);
		readExecuteReply(true);
		// A statement that produces rows is not accepted as an update. The result set is closed
		// first so that it does not stay open behind the exception.
		if (currentResultSet != null)
		{
			currentResultSet.close();
			throw new ADSException(
				"The update query returned a result set.", null,
				5420);
		}
		return updateCount;
	}

	private void prepareBatch()
		throws SQLException
	{
		checkOpen();
		// Called by every supported setter before it stores a value. It rejects the statement when
		// the prepare reply announced no parameters.
		if (paramCount == 0)
		{
			throw new ADSException(
				"Prepared statement requires no parameter.", null,
				5442);
		}
		// Grows by doubling and copies only the sealed slots. For example, with length 1, one
		// addBatch makes batchIndex 1, and the next setter grows the array to length 2 with slot 0
		// copied over.
		if (batchIndex >= batches.length)
		{
			ParamSet [] largerSet = new ParamSet[batches.length * 2];
			for (int i = 0; i < batchIndex; i++)
			{
				largerSet[i] = batches[i];
			}
			batches = largerSet;
		}
		// An existing slot is kept, so repeated setters between addBatch calls fill the same
		// ParamSet.
		if (batches[batchIndex] == null)
		{
			batches[batchIndex] = new ParamSet(paramCount);
		}
	}

	private boolean runQuery(int index)
		throws SQLException
	{
		// Runs the slot at the given index. A result set makes updateCount -1, receives the
		// statement's fetch size and yields true. Otherwise false is returned and updateCount
		// keeps whatever readExecuteReply left.
		ParamSet ps = batches[index];
		sendStatement(null, (ps == null ? null : ps.getParams()),
			(byte) 1);
		readExecuteReply(true);
		if (currentResultSet != null)
		{
			updateCount = -1;
			currentResultSet.setFetchSize(fetchSize);
			return true;
		}
		return false;
	}

	public void addBatch()
		throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// The current slot must exist, which means at least one setter has run since the last
			// addBatch or clearBatch.
			if (batches[batchIndex] == null)
			{
				throw new ADSException("Parameters has not been set.", null,
					5446);
			}
			// Every parameter must hold a column. For example, with 3 parameters where only 1 and
			// 3 were set, this throws "Parameter 2 was not set."
			for (int i = 0; i < paramCount; i++)
			{
				if (batches[batchIndex].getParams()[i] == null)
				{
					throw new ADSException(
						"Parameter "+ (i+1) +" was not set.",
						null, 5446);
				}
			}
			// Seals the slot. The next setter call creates a fresh ParamSet, so values are not
			// carried over to the next entry.
			++batchIndex;
		}
	}

	public void addBatch(String sql)
		throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.",
			null, 5444);
	}

	public void clearBatch()
		throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Discards the sealed entries and the slot being filled, and starts again with a
			// single empty slot.
			batchIndex = 0;
			batches = new ParamSet[1];
		}
	}

	public void clearParameters()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Replaces the current slot with an empty ParamSet, leaving sealed entries untouched.
			// If the slot was never created, nothing is done.
			if (batches.length > batchIndex && batches[batchIndex] != null)
			{
				batches[batchIndex] = new ParamSet(paramCount);
			}
		}
	}

	public boolean execute()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Sends the slot at batchIndex, which is the one the setters are filling, not any
			// sealed batch entry.
			return runQuery(batchIndex);
		}
	}

	public boolean execute(String sql)
	    throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.",
			null, 5444);
	}

	public int[] executeBatch()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// A non-null columns list means the prepare reply described a result set. Such a
			// statement is rejected as a whole before any entry runs.
			if (columns != null)
			{
				throw new BatchUpdateException(
					"Batch execution cannot return result set.", new int[0]);
			}
			boolean anyFail = false;
			String failMessage = "";
			// The result has one element per sealed entry, and an empty batch returns an empty
			// array without sending anything.
			int [] retval = new int[batchIndex];
			for (int i = 0; i < batchIndex; ++i)
			{
				try
				{
					retval[i] = runUpdate(i);
				}
				catch (ADSException dbe)
				{
					anyFail = true;
					retval[i] = Statement.EXECUTE_FAILED;
					// Only the most recent failure is reported.
					failMessage = "[" + Integer.toString(i+1) + "]"+
						" <" +
						( (dbe.getMessage() != null &&
						!dbe.getMessage().isEmpty()  ? dbe.getMessage() :
						"Failed.") ) + ">";
				}
			}
			// The batch is reset whether or not entries failed, so a failed batch cannot be run
			// again as it stands.
			clearBatch();
			// The exception carries the counts for all entries, with EXECUTE_FAILED where they
			// failed. For example, if entry 3 fails with message "x", the message is "[3] <x>".
			if(anyFail)
				throw new BatchUpdateException(failMessage, retval);
			return retval;
		}
	}

	public ResultSet executeQuery()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Like execute, this sends the slot that the setters are filling.
			ParamSet ps = batches[batchIndex];
			sendStatement(null, (ps == null ? null : ps.getParams()),
				(byte) 1);
			readExecuteReply(true);
			// Shares runQuery's handling of a result set, but returns it directly and rejects a
			// statement that produces none.
			if (currentResultSet != null)
			{
				updateCount = -1;
				currentResultSet.setFetchSize(fetchSize);
				return currentResultSet;
			}
			throw new ADSException(
				"The query did not return a result set.  Use "+
				"execute or executeUpdate.", null,
				5419);
		}
	}

	public ResultSet executeQuery(String sql)
	    throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.",
			null, 5444);
	}

	public int executeUpdate()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			int retval = runUpdate(batchIndex);
			// updateCount is reset after the count has been read, so getUpdateCount afterwards
			// does not return this count again.
			updateCount = -1;
			return retval;
		}
	}

	public int executeUpdate(String sql)
	    throws SQLException
	{
		throw new ADSException("Method not supported with PreparedStatement.",
			null, 5444);
	}

	public ResultSetMetaData getMetaData()
	    throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Returns null when the prepare reply described no result set. Otherwise it builds the
			// metadata once and caches it.
			if (metaData == null && columns != null)
			{
				metaData = new ADSResultSetMetaData(columns);
			}
			return metaData;
		}
	}

	public void setArray(int parameter_index, Array x)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setAsciiStream(int parameter_index, InputStream is, int len)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setAsciiStream(parameter_index, is, len);
		}
	}

	public void setBigDecimal(int parameter_index, BigDecimal x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setBigDecimal(parameter_index, x);
		}
	}

	public void setBinaryStream(int parameter_index, InputStream is, int len)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setBinaryStream(parameter_index, is, len);
		}
	}

	// setBlob is not supported.
	public void setBlob(int parameter_index, Blob x)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setBoolean(int parameter_index, boolean x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setBoolean(parameter_index, x);
		}
	}

	public void setByte(int parameter_index, byte x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setByte(parameter_index, x);
		}
	}

	public void setBytes(int parameter_index, byte [] x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setBytes(parameter_index, x);
		}
	}

	public void setCharacterStream(int parameter_index, Reader reader, int len)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setCharacterStream(parameter_index, reader, len);
		}
	}

	public void setClob(int parameter_index, Clob x)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setCursorName(String name)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setDate(int parameter_index, Date x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setDate(parameter_index, x);
		}
	}

	public void setDate(int parameter_index, Date x, Calendar cal)
	    throws SQLException
	{
		// The calendar is overwritten with x, and its year, month and day are then passed to
		// DateParts.toDate. Calendar.MONTH is numbered from zero and is passed as it is.
		cal.setTime(x);
		setDate(parameter_index, DateParts.toDate(
			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
			cal.get(Calendar.DAY_OF_MONTH)));
	}

	public void setDouble(int parameter_index, double x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setDouble(parameter_index, x);
		}
	}

	public void setFloat(int parameter_index, float x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setFloat(parameter_index, x);
		}
	}

	public void setInt(int parameter_index, int x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setInt(parameter_index, x);
		}
	}

	public void setLong(int parameter_index, long x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setLong(parameter_index, x);
		}
	}

	public void setNull(int parameter_index, int sqlType)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setNull(parameter_index, sqlType);
		}
	}

	public void setNull(int parameter_index, int sqlType, String typeName)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setObject(int parameter_index, Object x)
	    throws SQLException
	{
		// Dispatches on the runtime class of x, with each branch delegating to the matching public
		// setter, which takes the lock itself.
		checkOpen();
		if (x == null)
		{
			// Types.OTHER has no case in setNull, so a null object always ends in the
			// unsupported-type error.
			setNull(parameter_index, Types.OTHER);
		}
		else if (x instanceof String)
		{
			setString(parameter_index, (String)x);
		}
		else if (x instanceof BigDecimal)
		{
			setBigDecimal(parameter_index, (BigDecimal)x);
		}
		else if (x instanceof Short)
		{
			setShort(parameter_index, (Short)x);
		}
		else if (x instanceof Integer)
		{
			setInt(parameter_index, (Integer)x);
		}
		else if (x instanceof Long)
		{
			setLong(parameter_index, (Long)x);
		}
		else if (x instanceof Float)
		{
			setFloat(parameter_index, (Float)x);
		}
		else if (x instanceof Double)
		{
			setDouble(parameter_index, (Double)x);
		}
		else if (x instanceof byte[] )
		{
			// A byte array becomes a raw parameter through setBytes.
			setBytes(parameter_index, (byte[])x);
		}
		else if (x instanceof Date)
		{
			setDate(parameter_index, (Date)x);
		}
		else if (x instanceof Time)
		{
			setTime(parameter_index, (Time)x);
		}
		else if (x instanceof Timestamp)
		{
			setTimestamp(parameter_index, (Timestamp)x);
		}
		else if (x instanceof Boolean)
		{
			setBoolean(parameter_index, (Boolean)x);
		}
		else if (x instanceof Byte)
		{
			setByte(parameter_index, (Byte)x);
		}
		else if (x instanceof Blob)
		{
			// Blob, Clob and Array are routed to their setters, and each of those throws, so these
			// values are rejected as well.
			setBlob(parameter_index, (Blob)x);
		}
		else if (x instanceof Clob)
		{
			setClob(parameter_index, (Clob)x);
		}
		else if (x instanceof Array)
		{
			setArray(parameter_index, (Array)x);
		}
		else
		{
			// Any other class, such as Character, ends here.
			throw new ADSException("Can''t infer the SQL type to use.",
				null, 5418);
		}
	}

	/**
	 * The target type and scale are ignored, but for a null x, which is set as a null of the
	 * target type; otherwise the Java class of x alone picks the setter.
	 */
	public void setObject(int parameter_index, Object x, int targetSqlType)
	    throws SQLException
	{
		if (x == null)
			setNull(parameter_index, targetSqlType);
		else
			setObject(parameter_index, x);
	}

	public void setObject(int parameter_index, Object x, int targetSqlType,
		int scale)
	    throws SQLException
	{
		// The scale is dropped, and the call behaves exactly like the three-argument form.
		setObject(parameter_index, x, targetSqlType);
	}

	public void setRef(int parameter_index, Ref x)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setShort(int parameter_index, short x)
		throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setShort(parameter_index, x);
		}
	}

	public void setString(int parameter_index, String x)
	throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setString(parameter_index, x);
		}
	}

	public void setTime(int parameter_index, Time x)
	throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setTime(parameter_index, x);
		}
	}

	public void setTime(int parameter_index, Time x, Calendar cal)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	public void setTimestamp(int parameter_index, Timestamp x)
	    throws SQLException
	{
		synchronized (connection)
		{
			prepareBatch();
			batches[batchIndex].setTimestamp(parameter_index, x);
		}
	}

	public void setTimestamp(int parameter_index, Timestamp x, Calendar cal)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	// setUnicodeStream is deprecated.
	public void setUnicodeStream(int parameter_index, InputStream is, int len)
	    throws SQLException
	{
		throw new ADSException("", null, 5418);
	}

	/**
	 * We handle prepare, a two-step process.  First, we send the prepare
	 * request across the connection, and then we get the response and
	 * parse it.
	 */

	void prepare()
		throws SQLException
	{
		// Resets the execution state so that nothing from before the prepare looks current.
		updateCount = -1;
		lastRowCount = 0;
		currentResultSet = null;
		ServerRequest proto = connection.getNativeConnection();
		proto.sendRequest(false);
		// These three fields are read in a fixed order, and the cursor handle is read even when
		// the status reports an error.
		int status = proto.readInt();
		int response = proto.readByte();
		cursorHandle = proto.readInt();
		if (status != 0)
		{	/*	throw an error */
			String info = "";
			// If the information is in error info, get it.
			if (ADSException.toUnsignedShort(status) == 7200)
			{
				/*	The error result contains an error info. */
				int infoType = proto.readByte();
				// Only this info type carries a message string. For any other type the exception
				// is thrown with an empty message.
				if (infoType == 4)
				{
					info = proto.readStringWithCharset("ISO-8859-1");
				}
			}
			throw new ADSException(info, null, status);
		}
		/*	Read in the rest of the response */
		if (response != 9 && response != 10)
		{
			// Only reply types 9 and 10 are accepted. The check comes after the status check, so a
			// server error takes precedence.
			throw new ADSException("Unexpected reply type "+
				response+ " from SQL execution.", null,
				5400);
		}
		// This structure byte must equal 3 before the parameter count is read.
		if (proto.readByte() != 3)
		{
			throw new ADSException(
				"Unexpected reply structure from SQL prepare.", null,
				5400);
		}
		// This count decides whether setters are allowed at all and how large each ParamSet is.
		paramCount = proto.readShort();
		if (response == 10)	// Result Set?
		{
			// The column list is read only for reply type 10. It leaves columns set, which
			// getMetaData uses and which makes executeBatch reject the statement.
			readColumns();
		}
	}

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        // Parameter metadata is not offered. Callers get the standard unsupported-feature
        // exception instead of an ADSException.
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        // The long length is narrowed to int. A length must fit in an int, because the cast keeps
        // only the low 32 bits; for example, 2147483648 becomes -2147483648.
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        // Narrows the length the same way as setAsciiStream and then delegates to the int-length
        // setter.
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        // Delegates to the int-length form, which uses a string column with the allowChar flag.
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        // National-character streams are treated exactly like character streams, with the same
        // narrowing of the length.
        setCharacterStream(parameterIndex, value, (int) length);
    }

    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        // National strings go through setString, so they land in the same string column as
        // ordinary strings.
        setString(parameterIndex, value);
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
