package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AppointActivity;
import com.drareno.eqguantang.activity.AppointRepairListActivity;
import com.drareno.eqguantang.activity.NewMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;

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
        server.db().execute("UPDATE EqBug SET Stutas = 4, RepairMan = '管理员', RepairManID = ',1,' WHERE id = ?",
                AuditTest.newReport(server, 2, "已派工的故障"));
        AppointRepairListActivity list = openList(2);
        ListView lv = list.findViewById(R.id.list);

        click(list, R.id.bt_all);
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        click(list, R.id.bt_chose);
        AuditTest.chooseRepairMan(list, "张师傅");
        confirm();
        await(() -> "派工成功".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{a, b}) {
            Db.Row bug = server.db().query("SELECT * FROM EqBug WHERE id = ?", id).get(0);
            assertEquals("张师傅", bug.str("RepairMan"));
            assertEquals(",2,", bug.str("RepairManID"));
            assertEquals(4, bug.integer("Stutas", 0));
        }
        await(() -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void appointsOneReportFromItsPage() throws Exception {
        int id = AuditTest.newReport(server, 2, "导轨卡滞");
        AppointRepairListActivity list = openList(1);
        ListView lv = list.findViewById(R.id.list);
        lv.performItemClick(null, 0, 0);
        AppointActivity page = next(list, AppointActivity.class);
        await(() -> AuditTest.text(page, R.id.text_eqbug_desc).equals("导轨卡滞"));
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
        assertEquals(0, server.db().query("SELECT id FROM EqBug WHERE RepairMan IS NOT NULL").size());
    }
}
