/*
 * Tests the Eq tab's repair order list and the Order tab's own orders, using orders stored with
 * RepairSteps.order. A tapped row opens RepairActivity for editing or RepairShowActivity
 * read-only; the tests show that this turns on whether the logged-in user is a repair man named on
 * the order. They also cover the 筛选 screen, which orders appear in 我的工单, and that a tap on the
 * loading footer starts no screen.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.RepairSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.OrderListActivity;
import com.drareno.eqguantang.activity.RepairActivity;
import com.drareno.eqguantang.activity.RepairListActivity;
import com.drareno.eqguantang.activity.RepairShowActivity;
import com.drareno.eqguantang.activity.SiftRepairListActivity;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J17 work-order lists and the read-only order. */
public class WorkOrderListTest extends AppTest {

    /** Eq tab ▸ 维修工单. */
    private RepairListActivity repairList(String user, String password) {
        NewMainActivity main = login(user, password);
        // The second tab has to be in front before bt_repairlist can be clicked.
        main.findViewById(R.id.tab_rb_2).performClick();
        click(main, R.id.bt_repairlist);
        return next(main, RepairListActivity.class);
    }

    /** The orders of the repair man's group: his own opens for editing, another man's read-only. */
    @Test
    public void ownOrderOpensForEditingAnotherMansReadOnly() throws Exception {
        int own = order(server, 1, 4, "张师傅", ",2,", "主轴异响");
        order(server, 2, 5, "管理员", ",1,", "工作台卡滞");
        // A third order, in state 0 with no repair man, must not appear: the list shows two rows.
        order(server, 3, 0, "", "", "压力不足");
        RepairListActivity list = repairList("repair", "123456");
        ListView lv = list.findViewById(R.id.list);
        await(() -> rows(lv) == 2);
        // Row 0 is the order inserted last of the two shown, so the newest comes first.
        assertTrue(Screen.texts(row(lv, 0)).containsAll(List.of("立式铣床", "EQ-0002", "管理员")));
        assertTrue(Screen.texts(row(lv, 1)).containsAll(List.of("普通车床", "EQ-0001", "张师傅")));
        // Opening the list records one tb_Time row for the user in the app's local database.
        List<Map<String, Object>> seen = new DataBaseMethod(RuntimeEnvironment.getApplication())
                .select_tb(new String[] {"Time1"}, " where name='repair'", "tb_Time");
        assertEquals(1, seen.size());

        clickRow(lv, 0);
        RepairShowActivity show = next(list, RepairShowActivity.class);
        // Another man's order opens read-only, with this toast and an invisible save button.
        assertEquals("你不是此维修单的维修人员,只有查看权限", ShadowToast.getTextOfLatestToast());
        await(() -> "工作台卡滞".equals(text(page(show, 0), R.id.text_eqbug_desc)));
        assertEquals(View.INVISIBLE, show.findViewById(R.id.bt_save).getVisibility());

        clickRow(lv, 1);
        RepairActivity repair = next(list, RepairActivity.class);
        // The id travels as a string extra equal to the id that order returned.
        assertEquals(String.valueOf(own), repair.getIntent().getStringExtra("id"));
        await(() -> "主轴异响".equals(text(page(repair, 0), R.id.text_eqbug_desc)));
        assertEquals(View.VISIBLE, repair.findViewById(R.id.bt_save).getVisibility());
    }

    /** Someone who is not a repair man only reads orders, even one naming nobody. */
    @Test
    public void notARepairManOnlyReads() throws Exception {
        // Copies the repair user's password and rights, but with IsRepairMan 0 and an empty
        // RepairGroup.
        server.db().execute("INSERT INTO Users (UserName, password, xm, rights, RepairGroup, depid, IsRepairMan,"
                + " AppointRight) SELECT 'clerk', password, '李文员', rights, '', '2', 0, 1 FROM Users WHERE UserName = 'repair'");
        order(server, 1, 4, "", "", "主轴异响");
        order(server, 2, 4, "", "", "工作台卡滞");
        RepairListActivity list = repairList("clerk", "123456");
        ListView lv = list.findViewById(R.id.list);
        await(() -> rows(lv) == 2);
        // Row 1 is the older order, 主轴异响. It opens read-only even though neither order names a
        // repair man.
        clickRow(lv, 1);
        RepairShowActivity show = next(list, RepairShowActivity.class);
        assertEquals("非维修人员只有查看权限", ShadowToast.getTextOfLatestToast());
        await(() -> "主轴异响".equals(text(page(show, 0), R.id.text_eqbug_desc)));
    }

