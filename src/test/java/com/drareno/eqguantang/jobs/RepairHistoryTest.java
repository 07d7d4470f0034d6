/*
 * Drives the repair man's history screen against a seeded server. The private `work` helper
 * inserts one work order, its Repair row and one ManWork row per call. The single test logs in,
 * opens the history from the fifth tab and checks today's rows and totals. It then switches the
 * period to yesterday through the title popup and follows a row into its details and
 * work-description screens. Each repair's begin time is an SQL expression spliced into the insert,
 * so callers choose the day.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.RepairSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.Eq_Bz;
import com.drareno.eqguantang.activity.MyRepairDetailsActivity;
import com.drareno.eqguantang.activity.MyhistoryrepairActivity;
import com.drareno.eqguantang.activity.NewMainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J26 my repair history. */
public class RepairHistoryTest extends AppTest {

    /** A repair of an order on the equipment with its description, and one man's work on it (hours may be null). */
    private void work(int eqId, String desc, String wtyy, int manId, String man, String begin, Object hours)
            throws Exception {
        // The order is made at status 6 with this man as repairer; his id is wrapped in commas
        // before it goes into RepairManID, e.g. 2 becomes ",2,".
        int order = order(server, eqId, 6, man, "," + manId + ",", desc);
        // begin is concatenated rather than bound because it is an SQL expression the database
        // evaluates; the order id also forms wxdh, e.g. order 7 gives WX7.
        server.db().execute("INSERT INTO Repair (eqbugid, kind, EqID, wxdh, sqr, wxyy, wtyy, RepairMans, wxbeginTime)"
                + " VALUES (?, 'fault', ?, ?, ?, ?, ?, ?, " + begin + ")", order, eqId, "WX" + order, man, desc, wtyy, man);
        // The ManWork row takes its repair id and begin time from the Repair row just inserted,
        // matched by eqbugid, so it must run after that insert; a null hours value leaves WorkHour
        // null.
        server.db().execute("INSERT INTO ManWork (repairId, manid, name, WorkHour, WorkBegin) SELECT id, ?, ?, ?, wxbeginTime"
                + " FROM Repair WHERE eqbugid = ?", manId, man, hours, order);
    }

    @Test
    public void myRepairsOfTodayAndYesterday() throws Exception {
        // Today at 08:00, so the repair one hour later still falls on today.
        String today = "DATEADD(HOUR, 8, CAST(CURRENT_DATE AS DATETIME))";
        work(1, "主轴异响", "更换主轴轴承", 2, "张师傅", today, 1.5);
        work(2, "工作台卡滞", "清理导轨", 2, "张师傅", "DATEADD(HOUR, 1, " + today + ")", null);
        // This repair belongs to the admin (man 1), so the repair man's history leaves it out and
        // today shows two rows, not three.
        work(3, "压力不足", "更换密封", 1, "管理员", today, 3);
        // Yesterday at 08:00: hidden under today's period, shown once yesterday is chosen.
        work(3, "异常噪音", "紧固底座", 2, "张师傅", "DATEADD(DAY, -1, " + today + ")", 2);
        NewMainActivity main = login("repair", "123456");
        main.findViewById(R.id.tab_rb_5).performClick();
        tap(page(main, 4), R.id.bt_repairlist);
        MyhistoryrepairActivity history = next(main, MyhistoryrepairActivity.class);
        ListView lv = history.findViewById(R.id.list);
        // Rows arrive from the server asynchronously, so the test polls until both of the repair
        // man's repairs for today show.
        await(() -> rows(lv) == 2);
        // Totals are 1.5 hours, because the null-hours repair adds nothing, and 2 repairs.
        assertEquals("1.5|2", text(history.getWindow().getDecorView(), R.id.tv_hours) + "|"
                + text(history.getWindow().getDecorView(), R.id.tv_num));
        // The later-begun milling machine repair comes first and shows 0 for its null hours.
        assertTrue(Screen.texts(row(lv, 0)).containsAll(List.of("立式铣床", "0")));
        assertTrue(Screen.texts(row(lv, 1)).containsAll(List.of("普通车床", "1.5")));

        click(history, R.id.layout_title);
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing yesterday in the title popup reloads the list for that day.
        tap(choose.getContentView(), R.id.tv_yestoday);
        await(() -> rows(lv) == 1);
        assertTrue(Screen.texts(row(lv, 0)).containsAll(List.of("螺杆空压机", "2")));
        // The total may come back as 2.0, so ".0" is stripped before comparing.
        assertEquals("2", text(history.getWindow().getDecorView(), R.id.tv_hours).replace(".0", ""));

        clickRow(lv, 0);
        MyRepairDetailsActivity details = next(history, MyRepairDetailsActivity.class);
        assertTrue(Screen.texts(details).containsAll(List.of("螺杆空压机", "异常噪音", "紧固底座")));
        click(details, R.id.layout_workms);
        Eq_Bz text = next(details, Eq_Bz.class);
        assertTrue(Screen.texts(text).contains("紧固底座"));
    }
}
