/*
 * Tests the planned-repair screens as admin. `openPlans` opens the plan list from the plan tab and
 * waits for the expected row count, since the seed already holds plan 1 on the milling machine and
 * some tests add a plan on the air compressor. One test filters the list and carries out a plan
 * with times, cause and a part, then checks the Repair row, the stock and that the plan is no
 * longer active. Another test checks that a save without work is refused. The third makes an
 * overdue plan and checks that it opens only read-only details.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.PlanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.PJListActivity;
import com.drareno.eqguantang.activity.PreformRepairPlanActivity;
import com.drareno.eqguantang.activity.RepairPlanActivity;
import com.drareno.eqguantang.activity.RepairPlanDetailsActivity;
import com.drareno.eqguantang.activity.SiftUpkeepActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;

/** J21 planned repairs: list, filter, carry one out, details. */
public class RepairPlanTest extends AppTest {

    /** Plan tab ▸ 维修计划: today's plans. */
    private RepairPlanActivity openPlans(int rows) {
        NewMainActivity main = login("admin", "admin");
        tab(main, R.id.tab_rb_4);
        click(main, R.id.bt_repairplanlist);
        RepairPlanActivity plans = next(main, RepairPlanActivity.class);
        ListView lv = plans.findViewById(R.id.list);
        // Plans load from the server; the caller passes how many rows today should show.
        await(() -> rows(lv) == rows);
        return plans;
    }

    @Test
    public void filterThenCarryOutWithPart() throws Exception {
        // A second plan due today on equipment 3, so the list shows two rows before filtering.
        server.db().execute("INSERT INTO RepairPlan (EqID, wxjb, RepairGroup, jhType, intervals, nextT, ResJh1, ResJh2,"
                + " wxry, jhdesc, active) VALUES (3, '小修', '机修组', '1', 0, CAST(CURRENT_DATE AS DATETIME), '皮带',"
                + " '更换', '张师傅', '空压机皮带更换', 1)");
        RepairPlanActivity plans = openPlans(2);
        ListView lv = plans.findViewById(R.id.list);
        click(plans, R.id.bt_sift);
        SiftUpkeepActivity sift = next(plans, SiftUpkeepActivity.class);
        // Filtering by name leaves only the seeded milling machine plan.
        type(sift, R.id.ed_name, "铣床");
        click(sift, R.id.bt_ok);
        returnTo(plans, sift);
        await(() -> rows(lv) == 1);
        assertTrue(row(lv, 0).contains("立式铣床"));

        clickRow(lv, 0);
        PreformRepairPlanActivity perform = next(plans, PreformRepairPlanActivity.class);
        tab(perform, R.id.tab_rb_2);
        View form = page(perform, 1);
        assertEquals("中修", text(form, R.id.text_eqbug_repairlev));
        tap(form, R.id.layout_eqbug_desc);
        EqBugDesc desc = next(perform, EqBugDesc.class);
        type(desc, R.id.edit, "修复导轨");
        click(desc, R.id.bt_save);
        returnTo(perform, desc);
        // Today's date goes into the pickers so that only the hours differ.
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH) + 1;
        int d = now.get(Calendar.DAY_OF_MONTH);
        tap(form, R.id.layout_eqbug_time_begin);
        pickTime(y, m, d, 8, 0);
        tap(form, R.id.layout_eqbug_time_end);
        pickTime(y, m, d, 10, 30);
        // Worked hours follow from the two times: 08:00 to 10:30 gives 2.5.
        assertEquals("2.5", text(form, R.id.edit_times));
        tap(form, R.id.layout_eqbug_cause);
        choose("自然磨损");

