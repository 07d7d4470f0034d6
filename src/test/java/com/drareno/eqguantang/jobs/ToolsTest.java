/*
 * Opens the Tools screen from the Mine tab after the first-login sync. It checks three jobs
 * against the local database, files on external storage and shared preferences: clearing the
 * cache, wiping the database, and the notification and alarm switches. BUG and IMAGE name the
 * columns the tests insert into tb_EqBug and tb_RepairImage and read back.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.ToolsActivity;
import com.drareno.eqguantang.database.DataBaseHelper;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J28: the Tools screen of the Mine tab: clear the submitted cache, wipe the local database, the switches. */
public class ToolsTest extends AppTest {
    /**
     * In the clear test, TJStatus 1 marks a submitted report and -1 an unsubmitted one.
     */
    private static final String[] BUG = {"BugDesc", "TJStatus"};
    private static final String[] IMAGE = {"eqBugId", "repairName", "status"};

    /** Logs in, waits for the parameter sync and opens Tools from the Mine tab. */
    private ToolsActivity openTools() {
        NewMainActivity main = login("admin", "admin");
        // The current URL equals the previous one once the first-login sync has stored it.
        await(() -> MyAppShared.getWebURL(main).equals(MyAppShared.getPreWebURL(main)));
        main.findViewById(R.id.tab_rb_5).performClick();
        click(main, R.id.bt_tools);
        return next(main, ToolsActivity.class);
    }

    private static File picture(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // createNewFile must report a new file, so a name left over from an earlier run fails here
        // instead of skewing the existence checks.
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void clearingTheCacheRemovesOnlySubmittedReportsAndPictures() throws Exception {
        ToolsActivity tools = openTools();
        DataBaseMethod dm = new DataBaseMethod(tools);
        // One submitted and one unsubmitted report, each with a picture of matching status, so the
        // clear has to tell them apart.
        dm.Insert_into("tb_EqBug", BUG, new String[]{"已提交", "1"});
        dm.Insert_into("tb_EqBug", BUG, new String[]{"未提交", "-1"});
        File sent = picture("sent.jpg");
        File kept = picture("kept.jpg");
        dm.Insert_into("tb_RepairImage", IMAGE, new String[]{"1", sent.getPath(), "1"});
        dm.Insert_into("tb_RepairImage", IMAGE, new String[]{"2", kept.getPath(), "-1"});

        click(tools, R.id.layout_clear);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("未提交", dm.select_tb(BUG, "", "tb_EqBug").get(0).get("BugDesc"));
        assertEquals(1, dm.select_tb(BUG, "", "tb_EqBug").size());
        assertEquals(1, dm.select_tb(IMAGE, "", "tb_RepairImage").size());
        // The submitted picture's file is deleted from storage along with its row, while the other
        // file stays.
        assertFalse(sent.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void wipingAsksFirstThenDeletesTheDatabaseAndCancelsAlarms() {
        ToolsActivity tools = openTools();
        File db = tools.getDatabasePath(DataBaseHelper.DB);
        // An alarm id is saved so that the wipe can be seen to cancel it.
        MyAppShared.setAlarmSet_ID(tools, "7");

        click(tools, R.id.layout_delete_data);
        // The negative button cancels, so the database file and the one alarm remain.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.exists());
        assertEquals(1, MyAppShared.getAlarmSet(tools).size());

        click(tools, R.id.layout_delete_data);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertFalse(db.exists());
        // After the wipe the alarm set is null, not just empty.
        assertNull(MyAppShared.getAlarmSet(tools));
    }

    @Test
    public void switchesStopAndResumePushAndKeepTheAlarmSetting() {
        ToolsActivity tools = openTools();
        Switch notification = tools.findViewById(R.id.switch_notification);
        Switch alarm = tools.findViewById(R.id.switch_alarm);
        assertTrue(notification.isChecked());
        assertTrue(alarm.isChecked());

        notification.performClick();
        alarm.performClick();
        assertTrue(JPushInterface.isPushStopped(tools));
        assertFalse(MyAppShared.getIsNotification(tools));
        assertFalse(MyAppShared.getIsAlarm(tools));

        // A fresh Tools screen must read both switches back as off from the preferences.
        ToolsActivity again = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_notification)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_alarm)).isChecked());
        // Turning notification back on resumes push and stores the setting as on.
        again.findViewById(R.id.switch_notification).performClick();
        assertFalse(JPushInterface.isPushStopped(again));
        assertTrue(MyAppShared.getIsNotification(again));
    }
}
