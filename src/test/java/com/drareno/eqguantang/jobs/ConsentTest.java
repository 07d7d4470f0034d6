/*
 * Drives FirstPage through the first-run consent dialog and the runtime permission request. With
 * no stored privacy code, setup shows the dialog. Accepting stores MyApplication.PRIVACY_CODE, and
 * only then does FirstPage ask for the four permissions in ASKED. Declining finishes the screen
 * without asking. answerPermissions feeds the shadow's recorded request back with chosen denials.
 * Tests that preset the code skip the dialog and go straight to the request. Denied blocking
 * permissions bring up a dialog naming them, with one button to the app's settings and one to
 * quit.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.FirstPage;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.PrivacyContentActivity;
import com.drareno.eqguantang.activity.WebHelperActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J1: the consent dialog of the first run, its policy links, and the permissions FirstPage asks for. */
public class ConsentTest extends AppTest {

    /**
     * Must list the permissions in the exact order FirstPage requests them: answerPermissions
     * compares the whole list and builds results by index.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void firstRunShowsPoliciesThenAsksPermissionsAndGoesToLogin() {
        // setup() runs the full start of the activity. No privacy code is stored yet, so the
        // consent dialog is the latest dialog.
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.text);

        // Each policy title in the dialog text is a link to its own screen. The dialog stays up,
        // since btn_ok on the same dialog is clicked afterwards.
        clickLink(text, "《隐私权政策》");
        WebHelperActivity web = next(first, WebHelperActivity.class);
        assertEquals("隐私权政策", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // The page address travels as the "url" extra of the intent that opened the web screen.
        assertEquals("http://privacy.example/page1000162", web.getIntent().getStringExtra("url"));
        clickLink(text, "《权限使用说明》");
        next(first, PrivacyContentActivity.class);

        consent.findViewById(R.id.btn_ok).performClick();
        assertFalse(consent.isShowing());
        // The stored code is the mark of given consent. The decline test checks it stays 0, and
        // later tests preset it to skip the dialog.
        assertEquals(MyApplication.PRIVACY_CODE, MyAppShared.getPrivacyCode(first));
        // No denials: all four permissions are granted.
        answerPermissions(first);
        // No saved login yet: after the update check the app goes to the login screen.
        next(first, LoginNewActivity.class);
    }

    @Test
    public void declinedConsentQuitsAndAsksAgainNextTime() {
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.btn_cancel).performClick();
        assertTrue(first.isFinishing());
        // 0 means no consent was recorded, so the next start must ask again.
        assertEquals(0, MyAppShared.getPrivacyCode(first));
        // Nothing was requested, because permissions are asked only after consent.
        assertNull(shadowOf(first).getLastRequestedPermission());

        Robolectric.buildActivity(FirstPage.class).setup();
        // A new FirstPage must build its own dialog. assertNotSame stops the old, dismissed dialog
        // from passing as the latest one.
        assertNotSame(consent, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedPermissionsAreNamedAndLeadToTheAppSettings() {
        // With consent already stored, setup skips the dialog and FirstPage requests permissions
        // at once.
        MyAppShared.setPrivacyCode(RuntimeEnvironment.getApplication(), MyApplication.PRIVACY_CODE);
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        answerPermissions(first, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The message names the denied permissions in request order, joined by commas: storage,
        // then camera.
        await(() -> Screen.dialogTexts().contains("还未获得存储权限,相机权限,程序将无法使用，请前往设置界面授权。"));

        tap(ShadowDialog.getLatestDialog(), "去设置授权");
        Intent settings = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Uri.fromParts("package", name, null) gives "package:<name>", which is what the details
        // settings screen expects as data.
        assertEquals(Uri.fromParts("package", first.getPackageName(), null), settings.getData());
        // Going to settings keeps FirstPage alive; only quitting finishes it.
        assertFalse(first.isFinishing());
    }

    @Test
    public void quitFromThePermissionDialogButAMissingMicrophoneAloneDoesNotStopTheStart() {
        MyAppShared.setPrivacyCode(RuntimeEnvironment.getApplication(), MyApplication.PRIVACY_CODE);
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        // All four are denied, yet the awaited message names only three. The microphone is not
        // among the permissions that block the start.
        answerPermissions(first, ASKED);
        await(() -> Screen.dialogTexts().contains("还未获得读取手机状态信息权限,存储权限,相机权限,程序将无法使用，请前往设置界面授权。"));
        tap(ShadowDialog.getLatestDialog(), "退出软件");
        assertTrue(first.isFinishing());

        // The privacy code set at the start of this test is still stored, so the new screen asks
        // for permissions straight away.
        FirstPage again = Robolectric.buildActivity(FirstPage.class).setup().get();
        // With only RECORD_AUDIO denied, no blocking dialog appears and the start goes on to
        // login.
        answerPermissions(again, Manifest.permission.RECORD_AUDIO);
        next(again, LoginNewActivity.class);
    }

    /**
     * Answers the system's prompt for the permissions FirstPage asks (all four, in its order):
     * the given ones denied, the others granted.
     */
    private static void answerPermissions(FirstPage first, String... denied) {
        // The shadow keeps the last requestPermissions call. This is null when nothing was asked,
        // and then the next line would fail.
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertEquals(Arrays.asList(ASKED), Arrays.asList(asked.requestedPermissions));
        // The request also shows up as a started activity. Taking it off the queue here keeps
        // next() from seeing it in place of the following screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(first).getNextStartedActivity().getAction());
        int[] results = new int[ASKED.length];
        for (int i = 0; i < ASKED.length; i++) {
            // Example: with denied = {CAMERA}, the results are {GRANTED, GRANTED, DENIED,
            // GRANTED}, matching ASKED by position.
            results[i] = Arrays.asList(denied).contains(ASKED[i]) ? PackageManager.PERMISSION_DENIED
                    : PackageManager.PERMISSION_GRANTED;
        }
        // The callback is called directly, with the recorded request code, so the activity's own
        // request-code check matches.
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        await(() -> true);
    }

    /** Taps the button of a dialog that shows the given text. */
    private static void tap(Dialog dialog, String label) {
        // Finds the first view, depth-first, whose whole text equals the label exactly.
        View v = find(dialog.getWindow().getDecorView(), label);
        assertTrue("no " + label, v != null);
        // The text is often a child of the button. Climb parents until a clickable view is found,
        // and tap that one.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        await(() -> true);
    }

    /**
     * Depth-first search in child order. Returns the first TextView (or subclass, such as Button)
     * with exactly this text, or null.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
