/*
 * Exercises carrying out a work order in the repair screen against a seeded server, checking both
 * the screen and the database rows it writes. `order()` from the shared steps seeds an order, and
 * `started()` adds the Repair and RepairUseTime rows of a repair already begun an hour ago.
 * `openWaiting` and `openDoing` log in as the repair man and open an order from the waiting or the
 * in-progress list. The tests then tap through the pager's fault, work, hours and parts pages and
 * check statuses, saved fields, stock and refusals. Both openers wait for exactly two rows, so
 * every test seeds a second order on another equipment.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.RepairSteps.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.ImgListActivity;
import com.drareno.eqguantang.activity.OrderDoingListActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.OrderUnbeginListActivity;
import com.drareno.eqguantang.activity.RepairActivity;

import eqserver.Db;
import eqserver.Files;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J18 carry out a repair order. */
public class RepairOrderTest extends AppTest {

    /** The repair man opens a waiting order from 待执行工单. */
    private RepairActivity openWaiting(String equipment) {
        NewMainActivity main = login("repair", "123456");
        click(main, R.id.bt_unbegin);
        OrderUnbeginListActivity list = next(main, OrderUnbeginListActivity.class);
        ListView lv = list.findViewById(R.id.list);
        // The list loads from the server, so the test waits until both seeded orders show.
        await(() -> rows(lv) == 2);
        // The row is picked by its equipment name rather than by position, since the test does not
        // fix the list order.
        clickRow(lv, rowWith(lv, equipment));
        RepairActivity repair = next(list, RepairActivity.class);
        // The order number filling in marks the details as loaded; reading fields earlier would
        // see the empty layout.
        await(() -> !text(page(repair, 0), R.id.text_eqbug_dh).isEmpty());
        return repair;
    }

    private Db.Row repairOf(int order) throws Exception {
        // Takes the order's first Repair row; callers use this only after a start or save has
        // written one.
        return server.db().query("SELECT * FROM Repair WHERE eqbugid = ?", order).get(0);
    }

    private int status(int order) throws Exception {
        // Reads the order's status column, with -1 as the fallback passed to integer.
        return server.db().query("SELECT Stutas FROM EqBug WHERE id = ?", order).get(0).integer("Stutas", -1);
    }

