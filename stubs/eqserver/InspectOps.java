/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): inspection plans
 * (contract 2.9).
 */
package eqserver;

import java.util.List;

/** getInspectPlanListMain, getInspectPlanListDetail. */
final class InspectOps {
    private InspectOps() {
    }

    /** Plan keys the app stores in tb_EqInspectPlan. */
    static final String[] PLAN = {"id", "Name", "DepID", "Places", "WorkGroup", "PrevDt", "NextDt", "EqCount", "Route",
            "Period", "PeriodUnit", "Degree", "Status", "ExpireDt", "FaultCount", "MissCount", "Actived", "PlanSN",
            "Creator", "CreateTime", "Revisor", "ReviseTime"};
    static final String[] DETAIL = {"id", "EQID", "ModelID", "PlanID", "Caption", "ord", "Eqbh", "EqName", "EqGGXH", "EqDep"};
    static final String[] ITEM = {"ItemID", "ModelID", "ItemName", "ItemLogMode", "ItemMax", "ItemMin", "SelItems",
            "PlanID", "ModelEdit", "DetailID", "Unit", "DefaulValue"};

    static void register(Registry r) {
        r.op("getInspectPlanListMain", Answer.Form.J, InspectOps::planListMain);
        r.op("getInspectPlanListDetail", Answer.Form.J, InspectOps::planListDetail);
    }

    /**
     * workName (the worker's display name): the active plans for this worker (WorkMen empty or
     * naming the worker), as an array of plan rows.
     */
    static Answer planListMain(Call c) throws Exception {
        List<Db.Row> rows = c.db.query("SELECT * FROM InspectPlan WHERE Actived = 1"
                        + " AND (COALESCE(WorkMen, '') = '' OR (',' + REPLACE(WorkMen, ' ', '') + ',') LIKE ?)"
                        + " ORDER BY NextDt, id",
                "%," + c.str("workName").trim() + ",%");
        return Answer.ok("", Json.rows(Db.pick(rows, PLAN)));
    }

    /** rec_id (plan id): {"tb_EqInspectPlanDetails": "[...]", "tb_EqInspectPlanDetailItems": "[...]"}. */
    static Answer planListDetail(Call c) throws Exception {
        int planId = c.integer("rec_id", 0);
        if (c.db.one("SELECT id FROM InspectPlan WHERE id = ?", planId) == null) {
            return Answer.fail("巡检计划不存在");
        }
        List<Db.Row> details = c.db.query("SELECT * FROM InspectPlanDetail WHERE PlanID = ? ORDER BY ord, id", planId);
        List<Db.Row> items = c.db.query("SELECT * FROM InspectPlanDetailItem WHERE PlanID = ? ORDER BY DetailID, ItemID", planId);
        return Answer.ok("", Json.map(
                "tb_EqInspectPlanDetails", Json.rows(Db.pick(details, DETAIL)),
                "tb_EqInspectPlanDetailItems", Json.rows(Db.pick(items, ITEM))));
    }
}
