/*
 * Checks the master-data sync through the local tables and the summary dialog that ends each sync.
 * rows() counts a local table through the app's own select helper, serverRows() counts a table on
 * the test server, and awaitSummary() waits for the summary. The tests cover the first login, a
 * second login to the same server, a sync by hand with more equipment than one page holds, a sync
 * with the server stopped, and the warning before unsent inspection records are dropped.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.SynDataActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J5 and J6: the master-data sync at the first login on a server, and the sync by hand from the
 * Mine tab (configuration, trees, paged equipment list, inspection plans) into the local tables.
 */
public class SyncTest extends AppTest {

    private static int rows(Context c, String table, String where) {
        List<Map<String, Object>> l = new DataBaseMethod(c).select_tb(new String[]{"count(*)"}, where, table);
        // count(*) yields a single row. Its value is read through its string form, so whatever
        // number type the helper returns still parses.
        return Integer.parseInt(String.valueOf(l.get(0).get("count(*)")));
    }

    private long serverRows(String table) throws Exception {
        // The count is aliased n so the row can be read by that name.
        return Long.parseLong(String.valueOf(server.db().query("SELECT COUNT(*) AS n FROM " + table).get(0).get("n")));
    }

    /** Waits for the summary dialog that ends a sync and returns its text. */
    private static String awaitSummary(String start) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog must be showing and its message must start with the given text, so an
            // earlier dialog such as the login progress does not end the wait.
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith(start);
        });
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void firstLoginOnAServerSyncsItsMasterDataOnlyOnce() throws Exception {
        NewMainActivity main = login("admin", "admin");
        // The parameter count is taken from the server rather than fixed, so the expected summary
        // follows the seed data.
        assertEquals("设备类别更新：6条\n部门信息更新：4条\n参数信息更新：" + serverRows("Conf") + "条\n故障类别更新：7条",
                awaitSummary("设备类别更新"));
        // The first sync records this server's address as the previous URL.
        assertEquals("http://" + server.address(), MyAppShared.getPreWebURL(main));
        assertEquals(6, rows(main, "tb_EqTypeTree", ""));
        assertEquals(4, rows(main, "tb_DepTree", ""));
        assertEquals(7, rows(main, "tb_FaultClass", ""));
        assertEquals(4, rows(main, "tb_Conf", " where GID='使用状况'"));

        // The same server again: no second sync.
        server.db().execute("INSERT INTO EqTypeTree (PID, name, lev, ord, sindex, fullName) VALUES (1, '磨床', 2, 3, '0103', '机械设备/磨床')");
        NewMainActivity again = login("admin", "admin");
        await(() -> true);
        // The latest dialog is still the login progress, so no summary was shown.
        assertEquals("登录中...", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(6, rows(again, "tb_EqTypeTree", ""));
    }

    @Test
    public void syncByHandFetchesEquipmentPageByPageAndTheInspectionPlans() throws Exception {
        // 503 pieces of equipment: more than one page of 500.
        server.db().execute("INSERT INTO Eq (EqName, Eqbh, Eqzt) SELECT '备用泵', CONCAT('EQ-B', X), '闲置' FROM SYSTEM_RANGE(1, 500)");
        NewMainActivity main = login("admin", "admin");
        awaitSummary("设备类别更新");
        click(main, R.id.bt_syndata);
        SynDataActivity syn = next(main, SynDataActivity.class);
        click(syn, R.id.gx);

        // A sync by hand reports the inspection plans first and the equipment and picture counts
        // last.
        assertEquals("巡检计划：1条\n设备类别更新：6条\n部门信息更新：4条\n参数信息更新：" + serverRows("Conf")
                + "条\n故障类别更新：7条\n设备信息更新：503条\n设备图片更新：0条", awaitSummary("巡检计划"));
        assertEquals(503, rows(syn, "tb_Eq", ""));
        assertEquals(1, rows(syn, "tb_Eq", " where Eqbh='EQ-0001' and EqName='普通车床' and ggxh='CA6140'"));
        assertEquals(1, rows(syn, "tb_EqInspectPlan", " where id=1 and Name='机修车间日常点检'"));
        assertEquals(2, rows(syn, "tb_EqInspectPlanDetails", " where PlanID=1"));
        assertEquals(6, rows(syn, "tb_EqInspectPlanDetailItems", " where PlanID=1"));
    }

    /** With the server gone, a sync by hand still ends with its summary (the equipment pass gives up). */
    @Test
    public void syncByHandEndsWhenTheServerIsGone() {
        NewMainActivity main = login("admin", "admin");
        awaitSummary("设备类别更新");
        click(main, R.id.bt_syndata);
        SynDataActivity syn = next(main, SynDataActivity.class);
        // Stopped after the sync screen opens but before the sync starts, so every pass fails and
        // each count in the summary is 0.
        server.stop();
        click(syn, R.id.gx);
        assertEquals("巡检计划：0条\n设备类别更新：0条\n部门信息更新：0条\n参数信息更新：0条\n故障类别更新：0条\n设备信息更新：0条"
                + "\n设备图片更新：0条", awaitSummary("巡检计划"));
    }

    @Test
    public void unsentInspectionRecordsAreOnlyDroppedAfterTheWarning() {
        NewMainActivity main = login("admin", "admin");
        awaitSummary("设备类别更新");
        DataBaseMethod dm = new DataBaseMethod(main);
        // The record is stored with UploadStatus -1 and one detail item, which is what the warning
        // is about.
        dm.Insert_into("tb_EqInspectRecord", new String[]{"id", "Name", "PlanID", "UploadStatus"},
                new String[]{"1", "机修车间日常点检", "1", "-1"});
        dm.Insert_into("tb_EqInspectRecordDetailItems", new String[]{"ItemName", "ItemTextValue", "RecordID"},
                new String[]{"外观清洁", "正常", "1"});
        click(main, R.id.bt_syndata);
        SynDataActivity syn = next(main, SynDataActivity.class);

        click(syn, R.id.gx);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有点巡检记录数据未上传！同步后未上传的记录将被删除，是否仍要同步？", String.valueOf(shadowOf(warning).getMessage()));
        // Pressing the positive button starts no sync, so the record stays.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals(1, rows(syn, "tb_EqInspectRecord", ""));

        click(syn, R.id.gx);
        // The negative button goes ahead: the sync runs, empties both record tables and loads the
        // plan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitSummary("巡检计划：1条");
        assertEquals(0, rows(syn, "tb_EqInspectRecord", ""));
        assertEquals(0, rows(syn, "tb_EqInspectRecordDetailItems", ""));
        assertEquals(1, rows(syn, "tb_EqInspectPlan", ""));
    }
}
