/*
 * Checks the equipment list after an online login: first page and paging, search, the filter
 * screens, and lookup by a UHF tag or an NFC tag. It also checks the list built from the local
 * table after an offline login. openList waits for the category table to reach the local database
 * before it opens the list. awaitList polls an exact row count, with header and footer rows left
 * out. The UHF reader keeps its tags in static state, so they are reset after each test. NFC has
 * to be switched on before the list screen starts.
 */
package com.drareno.eqguantang.jobs;

import static com.drareno.eqguantang.jobs.EquipmentSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.DepChoce;
import com.drareno.eqguantang.activity.Eq_List;
import com.drareno.eqguantang.activity.Eq_sign_Chose;
import com.drareno.eqguantang.activity.Lb_Choce;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.SearchEditActivity;
import com.drareno.eqguantang.activity.Sift_Eq;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.velderel.uhf.device.UhfReaderDevice;


import nfctag.NfcTagDevice;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J7: browse, search and filter equipment; find equipment by a UHF or NFC tag. */
public class EquipmentListTest extends AppTest {

    /** The reader's tags are static: the next test finds the reader as it came. */
    @org.junit.After
    public void resetReader() {
        // Without this reset, tags set by one test would still be read in the next.
        UhfReaderDevice.resetTags();
    }

    /**
     * Logs in as admin and opens the list once its first rows are shown.
     */
    private Eq_List openList() {
        NewMainActivity main = login("admin", "admin");
        DataBaseMethod dm = new DataBaseMethod(main);
        // Waits until the local tb_EqTypeTree holds at least one row, so the list opens only after
        // that synced data is stored.
        await(() -> dm.select_tb(new String[]{"ID"}, "", "tb_EqTypeTree").size() > 0);
        click(main, R.id.bt_eqlist);
        Eq_List list = next(main, Eq_List.class);
        await(() -> rows(list.findViewById(R.id.list)) > 0);
        return list;
    }

    /**
     * Polls until the count is exactly the given number, so a list that grows past it never
     * passes.
     */
    private static void awaitList(Eq_List list, int rows) {
        ListView lv = list.findViewById(R.id.list);
        await(() -> rows(lv) == rows);
    }

    @Test
    public void listPagesAndSearches() throws Exception {
        // Adds ten rows to the server: i = 4..13 gives 电机4..电机13 with codes "EQ-00" + (i + 10),
        // that is EQ-0014..EQ-0023.
        for (int i = 4; i <= 13; i++) {
            server.db().execute("INSERT INTO Eq (EqName, Eqbh, ggxh) VALUES (?, ?, 'M')", "电机" + i, "EQ-00" + (i + 10));
        }
        Eq_List list = openList();
        ListView lv = list.findViewById(R.id.list);
        // The three seeded machines plus the ten new rows make 13. The first page shows 10 of
        // them.
        assertEquals(10, rows(lv));
        EquipmentSteps.scrollToEnd(lv);
        // Scrolling to the end loads the next page: 10 + 3 = 13 rows.
        awaitList(list, 13);

        click(list, R.id.layout_search);
        SearchEditActivity search = next(list, SearchEditActivity.class);
        type(search, R.id.edit_search, "X5032");
        click(search, R.id.bt_search);
        // Search results come back to the list screen, which then narrows to the one matching
        // model.
        AppTest.returnTo(list, search);
        awaitList(list, 1);
        assertTrue(Screen.texts(list).contains("立式铣床"));
    }

    @Test
    public void filterByCategoryDepartmentAndSign() {
        Eq_List list = openList();
        click(list, R.id.bt_sift);
        Sift_Eq sift = next(list, Sift_Eq.class);
        click(sift, R.id.ok);
        // Confirming with no condition chosen is refused with a toast, and the filter screen stays
        // open.
        assertEquals("请选择筛选条件", ShadowToast.getTextOfLatestToast());
        assertFalse(sift.isFinishing());

        click(sift, R.id.layout_lb);
        Lb_Choce lb = next(sift, Lb_Choce.class);
        EquipmentSteps.clickRow(lb.findViewById(R.id.chocelist), 0); // 机械设备
        click(lb, R.id.ok);
        AppTest.returnTo(sift, lb);
        click(sift, R.id.layout_dep);
        DepChoce dep = next(sift, DepChoce.class);
        // The department picker is a tree: the first tap opens the factory level, and the second
        // tap, again on row 0, picks the workshop below it.
        EquipmentSteps.clickRow(dep.findViewById(R.id.chocelist), 0); // 示例工厂
        EquipmentSteps.clickRow(dep.findViewById(R.id.chocelist), 0); // 机修车间
        click(dep, R.id.ok);
        AppTest.returnTo(sift, dep);
        click(sift, R.id.ok);
        AppTest.returnTo(list, sift);
        // Category and department together match two machines.
        awaitList(list, 2);

        click(list, R.id.bt_sift);
        sift = next(list, Sift_Eq.class);
        click(sift, R.id.layout_sign);
        Eq_sign_Chose sign = next(sift, Eq_sign_Chose.class);
        EquipmentSteps.clickRow(sign.findViewById(R.id.list), 1); // 关键设备
        click(sign, R.id.bt_save);
        AppTest.returnTo(sift, sign);
        click(sift, R.id.ok);
        AppTest.returnTo(list, sift);
        // Adding the key-equipment sign narrows the same filter to one machine, EQ-0001.
        awaitList(list, 1);
        assertTrue(Screen.texts(list).contains("EQ-0001"));
    }

