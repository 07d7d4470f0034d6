package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.ChoseRepairManWorkTimeListActivity;
import com.drareno.eqguantang.activity.EditRepairManWorkTimeActivity;
import com.drareno.eqguantang.activity.PJListActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.bingoogolapple.qrcode.zxing.ZXingView;


import eqserver.EqServer;

/** Steps the work-order job tests share: orders put on the server, the tab screens' pages, rows, dialogs. */
final class RepairSteps {
    private RepairSteps() {
    }

    /**
     * A work order (EqBug) on equipment eqId (1 普通车床 EQ-0001, 2 立式铣床 EQ-0002, 3 螺杆空压机
     * EQ-0003 of the seed) in the group 机修组, with its status and repair men; returns its id.
     */
    static int order(EqServer server, int eqId, int status, String repairMan, String repairManId, String desc)
            throws Exception {
        server.db().execute("INSERT INTO EqBug (EqID, FindTime, LogTime, BugDesc, BugLev, LogMan, BugSN, DepName,"
                + " RepairGroup, EqNameX, EqbhX, ggxhX, Stutas, RepairMan, RepairManID, EqStatus)"
                + " SELECT id, '2026-12-01 08:00', '2026-12-01 08:10', ?, '一般', '管理员', ?, sydwName, '机修组',"
                + " EqName, Eqbh, ggxh, ?, ?, ?, '带病运行' FROM Eq WHERE id = ?",
                desc, "BX-" + desc.hashCode(), status, repairMan, repairManId, eqId);
        return ((Number) server.db().query("SELECT MAX(id) AS id FROM EqBug").get(0).get("id")).intValue();
    }

    /** The view of the page-th page of a tab screen's pager (the page the person sees). */
    static View page(FragmentActivity activity, int page) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        assertNotNull(f);
        assertNotNull(f.getView());
        return f.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The number of rows a list shows (footers left out), 0 without an adapter. */
    static int rows(ListView list) {
        if (list.getAdapter() == null) {
            return 0;
        }
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The view of a list's row, as the list shows it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** A tap on a list's row. */
    static void clickRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
        ShadowLooper.idleMainLooper();
    }

    /** The index of the first row showing the text. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            if (Screen.texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * On a 工时 page: 添加 ▸ the repair men picked (both of the seed: 管理员, 张师傅) ▸ each row's hours
     * entered in its own screen.
     */
    static void addWorkers(FragmentActivity host, View hoursPage, String... hours) {
        tap(hoursPage, R.id.bt_add);
        ChoseRepairManWorkTimeListActivity chose = AppTest.next(host, ChoseRepairManWorkTimeListActivity.class);
        ListView men = chose.findViewById(R.id.list);
        AppTest.await(() -> rows(men) == 2);
        clickRow(men, 0);
        clickRow(men, 1);
        AppTest.click(chose, R.id.bt_save);
        AppTest.returnTo(host, chose);
        ListView workers = hoursPage.findViewById(R.id.list);
        assertEquals(2, rows(workers));
        for (int i = 0; i < hours.length; i++) {
            tap(row(workers, i), R.id.bt_details);
            EditRepairManWorkTimeActivity edit = AppTest.next(host, EditRepairManWorkTimeActivity.class);
            AppTest.type(edit, R.id.ed_times, hours[i]);
            AppTest.click(edit, R.id.bt_save);
            AppTest.returnTo(host, edit);
        }
    }

    /** On a 配件 page: 添加 ▸ the parts of the catalogue in order, each with {old SN, new SN, count}. */
    static void addParts(FragmentActivity host, View partsPage, String[]... taken) {
        tap(partsPage, R.id.bt_add);
        PJListActivity pick = AppTest.next(host, PJListActivity.class);
        ListView catalogue = pick.findViewById(R.id.list);
        AppTest.await(() -> rows(catalogue) == 2);
        for (int i = 0; i < taken.length; i++) {
            clickRow(catalogue, i);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.dialog_oldsn)).setText(taken[i][0]);
            ((EditText) d.findViewById(R.id.dialog_newsn)).setText(taken[i][1]);
            ((EditText) d.findViewById(R.id.dialog_number)).setText(taken[i][2]);
            AppTest.answer(DialogInterface.BUTTON_POSITIVE);
        }
        AppTest.click(pick, R.id.back);
        AppTest.returnTo(host, pick);
        assertEquals(taken.length, rows(partsPage.findViewById(R.id.list)));
    }

    /** Picks the which-th item of the single-choice list dialog in front. */
    static void clickChoice(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        shadowOf(d).clickOnItem(which);
        ShadowLooper.idleMainLooper();
    }

    /** Sets the date picker dialog in front to the time and taps 确定. */
    static void pickTime(int year, int month, int day, int hour, int minute) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        View root = d.getWindow().getDecorView();
        find(root, DatePicker.class).updateDate(year, month - 1, day);
        TimePicker t = find(root, TimePicker.class);
        t.setHour(hour);
        t.setMinute(minute);
        for (View b : all(root, Button.class)) {
            if ("确定".contentEquals(((Button) b).getText())) {
                b.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no 确定 button");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        java.util.List<View> found = all(root, type);
        assertTrue(!found.isEmpty());
        return (T) found.get(0);
    }

    private static java.util.List<View> all(View v, Class<?> type) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Opens the scan screen the caller started. */
    static CaptureActivity openCapture(Activity from) {
        return AppTest.next(from, CaptureActivity.class);
    }

    /** The scan screen's camera sees a QR code holding the text. */
    static void scan(Activity capture, String text) throws Exception {
        ((ZXingView) capture.findViewById(R.id.zxingview)).decodeQRCode(AppTest.qr(text));
        ShadowLooper.idleMainLooper();
    }

}