    @Test
    public void takeStartPauseResumeFinishAndSave() throws Exception {
        // Both orders start at status 4 with no repair man, so the take button is shown.
        int lathe = order(server, 1, 4, "", "", "主轴异响");
        int mill = order(server, 2, 4, "", "", "工作台卡滞");
        RepairActivity repair = openWaiting("普通车床");
        View fault = page(repair, 0);
        assertEquals("主轴异响", text(fault, R.id.text_eqbug_desc));

        // Taking the order writes the repair man onto it, both on the page and in EqBug.
        tap(fault, R.id.bt_rob);
        await(() -> "张师傅".equals(text(fault, R.id.text_eqbug_repairman)));
        assertEquals("张师傅", server.db().query("SELECT RepairMan FROM EqBug WHERE id = ?", lathe).get(0).str("RepairMan"));

        repair.findViewById(R.id.tab_rb_2).performClick();
        View work = page(repair, 1);
        assertEquals("张师傅", text(work, R.id.text_eqbug_worker));
        // Starting turns the same button into finish, moves the order from status 4 to 5 and
        // records the repair's begin time.
        tap(work, R.id.bt_op_time);
        await(() -> "完成维修".equals(text(work, R.id.bt_op_time)));
        assertEquals(5, status(lathe));
        assertNotNull(repairOf(lathe).get("wxbeginTime"));

        // Pausing marks the RepairUseTime row stopped and the button offers to resume; the second
        // tap resumes.
        tap(work, R.id.bt_stop);
        await(() -> text(work, R.id.bt_stop).startsWith("继续维修"));
        assertTrue(server.db().query("SELECT isStop FROM RepairUseTime WHERE eqbugid = ?", lathe).get(0).bool("isStop"));
        tap(work, R.id.bt_stop);
        await(() -> "暂停维修".equals(text(work, R.id.bt_stop)));

        tap(work, R.id.layout_eqbug_desc);
        EqBugDesc desc = next(repair, EqBugDesc.class);
        type(desc, R.id.edit, "更换主轴轴承");
        click(desc, R.id.bt_save);
        returnTo(repair, desc);

        // The same button now finishes the repair, after a yes/no confirmation.
        tap(work, R.id.bt_op_time);
        assertEquals("是否完成本次维修?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> !text(work, R.id.text_eqbug_time_end).isEmpty());
        assertEquals("已完成", text(work, R.id.text_eqbug_repairstusta));

        // Saving with no parts and no hours raises two warnings in turn, and each yes lets the
        // save go on.
        click(repair, R.id.bt_save);
        assertEquals("未填写更换备件的信息!", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("未填写维修工作量,若不填写,会对工作量统计造成影响!", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> repair.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        Db.Row saved = repairOf(lathe);
        assertEquals("更换主轴轴承", saved.str("wtyy"));
        assertEquals("已完成", saved.str("wxzt"));
        assertEquals("张师傅", saved.str("RepairMans"));
        assertNotNull(saved.get("wxtimeEnd"));
        // Only the saved order moves to 6; the other order stays at 4.
        assertEquals(6, status(lathe));
        assertEquals(4, status(mill));
    }

    /** An order the repair man started: its repair begun an hour ago. */
    private int started(int eqId, String desc) throws Exception {
        // Status 5 with the repair man as repairer, which is what the in-progress list shows.
        int id = order(server, eqId, 5, "张师傅", ",2,", desc);
        server.db().execute("INSERT INTO Repair (eqbugid, kind, EqID, sqr, wxbeginTime) VALUES (?, 'fault', ?, '张师傅',"
                + " DATEADD(HOUR, -1, CURRENT_TIMESTAMP))", id, eqId);
        // The use-time row starts unpaused, with its last time equal to the begin time and zero
        // time used; it reads that time from the Repair row, so it must follow that insert.
        server.db().execute("INSERT INTO RepairUseTime (eqbugid, isStop, lastTime, useTime)"
                + " SELECT eqbugid, FALSE, wxbeginTime, 0 FROM Repair WHERE eqbugid = ?", id);
        return id;
    }

    /** The hours of two workers and two parts entered on the 工时 and 配件 pages are what the save stores. */
    @Test
    public void workersHoursAndPartsAreSaved() throws Exception {
        int lathe = started(1, "主轴异响");
        started(2, "工作台卡滞");
        RepairActivity repair = openDoing("普通车床");
        repair.findViewById(R.id.tab_rb_3).performClick();
        // Both seeded men are picked; the first row gets 1.5 hours and the second gets 2.
        addWorkers(repair, page(repair, 2), "1.5", "2");
        repair.findViewById(R.id.tab_rb_4).performClick();
        // Part 1 is taken twice with both serials, and part 2 once with no serials.
        addParts(repair, page(repair, 3), new String[] {"OLD-1", "NEW-1", "2"}, new String[] {"", "", "1"});

        click(repair, R.id.bt_save);
        await(() -> repair.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Db.Row saved = repairOf(lathe);
        // The repair men are joined by a comma in the picker's row order.
        assertEquals("管理员,张师傅", saved.str("RepairMans"));
        List<Db.Row> work = server.db().query("SELECT manid, name, WorkHour FROM ManWork WHERE repairId = ? ORDER BY manid",
                saved.get("id"));
        assertEquals("[{manid=1, name=管理员, WorkHour=1.5000}, {manid=2, name=张师傅, WorkHour=2.0000}]", work.toString());
        List<Db.Row> used = server.db().query("SELECT p.pjid, p.sl, p.OldSn, p.NewSn, h.CurrKc FROM RepairParts p"
                + " JOIN HP h ON h.id = p.pjid WHERE p.repairId = ? ORDER BY p.pjid", saved.get("id"));
        // The seed holds 20 of part 1 and 8 of part 2, as the stock left here and in the other
        // tests shows: 20−2=18 and 8−1=7.
        assertEquals("[{pjid=1, sl=2.0000, OldSn=OLD-1, NewSn=NEW-1, CurrKc=18.0000},"
                + " {pjid=2, sl=1.0000, OldSn=, NewSn=, CurrKc=7.0000}]", used.toString());
    }

    /** The repair man opens an order in progress from 执行中工单. */
    private RepairActivity openDoing(String equipment) {
        NewMainActivity main = login("repair", "123456");
        click(main, R.id.bt_doing);
        OrderDoingListActivity list = next(main, OrderDoingListActivity.class);
        ListView lv = list.findViewById(R.id.list);
        await(() -> rows(lv) == 2);
        clickRow(lv, rowWith(lv, equipment));
        RepairActivity repair = next(list, RepairActivity.class);
        await(() -> !text(page(repair, 0), R.id.text_eqbug_dh).isEmpty());
        return repair;
    }

    /** A finished repair is not saved without its work description. */
    @Test
    public void finishedRepairNeedsItsWorkDescription() throws Exception {
        int lathe = started(1, "主轴异响");
        started(2, "工作台卡滞");
        RepairActivity repair = openDoing("普通车床");
        repair.findViewById(R.id.tab_rb_2).performClick();
        View work = page(repair, 1);
        // This finishes the repair without any description, answering yes to the confirmation.
        tap(work, R.id.bt_op_time);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> "已完成".equals(text(work, R.id.text_eqbug_repairstusta)));

        // The save is refused: the screen stays open, wxzt stays empty and the order stays at
        // status 5.
        click(repair, R.id.bt_save);
        assertEquals("请填写工作描述", alert());
        assertFalse(repair.isFinishing());
        assertEquals("", repairOf(lathe).str("wxzt"));
        assertEquals(5, status(lathe));
    }

    /** With the server's scan-to-start flag, another equipment's code does not start the repair; its own does. */
    @Test
    public void startNeedsTheEquipmentsCode() throws Exception {
        // This Conf row switches on scan-to-start and is inserted before the screen opens.
        server.db().execute("INSERT INTO Conf (GID, ItemID, ItemV, ord) VALUES ('维修开工扫码', '维修开工扫码', '1', 1)");
        // This order is already taken by the repair man, so pressing start goes straight to the
        // scanner.
        int lathe = order(server, 1, 4, "张师傅", ",2,", "主轴异响");
        order(server, 2, 4, "", "", "工作台卡滞");
        RepairActivity repair = openWaiting("普通车床");
        repair.findViewById(R.id.tab_rb_2).performClick();
        View work = page(repair, 1);
        tap(work, R.id.bt_op_time);
        CaptureActivity capture = openCapture(repair);

        // EQ-0002 belongs to the milling machine rather than this lathe, so the scan is refused,
        // the scanner stays open and the status stays 4.
        scan(capture, "EQ-0002");
        assertEquals("请扫描正确的编码", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(capture.isFinishing());
        assertEquals(4, status(lathe));

        // The lathe's own code closes the scanner and starts the repair.
        scan(capture, "EQ-0001");
        returnTo(repair, capture);
        await(() -> "完成维修".equals(text(work, R.id.bt_op_time)));
        assertFalse(text(work, R.id.text_eqbug_time_begin).isEmpty());
        assertEquals(5, status(lathe));
    }

    /** The repair man gives a taken order back: it is free again for others to take. */
    @Test
    public void giveBackAnOrder() throws Exception {
        int lathe = order(server, 1, 4, "张师傅", ",2,", "主轴异响");
        order(server, 2, 4, "", "", "工作台卡滞");
        RepairActivity repair = openWaiting("普通车床");
        View fault = page(repair, 0);
        // A taken order hides the take button and offers give-back instead.
        assertEquals(View.GONE, fault.findViewById(R.id.bt_rob).getVisibility());
        tap(fault, R.id.bt_rob_cancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(fault, R.id.text_eqbug_repairman).isEmpty());
        assertEquals(View.VISIBLE, fault.findViewById(R.id.bt_rob).getVisibility());
        Db.Row bug = server.db().query("SELECT RepairMan, RepairManID FROM EqBug WHERE id = ?", lathe).get(0);
        // Concatenating the name and id checks that both are empty at once.
        assertEquals("", bug.str("RepairMan") + bug.str("RepairManID"));
    }

    /** A reopened repair keeps its saved work description: the editor shows it and saving keeps it. */
    @Test
    public void reopenedRepairKeepsItsWorkDescription() throws Exception {
        int lathe = started(1, "主轴异响");
        started(2, "工作台卡滞");
        // A description already saved on the repair, to be shown again when it is reopened.
        server.db().execute("UPDATE Repair SET wtyy = '已拆检主轴' WHERE eqbugid = ?", lathe);
        RepairActivity repair = openDoing("普通车床");
        repair.findViewById(R.id.tab_rb_2).performClick();
        tap(page(repair, 1), R.id.layout_eqbug_desc);
        EqBugDesc desc = next(repair, EqBugDesc.class);
        assertEquals("已拆检主轴", ((EditText) desc.findViewById(R.id.edit)).getText().toString());
        click(desc, R.id.bt_save);
        returnTo(repair, desc);

        click(repair, R.id.bt_save);
        // The two yes answers accept the missing-parts and missing-hours warnings.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> repair.isFinishing());
        assertEquals("已拆检主轴", repairOf(lathe).str("wtyy"));
    }

    /** The order's fault photos open on a phone that never cached any. */
    @Test
    public void faultPhotosOpen() throws Exception {
        int lathe = order(server, 1, 4, "", "", "主轴异响");
        order(server, 2, 4, "", "", "工作台卡滞");
        // A real JPEG in the server's repair-pictures folder, with one RepairImage row naming it,
        // gives the order one photo.
        FaultReportTest.writeJpeg(new File(server.files().dir(Files.REPAIR_PICS), "p1.jpg"));
        server.db().execute("INSERT INTO RepairImage (EqId, eqBugId, repairName, imagePath, FilePath)"
                + " VALUES (1, ?, 'p1.jpg', 'p1.jpg', 'p1.jpg')", lathe);
        RepairActivity repair = openWaiting("普通车床");
        // The count reads one picture before any photo has been fetched to the phone.
        assertEquals("1张", text(page(repair, 0), R.id.text_eqbug_img));
        tap(page(repair, 0), R.id.layout_eqbug_img);
        ImgListActivity photos = next(repair, ImgListActivity.class);
        GridView grid = photos.findViewById(R.id.gridView1);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