    @Test
    public void findsEquipmentByUhfTag() {
        // The tag's user text carries an equipment code. Reading it narrows the list to the
        // machine with that code.
        UhfReaderDevice.setTags(new UhfReaderDevice.Tag("300833B2DDD9014000000001", "E2003412", 64).setUserText("EQ-0002"));
        Eq_List list = openList();
        click(list, R.id.readBtn);
        awaitList(list, 1);
        assertTrue(Screen.texts(list).contains("立式铣床"));

        // A second read replaces the first result rather than adding to it: the list still has
        // exactly one row.
        UhfReaderDevice.setTags(new UhfReaderDevice.Tag("300833B2DDD9014000000002", "E2003413", 64).setUserText("EQ-0003"));
        click(list, R.id.readBtn);
        await(() -> Screen.texts(list).contains("螺杆空压机"));
        assertEquals(1, rows(list.findViewById(R.id.list)));
    }

    @Test
    public void findsEquipmentByNfcTags() throws Exception {
        // Must run before openList, because the screen sets up NFC when it starts.
        EquipmentSteps.nfcOn();
        Eq_List list = openList();
        EquipmentSteps.holdTag(list, NfcTagDevice.ultralight().putText(16, "EQ-0003").tag());
        awaitList(list, 1);
        assertTrue(Screen.texts(list).contains("螺杆空压机"));

        // A Classic 1K tag, with the code written at 64 rather than 16. Both tag types must
        // resolve to a machine.
        EquipmentSteps.holdTag(list, NfcTagDevice.classic1k().putText(64, "EQ-0001").tag());
        await(() -> Screen.texts(list).contains("普通车床"));
    }

    @Test
    public void tagWithUnknownCodeShowsEmptyList() throws Exception {
        EquipmentSteps.nfcOn();
        Eq_List list = openList();
        EquipmentSteps.holdTag(list, NfcTagDevice.ultralight().putText(16, "NO-SUCH").tag());
        // A code with no machine gives an empty list and a toast rather than the old rows.
        await(() -> ShadowToast.showedToast("列表为空"));
        assertEquals(0, rows(list.findViewById(R.id.list)));
    }

    @Test
    public void offlineListComesFromLocalTable() throws Exception {
        EquipmentSteps.nfcOn();
        // The login screen is built directly, skipping FirstPage and its consent dialog.
        LoginNewActivity login = org.robolectric.Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        DataBaseMethod dm = new DataBaseMethod(login);
        String[] cols = {"id", "EqName", "Eqbh", "ggxh"};
        // Rows go straight into the local tb_Eq table, the source of the offline list.
        dm.Insert_into("tb_Eq", cols, new String[]{"7", "离线车床", "OFF-0007", "C1"});
        dm.Insert_into("tb_Eq", cols, new String[]{"8", "离线铣床", "OFF-0008", "X1"});
        click(login, R.id.bt_login_off);
        NewMainActivity main = next(login, NewMainActivity.class);
        click(main, R.id.bt_eqlist);
        Eq_List list = next(main, Eq_List.class);
        // No waiting is needed: offline, the list is already filled from the local table when the
        // screen starts.
        assertEquals(2, rows(list.findViewById(R.id.list)));

        EquipmentSteps.holdTag(list, NfcTagDevice.ultralight().putText(16, "OFF-0008").tag());
        // Offline tag lookup also filters at once, against the local rows.
        assertEquals(1, rows(list.findViewById(R.id.list)));
        assertTrue(Screen.texts(list).contains("离线铣床"));
    }
}
