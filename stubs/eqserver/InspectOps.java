/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): inspection plans and the
 * records and pictures uploaded from them (contract 2.9).
 */
package eqserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** getInspectPlanListMain, getInspectPlanListDetail, AddInspectRecord, AddInspectPic. */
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
        r.op("AddInspectRecord", Answer.Form.I, InspectOps::addInspectRecord);
        r.op("AddInspectPic", Answer.Form.I, InspectOps::addInspectPic);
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

    /**
     * jsonstring = {"tb_EqInspectRecord": {...}, "tb_EqInspectRecordDetails": [...],
     * "tb_EqInspectRecordDetailItems": [...]}: the record, its details (the handset's detail id
     * mapped to the stored one) and their items. Returns the new record id, -1 when the text holds
     * no record.
     */
    static Answer addInspectRecord(Call c) throws Exception {
        Map<String, Object> json;
        try {
            json = Json.parseObject(c.str("jsonstring"));
        } catch (IllegalArgumentException e) {
            return Answer.integer(-1);
        }
        Map<String, Object> record = Json.object(json, "tb_EqInspectRecord");
        if (record == null) {
            return Answer.integer(-1);
        }
        Map<String, Object> head = new LinkedHashMap<>(record);
        head.keySet().removeIf(k -> k.equalsIgnoreCase("id"));
        head.put("UploadUserID", c.user.id);
        head.put("UploadTime", Db.now());
        long recordId = c.db.insert("InspectRecord", head);
        Map<String, Long> detailIds = new HashMap<>();
        for (Object o : Json.array(json, "tb_EqInspectRecordDetails")) {
            if (!(o instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> detail = new LinkedHashMap<>((Map<String, Object>) o);
            String localId = Json.str(detail, "id");
            detail.keySet().removeIf(k -> k.equalsIgnoreCase("id") || k.equalsIgnoreCase("RecordID"));
            detail.put("RecordID", recordId);
            detailIds.put(localId, c.db.insert("InspectRecordDetail", detail));
        }
        for (Object o : Json.array(json, "tb_EqInspectRecordDetailItems")) {
            if (!(o instanceof Map)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
            Long detailId = detailIds.get(Json.str(item, "DetailID"));
            item.keySet().removeIf(k -> k.equalsIgnoreCase("ItemID") || k.equalsIgnoreCase("RecordID")
                    || k.equalsIgnoreCase("DetailID"));
            item.put("RecordID", recordId);
            item.put("DetailID", detailId);
            c.db.insert("InspectRecordDetailItem", item);
        }
        return Answer.integer(recordId);
    }

    /**
     * base64string (JPEG), name, eqid, CreateTime, recordID (the stored record's id): saved under
     * EQImages/InspectImg/; returns the picture id, -1 when the picture or the record is missing.
     */
    static Answer addInspectPic(Call c) throws Exception {
        byte[] data = EqOps.base64(c.str("base64string"));
        int recordId = c.integer("recordID", 0);
        if (data == null || data.length == 0
                || c.db.one("SELECT id FROM InspectRecord WHERE id = ?", recordId) == null) {
            return Answer.integer(-1);
        }
        String stored = c.files.save(Files.INSPECT_PICS, c.str("name"), data);
        Map<String, Object> row = Json.map("RecordID", recordId, "EqID", c.str("eqid"),
                "CreateTime", c.str("CreateTime"), "LinkFile", "InspectImg/" + stored);
        return Answer.integer(c.db.insert("InspectRecordPic", row));
    }
}
