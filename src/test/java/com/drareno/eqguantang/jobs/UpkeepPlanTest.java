/*
 * Exercises the upkeep plan list of the plan tab against the server's stored plans. openPlans logs
 * in, opens the list and waits for an exact row count. carryOutFirst opens the first row's upkeep
 * screen on its second tab. One test filters by repair group, fills in level, state and worker,
 * and saves, then checks the UpKeep, ManWork and UpKeepPlan rows written. Others check that a
 * cleared level is refused, that a plan for tomorrow only opens its details, and that a chosen
 * level survives switching tabs. Helpers such as tab, choose, tap, page and alert come from
 * AppTest or the static PlanSteps import.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.PlanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.ChoseRepairManWorkTimeListActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.SiftUpkeepActivity;
import com.drareno.eqguantang.activity.UpKeepActivity;
import com.drareno.eqguantang.activity.UpKeepDetailsActivity;
import com.drareno.eqguantang.activity.UpKeepPlanActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;

/** J20 upkeep plans: list by state, filter, carry one out, details. */
public class UpkeepPlanTest extends AppTest {

    /** Plan tab ▸ 保养计划: today's executable plans. */
    private UpKeepPlanActivity openPlans(int rows) {
        NewMainActivity main = login("admin", "admin");
        tab(main, R.id.tab_rb_4);
        click(main, R.id.bt_upkeeplist);
        UpKeepPlanActivity plans = next(main, UpKeepPlanActivity.class);
        ListView lv = plans.findViewById(R.id.list);
        // The caller gives the exact number of rows expected. That number depends on how many
        // stored plans are due today plus any the test inserts: 1 with nothing inserted, 2 after
        // filterByGroupThenCarryOutWithWorker adds its plan.
        await(() -> rows(lv) == rows);
        return plans;
    }

    /** The upkeep screen of the first plan the list shows, with its 保养 page in front. */
    private UpKeepActivity carryOutFirst(UpKeepPlanActivity plans) {
        // This always takes row 0, so which plan is carried out depends on the list's current
        // order and filter.
        clickRow(plans.findViewById(R.id.list), 0);
        UpKeepActivity upkeep = next(plans, UpKeepActivity.class);
        // tab_rb_2 is the tab whose page the tests reach as page(upkeep, 1).
        tab(upkeep, R.id.tab_rb_2);
        return upkeep;
    }

