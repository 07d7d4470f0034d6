/*
 * Walks the spare-parts screens against the test server. openCatalogue logs in, switches to the
 * parts tab and opens PJListActivity, waiting until the two seeded parts are listed. search goes
 * through SearchEditActivity and back to the list, and details and photos lead on to
 * PJInfoActivity and PartsImgActivity. pictureOfPart2 puts one picture and its thumbnail on the
 * server and links it to part 2 in HpImage. The tests check detail fields, an empty search,
 * per-part photo grids, and taking, viewing and deleting photos against server files and rows.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.PlanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.ImageViewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.PJInfoActivity;
import com.drareno.eqguantang.activity.PJListActivity;
import com.drareno.eqguantang.activity.PartsImgActivity;
import com.drareno.eqguantang.activity.SearchEditActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J24 the spare-parts catalogue, a part's details and its photos. */
public class PartsTest extends AppTest {

    /**
     * Encodes an all-black RGB image of the given size as JPEG bytes. The viewer check later reads
     * back the width 320 to tell which file it shows.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Parts tab ▸ 备件清单: the catalogue with both parts of the seed. */
    private PJListActivity openCatalogue() {
        NewMainActivity main = login("admin", "admin");
        tab(main, R.id.tab_rb_3);
        click(main, R.id.bt_pjlist);
        PJListActivity list = next(main, PJListActivity.class);
        ListView lv = list.findViewById(R.id.list);
        // Two rows are the seed's two parts; waiting for them ensures the list has loaded before
        // any search or tap.
        await(() -> rows(lv) == 2);
        return list;
    }

    private void search(PJListActivity list, String text) {
        click(list, R.id.layout_search);
        SearchEditActivity search = next(list, SearchEditActivity.class);
        type(search, R.id.edit_search, text);
        click(search, R.id.bt_search);
        returnTo(list, search);
    }

    /** The details of the part the search for text finds. */
    private PJInfoActivity details(String text) {
        PJListActivity list = openCatalogue();
        ListView lv = list.findViewById(R.id.list);
        search(list, text);
        // Exactly one match makes row 0 the part being sought.
        await(() -> rows(lv) == 1);
        clickRow(lv, 0);
        PJInfoActivity info = next(list, PJInfoActivity.class);
        ListView fields = info.findViewById(R.id.list);
        // The detail list only gets its adapter once the details have loaded, so this wait gates
        // every later check.
        await(() -> fields.getAdapter() != null);
        return info;
    }

