/*
 * Serves JDBC ResultSet calls over a server-side cursor, reached through the connection's native
 * request object and the statement's cursor handle. Rows arrive in windows of up to fetchSize
 * rows, stored in the Column objects plus one flag byte per row in rowFlags. Moves that stay
 * inside the window only change currentRow; other moves send a fetch that replaces the whole
 * window. Update methods buffer values in the columns until updateRow or insertRow sends them, and
 * every cursor move discards unsent values. Public methods lock the connection, so requests from
 * this object never interleave with other users of that connection.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cursor handle is never stored here: every request reads it from the statement, so the
 * statement must stay attached until close.
 */
public class ADSResultSet implements ResultSet {

	private static final int ROW_ZERO = 0;

	private static final int FLAG_DELETABLE = 16;

	/**
	 * Sentinel held in currentRow once the cursor is past the end; code compares against it before
	 * doing any arithmetic on currentRow.
	 */
	private static final long AFTER_LAST_POS = Long.MAX_VALUE;

	private static final int FLAG_FORWARD_ONLY_BIT = 2;

	private static final byte FLAG_UPDATABLE_BIT = 1;

	/**
	 * Sentinel for the position before the first row, and also the initial value of currentRow, so
	 * a new result set starts before its first row.
	 */
	private static final long BEFORE_FIRST_POS = Long.MIN_VALUE;

	private static final int NO_ROW_INDEX = -1;

	private static final byte FLAG_NONE = 0;

	/**
	 * ORed into the flags word of the request in sendRowUpdates that carries the last remaining
	 * values.
	 */
	private static final int FLAG_BATCH_START = 8;

	/**
	 * Bit in a row's flag byte that marks the last row of the whole result; last() and isLast()
	 * test it instead of asking the server.
	 */
	private static final byte FLAG_LAST_ROW = 2;

	/**
	 * Bit in a row's flag byte tested by rowDeleted; sendDeleteRow ORs the server's reply into the
	 * byte, which can set it. sendRowUpdates also uses the same value 4 as the flags word of each
	 * request after the first.
	 */
	private static final byte FLAG_DELETED = 4;

	private static final int MAX_PREFETCH = 4;

	/**
	 * Bit in a row's flag byte meaning the reply carried no column values for that row: fetchRows
	 * advances each column past it, and getters and checkUpdatable throw on such a row.
	 */
	private static final int FLAG_NO_DATA = 1;

	/**
	 * Fetch size used when the requested size is zero or, in the constructor, negative.
	 */
	static final int DEFAULT_FETCH_SIZE = 10;

	private int pendingCount;

	private SQLWarning warnings = null;

	private boolean updatable = false;

	private boolean canUpdate = false;

	private boolean canInsert = false;

	private boolean canDelete = false;

	private boolean forwardOnly = false;

	/**
	 * One flag byte per cached row, indexed like the column caches (row number minus
	 * cacheStartRow). The array is reused across fetches and only ever grown, so its length can
	 * exceed cachedRowCount; only the first cachedRowCount entries belong to the current window.
	 */
	private byte[] rowFlags = null;

	/**
	 * Number of rows in the current window; zero means nothing is cached, which makes isRowCached
	 * false for every row.
	 */
	private int cachedRowCount = 0;

	/**
	 * Row number, as reported by the server, of the first row in the window.
	 */
	private long cacheStartRow = 0L;

	/**
	 * 1-based number of the current row, or one of the two sentinels. A real row number is
	 * expected to lie inside the window; getCachedIndex throws when it does not.
	 */
	private long currentRow = Long.MIN_VALUE;

	private ADSStmt statement;

	private ADSConnection connection;

	/**
	 * Starts true so the object counts as closed until the constructor finishes; close sets it
	 * back to true, and most public methods check it before anything else.
	 */
	private boolean closed = true;

	private Column[] columns;

	private boolean lastWasNull = false;

	/**
	 * Set by fetchRows when a fetch of the first rows (start 0) or the last rows (start -1)
	 * returns nothing. No code in this class clears it, and while it is set isAfterLast and
	 * isBeforeFirst both return true and next returns false.
	 */
	private boolean reachedEnd = false;

	/**
	 * True once an update method has stored a value in a column for the current row or insert row;
	 * cleared when the values are sent or discarded.
	 */
	private boolean pendingUpdates = false;

	/**
	 * True between moveToInsertRow and moveToCurrentRow or the next cursor move. While set,
	 * getters read cache index 0 and sendRowUpdates writes a different operation code with row
	 * number 0.
	 */
	private boolean inserting = false;

	/**
	 * Rows requested per fetch, kept within 1..32767 because it is written to the server as a
	 * short.
	 */
	private short fetchSize;

	/**
	 * Starts as ResultSet.FETCH_UNKNOWN (1002). absolute and refreshRow pass it to fetchRows,
	 * which sends any value other than FETCH_FORWARD and FETCH_REVERSE as 0.
	 */
	private int fetchDirection = 1002;

	/**
	 * Stream handed out by the last getAsciiStream or getBinaryStream call; the next such call
	 * closes it before creating another.
	 */
	private ByteArrayInput currentStream = null;

	/**
	 * Reader handed out by the last getCharacterStream call, closed the same way when the next one
	 * is requested.
	 */
	private CharBufferReader currentReader = null;

	/**
	 * Built on the first getMetaData call and released by close.
	 */
	private ADSResultSetMetaData metaData = null;

	/**
	 * Upper-cased column name to 1-based column index, built by findColumn on its first call.
	 */
	private TreeMap columnIndex = null;

	/**
	 * Decodes the flags short: bit 1 makes the set updatable and, only when it is present, bits 4,
	 * 8 and 16 grant update, insert and delete; bit 2 makes it forward-only. For example flags 29
	 * (16 + 8 + 4 + 1) allows all three changes, while 28 without bit 1 allows none of them.
	 */
	ADSResultSet(ADSStmt statement, ADSConnection connection,
			int requestedFetchSize, short flags, Column[] columns) {
		short size;
		this.statement = statement;
		this.connection = connection;

		this.columns = columns;

		if ((flags & FLAG_UPDATABLE_BIT) == FLAG_UPDATABLE_BIT) {
			this.updatable = true;
			if ((flags & 4) == 4) {
				this.canUpdate = true;
			}

			if ((flags & 8) == 8) {
				this.canInsert = true;
			}

			if ((flags & FLAG_DELETABLE) == FLAG_DELETABLE) {
				this.canDelete = true;
			}
		}

		if ((flags & FLAG_FORWARD_ONLY_BIT) == FLAG_FORWARD_ONLY_BIT) {
			this.forwardOnly = true;
		}

		// Clamps the requested size into the short range: 0 or -5 gives 10, 500 stays 500, and
		// 100000 becomes 32767.
		if (requestedFetchSize <= 0) {
			size = DEFAULT_FETCH_SIZE;
		} else if (32767 >= requestedFetchSize) {
			size = (short)requestedFetchSize;
		} else {
			size = Short.MAX_VALUE;
		}

		this.fetchSize = size;

		// Only now does the object count as open.
		this.closed = false;

	}

	/**
	 * Drops buffered changes: pending updates of an existing row are cleared column by column, and
	 * in insert mode the insert values are cleared instead, which also leaves insert mode. Every
	 * cursor move calls this first, so values set by update methods but never sent with updateRow
	 * are lost when the cursor moves. It empties the warning chain as well.
	 */
	private void discardPendingChanges() {
		int index;
		if (this.pendingUpdates && !this.inserting) {

			for (index = ROW_ZERO; index < this.columns.length; index++) {
				this.columns[index].clearUpdate();
			}
		}

		if (this.inserting) {
			for (index = ROW_ZERO; index < this.columns.length; index++) {
				this.columns[index].clearInsert();
			}

		}
		this.pendingUpdates = false;
		this.inserting = false;
		this.warnings = null;
	}

