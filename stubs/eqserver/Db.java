/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): its database. H2 in
 * MSSQLServer mode, schema and seed loaded from schema.sql / seed.sql on the class path.
 */
package eqserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's database. Every web operation runs in one transaction ({@link #tx}), one at a
 * time. {@link Tx} holds the parameterised query helpers; the app's own SQL fragments
 * (wherestr/sqlstr, contract 1.3) are applied as sent through {@link #fragment}.
 */
public final class Db {
    /** Settings every URL gets (H2 compatibility with the server's SQL, identifiers as written). */
    static final String[][] URL_SETTINGS = {
            {"MODE", "MSSQLServer"},
            {"DATABASE_TO_UPPER", "FALSE"},
            {"CASE_INSENSITIVE_IDENTIFIERS", "TRUE"},
    };

    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final String url;
    private final Connection keeper;
    private final ReentrantLock lock = new ReentrantLock(true);
    private final Map<String, Map<String, Integer>> columnTypes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Opens (creating if needed) the database at the JDBC URL and loads schema and seed. */
    public Db(String jdbcUrl) throws SQLException {
        this.url = withSettings(jdbcUrl);
        this.keeper = DriverManager.getConnection(url);
        try (Statement st = keeper.createStatement()) {
            runScript(st, resource("schema.sql"));
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM Users")) {
                rs.next();
                if (rs.getLong(1) == 0) {
                    runScript(st, resource("seed.sql"));
                }
            }
        }
    }

    /** The JDBC URL in use (with the compatibility settings). */
    public String url() {
        return url;
    }

    /** The in-memory JDBC URL of a fresh database named name. */
    public static String memoryUrl(String name) {
        return "jdbc:h2:mem:" + name;
    }

    /** The JDBC URL of a database kept in folder dir. */
    public static String fileUrl(java.io.File dir) {
        return "jdbc:h2:file:" + new java.io.File(dir, "eqserver").getAbsolutePath();
    }

    static String withSettings(String jdbcUrl) {
        StringBuilder sb = new StringBuilder(jdbcUrl);
        String upper = jdbcUrl.toUpperCase(Locale.ROOT);
        for (String[] s : URL_SETTINGS) {
            if (!upper.contains(";" + s[0] + "=")) {
                sb.append(';').append(s[0]).append('=').append(s[1]);
            }
        }
        return sb.toString();
    }

    /** Closes the database (an in-memory one is gone afterwards). */
    public void close() {
        lock.lock();
        try {
            keeper.close();
        } catch (SQLException e) {
            // already closed
        } finally {
            lock.unlock();
        }
    }

    /** Work done inside one transaction. */
    public interface Work<T> {
        T run(Tx tx) throws Exception;
    }

    /**
     * Runs work in one transaction, one at a time: committed when it returns, rolled back when
     * it throws.
     */
    public <T> T tx(Work<T> work) throws Exception {
        lock.lock();
        try (Connection c = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            try {
                T result = work.run(new Tx(c));
                c.commit();
                return result;
            } catch (Exception | Error e) {
                c.rollback();
                throw e;
            }
        } finally {
            lock.unlock();
        }
    }

    /** Runs one statement in its own transaction (for tests that set up or inspect data). */
    public int execute(String sql, Object... params) throws Exception {
        return tx(t -> t.update(sql, params));
    }

    /** Runs one query in its own transaction (for tests that inspect data). */
    public List<Row> query(String sql, Object... params) throws Exception {
        return tx(t -> t.query(sql, params));
    }

    // ---------------------------------------------------------------- values

    /**
     * The text of a value as the server sends it: "" for null, datetimes as yyyy-MM-ddTHH:mm:ss,
     * decimals without trailing zeros ("12", "1.5"), booleans "true"/"false".
     */
    public static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Timestamp) {
            return ((Timestamp) v).toLocalDateTime().format(OUT);
        }
        if (v instanceof LocalDateTime) {
            return ((LocalDateTime) v).format(OUT);
        }
        if (v instanceof java.sql.Date) {
            return ((java.sql.Date) v).toLocalDate().atStartOfDay().format(OUT);
        }
        if (v instanceof LocalDate) {
            return ((LocalDate) v).atStartOfDay().format(OUT);
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = (BigDecimal) v;
            return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    private static final Pattern TIME = Pattern.compile(
            "\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.\\d+)?)?)?\\s*");

    /**
     * A date/time as the app sends it ("yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss",
     * with "T" or "/" too); null when blank or not a date.
     */
    public static Timestamp time(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = TIME.matcher(s);
        if (!m.matches()) {
            return null;
        }
        try {
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                    m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            return Timestamp.valueOf(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The current time, whole seconds. */
    public static Timestamp now() {
        return Timestamp.valueOf(LocalDateTime.now().withNano(0));
    }

    /** An integer from text, or def when blank or not a number ("12.0" gives 12). */
    public static int toInt(Object v, int def) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        String s = v == null ? "" : v.toString().trim();
        if (s.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(s).intValue();
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    /** True for "true" (any case) and "1". */
    public static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /**
     * The app's SQL fragment (contract 1.3) to append after "WHERE 1=1", applied as sent: "" when
     * blank; a fragment that starts with "and" as it is; any other condition (" GID='X'",
     * "id>0 and (...)") as " AND (condition)".
     */
    public static String fragment(String wherestr) {
        if (wherestr == null || wherestr.trim().isEmpty()) {
            return "";
        }
        String t = wherestr.trim();
        String lower = t.toLowerCase(Locale.ROOT);
        if (lower.startsWith("and ") || lower.startsWith("and(") || lower.startsWith("and\t")) {
            return " " + t;
        }
        if (lower.startsWith("where ")) {
            return " AND (" + t.substring(6) + ")";
        }
        return " AND (" + t + ")";
    }

    // ---------------------------------------------------------------- rows

    /** One result row: column label to value, looked up case-insensitively. */
    public static final class Row extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        @Override
        public Object get(Object key) {
            if (super.containsKey(key)) {
                return super.get(key);
            }
            if (key instanceof String) {
                for (Map.Entry<String, Object> e : entrySet()) {
                    if (e.getKey().equalsIgnoreCase((String) key)) {
                        return e.getValue();
                    }
                }
            }
            return null;
        }

        /** The value's text as the server sends it ("" for null). */
        public String str(String key) {
            return text(get(key));
        }

        public int integer(String key, int def) {
            return toInt(get(key), def);
        }

        public boolean bool(String key) {
            return toBool(get(key));
        }

        /** A row with just these keys, spelt as given, in this order (missing ones null). */
        public Row pick(String... keys) {
            Row r = new Row();
            for (String k : keys) {
                r.put(k, get(k));
            }
            return r;
        }

        /** Sets key (replacing a key spelt differently) and returns this row. */
        public Row with(String key, Object value) {
            for (String k : new ArrayList<>(keySet())) {
                if (k.equalsIgnoreCase(key) && !k.equals(key)) {
                    remove(k);
                }
            }
            put(key, value);
            return this;
        }
    }

    /** rows.pick(keys) for every row. */
    public static List<Row> pick(List<Row> rows, String... keys) {
        List<Row> out = new ArrayList<>();
        for (Row r : rows) {
            out.add(r.pick(keys));
        }
        return out;
    }

    // ---------------------------------------------------------------- transaction helpers

    /** Query helpers bound to the connection of one transaction. */
    public final class Tx {
        private final Connection c;

        Tx(Connection c) {
            this.c = c;
        }

        public Connection connection() {
            return c;
        }

        public List<Row> query(String sql, Object... params) throws SQLException {
            try (PreparedStatement ps = prepare(sql, params)) {
                try (ResultSet rs = ps.executeQuery()) {
                    return read(rs);
                }
            }
        }

        public List<Row> query(Sql q) throws SQLException {
            return query(q.sql(), q.params());
        }

        /** The first row, or null. */
        public Row one(String sql, Object... params) throws SQLException {
            List<Row> rows = query(sql, params);
            return rows.isEmpty() ? null : rows.get(0);
        }

        public Row one(Sql q) throws SQLException {
            return one(q.sql(), q.params());
        }

        /** The first column of the first row, or null. */
        public Object scalar(String sql, Object... params) throws SQLException {
            try (PreparedStatement ps = prepare(sql, params)) {
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? value(rs, 1, rs.getMetaData().getColumnType(1)) : null;
                }
            }
        }

        public Object scalar(Sql q) throws SQLException {
            return scalar(q.sql(), q.params());
        }

        /** The first column of the first row as a number (null counts as 0). */
        public long count(String sql, Object... params) throws SQLException {
            Object v = scalar(sql, params);
            return v instanceof Number ? ((Number) v).longValue() : toInt(v, 0);
        }

        public long count(Sql q) throws SQLException {
            return count(q.sql(), q.params());
        }

        public int update(String sql, Object... params) throws SQLException {
            try (PreparedStatement ps = prepare(sql, params)) {
                return ps.executeUpdate();
            }
        }

        public int update(Sql q) throws SQLException {
            return update(q.sql(), q.params());
        }

        /**
         * Inserts a row and returns its generated id (0 when the table has none). Keys that are
         * not columns of the table are left out; text values are converted to the column's type
         * (blank numbers and dates become null).
         */
        public long insert(String table, Map<String, ?> values) throws SQLException {
            Map<String, Integer> types = columns(table);
            List<String> cols = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, ?> e : values.entrySet()) {
                String col = columnName(types, e.getKey());
                if (col == null || cols.contains(col)) {
                    continue;
                }
                cols.add(col);
                params.add(coerce(types.get(col), e.getValue()));
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
            StringBuilder qs = new StringBuilder();
            for (int i = 0; i < cols.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(cols.get(i));
                qs.append(i == 0 ? "?" : ", ?");
            }
            sql.append(") VALUES (").append(qs).append(')');
            if (cols.isEmpty()) {
                sql = new StringBuilder("INSERT INTO ").append(table).append(" DEFAULT VALUES");
            }
            try (PreparedStatement ps = c.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
                bind(ps, params.toArray());
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    return keys.next() ? keys.getLong(1) : 0;
                }
            }
        }

        /**
         * Updates the row whose key column equals key with the values (same conversion as
         * {@link #insert}); returns the number of rows changed.
         */
        public int updateRow(String table, String keyColumn, Object key, Map<String, ?> values) throws SQLException {
            Map<String, Integer> types = columns(table);
            List<String> cols = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            for (Map.Entry<String, ?> e : values.entrySet()) {
                String col = columnName(types, e.getKey());
                if (col == null || col.equalsIgnoreCase(keyColumn) || cols.contains(col)) {
                    continue;
                }
                cols.add(col);
                params.add(coerce(types.get(col), e.getValue()));
            }
            if (cols.isEmpty()) {
                return 0;
            }
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < cols.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(cols.get(i)).append(" = ?");
            }
            sql.append(" WHERE ").append(keyColumn).append(" = ?");
            params.add(key);
            return update(sql.toString(), params.toArray());
        }

        /** The table's columns (as spelt in the schema) with their java.sql.Types. */
        public Map<String, Integer> columns(String table) throws SQLException {
            synchronized (columnTypes) {
                Map<String, Integer> m = columnTypes.get(table);
                if (m != null) {
                    return m;
                }
            }
            Map<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    m.put(md.getColumnName(i), md.getColumnType(i));
                }
            }
            synchronized (columnTypes) {
                columnTypes.put(table, m);
            }
            return m;
        }

        private String columnName(Map<String, Integer> types, String key) {
            for (String col : types.keySet()) {
                if (col.equalsIgnoreCase(key)) {
                    return col;
                }
            }
            return null;
        }

        private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
            PreparedStatement ps = c.prepareStatement(sql);
            bind(ps, params);
            return ps;
        }
    }

    /** A value for a column of the given java.sql.Types, converted from the app's text. */
    static Object coerce(Integer type, Object v) {
        if (v == null || type == null) {
            return v;
        }
        if (!(v instanceof String)) {
            return v;
        }
        String s = ((String) v).trim();
        switch (type) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            case Types.BIGINT:
                if (s.isEmpty()) {
                    return null;
                }
                try {
                    return new BigDecimal(s).longValue();
                } catch (NumberFormatException e) {
                    return null;
                }
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                if (s.isEmpty()) {
                    return null;
                }
                try {
                    return new BigDecimal(s);
                } catch (NumberFormatException e) {
                    return null;
                }
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
            case Types.DATE:
                return time(s);
            case Types.BOOLEAN:
            case Types.BIT:
                return s.isEmpty() ? null : toBool(s);
            default:
                return v;
        }
    }

    static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof java.util.Date && !(p instanceof Timestamp) && !(p instanceof java.sql.Date)) {
                p = new Timestamp(((java.util.Date) p).getTime());
            }
            ps.setObject(i + 1, p);
        }
    }

    static List<Row> read(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        List<Row> rows = new ArrayList<>();
        while (rs.next()) {
            Row r = new Row();
            for (int i = 1; i <= n; i++) {
                r.put(md.getColumnLabel(i), value(rs, i, md.getColumnType(i)));
            }
            rows.add(r);
        }
        return rows;
    }

    private static Object value(ResultSet rs, int i, int type) throws SQLException {
        Object v = rs.getObject(i);
        if (v instanceof Clob) {
            Clob clob = (Clob) v;
            v = clob.getSubString(1, (int) clob.length());
        }
        return v;
    }

    // ---------------------------------------------------------------- scripts

    static String resource(String name) {
        try (InputStream in = Db.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing class-path resource eqserver/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the statements of a script, separated by ';' outside quotes and "--" comments. */
    static void runScript(Statement st, String script) throws SQLException {
        for (String sql : splitScript(script)) {
            try {
                st.execute(sql);
            } catch (SQLException e) {
                throw new SQLException(e.getMessage() + " in: " + sql, e.getSQLState(), e);
            }
        }
    }

    static List<String> splitScript(String script) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quote = false;
        for (int i = 0; i < script.length(); i++) {
            char ch = script.charAt(i);
            if (!quote && ch == '-' && i + 1 < script.length() && script.charAt(i + 1) == '-') {
                while (i < script.length() && script.charAt(i) != '\n') {
                    i++;
                }
                cur.append('\n');
                continue;
            }
            if (ch == '\'') {
                quote = !quote;
            }
            if (ch == ';' && !quote) {
                if (!cur.toString().trim().isEmpty()) {
                    out.add(cur.toString().trim());
                }
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        if (!cur.toString().trim().isEmpty()) {
            out.add(cur.toString().trim());
        }
        return out;
    }
}
