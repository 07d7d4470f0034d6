/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): equipment, its pictures
 * and technical parameters (contract 2.3) and the equipment sync (getSynEqList, 2.2).
 */
package eqserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GtMaxId_Eq, GtEq_top, GtEq_ByID, Add_Eq, Update_Eq, Gt_EqPic, AddEqPic, Gt_EqParam,
 * AddEqParam, DelEqParam, UpdateEqParam, getSynEqList.
 */
final class EqOps {
    private EqOps() {
    }

    /** The columns getSynEqList sends (tb_Eq on the handset). */
    static final String[] SYN_COLUMNS = {"id", "EqName", "Eqbh", "ggxh", "sblb", "sblbMs", "sydwName", "azdd", "Eqzt",
            "gly", "sccs", "gys", "bz", "resS1", "resS2", "resS3", "resS4", "resS5", "resS6", "resS7", "resS8", "resS9",
            "resF", "resDt"};

    /** Add_Eq / Update_Eq answers: no right, duplicate code, no such equipment, unreadable data. */
    static final int NO_RIGHT = -1;
    static final int DUPLICATE_CODE = -3;
    static final int NO_SUCH_EQ = -4;
    static final int BAD_DATA = -5;

    static void register(Registry r) {
        r.op("GtMaxId_Eq", Answer.Form.I, EqOps::gtMaxId);
        r.op("GtEq_top", Answer.Form.R, EqOps::gtEqTop);
        r.op("GtEq_ByID", Answer.Form.O, c -> Answer.object(c.db.one("SELECT * FROM Eq WHERE id = ?", c.integer("id", 0))));
        r.op("Add_Eq", Answer.Form.I, c -> saveEq(c, false));
        r.op("Update_Eq", Answer.Form.I, c -> saveEq(c, true));
        r.op("Gt_EqPic", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of(
                "SELECT id, EqID, LinkFile FROM EqPic WHERE 1=1").fragment(c.str("wherestr")).add(" ORDER BY id"))));
        r.op("AddEqPic", Answer.Form.I, EqOps::addEqPic);
        r.op("Gt_EqParam", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of(
                "SELECT id, eqid, ParamName, ParamValue FROM EqParam WHERE 1=1").fragment(c.str("wherestr")).add(" ORDER BY id"))));
        r.op("AddEqParam", Answer.Form.J, EqOps::addEqParam);
        r.op("DelEqParam", Answer.Form.J, EqOps::delEqParam);
        r.op("UpdateEqParam", Answer.Form.J, EqOps::updateEqParam);
        r.op("getSynEqList", Answer.Form.J, EqOps::getSynEqList);
    }

    /** wherestr (" and ..."): max(id) of the equipment it keeps, -1 when none. */
    static Answer gtMaxId(Call c) throws Exception {
        Object max = c.db.scalar(Sql.of("SELECT MAX(id) FROM Eq WHERE 1=1").fragment(c.str("wherestr")));
        return Answer.integer(max == null ? -1 : Db.toInt(max, -1));
    }

    /** top, wherestr, id: the next top equipment rows with id greater than id, ascending. */
    static Answer gtEqTop(Call c) throws Exception {
        Sql q = Sql.of("SELECT * FROM (SELECT * FROM Eq WHERE 1=1").fragment(c.str("wherestr"))
                .add(") t WHERE t.id > ? ORDER BY t.id", c.integer("id", 0)).page(0, c.integer("top", 10));
        return Answer.rows(c.db.query(q));
    }

    /**
     * jsonstring = {"values":[...],"name":[...]} (parallel arrays; id "0" when adding), eqbh.
     * Returns the equipment id, or NO_RIGHT, DUPLICATE_CODE, NO_SUCH_EQ, BAD_DATA.
     */
    static Answer saveEq(Call c, boolean update) throws Exception {
        if (!c.user.addEqRight) {
            return Answer.integer(NO_RIGHT);
        }
        Map<String, Object> values = namedValues(c.str("jsonstring"));
        if (values == null) {
            return Answer.integer(BAD_DATA);
        }
        int id = update ? Db.toInt(Json.get(values, "id"), 0) : 0;
        values.keySet().removeIf(k -> k.equalsIgnoreCase("id") || k.equalsIgnoreCase("CreateTime"));
        String eqbh = c.str("eqbh").trim();
        if (eqbh.isEmpty()) {
            eqbh = Json.str(values, "Eqbh").trim();
        }
        if (update && c.db.one("SELECT id FROM Eq WHERE id = ?", id) == null) {
            return Answer.integer(NO_SUCH_EQ);
        }
        if (!eqbh.isEmpty() && c.db.count("SELECT COUNT(*) FROM Eq WHERE Eqbh = ? AND id <> ?", eqbh, id) > 0) {
            return Answer.integer(DUPLICATE_CODE);
        }
        if (update) {
            c.db.updateRow("Eq", "id", id, values);
            return Answer.integer(id);
        }
        values.put("CreateTime", Db.now());
        return Answer.integer(c.db.insert("Eq", values));
    }

    /** The {"values":[...],"name":[...]} form as name to value (null when unreadable). */
    static Map<String, Object> namedValues(String jsonstring) {
        try {
            Map<String, Object> o = Json.parseObject(jsonstring);
            List<Object> values = Json.array(o, "values");
            List<Object> names = Json.array(o, "name");
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                Object v = values.get(i);
                m.put(String.valueOf(names.get(i)), v == null ? null : Db.text(v));
            }
            return m;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Decodes the app's base64 (Android Base64.DEFAULT breaks lines); null when it is not base64. */
    static byte[] base64(String s) {
        try {
            return java.util.Base64.getMimeDecoder().decode(s == null ? "" : s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Folder of the equipment pictures. The app keeps a downloaded picture as its LinkFile in one
     * flat folder (EqPic2), so LinkFile is a bare file name and the file sits directly in EQImages/.
     */
    static final String EQ_PIC_FOLDER = "EQImages";

    /** base64string (JPEG), name, eqid: saved under EQImages/; returns the picture id, -1 on failure. */
    static Answer addEqPic(Call c) throws Exception {
        byte[] data = base64(c.str("base64string"));
        int eqid = c.integer("eqid", 0);
        if (data == null || data.length == 0 || c.db.one("SELECT id FROM Eq WHERE id = ?", eqid) == null) {
            return Answer.integer(-1);
        }
        String stored = c.files.save(EQ_PIC_FOLDER, c.str("name"), data);
        Map<String, Object> row = Json.map("EqID", eqid, "LinkFile", stored, "CreateTime", Db.now());
        return Answer.integer(c.db.insert("EqPic", row));
    }

    static Answer addEqParam(Call c) throws Exception {
        String name = c.str("ParamName").trim();
        if (name.isEmpty()) {
            return Answer.fail("参数名称不能为空");
        }
        long id = c.db.insert("EqParam", Json.map("eqid", c.integer("eqid", 0), "ParamName", name,
                "ParamValue", c.str("ParamValue")));
        return Answer.ok("添加成功", id);
    }

    static Answer delEqParam(Call c) throws Exception {
        int n = c.db.update("DELETE FROM EqParam WHERE id = ?", c.integer("id", 0));
        return n > 0 ? Answer.ok("删除成功", "") : Answer.fail("参数不存在");
    }

    static Answer updateEqParam(Call c) throws Exception {
        String name = c.str("ParamName").trim();
        if (name.isEmpty()) {
            return Answer.fail("参数名称不能为空");
        }
        int n = c.db.update("UPDATE EqParam SET ParamName = ?, ParamValue = ? WHERE id = ?", name,
                c.str("ParamValue"), c.integer("id", 0));
        return n > 0 ? Answer.ok("修改成功", "") : Answer.fail("参数不存在");
    }

    /**
     * count, id (last id, "0" first): Data = {"lastId", "eqCount" (all equipment), "eqUsedCount"
     * (equipment with id up to the id asked from = rows already delivered), "eqList" (the next
     * count rows after id)}. The counts become equal only on the call after the last rows, which
     * the app drops.
     */
    static Answer getSynEqList(Call c) throws Exception {
        int count = Math.max(1, c.integer("count", 500));
        int after = c.integer("id", 0);
        long total = c.db.count("SELECT COUNT(*) FROM Eq");
        long used = c.db.count("SELECT COUNT(*) FROM Eq WHERE id <= ?", after);
        List<Db.Row> rows = c.db.query(Sql.of("SELECT * FROM Eq WHERE id > ? ORDER BY id", after).page(0, count));
        List<Db.Row> page = new ArrayList<>();
        for (Db.Row r : rows) {
            page.add(r.pick(SYN_COLUMNS));
        }
        String lastId = rows.isEmpty() ? String.valueOf(after) : rows.get(rows.size() - 1).str("id");
        return Answer.ok("", Json.map("lastId", lastId, "eqCount", total, "eqUsedCount", used, "eqList", Json.rows(page)));
    }
}
