/*
 * Covers the equipment photo screens reached from a record's info tab. Server pictures are
 * downloaded into external storage and shown in a grid. A camera photo can be uploaded at once, or
 * cached offline and uploaded later from the tools screen. jpeg builds real JPEG bytes for server
 * files and camera output. takePhoto plays the camera: it takes the started capture intent, writes
 * the file where EqBugImg reads it, and answers RESULT_OK. EqBugImg.imgpath is static and is
 * cleared before each test.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.EqBugImg;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.activity.EqPic2;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.ToolsActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.fragment.Fragment_EqInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J25: equipment photos: view (downloaded), add and upload now, or keep offline and upload later. */
public class EquipmentPhotoTest extends AppTest {

    /**
     * Builds a 64x48 image filled with one RGB value and encodes it as JPEG on the JVM side, with
     * ImageIO rather than Android.
     */
    static byte[] jpeg(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Kept so cachedPhotoIsUploadedLaterFromTools can go back from the record to the tools screen.
     */
    private NewMainActivity main;

    /** The add-picture screen keeps the photos taken in a static list: none at a start of the app. */
    @org.junit.Before
    public void noPhotosYet() {
        // A static field outlives the test that set it, so without this, photos from one test
        // would appear in the next.
        EqBugImg.imgpath = "";
    }

    /** Opens the pictures of the list's row once its record counts pictures pictures. */
    private EqPic2 openPictures(int row, int pictures) {
        main = login("admin", "admin");
        EqInfoActivity record = EquipmentRecordTest.openRecord(main, row);
        android.view.View info = EquipmentRecordTest.tab(record, Fragment_EqInfo.class).getView();
        // The info tab shows the picture count as a number followed by 张, for example "2张".
        // Waiting for it means the record has loaded before the picture button is tapped.
        await(() -> EquipmentSteps.shown(info).contains(pictures + "张"));
        assertTrue(info.findViewById(R.id.bt_img).performClick());
        return next(record, EqPic2.class);
    }

    /** In the add-picture screen the person takes a photo with the camera and taps save. */
    private EqBugImg addPhoto(EqPic2 pictures) throws Exception {
        // The view with id bt_del is the add-picture button on this screen.
        click(pictures, R.id.bt_del); // 添加图片
        EqBugImg add = next(pictures, EqBugImg.class);
        takePhoto(add, jpeg(0x3366CC));
        click(add, R.id.bt_save);
        return add;
    }

    /** Taps the add cell and the camera answers OK, having saved the picture (null: saved nothing). */
    private static void takePhoto(EqBugImg add, byte[] saved) throws Exception {
        GridView grid = add.findViewById(R.id.gridView1);
        // Cell 0 of the grid is the add cell that starts the camera.
        assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
        // The same intent is passed back in receiveResult, so the result matches the request that
        // started the camera.
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (saved != null) {
            // spath is private and is read by reflection. The photo's path is spath followed by
            // the static sfilename.
            Field f = EqBugImg.class.getDeclaredField("spath");
            f.setAccessible(true);
            Files.write(new File(f.get(add) + EqBugImg.sfilename).toPath(), saved); // the camera saves its picture
        }
        // The result carries no data: the picture exists only as the written file, or not at all
        // when saved is null.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** The picture the grid's cell shows. */
    static Bitmap cell(GridView grid, int position) {
        return ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(position, null, grid)).getDrawable()).getBitmap();
    }

