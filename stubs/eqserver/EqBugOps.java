/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): fault reports (EqBug), their
 * pictures and voice notes, dispatch (appoint) and the verification of finished repairs
 * (contract 2.5 and 2.7).
 */
package eqserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AddEqBug_new, AddImage, Gt_EqBugImg, GetImage, getEqBugAudio, Gt_MyEqBug_new,
 * Gt_MyEqBug_Details, getAppointRepairList, AppointRepairMan, AddVerify, getVerifyList.
 */
final class EqBugOps {
    private EqBugOps() {
    }

    /** AddImage answers: the report was audited already, is gone, or in a state that takes no pictures. */
    static final int AUDITED = -101;
    static final int DELETED = -102;
    static final int BAD_STATE = -103;

    /** Stutas of a finished repair waiting for verification, and of a verified one. */
    static final int WAITING_VERIFY = 6;
    static final int VERIFIED = 7;
    /** Stutas of an order waiting for its repair men. */
    static final int WAITING_REPAIR = 4;

    /** The keys of Gt_MyEqBug_new rows. */
    static final String[] MY_ROW = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
            "DepIndex", "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqName", "Eqbh", "ggxh", "Stutas"};
    /** The keys of the Gt_MyEqBug_Details row. */
    static final String[] DETAIL_ROW = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
            "DepIndex", "Gzlb", "sydwName", "DepName", "RepairGroup", "FaultClassIndex", "EqName", "Eqbh", "ggxh",
            "Stutas", "ActDesc", "ConfirmTime", "ConfirmMan", "Operator", "OperatorTel", "EqStatus", "EqPlace",
            "RepairMan", "RepairManID"};
    /** The keys of getAppointRepairList rows (and of AuditService GetAuditList rows). */
    static final String[] APPOINT_ROW = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
            "DepIndex", "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqNameX", "EqbhX", "ggxhX", "Stutas",
            "RepairMan"};
    /** The keys of getVerifyList rows. */
    static final String[] VERIFY_ROW = {"id", "EqID", "FindTime", "BugDesc", "BugLev", "BugSN", "EqName", "Eqbh",
            "ggxh", "Stutas", "RepairMan", "RepairMans"};

    static void register(Registry r) {
        r.op("AddEqBug_new", Answer.Form.J, EqBugOps::addEqBug);
        r.op("AddImage", Answer.Form.I, EqBugOps::addImage);
        r.op("Gt_EqBugImg", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of("SELECT * FROM (SELECT id, EqId AS Eqid,"
                + " eqBugId, RepairId, repairName, imagePath, FilePath FROM RepairImage) t WHERE 1=1")
                .fragment(c.str("wherestr")).add(" ORDER BY id"))));
        r.op("GetImage", Answer.Form.S, EqBugOps::getImage);
        r.op("getEqBugAudio", Answer.Form.J, c -> Answer.ok("", Json.rows(c.db.query(
                "SELECT id, EqId, eqBugId, AudioName FROM RepairAudio WHERE eqBugId = ? ORDER BY id DESC",
                c.integer("eqbugID", 0)))));
        r.op("Gt_MyEqBug_new", Answer.Form.J, EqBugOps::myEqBugs);
        r.op("Gt_MyEqBug_Details", Answer.Form.J, c -> Answer.ok("", okDs(Db.pick(c.db.query(
                bugs("SELECT *").and("t.id = ?", c.integer("eqbugId", 0))), DETAIL_ROW))));
        r.op("getAppointRepairList", Answer.Form.J, EqBugOps::appointList);
        r.op("AppointRepairMan", Answer.Form.J, EqBugOps::appoint);
        r.op("AddVerify", Answer.Form.J, EqBugOps::addVerify);
        r.op("getVerifyList", Answer.Form.J, EqBugOps::verifyList);
    }

    /**
     * The fault reports (EqBug a) with the equipment's columns (the snapshot on the report when the
     * equipment is gone) and the workers of the report's latest repair, as a derived table t with
     * unqualified column names, so the app's fragments apply.
     */
    static Sql bugs(String select) {
        return Sql.of(select + " FROM (SELECT a.*, COALESCE(b.EqName, a.EqNameX) AS EqName,"
                + " COALESCE(b.Eqbh, a.EqbhX) AS Eqbh, COALESCE(b.ggxh, a.ggxhX) AS ggxh, b.sydwName, r.RepairMans"
                + " FROM EqBug a LEFT JOIN Eq b ON b.id = a.EqID"
                + " LEFT JOIN Repair r ON r.id = (SELECT MAX(x.id) FROM Repair x WHERE x.eqbugid = a.id)) t WHERE 1=1");
    }

    /** {"ok":"true","ds":"[rows]"}. */
    static Object okDs(List<? extends Map<String, Object>> rows) {
        return Json.map("ok", "true", "ds", Json.rows(rows));
    }

    /** Appends "AND t.id < id" when id > 0, newest first, top rows. */
    private static Sql pageDesc(Sql q, int id, int top) {
        if (id > 0) {
            q.and("t.id < ?", id);
        }
        return q.add(" ORDER BY t.id DESC").page(0, top);
    }

    /**
     * jsonstring = {"values":[...],"name":[...]}: a new report of the header user (Stutas 0, a
     * BugSN yyMM + 4 digits, the equipment's name, code and model when not sent). Data = its id.
     */
    static Answer addEqBug(Call c) throws Exception {
        Map<String, Object> values = EqOps.namedValues(c.str("jsonstring"));
        if (values == null) {
            return Answer.fail("数据格式错误");
        }
        Db.Row eq = c.db.one("SELECT * FROM Eq WHERE id = ?", Db.toInt(Json.get(values, "EqID"), 0));
        if (eq == null) {
            return Answer.fail("设备不存在");
        }
        values.keySet().removeIf(k -> k.equalsIgnoreCase("id") || k.equalsIgnoreCase("Stutas")
                || k.equalsIgnoreCase("BugSN") || k.equalsIgnoreCase("LogManID"));
        String[][] snapshot = {{"EqNameX", "EqName"}, {"EqbhX", "Eqbh"}, {"ggxhX", "ggxh"}};
        for (String[] s : snapshot) {
            if (Json.str(values, s[0]).trim().isEmpty()) {
                values.put(s[0], eq.str(s[1]));
            }
        }
        if (Db.time(Json.str(values, "LogTime")) == null) {
            values.put("LogTime", Db.now());
        }
        values.put("Stutas", 0);
        values.put("LogManID", c.user.id);
        values.put("BugSN", nextBugSN(c.db));
        long id = c.db.insert("EqBug", values);
        return Answer.ok("提交成功", id);
    }

    /** yyMM followed by this month's next 4-digit number. */
    static String nextBugSN(Db.Tx db) throws Exception {
        String prefix = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM"));
        Object max = db.scalar("SELECT MAX(BugSN) FROM EqBug WHERE BugSN LIKE ?", prefix + "____");
        int n = max == null ? 0 : Db.toInt(max.toString().substring(4), 0);
        return prefix + String.format("%04d", n + 1);
    }

    /**
     * base64string (JPEG), name (the handset's file name), eqid, eqbugid: saved under
     * EQImages/EQrepairImg/, recorded in RepairImage; the picture id, or DELETED (no such report),
     * AUDITED (past audit), BAD_STATE (unreadable picture).
     */
    static Answer addImage(Call c) throws Exception {
        Db.Row bug = c.db.one("SELECT id, Stutas FROM EqBug WHERE id = ?", c.integer("eqbugid", 0));
        if (bug == null) {
            return Answer.integer(DELETED);
        }
        if (bug.integer("Stutas", 0) > 1) {
            return Answer.integer(AUDITED);
        }
        byte[] data = EqOps.base64(c.str("base64string"));
        if (data == null || data.length == 0) {
            return Answer.integer(BAD_STATE);
        }
        String stored = c.files.save(Files.REPAIR_PICS, c.str("name"), data);
        return Answer.integer(c.db.insert("RepairImage", Json.map("EqId", c.integer("eqid", 0),
                "eqBugId", bug.integer("id", 0), "repairName", stored, "imagePath", stored, "FilePath", stored)));
    }

    /** imgpath (a stored fault picture's name): its base64, "-3" when there is none. */
    static Answer getImage(Call c) throws Exception {
        java.io.File f = c.files.file(Files.REPAIR_PICS, c.str("imgpath"));
        if (f == null) {
            return Answer.text("-3");
        }
        return Answer.text(java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(f.toPath())));
    }

    /** id (last id, 0 first), top, wherestr: the reports of the header user, newest first. */
    static Answer myEqBugs(Call c) throws Exception {
        Sql q = bugs("SELECT *").and("t.LogManID = ?", c.user.id).fragment(c.str("wherestr"));
        return Answer.ok("", okDs(Db.pick(c.db.query(pageDesc(q, c.integer("id", 0), c.integer("top", 10))), MY_ROW)));
    }

    /**
     * top, id, wherestr (" and EqNameX like ..."): the reports waiting for their repair men (new,
     * in audit or waiting, nobody appointed), newest first. Only for a user who may dispatch.
     */
    static Answer appointList(Call c) throws Exception {
        if (!c.user.appointRight) {
            return Answer.fail("没有派工权限");
        }
        Sql q = bugs("SELECT *").and("t.Stutas IN (0, 1, 4)").and("COALESCE(t.RepairManID, '') IN ('', ',')")
                .fragment(c.str("wherestr"));
        return Answer.ok("", okDs(Db.pick(c.db.query(pageDesc(q, c.integer("id", 0), c.integer("top", 10))),
                APPOINT_ROW)));
    }

    /** EqBugIDs ("3,7"), names ("张三,李四"), userIds (",12,15,"): appoints them to each report (Stutas 4). */
    static Answer appoint(Call c) throws Exception {
        if (!c.user.appointRight) {
            return Answer.fail("没有派工权限");
        }
        String names = c.str("names").trim();
        String ids = c.str("userIds").trim();
        if (names.isEmpty() || ids.replace(",", "").isEmpty()) {
            return Answer.fail("请选择维修人员");
        }
        List<Integer> bugs = new ArrayList<>();
        for (String s : c.str("EqBugIDs").split(",")) {
            int id = Db.toInt(s, 0);
            if (id > 0) {
                bugs.add(id);
            }
        }
        if (bugs.isEmpty()) {
            return Answer.fail("请选择要派工的维修单");
        }
        for (int id : bugs) {
            if (c.db.one("SELECT id FROM EqBug WHERE id = ?", id) == null) {
                return Answer.fail("维修单不存在");
            }
        }
        for (int id : bugs) {
            c.db.update("UPDATE EqBug SET RepairMan = ?, RepairManID = ?, Stutas = ? WHERE id = ?", names, ids,
                    WAITING_REPAIR, id);
        }
        return Answer.ok("派工成功", "");
    }

    /**
     * EqBugID, isOk, isBack, rankmark (stars), bz (opinion), reason (bad-review reason): verifies a
     * finished repair (Stutas 6): accepted or not sent back ends it (7), sent back waits for
     * repair again (4).
     */
    static Answer addVerify(Call c) throws Exception {
        int id = c.integer("EqBugID", 0);
        Db.Row bug = c.db.one("SELECT id, Stutas FROM EqBug WHERE id = ?", id);
        if (bug == null) {
            return Answer.fail("维修单不存在");
        }
        if (bug.integer("Stutas", 0) != WAITING_VERIFY) {
            return Answer.fail("该维修单不在待验收状态");
        }
        int rank = c.integer("rankmark", 0);
        int status = !c.bool("isOk") && c.bool("isBack") ? WAITING_REPAIR : VERIFIED;
        c.db.update("UPDATE EqBug SET RankMark = ?, PoorRating = ?, VerifyOpinion = ?, VerifyMan = ?,"
                + " VerifyTime = ?, Stutas = ? WHERE id = ?", String.valueOf(rank), c.str("reason"), c.str("bz"),
                c.user.name(), Db.now(), status, id);
        return Answer.ok(status == VERIFIED ? "验收成功" : "已退回重修", "");
    }

    /** top, wherestr, id (last id, 0 first): the header user's reports whose repair waits for verification. */
    static Answer verifyList(Call c) throws Exception {
        Sql q = bugs("SELECT *").and("t.Stutas = ?", WAITING_VERIFY).and("t.LogManID = ?", c.user.id)
                .fragment(c.str("wherestr"));
        return Answer.ok("", okDs(Db.pick(c.db.query(pageDesc(q, c.integer("id", 0), c.integer("top", 20))),
                VERIFY_ROW)));
    }
}
