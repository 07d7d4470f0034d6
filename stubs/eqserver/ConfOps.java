/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): master data and
 * configuration (contract 2.2, section 4).
 */
package eqserver;

/** getStrConf, getStrEqTypeTree, getStrDeptree, getStrFaultClass, Gt_Conf, Gt_FaultClass, getEqParamType. */
final class ConfOps {
    private ConfOps() {
    }

    static final String CONF = "SELECT id, GID, ItemID, ItemV, ord FROM Conf";
    static final String EQ_TYPES = "SELECT ID, name, lev, PID, ord, sindex, fullName FROM EqTypeTree";
    static final String DEPS = "SELECT ID, name, dwlevel, PID, dwOrder, py, dwIndex, fullName, Code FROM DepTree";
    static final String FAULT_CLASSES = "SELECT ID, name, lev, PID, ord, sindex, fullName, Code, py FROM FaultClass";

    static void register(Registry r) {
        r.op("getStrConf", Answer.Form.J, c -> table(c, CONF, " ORDER BY GID, ord, id"));
        r.op("getStrEqTypeTree", Answer.Form.J, c -> table(c, EQ_TYPES, " ORDER BY sindex, ID"));
        r.op("getStrDeptree", Answer.Form.J, c -> table(c, DEPS, " ORDER BY dwIndex, ID"));
        r.op("getStrFaultClass", Answer.Form.J, c -> table(c, FAULT_CLASSES, " ORDER BY sindex, ID"));
        r.op("Gt_Conf", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of("SELECT * FROM (" + CONF + ") t WHERE 1=1")
                .fragment(c.str("wherestr")).add(" ORDER BY ord, id"))));
        r.op("Gt_FaultClass", Answer.Form.R, c -> Answer.rows(Db.pick(c.db.query(Sql.of("SELECT * FROM ("
                + FAULT_CLASSES + ") t WHERE 1=1").fragment(c.str("wherestr")).add(" ORDER BY sindex, ID")),
                "ID", "name", "lev", "PID", "ord", "sindex", "fullName", "code", "py")));
        r.op("getEqParamType", Answer.Form.J, c -> Answer.ok("", Json.rows(c.db.query(
                "SELECT ID, name, lev, PID, ord, sindex, fullName, lineValues FROM EqParamType ORDER BY ord, ID"))));
    }

    /** wherestr: Data = the rows of select (+ wherestr) as a JSON array text. */
    private static Answer table(Call c, String select, String order) throws Exception {
        return Answer.ok("", Json.rows(c.db.query(Sql.of("SELECT * FROM (" + select + ") t WHERE 1=1")
                .fragment(c.str("wherestr")).add(order))));
    }
}
