/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): login, session and
 * dashboard operations (contract 2.1).
 */
package eqserver;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/** CheckAuthorize_new, CheckAuthorize, getRegName, getMainData, editPassword, GtRight_RepairMan, Gt_RepairMan, Gt_User. */
final class LoginOps {
    private LoginOps() {
    }

    static void register(Registry r) {
        r.openOp("CheckAuthorize_new", Answer.Form.J, LoginOps::checkAuthorizeNew);
        r.openOp("CheckAuthorize", Answer.Form.S, LoginOps::checkAuthorize);
        r.openOp("getRegName", Answer.Form.S, LoginOps::getRegName);
        r.op("getMainData", Answer.Form.J, LoginOps::getMainData);
        r.op("editPassword", Answer.Form.J, LoginOps::editPassword);
        r.op("GtRight_RepairMan", Answer.Form.J, c -> Answer.ok("", c.user.isRepairMan ? "1" : "0"));
        r.op("Gt_RepairMan", Answer.Form.J, LoginOps::gtRepairMan);
        r.op("Gt_User", Answer.Form.R, LoginOps::gtUser);
    }

    /** The licence check: null when the unit is registered and not expired, else the message. */
    static String licenceProblem(Db.Tx db) throws Exception {
        Db.Row reg = db.one("SELECT TOP 1 * FROM Registration ORDER BY id");
        if (reg == null) {
            return "服务器未注册";
        }
        Object expire = reg.get("ExpireDate");
        if (expire instanceof Timestamp && ((Timestamp) expire).before(Db.now())) {
            return "服务器授权已过期";
        }
        return null;
    }

    static String regName(Db.Tx db) throws Exception {
        Db.Row reg = db.one("SELECT TOP 1 RegName FROM Registration ORDER BY id");
        return reg == null ? "" : reg.str("RegName");
    }

    /**
     * UserName, password (hash), time (last look at the repair list or ""). Data =
     * {"count": new orders waiting (Stutas 4) logged after time, "user": "[{id, xm, rights,
     * RepairGroup, depid, IsRepairMan}]", "RegName"}.
     */
    static Answer checkAuthorizeNew(Call c) throws Exception {
        User u = User.check(c.db, c.str("UserName"), c.str("password"));
        if (u == null) {
            return Answer.fail("用户名或密码错误");
        }
        String licence = licenceProblem(c.db);
        if (licence != null) {
            return Answer.fail(licence);
        }
        Sql q = Sql.of("SELECT COUNT(*) FROM EqBug a WHERE a.Stutas = 4").and(u.ordersVisible("a"));
        Timestamp since = Db.time(c.str("time"));
        if (since != null) {
            q.and("a.LogTime > ?", since);
        }
        long count = c.db.count(q);
        Map<String, Object> user = Json.map("id", u.id, "xm", u.xm, "rights", u.rights,
                "RepairGroup", u.repairGroup, "depid", u.depid, "IsRepairMan", u.isRepairMan);
        return Answer.ok("登录成功", Json.map(
                "count", count,
                "user", Json.write(Json.strings(java.util.Collections.singletonList(user))),
                "RegName", regName(c.db)));
    }

    /** UserName, password: "true" when they are right (and the licence holds). */
    static Answer checkAuthorize(Call c) throws Exception {
        User u = User.check(c.db, c.str("UserName"), c.str("password"));
        return Answer.text(u != null && licenceProblem(c.db) == null ? "true" : "false");
    }

    static Answer getRegName(Call c) throws Exception {
        return Answer.text(regName(c.db));
    }

    /** The dashboard: order counts, rights, hidden-item lists, equipment / part / plan counts. */
    static Answer getMainData(Call c) throws Exception {
        User u = c.user;
        Db.Tx db = c.db;
        Map<String, Object> d = Json.map(
                "unbeginCount", db.count(Sql.of("SELECT COUNT(*) FROM EqBug a WHERE a.Stutas = 4").and(u.ordersVisible("a"))),
                "doingCount", db.count(Sql.of("SELECT COUNT(*) FROM EqBug a WHERE a.Stutas = 5").and(u.ordersVisible("a"))),
                "RepairDefined", hiddenItems(db, "维修单隐藏项"),
                "EqBugDefined", hiddenItems(db, "报修单隐藏项"),
                "AppointRight", String.valueOf(u.appointRight),
                "AddRepairRecordRight", String.valueOf(u.addRepairRecordRight),
                "AddEq", String.valueOf(u.addEqRight),
                "eqCount", db.count("SELECT COUNT(*) FROM Eq"),
                "pjCount", db.count("SELECT COUNT(*) FROM HP"),
                "repairPlanCount", PlanOps.repairPlanCount(db, 1, ""),
                "upkeepCount", PlanOps.upkeepPlanCount(db, 1, ""),
                "upkeepNewCount", PlanOps.upkeepPlanCount(db, 2, ""),
                "upkeepLastCount", PlanOps.upkeepPlanCount(db, 3, ""),
                "upkeepTomorrowCount", PlanOps.upkeepPlanCount(db, 4, ""),
                "upkeepTomorrowNewCount", PlanOps.upkeepPlanCount(db, 5, ""),
                "upkeepTomorrowLastCount", PlanOps.upkeepPlanCount(db, 6, ""),
                "upkeepOverdueCount", PlanOps.upkeepPlanCount(db, 7, ""),
                "CheckPlanCount", db.count("SELECT COUNT(*) FROM CheckPlan WHERE COALESCE(Surplus, 0) > 0"));
        return Answer.ok("", d);
    }

    /** The Conf rows of a hidden-item GID as "[{GID, ItemID, ItemV}]", or "" when there are none. */
    private static String hiddenItems(Db.Tx db, String gid) throws Exception {
        List<Db.Row> rows = db.query("SELECT GID, ItemID, ItemV FROM Conf WHERE GID = ? ORDER BY ord, id", gid);
        return rows.isEmpty() ? "" : Json.rows(rows);
    }

    /** newPwd, oldPwd (hashes): oldPwd must be the header user's password. */
    static Answer editPassword(Call c) throws Exception {
        String oldPwd = c.str("oldPwd").trim();
        String newPwd = c.str("newPwd").trim();
        if (!c.user.row.str("password").equalsIgnoreCase(oldPwd)) {
            return Answer.fail("原密码错误");
        }
        if (newPwd.isEmpty()) {
            return Answer.fail("新密码不能为空");
        }
        c.db.update("UPDATE Users SET password = ? WHERE id = ?", newPwd, c.user.id);
        return Answer.ok("密码修改成功", "");
    }

    /** username, pwd, wherestr (" and xm like ...", " and repairgroup='G'"): repair men [{id, xm}]. */
    static Answer gtRepairMan(Call c) throws Exception {
        List<Db.Row> rows = c.db.query(Sql.of("SELECT id, xm FROM (SELECT id, xm, UserName, RepairGroup, depid, Tel"
                + " FROM Users WHERE IsRepairMan = TRUE AND COALESCE(deltag, FALSE) = FALSE) t WHERE 1=1")
                .fragment(c.str("wherestr")).add(" ORDER BY id"));
        return Answer.ok("", Json.rows(rows));
    }

    /** username, pwd: the users (no passwords). */
    static Answer gtUser(Call c) throws Exception {
        return Answer.rows(c.db.query("SELECT id, UserName, xm, RepairGroup, depid, Tel, IsRepairMan FROM Users"
                + " WHERE COALESCE(deltag, FALSE) = FALSE ORDER BY id"));
    }
}
