/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the history tabs of one
 * equipment record (its repairs, its upkeep and the parts used on it; contract 2.6 and 2.8).
 */
package eqserver;

import java.util.List;

/** getHistoryRepair, GetUpKeepList, getHistoryEqPartsList. */
final class EqHistoryOps {
    private EqHistoryOps() {
    }

    static final String[] REPAIR_KEYS = {"id", "wxdh", "sqr", "sxsj", "wxtimeEnd", "wxjb", "RepairGroup", "RepairMans",
            "wxyy", "wtyy", "wxfy"};
    static final String[] UPKEEP_KEYS = {"id", "wxdh", "WxTimeEnd", "wxjb", "RepairGroup", "RepairMans", "wxyy", "wtyy",
            "wxfy"};
    static final String[] PARTS_KEYS = {"id", "pjName", "wxdh", "WxTimeBegin", "sl", "pjxh", "typename", "ghzq", "pjdw"};

    static void register(Registry r) {
        r.op("getHistoryRepair", Answer.Form.J, EqHistoryOps::getHistoryRepair);
        r.op("GetUpKeepList", Answer.Form.J, EqHistoryOps::getUpKeepList);
        r.op("getHistoryEqPartsList", Answer.Form.J, EqHistoryOps::getHistoryEqPartsList);
    }

    /** id ("0" first, else the last id shown), count, eqid: the equipment's repairs, newest first; Data "" when none. */
    static Answer getHistoryRepair(Call c) throws Exception {
        Sql q = Sql.of("SELECT * FROM Repair WHERE EqID = ?", c.integer("eqid", 0));
        int before = c.integer("id", 0);
        if (before > 0) {
            q.and("id < ?", before);
        }
        List<Db.Row> rows = c.db.query(q.add(" ORDER BY id DESC").page(0, c.integer("count", 100)));
        return Answer.ok("", rows.isEmpty() ? "" : Json.rows(Db.pick(rows, REPAIR_KEYS)));
    }

    /** id (0 first, else the last id shown), top, eqid, wherestr: the equipment's upkeep records, newest first; Data "" when none. */
    static Answer getUpKeepList(Call c) throws Exception {
        Sql q = Sql.of("SELECT * FROM UpKeep WHERE EqID = ?", c.integer("eqid", 0)).fragment(c.str("wherestr"));
        int before = c.integer("id", 0);
        if (before > 0) {
            q.and("id < ?", before);
        }
        List<Db.Row> rows = c.db.query(q.add(" ORDER BY id DESC").page(0, c.integer("top", 100)));
        return Answer.ok("", rows.isEmpty() ? "" : Json.rows(Db.pick(rows, UPKEEP_KEYS)));
    }

    /**
     * eqid: the parts used on the equipment by its repairs and its upkeep, newest first:
     * Data = {"ds": rows}, "" when none.
     */
    static Answer getHistoryEqPartsList(Call c) throws Exception {
        int eqid = c.integer("eqid", 0);
        List<Db.Row> rows = c.db.query("SELECT * FROM ("
                + "SELECT p.id, h.HPMC AS pjName, r.wxdh, r.wxbeginTime AS WxTimeBegin, p.sl, h.GGXH AS pjxh,"
                + " h.LBS AS typename, h.ghzq, h.JLDW AS pjdw FROM RepairParts p JOIN Repair r ON r.id = p.repairId"
                + " LEFT JOIN HP h ON h.id = p.pjid WHERE r.EqID = ?"
                + " UNION ALL SELECT p.id, h.HPMC, u.wxdh, u.WxTimeBegin, p.sl, h.GGXH, h.LBS, h.ghzq, h.JLDW"
                + " FROM UpkeepParts p JOIN UpKeep u ON u.id = p.upkeepId LEFT JOIN HP h ON h.id = p.pjid"
                + " WHERE u.EqID = ?) t ORDER BY t.WxTimeBegin DESC, t.id DESC", eqid, eqid);
        if (rows.isEmpty()) {
            return Answer.ok("", "");
        }
        return Answer.ok("", Json.map("ds", Json.rows(Db.pick(rows, PARTS_KEYS))));
    }
}
