/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): a user of the server and
 * the check of user name and password hash.
 */
package eqserver;

import java.sql.SQLException;

/**
 * A row of Users. The password is stored as the app sends it: lower-case hex
 * MD5(plain + "#cd@drareno").
 */
public final class User {
    public final Db.Row row;
    public final int id;
    public final String userName;
    public final String xm;
    public final String rights;
    public final String repairGroup;
    public final String depid;
    public final boolean isRepairMan;
    /** May dispatch (appoint) orders and audit fault reports. */
    public final boolean appointRight;
    /** May add stand-alone repair records. */
    public final boolean addRepairRecordRight;
    /** May add and edit equipment. */
    public final boolean addEqRight;
    /** May execute upkeep and repair plans. */
    public final boolean executePlanRight;
    /** May delete spare-part pictures. */
    public final boolean partsPicRight;

    User(Db.Row r) {
        row = r;
        id = r.integer("id", 0);
        userName = r.str("UserName");
        xm = r.str("xm");
        rights = r.str("rights");
        repairGroup = r.str("RepairGroup");
        depid = r.str("depid");
        isRepairMan = r.bool("IsRepairMan");
        appointRight = r.bool("AppointRight");
        addRepairRecordRight = r.bool("AddRepairRecordRight");
        addEqRight = r.bool("AddEqRight");
        executePlanRight = r.bool("ExecutePlanRight");
        partsPicRight = r.bool("PartsPicRight");
    }

    /** The display name (xm), or the login name when it has none. */
    public String name() {
        return xm.isEmpty() ? userName : xm;
    }

    /** The user with this login name (any case) and password hash, or null. */
    public static User check(Db.Tx db, String userName, String passwordHash) throws SQLException {
        if (userName == null || passwordHash == null || userName.trim().isEmpty()) {
            return null;
        }
        Db.Row r = db.one("SELECT * FROM Users WHERE LOWER(UserName) = LOWER(?)", userName.trim());
        if (r == null || !r.str("password").equalsIgnoreCase(passwordHash.trim()) || r.bool("deltag")) {
            return null;
        }
        return new User(r);
    }

    /** The user with this id, or null. */
    public static User byId(Db.Tx db, int id) throws SQLException {
        Db.Row r = db.one("SELECT * FROM Users WHERE id = ?", id);
        return r == null ? null : new User(r);
    }

    /**
     * Condition (with parameters) on an EqBug alias that keeps the work orders this user sees:
     * all for a dispatcher (appointRight); otherwise the orders that name the user among their
     * repair men (RepairManID ",1,2," or "1,2") or belong to the user's repair group.
     */
    public Sql ordersVisible(String alias) {
        String a = alias == null || alias.isEmpty() ? "" : alias + ".";
        if (appointRight) {
            return Sql.of("1=1");
        }
        return Sql.of("((',' + COALESCE(" + a + "RepairManID, '') + ',') LIKE ? OR (" + a
                + "RepairGroup = ? AND ? <> ''))", "%," + id + ",%", repairGroup, repairGroup);
    }
}
