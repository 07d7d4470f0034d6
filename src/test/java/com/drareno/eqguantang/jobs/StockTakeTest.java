/*
 * Walks the equipment stock-take job. The test logs in, opens the check plans from the plan tab
 * and opens the seeded first plan. It checks machines either by picking them from the 未盘点 tab or
 * by scanning their code, then verifies what the server database recorded and how both tabs
 * refresh. The helpers chain in that order: plans(), then openFirst(), then tab() and names().
 * Every screen they open goes into opened, which leaveEventBus() walks after each test. The tests
 * cover users with and without the right to pick from the list, a plan without a total, and
 * sifting.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.CheckEqListActivity;
import com.drareno.eqguantang.activity.CheckInfoActivity;
import com.drareno.eqguantang.activity.CheckListActivity;
import com.drareno.eqguantang.activity.EqCheckActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.SiftCheckPlanActivity;
import com.drareno.eqguantang.activity.SiftCheckPlanEqListActivity;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;

/** J23 equipment stock-take. */
public class StockTakeTest extends AppTest {

    /** Plan tab ▸ 点检计划: the list of check plans once loaded. */
    private CheckListActivity plans(String user, String password) {
        NewMainActivity main = login(user, password);
        // Waits for the first-login sync summary, whose text begins 设备类别更新, before touching the
        // tabs.
        await(() -> alert().startsWith("设备类别更新"));
        main.findViewById(R.id.tab_rb_4).performClick();
        click(main, R.id.bt_checkplanlist);
        CheckListActivity plans = next(main, CheckListActivity.class);
        // Recorded at once, so leaveEventBus() still unregisters it when a later assertion fails.
        opened.add(plans);
        ListView list = plans.findViewById(R.id.list);
        // names() treats the adapter as holding one extra row on each side of the data rows, so a
        // count above 2 means at least one plan has loaded.
        await(() -> list.getAdapter().getCount() > 2);
        return plans;
    }

    /** The first plan of the list, which must be the seed's, opened: its equipment in two tabs. */
    private CheckEqListActivity openFirst(CheckListActivity plans) {
        ListView list = plans.findViewById(R.id.list);
        // Position 1, not 0, holds the first plan, because the data rows start after the leading
        // extra row.
        List<String> row = Screen.texts(list.getAdapter().getView(1, null, list));
        assertTrue(row.toString(), row.containsAll(List.of("PD-0001", "年度资产盘点", "未盘点")));
        // performItemClick goes through the list's item click listener as a tap would, with
        // position 1 and id 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        CheckEqListActivity eqs = next(plans, CheckEqListActivity.class);
        opened.add(eqs);
        return eqs;
    }

    /** The screens this test opened, whose lists stay on the app's event bus (never destroyed here). */
    private final List<Activity> opened = new ArrayList<>();

    @After
    public void leaveEventBus() {
        // Both each screen and every fragment it holds are unregistered, so no subscriber from one
        // test is left on the default bus for the next.
        for (Activity screen : opened) {
            EventBus.getDefault().unregister(screen);
            if (screen instanceof FragmentActivity) {
                for (Fragment tab : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                    EventBus.getDefault().unregister(tab);
                }
            }
        }
    }

