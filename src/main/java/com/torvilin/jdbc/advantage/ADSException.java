package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/**
 * The class <code>ADSException</code> is the class the JDBC driver uses to communicate the errors to the user. It can be used to retrieve error messages from the driver.
 */
public class ADSException extends SQLException {

	/**
	 * Error code used when data is truncated.
	 */
	public static final int ERR_DATA_TRUNCATED = 7212;

	/**
	 * Error code of a server SQL error; the native error and SQL state are read from its message.
	 */
	public static final int ERR_AXS_SQL = 7200;

	/**
	 * Error code for a mismatch in communication with the server.
	 */
	public static final int DBNET_MISMATCHED_COMM = 6313;

	/**
	 * Error code for a failed authentication.
	 */
	public static final int DBNET_AUTHENT_ERROR = 6423;

	/**
	 * Unsuccessful completion
	 */
	public static final String SS_GENERAL_FAILURE = "S0000";

	/**
	 * Transaction state: no active transaction
	 */
	public static final String SS_TRANSACTION_STATE			= "25000";

	/**
	 * Transaction state: active transaction
	 */
	public static final String SS_TRANSACTION_ACTIVE			= "25S02";

	/**
	 * Connection failed
	 */
	public static final String SS_CONNECTION_FAILED		= "08001";

	/**
	 * No connection
	 */
	public static final String SS_NO_CONNECTION			= "08002";

	/**
	 * Communication link failure
	 */
	public static final String SS_COMM_FAILURE				= "08S01";

	/**
	 * Feature Not Supported
	 */
	public static final String SS_NOT_SUPPORTED			= "0A000";

	/**
	 * No error.
	 */
	public static final int AE_SUCCESS = 0;

	/**
	 * First of the driver's own error codes; the message table starts at this value.
	 */
	public static final int AE_INTERNAL_ERROR = 5400;

	public static final int AE_SOCKET_EXCEPTION = 5401;

	public static final int AE_SOCKET_TIMEOUT = 5402;

	public static final int AE_INCORRECT_RECV_AMOUNT = 5403;

	public static final int AE_INCORRECT_SEND_AMOUNT = 5404;

	public static final int AE_UNKNOWN_RESPONSE_TYPE = 5405;

	public static final int AE_CONNECTION_NOT_OPEN = 5407;

	/**
	 * Codes 5406 and 5407 are ordered by value in the message table, not by their order here.
	 */
	public static final int AE_PRNG_NOT_AVAIL = 5406;

  /**
   * Codes 5408 to 5447 follow in order; each one's message is at its offset from 5400 in the
   * message table.
   */
  public static final int AE_INVALID_CHARSETTYPE = 5408;

	public static final int AE_INVALID_TABLETYPE = 5409;

	public static final int AE_INVALID_LOCKTYPE = 5410;

	public static final int AE_INVALID_SERVER_NAME_OR_PORT = 5411;

	public static final int AE_INVALID_CONNECTION_STRING = 5412;

	public static final int AE_ISOLATION_LEVEL_NOT_SUPPORTED = 5413;

	public static final int AE_CONNECTION_IS_READONLY = 5414;

	public static final int AE_CANNOT_CHANGE_CATALOG = 5415;

	public static final int AE_INVALID_RESULT_SET_TYPE = 5416;

	public static final int AE_INVALID_CONCUR_TYPE = 5417;

	public static final int AE_NOT_SUPPORTED = 5418;

	public static final int AE_RESULTSET_EXPECTED = 5419;

	public static final int AE_RESULTSET_NOTEXPECTED = 5420;

	public static final int AE_INVALID_OPTION = 5421;

	public static final int AE_DD_CONNECTION_EXPECTED = 5422;

	public static final int AE_CONVERSION_ERROR = 5423;

	public static final int AE_BAD_CATALOG = 5424;

	public static final int AE_INVALID_VALUE = 5425;

	public static final int AE_AFTER_LAST_ROW = 5426;

	public static final int AE_BEFORE_FIRST_ROW = 5427;

	public static final int AE_RESULTSET_CLOSED = 5428;

	public static final int AE_INVALID_COLUMN_INDEX = 5429;

	public static final int AE_INVALID_COLUMN_NAME = 5430;

	public static final int AE_ROW_DELETED = 5431;

	public static final int AE_INVALID_ROW_NUMBER = 5432;

	public static final int AE_RESULTSET_NOT_UPDATABLE = 5433;

	public static final int AE_NOT_ON_INSERT_ROW = 5434;

	public static final int AE_ON_INSERT_ROW = 5435;

	public static final int AE_NO_DELETE_PERMISSION = 5436;