    @Test
    public void searchAndDetails() {
        PJInfoActivity info = details("皮带");
        ListView fields = info.findViewById(R.id.list);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            // Each detail row is rendered through the adapter and its texts are collected, so the
            // checks see what the list would show.
            shown.addAll(Screen.texts(fields.getAdapter().getView(i, null, fields)));
        }
        assertTrue(shown.toString(), shown.contains("三角皮带"));
        assertTrue(shown.contains("8根"));
        assertTrue(shown.contains("存放位置"));
        assertTrue(shown.contains("A-02货架"));
        // No pictures are seeded in this test, so the picture count reads 0.
        assertEquals("0", ((android.widget.TextView) info.findViewById(R.id.num_img)).getText().toString());
    }

    @Test
    public void searchMatchingNothingShowsEmptyList() {
        PJListActivity list = openCatalogue();
        search(list, "齿轮");
        // An empty result is announced by the toast 列表为空 and leaves zero rows.
        await(() -> "列表为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list.findViewById(R.id.list)));
    }

    /** A picture p1.jpg (and its thumbnail) of part 2 (三角皮带) on the server. */
    private void pictureOfPart2() throws Exception {
        server.files().put(eqserver.Files.PART_PICS, "p1.jpg", jpeg(320, 240));
        server.files().put(eqserver.Files.PART_THUMBS, "p1.jpg", jpeg(160, 120));
        // Only the HpImage row ties the file to part 2, through hpid; the picture and its
        // thumbnail share the name p1.jpg.
        server.db().execute("INSERT INTO HpImage (hpid, ImageURL, CreateTime) VALUES (2, 'p1.jpg', CURRENT_TIMESTAMP)");
    }

    /** The photo screen of the part in the catalogue's row. */
    private PartsImgActivity photos(PJListActivity list, String part) {
        ListView lv = list.findViewById(R.id.list);
        // rowWith finds the part by its text, so the result does not depend on the order of rows.
        clickRow(lv, rowWith(lv, part));
        PJInfoActivity info = next(list, PJInfoActivity.class);
        ListView fields = info.findViewById(R.id.list);
        await(() -> fields.getAdapter() != null);
        click(info, R.id.bt_img);
        return next(info, PartsImgActivity.class);
    }

    @Test
    public void eachPartShowsOnlyItsOwnPhotos() throws Exception {
        pictureOfPart2();
        PJListActivity list = openCatalogue();
        GridView belt = photos(list, "三角皮带").findViewById(R.id.gridView1);
        // One picture gives two cells and no picture gives one, so the grid holds one more cell
        // than the part has pictures.
        assertEquals(2, belt.getAdapter().getCount());
        // Waiting for the thumbnail cache lets the screen finish its download before the next part
        // is opened.
        await(() -> new File(MyApplication.PATH + "parts_ache/HpThumbImages/p1.jpg").exists());
        GridView bearing = photos(list, "深沟球轴承").findViewById(R.id.gridView1);
        assertEquals(1, bearing.getAdapter().getCount());
    }

    @Test
    public void takeViewAndDeletePhotos() throws Exception {
        pictureOfPart2();
        PJInfoActivity info = details("皮带");
        assertEquals("1", ((android.widget.TextView) info.findViewById(R.id.num_img)).getText().toString());
        click(info, R.id.bt_img);
        PartsImgActivity photos = next(info, PartsImgActivity.class);
        GridView grid = photos.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        await(() -> new File(MyApplication.PATH + "parts_ache/HpThumbImages/p1.jpg").exists());

        // Cell 0 is the extra cell; tapping it must start the image-capture intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file name the app chose is read from MyAppShared, and a 320 by 240 JPEG is written
        // to that name under parts_ache/, where the camera would have saved its picture.
        String name = MyAppShared.getImgName(photos);
        Files.write(new File(MyApplication.PATH + "parts_ache/" + name).toPath(), jpeg(320, 240));
        // Returning RESULT_OK makes the screen upload the picture: a third cell appears, part 2
        // has two HpImage rows, and the server holds a thumbnail under the same name.
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals(2, server.db().query("SELECT * FROM HpImage WHERE hpid = 2").size());
        assertTrue(server.files().exists(eqserver.Files.PART_THUMBS, name));

        // The viewer shows the photo from where the photo screen keeps it, even when the server's copy is gone.
        server.files().delete(eqserver.Files.PART_PICS, name);
        // Cell 2 is the photo just taken.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        ImageViewActivity viewer = next(photos, ImageViewActivity.class);
        ImageView img = viewer.findViewById(R.id.img);
        await(() -> img.getVisibility() == View.VISIBLE);
        // A width of 320 matches the file written under parts_ache/, not anything still on the
        // server.
        assertEquals(320, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

        // After bt_del, tapping a cell asks for confirmation instead of opening the viewer; cell 1
        // is p1.jpg.
        click(photos, R.id.bt_del);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("确认删除该张照片?", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Two cells remain, p1.jpg's thumbnail is gone from the server, and part 2's first HpImage
        // row now names the new photo.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(server.files().exists(eqserver.Files.PART_THUMBS, "p1.jpg"));
        assertEquals(name, server.db().query("SELECT ImageURL FROM HpImage WHERE hpid = 2").get(0).str("ImageURL"));
        click(photos, R.id.back);
        returnTo(info, photos);
        // Back on the details screen, the picture count drops from 2 after the capture to 1 again.
        assertEquals("1", ((android.widget.TextView) info.findViewById(R.id.num_img)).getText().toString());
    }
}
