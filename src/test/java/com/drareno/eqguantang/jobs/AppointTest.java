/*
 * Dispatches fault reports to repair men from the appoint list on the Eq tab. Reports are seeded
 * straight into the server's EqBug table with AuditTest.newReport. Results are read back from the
 * same table: the assigned names, the id list and the status. openList logs in, waits until the
 * user's rights have loaded, opens the list and waits for n loaded rows; confirm presses the
 * positive button of the latest alert. One test appoints two reports at once, one appoints from a
 * single report's page with its photos, and one checks the refusal when nothing is chosen.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AppointActivity;
import com.drareno.eqguantang.activity.AppointRepairListActivity;
import com.drareno.eqguantang.activity.MyEqBug_upload_Img;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.application.MyApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;
import eqserver.Files;

/** J16: appoint repair men to fault reports (Eq tab, 预约/指派). */
public class AppointTest extends AppTest {

    /** Opens the appoint list from the Eq tab once the user's rights are known; waits for n rows. */
    AppointRepairListActivity openList(int n) {
        NewMainActivity main = login("admin", "admin");
        TextView count = main.findViewById(R.id.tv_eqcount);
        await(() -> !count.getText().toString().equals("总共0台设备")); // the user's rights came with it
        click(main, R.id.bt_appoint);
        AppointRepairListActivity list = next(main, AppointRepairListActivity.class);
        ListView lv = list.findViewById(R.id.list);
        // The footer disappearing marks the end of loading; the equality check after it then
        // confirms the exact count rather than only a lower bound.
        await(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() >= n); // loaded
        assertEquals(n, lv.getAdapter().getCount());
        return list;
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void appointsTwoReportsAtOnce() throws Exception {
        int a = AuditTest.newReport(server, 1, "主轴异响");
        int b = AuditTest.newReport(server, 3, "排气温度高");
        // The third report is set to status 4 with a repair man already assigned, so it is left
        // out of the list and openList expects only the first two.
        server.db().execute("UPDATE EqBug SET Stutas = 4, RepairMan = '管理员', RepairManID = ',1,' WHERE id = ?",
                AuditTest.newReport(server, 2, "已派工的故障"));
        AppointRepairListActivity list = openList(2);
        ListView lv = list.findViewById(R.id.list);

        click(list, R.id.bt_all);
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        click(list, R.id.bt_chose);
        AuditTest.chooseRepairMan(list, "管理员");
        assertEquals("是否确定派工给管理员", alert());
        answer(AlertDialog.BUTTON_NEGATIVE); // 重新选择: the picker opens again with 管理员 chosen
        AuditTest.chooseRepairMan(list, "张师傅");
        // The second choice adds to the first instead of replacing it, so the prompt now names
        // both men.
        assertEquals("是否确定派工给管理员,张师傅", alert());
        confirm();
        await(() -> "派工成功".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{a, b}) {
            Db.Row bug = server.db().query("SELECT * FROM EqBug WHERE id = ?", id).get(0);
            assertEquals("管理员,张师傅", bug.str("RepairMan"));
            // RepairManID keeps the chosen ids as a comma-wrapped list: ",1,2," for the two men,
            // the same form as ",1," in the seeded row.
            assertEquals(",1,2,", bug.str("RepairManID"));
            assertEquals(4, bug.integer("Stutas", 0));
        }
        // Appointed reports leave the list, so it ends empty.
        await(() -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void appointsOneReportFromItsPage() throws Exception {
        int id = AuditTest.newReport(server, 2, "导轨卡滞");
        for (String pic : new String[]{"a1.jpg", "a2.jpg"}) {
            // Each photo is written as a file in the server's repair picture folder and as a
            // RepairImage row for this report, so the page counts two and can fetch them.
            FaultReportTest.writeJpeg(new File(server.files().dir(Files.REPAIR_PICS), pic));
            server.db().execute("INSERT INTO RepairImage (EqId, eqBugId, repairName, imagePath, FilePath)"
                    + " VALUES (2, ?, ?, ?, ?)", id, pic, pic, pic);
        }
        AppointRepairListActivity list = openList(1);
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(null, 0, 0);
        AppointActivity page = next(list, AppointActivity.class);
        await(() -> AuditTest.text(page, R.id.text_eqbug_desc).equals("导轨卡滞"));
        assertEquals("2张", AuditTest.text(page, R.id.text_eqbug_img));
        click(page, R.id.layout_eqbug_img);
        MyEqBug_upload_Img photos = next(page, MyEqBug_upload_Img.class);
        assertEquals(2, ((GridView) photos.findViewById(R.id.gridView1)).getAdapter().getCount());
        File cached = new File(MyApplication.PATH + "ache/a2.jpg"); // fetched one after the other
        await(cached::exists);
        click(page, R.id.bt_chose);
        AuditTest.chooseRepairMan(page, "张师傅");
        confirm();
        await(page::isFinishing);
        assertEquals("派工成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张师傅", server.db().query("SELECT RepairMan FROM EqBug WHERE id = ?", id).get(0).str("RepairMan"));
    }

    @Test
    public void appointingWithNoReportChosenIsRefused() throws Exception {
        AuditTest.newReport(server, 1, "主轴异响");
        AppointRepairListActivity list = openList(1);
        click(list, R.id.bt_all);
        click(list, R.id.bt_chose);
        assertEquals("请选择要派工的维修单", ShadowToast.getTextOfLatestToast());
        // No report has a repair man, so the refusal left the database untouched.
        assertEquals(0, server.db().query("SELECT id FROM EqBug WHERE RepairMan IS NOT NULL").size());
    }
}