	public static final int AE_NO_INSERT_PERMISSION = 5437;

	public static final int AE_NO_UPDATE_PERMISSION = 5438;

	public static final int AE_COLUMN_NOT_NULLABLE = 5439;

	public static final int AE_STREAM_IO_ERROR = 5440;

	public static final int AE_METADATA_CLOSED = 5441;

	public static final int AE_INVALID_PARAMETER_INDEX = 5442;

	public static final int AE_UNSUPPORTED_PARAMETER_TYPE = 5443;

	public static final int AE_ILLEGAL_OPERATION = 5444;

	public static final int AE_STATEMENT_CLOSED = 5445;

	public static final int AE_PARAMETER_NOT_SET = 5446;

	/**
	 * Last code with a message in the table.
	 */
	public static final int AE_UNSUPPORTED_STATEMENT = 5447;

	/**
	 * Messages for the driver's own error codes, indexed from {@link #AE_INTERNAL_ERROR}.
	 */
	private static String errorMessages[] = { "Internal Error.",									 // 5400
																						"General socket failure.",						 // 5401
																						"Timeout expired.",										 // 5402
																						"Unexpected data from server.",				 // 5403
																						"Unexpected data sent to server.",		 // 5404
																						"Unexpected response from server.",		 // 5405
																						"Psudo-random number generator does not exist.", // 5406
																						"Connection is not open.",						 // 5407
																						"Invalid character set type.",				 // 5408
																						"Invalid table type.",								 // 5409
																						"Invalid lock type.",									 // 5410
																						"The server name or port number is not valid.",									 // 5411
																						"The connection URL is not valid.",									 // 5412
																						"Transaction isolation level not supported.",		// 5413
																						"Connection is read only.",											// 5414
																						"Cannot change catalog.",												// 5415
																						"Invalid result set type.",											// 5416
																						"Invalid concurrency type.",										// 5417
																						"Feature not supported.", 											// 5418
																						"Query returned result set.",									  // 5419
																						"Query did not return result set.",									// 5420
																						"Invalid options specified.",		  	              // 5421
																						"Data Dictionary connection was expected.",		   	  // 5422
																						"Conversion error.", 					            // 5423
																						"The catalog is not valid path.", 					      // 5424
																						"Invalid value for the column.", 							// 5425
																						"Result set is after last row.", 				      // 5426
																						"Result set is before first row.", 					  // 5427
																						"Operation not allowed on a closed result set.",	// 5428
																						"The specified column index is not valid.",				// 5429
																						"The specified column name is not valid.", // 5430
																						"The current row is deleted.", 						// 5431
																						"The specified row number is not valid.", 						// 5432
																						"The result set is not updatable.", 				// 5433
																						"The result set is not on the insert row.",				// 5434
																						"The result set is on the insert row.",		//5435
																						"The delete permission is not granted to the user on this result set.", // 5436
																						"The insert permission is not granted to the user on the result set or the column in the result set.",  //5437
																						"The update permission is not granted to the user on the result set or the column in the result set.", // 5438
																						"The column cannot be null.",		//5439
																						"Error reading or writing to the IO stream.", //5440
																						"The meta data is closed.",
																						"The index specified for the parameter is not valid.",
																						"The data type is not supported for parameters.",
																						"The operation is not legal in current state.",
																						"The statement is closed.",
																						"A required parameter value is not set.",
																						"The statement is not supported.",
																					};

	protected ADSException() {
		// Every exception built with no arguments prints its own stack trace at creation, before
		// any caller catches it.
		printStackTrace();
	}

	/**
	 * Constructs an <code>ADSException</code> object with the specified <code>reason</code>, <code>state</code>, and <code>vendorCode</code>.
	 * <P>
	 * The message for the exception is provided as the <code>reason</code> if it is not <code>null</code>, or is generated from the <code>vendorCode</code> for Advantage specific
	 * exception.
	 * <P>
	 * If the <code>state</code> is <code>null</code>, it is taken from the reason for {@link ADSException#ERR_AXS_SQL}, otherwise it is initialized to the generic error ({@link ADSException#SS_GENERAL_FAILURE}).
	 * <P>
	 * 
	 * @param reason - the reason for the exception.
	 * @param SQLState - the SQLState for the exception.
	 * @param vendorCode - the error code of the exception.
	 */
	public ADSException(String reason, String SQLState, int vendorCode) {
		// Each helper is a static call because arguments to super must be computed before the
		// object exists; buildMessage and extractSqlState never return null.
		super(buildMessage(reason, vendorCode), 				// can not be null
				extractSqlState(reason, SQLState, vendorCode), 	// can not be null
				extractNativeError(reason, vendorCode));
	}

