/*
 * Walks an inspection round on the handheld. syncedPlans logs in, accepts the offered plan sync
 * and opens the plan list, and openRound opens the seeded round. Each way of finding a machine
 * (UHF tag, scan key, camera QR code, NFC tag) must open that machine's check screen. The first
 * test fills in values, a remark and a photo for two machines, uploads the round twice, and checks
 * that the server holds one record with its items, fault count and the picture the camera took.
 * The reader fakes keep static state, so clearReaders empties them after every test.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.barcode.Scanner;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.AddInspectImageActivity;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.CheckActivity;
import com.drareno.eqguantang.activity.InspectPlanDetailsActivity;
import com.drareno.eqguantang.activity.InspectPlanListActivity;
import com.drareno.eqguantang.activity.InspectUploadActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.velderel.uhf.device.UhfReaderDevice;

import eqserver.Db;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import nfctag.NfcTagDevice;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 inspection rounds. */
public class InspectionTest extends AppTest {

    @After
    public void clearReaders() {
        // The tags and the scanner code are static, and if left set they would be read again in
        // the next test.
        UhfReaderDevice.resetTags();
        Scanner.putCode(null);
    }

    /** Plan tab ▸ 巡检计划, accepting the offered sync: the plan list with the seed's plan. */
    private InspectPlanListActivity syncedPlans() {
        NewMainActivity main = login("admin", "admin");
        // Login first offers an equipment category update; waiting for that alert keeps it from
        // being taken for the plan sync question below.
        await(() -> alert().startsWith("设备类别更新"));
        main.findViewById(R.id.tab_rb_4).performClick();
        click(main, R.id.bt_inspectplan);
        InspectPlanListActivity plans = next(main, InspectPlanListActivity.class);
        assertEquals("暂无巡检计划,是否同步巡检计划？", alert());
        // Accepts the sync; the second positive click below closes the alert that reports the
        // synced count.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> alert().startsWith("同步巡检计划"));
        assertEquals("同步巡检计划：1条", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = plans.findViewById(R.id.list);
        // The rows first load without the status key and gain it later, so waiting for the key
        // means the list is complete.
        await(() -> list.getAdapter() != null && ((Map<?, ?>) list.getAdapter().getItem(0)).containsKey("status"));
        assertTrue(Screen.texts(list.getAdapter().getView(0, null, list)).contains("机修车间日常点检"));
        return plans;
    }

    /** The plan's round opened from the list. */
    private static InspectPlanDetailsActivity openRound(InspectPlanListActivity plans) {
        ListView list = plans.findViewById(R.id.list);
        // The real row view is passed so that the item click behaves like a tap on that row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(plans, InspectPlanDetailsActivity.class);
    }

    private static String machine(CheckActivity check) {
        return ((TextView) check.findViewById(R.id.text_eqname)).getText().toString();
    }

    /** The item row of the check screen at position. */
    private static View item(CheckActivity check, int position) {
        RecyclerView r = check.findViewById(R.id.id_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so any
        // position passed here must be on screen.
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 拍照 ▸ the add cell ▸ the camera takes a picture ▸ back to the check screen. */
    private static void takePhoto(CheckActivity check) throws Exception {
        click(check, R.id.bt_photo);
        AddInspectImageActivity photos = next(check, AddInspectImageActivity.class);
        GridView grid = photos.findViewById(R.id.gridView1);
        // Cell 0 is the add cell, and clicking it starts the camera.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Writes through the content resolver to the Uri the app gave the camera, as a camera app
        // would.
        try (OutputStream out = photos.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        // After one photo the grid holds that photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        click(photos, R.id.back);
    }

    @Test
    public void roundOfTwoMachinesIsRecordedAndUploaded() throws Exception {
        InspectPlanListActivity plans = syncedPlans();
        InspectPlanDetailsActivity round = openRound(plans);
        assertTrue(Screen.texts(round).containsAll(List.of("普通车床", "EQ-0001", "立式铣床", "EQ-0002")));

        // The lathe by its UHF tag: the spindle too hot (60 at most), a remark, a photo.
        UhfReaderDevice.setTags(new UhfReaderDevice.Tag("300833B2DDD9014000000001", "E2E02DC76632196B00A71604", 64)
                .setUserText("EQ-0001"));
        click(round, R.id.readBtn);
        CheckActivity lathe = next(round, CheckActivity.class);
        assertEquals("普通车床", machine(lathe));
        ((EditText) item(lathe, 2).findViewById(R.id.item_check_ed)).setText("75");
        ((EditText) item(lathe, 3).findViewById(R.id.item_check_ed_text)).setText("皮带有异响");
        takePhoto(lathe);
        click(lathe, R.id.bt_save);
        returnTo(round, lathe);

        // The mill by the handheld's barcode engine (scan key): running noise abnormal.
        Scanner.putCode("EQ-0002");
        // Only the key-down event is sent, and the round opens the check screen from it.
        round.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 220));
        CheckActivity mill = next(round, CheckActivity.class);
        assertEquals("立式铣床", machine(mill));
        // Row 1 is the running noise, and its second button marks it abnormal, which gives "运行声音
        // 异常 1" on the server.
        item(mill, 1).findViewById(R.id.item_check_gp_bt2).performClick();
        click(mill, R.id.bt_save);
        returnTo(round, mill);
        // Leaves the round so that the upload starts from the plan list.
        click(round, R.id.back);

        // Upload: 全选, 上传.
        click(plans, R.id.bt_upload);
        InspectUploadActivity upload = next(plans, InspectUploadActivity.class);
        assertTrue(Screen.texts(upload).contains("机修车间日常点检"));
        click(upload, R.id.bt_all);
        click(upload, R.id.bt_upload);
        // The upload runs in the background, and its result toast starts with 上传.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传"));
        assertEquals("上传成功:1条\n上传失败:0条\n", ShadowToast.getTextOfLatestToast());
        // After a successful upload, the local record is marked UploadStatus 1.
        assertEquals("1", new DataBaseMethod(upload).select_tb(new String[] {"UploadStatus"}, "", "tb_EqInspectRecord")
                .get(0).get("UploadStatus"));
        // A second 上传 sends nothing again.
        ShadowToast.reset();
        click(upload, R.id.bt_upload);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传"));
        // Records already uploaded are skipped, so the second upload sends none and the server
        // still holds one record.
        assertEquals("上传成功:0条\n上传失败:0条\n", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.db().query("SELECT * FROM InspectRecord").size());

        Db.Row record = server.db().query("SELECT * FROM InspectRecord").get(0);
        assertEquals(1, record.integer("PlanID", 0));
        // FaultCount 2 means one fault on each machine: the lathe's temperature and the mill's
        // noise. The remark carries FaultTag 0.
        assertEquals(2, record.integer("FaultCount", -1));
        assertEquals(0, record.integer("MissCount", -1));
        List<Db.Row> items = server.db().query("SELECT d.EQID, i.ItemName, i.ItemTextValue, i.FaultTag"
                + " FROM InspectRecordDetailItem i JOIN InspectRecordDetail d ON d.id = i.DetailID"
                + " WHERE i.RecordID = ? AND d.RecordID = ? ORDER BY i.ItemID", record.get("id"), record.get("id"));
        List<String> found = new ArrayList<>();
        for (Db.Row i : items) {
            found.add(i.str("EQID") + " " + i.str("ItemName") + " " + i.str("ItemTextValue") + " " + i.str("FaultTag"));
        }
        // Items are listed in ItemID order, the lathe's four and then the mill's two; rows left
        // untouched are saved as 正常 with FaultTag 0.
        assertEquals(List.of("1 外观清洁 正常 0", "1 油位 正常 0", "1 主轴温度 75 3", "1 其他情况 皮带有异响 0",
                "2 外观清洁 正常 0", "2 运行声音 异常 1"), found);
        Db.Row pic = server.db().query("SELECT * FROM InspectRecordPic").get(0);
        assertEquals(record.get("id"), pic.get("RecordID"));
        // The picture belongs to the lathe, EqID 1.
        assertEquals(1, pic.integer("EqID", 0));
        // The picture the camera took (40 x 30), not a stand-in for a file the upload could not find.
        BufferedImage stored = ImageIO.read(server.files().served("/EQImages/" + pic.str("LinkFile")));
        assertEquals("40x30", stored.getWidth() + "x" + stored.getHeight());
    }

    /** The machine's check screen, opened by the handheld's scan key. */
    private static CheckActivity scan(InspectPlanDetailsActivity round, String code) {
        Scanner.putCode(code);
        round.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 220));
        return next(round, CheckActivity.class);
    }