	/**
	 * Appends at the end of the chain, walking from the head each time, so getWarnings returns
	 * warnings in the order they were added.
	 */
	private void addWarning(SQLWarning warning) throws SQLException {
		if (this.warnings != null) {
			SQLWarning last = this.warnings;
			while (last.getNextWarning() != null) {
				last = last.getNextWarning();
			}
			last.setNextWarning(warning);
		} else {
			this.warnings = warning;
		}
	}

	/**
	 * Tests whether a 1-based row number lies in [cacheStartRow, cacheStartRow + cachedRowCount).
	 * With cacheStartRow 11 and 10 rows, rows 11 through 20 are cached and row 21 is not.
	 */
	private boolean isRowCached(int rowIndex) {
		return (this.cachedRowCount != ROW_ZERO)
				&& (rowIndex >= this.cacheStartRow)
				&& (rowIndex < this.cacheStartRow + this.cachedRowCount);
	}

	/**
	 * Maps a 1-based JDBC column index to the column array, rejecting 0 and anything above the
	 * column count.
	 */
	private Column getColumn(int index) throws SQLException {
		if ((index > this.columns.length) || (index < 1)) {
			throw new ADSException("", null, 5429);
		}

		return this.columns[index - 1];
	}

	/**
	 * Writes one fixed-size request with the statement's cursor handle, then reads the two 4-byte
	 * fields of the reply without using them.
	 */
	private void sendCloseCursor() throws SQLException {
		ServerRequest impl = this.connection.getNativeConnection();
		impl.writeRequestCode(17);
		impl.writeByte(ServerRequest.OPCODE_CURSOR);

		impl.writeShort((short) 0);

		impl.writeShort((short) 6);

		impl.writeIntField(this.statement.getCursorHandle());

		impl.writeIntField(ROW_ZERO);

		impl.writeShort((short) 0);

		impl.writeShort((short) 0);

		impl.sendRequest(true);

		impl.readInt();
		impl.readUnsignedInt();
	}

	/**
	 * Sends every column that holds a value in two passes per request: the first pass adds each
	 * column's getRowSize to an 18-byte fixed part to decide how many values fit, the second
	 * rewinds and writes those values. For an existing row each column then receives the row's
	 * cache index through applyPending, so later getters on this row do not need a refetch.
	 */
	private void sendRowUpdates() throws SQLException {
		ServerRequest impl = this.connection.getNativeConnection();

		// Local count of columns holding a value; each request subtracts the number of values it
		// carried, and the outer loop ends at zero.
		int pendingCount = 0;
		for (int index = 0; index < this.columns.length; index++) {
			if (this.columns[index].hasValue()) {
				pendingCount++;
			}
		}

		short columnIndex = ROW_ZERO;
		short updateCount = 0;
		short thisRequest = 0;
		// values are sent in as many requests as needed to stay below 64K each
		while ((pendingCount > 0) && (columnIndex < this.columns.length)) {
			// 18 bytes cover the fixed part written below; column sizes are added to it.
			int requestSize = 18;
			thisRequest = 0;

			short startIndex = columnIndex;
			while (columnIndex < this.columns.length) {
				int size = this.columns[columnIndex].getRowSize();
				if (size != 0) {
					thisRequest = (short) (thisRequest + 1);
					requestSize += size;

					// Sizing stops once the request grows past 65534 bytes or already holds every
					// remaining value; a column whose getRowSize is 0 is passed over and not
					// counted.
					if ((requestSize > 65534) || (thisRequest == pendingCount)) {
						break;
					}
				}
				columnIndex++;
			}

			// The request carrying the last remaining values gets bit 8 in its flags word. Two
			// pending columns of sizes 100 and 50 go out as one request of 18 + 100 + 50 = 168
			// bytes with flags 8; when several requests are needed, the first has 0, later ones 4,
			// and the final one 4 | 8 = 12.
			if (thisRequest == pendingCount) {
				updateCount = (short)(updateCount | FLAG_BATCH_START);
			}

			impl.writeRequestCode(requestSize);
			impl.writeByte(ServerRequest.OPCODE_CURSOR);

			impl.writeShort((short) 0);

			// In insert mode row number 0 is sent; otherwise the current 1-based row number,
			// narrowed to int.
			if (this.inserting) {
				impl.writeShort((short) 3);

				impl.writeIntField(this.statement.getCursorHandle());

				impl.writeIntField(ROW_ZERO);
			} else {
				impl.writeShort((short) 5);

				impl.writeIntField(this.statement.getCursorHandle());

				impl.writeIntField((int) this.currentRow);
			}

			impl.writeShort(updateCount);

			impl.writeShort(thisRequest);

			impl.padRequest();

			// Subtracted before writing because the write loop below counts thisRequest down to
			// zero.
			pendingCount -= thisRequest;

			// Rewinds to the first column of this request and writes until thisRequest values are
			// out; writeRowValue returning false means the column had nothing to send and is
			// skipped. columnIndex ends just after the last written column, so the next request
			// resumes there.
			columnIndex = startIndex;
			while ((columnIndex < this.columns.length) && (thisRequest > 0)) {
				if (this.columns[columnIndex].writeRowValue(impl, columnIndex)) {
					thisRequest = (short) (thisRequest - 1);
				}
				columnIndex = (short) (columnIndex + 1);
			}

			impl.sendRequest(true);

			// The two 4-byte reply fields are read and not used.
			impl.readInt();
			impl.readUnsignedInt();

			updateCount = FLAG_DELETED;
		}

		// Only pendingUpdates is cleared; inserting stays set, so after insertRow the insert row
		// remains active until moveToCurrentRow or a cursor move.
		this.pendingUpdates = false;

		if (!(this.inserting)) {
			// getCachedIndex throws when the cursor is not on a cached row.
			int index = getCachedIndex();
			for (columnIndex = 0; columnIndex < this.columns.length; columnIndex++) {
				this.columns[columnIndex].applyPending(index);
			}

		}

	}

	/**
	 * Returns the cache index that column getters read: 0 in insert mode, otherwise the current
	 * row's position in the window. It throws at either sentinel, outside the window, or on a row
	 * flagged FLAG_NO_DATA. lastWasNull is reset here, so each getter only needs to set it when
	 * its value is null.
	 */
	private int getCurrentRowIndex() throws SQLException {
		int index;
		if (this.inserting) {
			this.lastWasNull = false;
			return ROW_ZERO;
		}

		if ((this.rowFlags[(index = getCachedIndex())] & FLAG_NO_DATA) == FLAG_NO_DATA) {
			throw new ADSException("", null, 5431);
		}

		this.lastWasNull = false;
		return index;
	}

	/**
	 * Validates the first update of a row: the set must be updatable with update permission, the
	 * cursor must be on a cached row with data, and the index must be in 1..column count. Once
	 * updates are pending or the insert row is active it returns at once, so these checks run only
	 * for the first value; moveToInsertRow makes its own permission checks.
	 */
	private void checkUpdatable(int columnIndex) throws SQLException {
		int currentRow;

		if ((this.pendingUpdates) || (this.inserting)) {
			return;
		}

		if (!(this.updatable)) {
			throw new ADSException("", null, 5433);
		}

		if (!(this.canUpdate)) {
			throw new ADSException("", null, 5438);
		}

		if ((this.rowFlags[(currentRow = getCachedIndex())] & FLAG_NO_DATA) == FLAG_NO_DATA) {
			throw new ADSException("", null, 5431);
		}

		if ((columnIndex > this.columns.length) || (columnIndex < 1))
			throw new ADSException("", null, 5429);
	}