        tab(perform, R.id.tab_rb_4);
        tap(page(perform, 3), R.id.bt_add);
        PJListActivity parts = next(perform, PJListActivity.class);
        ListView pl = parts.findViewById(R.id.list);
        await(() -> rows(pl) == 2);
        // Picking the part opens a count dialog, where 2 are entered.
        clickRow(pl, rowWith(pl, "三角皮带"));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_number)).setText("2");
        answer(DialogInterface.BUTTON_POSITIVE);
        click(parts, R.id.back);
        returnTo(perform, parts);
        assertEquals(1, rows(page(perform, 3).findViewById(R.id.list)));

        click(perform, R.id.bt_save);
        // Only the hours warning appears, because a part has been added.
        assertEquals("未填写维修工作量,若不填写,会对工作量统计造成影响!", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        await(perform::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Db.Row saved = server.db().query("SELECT * FROM Repair WHERE planId = 1").get(0);
        assertEquals("plan", saved.str("kind"));
        assertEquals(2, saved.integer("EqID", 0));
        assertEquals("修复导轨", saved.str("wtyy"));
        assertEquals("自然磨损", saved.str("FaultCause"));
        assertEquals("2.5", saved.str("useTime"));
        assertEquals("2", server.db().query("SELECT sl FROM RepairParts WHERE repairId = ? AND pjid = 2",
                saved.get("id")).get(0).str("sl"));
        // Part 2's stock of 8 less the 2 taken leaves 6.
        assertEquals("6", server.db().query("SELECT CurrKc FROM HP WHERE id = 2").get(0).str("CurrKc"));
        assertFalse(server.db().query("SELECT active FROM RepairPlan WHERE id = 1").get(0).bool("active"));
        returnTo(plans, perform);
        // Back on the plan list, the refreshed list has no rows and no footer.
        await(() -> lv.getFooterViewsCount() == 0 && rows(lv) == 0);
    }

    @Test
    public void saveWithoutWorkIsRefused() throws Exception {
        RepairPlanActivity plans = openPlans(1);
        clickRow(plans.findViewById(R.id.list), 0);
        PreformRepairPlanActivity perform = next(plans, PreformRepairPlanActivity.class);
        click(perform, R.id.bt_save);
        // All three missing fields are named in one alert, no Repair row is written and the plan
        // stays active.
        assertEquals("请填写工作描述,维修开始时间,维修结束时间", alert());
        assertTrue(server.db().query("SELECT * FROM Repair").isEmpty());
        assertTrue(server.db().query("SELECT active FROM RepairPlan WHERE id = 1").get(0).bool("active"));
    }

    @Test
    public void overduePlanOnlyShowsItsDetails() throws Exception {
        // Due two days ago, so today's list keeps only the seeded plan while the overdue count is
        // 1.
        server.db().execute("INSERT INTO RepairPlan (EqID, wxjb, RepairGroup, jhType, intervals, nextT, ResJh1, ResJh2,"
                + " wxry, jhdesc, active) VALUES (3, '小修', '机修组', '1', 0, DATEADD(DAY, -2, CAST(CURRENT_DATE AS DATETIME)),"
                + " '皮带', '更换', '张师傅', '空压机皮带更换', 1)");
        RepairPlanActivity plans = openPlans(1);
        ListView lv = plans.findViewById(R.id.list);
        // countOverdue is read by reflection; until it is non-empty, the popup's number is not yet
        // filled.
        await(() -> !"".equals(ReflectionHelpers.getField(plans, "countOverdue"))); // the counts arrive apart from the list
        click(plans, R.id.layout_title);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("1", text(popup.getContentView(), R.id.numOverdur));
        // Choosing overdue reloads the list with the single overdue plan.
        assertTrue(popup.getContentView().findViewById(R.id.layoutOverdue).performClick());
        await(() -> lv.getFooterViewsCount() == 0 && rows(lv) == 1);
        assertTrue(row(lv, 0).contains("螺杆空压机"));

        clickRow(lv, 0);
        RepairPlanDetailsActivity details = next(plans, RepairPlanDetailsActivity.class);
        // The overdue plan opens in the details screen with a toast instead of the perform screen.
        assertEquals("已过期计划只能查看", ShadowToast.getTextOfLatestToast());
        ListView info = details.findViewById(R.id.list);
        assertEquals(13, info.getAdapter().getCount());
        assertTrue(Screen.texts(info.getAdapter().getView(0, null, info)).contains("螺杆空压机"));
        assertTrue(Screen.texts(info.getAdapter().getView(7, null, info)).contains("单次"));
    }
}