    @Test
    public void filterByGroupThenCarryOutWithWorker() throws Exception {
        // Adds a second plan due today for the 电工组 group. The list then shows two rows, and
        // filtering by 机修组 must leave only the other one, on 普通车床.
        server.db().execute("INSERT INTO UpKeepPlan (EqID, wxjb, RepairGroup, jhType, intervals, nextT, ResJh1, ResJh2,"
                + " wxry, jhdesc, active) VALUES (2, '日常保养', '电工组', '1', 0, CAST(CURRENT_DATE AS DATETIME), '电箱',"
                + " '除尘', '李工', '电箱除尘', 1)");
        UpKeepPlanActivity plans = openPlans(2);
        ListView lv = plans.findViewById(R.id.list);

        click(plans, R.id.bt_sift);
        SiftUpkeepActivity sift = next(plans, SiftUpkeepActivity.class);
        click(sift, R.id.layout_repairgroup);
        choose("机修组");
        click(sift, R.id.bt_ok);
        returnTo(plans, sift);
        // lv is the ListView taken before the filter screen opened, so the filtered rows must
        // appear in that same list.
        await(() -> rows(lv) == 1);
        assertTrue(row(lv, 0).contains("普通车床"));

        UpKeepActivity upkeep = carryOutFirst(plans);
        View form = page(upkeep, 1);
        // Before any choice, the form shows the plan's own level, 一级保养.
        assertEquals("一级保养", text(form, R.id.text_eqbug_repairlev));
        tap(form, R.id.layout_eqbug_repairstusta);
        choose("未完成");
        // The worker is added from the third tab's page but read back on the second tab's form, so
        // the choice must reach both.
        tab(upkeep, R.id.tab_rb_3);
        tap(page(upkeep, 2), R.id.bt_add);
        ChoseRepairManWorkTimeListActivity men = next(upkeep, ChoseRepairManWorkTimeListActivity.class);
        ListView people = men.findViewById(R.id.list);
        await(() -> rows(people) > 0);
        // rowWith finds the row by its text, so the test does not depend on where 张师傅 sits in the
        // worker list.
        clickRow(people, rowWith(people, "张师傅"));
        click(men, R.id.bt_save);
        returnTo(upkeep, men);
        assertEquals("张师傅", text(form, R.id.text_eqbug_worker));
        // the phone's back key asks first and leaves the entries in place
        upkeep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upkeep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the queued main-looper work so the confirmation dialog is showing before alert()
        // reads it.
        ShadowLooper.idleMainLooper();
        assertEquals("单据未提交，请确认后再退出，以免造成数据丢失!!!", alert());
        assertFalse("back closed the screen behind its dialog", upkeep.isFinishing());
        // The negative answer dismisses the dialog without leaving the screen. The save below must
        // still find every entry.
        answer(DialogInterface.BUTTON_NEGATIVE);

        click(upkeep, R.id.bt_save);
        await(upkeep::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The saved upkeep is found by planId 1, the plan opened from row 0 after the filter.
        Db.Row saved = server.db().query("SELECT * FROM UpKeep WHERE planId = 1").get(0);
        assertEquals("一级保养", saved.str("wxjb"));
        assertEquals("未完成", saved.str("wxzt"));
        assertEquals("张师傅", saved.str("RepairMans"));
        // The chosen worker is also written as a ManWork row tied to the upkeep's id.
        assertEquals("张师傅", server.db().query("SELECT name FROM ManWork WHERE upkeepId = ?", saved.get("id"))
                .get(0).str("name"));
        // Saving moves the plan's next date 30 days on from today. Only the first 10 characters,
        // the date part, are compared, so the stored time of day does not matter.
        assertEquals(LocalDate.now().plusDays(30).toString(),
                server.db().query("SELECT nextT FROM UpKeepPlan WHERE id = 1").get(0).str("nextT").substring(0, 10));
        returnTo(plans, upkeep);
        // The list must come back with no rows and no footer, because the only plan the filter
        // kept has now been carried out.
        await(() -> lv.getFooterViewsCount() == 0 && rows(lv) == 0);
    }

    @Test
    public void levelClearedIsRefused() throws Exception {
        UpKeepActivity upkeep = carryOutFirst(openPlans(1));
        tap(page(upkeep, 1), R.id.layout_eqbug_repairlev);
        // Choosing 不限 clears the level. The save is then refused with a toast, and no UpKeep row
        // may be written.
        choose("不限");
        click(upkeep, R.id.bt_save);
        assertEquals("请填写保养级别", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.db().query("SELECT * FROM UpKeep").size());
    }

    @Test
    public void tomorrowsPlanOnlyShowsItsDetails() {
        UpKeepPlanActivity plans = openPlans(1);
        ListView lv = plans.findViewById(R.id.list);
        click(plans, R.id.layout_title);
        // The title click opens a popup, which is taken as the latest popup window from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's tomorrow entry switches the list to tomorrow's plans. In the stored data
        // that is one plan, on 螺杆空压机.
        assertTrue(popup.getContentView().findViewById(R.id.layout_tomorrow_new).performClick());
        ShadowLooper.idleMainLooper();
        await(() -> rows(lv) == 1);
        assertTrue(row(lv, 0).contains("螺杆空压机"));

        clickRow(lv, 0);
        UpKeepDetailsActivity details = next(plans, UpKeepDetailsActivity.class);
        assertEquals("未到计划执行时间，只能查看计划", ShadowToast.getTextOfLatestToast());
        ListView info = details.findViewById(R.id.list);
        // The details are read only once the adapter holds all 15 entries. Entry 0 carries the
        // equipment name and entry 12 the plan text.
        await(() -> info.getAdapter() != null && info.getAdapter().getCount() == 15);
        assertTrue(Screen.texts(info.getAdapter().getView(0, null, info)).contains("螺杆空压机"));
        assertTrue(Screen.texts(info.getAdapter().getView(12, null, info)).contains("清洁空气滤芯"));
        // A plan not yet due opens without the add button.
        assertEquals(View.GONE, details.findViewById(R.id.bt_add).getVisibility());
    }

    @Test
    public void levelChosenSurvivesTabChanges() throws Exception {
        UpKeepActivity upkeep = carryOutFirst(openPlans(1));
        View form = page(upkeep, 1);
        tap(form, R.id.layout_eqbug_repairlev);
        choose("二级保养");
        tab(upkeep, R.id.tab_rb_3);
        // Going to the third tab and back must not reset the level chosen on the second tab's
        // form.
        tab(upkeep, R.id.tab_rb_2);
        assertEquals("二级保养", text(form, R.id.text_eqbug_repairlev));
        click(upkeep, R.id.bt_save);
        // Here the save asks for confirmation before the screen finishes, and the positive button
        // is the answer.
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        await(upkeep::isFinishing);
        assertEquals("二级保养", server.db().query("SELECT wxjb FROM UpKeep").get(0).str("wxjb"));
    }
}