	/**
	 * Fetches up to fetchSize rows beginning at startRow, replaces the whole window with them and
	 * positions the cursor. startRow 0 asks for the first rows and -1 for the last; the direction
	 * is sent as 1 for FETCH_FORWARD, 2 for FETCH_REVERSE and 0 otherwise. Keep-alive is switched
	 * on for the exchange and switched off in the finally block even when reading fails.
	 */
	private void fetchRows(int startRow, int fetchDirection)
			throws SQLException {
		ServerRequest impl = this.connection.getNativeConnection();

		impl.writeRequestCode(17);
		impl.writeByte(ServerRequest.OPCODE_CURSOR);

		impl.writeShort((short) 0);

		impl.writeShort((short) 1);

		impl.writeIntField(this.statement.getCursorHandle());

		impl.writeIntField(startRow);

		if (fetchDirection == 1000) {
			impl.writeShort((short) 1);
		} else if (fetchDirection == 1001) {
			impl.writeShort((short) 2);
		} else {
			impl.writeShort((short) 0);
		}

		impl.writeShort(this.fetchSize);
		try {
			impl.setKeepAlive(true);
			int read;
			// The reply must hold at least the two 4-byte fields read next, so fewer than 8 bytes
			// is an error.
			if ((read = impl.sendRequest(true)) < 8)
				throw new ADSException("Unexpected data length from server.",
						null, 5400);

			// Number of rows in this reply, followed by the row number of its first row.
			int rowsToFetch = impl.readInt();
			long currentRow = impl.readUnsignedInt();

			// An empty reply puts the cursor after the last row; only an empty reply to a fetch of
			// the first or last rows means the result as a whole is empty, which sets reachedEnd.
			if (rowsToFetch <= 0) {
				if ((startRow == 0) || (startRow == -1)) {
					this.reachedEnd = true;
				}
				this.currentRow = AFTER_LAST_POS;
			} else {
				int index;
				// The flag array is grown only when too small; a larger array left from an earlier
				// fetch is reused.
				if ((this.rowFlags == null)
						|| (this.rowFlags.length < rowsToFetch)) {
					this.rowFlags = new byte[rowsToFetch];
				}
				this.cacheStartRow = currentRow;
				// The count is rebuilt while reading so it always matches the rows actually
				// stored; each column's initRow prepares it for rowsToFetch rows first.
				this.cachedRowCount = ROW_ZERO;

				for (index = 0; index < this.columns.length; index++) {
					this.columns[index].initRow(rowsToFetch);
				}
				while (rowsToFetch != 0) {
					// Each row starts with its flag byte. A FLAG_NO_DATA row brings no values, so
					// every column advances instead of reading, which keeps all columns on the
					// same row index.
					this.rowFlags[this.cachedRowCount] = impl.readByte();
					for (index = 0; index < this.columns.length; index++) {
						if ((this.rowFlags[this.cachedRowCount] & FLAG_NO_DATA) == 0)
							this.columns[index].readFrom(impl);
						else {
							this.columns[index].advanceRow();
						}
					}
					this.cachedRowCount += 1;
					rowsToFetch -= 1;
				}

				// A fetch of the first rows lands on row 1, one of the last rows on the last row
				// received, and any other start on startRow if the reply covers it, else after the
				// last row. fetchRows(11, FETCH_FORWARD) with fetch size 10 returning rows 11..20
				// sets cacheStartRow 11, cachedRowCount 10 and currentRow 11.
				if (startRow == 0) {
					this.currentRow = 1L;
				} else if (startRow == -1) {
					this.currentRow = (this.cacheStartRow
							+ this.cachedRowCount - 1);
				} else if (isRowCached(startRow))
					this.currentRow = startRow;
				else {
					this.currentRow = AFTER_LAST_POS;
				}
			}
		} finally {
			impl.setKeepAlive(false);
		}
	}

	/**
	 * Converts currentRow to an index into the window and the column caches, throwing one error
	 * before the first row, another after the last, and a third when the row lies outside the
	 * window. With cacheStartRow 11 and currentRow 15 the index is 4.
	 */
	private int getCachedIndex() throws SQLException {
		if (this.currentRow == BEFORE_FIRST_POS) {
			throw new ADSException("", null, 5427);
		}
		if (this.currentRow == AFTER_LAST_POS) {
			throw new ADSException("", null, 5426);
		}

		int rowIndex = (int) (this.currentRow - this.cacheStartRow);
		if ((rowIndex >= this.cachedRowCount) || (rowIndex < 0)) {
			throw new ADSException("", null, 5400);
		}

		return rowIndex;
	}

	/**
	 * Sends the cursor handle and current 1-based row number, then ORs the second reply field,
	 * narrowed to its low byte, into that row's flag byte. The row stays in the window and the
	 * cursor stays on it; rowDeleted reads the resulting bits.
	 */
	private void sendDeleteRow() throws SQLException {
		ServerRequest impl = this.connection.getNativeConnection();

		impl.writeRequestCode(17);
		impl.writeByte(ServerRequest.OPCODE_CURSOR);

		impl.writeShort((short) 0);

		impl.writeShort((short) 4);

		impl.writeIntField(this.statement.getCursorHandle());

		impl.writeIntField((int) this.currentRow);

		impl.writeShort((short) 8);

		impl.writeShort((short) 0);

		impl.sendRequest(true);

		impl.readInt();
		long result = impl.readUnsignedInt();

		this.pendingUpdates = false;

		this.rowFlags[getCachedIndex()] = (byte)(this.rowFlags[getCachedIndex()] | (byte) result);
	}

	/**
	 * Reads a large value of the current row through repeated requests. length only sizes the
	 * first buffer, which grows when the data is longer. When nothing is read it sets lastWasNull
	 * and returns null; otherwise the returned stream covers only the bytes read, not the unused
	 * tail of the buffer.
	 */
	ByteArrayInput readLobData(int columnIndex, int length) throws SQLException {
		ServerRequest impl = this.connection.getNativeConnection();
		byte[] lobData = new byte[length];
		int totalRead = 0;
		int read;

		// the server returns at most 65000 bytes per request
		do {
			impl.writeRequestCode(34);
			impl.writeByte(ServerRequest.OPCODE_CURSOR);

			impl.writeShort((short) 0);

			impl.writeShort((short) 2);

			impl.writeIntField(this.statement.getCursorHandle());

			impl.writeIntField((int) this.currentRow);

			impl.writeShort((short) 0);

			impl.writeShort((short) columnIndex);

			impl.writeByte((byte) 0);

			// The running byte count is the offset of the part asked for, so repeated requests
			// continue from where the last one stopped.
			impl.writeLong(totalRead);

			impl.writeLong(65000L);

			impl.sendRequest(true);

			read = impl.readInt();
			impl.readUnsignedInt();

			if (read == 0)
				break;
			// When a full chunk overflows the buffer more may follow, so the buffer becomes 1.5
			// times the needed size; a shorter, final chunk gets exactly what it needs. With
			// length 0 a first full chunk needs 65000 bytes and gets 97500; with length 100000,
			// chunks of 65000 and 35000 fit without growing.
			int requestedRead = totalRead + read;
			if (requestedRead > lobData.length) {
				int newSize = (65000 == read) ? requestedRead + requestedRead
						/ 2 : requestedRead;
				byte[] newBuffer = new byte[newSize];
				System.arraycopy(lobData, ROW_ZERO, newBuffer, 0, totalRead);
				lobData = newBuffer;
			}
			impl.readFully(lobData, totalRead, read);
			totalRead += read;
		} while (65000 == read);

		if (totalRead == 0) {
			this.lastWasNull = true;
			return null;
		}
		return new ByteArrayInput(lobData, totalRead);
	}