	/**
	 * Converts signed number to unsigned. 1. If the number is bigger than 65536 use only lower 16 bits. 2. If number is a negative (bit 16 is one), return lower 16 bits.
	 *
	 * @param i - the integer to convert.
	 * @return the converted number.
	 */
	static int toUnsignedShort(int i) {
		// Keeps the low 16 bits, so -1 becomes 65535 and 0x12345 becomes 0x2345.
		return i & 0xFFFF;
	}

	/**
	 * Extracts native error from the server given message and exception code. Will try to extract an error from the returned result buffer if the server didn't specify one.
	 *
	 * @param reason the reason for the exception.
	 * @param vendorCode the exception code that was thrown.
	 * @return the native error associated to the exception.
	 */
	static int extractNativeError(String reason, int vendorCode) {
		// A null reason is treated as empty so the marker search below cannot throw.
		if (reason == null)
			reason = "";

		// Codes above 65536 or below zero are cut to their low 16 bits, so -1 becomes 65535 and
		// 65537 becomes 1; exactly 65536 is kept as is.
		if (vendorCode > 65536 || vendorCode < 0)
			vendorCode = toUnsignedShort(vendorCode);

		// Only server SQL errors carry a native error inside the message text; all other codes are
		// returned after the 16-bit cut.
		if (vendorCode == ERR_AXS_SQL) {
			String toFind = "NativeError = ";
			int index = reason.indexOf(toFind);

			if (index >= 0) {
				index += toFind.length();
				// The native error is taken as at most four characters after the marker; a
				// non-numeric value leaves the vendor code unchanged.
				int endIndex = Math.min(index + 4, reason.length()); // up to four characters
				try {
					vendorCode = Integer.parseInt(reason.substring(index, endIndex));
				} catch (NumberFormatException e) {
				}
			}
		}

		return vendorCode;
	}

	/**
	 * Extracts sqlState from the message if the it has not been specified.
	 *
	 * @param serverMessage the reason for the exception.
	 * @param SQLState the SQL state that has been set from the server response.
	 * @param vendorCode the exception code that has been thrown.
	 * @return the extracted SQL State. It cannot be null.
   */
	static String extractSqlState(String serverMessage, String SQLState, int vendorCode) {
		// A null message is treated as empty so the marker search cannot throw.
		if (serverMessage == null)
			serverMessage = "";

		// A state passed by the caller always wins, even for server SQL errors.
		if (SQLState == null) {
			if (vendorCode == ERR_AXS_SQL) {
				String toFind = "State = ";
				int index = serverMessage.indexOf(toFind);

				if (index >= 0) {
					index += toFind.length();
					// The state is taken as exactly five characters after the marker; any failure,
					// including a message too short, is swallowed and falls back to the general
					// failure state below.
					int endIndex = index + 5; // five characters
					try {
						SQLState = serverMessage.substring(index, endIndex);
					} catch (Exception e) {
					}
				}
			}

			// Could not extract valid SQL State
			if (SQLState == null)
				SQLState = SS_GENERAL_FAILURE;
		}

		return SQLState;
	}

	/**
	 * Constructs a mesage passed to SQLException.
	 *
	 * @param reason Reason exception was thrown.
	 * @param vendorCode Error that was thrown by server.
	 * @return Constructed message.
	 */
	static String buildMessage(String reason, int vendorCode) {
		StringBuffer strBuffer;

		// Driver specific error message
		if (reason == null || reason.length() == 0) {
			// The range check keeps the array index in bounds; 5400 maps to entry 0 and 5446 to
			// entry 46, so codes at or past 5400 plus the table length fall through to the generic
			// text.
			if (vendorCode >= AE_INTERNAL_ERROR && vendorCode < errorMessages.length + AE_INTERNAL_ERROR) {
				strBuffer = new StringBuffer("[SAP][Advantage JDBC]").append(errorMessages[vendorCode - AE_INTERNAL_ERROR]);
			}else{
				return "[SAP][Advantage JDBC]Error message not available. Please check Advantage error guide.";
			}
		} else { // Server error
			// For server messages the text from the engine marker onward is kept, dropping any
			// prefix before it, and only the outer prefix is added.
			int index = reason.indexOf("[Advantage SQL Engine]");
			if (index >= 0) {
				strBuffer = new StringBuffer("[SAP]").append(reason.substring(index));
			} else {
				// A reason without the engine marker is passed through whole behind the driver
				// prefix.
				strBuffer = new StringBuffer("[SAP][Advantage JDBC]").append(reason);
			}
		}

		return strBuffer.toString();
	}
}
