/*
 * Runs SQL text on a server for a JDBC Statement by writing binary requests through the
 * connection's ServerRequest and reading each reply into either an update count or an ADSResultSet
 * built from column descriptions. Most public methods lock on the connection object, so their
 * request and reply exchanges run one at a time. Each execute method clears the cached columns,
 * calls sendStatement, then readExecuteReply, which calls readColumns when a result set arrives.
 * Every reply header carries a server cursor handle that closeCursor frees on close. Batches are
 * kept as SQL strings and run one by one through execute.
 */
package com.torvilin.jdbc.advantage;

import java.sql.SQLFeatureNotSupportedException;
import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Executes SQL statements on the server and keeps the resulting update
 * count or result set.
 */
class ADSStmt implements Statement
{
    /**
     * Server column type codes as read by readColumns; each handled code picks a Column subclass
     * there, and the codes without a case there, ADS_TYPE_UNKNOWN and ADS_COMPACTDATE, make
     * readColumns throw.
     */
    public static final int ADS_TYPE_UNKNOWN              = 0;
    public static final int ADS_LOGICAL                   = 1;
    public static final int ADS_NUMERIC                   = 2;
    public static final int ADS_DATE                      = 3;
    /**
     * Aliases holding the same value as ADS_DATE, so comparing against either name gives the same
     * result.
     */
    static final int typeDateA = ADS_DATE;
    static final int typeDateB = ADS_DATE;
    static final int typeDateC = ADS_DATE;
    public static final int ADS_STRING                    = 4;
    public static final int ADS_MEMO                      = 5;
    static final int typeMemoA = ADS_MEMO;
    static final int typeMemoB = ADS_MEMO;
    public static final int ADS_BINARY                    = 6;
    static final int typeBinaryA = ADS_BINARY;
    public static final int ADS_IMAGE                     = 7;
    public static final int ADS_VARCHAR                   = 8;
    public static final int ADS_COMPACTDATE               = 9;
    public static final int ADS_DOUBLE                    = 10;
    public static final int ADS_INTEGER                   = 11;
    public static final int ADS_SHORTINT                  = 12;
    public static final int ADS_TIME                      = 13;
    public static final int ADS_TIMESTAMP                 = 14;
    public static final int ADS_AUTOINC                   = 15;
    public static final int ADS_RAW                       = 16;
    public static final int ADS_CURDOUBLE                 = 17;
    public static final int ADS_MONEY                     = 18;
    public static final int ADS_LONGLONG                  = 19;
    /**
     * ADS_LONGINT is the same code as ADS_LONGLONG, so both reach the BigIntColumn case in
     * readColumns.
     */
    public static final int ADS_LONGINT                   = ADS_LONGLONG;
    public static final int ADS_CISTRING                  = 20;
    public static final int ADS_ROWVERSION                = 21;
    public static final int ADS_MODTIME                   = 22;
    public static final int ADS_VARCHAR_FOX               = 23;
    public static final int ADS_VARBINARY_FOX             = 24;
    public static final int ADS_NCHAR                     = 26;
    public static final int ADS_NVARCHAR                  = 27;
    public static final int ADS_NMEMO                     = 28;
    public static final int ADS_GUID                      = 29;

    /**
     * More aliases equal to the ADS_ constants they are set from, e.g. typeDoubleA and typeDoubleB
     * are both 10.
     */
    static final int typeTimeA = ADS_TIME;
    static final int typeShortA = ADS_SHORTINT;
    static final int typeDoubleA = ADS_DOUBLE;
    static final int typeNumericA = ADS_NUMERIC;
    static final int typeIntegerA = ADS_INTEGER;
    static final int typeLogicalA = ADS_LOGICAL;
    static final int typeLogicalB = ADS_LOGICAL;
    static final int typeRowVersionA = ADS_ROWVERSION;
    static final int typeDoubleB = ADS_DOUBLE;
    static final int typeAutoIncA = ADS_AUTOINC;

    /**
     * Marker for no available update count; getUpdateCount returns it after a result set was
     * produced or after the count was already taken once.
     */
    static final int noCount = -1;

    /**
     * Fixed small integers; several share a value (ifCode and byteCode are 0, tryCode and longCode
     * are 2, doCode and nullCode are 4), so a value alone cannot tell which name produced it.
     */
    static final int ifCode = 0;
    static final int tryCode = 2;
    static final int longCode = 2;
    static final int doCode = 4;
    static final int nullCode = 4;
    static final int charCode = 20;
    static final int byteCode = 0;
    static final int caseCode = 7;
    static final int intCode = 8;
    static final int newCode = 9;
    static final int voidCode = 1;
    static final int forCode = 14;
    static final int elseCode = 16;

