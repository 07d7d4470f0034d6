/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): upkeep and repair plans
 * (contract 2.8): the plan lists by status (shared with getMainData), a plan's details, and the
 * record of carrying a plan out.
 */
package eqserver;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * GetUpKeepPlan, GetUpKeepDetails, AddUpKeep, getRepairplanCount, GetRepairPlan,
 * AddRepairPlanRecord, and the plan sets by status that these and getMainData count.
 */
final class PlanOps {
    private PlanOps() {
    }

    static void register(Registry r) {
        r.op("getRepairplanCount", Answer.Form.J, PlanOps::getRepairplanCount);
        r.op("GetUpKeepPlan", Answer.Form.J, PlanOps::getUpKeepPlan);
        r.op("GetUpKeepDetails", Answer.Form.J, PlanOps::getUpKeepDetails);
        r.op("AddUpKeep", Answer.Form.J, PlanOps::addUpKeep);
        r.op("GetRepairPlan", Answer.Form.J, PlanOps::getRepairPlan);
        r.op("AddRepairPlanRecord", Answer.Form.J, PlanOps::addRepairPlanRecord);
    }

    /** The keys of a plan row (contract 2.8). */
    static final String[] PLAN_ROW = {"id", "EqID", "EqName", "Eqbh", "ggxh", "sblb", "sydwName", "wxjb", "RepairGroup",
            "jhType", "intervals", "prevT", "nextT", "nextEndT", "ResJh1", "ResJh2", "wxry", "jhdesc"};
    /** The tb_Upkeep values AddUpKeep stores. */
    static final String[] UPKEEP_SENT = {"RepairMans", "wxzt", "wxjb", "isStop", "stopTime", "wxfy", "wtyy", "useTime",
            "WxTimeBegin", "WxTimeEnd"};
    /** The tb_Repair values AddRepairPlanRecord stores. */
    static final String[] REPAIR_SENT = {"RepairMans", "wxjb", "isStop", "stopTime", "wxfy", "wtyy", "useTime", "gzlb",
            "FaultClassIndex", "FaultCause", "wxbeginTime", "wxtimeEnd", "RepairRes1", "RepairRes2"};

    /** Plan rows with the equipment columns joined (contract 2.8 plan row keys); table UpKeepPlan or RepairPlan. */
    static String planRows(String table) {
        return "SELECT p.id, p.EqID, e.EqName, e.Eqbh, e.ggxh, e.sblb, e.sydwName, p.wxjb, p.RepairGroup, p.jhType,"
                + " p.intervals, p.prevT, p.nextT, p.nextEndT, p.ResJh1, p.ResJh2, p.wxry, p.jhdesc, p.active"
                + " FROM " + table + " p LEFT JOIN Eq e ON e.id = p.EqID";
    }

    private static Timestamp day(LocalDate d) {
        return Timestamp.valueOf(d.atStartOfDay());
    }

    /**
     * Active upkeep plans of a status, as "select ... FROM (plan rows) t WHERE ..." plus the app's
     * wherestr. The window of the next run is nextT .. nextEndT (nextT when there is no end).
     * 1 可执行 (window covers today), 2 今日新增 (starts today), 3 今日到期 (ends today),
     * 4 明日可执行, 5 明日新增, 6 明日到期, 7 已过期 (ended before today).
     */
    static Sql upkeepPlans(String select, int status, String wherestr) {
        LocalDate today = LocalDate.now();
        Timestamp d0 = day(today);
        Timestamp d1 = day(today.plusDays(1));
        Timestamp d2 = day(today.plusDays(2));
        String end = "COALESCE(t.nextEndT, t.nextT)";
        Sql q = Sql.of(select + " FROM (" + planRows("UpKeepPlan") + ") t WHERE t.active = TRUE");
        switch (status) {
            case 1:
                q.and("t.nextT < ? AND " + end + " >= ?", d1, d0);
                break;
            case 2:
                q.and("t.nextT >= ? AND t.nextT < ?", d0, d1);
                break;
            case 3:
                q.and(end + " >= ? AND " + end + " < ?", d0, d1);
                break;
            case 4:
                q.and("t.nextT < ? AND " + end + " >= ?", d2, d1);
                break;
            case 5:
                q.and("t.nextT >= ? AND t.nextT < ?", d1, d2);
                break;
            case 6:
                q.and(end + " >= ? AND " + end + " < ?", d1, d2);
                break;
            case 7:
                q.and(end + " < ?", d0);
                break;
            default:
                break;
        }
        return q.fragment(wherestr);
    }

