/*
 * Audits fault reports from the Order tab's list of unchecked orders and dispatches them.
 * newReport inserts a status-0 report that copies name, code and model from an Eq row and returns
 * the highest id. chooseRepairMan picks a man by name in the chooser the parent opened, saves, and
 * returns to the parent. openFirst opens the list, expects n rows, opens the first report, waits
 * for its description and presses the audit button. AppointTest reuses the static helpers.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.ChoceRepairPeopleActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.MyEqBug_Upload_Info;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.OrderUnCheckListActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;
import eqserver.EqServer;

/** J15: audit the fault reports waiting for it and dispatch them (Order tab, 待审核工单). */
public class AuditTest extends AppTest {

    /** A new fault report (Stutas 0) of the repair man on equipment eq; its id. */
    static int newReport(EqServer server, int eq, String desc) throws Exception {
        // INSERT with SELECT takes the equipment fields from Eq, so an eq id without a row inserts
        // nothing; the serial is '2612' joined to the Eq id, e.g. 26122 for eq 2.
        server.db().execute("INSERT INTO EqBug (EqID, FindTime, LogTime, BugDesc, BugLev, LogMan, LogManID, BugSN,"
                + " Stutas, EqStatus, EqNameX, EqbhX, ggxhX) SELECT id, '2026-12-01 08:00:00', '2026-12-01 08:05:00', ?,"
                + " '一般', '张师傅', 2, '2612' || id, 0, '带病运行', EqName, Eqbh, ggxh FROM Eq WHERE id = ?", desc, eq);
        // MAX(id) is the row just inserted because the tests insert one report at a time.
        return Db.toInt(server.db().query("SELECT MAX(id) AS m FROM EqBug").get(0).get("m"), 0);
    }

    /** In the repair-man chooser the parent opened, picks the man of this name and confirms. */
    @SuppressWarnings("unchecked")
    static void chooseRepairMan(Activity parent, String name) {
        ChoceRepairPeopleActivity choose = next(parent, ChoceRepairPeopleActivity.class);
        ListView men = choose.findViewById(R.id.list1);
        // Waiting for more than one row lets the list of men load before it is searched.
        await(() -> men.getAdapter().getCount() > 1);
        for (int i = 0; i < men.getAdapter().getCount(); i++) {
            // Every row whose xm equals the name is clicked; if none matches, nothing is chosen
            // and the save still goes ahead.
            if (name.equals(((Map<String, Object>) men.getAdapter().getItem(i)).get("xm"))) {
                men.performItemClick(null, i, i);
            }
        }
        click(choose, R.id.bt_save);
        returnTo(parent, choose);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the audit list from the Order tab, checks it shows n reports, opens the first. */
    OrderUnCheckListActivity[] list = new OrderUnCheckListActivity[1];

    MyEqBug_Upload_Info openFirst(int n) {
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_uncheck);
        list[0] = next(main, OrderUnCheckListActivity.class);
        ListView lv = list[0].findViewById(R.id.list);
        await(() -> lv.getAdapter().getCount() >= n);
        assertEquals(n, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        MyEqBug_Upload_Info info = next(list[0], MyEqBug_Upload_Info.class);
        // A non-empty description means the report has loaded before the audit button is pressed.
        await(() -> !text(info, R.id.text_eqbug_desc).isEmpty());
        click(info, R.id.bt_shenhe);
        return info;
    }

    @Test
    public void auditsAndDispatchesReport() throws Exception {
        newReport(server, 1, "主轴异响");
        int id = newReport(server, 2, "导轨卡滞");
        MyEqBug_Upload_Info info = openFirst(2);
        assertEquals("导轨卡滞", text(info, R.id.text_eqbug_desc));
        // The first row is the report added second, so the list puts the later report ahead of the
        // earlier one.
        assertEquals("立式铣床", text(info, R.id.eqbug_name));

        click(info, R.id.layout_shenhe_worker);
        chooseRepairMan(info, "张师傅");
        assertEquals("张师傅", text(info, R.id.text_shenhe_worker));
        click(info, R.id.layout_shenhe_desc);
        EqBugDesc desc = next(info, EqBugDesc.class);
        type(desc, R.id.edit, "尽快更换导轨镶条");
        click(desc, R.id.bt_save);
        returnTo(info, desc);

        click(info, R.id.bt_save);
        await(info::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Db.Row bug = server.db().query("SELECT * FROM EqBug WHERE id = ?", id).get(0);
        assertEquals(4, bug.integer("Stutas", 0));
        assertEquals("张师傅", bug.str("RepairMan"));
        // ",2," is the chosen man's id, the same 2 that newReport stores as LogManID for 张师傅.
        assertEquals(",2,", bug.str("RepairManID"));
        assertEquals("管理员", bug.str("ConfirmMan"));
        assertEquals("尽快更换导轨镶条", bug.str("ActDesc"));

        returnTo(list[0], info);
        ListView lv = list[0].findViewById(R.id.list);
        // After the dispatch only the other pending report is left in the list.
        await(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void auditWithoutRepairManIsRefused() throws Exception {
        int id = newReport(server, 1, "主轴异响");
        MyEqBug_Upload_Info info = openFirst(1);
        click(info, R.id.bt_save);
        assertEquals("请填写维修人员", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // Status still 0 shows the refused audit sent nothing.
        assertEquals(0, server.db().query("SELECT Stutas FROM EqBug WHERE id = ?", id).get(0).integer("Stutas", -1));
    }
}
