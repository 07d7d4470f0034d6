/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the handler
 * /Views/Service/AuditService.ashx (form fields op and Data, JSON answers; contract 3.1).
 */
package eqserver;

import java.util.Map;

/**
 * GetAuditNum, getRepairNum. The app sends no user here (OkhttpManager adds no header or
 * cookie), so the sets are the unit's, not one user's.
 */
final class AuditService {
    private AuditService() {
    }

    /** Fault reports waiting for audit: Stutas 0 新故障, 1 审核中. */
    static final String AUDIT_SET = "a.Stutas IN (0, 1)";
    /** Open work orders (waiting for audit, waiting, in repair, waiting for verification). */
    static final String ORDER_SET = "a.Stutas IN (0, 1, 4, 5, 6)";

    static void register(Registry r) {
        r.auditOp("GetAuditNum", c -> Answer.ok("", c.db.count("SELECT COUNT(*) FROM EqBug a WHERE " + AUDIT_SET)));
        r.auditOp("getRepairNum", c -> Answer.ok("", c.db.count("SELECT COUNT(*) FROM EqBug a WHERE " + ORDER_SET)));
        r.auditOp("getRepairList", AuditService::getRepairList);
        r.auditOp("GetAuditList", AuditService::getAuditList);
        r.auditOp("AuditSubmit", AuditService::auditSubmit);
    }

    /**
     * Data = {"Ftype","rows","FStage","Page" (0-based)}: the reports waiting for audit, newest
     * first, rows a page; Data = the array of rows (EqBugOps.APPOINT_ROW keys).
     */
    static Answer getAuditList(Call c) throws Exception {
        Map<String, Object> d = Json.parseObject(c.str("Data"));
        int rows = Math.max(1, Db.toInt(Json.get(d, "rows"), 20));
        int page = Math.max(0, Db.toInt(Json.get(d, "Page"), 0));
        Sql q = EqBugOps.bugs("SELECT *").and(AUDIT_SET.replace("a.", "t.")).add(" ORDER BY t.id DESC")
                .page(page * rows, rows);
        return Answer.ok("", Db.pick(c.db.query(q), EqBugOps.APPOINT_ROW));
    }

    /**
     * Data = {"EqID","BugID","Ftype","eqbugmodel":{"RepairGroup","ActDesc","RepairMan","RepairManID"
     * ("1,2"),"ConfirmMan"}}: approves a report waiting for audit and appoints its repair men
     * (ConfirmTime now, Stutas 4 waiting for repair); RepairManID is kept as ",1,2,".
     */
    static Answer auditSubmit(Call c) throws Exception {
        Map<String, Object> d = Json.parseObject(c.str("Data"));
        Map<String, Object> m = Json.object(d, "eqbugmodel");
        int id = Db.toInt(Json.get(d, "BugID"), 0);
        Db.Row bug = c.db.one("SELECT id, Stutas FROM EqBug a WHERE id = ?", id);
        if (bug == null) {
            return Answer.fail("故障不存在");
        }
        if (c.db.count("SELECT COUNT(*) FROM EqBug a WHERE a.id = ? AND " + AUDIT_SET, id) == 0) {
            return Answer.fail("该故障已审核");
        }
        String ids = Json.str(m, "RepairManID").trim();
        if (Json.str(m, "RepairMan").trim().isEmpty() || ids.replace(",", "").isEmpty()) {
            return Answer.fail("请填写维修人员");
        }
        if (!ids.startsWith(",")) {
            ids = "," + ids;
        }
        if (!ids.endsWith(",")) {
            ids = ids + ",";
        }
        c.db.update("UPDATE EqBug SET RepairGroup = ?, ActDesc = ?, RepairMan = ?, RepairManID = ?, ConfirmMan = ?,"
                + " ConfirmTime = ?, Stutas = ? WHERE id = ?", Json.str(m, "RepairGroup"), Json.str(m, "ActDesc"),
                Json.str(m, "RepairMan"), ids, Json.str(m, "ConfirmMan"), Db.now(), EqBugOps.WAITING_REPAIR, id);
        return Answer.ok("提交成功", "");
    }

    /**
     * Data = {"Ftype","rows","FStage","Page" (0-based)}: the open work orders (ORDER_SET), newest
     * first, rows a page; Data = the array of rows (id, EqID, FindTime, LogTime, BugDesc, BugLev,
     * LogMan, BugSN, DepIndex, Gzlb, DepName, RepairGroup, FaultClassIndex, EqNameX, EqbhX, ggxhX,
     * Stutas, RepairMan; the X columns from the equipment when the order has none).
     */
    static Answer getRepairList(Call c) throws Exception {
        Map<String, Object> d = Json.parseObject(c.str("Data"));
        int rows = Math.max(1, Db.toInt(Json.get(d, "rows"), 20));
        int page = Math.max(0, Db.toInt(Json.get(d, "Page"), 0));
        return Answer.ok("", Json.rows(c.db.query(Sql.of("SELECT a.id, a.EqID, a.FindTime, a.LogTime, a.BugDesc,"
                + " a.BugLev, a.LogMan, a.BugSN, a.DepIndex, a.Gzlb, a.DepName, a.RepairGroup, a.FaultClassIndex,"
                + " COALESCE(a.EqNameX, b.EqName) AS EqNameX, COALESCE(a.EqbhX, b.Eqbh) AS EqbhX,"
                + " COALESCE(a.ggxhX, b.ggxh) AS ggxhX, a.Stutas, a.RepairMan FROM EqBug a LEFT JOIN Eq b ON b.id = a.EqID"
                + " WHERE " + ORDER_SET + " ORDER BY a.id DESC").page(page * rows, rows))));
    }
}