	/**
	 * Moves to a 1-based row; 0 goes before the first row and returns false. Negative numbers
	 * count from the end by first moving to the last row: with 50 rows absolute(-1) gives -1 + 50
	 * + 1 = 50, and absolute(-60) gives -9, which leaves the cursor before the first row. A cached
	 * row needs no request; otherwise a window is fetched starting at that row, and a row past the
	 * end returns false after the last row.
	 */
	@Override
	public boolean absolute(int index) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			// Negative positions are refused on a forward-only set before any state changes.
			if ((this.forwardOnly) && (index < 0)) {
				throw new ADSException(
						"ResultSet is forward only.",
						null,
						5444);
			}

			discardPendingChanges();

			if (index == 0) {
				this.currentRow = BEFORE_FIRST_POS;
				return false;
			}

			if (index < 0) {
				if (!(last())) {
					return false;
				}

				index = (int) (index + (this.currentRow + 1L));
				if (index <= 0) {
					this.currentRow = BEFORE_FIRST_POS;
					return false;
				}
			}

			if (isRowCached(index)) {
				this.currentRow = index;
				return true;
			}

			fetchRows(index, fetchDirection);
			if (this.currentRow == AFTER_LAST_POS) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only sets the sentinel; no request is sent and the window is kept for later moves.
	 */
	@Override
	public void afterLast() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			discardPendingChanges();

