package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the plan and parts job tests share: list rows, pager pages, choice dialogs, results. */
final class PlanSteps {
    private PlanSteps() {
    }

    /** The number of rows a list shows (footers left out), 0 without an adapter. */
    static int rows(ListView list) {
        if (list.getAdapter() == null) {
            return 0;
        }
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The texts of a list's row i, as the list shows it. */
    static java.util.List<String> row(ListView list, int i) {
        return Screen.texts(list.getAdapter().getView(i, null, list));
    }

    /** A tap on a list's row i. */
    static void clickRow(ListView list, int i) {
        assertTrue(list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i)));
        ShadowLooper.idleMainLooper();
    }

    /** The index of the first row showing the text. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view of the page-th page of a tab screen's pager (the page the person sees). */
    static View page(FragmentActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.pager);
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        assertNotNull(v);
        return v;
    }

    /** A tap on a tab (a radio button of the screen's tab bar); the button is checked afterwards. */
    static void tab(Activity activity, int id) {
        android.widget.RadioButton b = activity.findViewById(id);
        b.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(b.isChecked());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of the choice dialog in front, once it is shown. */
    static void choose(String item) {
        AppTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + item);
    }

    /** Sets the date picker dialog in front to the time and taps 确定. */
    static void pickTime(int year, int month, int day, int hour, int minute) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        View root = d.getWindow().getDecorView();
        ((android.widget.DatePicker) all(root, android.widget.DatePicker.class).get(0)).updateDate(year, month - 1, day);
        android.widget.TimePicker t = (android.widget.TimePicker) all(root, android.widget.TimePicker.class).get(0);
        t.setHour(hour);
        t.setMinute(minute);
        for (View b : all(root, android.widget.Button.class)) {
            if ("确定".contentEquals(((android.widget.Button) b).getText())) {
                b.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no 确定 button");
    }

    private static java.util.List<View> all(View v, Class<?> type) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }
}
