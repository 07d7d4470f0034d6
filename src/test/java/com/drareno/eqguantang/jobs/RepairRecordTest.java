/*
 * Tests the stand-alone repair record screen as admin; one save creates both an order and its
 * repair. `openRecord` waits for the equipment tab's count before opening the screen, and
 * `describe` fills a page's description through the shared editor. One test fills the fault,
 * repair, hours and parts pages and checks every row written. Another carries the screen through a
 * recreation while fault classes load. The last checks the refusals for an end before the start
 * and for a missing equipment.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.RepairSteps.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AddRepairRecordActivity;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.Gzlb_Choce;
import com.drareno.eqguantang.activity.NewMainActivity;

import eqserver.Db;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J19 add a stand-alone repair record. */
public class RepairRecordTest extends AppTest {

    /** Eq tab ▸ 补录维修记录, once the tab has its rights from the server. */
    private AddRepairRecordActivity openRecord() {
        NewMainActivity main = login("admin", "admin");
        main.findViewById(R.id.tab_rb_2).performClick();
        TextView count = main.findViewById(R.id.tv_eqcount);
        await(() -> count.getText().toString().equals("总共3台设备")); // the layout starts at 总共0台设备, before the rights arrive
        click(main, R.id.bt_addrepair_record);
        return next(main, AddRepairRecordActivity.class);
    }

    /** Types a text in the description screen a page opened and hands it back. */
    private void describe(AddRepairRecordActivity record, View page, String text) {
        tap(page, R.id.layout_eqbug_desc);
        EqBugDesc desc = next(record, EqBugDesc.class);
        type(desc, R.id.edit, text);
        click(desc, R.id.bt_save);
        returnTo(record, desc);
    }

    @Test
    public void addARepairRecord() throws Exception {
        AddRepairRecordActivity record = openRecord();
        View fault = page(record, 0);
        tap(fault, R.id.scan);
        CaptureActivity capture = openCapture(record);
        // Scanning the lathe's code fills its name on the fault page.
        scan(capture, "EQ-0001");
        await(capture::isFinishing);
        returnTo(record, capture);
        assertEquals("普通车床", text(fault, R.id.eqbug_name));
        tap(fault, R.id.layout_eqbug_findtime);
        // The month is given 1-based; pickTime subtracts one for the date picker.
        pickTime(2026, 12, 17, 8, 0);
        describe(record, fault, "主轴异响");

        record.findViewById(R.id.tab_rb_2).performClick();
        View repair = page(record, 1);
        tap(repair, R.id.layout_eqbug_time_begin);
        pickTime(2026, 12, 17, 9, 0);
        tap(repair, R.id.layout_eqbug_time_end);
        // 09:00 to 11:30 gives the 2.5 use time saved below.
        pickTime(2026, 12, 17, 11, 30);
        describe(record, repair, "更换主轴轴承");
        record.findViewById(R.id.tab_rb_3).performClick();
        // 2.5 hours for the admin and 1 for the repair man, in the picker's order.
        addWorkers(record, page(record, 2), "2.5", "1");
        record.findViewById(R.id.tab_rb_4).performClick();
        // One of part 1 with both serials, and two of part 2 without serials.
        addParts(record, page(record, 3), new String[] {"OLD-9", "NEW-9", "1"}, new String[] {"", "", "2"});

        click(record, R.id.bt_save);
        await(record::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Db.Row bug = server.db().query("SELECT * FROM EqBug").get(0);
        // The order is saved directly at status 7, with the find time picked on the fault page.
        assertEquals("1|主轴异响|2026-12-17T08:00:00|7", bug.str("EqID") + "|" + bug.str("BugDesc") + "|"
                + bug.str("FindTime") + "|" + bug.str("Stutas"));
        Db.Row saved = server.db().query("SELECT * FROM Repair WHERE eqbugid = ?", bug.get("id")).get(0);
        assertEquals("更换主轴轴承|2026-12-17T09:00:00|2026-12-17T11:30:00|2.5|管理员,张师傅", saved.str("wtyy") + "|"
                + saved.str("wxbeginTime") + "|" + saved.str("wxtimeEnd") + "|" + saved.str("useTime") + "|"
                + saved.str("RepairMans"));
        List<Db.Row> work = server.db().query("SELECT name, WorkHour FROM ManWork WHERE repairId = ? ORDER BY manid",
                saved.get("id"));
        assertEquals("[{name=管理员, WorkHour=2.5000}, {name=张师傅, WorkHour=1.0000}]", work.toString());
        List<Db.Row> used = server.db().query("SELECT p.pjid, p.sl, h.CurrKc FROM RepairParts p JOIN HP h ON h.id = p.pjid"
                + " WHERE p.repairId = ? ORDER BY p.pjid", saved.get("id"));
        // Stock left is 20−1=19 for part 1 and 8−2=6 for part 2.
        assertEquals("[{pjid=1, sl=1.0000, CurrKc=19.0000}, {pjid=2, sl=2.0000, CurrKc=6.0000}]", used.toString());
    }

    /** The phone turned while the fault classes load: the turned screen goes on and opens their picker. */
    @Test
    public void turningThePhoneWhileFaultClassesLoad() throws Exception {
        AddRepairRecordActivity record = openRecord();
        record.findViewById(R.id.tab_rb_2).performClick();
        // The tap starts loading the fault classes, and the screen is recreated before that load
        // answers.
        assertTrue(page(record, 1).findViewById(R.id.layout_eqbug_gzlb).performClick());
        AddRepairRecordActivity turned = turned(record);
        turned.findViewById(R.id.tab_rb_2).performClick();
        tap(page(turned, 1), R.id.layout_eqbug_gzlb);
        // Reaching the picker shows that the recreated screen still opens it after the load.
        next(turned, Gzlb_Choce.class);
    }

    /** An end before the start is not taken, and a record without its equipment is not sent. */
    @Test
    public void endBeforeStartAndMissingEquipmentAreRefused() throws Exception {
        AddRepairRecordActivity record = openRecord();
        record.findViewById(R.id.tab_rb_2).performClick();
        View repair = page(record, 1);
        tap(repair, R.id.layout_eqbug_time_begin);
        pickTime(2026, 12, 17, 9, 0);
        tap(repair, R.id.layout_eqbug_time_end);
        pickTime(2026, 12, 17, 8, 0);
        // An end earlier than the start is rejected and the end field stays empty.
        assertEquals("维修完成时间不能早于维修开始时间", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(repair, R.id.text_eqbug_time_end));
        tap(repair, R.id.layout_eqbug_time_end);
        pickTime(2026, 12, 17, 10, 0);
        describe(record, repair, "更换主轴轴承");

        click(record, R.id.bt_save);
        // With no equipment scanned, the save stops at this check, the screen stays open and no
        // Repair row exists.
        assertEquals("请选择设备", alert());
        assertFalse(record.isFinishing());
        assertEquals(0, server.db().query("SELECT id FROM Repair").size());
    }
}
