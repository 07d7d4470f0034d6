/*
 * Drives the app's update flow end to end against the AppTest server. Each test stores a newer
 * version row and its package file through server.db() and server.files(), starts the app or logs
 * in, and waits for the update dialog whose message is the release notes. The positive button must
 * download the package and start a view intent at the saved file. The negative button must go on
 * to the login screen. A deleted package must give a failure toast and start nothing. The Mine tab
 * test checks once before offerVersion2 and once after, so the order of those calls matters.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.FirstPage;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J2: the update check (ApkUpdate_1_0 on update.example, reached through the proxy setting) at
 * the start and from the Mine tab, and the download handed to the package installer.
 */
public class UpdateTest extends AppTest {
    /**
     * These are the bytes served as the package. assertHandedToInstaller compares the saved file
     * with them byte for byte, so any change in how the download is written shows up there.
     */
    private static final byte[] PACKAGE = "package of version 2".getBytes(StandardCharsets.UTF_8);
    /**
     * Stored as UpdateTxt. awaitUpdateDialog matches on it to tell the update dialog apart from
     * any other dialog.
     */
    private static final String NOTES = "1. 新增巡检拍照";

    /** The update service holds a version newer than the app's own (versionCode 1). */
    private void offerVersion2() throws Exception {
        // VersionCode 2 is what makes this row newer than the app's versionCode 1. ApkName is the
        // file name the download is saved under, and assertHandedToInstaller reads that same name.
        server.db().execute("INSERT INTO AppVersion (Apktype, Packname, VersionCode, VersionName, UpdateTxt, ApkUrl,"
                        + " ApkName) VALUES (?, ?, ?, ?, ?, ?, ?)", "EQ001", "com.drareno.eqguantang", 2, "2.0", NOTES,
                "/Apk/EqApp-2.apk", "EqApp-2.apk");
        // Without this file the row still raises the dialog but the download fails.
        // aPackageMissingOnTheServerIsReportedAndNotInstalled builds that case by deleting it
        // again.
        server.files().put(eqserver.Files.APK, "EqApp-2.apk", PACKAGE);
    }

    private static AlertDialog awaitUpdateDialog() {
        // The wait matches on the message as well as visibility, so another showing dialog does
        // not end the wait early.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && NOTES.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** The package was saved under PATH/apk/ with the name the service gave and handed to the installer. */
    private static void assertHandedToInstaller(Activity from) throws Exception {
        // Peeking does not take the intent, so the wait leaves it in place for
        // getNextStartedActivity to take below.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent install = shadowOf(from).getNextStartedActivity();
        // "apk/" is appended directly to MyApplication.PATH, so the test expects PATH to end with
        // a separator.
        File apk = new File(MyApplication.PATH + "apk/EqApp-2.apk");
        assertArrayEquals(PACKAGE, java.nio.file.Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data must equal the content URI that FileProvider gives for this file under the
        // app's provider authority.
        assertEquals(FileProvider.getUriForFile(from, "com.drareno.eqguantang.fileprovider", apk), install.getData());
    }

    @Test
    public void startOffersTheNewVersionAndInstallsTheDownload() throws Exception {
        offerVersion2();
        FirstPage first = startApp();
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHandedToInstaller(first);
    }

    @Test
    public void postponingTheUpdateGoesOnToLogIn() throws Exception {
        offerVersion2();
        FirstPage first = startApp();
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Postponing must still lead from FirstPage to LoginNewActivity.
        next(first, LoginNewActivity.class);
    }

    @Test
    public void aPackageMissingOnTheServerIsReportedAndNotInstalled() throws Exception {
        offerVersion2();
        server.files().delete(eqserver.Files.APK, "EqApp-2.apk");
        FirstPage first = startApp();
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failed download shows up only as this toast. The assertion below then checks that no
        // install intent was started.
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void mineTabSaysUpToDateThenOffersTheNewerVersion() throws Exception {
        NewMainActivity main = login("admin", "admin");
        await(() -> MyAppShared.getWebURL(main).equals(MyAppShared.getPreWebURL(main)));
        click(main, R.id.bt_update);
        // Nothing newer is stored yet, so this first check must report the app as up to date.
        // offerVersion2 comes only after it.
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        offerVersion2();
        click(main, R.id.bt_update);
        awaitUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHandedToInstaller(main);
    }

    /** The phone turned while the Mine tab checks: the turned screen checks again. */
    @Test
    public void turningThePhoneWhileTheMineTabChecks() throws Exception {
        NewMainActivity main = login("admin", "admin");
        await(() -> MyAppShared.getWebURL(main).equals(MyAppShared.getPreWebURL(main)));
        // The click on the first screen only starts the check. turned(main) gives the rotated
        // screen, and its own click must still end in the up-to-date toast.
        assertTrue(main.findViewById(R.id.bt_update).performClick());
        click(turned(main), R.id.bt_update);
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