    /**
     * Owner connection; its object is also the lock for most methods here and the source of the
     * ServerRequest used for all traffic.
     */
    ADSConnection connection = null;
    private int reserved;
    int resultSetType = 0;
    int resultSetConcurrency = 0;
    SQLWarning warnings = null;
    int maxFieldSize = 0;
    int maxRows = 0;
    int queryTimeout = 0;
    int fetchSize = 0;
    int fetchDirection = ResultSet.FETCH_UNKNOWN;
    /**
     * Holds the last reply's update count until read; readExecuteReply sets it to 0 first and only
     * reply types 6 and 15 overwrite it.
     */
    int updateCount = noCount;
    int lastRowCount = 0;
    /**
     * The open result set from the last execution, or null; sendStatement, closeCursor and close
     * close it before replacing or dropping it, and onResultSetClosed clears it when it closes
     * itself.
     */
    ADSResultSet currentResultSet = null;
    /**
     * Server cursor handle taken from every reply header; zero means none, which makes closeCursor
     * return at once.
     */
    int cursorHandle = 0;
    /**
     * Column descriptions handed to the next ADSResultSet; each execute method sets it to null so
     * readExecuteReply reads fresh descriptions, and reply types 20 and 21 also force a reread.
     */
    Column[] columns = null;
    /**
     * Flags read with the column descriptions and passed unchanged to ADSResultSet.
     */
    short cursorFlags;
    private boolean closeOnCompletion = false;
    private boolean closed = false;

    /**
     * Pending batch SQL; only the first batchCount slots are in use, the array grows by doubling
     * and is null when the batch is empty.
     */
    private String[] batchSql = null;
    private int batchCount = 0;


