/*
 * Adds and edits equipment through the Add_Eq form against the test server's database. openAdd
 * logs in, waits for the main screen's device count and opens the form. eq reads back the Eq rows
 * with a given code, so every result is checked in stored data, not only on screen. The tests fill
 * fields, pick category and department from two-level lists, set a date in a dialog and check the
 * stored columns. They also check the refusals of an empty name and of a code already taken.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.Add_Eq;
import com.drareno.eqguantang.activity.DepChoce;
import com.drareno.eqguantang.activity.EqInfoActivity;
import com.drareno.eqguantang.activity.Lb_Choce;
import com.drareno.eqguantang.activity.NewMainActivity;

import eqserver.Db;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J11: add a piece of equipment and edit one. */
public class AddEquipmentTest extends AppTest {

    private Add_Eq openAdd() {
        NewMainActivity main = login("admin", "admin");
        // Waiting for the count of three means the main screen has loaded its data before the add
        // button is used.
        await(() -> Screen.texts(main).contains("总共3台设备"));
        click(main, R.id.bt_addeq);
        return next(main, Add_Eq.class);
    }

    private List<Db.Row> eq(String code) throws Exception {
        return server.db().query("SELECT * FROM Eq WHERE Eqbh = ?", code);
    }

    @Test
    public void addsEquipmentWithPickersAndDate() throws Exception {
        Add_Eq add = openAdd();
        type(add, R.id.info_name, "数控车床");
        type(add, R.id.info_bh, "EQ-0100");
        type(add, R.id.info_gg, "CK6150");
        click(add, R.id.layout_lb);
        Lb_Choce lb = next(add, Lb_Choce.class);
        // The first click picks a top-level entry and the list then shows its children, so the
        // second click picks the child named in the comment.
        EquipmentSteps.clickRow(lb.findViewById(R.id.chocelist), 0); // 机械设备
        EquipmentSteps.clickRow(lb.findViewById(R.id.chocelist), 0); // 车床
        click(lb, R.id.ok);
        AppTest.returnTo(add, lb);
        click(add, R.id.layout_dep);
        DepChoce dep = next(add, DepChoce.class);
        EquipmentSteps.clickRow(dep.findViewById(R.id.chocelist), 0); // 示例工厂
        EquipmentSteps.clickRow(dep.findViewById(R.id.chocelist), 1); // 动力车间
        click(dep, R.id.ok);
        AppTest.returnTo(add, dep);
        click(add, R.id.layout_resD1);
        Dialog date = ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2021, 5, 1) sets June 1, which is why
        // resDt is expected to start with 2021-06-01.
        EquipmentSteps.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2021, 5, 1);
        EquipmentSteps.button(date.getWindow().getDecorView(), "确定").performClick();
        ShadowLooper.idleMainLooper();
        click(add, R.id.bt_save);
        await(add::isFinishing);

        List<Db.Row> rows = eq("EQ-0100");
        assertEquals(1, rows.size());
        assertEquals("数控车床", rows.get(0).str("EqName"));
        assertEquals("车床", rows.get(0).str("sblb"));
        assertEquals("0101", rows.get(0).str("sblbIndex"));
        assertEquals("动力车间", rows.get(0).str("sydwName"));
        assertTrue(rows.get(0).str("resDt").startsWith("2021-06-01"));
    }

    @Test
    public void editsEquipmentFromItsRecord() throws Exception {
        EqInfoActivity record = EquipmentRecordTest.openRecord(this, 2); // 螺杆空压机
        click(record, R.id.bt_op);
        // The edit action sits in a popup window, so it is reached through the application's
        // latest popup rather than through the record screen.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.bt_edit).performClick();
        Add_Eq edit = next(record, Add_Eq.class);
        // The form fills in after opening, so the test waits for the old model text before typing;
        // the typed value is then not replaced when loading ends.
        await(() -> "LG-10/8".equals(((android.widget.TextView) edit.findViewById(R.id.info_gg)).getText().toString()));
        type(edit, R.id.info_gg, "LG-12/8");
        click(edit, R.id.bt_save);
        await(edit::isFinishing);
        // Besides the result code, sblb staying 空压机 shows the edit changed only the model.
        assertEquals(1, org.robolectric.Shadows.shadowOf(edit).getResultCode());
        assertEquals("LG-12/8", eq("EQ-0003").get(0).str("ggxh"));
        assertEquals("空压机", eq("EQ-0003").get(0).str("sblb"));
    }

    @Test
    public void emptyNameAndTakenCodeAreRefused() throws Exception {
        Add_Eq add = openAdd();
        type(add, R.id.info_bh, "EQ-0200");
        click(add, R.id.bt_save);
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        type(add, R.id.info_name, "另一台车床");
        type(add, R.id.info_bh, "EQ-0001");
        click(add, R.id.bt_save);
        // The taken code is refused only after a round trip, hence the wait; afterwards EQ-0001
        // still has one row and EQ-0200 was never stored.
        await(() -> ShadowToast.showedToast("添加失败,错误代号:-3"));
        assertFalse(add.isFinishing());
        assertEquals(1, eq("EQ-0001").size());
        assertEquals(0, eq("EQ-0200").size());
    }
}