    /**
     * Active repair plans of a status by nextT: 1 today, 2 tomorrow, 3 this week, 4 next week,
     * 5 this month, 6 next month, 7 overdue (before today).
     */
    static Sql repairPlans(String select, int status, String wherestr) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate month = today.withDayOfMonth(1);
        Sql q = Sql.of(select + " FROM (" + planRows("RepairPlan") + ") t WHERE t.active = TRUE");
        LocalDate from = null;
        LocalDate to = null;
        switch (status) {
            case 1:
                from = today;
                to = today.plusDays(1);
                break;
            case 2:
                from = today.plusDays(1);
                to = today.plusDays(2);
                break;
            case 3:
                from = monday;
                to = monday.plusWeeks(1);
                break;
            case 4:
                from = monday.plusWeeks(1);
                to = monday.plusWeeks(2);
                break;
            case 5:
                from = month;
                to = month.plusMonths(1);
                break;
            case 6:
                from = month.plusMonths(1);
                to = month.plusMonths(2);
                break;
            case 7:
                q.and("t.nextT < ?", day(today));
                break;
            default:
                break;
        }
        if (from != null) {
            q.and("t.nextT >= ? AND t.nextT < ?", day(from), day(to));
        }
        return q.fragment(wherestr);
    }

    static long upkeepPlanCount(Db.Tx db, int status, String wherestr) throws Exception {
        return db.count(upkeepPlans("SELECT COUNT(*)", status, wherestr));
    }

    static long repairPlanCount(Db.Tx db, int status, String wherestr) throws Exception {
        return db.count(repairPlans("SELECT COUNT(*)", status, wherestr));
    }

    /** Data = {"1": n, ..., "7": n}: repair plans per status of GetRepairPlan. */
    static Answer getRepairplanCount(Call c) throws Exception {
        java.util.Map<String, Object> d = new java.util.LinkedHashMap<>();
        for (int s = 1; s <= 7; s++) {
            d.put(String.valueOf(s), repairPlanCount(c.db, s, ""));
        }
        return Answer.ok("", d);
    }

    /** Data = {key ("tb_UpKeepPlan" / "tb_RepairPlan"): rows as JSON text, "isExecute": may the user execute plans}. */
    private static Object planPage(String key, java.util.List<Db.Row> rows, User u) {
        return Json.map(key, Json.rows(Db.pick(rows, PLAN_ROW)), "isExecute", u.executePlanRight);
    }

    /** id (last id shown, 0 first), top, wherestr, status 1..7: upkeep plans of that status, newest first. */
    static Answer getUpKeepPlan(Call c) throws Exception {
        Sql q = upkeepPlans("SELECT *", c.integer("status", 1), c.str("wherestr"));
        int last = c.integer("id", 0);
        if (last > 0) {
            q.and("t.id < ?", last);
        }
        q.add(" ORDER BY t.id DESC").page(0, c.integer("top", 10));
        return Answer.ok("", planPage("tb_UpKeepPlan", c.db.query(q), c.user));
    }

    /** id: Data = {"tb_UpKeepPlan": one row as JSON text, "isExecute"}. */
    static Answer getUpKeepDetails(Call c) throws Exception {
        Db.Row row = c.db.one(Sql.of("SELECT * FROM (" + planRows("UpKeepPlan") + ") t WHERE t.id = ?", c.integer("id", 0)));
        if (row == null) {
            return Answer.fail("保养计划不存在");
        }
        return Answer.ok("", Json.map("tb_UpKeepPlan", Json.write(Json.strings(row.pick(PLAN_ROW))),
                "isExecute", c.user.executePlanRight));
    }

    /** rows, pages (0-based page), wherestr, status 1..7: repair plans of that period, by next date. */
    static Answer getRepairPlan(Call c) throws Exception {
        int rows = c.integer("rows", 10);
        Sql q = repairPlans("SELECT *", c.integer("status", 1), c.str("wherestr"))
                .add(" ORDER BY t.nextT, t.id").page(c.integer("pages", 0) * rows, rows);
        return Answer.ok("", planPage("tb_RepairPlan", c.db.query(q), c.user));
    }

    /**
     * jsonstring = {tb_Upkeep, tb_ManWork, tb_UpkeepParts}, upkeepID (plan id): an upkeep record
     * of the plan's equipment with its workers and parts; the plan moves on.
     */
    static Answer addUpKeep(Call c) throws Exception {
        return carryOut(c, "UpKeepPlan", c.integer("upkeepID", 0), "tb_Upkeep", "保养计划");
    }

    /**
     * jsonstring = {tb_Repair, tb_ManWork, tb_RepairParts}, repairplanID: a repair record (kind
     * 'plan') of the plan's equipment with its workers and parts; the plan moves on.
     */
    static Answer addRepairPlanRecord(Call c) throws Exception {
        return carryOut(c, "RepairPlan", c.integer("repairplanID", 0), "tb_Repair", "维修计划");
    }

    /** Stores the record of carrying out an active plan of the table and moves the plan on. */
    private static Answer carryOut(Call c, String table, int planId, String key, String what) throws Exception {
        if (!c.user.executePlanRight) {
            return Answer.fail("没有执行计划的权限");
        }
        Db.Row plan = c.db.one("SELECT * FROM " + table + " WHERE id = ? AND active = TRUE", planId);
        if (plan == null) {
            return Answer.fail(what + "不存在或已结束");
        }
        java.util.Map<String, Object> o;
        try {
            o = Json.parseObject(c.str("jsonstring"));
        } catch (RuntimeException e) {
            return Answer.fail("提交的数据有误");
        }
        java.util.Map<String, Object> sent = Json.object(o, key);
        if (sent == null) {
            return Answer.fail("提交的数据有误");
        }
        boolean upkeep = table.equals("UpKeepPlan");
        java.util.Map<String, Object> v = new java.util.LinkedHashMap<>();
        for (String k : upkeep ? UPKEEP_SENT : REPAIR_SENT) {
            v.put(k, Json.str(sent, k));
        }
        v.put("planId", planId);
        v.put("EqID", plan.get("EqID"));
        v.put("RepairGroup", plan.get("RepairGroup"));
        v.put("wxyy", plan.get("jhdesc"));
        if (!upkeep) {
            v.put("kind", "plan");
            v.put("sqr", c.user.name());
            v.put("sxsj", Db.now());
        }
        String record = upkeep ? "UpKeep" : "Repair";
        String link = upkeep ? "upkeepId" : "repairId";
        long id = c.db.insert(record, v);
        c.db.update("UPDATE " + record + " SET wxdh = ? WHERE id = ?", (upkeep ? "BY" : "WX")
                + LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", id), id);
        for (Object x : Json.array(o, "tb_ManWork")) {
            if (x instanceof java.util.Map) {
                @SuppressWarnings("unchecked")
                java.util.Map<String, Object> m = (java.util.Map<String, Object>) x;
                c.db.insert("ManWork", Json.map(link, id, "manid", Json.str(m, "manid"), "name", Json.str(m, "name"),
                        "WorkHour", Json.str(m, "WorkHour"), "WorkBegin", Json.str(m, "WorkBegin"),
                        "WorkEnd", Json.str(m, "WorkEnd")));
            }
        }
        for (Object x : Json.array(o, upkeep ? "tb_UpkeepParts" : "tb_RepairParts")) {
            if (x instanceof java.util.Map) {
                @SuppressWarnings("unchecked")
                java.util.Map<String, Object> m = (java.util.Map<String, Object>) x;
                c.db.insert(upkeep ? "UpkeepParts" : "RepairParts", Json.map(link, id, "pjid", Json.str(m, "pjid"),
                        "sl", Json.str(m, "sl"), "NewSn", Json.str(m, "NewSn"), "OldSn", Json.str(m, "OldSn")));
                Object sl = Db.coerce(java.sql.Types.DECIMAL, Json.str(m, "sl"));
                c.db.update("UPDATE HP SET CurrKc = COALESCE(CurrKc, 0) - ? WHERE id = ?",
                        sl == null ? java.math.BigDecimal.ZERO : sl, Db.toInt(Json.str(m, "pjid"), 0));
            }
        }
        moveOn(c.db, table, plan);
        return Answer.ok("提交成功", "");
    }

    /**
     * A recurring plan (jhType "0", intervals days) gets its next window after today; any other
     * plan is closed. prevT becomes now.
     */
    private static void moveOn(Db.Tx db, String table, Db.Row plan) throws Exception {
        int days = plan.integer("intervals", 0);
        Timestamp next = Db.time(plan.str("nextT"));
        if (!"0".equals(plan.str("jhType").trim()) || days <= 0 || next == null) {
            db.update("UPDATE " + table + " SET prevT = ?, active = FALSE WHERE id = ?", Db.now(), plan.get("id"));
            return;
        }
        java.time.LocalDateTime n = next.toLocalDateTime();
        Timestamp endT = Db.time(plan.str("nextEndT"));
        java.time.LocalDateTime e = endT == null ? null : endT.toLocalDateTime();
        do {
            n = n.plusDays(days);
            e = e == null ? null : e.plusDays(days);
        } while (!n.toLocalDate().isAfter(LocalDate.now()));
        db.update("UPDATE " + table + " SET prevT = ?, nextT = ?, nextEndT = ? WHERE id = ?", Db.now(),
                Timestamp.valueOf(n), e == null ? null : Timestamp.valueOf(e), plan.get("id"));
    }
}
