/*
 * Opens an equipment record from the list and checks its tabs and history detail screens. History
 * rows are inserted into the server database first. openRecord and tab are static, so the
 * parameter and photo tests reuse them. tab finds a tab's fragment in the record's support
 * fragment manager. texts reads everything the tab's view shows, list rows included. Tabs load on
 * their own, so each check polls with await.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.activity.Eq_List;
import com.drareno.eqguantang.activity.HistoryEqPartsDetailsActivity;
import com.drareno.eqguantang.activity.HistoryRepairDetailsActivity;
import com.drareno.eqguantang.activity.HistoryUpKeepDetailsActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.fragment.Fragment_EqInfo;
import com.drareno.eqguantang.fragment.Fragment_EqPJ;
import com.drareno.eqguantang.fragment.Fragment_HistoryEqPartsList;
import com.drareno.eqguantang.fragment.Fragment_HistoryRepairList;
import com.drareno.eqguantang.fragment.Fragment_HistoryUpKeepList;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** J9: the equipment record with its six tabs and the history detail screens. */
public class EquipmentRecordTest extends AppTest {

    /** Opens the record of the list's row (0 普通车床, 1 立式铣床, 2 螺杆空压机). */
    static EqInfoActivity openRecord(AppTest test, int row) {
        // Logs in as admin before opening the record.
        return openRecord(test.login("admin", "admin"), row);
    }

    /** From the main screen, opens the record of the list's row. */
    static EqInfoActivity openRecord(NewMainActivity main, int row) {
        click(main, R.id.bt_eqlist);
        Eq_List list = next(main, Eq_List.class);
        ListView lv = list.findViewById(R.id.list);
        // Waits for loaded rows, since clickRow needs an adapter holding the requested position.
        await(() -> EquipmentSteps.rows(lv) > 0);
        EquipmentSteps.clickRow(lv, row);
        return next(list, EqInfoActivity.class);
    }

    /**
     * Returns the first fragment of the class. It fails with an AssertionError when no such tab
     * has been added to the record yet.
     */
    static <F extends Fragment> F tab(EqInfoActivity record, Class<F> cls) {
        for (Fragment f : record.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    static List<String> texts(EqInfoActivity record, Class<? extends Fragment> cls) {
        return EquipmentSteps.shown(tab(record, cls).getView());
    }

    private void history(int eqid, String repairNo, String upkeepNo) throws Exception {
        // Adds one repair and its used part, plus one upkeep, for the given equipment.
        server.db().execute("INSERT INTO Repair (EqID, kind, wxdh, sqr, sxsj, wxbeginTime, wxtimeEnd, wxjb, RepairGroup,"
                + " RepairMans, wxyy, wtyy, wxfy) VALUES (?, 'fault', ?, '管理员', '2024-03-01 08:00:00',"
                + " '2024-03-01 09:00:00', '2024-03-01 11:00:00', '小修', '机修组', '张师傅', '更换轴承', '自然磨损', 120)",
                eqid, repairNo);
        // MAX(id) is the repair inserted just before, so this statement must directly follow that
        // insert.
        server.db().execute("INSERT INTO RepairParts (repairId, pjid, sl) VALUES ((SELECT MAX(id) FROM Repair), 1, 2)");
        server.db().execute("INSERT INTO UpKeep (EqID, wxdh, WxTimeBegin, WxTimeEnd, wxjb, RepairGroup, RepairMans, wxyy)"
                + " VALUES (?, ?, '2024-04-02 08:00:00', '2024-04-02 10:00:00', '一级保养', '机修组', '李工', '加润滑油')",
                eqid, upkeepNo);
    }

    @Test
    public void recordShowsSixTabsAndHistoryDetails() throws Exception {
        history(1, "WX-0001", "BY-0001");
        // History for equipment 2 is also added, so the check on WX-0002 proves the record of
        // equipment 1 shows only its own entries.
        history(2, "WX-0002", "BY-0002");
        EqInfoActivity record = openRecord(this, 0);
        await(() -> texts(record, Fragment_EqInfo.class).contains("CA6140"));
        await(() -> texts(record, Fragment_EqPJ.class).contains("三角皮带"));
        await(() -> texts(record, Fragment_HistoryRepairList.class).contains("WX-0001"));
        assertFalse(texts(record, Fragment_HistoryRepairList.class).contains("WX-0002"));
        await(() -> texts(record, Fragment_HistoryUpKeepList.class).contains("BY-0001"));
        // The used-part tab lists the part named by pjid 1 in RepairParts.
        await(() -> texts(record, Fragment_HistoryEqPartsList.class).contains("深沟球轴承"));

        // Tapping the first row of each history tab opens its detail screen from the record.
        EquipmentSteps.clickRow(tab(record, Fragment_HistoryRepairList.class).getView().findViewById(R.id.list_info), 0);
        HistoryRepairDetailsActivity repair = next(record, HistoryRepairDetailsActivity.class);
        assertTrue(Screen.texts(repair).contains("更换轴承"));
        EquipmentSteps.clickRow(tab(record, Fragment_HistoryUpKeepList.class).getView().findViewById(R.id.list_info), 0);
        HistoryUpKeepDetailsActivity upkeep = next(record, HistoryUpKeepDetailsActivity.class);
        assertTrue(Screen.texts(upkeep).contains("加润滑油"));
        EquipmentSteps.clickRow(tab(record, Fragment_HistoryEqPartsList.class).getView().findViewById(R.id.list_info), 0);
        HistoryEqPartsDetailsActivity part = next(record, HistoryEqPartsDetailsActivity.class);
        assertTrue(Screen.texts(part).contains("6205-2RS"));
    }

    @Test
    public void upkeepCostWithDecimalsShowsOnADecimalCommaPhone() throws Exception {
        server.db().execute("INSERT INTO UpKeep (EqID, wxdh, WxTimeEnd, wxjb, wxyy, wxfy)"
                + " VALUES (1, 'BY-0003', '2024-04-02 10:00:00', '一级保养', '加润滑油', 12.5)");
        Locale locale = Locale.getDefault();
        // Germany's locale uses a comma as the decimal separator. Under it, the stored cost 12.5
        // must still show as 12.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            EqInfoActivity record = openRecord(this, 0);
            await(() -> texts(record, Fragment_HistoryUpKeepList.class).contains("BY-0003"));
            EquipmentSteps.clickRow(tab(record, Fragment_HistoryUpKeepList.class).getView().findViewById(R.id.list_info), 0);
            HistoryUpKeepDetailsActivity upkeep = next(record, HistoryUpKeepDetailsActivity.class);
            assertTrue(Screen.texts(upkeep).contains("12.5"));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the test fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void equipmentWithoutPartsOrHistorySaysSo() {
        // Row 1 is a machine with no parts and no history inserted.
        EqInfoActivity record = openRecord(this, 1);
        await(() -> texts(record, Fragment_EqInfo.class).contains("X5032"));
        await(() -> texts(record, Fragment_EqPJ.class).contains("没有相关备件"));
        ListView repairs = tab(record, Fragment_HistoryRepairList.class).getView().findViewById(R.id.list_info);
        // rows() also returns 0 when there is no adapter. Waiting for an adapter makes 0 mean a
        // loaded, empty list.
        await(() -> repairs.getAdapter() != null);
        assertEquals(0, EquipmentSteps.rows(repairs));
    }
}
