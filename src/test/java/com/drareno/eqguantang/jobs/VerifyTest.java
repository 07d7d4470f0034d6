/*
 * Tests the repair verification list. repaired stores fault reports at Stutas 6 with a finished
 * Repair row, and openFirst logs in and opens the first row. Each test then checks what accepting
 * or refusing a verification writes to EqBug. A good verification moves Stutas to 7, stores the
 * rating, opinion and verifier, and shortens the list by one. A low rating without a reason is
 * refused and leaves Stutas at 6.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.RatingBar;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AddVerifyActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.VerifyListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;

/** J31: verify and rate the repairs of my fault reports (Eq tab, 维修验收). */
public class VerifyTest extends AppTest {

    /** A report of the admin on equipment eq whose repair by 张师傅 is finished (Stutas 6); its id. */
    int repaired(int eq, String desc) throws Exception {
        // AuditTest.newReport inserts the report and gives its id. The update then makes the
        // admin, LogManID 1, its reporter and 张师傅 its repair man.
        int id = AuditTest.newReport(server, eq, desc);
        server.db().execute("UPDATE EqBug SET LogMan = '管理员', LogManID = 1, Stutas = 6, RepairMan = '张师傅',"
                + " RepairManID = ',2,' WHERE id = ?", id);
        server.db().execute("INSERT INTO Repair (eqbugid, kind, EqID, RepairMans, wxzt) VALUES (?, 'fault', ?,"
                + " '张师傅', '已完成')", id, eq);
        return id;
    }

    /**
     * Holds the list screen opened by openFirst so verifiesFinishedRepair can return to it
     * afterwards.
     */
    VerifyListActivity[] list = new VerifyListActivity[1];

    /** Opens the verification list from the Eq tab (n rows) and its first row. */
    AddVerifyActivity openFirst(int n) {
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_verifylist);
        list[0] = next(main, VerifyListActivity.class);
        ListView lv = list[0].findViewById(R.id.list);
        // Waits for at least n rows and then asserts exactly n. Extra rows therefore fail at once
        // rather than passing the wait.
        await(() -> lv.getAdapter().getCount() >= n);
        assertEquals(n, lv.getAdapter().getCount());
        // A click on position 0 with no view opens that row's verification screen.
        lv.performItemClick(null, 0, 0);
        return next(list[0], AddVerifyActivity.class);
    }

    @Test
    public void verifiesFinishedRepair() throws Exception {
        repaired(1, "主轴异响");
        int id = repaired(2, "导轨卡滞");
        AddVerifyActivity verify = openFirst(2);

        // The first choice of the group, paired with four stars and an opinion.
        verify.findViewById(R.id.gp_bt1).performClick();
        ((RatingBar) verify.findViewById(R.id.ratingBar)).setRating(4);
        click(verify, R.id.layout_opinion);
        EqBugDesc opinion = next(verify, EqBugDesc.class);
        type(opinion, R.id.edit, "修得及时");
        click(opinion, R.id.bt_save);
        returnTo(verify, opinion);

        click(verify, R.id.bt_ok);
        await(verify::isFinishing);
        assertEquals("验收成功", ShadowToast.getTextOfLatestToast());
        Db.Row bug = server.db().query("SELECT * FROM EqBug WHERE id = ?", id).get(0);
        // Verification moves the report from state 6 to 7. RankMark keeps the rating as text, so
        // four stars gives "4".
        assertEquals(7, bug.integer("Stutas", 0));
        assertEquals("4", bug.str("RankMark"));
        assertEquals("修得及时", bug.str("VerifyOpinion"));
        assertEquals("管理员", bug.str("VerifyMan"));

        returnTo(list[0], verify);
        ListView lv = list[0].findViewById(R.id.list);
        // Of the two stored reports, only the one not yet verified is left.
        await(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void lowRatingWithoutReasonIsRefused() throws Exception {
        int id = repaired(1, "主轴异响");
        AddVerifyActivity verify = openFirst(1);
        // The second choice with two stars is a low rating. With no opinion entered, the OK button
        // must refuse it.
        verify.findViewById(R.id.gp_bt2).performClick();
        ((RatingBar) verify.findViewById(R.id.ratingBar)).setRating(2);
        click(verify, R.id.bt_ok);
        assertEquals("请填写差评理由", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        // Stutas stays at 6, the repaired state, because nothing was saved.
        assertEquals(6, server.db().query("SELECT Stutas FROM EqBug WHERE id = ?", id).get(0).integer("Stutas", 0));
    }
}
