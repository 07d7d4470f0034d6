/*
 * Drives the fault report screen end to end: filledReport logs in, picks the first equipment,
 * types a description, picks a state and a fault kind and takes photos, then each test saves the
 * report in a different way. takePhoto plays the camera by writing a small JPEG at the path the
 * picture screen put in EXTRA_OUTPUT and returning RESULT_OK. The online test checks the server's
 * EqBug, RepairImage and RepairAudio rows and the local TJStatus and status flags. The offline
 * test checks that the report and its photo stay local, marked -1. The static EqBugImg.imgpath is
 * reset before each test so the photo count starts at zero.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.audiohelper.AudioRecorderButton;
import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Add_EqBug;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.EqBugImg;
import com.drareno.eqguantang.activity.Eq_List;
import com.drareno.eqguantang.activity.Gzlb_Choce;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import eqserver.Db;

/** J13: report a fault with photos and a voice note from the Eq tab. */
public class FaultReportTest extends AppTest {

    /** The picture screen keeps the photos taken in a static list: none at a start of the app. */
    @Before
    public void noPhotosYet() {
        // Without this reset, photos from an earlier test in the same process would still be
        // listed, and the "N张" count checked in filledReport would not match.
        EqBugImg.imgpath = "";
    }

    /** Takes a photo in the picture screen: the camera writes a JPEG where it was asked to. */
    static void takePhoto(EqBugImg img) throws Exception {
        ((GridView) img.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // Cell 0 of the picture grid starts the camera for a result, and its intent carries the
        // output Uri the app will read back.
        Intent camera = shadowOf(img).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is content://<fileprovider>/external/<path under the external storage>
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Example: an output path of /external/Pictures/a.jpg loses its "/external/" prefix,
        // leaving Pictures/a.jpg, which is then resolved under the external storage directory.
        File f = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        // The file must exist before the result is delivered, because the result itself carries no
        // data.
        writeJpeg(f);
        // The data is null and the result is RESULT_OK, so the picture screen has only the file at
        // EXTRA_OUTPUT to go on.
        shadowOf(img).receiveResult(camera, Activity.RESULT_OK, null);
        // Lets the main looper handle the result so the new photo is listed before the next shot
        // or the back click.
        ShadowLooper.idleMainLooper();
    }

    static void writeJpeg(File f) throws Exception {
        // The camera folder may not exist in a fresh test, and FileOutputStream fails if the
        // parent directory is missing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 bitmap saved as a JPEG at quality 90 gives a small but non-empty file,
            // which the online test checks with length > 0.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * From the Eq tab, fills in a report on the first equipment of the list: description, state
     * and the given number of photos.
     */
    Add_EqBug filledReport(int photos) throws Exception {
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_addeqbug);
        Add_EqBug add = next(main, Add_EqBug.class);

        click(add, R.id.layout_choce);
        Eq_List eqs = next(add, Eq_List.class);
        ListView lv = eqs.findViewById(R.id.list);
        // The equipment list is filled asynchronously, and clicking before the adapter has rows
        // would pick nothing.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        returnTo(add, eqs);
        // The first equipment in the list is the lathe, and this name is later expected as EqNameX
        // on the server.
        assertEquals("普通车床", ((TextView) add.findViewById(R.id.eqbug_name)).getText().toString());

        click(add, R.id.layout_eqbug_desc);
        EqBugDesc desc = next(add, EqBugDesc.class);
        type(desc, R.id.edit, "主轴异响");
        click(desc, R.id.bt_save);
        returnTo(add, desc);

        click(add, R.id.layout_eqbug_eqstatus);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second state, which the server stores as 带病运行.
        shadowOf(status).clickOnItem(1);

        click(add, R.id.layout_eqbug_gzlb);
        Gzlb_Choce kinds = next(add, Gzlb_Choce.class);
        ListView kl = kinds.findViewById(R.id.chocelist);
        // The first click picks a category and the list then shows its kinds, so the second click
        // at the same position picks the first kind, saved as Gzlb 轴承损坏.
        kl.performItemClick(null, 0, 0); // 机械故障
        kl.performItemClick(null, 0, 0); // 轴承损坏
        click(kinds, R.id.ok);
        returnTo(add, kinds);

        click(add, R.id.layout_eqbug_img);
        EqBugImg img = next(add, EqBugImg.class);
        for (int i = 0; i < photos; i++) {
            if (i > 0) {
                // Without this wait, two photos taken within one second could get the same name,
                // the second would overwrite the first, and the "2张" check would fail.
                Thread.sleep(1100); // photos are named by the second they are taken
            }
            takePhoto(img);
        }
        click(img, R.id.back);
        returnTo(add, img);
        // Example: two photos show "2张", and a report without photos shows "0张".
        assertEquals(photos + "张", ((TextView) add.findViewById(R.id.text_eqbug_img)).getText().toString());
        return add;
    }

    @Test
    public void reportsFaultWithTwoPhotosAndVoiceOnline() throws Exception {
        Add_EqBug add = filledReport(2);

        AudioRecorderButton mic = add.findViewById(R.id.id_recorder_button);
        // Holds the recorder button for three seconds of main-looper time between the down and up
        // events.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The recorder's output path is a private field, so it is read by reflection and filled
        // with bytes to give the upload a non-empty voice file.
        String voice = ReflectionHelpers.getField(mic, "mFilePath");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write("#!AMR\n voice".getBytes("UTF-8")); // what the microphone recorded
        }

        click(add, R.id.bt_save);
        // Saving online runs in the background, and the screen finishes only after the server
        // answers.
        await(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        List<Db.Row> bugs = server.db().query("SELECT * FROM EqBug WHERE BugDesc = ?", "主轴异响");
        assertEquals(1, bugs.size());
        Db.Row bug = bugs.get(0);
        // EqID 1 matches the first equipment picked from the list.
        assertEquals(1, bug.integer("EqID", 0));
        assertEquals(1, bug.integer("LogManID", 0));
        assertEquals("带病运行", bug.str("EqStatus"));
        assertEquals("普通车床", bug.str("EqNameX"));
        assertEquals("轴承损坏", bug.str("Gzlb"));
        assertEquals("0101", bug.str("FaultClassIndex"));
        int id = bug.integer("id", 0);
        List<Db.Row> pics = server.db().query("SELECT repairName FROM RepairImage WHERE eqBugId = ?", id);
        assertEquals(2, pics.size());
        for (Db.Row p : pics) {
            assertTrue(server.files().exists(eqserver.Files.REPAIR_PICS, p.str("repairName")));
        }
        // The voice file reaches the server after the report, so its row is awaited separately;
        // the catch turns query's checked exception into an AssertionError because the lambda
        // cannot throw it.
        await(() -> {
            try {
                return server.db().query("SELECT id FROM RepairAudio WHERE eqBugId = ?", id).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<Map<String, Object>> local = new DataBaseMethod(add).select_tb(new String[]{"TJStatus"}, "", "tb_EqBug");
        assertEquals(1, local.size());
        // TJStatus 1 marks the local copy as sent, while the offline test expects -1 for a copy
        // that was not sent.
        assertEquals("1", local.get(0).get("TJStatus"));
        // the photos sent are the files the camera wrote
        List<Map<String, Object>> photos = new DataBaseMethod(add).select_tb(new String[]{"repairName", "status"}, "",
                "tb_RepairImage");
        assertEquals(2, photos.size());
        for (Map<String, Object> p : photos) {
            // Each stored repairName is the path of the JPEG the camera wrote, so its length is
            // positive; the path also serves as the assertion message.
            assertTrue((String) p.get("repairName"), new File((String) p.get("repairName")).length() > 0);
            assertEquals("1", p.get("status"));
        }
    }

    @Test
    public void savesReportOfflineWithItsPhoto() throws Exception {
        Add_EqBug add = filledReport(1);
        ConnectivityManager net = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, saving takes the offline branch.
        shadowOf(net).setActiveNetworkInfo(null);
        click(add, R.id.bt_save);
        // There is no await here, because the offline save is expected to finish within the click.
        assertTrue(add.isFinishing());
        assertEquals(0, server.db().query("SELECT id FROM EqBug").size());
        DataBaseMethod dm = new DataBaseMethod(add);
        List<Map<String, Object>> bug = dm.select_tb(new String[]{"id", "BugDesc", "TJStatus"}, "", "tb_EqBug");
        assertEquals(1, bug.size());
        assertEquals("主轴异响", bug.get(0).get("BugDesc"));
        assertEquals("-1", bug.get(0).get("TJStatus"));
        List<Map<String, Object>> photos = dm.select_tb(new String[]{"repairName", "status"},
                " where eqBugId='" + bug.get(0).get("id") + "'", "tb_RepairImage");
        assertEquals(1, photos.size());
        assertEquals("-1", photos.get(0).get("status"));
        assertTrue(new File((String) photos.get(0).get("repairName")).exists());
    }

    @Test
    public void backWithUnsavedReportAsksFirst() throws Exception {
        Add_EqBug add = filledReport(0);
        // Both halves of the key press are sent and the looper is idled, so whichever half the
        // screen handles has been processed before the check.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(add.isFinishing());
        assertEquals("单据未保存，请确认后再退出，以免造成数据丢失!!!", alert());
    }

    @Test
    public void savingWithoutEquipmentIsRefused() throws Exception {
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_addeqbug);
        Add_EqBug add = next(main, Add_EqBug.class);
        // With nothing filled in, saving stops at the missing equipment, and neither the server
        // nor the local table gets a row.
        click(add, R.id.bt_save);
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, server.db().query("SELECT id FROM EqBug").size());
        assertEquals(0, new DataBaseMethod(add).select_tb(new String[]{"id"}, "", "tb_EqBug").size());
    }
}