    private static EditText field(CheckActivity check, int position, int id) {
        return item(check, position).findViewById(id);
    }

    @Test
    public void typedValuesAreKeptAndBackKeyAsksBeforeDiscarding() {
        InspectPlanDetailsActivity round = openRound(syncedPlans());
        CheckActivity lathe = scan(round, "EQ-0001");
        // A minus sign typed first, then the digit; a remark with an apostrophe in it.
        field(lathe, 2, R.id.item_check_ed).setText("-");
        // Example: "-" followed by "5" gives "-5", so a lone minus sign is accepted while typing.
        field(lathe, 2, R.id.item_check_ed).append("5");
        // The field drops the apostrophe and keeps 皮带有异响.
        field(lathe, 3, R.id.item_check_ed_text).setText("皮带'有异响");
        assertEquals("-5", field(lathe, 2, R.id.item_check_ed).getText().toString());
        assertEquals("皮带有异响", field(lathe, 3, R.id.item_check_ed_text).getText().toString());
        click(lathe, R.id.bt_save);
        returnTo(round, lathe);

        // Reopened: 清空, a new value, the BACK key: the screen stays and asks; 不保存 keeps the saved values.
        lathe = scan(round, "EQ-0001");
        click(lathe, R.id.bt_clear);
        // Confirms the clear.
        answer(DialogInterface.BUTTON_POSITIVE);
        field(lathe, 2, R.id.item_check_ed).setText("40");
        lathe.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lathe.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Pressing back with unsaved changes keeps the screen open and asks.
        assertFalse(lathe.isFinishing());
        assertEquals("是否保存结果？", alert());
        // The negative answer discards the 40, and the reopened screen shows the -5 and the remark
        // saved before.
        answer(DialogInterface.BUTTON_NEGATIVE);
        returnTo(round, lathe);
        lathe = scan(round, "EQ-0001");
        assertEquals("-5", field(lathe, 2, R.id.item_check_ed).getText().toString());
        assertEquals("皮带有异响", field(lathe, 3, R.id.item_check_ed_text).getText().toString());
    }

