/*
 * Drives the Mine tab of fault reports against the test server, with reports seeded either into
 * the handset database by savedOffline or straight into the server tables. open goes from the main
 * screen through MyEqbugActivity and its unsent-list fragment to the single unsent report, and
 * upload adds the press of the upload button. Both hand back the info screen so a test can wait
 * for it to finish or for a toast. Each test then checks the server's EqBug and RepairImage rows,
 * the handset's TJStatus and photo status columns, or the files the app caches under
 * MyApplication.PATH.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Add_EqBug;
import com.drareno.eqguantang.activity.MyEqBug_Upload_Info;
import com.drareno.eqguantang.activity.MyEqBug_unupload_Info;
import com.drareno.eqguantang.activity.MyEqBug_upload_Img;
import com.drareno.eqguantang.activity.MyEqbugActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.fragment.Fragment_myeqbug_unupload;
import com.drareno.eqguantang.fragment.Fragment_myeqbug_upload;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import eqserver.Db;
import eqserver.Files;

/** J14: my fault reports (Mine tab): resubmit those saved offline, follow those sent. */
public class MyFaultReportsTest extends AppTest {

    /**
     * Scans the fragments the activity's support fragment manager holds and returns the first
     * instance of type; when none matches it fails the test with an AssertionError naming the
     * class instead of returning null.
     */
    static <T extends Fragment> T fragment(MyEqbugActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The id must name a TextView, or a subclass of it, in the activity's current layout; any
     * other view type gives a ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A report saved on the handset (TJStatus -1: never sent; -2: sent as server report webId, some
     * photos not) with photos of the given names still to send.
     */
    static void savedOffline(DataBaseMethod dm, String status, String webId, String... photos) throws Exception {
        // The equipment row with id 3 is inserted first so that the report's EqID of 3 and the
        // photo rows' Eqid refer to equipment the handset knows.
        dm.Insert_into("tb_Eq", new String[]{"id", "EqName", "Eqbh", "ggxh", "sydwName"},
                new String[]{"3", "螺杆空压机", "EQ-0003", "LG-10/8", "动力车间"});
        // RepairGroup 机修组 and FaultClassIndex 0201 are what the edit test expects in the Add_EqBug
        // extras, and BugDesc 排气温度高 is what open checks on the info screen.
        dm.Insert_into("tb_EqBug", new String[]{"EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
                        "DepIndex", "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "TJStatus", "EqNameX", "EqbhX",
                        "ggxhX", "Operator", "OperatorTel", "EqStatus", "EqPlace"},
                new String[]{"3", "2026-12-01 08:00", "2026-12-01 08:05:00", "排气温度高", "一般", "管理员", "26120001",
                        "001002", "电机过热", "动力车间", "机修组", "0201", status, "螺杆空压机", "EQ-0003", "LG-10/8", "",
                        "", "带病运行", "空压站"});
        // Read right after the insert, so bug holds the id of the report just added; every photo
        // row links to it through eqBugId.
        String bug = dm.GtMaxEqBugId();
        for (String p : photos) {
            // A real JPEG file is written so the upload has something to send. The row keeps the
            // full path in repairName and only the bare name in FilePath, the column the
            // server-side constraint test matches on; every photo starts with status -1.
            FaultReportTest.writeJpeg(new File(MyApplication.PATH + "img/" + p));
            dm.Insert_into("tb_RepairImage", new String[]{"Eqid", "eqBugId", "RepairId", "repairName", "imagePath",
                    "FilePath", "webId", "status"}, new String[]{"3", bug, "", MyApplication.PATH + "img/" + p, "", p,
                    webId, "-1"});
        }
    }

    /** Opens the one unsent report from the Mine tab and presses upload. */
    MyEqBug_unupload_Info upload(NewMainActivity main, MyEqbugActivity[] mine) {
        MyEqBug_unupload_Info info = open(main, mine);
        click(info, R.id.upload);
        return info;
    }

    /** Opens the one unsent report from the Mine tab. */
    MyEqBug_unupload_Info open(NewMainActivity main, MyEqbugActivity[] mine) {
        // mine is a one-element array so the caller gets back the MyEqbugActivity opened here,
        // which it needs in order to return to the lists later.
        click(main, R.id.bt_myeqbug);
        mine[0] = next(main, MyEqbugActivity.class);
        ListView unsent = fragment(mine[0], Fragment_myeqbug_unupload.class).getView().findViewById(R.id.list);
        // Requiring exactly one unsent row makes the click on position 0 select the seeded report.
        assertEquals(1, unsent.getAdapter().getCount());
        unsent.performItemClick(null, 0, 0);
        MyEqBug_unupload_Info info = next(mine[0], MyEqBug_unupload_Info.class);
        assertEquals("排气温度高", text(info, R.id.text_eqbug_desc));
        return info;
    }

    @Test
    public void resubmitsReportSavedOffline() throws Exception {
        NewMainActivity main = login("admin", "admin");
        // Status -1 with an empty webId and two photos, a.jpg and b.jpg.
        savedOffline(new DataBaseMethod(main), "-1", "", "a.jpg", "b.jpg");

        MyEqbugActivity[] mine = new MyEqbugActivity[1];
        MyEqBug_unupload_Info info = upload(main, mine);
        // The info screen finishing is taken as the sign that the upload completed.
        await(info::isFinishing);
        assertEquals("提交申请成功", ShadowToast.getTextOfLatestToast());

        // Exactly one server report with this description must exist, carrying the repair group
        // and equipment name from the handset row, and both photos must be linked to its server
        // id.
        List<Db.Row> bugs = server.db().query("SELECT * FROM EqBug WHERE BugDesc = ?", "排气温度高");
        assertEquals(1, bugs.size());
        assertEquals("机修组", bugs.get(0).str("RepairGroup"));
        assertEquals("螺杆空压机", bugs.get(0).str("EqNameX"));
        assertEquals(2, server.db().query("SELECT id FROM RepairImage WHERE eqBugId = ?",
                bugs.get(0).integer("id", 0)).size());

        // After going back, the unsent list is expected to be empty, meaning the sent report has
        // left the offline list.
        returnTo(mine[0], info);
        ListView unsent = fragment(mine[0], Fragment_myeqbug_unupload.class).getView().findViewById(R.id.list);
        assertEquals(0, unsent.getAdapter().getCount());
    }

    @Test
    public void reportRefusedByServerStaysUnsent() throws Exception {
        server.db().execute("DELETE FROM Eq WHERE id = 3"); // the equipment was removed meanwhile
        NewMainActivity main = login("admin", "admin");
        DataBaseMethod dm = new DataBaseMethod(main);
        savedOffline(dm, "-1", "", "a.jpg");

        MyEqBug_unupload_Info info = upload(main, new MyEqbugActivity[1]);
        await(() -> "提交申请失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the info screen stays open, and both the report's TJStatus and its photo's
        // status keep -1, so the report remains ready to send again.
        assertFalse(info.isFinishing());
        assertEquals("-1", dm.select_tb(new String[]{"TJStatus"}, "", "tb_EqBug").get(0).get("TJStatus"));
        assertEquals("-1", dm.select_tb(new String[]{"status"}, "", "tb_RepairImage").get(0).get("status"));
    }

    @Test
    public void editingReportSavedOfflineKeepsRepairGroupAndFaultClass() throws Exception {
        NewMainActivity main = login("admin", "admin");
        savedOffline(new DataBaseMethod(main), "-1", "");

        MyEqBug_unupload_Info info = open(main, new MyEqbugActivity[1]);
        assertEquals("机修组", text(info, R.id.text_eqbug_repairgroup));
        click(info, R.id.bt_mod);
        // The modify button opens a popup; its popu_mod entry must start Add_EqBug with the repair
        // group in srepairgp and the fault class index 0201 in sgzlbindex.
        PopupWindow menu = shadowOf(info.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.popu_mod).performClick());
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(Add_EqBug.class.getName(), edit.getComponent().getClassName());
        assertEquals("机修组", edit.getStringExtra("srepairgp"));
        assertEquals("0201", edit.getStringExtra("sgzlbindex"));
    }

    @Test
    public void photosOfReportAuditedMeanwhileAreRefused() throws Exception {
        // The report is created on the server and moved to Stutas 4. The handset copy then gets
        // status -2 and that server id as webId, so only photo c.jpg is left to send.
        int web = AuditTest.newReport(server, 3, "排气温度高");
        server.db().execute("UPDATE EqBug SET Stutas = 4 WHERE id = ?", web);
        NewMainActivity main = login("admin", "admin");
        DataBaseMethod dm = new DataBaseMethod(main);
        savedOffline(dm, "-2", String.valueOf(web), "c.jpg");

        MyEqbugActivity[] mine = new MyEqbugActivity[1];
        MyEqBug_unupload_Info info = upload(main, mine);
        // The server answers with the toast 申请已被审核: the info screen stays open, TJStatus stays -2,
        // and no RepairImage row is created.
        await(() -> "申请已被审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals("-2", dm.select_tb(new String[]{"TJStatus"}, "", "tb_EqBug").get(0).get("TJStatus"));
        assertEquals(0, server.db().query("SELECT id FROM RepairImage").size());
    }

    /** A photo the server failed to take goes, when pressed again, to the report that was sent then. */
    @Test
    public void resendingAfterAPhotoFailedSendsItToTheSameReport() throws Exception {
        NewMainActivity main = login("admin", "admin");
        savedOffline(new DataBaseMethod(main), "-1", "", "a.jpg");
        // A check constraint on FilePath makes the server fail to store a.jpg, so the first press
        // ends in 提交申请失败.
        server.db().execute("ALTER TABLE RepairImage ADD CONSTRAINT photo_refused CHECK (FilePath <> 'a.jpg')");

        MyEqBug_unupload_Info info = upload(main, new MyEqbugActivity[1]);
        await(() -> "提交申请失败".equals(ShadowToast.getTextOfLatestToast()));
        // Once the constraint is dropped, the second press gets the photo through; a single EqBug
        // row afterwards shows that the retry did not create a second report.
        server.db().execute("ALTER TABLE RepairImage DROP CONSTRAINT photo_refused");
        click(info, R.id.upload);
        await(info::isFinishing);
        assertEquals("提交申请成功", ShadowToast.getTextOfLatestToast());
        List<Db.Row> bugs = server.db().query("SELECT id FROM EqBug");
        assertEquals(1, bugs.size());
        assertEquals(1, server.db().query("SELECT id FROM RepairImage WHERE eqBugId = ?", bugs.get(0).get("id")).size());
    }

    /**
     * The photos of a sent report are fetched one after another and shown scaled down to the grid;
     * one the server doesn't have stops the fetching, which is not tried again on this screen.
     */
    @Test
    public void photosOfASentReportAreScaledAndAMissingOneEndsTheFetching() throws Exception {
        // A sent report for equipment 1 with Stutas 0 and no photos yet.
        server.db().execute("INSERT INTO EqBug (EqID, FindTime, LogTime, BugDesc, BugLev, LogMan, LogManID, BugSN,"
                + " Stutas, EqStatus, RepairGroup) VALUES (1, '2026-12-01 08:00:00', '2026-12-01 08:05:00', '主轴异响',"
                + " '一般', '管理员', 1, '26120001', 0, '带病运行', '机修组')");
        File pics = server.files().dir(Files.REPAIR_PICS);
        try (FileOutputStream out = new FileOutputStream(new File(pics, "big.jpg"))) {
            // At 1200 by 900 pixels the image is large enough that a grid cell narrower than 400
            // pixels shows it was scaled down.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both photo rows attach to the newest report through MAX(id); big.jpg exists on disk,
        // gone.jpg does not.
        for (String name : new String[] {"big.jpg", "gone.jpg"}) {
            server.db().execute("INSERT INTO RepairImage (EqId, eqBugId, repairName, imagePath, FilePath)"
                    + " SELECT 1, MAX(id), ?, ?, ? FROM EqBug", name, name, name);
        }
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_myeqbug);
        MyEqbugActivity mine = next(main, MyEqbugActivity.class);
        // tab_rb_2 switches the Mine screen to the list of sent reports.
        mine.findViewById(R.id.tab_rb_2).performClick();
        ListView sent = fragment(mine, Fragment_myeqbug_upload.class).getView().findViewById(R.id.list);
        // Waiting for the footer to vanish as well as for one row makes sure loading has finished
        // before the row is tapped.
        await(() -> sent.getFooterViewsCount() == 0 && sent.getAdapter().getCount() == 1);
        sent.performItemClick(null, 0, 0);
        MyEqBug_Upload_Info info = next(mine, MyEqBug_Upload_Info.class);
        // 2张 counts both photo rows, including the one whose file is missing.
        await(() -> text(info, R.id.text_eqbug_img).equals("2张"));
        click(info, R.id.layout_eqbug_img);
        GridView grid = next(info, MyEqBug_upload_Img.class).findViewById(R.id.gridView1);
        // Cell 1 is the missing photo and is expected to stay without a bitmap.
        await(() -> EquipmentPhotoTest.cell(grid, 1) == null);
        Bitmap shown = EquipmentPhotoTest.cell(grid, 0);
        assertTrue(shown.getWidth() + " px", shown.getWidth() < 400);

        // The missing file is put on the server only now. Waiting 1.5 seconds and still finding no
        // cached copy under ache/ shows that the screen does not fetch it again.
        FaultReportTest.writeJpeg(new File(pics, "gone.jpg"));
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertFalse(new File(MyApplication.PATH + "ache/gone.jpg").exists());
    }

    @Test
    public void followsSentReportsWithPhotoAndVoice() throws Exception {
        // The bytes begin with the AMR header text and are only compared byte for byte with the
        // downloaded clip.
        byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.UTF_8);
        server.db().execute("INSERT INTO EqBug (EqID, FindTime, LogTime, BugDesc, BugLev, LogMan, LogManID, BugSN,"
                + " Stutas, EqStatus, RepairGroup) VALUES (1, '2026-12-01 08:00:00', '2026-12-01 08:05:00', '主轴异响',"
                + " '一般', '管理员', 1, '26120001', 0, '带病运行', '机修组')");
        // The second report has Stutas 4 and is the one the test expects at row 0. id takes its
        // server id through MAX(id) so the photo and the voice clip attach to it.
        server.db().execute("INSERT INTO EqBug (EqID, FindTime, LogTime, BugDesc, BugLev, LogMan, LogManID, BugSN,"
                + " Stutas, EqStatus, RepairGroup, RepairMan, RepairManID) VALUES (2, '2026-12-02 09:00:00',"
                + " '2026-12-02 09:05:00', '导轨卡滞', '严重', '管理员', 1, '26120002', 4, '停机待修', '机修组', '张师傅', ',2,')");
        int id = Db.toInt(server.db().query("SELECT MAX(id) AS m FROM EqBug").get(0).get("m"), 0);
        FaultReportTest.writeJpeg(new File(server.files().dir(Files.REPAIR_PICS), "p1.jpg"));
        server.db().execute("INSERT INTO RepairImage (EqId, eqBugId, repairName, imagePath, FilePath)"
                + " VALUES (2, ?, 'p1.jpg', 'p1.jpg', 'p1.jpg')", id);
        server.files().put(Files.AUDIO, "v1.amr", voice);
        server.db().execute("INSERT INTO RepairAudio (EqId, eqBugId, AudioName) VALUES (2, ?, 'v1.amr')", id);

        // Every clip is given a duration of 3000 ms, which the screen is expected to show as 3".
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_myeqbug);
        MyEqbugActivity mine = next(main, MyEqbugActivity.class);
        mine.findViewById(R.id.tab_rb_2).performClick();
        ListView sent = fragment(mine, Fragment_myeqbug_upload.class).getView().findViewById(R.id.list);
        await(() -> sent.getAdapter().getCount() >= 2);
        sent.performItemClick(null, 0, 0);
        MyEqBug_Upload_Info info = next(mine, MyEqBug_Upload_Info.class);
        await(() -> text(info, R.id.text_eqbug_desc).equals("导轨卡滞"));
        assertEquals("立式铣床", text(info, R.id.eqbug_name));
        assertEquals("需要立刻维修", text(info, R.id.text_eqbug_status));
        assertEquals("1张", text(info, R.id.text_eqbug_img));

        await(() -> info.findViewById(R.id.id_recoder_time).getVisibility() == View.VISIBLE);
        assertEquals("3\"", text(info, R.id.id_recoder_time));
        // Exactly one file must land in the media folder, and it must be identical to the server's
        // clip.
        File[] clips = new File(MyApplication.PATH + "media/").listFiles();
        assertNotNull(clips);
        assertEquals(1, clips.length);
        assertArrayEquals(voice, java.nio.file.Files.readAllBytes(clips[0].toPath()));
        click(info, R.id.id_recoder_lenght); // plays the clip

        click(info, R.id.layout_eqbug_img);
        next(info, MyEqBug_upload_Img.class);
        // Opening the photo screen is expected to cache p1.jpg under ache/ with non-empty content.
        File cached = new File(MyApplication.PATH + "ache/p1.jpg");
        await(cached::exists);
        assertTrue(cached.length() > 0);
    }
}
