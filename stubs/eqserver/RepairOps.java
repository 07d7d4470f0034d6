/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): repair orders (work
 * orders, contract 2.6): the order lists, one order, taking and giving it back, its start,
 * pause, resume and finish, saving the repair, stand-alone repair records and the user's repair
 * history.
 */
package eqserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getRepairListByStatus, GtMinId_RepairList, Gt_RepairList, getRepair_new, AddEqBug_RepairMan,
 * delEqBug_RepairMan, AddRepairBeginTime, AddRepairUseTime, AddRepairEndTime_new, AddRepair_new,
 * AddRepairRecord, getMyHistoryRepair.
 * <p>
 * An order is an EqBug; its repair is the Repair row with that eqbugid (kind 'fault', one per
 * order), created when the repair starts or is first saved; RepairUseTime keeps its pauses.
 * The server flag "begin" (scan the equipment's code before a repair starts) is the Conf row
 * GID '维修开工扫码' with ItemV '1'.
 */
final class RepairOps {
    private RepairOps() {
    }

    /** The keys of an order row in the lists (getRepairListByStatus). */
    static final String[] ORDER_ROW = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
            "DepIndex", "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqName", "Eqbh", "ggxh", "Stutas",
            "RepairMan", "RepairMans"};
    /** The orders of the repair list (Gt_RepairList): waiting, in repair, waiting for verification. */
    static final String REPAIR_LIST_SET = "a.Stutas IN (4, 5, 6)";
    static final String[] EQBUG = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
            "DepIndex", "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqNameX", "EqbhX", "ggxhX", "Stutas",
            "ActDesc", "ConfirmTime", "ConfirmMan", "Operator", "OperatorTel", "EqStatus", "EqPlace", "RepairMan"};
    static final String[] IMAGE = {"id", "EqId", "eqBugId", "RepairId", "repairName", "imagePath", "FilePath"};
    static final String[] REPAIR = {"RepairGroup", "RepairMans", "wxzt", "wxjb", "wtyy", "gzlb", "FaultClassIndex",
            "FaultCause", "wxbeginTime", "wxtimeEnd", "useTime", "isStop", "wxfy", "stopTime", "RepairRes1",
            "RepairRes2"};
    static final String[] MAN_WORK = {"manid", "name", "WorkHour", "WorkBegin", "WorkEnd"};
    static final String[] PARTS = {"NewSn", "OldSn", "pjid", "sl", "HPBM", "HPMC", "GGXH", "Currkc", "dj"};
    static final String[] HISTORY = {"RepairID", "EqNameX", "EqbhX", "ggxhX", "wxdh", "wxbeginTime", "wxtimeEnd",
            "WorkHour", "RepairMans", "sxsj", "wxyy", "wtyy", "WorkBegin", "WorkEnd"};
    /** The columns of Repair the app may write through AddRepair_new / AddRepairRecord. */
    static final String[] REPAIR_SENT = {"RepairMans", "wxzt", "wxjb", "isStop", "stopTime", "wxfy", "wtyy", "useTime",
            "gzlb", "FaultClassIndex", "FaultCause", "wxbeginTime", "wxtimeEnd", "RepairRes1", "RepairRes2"};
    static final String DONE = "已完成";
    static final int WAITING = 4;
    static final int IN_REPAIR = 5;
    static final int REPAIRED = 6;
    static final int CLOSED = 7;

    static void register(Registry r) {
        r.op("getRepairListByStatus", Answer.Form.J, RepairOps::getRepairListByStatus);
        r.op("GtMinId_RepairList", Answer.Form.I, RepairOps::gtMinIdRepairList);
        r.op("Gt_RepairList", Answer.Form.DS, RepairOps::gtRepairList);
        r.op("getRepair_new", Answer.Form.J, RepairOps::getRepairNew);
        r.op("AddEqBug_RepairMan", Answer.Form.J, RepairOps::take);
        r.op("delEqBug_RepairMan", Answer.Form.J, RepairOps::giveBack);
        r.op("AddRepairBeginTime", Answer.Form.J, RepairOps::begin);
        r.op("AddRepairUseTime", Answer.Form.J, RepairOps::pauseOrResume);
        r.op("AddRepairEndTime_new", Answer.Form.J, RepairOps::end);
        r.op("AddRepair_new", Answer.Form.J, RepairOps::save);
        r.op("AddRepairRecord", Answer.Form.J, RepairOps::addRecord);
        r.op("getMyHistoryRepair", Answer.Form.J, RepairOps::myHistory);
    }

    // ---------------------------------------------------------------- lists

    /**
     * The orders (EqBug a with the equipment's columns and the workers of its repair) the user
     * sees, as a derived table t with unqualified column names, so the app's fragments apply.
     */
    static Sql orders(String select, User u) {
        return Sql.of(select + " FROM (SELECT a.id, a.EqID, a.FindTime, a.LogTime, a.BugDesc, a.BugLev, a.LogMan,"
                + " a.BugSN, a.DepIndex, a.Gzlb, a.DepName, a.RepairGroup, a.FaultClassIndex,"
                + " COALESCE(b.EqName, a.EqNameX) AS EqName, COALESCE(b.Eqbh, a.EqbhX) AS Eqbh,"
                + " COALESCE(b.ggxh, a.ggxhX) AS ggxh, a.Stutas, a.RepairMan, a.RepairManID,"
                + " (SELECT MAX(x.RepairMans) FROM Repair x WHERE x.eqbugid = a.id) AS RepairMans"
                + " FROM EqBug a LEFT JOIN Eq b ON b.id = a.EqID WHERE 1=1").and(u.ordersVisible("a")).add(") t WHERE 1=1");
    }

    /** {"ok":"true","ds":"[rows]"}. */
    static Map<String, Object> okDs(List<? extends Map<String, Object>> rows) {
        return Json.map("ok", "true", "ds", Json.rows(rows));
    }

    /**
     * top, wherestr, id (last id shown, 0 first), status (EqBug.Stutas): the user's orders of that
     * status, newest first; ok/ds of order rows.
     */
    static Answer getRepairListByStatus(Call c) throws Exception {
        Sql q = orders("SELECT *", c.user).and("t.Stutas = ?", c.integer("status", 0)).fragment(c.str("wherestr"));
        int id = c.integer("id", 0);
        if (id > 0) {
            q.and("t.id < ?", id);
        }
        q.add(" ORDER BY t.id DESC").page(0, c.integer("top", 20));
        return Answer.ok("", okDs(Db.pick(c.db.query(q), ORDER_ROW)));
    }

    /**
     * The repair list's orders: EqBug a LEFT JOIN Eq b (the alias the app's wherestr names),
     * visible to the user, with the app's wherestr; ismyself keeps the orders naming the user
     * among their repair men.
     */
    static Sql repairList(String select, Call c) {
        Sql q = Sql.of(select + " FROM EqBug a LEFT JOIN Eq b ON b.id = a.EqID WHERE " + REPAIR_LIST_SET)
                .and(c.user.ordersVisible("a"));
        if (c.bool("ismyself")) {
            q.and("(',' + REPLACE(COALESCE(a.RepairMan, ''), ' ', '') + ',') LIKE ?", "%," + c.user.name() + ",%");
        }
        return q.fragment(c.str("wherestr"));
    }

    /** wherestr, ismyself: the smallest id of the repair list (its last row), -1 when empty. */
    static Answer gtMinIdRepairList(Call c) throws Exception {
        Object min = c.db.scalar(repairList("SELECT MIN(a.id)", c));
        return Answer.integer(min == null ? -1 : Db.toInt(min, -1));
    }

    /** id ("0" first, else the last id shown), top, wherestr, ismyself: the next rows, newest first (DataSet). */
    static Answer gtRepairList(Call c) throws Exception {
        Sql q = repairList("SELECT a.id, a.EqID, a.FindTime, a.LogTime, a.BugDesc, a.BugLev, a.LogMan, a.BugSN,"
                + " a.DepIndex, a.Gzlb, a.DepName, a.RepairGroup AS RePairGroup, a.FaultClassIndex,"
                + " COALESCE(b.EqName, a.EqNameX) AS EqName, COALESCE(b.Eqbh, a.EqbhX) AS Eqbh,"
                + " COALESCE(b.ggxh, a.ggxhX) AS ggxh, a.Stutas, a.RepairMan,"
                + " (SELECT MAX(x.RepairMans) FROM Repair x WHERE x.eqbugid = a.id) AS RepairMans", c);
        int id = c.integer("id", 0);
        if (id > 0) {
            q.and("a.id < ?", id);
        }
        q.add(" ORDER BY a.id DESC").page(0, c.integer("top", 10));
        return Answer.dataSet(c.db.query(q));
    }

    // ---------------------------------------------------------------- one order

    static Db.Row bug(Db.Tx db, int id) throws Exception {
        return db.one("SELECT * FROM EqBug WHERE id = ?", id);
    }

    /** The repair of an order, or null. */
    static Db.Row repairOf(Db.Tx db, int eqbugId) throws Exception {
        return db.one("SELECT * FROM Repair WHERE eqbugid = ? ORDER BY id DESC", eqbugId);
    }

    /**
     * eqbugID: the whole order: {tb_EqBug, tb_RepairImage, tb_RepairAudio, tb_Repair ("" before
     * the repair), tb_RepairUseTime ("" unless begun and not finished), begin, tb_ManWork,
     * tb_RepairParts ({"ds": rows} or "")}, each as JSON text.
     */
    static Answer getRepairNew(Call c) throws Exception {
        int id = c.integer("eqbugID", 0);
        Db.Row b = c.db.one("SELECT a.*, e.EqName, e.Eqbh, e.ggxh FROM EqBug a LEFT JOIN Eq e ON e.id = a.EqID"
                + " WHERE a.id = ?", id);
        if (b == null) {
            return Answer.fail("维修单不存在");
        }
        fill(b, "EqNameX", "EqName");
        fill(b, "EqbhX", "Eqbh");
        fill(b, "ggxhX", "ggxh");
        Db.Row rep = repairOf(c.db, id);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("tb_EqBug", Json.write(Json.strings(b.pick(EQBUG))));
        d.put("tb_RepairImage", Json.rows(Db.pick(c.db.query(
                "SELECT * FROM RepairImage WHERE eqBugId = ? ORDER BY id", id), IMAGE)));
        d.put("tb_RepairAudio", Json.rows(Db.pick(c.db.query(
                "SELECT * FROM RepairAudio WHERE eqBugId = ? ORDER BY id", id), "AudioName")));
        String useTime = "";
        String manWork = "";
        String parts = "";
        if (rep != null) {
            Db.Row ut = c.db.one("SELECT * FROM RepairUseTime WHERE eqbugid = ? ORDER BY id DESC", id);
            if (ut != null && rep.get("wxbeginTime") != null && rep.get("wxtimeEnd") == null) {
                useTime = Json.write(Json.strings(Json.map("isStop", ut.bool("isStop"), "lastTime", ut.get("lastTime"),
                        "useTime", ut.get("useTime"))));
            }
            List<Db.Row> men = c.db.query("SELECT * FROM ManWork WHERE repairId = ? ORDER BY id", rep.get("id"));
            if (!men.isEmpty()) {
                manWork = Json.rows(Db.pick(men, MAN_WORK));
            }
            List<Db.Row> used = c.db.query("SELECT p.NewSn, p.OldSn, p.pjid, p.sl, h.HPBM, h.HPMC, h.GGXH,"
                    + " h.CurrKc AS Currkc, p.dj FROM RepairParts p LEFT JOIN HP h ON h.id = p.pjid"
                    + " WHERE p.repairId = ? ORDER BY p.id", rep.get("id"));
            if (!used.isEmpty()) {
                parts = Json.write(Json.map("ds", Json.rows(Db.pick(used, PARTS))));
            }
        }
        d.put("tb_Repair", rep == null ? "" : Json.write(Json.strings(rep.with("isStop",
                String.valueOf(rep.bool("isStop"))).pick(REPAIR))));
        d.put("tb_RepairUseTime", useTime);
        d.put("begin", scanToBegin(c.db) ? "1" : "0");
        d.put("tb_ManWork", manWork);
        d.put("tb_RepairParts", parts);
        return Answer.ok("", d);
    }

    private static void fill(Db.Row r, String key, String from) {
        if (r.str(key).isEmpty()) {
            r.with(key, r.get(from));
        }
    }

    /** The server flag: the equipment's code must be scanned before a repair starts. */
    static boolean scanToBegin(Db.Tx db) throws Exception {
        return db.count("SELECT COUNT(*) FROM Conf WHERE GID = '维修开工扫码' AND ItemV = '1'") > 0;
    }

    // ---------------------------------------------------------------- taking an order

    /** The non-blank parts of a comma list. */
    static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String p : (s == null ? "" : s).split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    static String ids(List<String> ids) {
        return ids.isEmpty() ? "" : "," + String.join(",", ids) + ",";
    }

    /** EqBugID: the user takes a free order (抢单); Data = the order's repair men. */
    static Answer take(Call c) throws Exception {
        Db.Row b = bug(c.db, c.integer("EqBugID", 0));
        if (b == null) {
            return Answer.fail("维修单不存在");
        }
        List<String> names = list(b.str("RepairMan"));
        if (names.contains(c.user.name())) {
            return Answer.ok("已是此维修单的维修人员", b.str("RepairMan"));
        }
        if (!names.isEmpty()) {
            return Answer.fail("此维修单已有维修人员:" + String.join(",", names));
        }
        c.db.update("UPDATE EqBug SET RepairMan = ?, RepairManID = ? WHERE id = ?", c.user.name(),
                "," + c.user.id + ",", b.get("id"));
        return Answer.ok("抢单成功", c.user.name());
    }

    /** EqBugID: the user gives the order back (撤单); Data = the repair men left. */
    static Answer giveBack(Call c) throws Exception {
        Db.Row b = bug(c.db, c.integer("EqBugID", 0));
        if (b == null) {
            return Answer.fail("维修单不存在");
        }
        List<String> names = list(b.str("RepairMan"));
        if (!names.remove(c.user.name())) {
            return Answer.fail("你不是此维修单的维修人员");
        }
        List<String> ids = list(b.str("RepairManID"));
        ids.remove(String.valueOf(c.user.id));
        String left = String.join(",", names);
        c.db.update("UPDATE EqBug SET RepairMan = ?, RepairManID = ? WHERE id = ?", left, ids(ids), b.get("id"));
        return Answer.ok("撤单成功", left);
    }

    // ---------------------------------------------------------------- times

    /** The repair of the order, created (kind 'fault', with its number) when there is none. */
    static Db.Row ensureRepair(Call c, Db.Row b) throws Exception {
        Db.Row rep = repairOf(c.db, b.integer("id", 0));
        if (rep != null) {
            return rep;
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("eqbugid", b.get("id"));
        v.put("kind", "fault");
        v.put("EqID", b.get("EqID"));
        v.put("sqr", c.user.name());
        v.put("sxsj", b.get("FindTime"));
        v.put("RepairGroup", b.get("RepairGroup"));
        v.put("wxyy", b.get("BugDesc"));
        long id = c.db.insert("Repair", v);
        number(c.db, id);
        return c.db.one("SELECT * FROM Repair WHERE id = ?", id);
    }

    /** Gives a new repair its number WX<yyyyMMdd><id>. */
    static void number(Db.Tx db, long repairId) throws Exception {
        db.update("UPDATE Repair SET wxdh = ? WHERE id = ?",
                "WX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", repairId), repairId);
    }

    /** Hours between two times (0 when either is missing). */
    static BigDecimal hours(Object from, Timestamp to) {
        if (!(from instanceof Timestamp) || to == null) {
            return BigDecimal.ZERO;
        }
        long ms = to.getTime() - ((Timestamp) from).getTime();
        return BigDecimal.valueOf(Math.max(0, ms)).divide(BigDecimal.valueOf(3600_000L), 4, RoundingMode.HALF_UP);
    }

    static BigDecimal decimal(Object v) {
        return v instanceof BigDecimal ? (BigDecimal) v : v instanceof Number ? BigDecimal.valueOf(((Number) v).doubleValue())
                : BigDecimal.ZERO;
    }

    /** Hours as the app shows them: two decimals at most ("1.5", "0.25", "0"). */
    static String shown(BigDecimal h) {
        return Db.text(h.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * EqbugID, sqr: starts the repair (its repair created, wxbeginTime now, order Stutas 5 在维修);
     * Data = the begin time. A started repair keeps its begin time.
     */
    static Answer begin(Call c) throws Exception {
        Db.Row b = bug(c.db, c.integer("EqbugID", 0));
        if (b == null) {
            return Answer.fail("维修单不存在");
        }
        int status = b.integer("Stutas", 0);
        if (status != WAITING && status != IN_REPAIR) {
            return Answer.fail("维修单不在待维修状态,不能开始维修");
        }
        Db.Row rep = ensureRepair(c, b);
        Object begin = rep.get("wxbeginTime");
        if (begin == null) {
            begin = Db.now();
            String sqr = c.str("sqr").trim();
            c.db.update("UPDATE Repair SET wxbeginTime = ?, sqr = ? WHERE id = ?", begin,
                    sqr.isEmpty() ? c.user.name() : sqr, rep.get("id"));
            c.db.update("DELETE FROM RepairUseTime WHERE eqbugid = ?", b.get("id"));
            c.db.update("INSERT INTO RepairUseTime (eqbugid, isStop, lastTime, useTime) VALUES (?, FALSE, ?, 0)",
                    b.get("id"), begin);
        }
        c.db.update("UPDATE EqBug SET Stutas = ? WHERE id = ?", IN_REPAIR, b.get("id"));
        return Answer.ok("开始维修", begin);
    }

    /** The started, unfinished repair of the order, or the answer why there is none. */
    private static Object running(Call c, int eqbugId) throws Exception {
        Db.Row rep = repairOf(c.db, eqbugId);
        if (rep == null || rep.get("wxbeginTime") == null) {
            return Answer.fail("维修尚未开始");
        }
        return rep;
    }

    /** The order's pause record (made from the begin time when missing). */
    private static Db.Row useTime(Db.Tx db, Db.Row rep) throws Exception {
        Object eqbugId = rep.get("eqbugid");
        Db.Row ut = db.one("SELECT * FROM RepairUseTime WHERE eqbugid = ? ORDER BY id DESC", eqbugId);
        if (ut == null) {
            db.update("INSERT INTO RepairUseTime (eqbugid, isStop, lastTime, useTime) VALUES (?, FALSE, ?, 0)",
                    eqbugId, rep.get("wxbeginTime"));
            ut = db.one("SELECT * FROM RepairUseTime WHERE eqbugid = ? ORDER BY id DESC", eqbugId);
        }
        return ut;
    }

    /**
     * eqbugId, isStop (true pause, false resume): a pause adds the hours since the last start to
     * the repair's hours. Data = {isStop, lastTime, useTime}.
     */
    static Answer pauseOrResume(Call c) throws Exception {
        Object r = running(c, c.integer("eqbugId", 0));
        if (r instanceof Answer) {
            return (Answer) r;
        }
        Db.Row rep = (Db.Row) r;
        if (rep.get("wxtimeEnd") != null) {
            return Answer.fail("维修已完成");
        }
        Db.Row ut = useTime(c.db, rep);
        boolean pause = c.bool("isStop");
        Timestamp now = Db.now();
        BigDecimal used = decimal(ut.get("useTime"));
        Object last = ut.get("lastTime");
        if (pause && !ut.bool("isStop")) {
            used = used.add(hours(last, now));
            last = now;
        } else if (!pause && ut.bool("isStop")) {
            last = now;
        }
        c.db.update("UPDATE RepairUseTime SET isStop = ?, lastTime = ?, useTime = ? WHERE id = ?", pause, last, used,
                ut.get("id"));
        c.db.update("UPDATE Repair SET useTime = ? WHERE id = ?", used, rep.get("id"));
        return Answer.ok(pause ? "维修已暂停" : "维修已继续", Json.map("isStop", pause, "lastTime", last,
                "useTime", shown(used)));
    }

    /**
     * EqbugID: finishes the repair (wxtimeEnd now; hours = the hours before the last pause plus
     * the time since the last start unless paused). Sent again, it moves the end time.
     * Data = {endTime, useTime}.
     */
    static Answer end(Call c) throws Exception {
        Object r = running(c, c.integer("EqbugID", 0));
        if (r instanceof Answer) {
            return (Answer) r;
        }
        Db.Row rep = (Db.Row) r;
        Db.Row ut = useTime(c.db, rep);
        Timestamp now = Db.now();
        BigDecimal used = decimal(ut.get("useTime"));
        if (!ut.bool("isStop")) {
            used = used.add(hours(ut.get("lastTime"), now));
        }
        c.db.update("UPDATE Repair SET wxtimeEnd = ?, useTime = ? WHERE id = ?", now, used, rep.get("id"));
        return Answer.ok("维修完成", Json.map("endTime", now, "useTime", shown(used)));
    }

    // ---------------------------------------------------------------- saving

    /** The tb_Repair values the app sent, keyed by Repair's columns. */
    private static Map<String, Object> repairValues(Map<String, Object> sent) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : REPAIR_SENT) {
            Object x = Json.get(sent, k);
            if (x != null) {
                v.put(k, Db.text(x));
            }
        }
        return v;
    }

    /**
     * Replaces the repair's workers (tb_ManWork) and parts (tb_RepairParts); parts taken come off
     * the stock, parts of the replaced list go back to it.
     */
    private static void saveWorkAndParts(Db.Tx db, Object repairId, Map<String, Object> o) throws Exception {
        db.update("DELETE FROM ManWork WHERE repairId = ?", repairId);
        for (Object x : Json.array(o, "tb_ManWork")) {
            if (x instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) x;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("repairId", repairId);
                for (String k : MAN_WORK) {
                    v.put(k, Json.str(m, k));
                }
                db.insert("ManWork", v);
            }
        }
        for (Db.Row old : db.query("SELECT pjid, sl FROM RepairParts WHERE repairId = ?", repairId)) {
            db.update("UPDATE HP SET CurrKc = COALESCE(CurrKc, 0) + ? WHERE id = ?", decimal(old.get("sl")), old.get("pjid"));
        }
        db.update("DELETE FROM RepairParts WHERE repairId = ?", repairId);
        for (Object x : Json.array(o, "tb_RepairParts")) {
            if (x instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) x;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("repairId", repairId);
                for (String k : new String[] {"NewSn", "OldSn", "pjid", "sl", "dj"}) {
                    v.put(k, Json.str(m, k));
                }
                db.insert("RepairParts", v);
                Object sl = Db.coerce(java.sql.Types.DECIMAL, Json.str(m, "sl"));
                db.update("UPDATE HP SET CurrKc = COALESCE(CurrKc, 0) - ? WHERE id = ?",
                        sl == null ? BigDecimal.ZERO : sl, Db.toInt(Json.str(m, "pjid"), 0));
            }
        }
    }

    private static Map<String, Object> parse(String jsonstring) {
        try {
            return Json.parseObject(jsonstring);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * jsonstring = {tb_Repair, tb_ManWork, tb_RepairParts}, eqbugID: saves the order's repair; a
     * repair with wxzt 已完成 moves the order to Stutas 6 (repaired, waiting for verification).
     */
    static Answer save(Call c) throws Exception {
        Db.Row b = bug(c.db, c.integer("eqbugID", 0));
        if (b == null) {
            return Answer.fail("维修单不存在");
        }
        Map<String, Object> o = parse(c.str("jsonstring"));
        Map<String, Object> sent = o == null ? null : Json.object(o, "tb_Repair");
        if (sent == null) {
            return Answer.fail("提交的数据有误");
        }
        Db.Row rep = ensureRepair(c, b);
        Map<String, Object> v = repairValues(sent);
        v.remove("wxbeginTime");
        v.remove("wxtimeEnd");
        c.db.updateRow("Repair", "id", rep.get("id"), v);
        saveWorkAndParts(c.db, rep.get("id"), o);
        if (DONE.equals(Json.str(sent, "wxzt").trim())) {
            c.db.update("UPDATE EqBug SET Stutas = ? WHERE id = ?", REPAIRED, b.get("id"));
        }
        return Answer.ok("提交成功", "");
    }

    /**
     * jsonstring = {tb_EqBug {EqID, FindTime, BugDesc}, tb_Repair, tb_ManWork, tb_RepairParts}: a
     * stand-alone repair record (needs the AddRepairRecordRight): a closed order (Stutas 7) and its
     * repair (kind 'record'). Data = the order's id.
     */
    static Answer addRecord(Call c) throws Exception {
        if (!c.user.addRepairRecordRight) {
            return Answer.fail("没有补录维修记录的权限");
        }
        Map<String, Object> o = parse(c.str("jsonstring"));
        Map<String, Object> sentBug = o == null ? null : Json.object(o, "tb_EqBug");
        Map<String, Object> sent = o == null ? null : Json.object(o, "tb_Repair");
        if (sentBug == null || sent == null) {
            return Answer.fail("提交的数据有误");
        }
        Db.Row eq = c.db.one("SELECT * FROM Eq WHERE id = ?", Db.toInt(Json.str(sentBug, "EqID"), 0));
        if (eq == null) {
            return Answer.fail("设备不存在");
        }
        Timestamp now = Db.now();
        Map<String, Object> bug = new LinkedHashMap<>();
        bug.put("EqID", eq.get("id"));
        bug.put("FindTime", Json.str(sentBug, "FindTime"));
        bug.put("BugDesc", Json.str(sentBug, "BugDesc"));
        bug.put("LogTime", now);
        bug.put("LogMan", c.user.name());
        bug.put("LogManID", c.user.id);
        bug.put("DepName", eq.get("sydwName"));
        bug.put("DepIndex", eq.get("sydwIndex"));
        bug.put("RepairGroup", c.user.repairGroup);
        bug.put("EqNameX", eq.get("EqName"));
        bug.put("EqbhX", eq.get("Eqbh"));
        bug.put("ggxhX", eq.get("ggxh"));
        bug.put("RepairMan", Json.str(sent, "RepairMans"));
        bug.put("Stutas", CLOSED);
        bug.put("Closed", true);
        long bugId = c.db.insert("EqBug", bug);
        c.db.update("UPDATE EqBug SET BugSN = ? WHERE id = ?",
                "BX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", bugId), bugId);
        Map<String, Object> v = repairValues(sent);
        v.put("eqbugid", bugId);
        v.put("kind", "record");
        v.put("EqID", eq.get("id"));
        v.put("sqr", c.user.name());
        v.put("sxsj", Json.str(sentBug, "FindTime"));
        v.put("RepairGroup", c.user.repairGroup);
        v.put("wxyy", Json.str(sentBug, "BugDesc"));
        long repairId = c.db.insert("Repair", v);
        number(c.db, repairId);
        saveWorkAndParts(c.db, repairId, o);
        return Answer.ok("添加成功", bugId);
    }

    // ---------------------------------------------------------------- history

    /** [from, to) of a getMyHistoryRepair period: 1 today .. 6 last month. */
    static Timestamp[] period(int status) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate from;
        LocalDate to;
        switch (status) {
            case 2:
                from = today.minusDays(1);
                to = today;
                break;
            case 3:
                from = monday;
                to = monday.plusWeeks(1);
                break;
            case 4:
                from = monday.minusWeeks(1);
                to = monday;
                break;
            case 5:
                from = month;
                to = month.plusMonths(1);
                break;
            case 6:
                from = month.minusMonths(1);
                to = month;
                break;
            default:
                from = today;
                to = today.plusDays(1);
                break;
        }
        return new Timestamp[] {Timestamp.valueOf(from.atStartOfDay()), Timestamp.valueOf(to.atStartOfDay())};
    }

    /**
     * start (rows shown), limit, status (period): the user's work on repairs in the period, newest
     * first. Data = {hours (sum of WorkHour), num (rows), data: {"ok":"true","ds": rows}}.
     */
    static Answer myHistory(Call c) throws Exception {
        Timestamp[] p = period(c.integer("status", 1));
        String from = " FROM ManWork m JOIN Repair r ON r.id = m.repairId LEFT JOIN EqBug a ON a.id = r.eqbugid"
                + " LEFT JOIN Eq b ON b.id = r.EqID WHERE (m.manid = ? OR (m.manid IS NULL AND m.name = ?))"
                + " AND COALESCE(m.WorkBegin, r.wxtimeEnd, r.wxbeginTime) >= ?"
                + " AND COALESCE(m.WorkBegin, r.wxtimeEnd, r.wxbeginTime) < ?";
        Object[] args = {c.user.id, c.user.name(), p[0], p[1]};
        Db.Row sums = c.db.one("SELECT COALESCE(SUM(m.WorkHour), 0) AS hours, COUNT(*) AS num" + from, args);
        List<Db.Row> rows = c.db.query(Sql.of("SELECT r.id AS RepairID, COALESCE(a.EqNameX, b.EqName) AS EqNameX,"
                + " COALESCE(a.EqbhX, b.Eqbh) AS EqbhX, COALESCE(a.ggxhX, b.ggxh) AS ggxhX, r.wxdh, r.wxbeginTime,"
                + " r.wxtimeEnd, m.WorkHour, r.RepairMans, r.sxsj, r.wxyy, r.wtyy, m.WorkBegin, m.WorkEnd" + from, args)
                .add(" ORDER BY COALESCE(m.WorkBegin, r.wxtimeEnd, r.wxbeginTime) DESC, m.id DESC")
                .page(c.integer("start", 0), c.integer("limit", 10)));
        return Answer.ok("", Json.map("hours", shown(decimal(sums.get("hours"))), "num", sums.get("num"),
                "data", Json.write(okDs(Db.pick(rows, HISTORY)))));
    }
}