    @Test
    public void cameraCodeOfAMachineNotInTheRoundIsRefused() throws Exception {
        InspectPlanDetailsActivity round = openRound(syncedPlans());
        click(round, R.id.bt_scan);
        CaptureActivity camera = next(round, CaptureActivity.class);
        ZXingView view = camera.findViewById(R.id.zxingview);

        // The compressor EQ-0003 is equipment, but not on this round.
        view.decodeQRCode(qr("EQ-0003"));
        await(() -> true);
        assertEquals("未查询到与“EQ-0003”匹配的对象", alert());
        assertFalse(camera.isFinishing());
        // Closing the alert lets the camera decode again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);

        view.decodeQRCode(qr("EQ-0002"));
        await(() -> true);
        // The accepted code closes the camera screen, and the round then opens the mill's check
        // screen.
        returnTo(round, camera);
        CheckActivity mill = next(round, CheckActivity.class);
        assertEquals("立式铣床", machine(mill));
    }

    /** The tag held to the handset while the round is in front (foreground dispatch). */
    private static void holdTag(Activity round, NfcTagDevice tag) {
        // The tag is delivered as a tech-discovered intent through onNewIntent, the same path that
        // foreground dispatch uses.
        Intent found = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(round, found);
        await(() -> true);
    }

    @Test
    public void nfcTagsOfBothKindsOpenTheirMachines() {
        InspectPlanDetailsActivity round = openRound(syncedPlans());
        // An Ultralight tag and a Classic 1K tag each hold a machine's code, and each must open
        // the matching check screen.
        holdTag(round, NfcTagDevice.ultralight().putText(16, "EQ-0002"));
        CheckActivity mill = next(round, CheckActivity.class);
        assertEquals("立式铣床", machine(mill));
        holdTag(round, NfcTagDevice.classic1k().putText(64, "EQ-0001"));
        CheckActivity lathe = next(round, CheckActivity.class);
        assertEquals("普通车床", machine(lathe));
    }
}