    /** 筛选: the equipment name and "我作为维修人" narrow the list. */
    @Test
    public void siftNarrowsTheList() throws Exception {
        order(server, 1, 4, "张师傅", ",2,", "主轴异响");
        // An order on the same equipment but with no repair man. The name filter keeps it and the
        // 我作为维修人 choice must drop it.
        order(server, 1, 5, "", "", "刀架松动");
        // An order on another machine, which the name filter 车床 must drop.
        order(server, 2, 4, "张师傅", ",2,", "工作台卡滞");
        RepairListActivity list = repairList("repair", "123456");
        ListView lv = list.findViewById(R.id.list);
        await(() -> rows(lv) == 3);
        click(list, R.id.bt_sift);
        SiftRepairListActivity sift = next(list, SiftRepairListActivity.class);
        type(sift, R.id.ed_name, "车床");
        click(sift, R.id.layout_ismyself);
        clickChoice(3);
        click(sift, R.id.bt_ok);
        returnTo(list, sift);
        await(() -> rows(lv) == 1);
        assertTrue(Screen.texts(row(lv, 0)).contains("普通车床"));
        // The adapter's items are maps, so the one order kept is checked through its BugDesc
        // field.
        assertEquals("主轴异响", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("BugDesc"));
    }

    /** Order tab ▸ 我的工单: the open orders, newest first; an order in repair opens for its repair man. */
    @Test
    public void myOrdersListTheOpenOrders() throws Exception {
        order(server, 1, 5, "张师傅", ",2,", "主轴异响");
        order(server, 2, 7, "张师傅", ",2,", "工作台卡滞");
        order(server, 3, 0, "", "", "压力不足");
        NewMainActivity main = login("repair", "123456");
        click(main, R.id.bt_orderlist);
        OrderListActivity list = next(main, OrderListActivity.class);
        ListView lv = list.findViewById(R.id.list);
        // Of three orders, the one in state 7 is left out. Row 0 is the newest, the state 0 order
        // shown as 新故障, and row 1 is the state 5 order shown as 维修中.
        await(() -> rows(lv) == 2);
        assertTrue(Screen.texts(row(lv, 0)).containsAll(List.of("螺杆空压机", "新故障")));
        assertTrue(Screen.texts(row(lv, 1)).containsAll(List.of("普通车床", "维修中")));
        // The state 5 order names 张师傅, the logged-in repair user, so it opens for editing.
        clickRow(lv, 1);
        RepairActivity repair = next(list, RepairActivity.class);
        await(() -> "主轴异响".equals(text(page(repair, 0), R.id.text_eqbug_desc)));
    }

    /** A tap on the 加载更多 row while the next page loads opens nothing. */
    @Test
    public void tapOnTheLoadingRowOpensNothing() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten orders spread over equipment 1 to 3 by i % 3 fill one page; for example, i = 4
            // gives equipment 2.
            order(server, 1 + i % 3, 4, "", "", "故障" + i);
        }
        RepairListActivity list = repairList("repair", "123456");
        ListView lv = list.findViewById(R.id.list);
        // Ten rows plus one footer mean a full page with the load-more row at position 10.
        await(() -> rows(lv) == 10 && lv.getFooterViewsCount() == 1);
        assertTrue(row(lv, 10).performClick()); // 加载更多: the footer turns to the loading row
        // This item click on the footer position arrives while the next page is loading, and must
        // start no activity.
        lv.performItemClick(row(lv, 10), 10, lv.getAdapter().getItemId(10)); // a tap on it before the page arrives
        assertNull(shadowOf(list).peekNextStartedActivity());
        // The next page is empty, so loading ends with this toast and the count stays at 10.
        await(() -> "已到最后一项".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(lv));
    }
}
