/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): asset check (stock-take)
 * plans, their equipment and the results checked on the handset (contract 2.10).
 */
package eqserver;

import java.util.List;
import java.util.Map;

/** GetEqCheckPlan, GetEqCheckPlanDetails, AddCheckPlanItem. */
final class CheckOps {
    private CheckOps() {
    }

    /** The fields a plan may have checked: Eq_<field> is a flag on a plan, a found value on a detail. */
    static final String[] FIELDS = {"sydwName", "Eqzt", "azdd", "gly", "gys", "sccs", "zcyz", "zj_jz", "resS1",
            "resS2", "resS3", "resS4", "resS5", "resS6", "resS7", "resS8", "resS9", "resS10", "resF", "resDt"};

    static void register(Registry r) {
        r.op("GetEqCheckPlan", Answer.Form.J, CheckOps::getEqCheckPlan);
        r.op("GetEqCheckPlanDetails", Answer.Form.J, CheckOps::getEqCheckPlanDetails);
        r.op("AddCheckPlanItem", Answer.Form.J, CheckOps::addCheckPlanItem);
    }

    /** pages (0-based), rows, wherestr (" and CheckName like ..."): the plans of that page, newest first. */
    static Answer getEqCheckPlan(Call c) throws Exception {
        int rows = Math.max(1, c.integer("rows", 10));
        Sql q = Sql.of("SELECT * FROM CheckPlan WHERE 1=1").fragment(c.str("wherestr"))
                .add(" ORDER BY PlanTime DESC, id DESC").page(c.integer("pages", 0) * rows, rows);
        return Answer.ok("", c.db.query(q));
    }

    /** A detail with its equipment's original values beside the values found (Eq_*). */
    static String detailRows() {
        StringBuilder sb = new StringBuilder("SELECT d.ID, d.PlanID, d.EqID, e.Eqbh, e.EqName, e.ggxh, d.Status,"
                + " d.Change, d.CheckUser, d.CheckTime, d.LastTime, d.Remarks");
        for (String f : FIELDS) {
            sb.append(", e.").append(f).append(", d.Eq_").append(f);
        }
        return sb.append(" FROM CheckPlanDetail d LEFT JOIN Eq e ON e.id = d.EqID").toString();
    }

    /**
     * planId, rows, id (the last detail ID shown, 0 first), status (0 unchecked, else checked),
     * isChange (-1 any, else 0/1), eqbh (a scanned code: that equipment of the plan whatever its
     * status), sqlstr (" and EqName like ..."): the next details by ID.
     */
    static Answer getEqCheckPlanDetails(Call c) throws Exception {
        String eqbh = c.str("eqbh").trim();
        Sql q = Sql.of("SELECT * FROM (" + detailRows() + ") t WHERE t.PlanID = ? AND t.ID > ?",
                c.integer("planId", 0), c.integer("id", 0));
        if (!eqbh.isEmpty()) {
            q.and("t.Eqbh = ?", eqbh);
        } else if (c.integer("status", 0) == 0) {
            q.and("t.Status = 0");
        } else {
            q.and("t.Status <> 0");
        }
        int isChange = c.integer("isChange", -1);
        if (isChange >= 0) {
            q.and("t.Change = ?", isChange != 0);
        }
        q.fragment(c.str("sqlstr")).add(" ORDER BY t.ID").page(0, Math.max(1, c.integer("rows", 10)));
        List<Db.Row> rows = c.db.query(q);
        if (!eqbh.isEmpty() && rows.isEmpty()) {
            return Answer.fail("本盘点计划中没有编码为“" + eqbh + "”的设备");
        }
        return Answer.ok("", rows);
    }

    /**
     * planId, planDetailId, jsonstr = {"Remarks": ..., "Eq_<field>": ... (the fields checked),
     * "Change": bool}: the detail is checked now by the user; the plan's Surplus counts it the
     * first time.
     */
    static Answer addCheckPlanItem(Call c) throws Exception {
        int planId = c.integer("planId", 0);
        int detailId = c.integer("planDetailId", 0);
        Db.Row detail = c.db.one("SELECT * FROM CheckPlanDetail WHERE ID = ? AND PlanID = ?", detailId, planId);
        if (detail == null) {
            return Answer.fail("盘点明细不存在");
        }
        Map<String, Object> json;
        try {
            json = Json.parseObject(c.str("jsonstr"));
        } catch (IllegalArgumentException e) {
            return Answer.fail("盘点数据格式错误");
        }
        Map<String, Object> values = Json.map("Status", 1, "CheckTime", Db.now(), "CheckUser", c.user.name(),
                "LastTime", detail.get("CheckTime"), "Change", Db.toBool(Json.get(json, "Change")),
                "Remarks", Json.str(json, "Remarks"));
        for (String f : FIELDS) {
            Object v = Json.get(json, "Eq_" + f);
            if (v != null) {
                values.put("Eq_" + f, Db.text(v));
            }
        }
        c.db.updateRow("CheckPlanDetail", "ID", detailId, values);
        if (detail.integer("Status", 0) == 0) {
            c.db.update("UPDATE CheckPlan SET Surplus = CASE WHEN Surplus > 0 THEN Surplus - 1 ELSE 0 END,"
                    + " Status = 1 WHERE id = ?", planId);
        }
        return Answer.ok("盘点成功", "");
    }
}
