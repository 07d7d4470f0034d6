/*
 * Covers the parameter tab of an equipment record: adding, editing and deleting a parameter, and
 * refusing one without a name. Each change is checked in the server's EqParam table. openParams
 * must run first, since it sets record and tab, which every other helper uses. tap and popupButton
 * idle the main looper after each click, so the click's handlers have run before the test looks.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.fragment.Fragment_EqParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J10: technical parameters of a piece of equipment (third tab of the record). */
public class EquipmentParamTest extends AppTest {

    private EqInfoActivity record;
    /**
     * Root view of the parameter fragment. All view lookups go under it, so they cannot hit views
     * of the other tabs.
     */
    private View tab;

    private void openParams(int row, String shows) {
        record = EquipmentRecordTest.openRecord(this, row);
        tab = EquipmentRecordTest.tab(record, Fragment_EqParam.class).getView();
        // Waits for a parameter known to belong to that machine, so the tab has finished loading.
        await(() -> rows().contains(shows));
    }

    private java.util.List<String> rows() {
        // Includes the rows the list's adapter draws, not only the views attached at the moment.
        return EquipmentSteps.shown(tab.findViewById(R.id.list_eqparam));
    }

    private void tap(int id) {
        // performClick returns true only when a click listener ran, so a missing listener fails
        // here.
        assertTrue(tab.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private void enter(String name, String value) {
        ((EditText) tab.findViewById(R.id.drop_edit_name)).setText(name);
        ((EditText) tab.findViewById(R.id.drop_edit_value)).setText(value);
    }

    private void popupButton(int id) {
        // Clicking a row opens a PopupWindow outside the tab's views. Robolectric's shadow
        // application keeps the latest one.
        View content = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(content.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private long count(String sql) throws Exception {
        // Reads the first column of the first row as a Number, so it works whatever numeric type
        // the database returns for COUNT(*).
        return ((Number) server.db().query(sql).get(0).values().iterator().next()).longValue();
    }

    @Test
    public void addEditAndDeleteParameters() throws Exception {
        // Row 0 is equipment id 1. Its spindle-speed parameter shows 10-1400r/min.
        openParams(0, "10-1400r/min");
        tap(R.id.bt_add);
        enter("额定电压", "380V");
        tap(R.id.bt_save);
        await(() -> rows().contains("380V"));
        assertTrue(ShadowToast.showedToast("添加成功"));
        // Exactly one stored row: the save added the parameter once.
        assertEquals(1, count("SELECT COUNT(*) FROM EqParam WHERE eqid = 1 AND ParamName = '额定电压' AND ParamValue = '380V'"));

        ListView list = tab.findViewById(R.id.list_eqparam);
        EquipmentSteps.clickRow(list, 0); // 额定功率 7.5kW
        // The edit action fills the form with the row, so only the value is changed before saving.
        popupButton(R.id.popu_mod);
        ((EditText) tab.findViewById(R.id.drop_edit_value)).setText("11kW");
        tap(R.id.bt_save);
        await(() -> rows().contains("11kW"));
        assertEquals(1, count("SELECT COUNT(*) FROM EqParam WHERE eqid = 1 AND ParamName = '额定功率' AND ParamValue = '11kW'"));

        tap(R.id.bt_add);
        EquipmentSteps.clickRow(list, 1); // 主轴转速
        popupButton(R.id.popu_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !rows().contains("10-1400r/min"));
        // After confirmation the parameter is gone from the database for every machine, not only
        // from the list.
        assertEquals(0, count("SELECT COUNT(*) FROM EqParam WHERE ParamName = '主轴转速'"));
    }

    @Test
    public void parameterWithoutNameIsRefused() throws Exception {
        // Row 2 is equipment id 3, which starts with a single parameter.
        openParams(2, "380V");
        tap(R.id.bt_add);
        enter("", "55kW");
        tap(R.id.bt_save);
        await(() -> ShadowToast.showedToast("参数名称不能为空"));
        // The count stays at 1: the refused parameter was never stored.
        assertEquals(1, count("SELECT COUNT(*) FROM EqParam WHERE eqid = 3"));
    }
}