    @Test
    public void picturesAreDownloadedAndShown() throws Exception {
        // Two server files and two EqPic rows for equipment 1, which is list row 0.
        server.files().put("EQImages", "lathe1.jpg", jpeg(0xFF0000));
        server.files().put("EQImages", "lathe2.jpg", jpeg(0x00FF00));
        server.db().execute("INSERT INTO EqPic (EqID, LinkFile) VALUES (1, 'lathe1.jpg'), (1, 'lathe2.jpg')");
        EqPic2 pictures = openPictures(0, 2);
        File ext = Environment.getExternalStorageDirectory();
        await(() -> {
            File[] found = ext.listFiles();
            // Downloads land in EqPic/ under some directory of external storage. The wait passes
            // once one directory holds both files.
            return found != null && java.util.Arrays.stream(found).anyMatch(d -> new File(d, "EqPic/lathe2.jpg").isFile()
                    && new File(d, "EqPic/lathe1.jpg").isFile());
        });
        assertEquals(2, ((GridView) pictures.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void pictureMissingOnTheServerShowsTheFaultPictureNotThePreviousOne() throws Exception {
        server.files().put("EQImages", "lathe1.jpg", jpeg(0xFF0000));
        // gone.jpg has a database row but no file on the server.
        server.db().execute("INSERT INTO EqPic (EqID, LinkFile) VALUES (1, 'lathe1.jpg'), (1, 'gone.jpg')");
        EqPic2 pictures = openPictures(0, 2);
        GridView grid = pictures.findViewById(R.id.gridView1);
        Bitmap loading = BitmapFactory.decodeResource(pictures.getResources(), R.drawable.gteq_img_loading);
        // The cell first shows the loading picture. Once it changes, it must be the fault picture,
        // not lathe1's picture from cell 0.
        await(() -> !cell(grid, 1).sameAs(loading));
        assertTrue(cell(grid, 1).sameAs(BitmapFactory.decodeResource(pictures.getResources(), R.drawable.gteq_img_fault)));
    }

    @Test
    public void addedPhotoIsUploadedNow() throws Exception {
        EqPic2 pictures = openPictures(1, 0);
        addPhoto(pictures);
        // The positive button uploads at once.
        answer(DialogInterface.BUTTON_POSITIVE); // 立即提交
        await(() -> ShadowToast.showedToast("提交成功"));
        java.util.List<eqserver.Db.Row> rows = server.db().query("SELECT LinkFile FROM EqPic WHERE EqID = 2");
        assertEquals(1, rows.size());
        // The stored LinkFile must name a file the upload actually put on the server.
        assertTrue(server.files().exists("EQImages", rows.get(0).str("LinkFile")));
    }

    @Test
    public void photoTheCameraDidNotSaveKeepsTheUploadFailed() throws Exception {
        // With invalid image data disallowed, decoding a missing file gives null, as it would on a
        // phone.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is not there decodes to nothing, as on a phone
        EqPic2 pictures = openPictures(1, 0);
        click(pictures, R.id.bt_del); // 添加图片
        EqBugImg add = next(pictures, EqBugImg.class);
        takePhoto(add, null);
        // Photo names change only from one second to the next. Without the pause the second photo
        // would take the first one's name, and its file would stand in for the missing one.
        Thread.sleep(1000); // photos are named to the second
        takePhoto(add, jpeg(0x3366CC));
        click(add, R.id.bt_save);
        answer(DialogInterface.BUTTON_POSITIVE); // 立即提交
        await(() -> ShadowToast.showedToast("提交成功") || ShadowToast.showedToast("提交失败"));
        // One photo with no file makes the whole upload fail, even though the other photo exists.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedPhotoIsUploadedLaterFromTools() throws Exception {
        EqPic2 pictures = openPictures(2, 0);
        EqBugImg add = addPhoto(pictures);
        // The negative button keeps the photo in the local cache instead of uploading it.
        answer(DialogInterface.BUTTON_NEGATIVE); // 离线缓存
        assertEquals("缓存成功", ShadowToast.getTextOfLatestToast());
        DataBaseMethod dm = new DataBaseMethod(add);
        // Exactly one photo is waiting in the local cache.
        assertEquals(1, dm.getEqPic_Num());

        click(main, R.id.bt_tools);
        ToolsActivity tools = next(main, ToolsActivity.class);
        click(tools, R.id.layout_upload_pic);
        // Uploading from tools empties the local cache and stores one row for equipment 3.
        await(() -> dm.getEqPic_Num() == 0);
        assertEquals(1, server.db().query("SELECT id FROM EqPic WHERE EqID = 3").size());

        click(tools, R.id.layout_upload_pic);
        // A second upload with an empty cache only reports that there is nothing to send.
        assertEquals("无缓存图片", ShadowToast.getTextOfLatestToast());
    }
}
