// Host stand-in: runs the given SQL on one in-memory H2 database for every route. The schema of the
// tables that the code's SQL names (src/main/resources/schema.sql) runs when DB is first used.
// Writes are printed as "sql: <statement> <params>".
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.SqlParameter;

public class DB {
    private static Connection connection;
    /** entity -> [table, field=column overrides...], from the "-- entity" lines of the schema. */
    private static final java.util.Map<String, String[]> ENTITY_TABLES = new java.util.HashMap<>();

    /** The one connection; a new run of the host starts an empty database. */
    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection("jdbc:h2:mem:host;MODE=MySQL;DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
                try (InputStream in = DB.class.getClassLoader().getResourceAsStream("schema.sql");
                     Statement st = connection.createStatement()) {
                    if (in != null) {
                        for (String ddl : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                            if (ddl.trim().isEmpty()) continue;
                            st.execute(ddl);
                            java.util.regex.Matcher m = java.util.regex.Pattern
                                    .compile("-- entity (\\S+)([^\\n]*)\\s+CREATE TABLE (\\w+)").matcher(ddl);
                            if (m.find()) {
                                ENTITY_TABLES.put(m.group(1), (m.group(3) + m.group(2)).trim().split("\\s+"));
                            }
                        }
                    }
                }
            }
            return connection;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        try {
            if (connection != null) {
                try (Statement st = connection.createStatement()) {
                    st.execute("DROP ALL OBJECTS");
                }
                connection.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        connection = null;
    }

    /** The host translates its SQL for the database: a JDBC timestamp escape {ts'...'} becomes a timestamp. */
    private static String translate(String sql) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{ts\\s*'([^']*)'\\}").matcher(sql);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String ts = m.group(1).trim().replaceAll("\\s+", " ");
            m.appendReplacement(out, "PARSEDATETIME('" + ts + "', 'yyyy-M-d H:m:s')");
        }
        m.appendTail(out);
        return out.toString();
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(translate(sql));
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
                ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)
                        ? new java.sql.Timestamp(((java.util.Date) p).getTime()) : p);
            }
        }
        return ps;
    }

    /** The table that holds an entity, with field=column overrides after it; null for none. */
    public static String[] tableOf(String entity) {
        connection();
        return ENTITY_TABLES.get(entity);
    }

    /** The entity that the schema ties to a table; null for none. */
    public static String entityOf(String table) {
        connection();
        return ENTITY_TABLES.entrySet().stream().filter(e -> e.getValue()[0].equalsIgnoreCase(table))
                .map(java.util.Map.Entry::getKey).findFirst().orElse(null);
    }

    /** A write that the store makes to keep a table in step; not printed. */
    public static void write(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::read);
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        update(route, sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object... params) {
        host.Host.print("sql: " + sql.trim() + " " + Arrays.toString(params));
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Runs one printed update per row here, unlike the host library, which sends the rows as a
     * single batch.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> rows) {
        int[] counts = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) counts[i] = update(route, sql, rows.get(i));
        return counts;
    }

    public static boolean exitsTable(DBRoute route, String table) {
        try (ResultSet rs = connection().getMetaData().getTables(null, null, table.toUpperCase(), null)) {
            return rs.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
