/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): upkeep and repair plans
 * (contract 2.8): the plan lists by status, shared with getMainData.
 */
package eqserver;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * getRepairplanCount, and the plan sets by status that GetUpKeepPlan / GetRepairPlan and
 * getMainData count.
 */
final class PlanOps {
    private PlanOps() {
    }

    static void register(Registry r) {
        r.op("getRepairplanCount", Answer.Form.J, PlanOps::getRepairplanCount);
    }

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
}