    /** The list of the tab 未盘点 (status 0) or 已盘点 (status 1). */
    private static ListView tab(CheckEqListActivity eqs, int status) {
        // Matches by the status argument each fragment carries, so the order of the fragments does
        // not matter; a status with no tab fails the test.
        for (Fragment f : eqs.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("status") == status) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /** The names the list shows, once it has loaded count of them. */
    private static List<String> names(ListView list, int count) {
        // Waits for exactly count + 2 rows and reads positions 1 to count. For example,
        // names(list, 3) waits for 5 rows and reads 1, 2 and 3, while names(list, 0) waits for 2
        // and returns an empty list.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Each row becomes the string form of all the texts it shows, so callers test it with
            // contains.
            out.add(Screen.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return out;
    }

    private static String text(EqCheckActivity check, int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    private static void submit(EqCheckActivity check) {
        // A submission counts only if it both finishes the check screen and shows the toast 提交成功.
        click(check, R.id.bt_save);
        await(check::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功"));
    }

    @Test
    public void twoMachinesAreCheckedOneFromTheListOneByItsCode() throws Exception {
        CheckEqListActivity eqs = openFirst(plans("admin", "admin"));
        ListView unchecked = tab(eqs, 0);
        assertEquals(3, names(unchecked, 3).size());
        assertTrue(names(unchecked, 3).get(0).contains("普通车床"));
        // With a count of 0, this asserts that the 已盘点 tab starts empty.
        names(tab(eqs, 1), 0);

        // The lathe from the list: moved to another hall and now idle.
        unchecked.performItemClick(unchecked.getAdapter().getView(1, null, unchecked), 1, 0);
        EqCheckActivity lathe = next(eqs, EqCheckActivity.class);
        // The first unchecked row opens EQ-0001 with its stored place 一号厂房.
        assertEquals("EQ-0001", text(lathe, R.id.tv_bh));
        assertEquals("一号厂房", text(lathe, R.id.tv_azdd));
        click(lathe, R.id.layout_azdd);
        CheckInfoActivity place = next(lathe, CheckInfoActivity.class);
        type(place, R.id.edit, "二号厂房");
        click(place, R.id.bt_save);
        returnTo(lathe, place);
        click(lathe, R.id.layout_eqstatus);
        AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the status choices is the one shown afterwards as 闲置.
        shadowOf(states).clickOnItem(2);
        assertEquals("闲置", text(lathe, R.id.tv_status));
        submit(lathe);

        // The compressor by scanning its code: found as it was.
        click(eqs, R.id.layout_scan);
        CaptureActivity camera = next(eqs, CaptureActivity.class);
        ((ZXingView) camera.findViewById(R.id.zxingview)).decodeQRCode(qr("EQ-0003"));
        // The camera's result goes back to the list screen, which then opens the check screen for
        // EQ-0003.
        returnTo(eqs, camera);
        EqCheckActivity compressor = next(eqs, EqCheckActivity.class);
        assertEquals("螺杆空压机", text(compressor, R.id.tv_name));
        submit(compressor);

        // Only the two submissions may have set Status = 1, and ordering by ID puts the lathe
        // (EqID 1) before the compressor (EqID 3).
        List<Db.Row> done = server.db().query("SELECT * FROM CheckPlanDetail WHERE Status = 1 ORDER BY ID");
        assertEquals(2, done.size());
        assertEquals(List.of(1, 3), List.of(done.get(0).integer("EqID", 0), done.get(1).integer("EqID", 0)));
        assertEquals("二号厂房", done.get(0).str("Eq_azdd"));
        assertEquals("闲置", done.get(0).str("Eq_Eqzt"));
        assertEquals("机修车间", done.get(0).str("Eq_sydwName"));
        // Change is true for the lathe, whose place and status were edited, and false for the
        // compressor, submitted as found.
        assertTrue(done.get(0).bool("Change"));
        assertEquals("管理员", done.get(0).str("CheckUser"));
        assertEquals("空压站", done.get(1).str("Eq_azdd"));
        assertFalse(done.get(1).bool("Change"));
        // Of the plan's three machines two were checked, so Surplus drops to 1.
        assertEquals(1, server.db().query("SELECT Surplus FROM CheckPlan WHERE id = 1").get(0).integer("Surplus", -1));

        // Both tabs were refreshed by the submissions.
        assertTrue(names(unchecked, 1).get(0).contains("立式铣床"));
        List<String> checked = names(tab(eqs, 1), 2);
        assertTrue(checked.toString(), checked.get(0).contains("有变动") && checked.get(1).contains("无变动"));
    }

    @Test
    public void scannedCodesThatDoNotMatchAreRefused() throws Exception {
        // This login lacks the list-picking right that admin has.
        CheckEqListActivity eqs = openFirst(plans("repair", "123456"));
        ListView unchecked = tab(eqs, 0);
        names(unchecked, 3);

        // At the list: a code that is on no equipment of this plan.
        click(eqs, R.id.layout_scan);
        CaptureActivity camera = next(eqs, CaptureActivity.class);
        ((ZXingView) camera.findViewById(R.id.zxingview)).decodeQRCode(qr("EQ-9999"));
        returnTo(eqs, camera);
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of throwing.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("EQ-9999"));
        assertEquals("本盘点计划中没有编码为“EQ-9999”的设备", ShadowToast.getTextOfLatestToast());
        // The refused code opens no check screen.
        assertEquals(null, shadowOf(eqs).peekNextStartedActivity());

        // Without the right to pick from the list (rights char 129 = '0'), the lathe picked must be
        // confirmed by its own code: the mill's is refused.
        unchecked.performItemClick(unchecked.getAdapter().getView(1, null, unchecked), 1, 0);
        // For this user, picking a row starts the camera instead of the check screen.
        camera = next(eqs, CaptureActivity.class);
        ZXingView view = camera.findViewById(R.id.zxingview);
        view.decodeQRCode(qr("EQ-0002"));
        await(() -> true);
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请扫描正确的编码", shadowOf(wrong).getMessage().toString());
        // After a wrong code the camera stays open for another try once the dialog is dismissed.
        assertFalse(camera.isFinishing());
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);

        view.decodeQRCode(qr("EQ-0001"));
        returnTo(eqs, camera);
        EqCheckActivity lathe = next(eqs, EqCheckActivity.class);
        assertEquals("普通车床", text(lathe, R.id.tv_name));
    }

    /** A plan that the server sends without its total is listed all the same. */
    @Test
    public void planWithoutATotalIsListed() throws Exception {
        // Every plan loses its total on the server before login, and the list must still show the
        // plan.
        server.db().execute("UPDATE CheckPlan SET Total = NULL");
        ListView list = plans("admin", "admin").findViewById(R.id.list);
        List<String> row = Screen.texts(list.getAdapter().getView(1, null, list));
        assertTrue(row.toString(), row.containsAll(List.of("PD-0001", "年度资产盘点")));
    }

    @Test
    public void siftingNarrowsThePlansAndTheEquipment() throws Exception {
        // The second plan's name lacks 年度, so four rows load (two plans plus the two extra rows)
        // and the filter can drop one.
        server.db().execute("INSERT INTO CheckPlan (PlanSN, CheckName, PlanTime, Total, Surplus, UserName)"
                + " VALUES ('PD-0002', '季度抽盘', CAST(CURRENT_DATE AS DATETIME), 0, 0, '管理员')");
        CheckListActivity plans = plans("admin", "admin");
        ListView list = plans.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());

        click(plans, R.id.bt_sift);
        SiftCheckPlanActivity siftPlans = next(plans, SiftCheckPlanActivity.class);
        type(siftPlans, R.id.ed_name, "年度");
        click(siftPlans, R.id.bt_ok);
        returnTo(plans, siftPlans);
        // The seeded plan alone plus the two extra rows.
        await(() -> list.getAdapter().getCount() == 3);
        CheckEqListActivity eqs = openFirst(plans);
        ListView unchecked = tab(eqs, 0);
        names(unchecked, 3);

        click(eqs, R.id.bt_sift);
        SiftCheckPlanEqListActivity siftEqs = next(eqs, SiftCheckPlanEqListActivity.class);
        type(siftEqs, R.id.ed_name, "车床");
        click(siftEqs, R.id.bt_ok);
        // Filtering by 车床 leaves the lathe as the only unchecked row.
        List<String> lathe = names(unchecked, 1);
        assertTrue(lathe.toString(), lathe.get(0).contains("普通车床"));
    }
}
