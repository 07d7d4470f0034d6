/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the handler
 * /Views/Service/AuditService.ashx (form fields op and Data, JSON answers; contract 3.1).
 */
package eqserver;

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
    }
}
