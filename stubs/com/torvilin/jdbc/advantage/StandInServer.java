/*
 * Speaks this driver's wire protocol over TCP and runs the SQL on an embedded H2 database, one per
 * catalog. The constructor binds the listener and starts an accept thread, which starts a Session
 * thread for each client. Each Session reads an 8-byte little-endian header with the length and
 * command, then the body, and dispatches login (20) and request (53) packets. Login checks the
 * catalog and user; a later verify request checks the password proof, opens the H2 connection,
 * runs the schema on a catalog's first use, and can switch the session to StreamCipher bodies.
 * Statements and open results stay on numbered Handles within each Session. The static describe,
 * value, readValues and parameter methods convert between JDBC values and the wire formats.
 */
package com.torvilin.jdbc.advantage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN SERVER, not the real database server (which can't be had here): a small program that
 * speaks the wire protocol of this project's JDBC driver on TCP port 6262 and hands the SQL to an
 * embedded H2 database, which really runs it. One H2 database per catalog (a data dictionary path
 * such as {@code C:\dados\comandas_ca.add}), created from the schema that ships with the app
 * ({@code comandas_ca.sql}); one H2 connection per client connection, so transactions span its
 * statements.
 *
 * <p>It serves: login and its verify stage (the driver's own StreamCipher), optionally asking for
 * the enciphered session; SQL text, prepare and execute with parameters, statement close
 * (request 80); fetch windows and cursor close (100/1, 100/6); transaction modes (99). Ping and
 * cancel are read and ignored; the client's EOF ends the connection. Engine errors go back as
 * 7200 with {@code State = <SQLSTATE>; NativeError = <H2 error code mod 10000>} in the text.
 *
 * <p>Start: {@code StandInServer [--bind ADDRESS] [--port 6262] [--user NAME=PASSWORD]...
 * [--catalog PATH]... [--data FOLDER] [--encrypt]}.
 */
public final class StandInServer implements Closeable {

    private static final int LOGIN = 20, REQUEST = 53, PING = 118, CANCEL = 188;
    private static final Charset TEXT = StandardCharsets.ISO_8859_1;
    private static final Pattern METADATA_PROCEDURE = Pattern.compile("(?is)\\s*EXECUTE\\s+PROCEDURE\\s+sp_(\\w+)\\s*\\((.*)\\)\\s*");
    private static final Pattern ARGUMENT = Pattern.compile("'((?:[^']|'')*)'|([^,\\s][^,]*?)\\s*(?=,|$)");

    private final ServerSocket listener;
    private final Map<String, String> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> catalogs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final boolean encrypt;
    private final SecureRandom random = new SecureRandom();
    private final List<Socket> clients = new ArrayList<>();

    /**
     * @param users user name to password
     * @param catalogs the catalog paths served
     * @param dataFolder where the H2 databases live; null keeps them in memory while the
     *     process runs
     * @param encrypt whether logins ask for the enciphered session (auth mode 2)
     */
    public StandInServer(InetAddress bind, int port, Map<String, String> users, List<String> catalogs,
                         String dataFolder, boolean encrypt) throws IOException {
        this.users.putAll(users);
        for (String catalog : catalogs) {
            String name = catalog.replaceAll("[^A-Za-z0-9]+", "_").toLowerCase();
            this.catalogs.put(catalog, dataFolder == null ? "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1"
                : "jdbc:h2:file:" + new java.io.File(dataFolder, name).getAbsolutePath());
        }
        this.encrypt = encrypt;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new java.net.InetSocketAddress(bind, port));
        Thread accept = new Thread(this::acceptLoop, "stand-in accept " + port);
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        InetAddress bind = InetAddress.getByName("0.0.0.0");
        int port = 6262;
        Map<String, String> users = new HashMap<>();
        List<String> catalogs = new ArrayList<>();
        String data = null;
        boolean encrypt = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--bind": bind = InetAddress.getByName(args[++i]); break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--user": String[] u = args[++i].split("=", 2); users.put(u[0], u.length > 1 ? u[1] : ""); break;
                case "--catalog": catalogs.add(args[++i]); break;
                case "--data": data = args[++i]; break;
                case "--encrypt": encrypt = true; break;
                default: throw new IllegalArgumentException("Unknown option: " + args[i]);
            }
        }
        new StandInServer(bind, port, users, catalogs, data, encrypt);
        System.out.println("Stand-in server listening on " + bind.getHostAddress() + ":" + port + ", catalogs " + catalogs);
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        listener.close();
        synchronized (clients) {
            for (Socket client : clients)
                client.close();
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread session = new Thread(() -> new Session(client).run(), "stand-in session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The schema of a new catalog database, shipped with the app's main code. */
    private static void createSchema(Connection h2) throws IOException, SQLException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("comandas_ca.sql");
        if (in == null)
            throw new IOException("comandas_ca.sql not on the class path");
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; )
                text.append(buffer, 0, n);
        }
        try (Statement statement = h2.createStatement()) {
            for (String sql : text.toString().replaceAll("--[^\n]*", "").split(";"))
                if (!sql.trim().isEmpty())
                    statement.execute(sql);
        }
        createMetaDataTable(h2);
    }

    /**
     * System.JDBCMetaData, the one row the driver reads its DatabaseMetaData answers from: a
     * column for each boolean, int and String answer of the engine's own DatabaseMetaData.
     */
    private static void createMetaDataTable(Connection h2) throws SQLException {
        java.sql.DatabaseMetaData engine = h2.getMetaData();
        StringBuilder columns = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (java.lang.reflect.Method method : java.sql.DatabaseMetaData.class.getMethods()) {
            Class<?> type = method.getReturnType();
            if (method.getParameterCount() != 0 || (type != boolean.class && type != int.class && type != String.class))
                continue;
            try {
                values.add(method.invoke(engine));
            } catch (ReflectiveOperationException e) {
                continue;
            }
            columns.append(columns.length() == 0 ? "" : ", ").append('"').append(method.getName()).append("\" ")
                .append(type == boolean.class ? "BOOLEAN" : type == int.class ? "INTEGER" : "VARCHAR");
        }
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS SYSTEM");
            statement.execute("DROP TABLE IF EXISTS SYSTEM.JDBCMETADATA");
            statement.execute("CREATE TABLE SYSTEM.JDBCMETADATA (" + columns + ")");
        }
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.size(); i++)
            marks.append(", ?");
        try (PreparedStatement insert = h2.prepareStatement("INSERT INTO SYSTEM.JDBCMETADATA VALUES (" + marks + ")")) {
            for (int i = 0; i < values.size(); i++)
                insert.setObject(i + 1, values.get(i));
            insert.execute();
        }
    }

    // ---- little-endian helpers ------------------------------------------------------------------

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static short int16(byte[] b, int at) {
        return (short) ((b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8);
    }

    private static long int64(byte[] b, int at) {
        return (int32(b, at) & 0xFFFFFFFFL) | (long) int32(b, at + 4) << 32;
    }

    private static String cString(byte[] b, int at, Charset charset) {
        int end = at;
        while (end < b.length && b[end] != 0)
            end++;
        return new String(b, at, end - at, charset);
    }

    /** A reply body under construction. */
    private static final class Body extends ByteArrayOutputStream {
        Body i8(int v) { write(v); return this; }
        Body i16(int v) { write(v); write(v >> 8); return this; }
        Body i32(int v) { i16(v); i16(v >> 16); return this; }
        Body i64(long v) { i32((int) v); i32((int) (v >> 32)); return this; }
        Body raw(byte[] b) { write(b, 0, b.length); return this; }
        Body text(String s) { byte[] b = s.getBytes(TEXT); return i32(b.length).raw(b); }
    }

    /** A statement handle: its prepared SQL and parameters, or its plain statement, and its open result. */
    private static final class Handle {
        Statement plain;
        PreparedStatement prepared;
        final Map<Integer, Object> params = new HashMap<>();
        int[] types;
        ResultSet rows;
        int total;
    }

    private final class Session implements Runnable {
        private final Socket socket;
        private InputStream in;
        private OutputStream out;
        private StreamCipher cipher;
        private Connection h2;
        private String catalogUrl;
        private String password;
        private byte[] serverSalt, serverResponse;
        private final Map<Integer, Handle> handles = new HashMap<>();
        private int nextHandle = 1;
        private int options = -1;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                in = s.getInputStream();
                out = s.getOutputStream();
                while (true) {
                    byte[] header = readFully(8, true);
                    if (header == null)
                        break;
                    int length = int32(header, 0), command = int32(header, 4);
                    if (command == PING || command == CANCEL)
                        continue;
                    byte[] body = readFully(length - 8, false);
                    if (cipher != null)
                        cipher.cryptRange(body, 0, body.length);
                    if (command == LOGIN)
                        login(body);
                    else if (command == REQUEST)
                        request(body);
                    else
                        break;
                }
            } catch (IOException | SQLException e) {
                if (!(e instanceof EOFException) && !listener.isClosed())
                    System.err.println("stand-in: connection ended: " + e);
            } finally {
                synchronized (clients) {
                    clients.remove(socket);
                }
                try {
                    if (h2 != null)
                        h2.close();
                } catch (SQLException e) {
                    // closing anyway
                }
            }
        }

        private byte[] readFully(int length, boolean eofAllowed) throws IOException {
            byte[] b = new byte[length];
            for (int read = 0, n; read < length; read += n) {
                n = in.read(b, read, length - read);
                if (n < 0) {
                    if (eofAllowed && read == 0)
                        return null;
                    throw new EOFException();
                }
            }
            return b;
        }

        private void reply(Body body) throws IOException {
            byte[] b = body.toByteArray();
            if (cipher != null)
                cipher.cryptRange(b, 0, b.length);
            out.write(new Body().i32(b.length + 8).i32(REQUEST).raw(b).toByteArray());
            out.flush();
        }

        // ---- login (command 20) and verify (93) ----------------------------------------------

        private void login(byte[] packet) throws IOException, SQLException {
            int seedLength = 0;
            while (seedLength < 16 && packet[349 + seedLength] != 0)
                seedLength++;
            byte[] seed = Arrays.copyOfRange(packet, 349, 349 + seedLength);
            StreamCipher.transform(packet, 19, 256, seed);
            StreamCipher.transform(packet, 276, 73, seed);
            String catalog = cString(packet, 19, Charset.defaultCharset());
            String user = cString(packet, 276, Charset.defaultCharset());
            catalogUrl = catalogs.get(catalog);
            password = users.get(user);
            if (catalogUrl == null || password == null) {
                reply(new Body().i32(catalogUrl == null ? 7056 : 7078));
                return;
            }
            byte[] nonce = Arrays.copyOfRange(packet, 327, 347);
            serverSalt = new byte[20];
            serverResponse = new byte[20];
            random.nextBytes(serverSalt);
            random.nextBytes(serverResponse);
            byte[] challenge = new byte[60];
            for (int i = 0; i < 20; i++)
                nonce[i]++;
            System.arraycopy(nonce, 0, challenge, 0, 20);
            System.arraycopy(serverSalt, 0, challenge, 20, 20);
            System.arraycopy(serverResponse, 0, challenge, 40, 20);
            StreamCipher.transform(challenge, 0, 60, nonce);
            reply(new Body().i32(0).i16(0).i16(0x0A00).i16(0x0A00).i16(2).i8(0).i8(0).i32(0).raw(challenge));
        }

        private void verify(byte[] body) throws IOException, SQLException {
            String pw = password.length() > 20 ? password.substring(0, 19) : password;
            byte[] passwordBytes = pw.getBytes();
            byte[] responseKey = serverResponse.clone();
            byte[] salt = serverSalt.clone();
            byte[] key = null;
            if (passwordBytes.length > 0) {
                StreamCipher.transform(responseKey, 0, 20, passwordBytes);
                key = passwordBytes.clone();
                StreamCipher.transform(key, 0, key.length, responseKey);
                StreamCipher.transform(salt, 0, 20, key);
            } else {
                StreamCipher.transform(responseKey, 0, 20, null);
            }
            for (int i = 0; i < 20; i++)
                salt[i]++;
            byte[] proof = Arrays.copyOfRange(body, 18, 62);
            StreamCipher.transform(proof, 0, 44, key != null ? key : salt);
            if (!Arrays.equals(Arrays.copyOfRange(proof, 4, 24), salt)
                || !Arrays.equals(Arrays.copyOfRange(proof, 24, 44), responseKey)) {
                reply(new Body().i32(7078));
                return;
            }
            for (int i = 0; i < 20; i++)
                salt[i]++;
            byte[] answer = new byte[25];
            random.nextBytes(answer);
            answer[4] = (byte) (encrypt ? 2 : 0);
            System.arraycopy(salt, 0, answer, 5, 20);
            StreamCipher.transform(answer, 0, 25, key != null ? key : salt);
            h2 = DriverManager.getConnection(catalogUrl, "sa", "");
            synchronized (created) {
                if (!created.contains(catalogUrl)) {
                    createSchema(h2);
                    created.add(catalogUrl);
                }
            }
            reply(new Body().i32(0).raw(answer));
            if (encrypt)
                cipher = new StreamCipher(responseKey);
        }

        // ---- requests (command 53) -----------------------------------------------------------

        private void request(byte[] body) throws IOException, SQLException {
            switch (body[0]) {
                case ServerRequest.OPCODE_VERIFY: verify(body); break;
                case ServerRequest.OPCODE_STATEMENT: statement(body); break;
                case ServerRequest.OPCODE_CURSOR: cursor(body); break;
                case ServerRequest.OPCODE_TRANSACTION: transaction(int16(body, 3)); break;
                default: reply(new Body().i32(5400));
            }
        }

        private void transaction(int mode) throws IOException {
            try {
                switch (mode) {
                    case 1: case 3: h2.setAutoCommit(true); break;
                    case 2: h2.setAutoCommit(false); break;
                    case 4: h2.commit(); break;
                    case 5: h2.rollback(); break;
                    default: break;
                }
                reply(new Body().i32(0));
            } catch (SQLException e) {
                reply(new Body().i32(7200));
            }
        }

        private void statement(byte[] b) throws IOException {
            int exec = b[3];
            int id = int32(b, 4);
            if (exec == 2) {
                Handle closed = handles.remove(id);
                closeQuietly(closed, true);
                reply(new Body().i32(0).i8(7).i32(id));
                return;
            }
            int count = int16(b, 11);
            int at = exec == 0 ? 18 + 8 : 22 + 8;
            int concurrency = (int16(b, 14) & 1) == 0 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
            Handle handle = handles.get(id);
            if (handle == null || id == 0) {
                id = nextHandle++;
                handle = new Handle();
                handles.put(id, handle);
            }
            try {
                options(b[8], (b[13] & 1) != 0, (b[13] & 4) != 0);
                if (count == 0) {
                    String sql = cString(b, at, StandardCharsets.UTF_8);
                    if (exec == 5) {
                        prepare(handle, id, sql, concurrency);
                        return;
                    }
                    if (!sql.isEmpty()) {
                        closeQuietly(handle, true);
                        handle.plain = h2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
                        handle.plain.setMaxRows(int32(b, at - 4));
                        Matcher procedure = METADATA_PROCEDURE.matcher(sql);
                        if (procedure.matches()) {
                            answer(handle, id, metadata(procedure.group(1), procedure.group(2)), -1);
                            return;
                        }
                        boolean query = handle.plain.execute(sql.replaceFirst("(?is)^\\s*EXECUTE\\s+PROCEDURE\\s", "CALL "));
                        answer(handle, id, query ? handle.plain.getResultSet() : null, handle.plain.getUpdateCount());
                        return;
                    }
                } else {
                    readValues(handle.params, b, at + 1, count, false);
                    if (exec == 0) {
                        reply(new Body().i32(0).i8(5).i32(id));
                        return;
                    }
                }
                if (handle.prepared == null)
                    throw new SQLException("No statement was prepared on this handle.", "HY010", 5400);
                closeQuietly(handle, false);
                for (Map.Entry<Integer, Object> param : handle.params.entrySet())
                    handle.prepared.setObject(param.getKey(), param.getValue());
                handle.prepared.setMaxRows(int32(b, at - 4));
                boolean query = handle.prepared.execute();
                answer(handle, id, query ? handle.prepared.getResultSet() : null, handle.prepared.getUpdateCount());
            } catch (SQLException e) {
                reply(new Body().i32(7200).i8(8).i32(id).i8(4).text(errorText(e)));
            }
        }

        /** The table type, lock type and ShowDeleted of each request, as session variables of the engine. */
        private void options(int tableType, boolean compatibleLocking, boolean showDeleted) throws SQLException {
            int now = tableType << 2 | (compatibleLocking ? 2 : 0) | (showDeleted ? 1 : 0);
            if (now == options)
                return;
            options = now;
            try (Statement set = h2.createStatement()) {
                set.execute("SET @TABLE_TYPE = " + tableType);
                set.execute("SET @LOCK_COMPATIBLE = " + compatibleLocking);
                set.execute("SET @SHOW_DELETED = " + showDeleted);
            }
        }

        private void prepare(Handle handle, int id, String sql, int concurrency) throws SQLException, IOException {
            closeQuietly(handle, true);
            handle.prepared = h2.prepareStatement(sql.replaceFirst("(?is)^\\s*EXECUTE\\s+PROCEDURE\\s", "CALL "),
                ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
            handle.params.clear();
            ResultSetMetaData meta = handle.prepared.getMetaData();
            Body body = new Body().i32(0).i8(meta == null ? 9 : 10).i32(id).i8(3)
                .i16(handle.prepared.getParameterMetaData().getParameterCount());
            if (meta != null)
                describe(body, meta, 0);
            reply(body);
        }

        /** A result stays open on its handle, so the client fetches, updates and reads long values from it. */
        private void answer(Handle handle, int id, ResultSet rs, int updateCount) throws SQLException, IOException {
            if (rs == null) {
                reply(new Body().i32(0).i8(6).i32(id).i8(2).i32(updateCount).i32(updateCount));
                return;
            }
            Body body = new Body().i32(0).i8(21).i32(id);
            // cursor flags: updatable (1) with update (4), insert (8) and delete (16) granted
            handle.types = describe(body, rs.getMetaData(), rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE ? 29 : 0);
            handle.rows = rs;
            handle.total = rs.last() ? rs.getRow() : 0;
            reply(body);
        }

        private void closeQuietly(Handle handle, boolean all) {
            if (handle == null)
                return;
            try {
                if (handle.rows != null)
                    handle.rows.close();
                handle.rows = null;
                if (all && handle.plain != null)
                    handle.plain.close();
                if (all && handle.prepared != null)
                    handle.prepared.close();
            } catch (SQLException e) {
                // gone anyway
            }
        }

        private void cursor(byte[] b) throws IOException {
            int op = int16(b, 3);
            Handle handle = handles.get(int32(b, 5));
            try {
                if (op == 6) {
                    closeQuietly(handle, false);
                    reply(new Body().i32(0).i32(0).i32(0));
                    return;
                }
                if (handle == null || handle.rows == null)
                    throw new SQLException("The cursor is not open.", "24000", 5400);
                ResultSet rows = handle.rows;
                int row = int32(b, 9);
                switch (op) {
                    case 1:
                        fetch(handle, row, int16(b, 13), int16(b, 15));
                        return;
                    case 2: {
                        rows.absolute(row);
                        int column = int16(b, 15);
                        byte[] all = handle.types[column - 1] == 6 || handle.types[column - 1] == 7
                            ? rows.getBytes(column) : rows.getString(column).getBytes(TEXT);
                        int from = (int) Math.min(all.length, int64(b, 18));
                        int size = (int) Math.min(all.length - from, int64(b, 26));
                        reply(new Body().i32(0).i32(size).i32(0).raw(Arrays.copyOfRange(all, from, from + size)));
                        return;
                    }
                    case 3: case 5: {
                        if (op == 3)
                            rows.moveToInsertRow();
                        else
                            rows.absolute(row);
                        Map<Integer, Object> values = new HashMap<>();
                        readValues(values, b, 18, int16(b, 15), true);
                        for (Map.Entry<Integer, Object> value : values.entrySet())
                            rows.updateObject(value.getKey() + 1, value.getValue());
                        if ((int16(b, 13) & 8) != 0) {
                            if (op == 3) {
                                rows.insertRow();
                                rows.moveToCurrentRow();
                            } else {
                                rows.updateRow();
                            }
                        }
                        reply(new Body().i32(0).i32(0).i32(0));
                        return;
                    }
                    case 4:
                        rows.absolute(row);
                        rows.deleteRow();
                        reply(new Body().i32(0).i32(0).i32(4));
                        return;
                    default:
                        throw new SQLException("Request 100/" + op + " is not served.", "HY000", 5400);
                }
            } catch (SQLException e) {
                byte[] message = errorText(e).getBytes(TEXT);
                reply(new Body().i32(7200).i32(message.length).raw(message));
            }
        }

        /** Rows of one window, numbered absolutely; the result's last row carries flag 2. */
        private void fetch(Handle handle, int start, int direction, int size) throws IOException, SQLException {
            int total = handle.total;
            int first, last;
            if (start == 0) {
                first = 1;
                last = Math.min(size, total);
            } else if (start == -1) {
                first = Math.max(1, total - size + 1);
                last = total;
            } else if (direction == 2) {
                first = Math.max(1, start - size + 1);
                last = Math.min(start, total);
            } else {
                first = start;
                last = Math.min(total, start + size - 1);
            }
            int count = Math.max(0, last - first + 1);
            Body body = new Body().i32(0).i32(count).i32(count == 0 ? 0 : first);
            for (int r = first; r < first + count; r++) {
                handle.rows.absolute(r);
                body.i8(r == total ? 2 : 0);
                for (int c = 0; c < handle.types.length; c++)
                    value(body, handle.types[c], handle.rows, c + 1);
            }
            reply(body);
        }

        /**
         * The driver's metadata procedures, {@code EXECUTE PROCEDURE sp_getTables('cat', ...)},
         * answered by the engine's own DatabaseMetaData method of that name. Catalog paths are the
         * driver's, not the engine's, so they match any catalog; names are the engine's upper case.
         */
        private ResultSet metadata(String name, String argumentText) throws SQLException {
            List<String> arguments = new ArrayList<>();
            Matcher token = ARGUMENT.matcher(argumentText);
            while (token.find())
                arguments.add(token.group(1) != null ? token.group(1).replace("''", "'")
                    : token.group(2).equalsIgnoreCase("NULL") ? null : token.group(2));
            for (java.lang.reflect.Method method : java.sql.DatabaseMetaData.class.getMethods()) {
                if (!method.getName().equalsIgnoreCase(name) || method.getParameterCount() != arguments.size())
                    continue;
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String a = arguments.get(i);
                    if (a == null || a.contains("\\") || a.toLowerCase().endsWith(".add"))
                        values[i] = null;
                    else if (types[i] == int.class)
                        values[i] = Integer.parseInt(a.trim());
                    else if (types[i] == boolean.class)
                        values[i] = a.trim().equalsIgnoreCase("TRUE") || a.trim().equals("1");
                    else if (types[i] == String[].class)
                        values[i] = a.toUpperCase().split("\\s*[;,]\\s*");
                    else
                        values[i] = a.toUpperCase();
                }
                try {
                    Object result = method.invoke(h2.getMetaData(), values);
                    javax.sql.rowset.CachedRowSet rows = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
                    if (result instanceof ResultSet) {
                        rows.populate((ResultSet) result);
                    } else {
                        try (Statement one = h2.createStatement()) {
                            rows.populate(one.executeQuery("SELECT " + result + " AS RESULT"));
                        }
                    }
                    rows.setConcurrency(ResultSet.CONCUR_READ_ONLY);
                    return rows;
                } catch (ReflectiveOperationException e) {
                    throw new SQLException("sp_" + name + ": " + e.getCause(), "HY000", 5400);
                }
            }
            throw new SQLException("Procedure sp_" + name + " not found.", "42000", 5400);
        }

        private String errorText(SQLException e) {
            String state = e.getSQLState() == null ? "HY000" : e.getSQLState();
            return String.format("State = %s; NativeError = %04d; %s", state, Math.abs(e.getErrorCode()) % 10000, e.getMessage());
        }
    }

    /** The catalog databases whose schema this process has already run. */
    private final java.util.Set<String> created = new java.util.HashSet<>();

    // ---- types ------------------------------------------------------------------------------

    /** Writes the column-descriptor block (structure type 1) and returns the types. */
    private static int[] describe(Body body, ResultSetMetaData meta, int cursorFlags) throws SQLException {
        int count = meta.getColumnCount();
        int[] types = new int[count];
        body.i8(1).i16(cursorFlags).i16(count);
        for (int c = 1; c <= count; c++) {
            int precision = meta.getPrecision(c), scale = meta.getScale(c);
            types[c - 1] = adsType(meta.getColumnType(c), precision, scale);
            byte[] name = meta.getColumnLabel(c).getBytes(TEXT);
            int length = Math.min(types[c - 1] == 2 ? precision + 2 : precision, Short.MAX_VALUE);
            body.i16(types[c - 1]).i16(length).i16(scale).i8(2).i16(name.length).raw(name);
        }
        return types;
    }

    private static int adsType(int sqlType, int precision, int scale) {
        switch (sqlType) {
            case Types.BOOLEAN: case Types.BIT: return 1;
            case Types.DECIMAL: case Types.NUMERIC: return precision == 19 && scale == 4 ? 18 : 2;
            case Types.DATE: return 3;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return 10;
            case Types.INTEGER: return 11;
            case Types.SMALLINT: case Types.TINYINT: return 12;
            case Types.TIME: return 13;
            case Types.TIMESTAMP: return 14;
            case Types.BINARY: return 16;
            case Types.BIGINT: return 19;
            case Types.VARBINARY: case Types.LONGVARBINARY: return 24;
            case Types.CLOB: case Types.NCLOB: return 5;
            case Types.BLOB: return 6;
            default: return 4;
        }
    }

    private static int dateValue(LocalDate d) {
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    private static int timeValue(LocalTime t) {
        return (int) (t.toNanoOfDay() / 1_000_000);
    }

    /** A row value: the null flag, then the value in the format of its ADS type. */
    private static void value(Body body, int type, ResultSet rs, int c) throws SQLException {
        Object v = type == 4 || type == 5 ? rs.getString(c)
            : type == 6 || type == 16 || type == 24 ? rs.getBytes(c) : rs.getObject(c);
        if (v == null) {
            body.i8(1);
            return;
        }
        body.i8(0);
        switch (type) {
            case 1: body.i8((Boolean) v ? 1 : 0); break;
            case 2: body.text(((BigDecimal) v).toPlainString()); break;
            case 3: body.i32(dateValue(((java.sql.Date) v).toLocalDate())); break;
            case 5: body.i32(((String) v).getBytes(TEXT).length); break; // the text itself comes through 100/2
            case 6: body.i32(((byte[]) v).length); break;
            case 10: body.i64(Double.doubleToLongBits(((Number) v).doubleValue())); break;
            case 11: body.i32(((Number) v).intValue()); break;
            case 12: body.i16(((Number) v).shortValue()); break;
            case 13: body.i32(timeValue(((Time) v).toLocalTime())); break;
            case 14: {
                LocalDateTime t = ((Timestamp) v).toLocalDateTime();
                body.i32(dateValue(t.toLocalDate())).i32(timeValue(t.toLocalTime()));
                break;
            }
            case 16: body.raw((byte[]) v); break;
            case 18: body.i64(((BigDecimal) v).movePointRight(4).longValue()); break;
            case 19: body.i64(((Number) v).longValue()); break;
            case 24: body.i32(((byte[]) v).length).raw((byte[]) v); break;
            default: body.text(String.valueOf(v));
        }
    }

    /**
     * Parameters: all descriptors [int16 number][int16 type][int32 length, -1 = NULL], then the
     * values; row values: each descriptor (with the 0-based column index) directly followed by its value.
     */
    private static void readValues(Map<Integer, Object> into, byte[] b, int at, int count, boolean interleaved) {
        int values = at + 8 * count;
        for (int i = 0; i < count; i++) {
            int number = int16(b, at), type = int16(b, at + 2), length = int32(b, at + 4);
            if (interleaved)
                values = at + 8;
            into.put(number, length < 0 ? null : parameter(type, b, values, length));
            values += Math.max(0, length);
            at = interleaved ? values : at + 8;
        }
    }

    private static Object parameter(int type, byte[] b, int at, int length) {
        switch (type) {
            case 1: return b[at] != 0;
            case 3: return java.sql.Date.valueOf(date(int32(b, at)));
            case 10: case 17: return Double.longBitsToDouble(int64(b, at));
            case 11: return int32(b, at);
            case 12: return int16(b, at);
            case 13: return Time.valueOf(LocalTime.ofNanoOfDay(int32(b, at) * 1_000_000L));
            case 14: case 22:
                return Timestamp.valueOf(LocalDateTime.of(date(int32(b, at)), LocalTime.ofNanoOfDay(int32(b, at + 4) * 1_000_000L)));
            case 18: return BigDecimal.valueOf(int64(b, at), 4);
            case 19: case 21: return int64(b, at);
            case 6: case 7: case 16: case 24: return Arrays.copyOfRange(b, at, at + length);
            case 26: case 27: case 28: return new String(b, at, length, StandardCharsets.UTF_16LE);
            default: return new String(b, at, length, TEXT);
        }
    }

    private static LocalDate date(int value) {
        return LocalDate.of(value / 10000, value / 100 % 100, value % 100);
    }
}
