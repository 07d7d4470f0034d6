/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): one call of an operation
 * (its parameters, the checked user, the transaction, the file store).
 */
package eqserver;

import java.util.Map;

/** What an operation gets: parameters (names matched case-insensitively), user, database, files. */
public final class Call {
    /** The operation name as sent. */
    public final String op;
    /** Parameter name (lower case) to value; null for i:nil / i:null. */
    private final Map<String, String> params;
    /** The user of the MySoapHeader (null for operations without the header). */
    public final User user;
    /** The transaction the call runs in. */
    public final Db.Tx db;
    /** The server's file store. */
    public final Files files;
    /** The Host header of the request ("127.0.0.1:8080", "update.example"), for addresses. */
    public final String host;

    Call(String op, Map<String, String> params, User user, Db.Tx db, Files files, String host) {
        this.op = op;
        this.params = params;
        this.user = user;
        this.db = db;
        this.files = files;
        this.host = host;
    }

    /** True when the parameter was sent (even as nil). */
    public boolean has(String name) {
        return params.containsKey(name.toLowerCase(java.util.Locale.ROOT));
    }

    /** The parameter as sent, null when missing or nil. */
    public String raw(String name) {
        return params.get(name.toLowerCase(java.util.Locale.ROOT));
    }

    /** The parameter's text, "" when missing or nil. */
    public String str(String name) {
        String v = raw(name);
        return v == null ? "" : v;
    }

    /** The parameter as an integer, def when missing, blank or not a number. */
    public int integer(String name, int def) {
        return Db.toInt(raw(name), def);
    }

    /** The parameter as a boolean ("true" or "1"). */
    public boolean bool(String name) {
        return Db.toBool(raw(name));
    }
}
