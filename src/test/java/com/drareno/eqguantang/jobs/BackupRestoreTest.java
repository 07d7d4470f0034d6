/*
 * Backs up the app's local database from the Tools screen and restores it. openTools logs in,
 * waits until the saved web URL matches the preset one, then opens the Mine tab and Tools. bugs
 * reads the BugDesc column of tb_EqBug in id order. The first test changes rows and a preference
 * after the backup, then checks that the restore brings back the old rows and clears the
 * preference. The second checks that both screens refuse an empty file name.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Backup;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.Recover;
import com.drareno.eqguantang.activity.ToolsActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J29: back up the local database from Tools and restore it. */
public class BackupRestoreTest extends AppTest {
    private static final String[] BUG = {"BugDesc"};

    private ToolsActivity openTools() {
        NewMainActivity main = login("admin", "admin");
        await(() -> MyAppShared.getWebURL(main).equals(MyAppShared.getPreWebURL(main)));
        main.findViewById(R.id.tab_rb_5).performClick();
        click(main, R.id.bt_tools);
        return next(main, ToolsActivity.class);
    }

    private static String[] bugs(DataBaseMethod dm) {
        return dm.select_tb(BUG, " order by id", "tb_EqBug").stream().map(r -> (String) r.get("BugDesc"))
                .toArray(String[]::new);
    }

    @Test
    public void aBackupIsListedAndRestoresItsRows() {
        ToolsActivity tools = openTools();
        DataBaseMethod dm = new DataBaseMethod(tools);
        dm.Insert_into("tb_EqBug", BUG, new String[]{"漏油"});
        dm.Insert_into("tb_EqBug", BUG, new String[]{"异响"});

        click(tools, R.id.layout_backup);
        Backup backup = next(tools, Backup.class);
        type(backup, R.id.ed, "before");
        click(backup, R.id.ok);
        assertEquals("备份成功", ShadowToast.getTextOfLatestToast());

        // After the backup the table differs both ways, one row removed and one added, so only a
        // real restore gives back exactly the first two rows.
        dm.del_tb("tb_EqBug", " where BugDesc='漏油'");
        dm.Insert_into("tb_EqBug", BUG, new String[]{"后加"});
        // The alarm id is written after the backup; reading null after the restore shows restoring
        // also resets this preference.
        MyAppShared.setAlarmSet_ID(tools, "7");

        click(tools, R.id.layout_recover);
        Recover recover = next(tools, Recover.class);
        click(recover, R.id.look);
        // The chooser lists the backup under the typed name plus ".db".
        assertArrayEquals(new CharSequence[]{"before.db"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(recover, R.id.ok);
        assertEquals("还原成功", ShadowToast.getTextOfLatestToast());

        assertArrayEquals(new String[]{"漏油", "异响"}, bugs(dm));
        assertNull(MyAppShared.getAlarmSet(tools));
    }

    @Test
    public void aMissingFileNameIsAskedFor() {
        ToolsActivity tools = openTools();
        click(tools, R.id.layout_backup);
        Backup backup = next(tools, Backup.class);
        type(backup, R.id.ed, "");
        click(backup, R.id.ok);
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        // An empty name would give a file called ".db" in the backup folder; its absence shows
        // nothing was written.
        assertFalse(new File(MyApplication.PATH + "备份/.db").exists());

        click(tools, R.id.layout_recover);
        Recover recover = next(tools, Recover.class);
        // Clearing earlier toasts makes sure the check sees a toast from the restore screen, not
        // the one left by the backup screen.
        ShadowToast.reset();
        click(recover, R.id.ok);
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
    }
}