			this.currentRow = AFTER_LAST_POS;
		}
	}

	/**
	 * Only sets the sentinel; the window is kept, so next can reuse it through first.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			discardPendingChanges();

			this.currentRow = BEFORE_FIRST_POS;
		}
	}

	/**
	 * Clears values set on the current row without leaving it. In insert mode it throws instead,
	 * so insert values are only dropped by moveToCurrentRow or a cursor move. With nothing pending
	 * it does nothing.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.inserting) {
				throw new ADSException("", null, 5435);
			}

			if (this.pendingUpdates) {
				for (int index = 0; index < this.columns.length; index++) {
					this.columns[index].clearUpdate();
				}

				this.pendingUpdates = false;
			}
		}
	}

	/**
	 * Drops the whole chain; discardPendingChanges also does so on every cursor move.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			this.warnings = null;
		}
	}

	/**
	 * A second close throws. The flag is set and the caches dropped before the close request, so
	 * the object stays closed even if that request fails, and the finally block tells the
	 * statement and drops the reference in every case.
	 */
	@Override
	public void close() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			try {
				this.closed = true;
				if (this.metaData != null) {
					this.metaData.release();
					this.metaData = null;
				}

				this.columns = null;
				this.rowFlags = null;
				sendCloseCursor();
			} finally {
				this.statement.onResultSetClosed(this);
				this.statement = null;
			}
		}
	}

	/**
	 * Requires an updatable set with delete permission, and the cursor must not be on the insert
	 * row. Pending updates of the row are discarded, not sent, before the delete.
	 */
	@Override
	public void deleteRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.inserting) {
				throw new ADSException("", null, 5435);
			}

			if (!(this.updatable)) {
				throw new ADSException("", null, 5433);
			}

			if (!(this.canDelete)) {
				throw new ADSException("", null, 5436);
			}

			discardPendingChanges();
			// Fails on either sentinel position before the delete is sent.
			getCachedIndex();
			sendDeleteRow();
		}
	}

	/**
	 * Closes a result set that is still open, ignoring any error from close, and always drops the
	 * connection reference afterwards.
	 */
	@Override
	protected void finalize() {
		try {
			synchronized (this.connection) {
				if (!(this.closed)) {
					try {
						close();
					} catch (SQLException ignored) {
					}
				}

			}

		} finally {
			this.connection = null;
		}
	}

	/**
	 * Lookup ignores case because both the stored names and the argument are upper-cased. The map
	 * is filled once with 1-based values; TreeMap.put replaces an entry whose key the comparator
	 * treats as equal, so of two columns with the same name the later index is returned. An
	 * unknown name throws.
	 */
	@Override
	public int findColumn(String columnName) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			Integer index;
			if (this.columnIndex == null) {
				this.columnIndex = new TreeMap(new StringComparator());
				for (int i = 0; i < this.columns.length; i++) {
					this.columnIndex.put(this.columns[i].getName()
							.toUpperCase(), new Integer(i + 1));
				}
			}

			if ((index = (Integer) this.columnIndex
					.get(columnName.toUpperCase())) == null) {
				throw new ADSException("", null, 5430);
			}

			return index.intValue();
		}

	}

	/**
	 * When the window already starts at row 1 the cursor moves there without a request; otherwise
	 * the first rows are fetched forward, and an empty result returns false.
	 */
	@Override
	public boolean first() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			discardPendingChanges();

			if ((this.cachedRowCount != ROW_ZERO) && (this.cacheStartRow == 1L)) {
				this.currentRow = 1L;
			} else {
				fetchRows(ROW_ZERO, 1000);
				if (this.currentRow != 1L)
					return false;
			}
		}

		return true;
	}

	/**
	 * Always throws once the set is open.
	 */
	@Override
	public Array getArray(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	/**
	 * Name-based overloads resolve the name first, so an unknown name fails with the lookup error
	 * before the typed method runs; the lock is reentrant, so the nested call takes it again.
	 */
	@Override
	public Array getArray(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getArray(findColumn(columnName));
		}
	}

	/**
	 * Any stream from an earlier stream call is closed first, even if this call then fails.
	 * ADS_RAW and ADS_VARBINARY_FOX columns are wrapped from their cached bytes; string types
	 * return the column's getBlob stream; memo, binary, image and nmemo columns go through
	 * MemoColumn, which receives this result set, the cache index and the 1-based column number;
	 * any other type throws.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.currentStream != null) {
				this.currentStream.close();
				this.currentStream = null;
			}

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			boolean largeType;
			switch (columnType) {
			case ADSStmt.ADS_RAW:
			case ADSStmt.ADS_VARBINARY_FOX:
				largeType = true;
				break;
			default:
				largeType = false;
			}

			if (largeType) {
				byte[] data = this.columns[index].getBytes(getCurrentRowIndex());
				if (data != null) {
					this.currentStream = new ByteArrayInput(data);
				}

				// currentStream is still null here when the column holds no bytes, so null is
				// returned and wasNull reports true.
				this.lastWasNull = (this.currentStream == null);
				return this.currentStream;
			}

			ByteArrayInput col = null;
			switch (this.columns[index].getType()) {
			case ADSStmt.ADS_STRING:
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				col = ((StringColumn) this.columns[index]).getBlob(getCurrentRowIndex());
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
			case ADSStmt.ADS_NMEMO:
				col = ((MemoColumn) this.columns[index]).readAsciiStream(this,
						getCurrentRowIndex(), columnIndex);
				break;
			default:
				throw new ADSException("", null, 5418);
			}

			this.currentStream = col;
			this.lastWasNull = (this.currentStream == null);
			return this.currentStream;
		}
	}

	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getAsciiStream(findColumn(columnName));
		}
	}

	/**
	 * The column index is checked before the row position, so a bad index is reported even when
	 * the cursor is not on a row.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			BigDecimal bigDecimal = this.columns[columnIndex - 1]
					.getBigDecimal(getCurrentRowIndex());

			this.lastWasNull = (bigDecimal == null);
			return bigDecimal;
		}
	}

	/**
	 * Rounding mode 4 is BigDecimal.ROUND_HALF_UP: 1.235 with scale 2 becomes 1.24 and 1.234
	 * becomes 1.23. The inner call already sets wasNull, and a null value returns null.
	 */
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			BigDecimal bigDecimal = getBigDecimal(columnIndex);

			if (bigDecimal != null) {
				return bigDecimal.setScale(scale, 4);
			}

			this.lastWasNull = true;
		}

		return null;
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getBigDecimal(findColumn(columnName));
		}
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		synchronized (this.connection) {
			return getBigDecimal(findColumn(columnName), scale);
		}
	}

	/**
	 * Same routing as getAsciiStream, except that string columns are returned through
	 * getBlobEncoded and memo-type columns through readBinaryStream.
	 */
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.currentStream != null) {
				this.currentStream.close();
				this.currentStream = null;
			}

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			boolean largeType;
			switch (columnType) {
			case ADSStmt.ADS_RAW:
			case ADSStmt.ADS_VARBINARY_FOX:
				largeType = true;
				break;
			default:
				largeType = false;
			}

			if (largeType) {
				byte[] data = this.columns[index]
						.getBytes(getCurrentRowIndex());
				if (data != null) {
					this.currentStream = new ByteArrayInput(data);
				}

				this.lastWasNull = (this.currentStream == null);
				return this.currentStream;
			}

			ByteArrayInput col = null;
			switch (this.columns[index].getType()) {
			case ADSStmt.ADS_STRING:
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				col = ((StringColumn) this.columns[index])
						.getBlobEncoded(getCurrentRowIndex());
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
			case ADSStmt.ADS_NMEMO:
				col = ((MemoColumn) this.columns[index]).readBinaryStream(this,
						getCurrentRowIndex(), columnIndex);
				break;
			default:
				throw new ADSException("", null, 5418);
			}

			this.currentStream = col;
			this.lastWasNull = (this.currentStream == null);
			return this.currentStream;
		}
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getBinaryStream(findColumn(columnName));
		}
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Blob getBlob(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getBlob(findColumn(columnName));
		}
	}

	/**
	 * The column reports null by returning no TypedValue; then false is returned and wasNull is
	 * set. As in getBigDecimal, the index is checked before the row position.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1]
					.getBoolean(getCurrentRowIndex());
			if (value == null) {
				this.lastWasNull = true;
				return false;
			}
			return value.booleanValue;
		}
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getBoolean(findColumn(columnName));
		}
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			// Here the row position is checked before the column index, so on a cursor before the
			// first row a bad index reports the position error; getDouble, getFloat, getInt,
			// getLong and getShort use the same order and return 0 for a null.
			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1]
					.getByte(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0;
			}
			return value.byteValue;
		}
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getByte(findColumn(columnName));
		}
	}

	/**
	 * ADS_BINARY columns are read through BinaryColumn.getBytesAt, which receives this result set
	 * and the 1-based column number; every other type returns its cached bytes.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			int index = columnIndex - 1;
			byte[] bytes;
			if (this.columns[index].getType() != ADSStmt.ADS_BINARY)
				bytes = this.columns[index].getBytes(currentRow);
			else {
				bytes = ((BinaryColumn) this.columns[index]).getBytesAt(this,
						currentRow, columnIndex);
			}
			this.lastWasNull = (bytes == null);
			return bytes;
		}
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getBytes(findColumn(columnName));
		}
	}

	/**
	 * The column is validated before the previous reader is closed, so a bad index leaves that
	 * reader open, while an unsupported type throws after closing it. String types return the
	 * column's getClob reader; memo, nmemo, binary and image columns go through
	 * readCharacterStream with this result set.
	 */
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			Column base = getColumn(columnIndex);

			if (this.currentReader != null) {
				this.currentReader.close();
				this.currentReader = null;
			}

			switch (base.getType()) {
			case ADSStmt.ADS_STRING:
				this.currentReader = ((StringColumn) base)
						.getClob(getCurrentRowIndex());
				break;
			case ADSStmt.ADS_NMEMO:
				this.currentReader = ((MemoColumn) base).readCharacterStream(this,
						getCurrentRowIndex(), columnIndex);
				break;
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				this.currentReader = ((StringColumn) base)
						.getClob(getCurrentRowIndex());
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
				this.currentReader = ((MemoColumn) base).readCharacterStream(this,
						getCurrentRowIndex(), columnIndex);
				break;
			case ADSStmt.ADS_VARBINARY_FOX:
			default:
				throw new ADSException("", null, 5418);
			}

			this.lastWasNull = (this.currentReader == null);
			return this.currentReader;
		}
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getCharacterStream(findColumn(columnName));
		}
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Clob getClob(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getClob(findColumn(columnName));
		}
	}

	/**
	 * CONCUR_READ_ONLY (1007) unless at least one of update, insert or delete is allowed, then
	 * CONCUR_UPDATABLE (1008); the constructor grants those only when the updatable bit is set.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((!(this.canUpdate)) && (!(this.canInsert))
					&& (!(this.canDelete))) {
				return 1007;
			}

			return 1008;
		}
	}

	@Override
	public String getCursorName() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	/**
	 * Columns of type 5 or 28 are converted by CharacterColumn, which receives this result set and
	 * the 1-based column number; others convert their cached value.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			Date date;
			if ((columnType == 5) || (columnType == 28))
				date = ((CharacterColumn) this.columns[index]).getDate(this,
						currentRow, columnIndex);
			else {
				date = this.columns[index].getDate(currentRow);
			}

			this.lastWasNull = (date == null);
			return date;
		}
	}

	/**
	 * Same split as getDate without a calendar, passing the calendar on in both branches.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			Date date;
			if ((columnType == 5) || (columnType == 28))
				date = ((CharacterColumn) this.columns[index])
						.getCalendarDate(this, currentRow, columnIndex, cal);
			else {
				date = this.columns[index].getDate(currentRow, cal);
			}

			this.lastWasNull = (date == null);
			return date;
		}
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getDate(findColumn(columnName));
		}
	}

	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		synchronized (this.connection) {
			return getDate(findColumn(columnName), cal);
		}
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1].getDouble(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0.0D;
			}
			return value.doubleValue;
		}
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getDouble(findColumn(columnName));
		}
	}

	/**
	 * Returns the stored hint; next, previous, first, last and relative pick their own direction
	 * and ignore it.
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			return this.fetchDirection;
		}
	}

	/**
	 * Returns the clamped value, so after setFetchSize(0) it reports 10 and after
	 * setFetchSize(50000) 32767.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			return this.fetchSize;
		}
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1]
					.getFloat(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0.0F;
			}
			return value.floatValue;
		}
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getFloat(findColumn(columnName));
		}
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1].getInt(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0;
			}
			return value.intValue;
		}
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getInt(findColumn(columnName));
		}
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1].getLong(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0L;
			}
			return value.longValue;
		}
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getLong(findColumn(columnName));
		}
	}

	/**
	 * The same object is returned until close releases it; it is built from the column array
	 * without a request.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.metaData == null) {
				this.metaData = new ADSResultSetMetaData(this.columns);
			}

			return this.metaData;
		}
	}

	/**
	 * Types 5, 6, 7 and 28 are read through MemoColumn.readObject with this result set; others
	 * return their cached value.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			Object col;
			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();

			if ((columnType == 5) || (columnType == 6)
					|| (columnType == 7) || (columnType == 28))
				col = ((MemoColumn) this.columns[index]).readObject(this,
						currentRow, columnIndex);
			else {
				col = this.columns[index].getObject(currentRow);
			}

			this.lastWasNull = (col == null);
			return col;
		}
	}

	/**
	 * Type maps are not supported; the call always throws once the set is open.
	 */
	@Override
	public Object getObject(int columnIndex, Map map) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getObject(findColumn(columnName));
		}
	}

	@Override
	public Object getObject(String columnName, Map map) throws SQLException {
		synchronized (this.connection) {
			return getObject(findColumn(columnName), map);
		}
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Ref getRef(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getRef(findColumn(columnName));
		}
	}

	/**
	 * Returns 0 at either sentinel; otherwise getCachedIndex confirms the row lies in the window
	 * before its number is returned, narrowed to int.
	 */
	@Override
	public int getRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((this.currentRow == BEFORE_FIRST_POS)
					|| (this.currentRow == AFTER_LAST_POS)) {
				return ROW_ZERO;
			}

			getCachedIndex();
			return (int) this.currentRow;
		}
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			TypedValue value = this.columns[columnIndex - 1].getShort(currentRow);
			if (value == null) {
				this.lastWasNull = true;
				return 0;
			}
			return value.shortValue;
		}
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getShort(findColumn(columnName));
		}
	}

	/**
	 * Returns the owning statement; close drops it, but close also makes this method throw.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			return this.statement;
		}
	}

	/**
	 * Uses the same type split as getObject, routing types 5, 6, 7 and 28 through
	 * MemoColumn.readString.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			String string;
			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			if ((columnType == 5) || (columnType == 6)
					|| (columnType == 7) || (columnType == 28))
				string = ((MemoColumn) this.columns[index]).readString(this,
						currentRow, columnIndex);
			else {
				string = this.columns[index].getString(currentRow);
			}

			this.lastWasNull = (string == null);
			return string;
		}
	}

	@Override
	public String getString(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getString(findColumn(columnName));
		}
	}

	/**
	 * Types 5 and 28 go through CharacterColumn.getTime; others convert their cached value.
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			Time time;
			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			if ((columnType == 5) || (columnType == 28))
				time = ((CharacterColumn) this.columns[index]).getTime(this,
						currentRow, columnIndex);
			else {
				time = this.columns[index].getTime(currentRow);
			}

			this.lastWasNull = (time == null);
			return time;
		}
	}

	/**
	 * Unlike getDate, the calendar forms of getTime and getTimestamp are not supported.
	 */
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getTime(findColumn(columnName));
		}
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		synchronized (this.connection) {
			return getTime(findColumn(columnName), cal);
		}
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			int currentRow = getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			Timestamp timestamp;
			int index = columnIndex - 1;
			int columnType = this.columns[index].getType();
			if ((columnType == 5) || (columnType == 28))
				timestamp = ((CharacterColumn) this.columns[index]).getTimestamp(this,
						currentRow, columnIndex);
			else {
				timestamp = this.columns[index].getTimestamp(currentRow);
			}
			
			this.lastWasNull = (timestamp == null);
			return timestamp;
		}
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getTimestamp(findColumn(columnName));
		}
	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		synchronized (this.connection) {
			return getTimestamp(findColumn(columnName), cal);
		}
	}

	/**
	 * Forward-only wins and gives TYPE_FORWARD_ONLY (1003); otherwise an updatable set reports
	 * TYPE_SCROLL_SENSITIVE (1005) and a read-only one TYPE_SCROLL_INSENSITIVE (1004).
	 */
	@Override
	public int getType() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.forwardOnly) {
				return 1003;
			}

			if (this.updatable)
				return 1005;
			return 1004;
		}
	}

	/**
	 * Checks the row position and the column index first, so those errors take precedence over the
	 * final unsupported error.
	 */
	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			getCurrentRowIndex();

			if ((columnIndex > this.columns.length) || (columnIndex < 1)) {
				throw new ADSException("", null, 5429);
			}

			throw new ADSException("", null, 5418);
		}
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		synchronized (this.connection) {
			return getUnicodeStream(findColumn(columnName));
		}
	}

	/**
	 * Head of the chain built by addWarning; in this class only updateRow adds to it, when nothing
	 * is pending, and every cursor move empties it.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			return this.warnings;
		}
	}

	/**
	 * Only valid after moveToInsertRow; the columns' insert values are sent, and the cursor
	 * position is left unchanged.
	 */
	@Override
	public void insertRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (!(this.inserting)) {
				throw new ADSException("", null, 5434);
			}

			sendRowUpdates();
		}
	}

	/**
	 * Package access to the live column array itself, not a copy; a closed set throws a different
	 * error code here than in the public methods.
	 */
	Column[] getColumns() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5400);
			}
			return this.columns;
		}
	}

	/**
	 * True when reachedEnd is set or at the after-last sentinel; a cursor on the last row is not
	 * after it.
	 */
	@Override
	public boolean isAfterLast() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.reachedEnd) {
				return true;
			}

			if (this.currentRow == AFTER_LAST_POS) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Also true when reachedEnd is set, so for an empty result this and isAfterLast both return
	 * true.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.reachedEnd) {
				return true;
			}

			if (this.currentRow == BEFORE_FIRST_POS) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Compares the row number with 1 only, without a request or window check.
	 */
	@Override
	public boolean isFirst() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.currentRow == 1L) {
				return true;
			}

			return false;
		}
	}

	/**
	 * False at either sentinel; otherwise the current row's FLAG_LAST_ROW bit, as sent by the
	 * server with the row, decides without any lookahead fetch.
	 */
	@Override
	public boolean isLast() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((this.currentRow == BEFORE_FIRST_POS)
					|| (this.currentRow == AFTER_LAST_POS)) {
				return false;
			}

			int currentRow = getCachedIndex();
			if ((this.rowFlags[currentRow] & FLAG_LAST_ROW) == FLAG_LAST_ROW) {
				return true;
			}

			return false;
		}
	}

	/**
	 * When the window's final row carries FLAG_LAST_ROW the cursor moves there with no request;
	 * otherwise the last rows are fetched in reverse with start -1, landing on the last row
	 * received. An empty result returns false.
	 */
	@Override
	public boolean last() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			discardPendingChanges();

			if ((this.cachedRowCount != ROW_ZERO)
					&& ((this.rowFlags[(this.cachedRowCount - 1)] & FLAG_LAST_ROW) == FLAG_LAST_ROW)) {
				this.currentRow = (this.cacheStartRow + this.cachedRowCount - 1);
				return true;
			}

			fetchRows(-1, 1001);
			if ((this.currentRow == AFTER_LAST_POS)
					|| (this.currentRow == BEFORE_FIRST_POS))
				return false;
		}

		return true;
	}

	/**
	 * moveToInsertRow never changes currentRow, so leaving insert mode only means discarding the
	 * insert values; outside insert mode this does nothing.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.inserting)
				discardPendingChanges();
		}
	}

	/**
	 * Changes pending on the current row are discarded before each column is switched to insert
	 * mode, and inserting is set last because discardPendingChanges clears it.
	 */
	@Override
	public void moveToInsertRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (!(this.updatable)) {
				throw new ADSException("", null, 5433);
			}

			if (!(this.canInsert)) {
				throw new ADSException("", null, 5437);
			}

			discardPendingChanges();

			for (int index = ROW_ZERO; index < this.columns.length; index++) {
				this.columns[index].markInsert();
			}
			this.inserting = true;
		}
	}

	/**
	 * Checks the after-last state before discarding changes. From before the first row it
	 * delegates to first; inside the window it only increments; otherwise it fetches forward from
	 * the next row number, so with rows 1..10 cached and the cursor on 10 it fetches from 11.
	 */
	@Override
	public boolean next() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (isAfterLast()) {
				return false;
			}
			discardPendingChanges();

			if (this.currentRow == BEFORE_FIRST_POS)
				return first();
			if (isRowCached((int) (this.currentRow + 1L))) {
				this.currentRow += 1L;
			} else {
				fetchRows((int) (this.currentRow + 1L), 1000);
				if (this.currentRow == AFTER_LAST_POS) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Forward-only sets throw, and so does a cursor before the first row or any cursor once
	 * reachedEnd is set. From after the last row it delegates to last; from row 1 it goes before
	 * the first row and returns false; inside the window it decrements, and at the window's first
	 * index it fetches backwards from the row before.
	 */
	@Override
	public boolean previous() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.forwardOnly) {
				throw new ADSException(
						"ResultSet is forward only.",
						null,
						5444);
			}

			if (isBeforeFirst()) {
				throw new ADSException("", null, 5427);
			}

			discardPendingChanges();

			if (this.currentRow == AFTER_LAST_POS) {
				return last();
			}

			if (this.currentRow == 1L) {
				this.currentRow = BEFORE_FIRST_POS;
				return false;
			}

			// getCachedIndex also throws when currentRow lies outside the window.
			if (getCachedIndex() > 0)
				this.currentRow -= 1L;
			else
				fetchRows((int) (this.currentRow - 1L),
						1001);
		}

		return true;
	}

	/**
	 * Does nothing on a read-only set. Otherwise the cursor must be on a row with data; pending
	 * updates are discarded, and a fetch starting at the current row replaces the window using the
	 * stored fetch direction.
	 */
	@Override
	public void refreshRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.inserting) {
				throw new ADSException("", null, 5435);
			}

			if (!(this.updatable)) {
				return;
			}

			getCurrentRowIndex();
			discardPendingChanges();
			fetchRows((int) this.currentRow, this.fetchDirection);
		}
	}

	/**
	 * The cursor must be on a cached row, so a call before the first or after the last row throws,
	 * even with 0. From row 3, relative(-5) targets -2, below 1. A target inside the window only
	 * moves currentRow; otherwise it is fetched forward for a positive offset and backwards for a
	 * negative one.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if ((this.forwardOnly) && (rows < 0)) {
				throw new ADSException(
						"ResultSet is forward only.",
						null,
						5444);
			}

			discardPendingChanges();

			getCachedIndex();

			if (rows == 0) {
				return true;
			}

			// A move before row 1 leaves the cursor before the first row and returns false.
			if (this.currentRow + rows < 1L) {
				this.currentRow = BEFORE_FIRST_POS;
				return false;
			}

			if (isRowCached((int) (this.currentRow + rows))) {
				this.currentRow += rows;
			} else {
				if (rows < 0)
					fetchRows((int) (this.currentRow + rows),
							1001);
				else {
					fetchRows((int) (this.currentRow + rows),
							1000);
				}
				if (this.currentRow == AFTER_LAST_POS) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Needs the cursor on a cached row; a row without data counts as deleted too.
	 */
	@Override
	public boolean rowDeleted() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			int currentRow = getCachedIndex();

			return (((this.rowFlags[currentRow] & FLAG_NO_DATA) == FLAG_NO_DATA) || ((this.rowFlags[currentRow] & FLAG_DELETED) == FLAG_DELETED));
		}
	}

	/**
	 * Always false once the set is open; no per-row insert or update marks are kept.
	 */
	@Override
	public boolean rowInserted() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

		}

		return false;
	}

	/**
	 * Likewise always false once the set is open.
	 */
	@Override
	public boolean rowUpdated() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
		}
		return false;
	}

	/**
	 * FETCH_FORWARD (1000) is always accepted; FETCH_REVERSE (1001) and FETCH_UNKNOWN (1002) are
	 * refused on a forward-only set, and any other value throws. The stored value only affects
	 * absolute and refreshRow.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			switch (direction) {
			case 1000:
				break;
			case 1001:
			case 1002:
				if (this.forwardOnly)
					throw new ADSException("Direction can be forward only.",
							null, 5421);
				break;
			default:
				throw new ADSException("", null, 5421);
			}
			this.fetchDirection = direction;
		}
	}

	/**
	 * 0 restores the default 10 and values above 32767 are clamped; negatives throw. The size
	 * applies to the next fetch, and the current window is kept.
	 */
	@Override
	public void setFetchSize(int fetchSize) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (fetchSize == 0)
				this.fetchSize = DEFAULT_FETCH_SIZE;
			else if (fetchSize > 32767)
				this.fetchSize = Short.MAX_VALUE;
			else if (fetchSize <= 0)
				throw new ADSException(
						"The fetch size cannot be less than zero.", null,
						5421);
			else
				this.fetchSize = (short) fetchSize;
		}
	}

	/**
	 * checkUpdatable runs before the type switch, so for the first update of a row a bad index
	 * fails there. The stream and length go to the column, and nothing is sent until updateRow or
	 * insertRow.
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream in, int length)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);

			int index = columnIndex - 1;
			switch (this.columns[index].getType()) {
			case ADSStmt.ADS_STRING:
				((StringColumn) this.columns[index]).setBinaryStream(in, length);
				break;
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				((StringColumn) this.columns[index]).setBinaryStream(in, length);
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
				((MemoColumn) this.columns[index]).setBinaryStream(in, length);
				break;
			case ADSStmt.ADS_NMEMO:
				((MemoColumn) this.columns[index]).setBinaryStream(in, length);
				break;
			case ADSStmt.ADS_VARBINARY_FOX:
			default:
				throw new ADSException(
						"updateBinaryStream or updateAsciiStreaam is not supported for this column type.",
						null, 5418);
			}

			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateAsciiStream(String column, InputStream in, int length)
			throws SQLException {
		synchronized (this.connection) {
			updateAsciiStream(findColumn(column), in, length);
		}
	}

	/**
	 * Always throws once the set is open, so updateObject with a BigDecimal fails here as well.
	 */
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		synchronized (this.connection) {
			updateBigDecimal(findColumn(columnName), x);
		}
	}

	/**
	 * Same checks and type routing as updateAsciiStream, calling the columns' setAsciiStream.
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream in, int length)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);

			int index = columnIndex - 1;
			switch (this.columns[index].getType()) {
			case ADSStmt.ADS_STRING:
				((StringColumn) this.columns[index]).setAsciiStream(in, length);
				break;
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				((StringColumn) this.columns[index]).setAsciiStream(in, length);
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
				((MemoColumn) this.columns[index]).setAsciiStream(in, length);
				break;
			case ADSStmt.ADS_NMEMO:
				((MemoColumn) this.columns[index]).setAsciiStream(in, length);
				break;
			case ADSStmt.ADS_VARBINARY_FOX:
			default:
				throw new ADSException(
						"updateBinaryStream or updateAsciiStreaam is not supported for this column type.",
						null, 5418);
			}

			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream in, int length)
			throws SQLException {
		synchronized (this.connection) {
			updateBinaryStream(findColumn(columnName), in, length);
		}
	}

	/**
	 * Pattern of the typed update methods: checkUpdatable validates, the column stores the value,
	 * and pendingUpdates marks the row so updateRow has something to send.
	 */
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setBoolean(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		synchronized (this.connection) {
			updateBoolean(findColumn(columnName), x);
		}
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setByte(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		synchronized (this.connection) {
			updateByte(findColumn(columnName), x);
		}
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setBytes(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		synchronized (this.connection) {
			updateBytes(findColumn(columnName), x);
		}
	}

	/**
	 * Same checks and type routing as the stream updates; ADS_VARBINARY_FOX and unknown types
	 * throw.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, int length)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);

			int index = columnIndex - 1;
			switch (this.columns[index].getType()) {
			case ADSStmt.ADS_STRING:
				((StringColumn) this.columns[index]).setCharacterStream(reader,
						length);
				break;
			case ADSStmt.ADS_VARCHAR_FOX:
			case ADSStmt.ADS_NCHAR:
			case ADSStmt.ADS_NVARCHAR:
				((StringColumn) this.columns[index]).setCharacterStream(reader,
						length);
				break;
			case ADSStmt.ADS_MEMO:
			case ADSStmt.ADS_BINARY:
			case ADSStmt.ADS_IMAGE:
				((MemoColumn) this.columns[index]).setCharacterStream(reader,
						length);
				break;
			case ADSStmt.ADS_NMEMO:
				((MemoColumn) this.columns[index]).setCharacterStream(reader,
						length);
				break;
			case ADSStmt.ADS_VARBINARY_FOX:
			default:
				throw new ADSException(
						"updateAsciiStream is not supported for this column type.",
						null, 5418);
			}

			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		synchronized (this.connection) {
			updateCharacterStream(findColumn(columnName), reader, length);
		}
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setDate(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		synchronized (this.connection) {
			updateDate(findColumn(columnName), x);
		}
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setDouble(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		synchronized (this.connection) {
			updateDouble(findColumn(columnName), x);
		}
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setFloat(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		synchronized (this.connection) {
			updateFloat(findColumn(columnName), x);
		}
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setInt(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		synchronized (this.connection) {
			updateInt(findColumn(columnName), x);
		}
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setLong(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		synchronized (this.connection) {
			updateLong(findColumn(columnName), x);
		}
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}
			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setNull();
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		synchronized (this.connection) {
			updateNull(findColumn(columnName));
		}
	}

	/**
	 * Each tested type is unrelated to the others, so at most one test matches and the order never
	 * changes the outcome; a boxed Integer 5 ends in updateInt(columnIndex, 5). Any other class
	 * throws with its name.
	 */
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			// A null value sets the column to null; otherwise types are tested in a fixed order and
			// the first match picks the typed update method.
			try {
				if (x == null)
					updateNull(columnIndex);
				else if (Class.forName("java.lang.String").isInstance(x))
					updateString(columnIndex, (String) x);
				else if (Class.forName("[B").isInstance(x))
					updateBytes(columnIndex, (byte[]) x);
				else if (Class.forName("java.lang.Long").isInstance(x))
					updateLong(columnIndex, ((Long) x).longValue());
				else if (Class.forName("java.lang.Integer").isInstance(x))
					updateInt(columnIndex, ((Integer) x).intValue());
				else if (Class.forName("java.lang.Short").isInstance(x))
					updateShort(columnIndex, ((Short) x).shortValue());
				else if (Class.forName("java.lang.Byte").isInstance(x))
					updateByte(columnIndex, ((Byte) x).byteValue());
				else if (Class.forName("java.lang.Double").isInstance(x))
					updateDouble(columnIndex, ((Double) x).doubleValue());
				else if (Class.forName("java.lang.Float").isInstance(x))
					updateFloat(columnIndex, ((Float) x).floatValue());
				else if (Class.forName("java.lang.Boolean").isInstance(x))
					updateBoolean(columnIndex, ((Boolean) x).booleanValue());
				else if (Class.forName("java.math.BigDecimal").isInstance(x))
					updateBigDecimal(columnIndex, (BigDecimal) x);
				else if (Class.forName("java.sql.Date").isInstance(x))
					updateDate(columnIndex, (Date) x);
				else if (Class.forName("java.sql.Time").isInstance(x))
					updateTime(columnIndex, (Time) x);
				else if (Class.forName("java.sql.Timestamp").isInstance(x))
					updateTimestamp(columnIndex, (Timestamp) x);
				else {
					throw new ADSException("Unrecognized object type: "
							+ x.getClass().getName(), null, 5418);
				}
			} catch (ClassNotFoundException cnfe) {
				throw new ADSException(cnfe.getMessage(), null, 5400);
			}
		}
	}

	/**
	 * The scale form is not supported and always throws once the set is open.
	 */
	@Override
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			throw new ADSException("", null, 5418);
		}
	}

	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		synchronized (this.connection) {
			updateObject(findColumn(columnName), x);
		}
	}

	@Override
	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		synchronized (this.connection) {
			updateObject(findColumn(columnName), x, scale);
		}
	}

	/**
	 * Insert mode throws. With nothing pending it checks update permission and, if granted, adds a
	 * warning and returns without a request; otherwise sendRowUpdates sends the values and passes
	 * them to the cached row.
	 */
	@Override
	public void updateRow() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			if (this.inserting) {
				throw new ADSException("", null, 5435);
			}

			if (!(this.pendingUpdates)) {
				if (!(this.canUpdate)) {
					throw new ADSException("", null, 5433);
				}
				addWarning(new SQLWarning(
						"Row not updated because no column has been updated."));
				return;
			}

			sendRowUpdates();
		}
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setShort(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		synchronized (this.connection) {
			updateShort(findColumn(columnName), x);
		}
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setString(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		synchronized (this.connection) {
			updateString(findColumn(columnName), x);
		}
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setTime(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		synchronized (this.connection) {
			updateTime(findColumn(columnName), x);
		}
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			checkUpdatable(columnIndex);
			this.columns[columnIndex - 1].setTimestamp(x);
			this.pendingUpdates = true;
		}
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		synchronized (this.connection) {
			updateTimestamp(findColumn(columnName), x);
		}
	}

	/**
	 * Reports the flag from the last getter: getCurrentRowIndex clears it at the start of a
	 * getter, and getters set it when their value is null.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		synchronized (this.connection) {
			if (this.closed) {
				throw new ADSException("", null, 5428);
			}

			return this.lastWasNull;
		}
	}

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public int getHoldability() throws SQLException {
        // Always CLOSE_CURSORS_AT_COMMIT, without checking whether the set is closed.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * The N-variants reuse the plain character and string methods without separate handling.
     */
    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    /**
     * These unsupported members throw SQLFeatureNotSupportedException without checking whether the
     * set is closed.
     */
    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    /**
     * No conversion is made: the value from getObject is returned only if it already has the
     * requested type.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return asType(getObject(columnIndex), type);
    }

    /** A value of getObject as the type asked for; another type is a conversion error. */
    static <T> T asType(Object value, Class<T> type) throws SQLException {
        // type.cast accepts null, so a SQL null returns null for any type; an Integer value
        // requested as Long.class throws.
        if (value != null && !type.isInstance(value))
            throw new ADSException("", null, 5423);
        return type.cast(value);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Reads the flag without locking the connection and never throws.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * True only for types this object itself implements or extends; there is no wrapped delegate.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    /**
     * Returns this object cast to the type, or throws SQLFeatureNotSupportedException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException();
    }

    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Variants without a length are unsupported; only the length-taking forms reach the column.
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The cast to int keeps the low 32 bits, so lengths up to Integer.MAX_VALUE pass unchanged.
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnLabel, x, (int) length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnLabel, x, (int) length);
    }

    /**
     * Blob updates are not supported in any form.
     */
    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Delegates to updateCharacterStream, so national characters take the same path as plain ones.
     */
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Stored exactly as updateString stores it, with the same checks.
     */
    public void updateNString(int columnIndex, String nString) throws SQLException {
        updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateString(columnLabel, nString);
    }

    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
