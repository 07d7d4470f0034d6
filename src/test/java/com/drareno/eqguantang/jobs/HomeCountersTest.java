/*
 * Checks what the home screen shows from the server: the order counters on the tabs, the
 * hidden-item settings saved locally, the appoint right that comes with the main data, and the
 * today and overdue counts in the repair plan popup. Every test logs in to a server whose address
 * is already stored as the previous one, so login skips the master-data sync.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AppointRepairListActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.RepairPlanActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4: the counters of the home tabs (getMainData, AuditService) and the rights getMainData carries. */
public class HomeCountersTest extends AppTest {

    @Before
    public void sameServerAsLastTime() {
        // The server was synced before, so no master-data sync runs and the local hidden-item
        // rows come from getMainData alone.
        MyAppShared.setPreWebURL(RuntimeEnvironment.getApplication(), "http://" + server.address());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheServersCounts() throws Exception {
        // Orders by Stutas: 0, 1 waiting for audit; 4 waiting; 5 in repair; 6 to verify; 7 closed.
        for (int stutas : new int[]{0, 1, 4, 4, 5, 6, 7}) {
            // There are seven orders, and the expected counters follow from their states: 2
            // waiting for audit (0 and 1), 2 waiting (the two 4s), 1 in repair (5), and 6 on
            // tv_myeqbug.
            server.db().execute("INSERT INTO EqBug (EqID, BugDesc, Stutas, LogTime) VALUES (1, '异响', ?, CURRENT_TIMESTAMP)", stutas);
        }
        // Adds one hidden item on the server; the other two of the three rows checked below come
        // from the seed data.
        server.db().execute("INSERT INTO Conf (GID, ItemID, ItemV, ord) VALUES ('报修单隐藏项', '故障语音', '故障语音', 2)");

        NewMainActivity main = login("admin", "admin");
        // The counters come from separate calls and arrive at different times, so all of them are
        // awaited together.
        await(() -> text(main, R.id.tv_myeqbug).equals("6条") && text(main, R.id.tv_uncheck).equals("2条")
                && text(main, R.id.tv_unbegin).equals("2条") && text(main, R.id.tv_pjcount).equals("总共2个备件")
                && text(main, R.id.tv_checkplan).equals("1") && text(main, R.id.tv_eqcount).equals("总共3台设备"));
        assertEquals("1条", text(main, R.id.tv_doing));
        assertEquals("1", text(main, R.id.tv_repairplan));
        assertEquals("1", text(main, R.id.tv_upkeepplan));
        assertEquals("0", text(main, R.id.tv_inspectplan));

        List<Map<String, Object>> hidden = new DataBaseMethod(main).select_tb(new String[]{"GID", "ItemID"},
                " where GID in ('报修单隐藏项','维修单隐藏项') order by GID, ItemID", "tb_Conf");
        assertEquals(3, hidden.size());
        assertEquals("操作人电话", hidden.get(0).get("ItemID"));
        assertEquals("故障语音", hidden.get(1).get("ItemID"));
        assertEquals("维修费用", hidden.get(2).get("ItemID"));
    }

    @Test
    public void appointingNeedsTheAppointRight() {
        NewMainActivity repairMan = login("repair", "123456");
        // The equipment count shows that getMainData has answered, so its rights are in place
        // before the click.
        await(() -> text(repairMan, R.id.tv_eqcount).equals("总共3台设备"));
        click(repairMan, R.id.bt_appoint);
        assertEquals("对不起，没有操作权限", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The user without the right gets an alert, and no screen is started.
        assertNull(shadowOf(repairMan).getNextStartedActivity());

        NewMainActivity admin = login("admin", "admin");
        await(() -> text(admin, R.id.tv_eqcount).equals("总共3台设备"));
        click(admin, R.id.bt_appoint);
        assertEquals(AppointRepairListActivity.class.getName(),
                shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repairPlanListCountsThePlansByPeriod() throws Exception {
        // The plan's next date is three days before today, and both the today count and the
        // overdue count are expected to be 1.
        server.db().execute("INSERT INTO RepairPlan (EqID, wxjb, RepairGroup, jhType, intervals, nextT, jhdesc, active)"
                + " VALUES (3, '小修', '机修组', '1', 0, DATEADD(DAY, -3, CAST(CURRENT_DATE AS DATETIME)), '皮带更换', 1)");
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_repairplanlist);
        RepairPlanActivity plans = next(main, RepairPlanActivity.class);
        String[] counts = new String[2];
        // The counts load after the screen opens, so the popup is reopened until the today count
        // is filled; each popup is dismissed so that the next getLatestPopupWindow returns a new
        // one.
        await(() -> {
            plans.findViewById(R.id.layout_title).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            counts[0] = ((TextView) popup.getContentView().findViewById(R.id.num_today)).getText().toString();
            counts[1] = ((TextView) popup.getContentView().findViewById(R.id.numOverdur)).getText().toString();
            popup.dismiss();
            return !counts[0].isEmpty();
        });
        assertEquals("1", counts[0]);
        assertEquals("1", counts[1]);
    }
}