    /**
     * Accepts only the three JDBC result set types and the two concurrencies, throwing codes 5416
     * and 5417 otherwise, and takes the connection's query timeout when that is non-zero so each
     * new statement starts with it.
     */
    ADSStmt(ADSConnection connection, int resultSetType,
        int concurrency) throws SQLException {
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
           resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE &&
           resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
            throw new ADSException("Invalid resultSetType.", null,
                5416);
        }
        if (concurrency != ResultSet.CONCUR_READ_ONLY &&
           concurrency != ResultSet.CONCUR_UPDATABLE) {
            throw new ADSException("Invalid resultSetConcurrency.", null,
                5417);
        }
        this.connection = connection;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = concurrency;
        if (connection.getQueryTimeout() != 0)
        {
            queryTimeout = connection.getQueryTimeout();
        }
    }

    /**
     * Adds a SQLWarning to the tail of the SQLWarning chain, or the head if
     * the chain does not exist.
     * @param warning SQLWarning to add.
     */
    private void addWarning(SQLWarning warning) throws SQLException {
        // Walks to the last warning so new ones are appended and earlier ones stay first; the cost
        // grows with the length of the chain.
        SQLWarning search = warnings;
        if (search != null) {
            while (search.getNextWarning() != null) {
                search = search.getNextWarning();
            }
            search.setNextWarning(warning);
        } else {
            warnings = warning;
        }
    }

    /**
     * Closes the current cursor on the server together with the open
     * result set and resets the statement state.
     * @throws SQLException SQLException containing the error details
     */
    private void closeCursor() throws SQLException {
        // Locks on the connection so the close request and its reply are not mixed with other
        // traffic on it; with no handle there is nothing to free on the server.
        synchronized(connection) {
            if (cursorHandle == 0)
                return;
            // The open result set is closed first and the counts reset, so nothing still reports
            // results of the cursor about to be freed.
            if (currentResultSet != null) {
                currentResultSet.close();
                currentResultSet = null;
            }

            updateCount = noCount;
            lastRowCount = 0;
            try {
                ServerRequest request;
                request = connection.getNativeConnection();
                // Request code 18 with a fixed layout in which only the cursor handle varies;
                // padRequest completes it before the reply is read.
                request.writeRequestCode(18);
                request.writeByte(ServerRequest.OPCODE_STATEMENT);
                request.writeShort((short)0);
                request.writeByte((byte)2);
                request.writeIntField(cursorHandle);
                request.writeByte((byte)0);
                request.writeShort((short)0);
                request.writeShort((short)0);
                request.writeByte((byte)16);
                request.padRequest();
                // Passing false reads only the reply header, so no columns or counts are parsed; a
                // non-zero reply code still throws through throwReplyError.
                readExecuteReply(false);
            }
            finally {
                // In finally, so the handle is forgotten even when the server reports an error,
                // and a second close does not send the request again.
                cursorHandle = 0;
            }
        }
    }

    /**
     * Retrieve this Statements CLIENT cursor handle
     * @return int The cursor handle
     */
    int getCursorHandle() {
        return this.cursorHandle;
    }

    /**
     * Throws an SQLException based on an error reply from the server. Read
     * the error reply from the connection.
     * @param code int the reply code sent from the server.
     * @param replyType byte the reply type stating what we can expect in the response stream.
     * @throws SQLException SQLException containing the error details.
     */
    void throwReplyError(int code, byte replyType) throws SQLException {
        String message = null;
        // Only code 7200, after conversion by ADSException.toUnsignedShort, or reply type 8 may
        // carry a text message; every other error ends with an empty message.
        if (ADSException.toUnsignedShort(code) == 7200 ||
            replyType == 8) {
            /* there could be a warning message that was tacked onto the
                end of the error reply
            */
            boolean writeDiscriminant = connection.getNativeConnection().hasUnreadData();

            if (writeDiscriminant) {
                byte type = connection.getNativeConnection().readByte();
                // A tag byte of 4 marks a text message, read as ISO-8859-1; any other tag means
                // the rest of the reply is skipped and the message stays empty.
                if (type == 4) {
                    message = connection.getNativeConnection().readStringWithCharset("ISO-8859-1");
                }
                else {
                    connection.getNativeConnection().skipRemaining();
                    message = "";
                }
            }
            else {
                connection.getNativeConnection().skipRemaining();
                message = "";
            }
        }
        else {
            connection.getNativeConnection().skipRemaining();
            message = "";
        }
        // Always throws, using the reply code as the error code, so code after a call to this
        // method runs only when no error was reported.
        throw new ADSException(message, null, code);
    }

    /**
     * Called from the associated ResultSet when it closes.
     * @param resultSet ADSResultSet the closing ResultSet.
     * @throws SQLException SQLException if there is an error closing the Statement.
     */
    void onResultSetClosed(ADSResultSet resultSet) throws SQLException {
        // Clears the reference without closing it, since the result set is the one closing; with
        // closeOnCompletion set, the statement closes too.
        currentResultSet = null;
        if (closeOnCompletion) {
            close();
        }
    }

    /**
     * Sends a SQL statement or a set of parameters to the server. Parameters
     * that do not fit in one request are sent over several requests.
     * @param sql the SQL string to send or null if parameters are to be sent.
     * @param params any parameters to send.
     * @param execFlag flag controlling statement behavior on the server.
     * @throws SQLException SQLException containing the error details
     */
    void sendStatement(String sql, Column[] params, byte execFlag)
        throws SQLException
    {
        // i and k bound the slice of params sent by one request, from i up to but not including k,
        // and j is the total count; the loop repeats with i = k until the last slice has gone out.
        int i, j, k;
        boolean doneSending;
        byte[] bytes = null;
        // Any previous result set is closed and the counts reset before new traffic, so results of
        // the earlier execution are not reported after this one.
        if (currentResultSet != null) {
            currentResultSet.close();
            currentResultSet = null;
        }
        updateCount = noCount;  // Sets to invalid results
        lastRowCount = 0;
        j = (params == null) ? 0 : params.length;
        ServerRequest request = connection.getNativeConnection();
        for (doneSending = false, i = 0, k = 0; !doneSending; i = k) {
            doneSending = true;

            // holds the request length first, the request flags afterwards
            int flags;
            // 31 is the fixed part of the request length; the SQL bytes or each parameter's wire
            // length are added to it.
            flags = 31;

            if (sql != null) {
                try {
                    // SQL text goes out as UTF-8; an encoding failure is mapped to error 5423.
                    bytes = sql.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    throw new ADSException(e.getMessage(), null, 5423);
                }
                flags += bytes.length;
                // With SQL text there is no parameter slice, so k stays 0 and, when params is
                // null, equals j, making this the last request.
                k = 0;
            }
            else {
                // Adds parameters while the length so far is at most 65534; the test runs before
                // each addition, so a slice may end above that limit. Example with three
                // parameters of 40000 bytes: 31 becomes 40031, then 80031, and the loop stops at k
                // = 2 because 80031 > 65534.
                for (k = i; k < j && flags <= 65534;
                     flags += params[k].getWireLength(), k++) {
                    // A null slot means the parameter was never set; it is reported with its
                    // 1-based number, e.g. params[2] gives "Parameter 3 was not set.", and the
                    // check runs before getWireLength is called on that slot.
                    if (params[k] == null) {
                        throw new ADSException(new StringBuffer("Parameter ").
                                                           append(String.valueOf(k + 1)).
                                                           append(" was not set.").
                                                           toString(),
                                                           null,
                                                           5446);
                    }
                }
            }

            // Unsent parameters remain, so this request is a continuation: the 4-byte -1 field
            // written only for the last request is left out of the length, e.g. 80031 becomes
            // 80027, and the next pass starts at i = k = 2.
            if (k != j) {
                doneSending = false;
                flags -= 4;
            }

            // The timeout goes out in milliseconds, e.g. 30 seconds is sent as 30000.
            request.writeRequest(flags, queryTimeout * 1000);
            request.writeByte(ServerRequest.OPCODE_STATEMENT);
            request.writeShort((short)0);
            // Only the last request carries execFlag; continuation chunks send 0 in its place.
            if (doneSending)
                request.writeByte(execFlag);
            else
                request.writeByte((byte)0);
            // The current cursor handle travels with each request, including a handle taken from a
            // continuation reply by sendPartialRequest.
            request.writeIntField(cursorHandle);
            request.writeByte((byte)connection.getTableType());
            request.writeShort((short)0);
            // Number of parameters in this slice, e.g. 2 for the first chunk of the example above
            // and 1 for the second.
            request.writeShort((short)(k - i));
            // flags is reused for a one-byte option field: 145 or 144 from the lock type, bit 4
            // when deleted rows are shown, and 0x20 on the first request when parameters are sent
            // on an existing cursor.
            if (connection.getLockType() == 0)
                flags = 145;
            else
                flags = 144;
            if (connection.isShowDeleted())
                flags |= 4;
            if (i == 0) { // not a continuation request
                if (params != null) {
                    if (cursorHandle != 0)
                        flags |= 0x20;
                }
            }
            request.writeByte((byte)flags);
            // Then a two-byte field: 5 when the connection or the requested concurrency is
            // read-only, else 4, plus 2 for forward-only results, so a forward-only read-only
            // statement sends 7.
            if (connection.isReadOnly() ||
                resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)
                flags = 5;
            else
                flags = 4;
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
                flags |= 2;
            request.writeShort((short)flags);
            request.padRequest();
            // The -1 int field is written only on the last request, matching the 4 bytes taken off
            // the length for continuations.
            if (doneSending) {
                request.writeIntField(-1);
            }
            // maxFieldSize and maxRows are sent exactly as the setters stored them, 0 included.
            request.writeIntField(maxFieldSize);
            request.writeIntField(maxRows);
            // SQL text is followed by a zero byte; a parameter request writes a zero byte, then
            // every parameter description of the slice, then every value, in that order.
            if (bytes != null) {
                request.sendBytes(bytes, bytes.length);
                request.writeByte((byte)0);
            }
            else {
                request.writeByte((byte)0);
                // index + 1 keeps the 1-based parameter number across chunks, e.g. 3 for params[2]
                // in the second chunk.
                for (int index = i; index < k; index++) {
                    params[index].writeParameter(request, index + 1);
                }
                for (int index = i; index < k; index++) {
                    params[index].sendValue(request);
                }
                // A continuation chunk is sent and its acknowledgement read before the next one is
                // built, so only the final request's reply is left for readExecuteReply.
                if (!doneSending) {
                    sendPartialRequest();
                }
            }
        }
    }

    /**
     * Reads the reply to an executed request and sets up the update count
     * or the result set.
     * @param allowResultSets boolean flag telling whether the reply carries
     * a result set or an update count to read.
     * @throws SQLException SQLException containing the error details
     */
    void readExecuteReply(boolean allowResultSets)
        throws SQLException
    {
        int length;
        byte type;

        // Starts from zero counts and no result set, so reply types that carry no count report 0
        // updates.
        updateCount = 0; lastRowCount= 0; currentResultSet = null;
        ServerRequest request = connection.getNativeConnection();
        try {
            if (allowResultSets) {
                // Keep-alive is set only while a reply that may hold results is read, and the
                // finally block turns it off whether or not reading fails.
                request.setKeepAlive(true);
            }
            // Sends the built request, then reads the reply header: reply code, reply type and
            // cursor handle.
            request.sendRequest(false);
            length = request.readInt();
            type = request.readByte();
            cursorHandle = request.readInt();
            // Reply codes 0 and 7212 count as success; 7212 later adds a "Data truncated." warning
            // for count replies. Any other code makes throwReplyError read the message and throw.
            if (length != 0 && length != 7212) {
                throwReplyError(length, type);
            }
            if (allowResultSets) {
                /* reply types 20 and 21 are handled as 1 and 2 with the
                    column descriptions read again */
                if (type == 20) {
                    columns = null;
                    type = 1;
                }
                else if (type == 21) {
                    columns = null;
                    type = 2;
                }

                // Types 1 and 2 produce a result set; type 2 also warns when the caller asked for
                // an updatable or scroll-sensitive one, but the result set is still created.
                if (type == 1 ||
                    type == 2) {
                    if (type == 2) {
                        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
                            addWarning(new SQLWarning("Resultset is not updatable.", null,
                                5433));
                        }
                        if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
                            addWarning(new SQLWarning("Resultset is not scroll sensitive."));
                        }
                    }
                    // Cached columns are reused only when the caller left them set; every public
                    // execute method clears them first.
                    if (columns == null) {
                        readColumns();
                    }
                    // The fetch size and cursor flags are handed over with the columns array
                    // itself, so the result set and this statement hold the same array.
                    currentResultSet = new ADSResultSet(this,
                        connection, fetchSize, cursorFlags, columns);
                }
                else if (type == 6 || type == 15) {
                    // A count reply must start with structure byte 2, followed by the update count
                    // and the row count.
                    if (request.readByte() != 2) {
                        throw new ADSException("Unexpected reply structure from SQL execution.",
                            null, 5400);
                    }
                    updateCount = request.readInt();
                    lastRowCount = request.readInt();
                    if (length == 7212) {
                        addWarning(new SQLWarning("Data truncated."));
                    }
                }
                else if(type != 7 &&
                       type != 12 &&
                       type != 13 &&
                       type != 14 &&
                       type != 16) {
                    throw new ADSException("Unexpected reply type " + String.valueOf(type) +
                        " from SQL execution.", null, 5400);
                }
            }
        }
        finally {
            // Runs after both success and error so keep-alive is off when this method returns or
            // throws.
            request.setKeepAlive(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addBatch(String sql) throws SQLException {
        // Starts with 10 slots and doubles when full, copying the old entries; e.g. the 11th add
        // makes a 20-slot array.
        synchronized(connection) {
            checkOpen();
            String[] tempStrings = batchSql;
            if (batchSql == null) {
                batchSql = new String[10];
            }
            else if (batchSql.length <= batchCount) {
                batchSql = new String[batchSql.length * 2];
                for (int x = 0; x < tempStrings.length; x++) {
                    batchSql[x] = tempStrings[x];
                }
            }
            // The SQL string is copied into the slot at batchCount, which is the next free one.
            batchSql[batchCount] = new String(sql);
            batchCount += 1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void cancel() throws SQLException {
        // Not synchronized on the connection, so another thread can call it while an execute holds
        // that lock.
        connection.getNativeConnection().cancelRequest();
    }

    /**
     * {@inheritDoc}
     */
    public void clearBatch() throws SQLException {
        synchronized(connection) {
            checkOpen();
            // Dropping the array also resets capacity; the next addBatch allocates 10 slots again.
            batchSql = null;
            batchCount = 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings() throws SQLException {
        synchronized(connection) {
            checkOpen();
            warnings = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void close() throws SQLException {
        // closed guards against a second close; the finally block marks the statement closed and
        // removes it from the connection even when closing the result set or cursor throws.
        synchronized(connection) {
            if (!closed) {
                try {
                    if (currentResultSet != null) {
                        currentResultSet.close();
                        currentResultSet = null;
                    }
                    if (cursorHandle != 0) {
                        closeCursor();
                    }
                }
                finally {
                    closed = true;
                    connection.removeStatement(this);
                }
            }
        }
    }

    /**
     * Sends the part of a request built so far and checks that the server
     * accepted it.
     * @throws SQLException SQLException containing the error details
     */
    void sendPartialRequest() throws SQLException {
        // Sends one continuation chunk and reads its reply header; the cursor handle it carries
        // replaces the current one.
        ServerRequest request = connection.getNativeConnection();
        request.sendRequest(false);
        int length = request.readInt();
        byte type = request.readByte();
        cursorHandle = request.readInt();
        // Any non-zero code is an error here; unlike readExecuteReply, 7212 is not accepted.
        if (length != 0) {
            throwReplyError(length, type);
        }
        // A successful chunk must be acknowledged with reply type 5; any other type raises error
        // 5400.
        if (type != 5) {
            throw new ADSException("", null, 5400);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean execute(String sql) throws SQLException {
        // Null or empty SQL is rejected before taking the lock, with error 5447.
        if (sql == null || sql.length() == 0) {
            throw new ADSException("There is no SQL statement.", null,
                5447);
        }
        synchronized(connection) {
            checkOpen();
            // Clearing columns makes readExecuteReply read the descriptions from this reply.
            columns = null;
            // execFlag 1 is used by every SQL-text execution in this class.
            sendStatement(sql, null, (byte)1);
            readExecuteReply(true);
            // A result set means there is no update count, so updateCount becomes noCount and the
            // statement's fetch size is applied to the new result set.
            if (currentResultSet != null) {
                updateCount = noCount;  // Set to invalid count
                currentResultSet.setFetchSize(fetchSize);
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] executeBatch() throws SQLException {
        synchronized(connection) {
            checkOpen();
            String message = "";
            // hadAss records whether any entry failed or returned a result set; such entries get
            // EXECUTE_FAILED while the loop goes on with the next entry.
            boolean hadAss = false;
            int result[] = new int[batchCount];
            for (int i = 0; i < batchCount; i++) {
                try {
                    // Each entry runs through execute, so it gets the same open check, fresh
                    // columns and reply handling as a single call.
                    if (execute(batchSql[i])) {
                        // throw exception
                        currentResultSet.close();
                        result[i] = EXECUTE_FAILED;
                        hadAss = true;
                    } else {
                        // Entries without a result set record the count that execute leaves in
                        // updateCount.
                        result[i] = updateCount;
                    }
                } catch (ADSException e) {
                    hadAss = true;
                    // The message is rebuilt at each ADSException, so it names the last failed
                    // entry, e.g. entry 3 failing with an empty message gives "[3] <Failed.>".
                    message = new StringBuffer().
                        append("[").
                        append(Integer.toString(i + 1)).
                        append("] <").toString();
                    if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                        message = new StringBuffer().append(message).
                            append(e.getMessage()).toString();
                    }
                    else {
                        message += "Failed.";
                    }
                    message += ">";
                    result[i] = EXECUTE_FAILED;
                }
            }

            // When any entry failed, every count is delivered through BatchUpdateException and
            // none is returned normally. Either way the batch is cleared.
            clearBatch();
            if (hadAss) {
                if (message != "") {
                    throw new BatchUpdateException(message, result);
                }
                else {
                    throw new BatchUpdateException(result);
                }

            }
            else {
                return result;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        // Same sequence as execute, but a reply without a result set is error 5419 rather than a
        // false return.
        if (sql == null || sql.length() == 0) {
            throw new ADSException("There is no SQL statement.", null,
                5447);
        }
        synchronized(connection) {
            checkOpen();
            columns = null;
            sendStatement(sql, null, (byte)1);
            readExecuteReply(true);
            if (currentResultSet == null) {
                throw new ADSException("The query did not return a result set.  " +
                    "Use execute or executeUpdate.", null,
                    5419);
            }
            updateCount = noCount;  // Updates disabled on results sets and batches
            // The returned object is the one kept as currentResultSet, so a later execution or
            // close of this statement closes it.
            currentResultSet.setFetchSize(fetchSize);
            return currentResultSet;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int executeUpdate(String sql) throws SQLException {
        if (sql == null || sql.length() == 0) {
            throw new ADSException("There is no SQL statement.", null,
               5447);
        }
        synchronized(connection) {
            checkOpen();
            // Read-only connections are refused before anything is sent, with error 5414.
            if (connection.isReadOnly()) {
                throw new ADSException("The connection is read/only.", null, 5414);
            }
            columns = null;
            sendStatement(sql, null, (byte)1);
            readExecuteReply(true);
            // A returned result set is closed at once and reported as error 5420, so it does not
            // remain as currentResultSet.
            if (currentResultSet != null) {
                currentResultSet.close();
                currentResultSet = null;
                throw new ADSException("The update query returned a result set.", null,
                    5420);
            }
            // The count is returned once; resetting updateCount makes a following getUpdateCount
            // return -1.
            int result = updateCount;
            updateCount = noCount;  // Updates disabled on results sets and batches
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void finalize() {
        // Closes a statement that was not closed, ignoring SQL errors, and drops the connection
        // reference even when closing fails.
        try {
            synchronized (connection) {
                try {
                    if (!closed) {
                        close();
                    }
                }
                catch (SQLException ex) {}

            }
        } finally {
            connection = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Connection getConnection() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return connection;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchDirection() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return fetchDirection;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchSize() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return fetchSize;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxFieldSize() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return maxFieldSize;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxRows() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return maxRows;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean getMoreResults() throws SQLException {
        synchronized(connection) {
            checkOpen();
            // Each execution exposes one result here: the current result set is closed and false
            // returned, and updateCount is already noCount after a result set, so no further
            // result is reported.
            if (currentResultSet != null) {
                currentResultSet.close();
                currentResultSet = null;
            }
            return false;
        }
    }

    /**
     * Gets the progress of the current request from the server.
     */
    public int getProgressInfo() throws SQLException {
        // Not synchronized, so progress can be read from another thread while a request holds the
        // connection lock.
        return connection.getNativeConnection().getProgress();
    }

    /**
     * {@inheritDoc}
     */
    public int getQueryTimeout() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return queryTimeout;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ResultSet getResultSet() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return currentResultSet;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getResultSetConcurrency() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return resultSetConcurrency;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getResultSetType() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return resultSetType;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getUpdateCount() throws SQLException {
        synchronized(connection) {
            checkOpen();
            // The count can be read once; a second call returns noCount, -1.
            int result = updateCount;
            updateCount = noCount;
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    public SQLWarning getWarnings() throws SQLException {
        synchronized(connection) {
            checkOpen();
            return warnings;
        }
    }

    /**
     * Checks that {@link Statement#close close} has not been called on this
     * Statement.
     * @exception SQLException if {@link Statement#close close} has been
     * called on this Statement.
     */
    void checkOpen() throws SQLException {
        // Called inside the connection lock by most public methods; the error has an empty message
        // and code 5445.
        if (closed) {
            throw new ADSException("", null, 5445);
        }
    }

    /**
     * Reads column descriptions from a reply.
     * @throws SQLException SQLException containing the error details
     */
    void readColumns() throws SQLException
    {
        int i;

        ServerRequest request;
        request = connection.getNativeConnection();
        byte type = request.readByte();
        // Type 1 and type 5 are accepted. Only type 5 carries a record length, which is then
        // passed to Encoding.
        if (type != 1) {
            if (type != 5)
                throw new ADSException("Unexpected reply structure from SQL execution. " +
                    "Expected structure type is PR_RCV_TC_STRUCT_TYPE_CURSOR_WCP! ",
                    null, 5400);
        }
        // After the type come the cursor flags, the column count and, for type 5 only, the record
        // length, which stays 0 for type 1.
        cursorFlags = request.readShort();
        short count = request.readShort();
        int recordLength = 0;
        if (type == 5) {
            recordLength = request.readInt();
        }
        // Zero or negative column counts are rejected, so a result set built from this reply has
        // at least one column.
        if (count <= 0) {
            throw new ADSException("Unexpected reply structure from SQL execution.",
                null, 5400);
        }
        // One Encoding built from the record length is shared by the character, memo and string
        // columns of this reply.
        Encoding cursorInfo = new Encoding(recordLength);
        columns = new Column[count];
        for (i = 0; i < count; i++) {
            int logicalPosition;
            short dataType, length, digits;

            // Each description holds the data type, length, digits, a one-byte position and a name
            // length, then the name, read with readString using that length and ISO-8859-1.
            dataType = request.readShort();
            length = request.readShort();
            digits = request.readShort();
            logicalPosition = (short)request.readByte();
            // The position byte is signed in Java, so negative values get 256 added, e.g. -56
            // becomes 200, giving a range of 0 to 255.
            if (logicalPosition < 0) {
                logicalPosition = (logicalPosition + 256);
            }
            short nameLength = request.readShort();
            Column newColumn;
            // Each data type code picks a Column class; length is used only by the numeric, raw
            // and string cases, and digits only by the numeric case.
            switch (dataType) {
            case ADS_SHORTINT:
                newColumn = new ShortColumn(request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_AUTOINC:
                newColumn = new AutoIncrementColumn(request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_INTEGER:
                newColumn = new IntegerColumn(request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_DATE:
                newColumn = new DateColumn(request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_TIME:
                newColumn = new TimeColumn(request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_CURDOUBLE:
                newColumn = new CurDoubleColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_LONGLONG:
                newColumn = new BigIntColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_ROWVERSION:
                newColumn = new BigIntColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, true);
                break;
            case ADS_MODTIME:
                newColumn = new TimestampColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, true);
                break;
            case ADS_DOUBLE:
                newColumn = new DoubleColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_LOGICAL:
                newColumn = new BooleanColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_TIMESTAMP:
                newColumn = new TimestampColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_MEMO:
                newColumn = new CharacterColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, cursorInfo);
                break;
            case ADS_VARCHAR:
                newColumn = new CharacterColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, cursorInfo);
                break;
            case ADS_NUMERIC:
                newColumn = new NumericColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, digits);
                break;
            case ADS_MONEY:
                newColumn = new MoneyColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_BINARY:
                newColumn = new BinaryColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_IMAGE:
                newColumn = new ImageColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            case ADS_RAW:
                newColumn = new RawColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length);
                break;
            case ADS_NCHAR:
                newColumn = new StringColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, true, false, true);
                break;
            case ADS_NVARCHAR:
                newColumn = new StringColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, true, true, true);
                break;
            case ADS_NMEMO:
                newColumn = new CharacterColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, true, cursorInfo);
                break;
            case ADS_STRING:
                newColumn = new StringColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, cursorInfo);
                break;
            case ADS_CISTRING:
                newColumn = new StringColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, false, false, cursorInfo);
                break;
            case ADS_VARCHAR_FOX:
                newColumn = new StringColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, true, true, cursorInfo);
                break;
            case ADS_VARBINARY_FOX:
                newColumn = new RawColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition, length, true);
                break;
            case ADS_GUID:
                newColumn = new GuidColumn(
                    request.readString(nameLength, "ISO-8859-1"),
                    (short)logicalPosition);
                break;
            // Codes without a case, including ADS_TYPE_UNKNOWN and ADS_COMPACTDATE, fail with
            // error 5400 naming the code.
            default:
                throw new ADSException(
                    new StringBuffer("Unsupported column type: ").
                    append(dataType).toString(),
                    null, 5400);
            }
            columns[i] = newColumn;
        }
    }

    /**
     * Makes this Statement close itself once its current result set is
     * closed.
     */
    void markCloseOnCompletion() {
        // Read by onResultSetClosed; once set, nothing in this class clears it.
        closeOnCompletion = true;
    }

    /**
     * {@inheritDoc}
     */
    public void setCursorName(String name) throws SQLException {
    }

    /**
     * {@inheritDoc}
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        // Escape processing cannot be switched; the value is ignored.
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchDirection(int direction) throws SQLException {
        // Only the three JDBC directions are accepted, checked before the open check; the value is
        // only stored and returned by getFetchDirection.
        if (direction != ResultSet.FETCH_FORWARD &&
           direction != ResultSet.FETCH_REVERSE &&
           direction != ResultSet.FETCH_UNKNOWN)
        {
            throw new ADSException("Invalid fetch direction.", null, 5421);
        }
        synchronized(connection) {
            checkOpen();
            fetchDirection = direction;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw new ADSException("Fetch size cannot be negative.", null, 5421);
        }
        // maxRows 0 means no limit here; otherwise the fetch size may not exceed it, e.g. with
        // maxRows 100, 150 is rejected but 100 passes.
        if (maxRows > 0 && rows > maxRows)
        {
            throw new ADSException("Fetch size cannot exceed maximum rows.", null, 5421);
        }
        synchronized(connection) {
            checkOpen();
            fetchSize = rows;
            // An open result set takes the new size at once; later result sets get it when
            // executed.
            if (currentResultSet != null) {
                currentResultSet.setFetchSize(fetchSize);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxFieldSize(int bytes) throws SQLException {
        synchronized(connection) {
            checkOpen();
            // Checked after checkOpen, so a closed statement reports 5445 before a negative value
            // is looked at.
            if (bytes < 0) {
                throw new ADSException("Maximum field size cannot be less than 0.", null, 5421);
            }
            maxFieldSize = bytes;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxRows(int rows) throws SQLException {
        synchronized(connection) {
            checkOpen();
            if (rows < 0) {
                throw new ADSException("Maximum rows cannot be less than 0.", null, 5421);
            }
            maxRows = rows;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        synchronized(connection) {
            checkOpen();
            if (seconds < 0) {
                throw new ADSException("Query timeout cannot be less than 0.", null, 5421);
            }
            // Used by sendStatement on the next request; 0 is sent as 0 milliseconds.
            queryTimeout = seconds;
        }
    }

    // ---- JDBC 4 members: declared without @Override so the source also compiles against older java.sql

    public void closeOnCompletion() throws SQLException {
        // The statement closes when its current result set reports closing through
        // onResultSetClosed.
        markCloseOnCompletion();
    }

    /**
     * Works only when no generated keys are requested; the call then behaves as execute(sql).
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != NO_GENERATED_KEYS)
            throw new SQLFeatureNotSupportedException();
        return execute(sql);
    }

    /**
     * Selecting generated keys by column index or name is not supported.
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Works only when no generated keys are requested; the call then behaves as
     * executeUpdate(sql).
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != NO_GENERATED_KEYS)
            throw new SQLFeatureNotSupportedException();
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The argument is ignored; the current result set is always closed.
     */
    public boolean getMoreResults(int current) throws SQLException {
        return getMoreResults();
    }

    public int getResultSetHoldability() throws SQLException {
        // Holdability is fixed and cannot be changed on this statement.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    /**
     * Read without the connection lock, unlike most getters here.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isPoolable() throws SQLException {
        return false;
    }

    /**
     * True when this object is an instance of iface, e.g. Statement or ADSStmt itself.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    public void setPoolable(boolean poolable) throws SQLException {
        // pooling is a hint that this driver does not use
    }

    /**
     * Casts this object when isWrapperFor passes; no other object is wrapped, so any other
     * interface is reported as not supported.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException();
    }
}
