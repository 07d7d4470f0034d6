/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): a small builder of
 * parameterised SQL with the app's own fragments appended as sent.
 */
package eqserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQL text plus its parameters. Values always go in as parameters; only the app's wherestr /
 * sqlstr fragments are appended as text ({@link #fragment}, contract 1.3).
 */
public final class Sql {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    private Sql() {
    }

    public static Sql of(String text, Object... values) {
        return new Sql().add(text, values);
    }

    /** Appends text with its parameters. */
    public Sql add(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** Appends " AND condition". */
    public Sql and(String condition, Object... values) {
        return add(" AND " + condition, values);
    }

    /** Appends " AND (condition)" for a condition built with its own parameters. */
    public Sql and(Sql condition) {
        return add(" AND (" + condition.sql() + ")", condition.params());
    }

    /** Appends the app's fragment as sent (see {@link Db#fragment}); the query must have a WHERE. */
    public Sql fragment(String wherestr) {
        sql.append(Db.fragment(wherestr));
        return this;
    }

    /** Appends "OFFSET skip ROWS FETCH NEXT count ROWS ONLY" (after an ORDER BY). */
    public Sql page(int skip, int count) {
        return add(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", Math.max(0, skip), Math.max(0, count));
    }

    public String sql() {
        return sql.toString();
    }

    public Object[] params() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return sql + " " + params;
    }
}
