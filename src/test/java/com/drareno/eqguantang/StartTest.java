/*
 * Drives the app's opening path under Robolectric. The first page shows a consent dialog.
 * Accepting it leads to a permission request whose grant the test feeds back by hand, and then the
 * login screen opens. Declining finishes the page with nothing started. A third test enters
 * offline from the login screen, clicks each of the five tab buttons, and checks the pager
 * position and the fragment shown at it; the steps next, click and login come from the AppTest
 * base class.
 */
package com.drareno.eqguantang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drareno.eqguantang.activity.FirstPage;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.fragment.Fragment_main_eq;
import com.drareno.eqguantang.fragment.Fragment_main_mine;
import com.drareno.eqguantang.fragment.Fragment_main_order;
import com.drareno.eqguantang.fragment.Fragment_main_pj;
import com.drareno.eqguantang.fragment.Fragment_main_plan;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: consent, permissions, update check, login screen, offline entry and tabs. */
public class StartTest extends AppTest {

    /**
     * Checks that the latest dialog is showing and carries the continue text, then returns it so
     * the caller can press one of its own buttons; the FirstPage argument is not read.
     */
    private static Dialog consent(FirstPage first) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(Screen.dialogTexts().contains("继续使用"));
        return dialog;
    }

    @Test
    public void consentThenPermissionsLeadToLogin() {
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        consent(first).findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        // The user grants what the app asks for.
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        // Takes the permission prompt off the queue of started activities, so it is not mistaken
        // for the screen that follows the grant.
        shadowOf(first).getNextStartedActivity(); // the system's permission prompt
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The result is delivered by calling the callback directly with request code 1 and every
        // asked permission marked granted; this call is what moves the first page on.
        first.onRequestPermissionsResult(1, asked, results);

        // No newer version and no saved login: the login screen follows.
        next(first, LoginNewActivity.class);
        assertTrue(first.isFinishing());
        // A null latest alert dialog shows no prompt came up on the way to the login screen.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void declineClosesTheApp() {
        FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
        consent(first).findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());
        // Null means the decline path finished the page without starting any other screen.
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void offlineEntryOpensEveryTab() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        click(login, R.id.bt_login_off);
        NewMainActivity main = next(login, NewMainActivity.class);

        // tabs and buttons are parallel arrays: index i pairs the radio button with the fragment
        // class expected at pager page i, so i is also the expected current item.
        Class<?>[] tabs = {Fragment_main_order.class, Fragment_main_eq.class, Fragment_main_pj.class,
                Fragment_main_plan.class, Fragment_main_mine.class};
        int[] buttons = {R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4, R.id.tab_rb_5};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager);
            assertEquals(i, pager.getCurrentItem());
            // FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus the
            // pager id plus the position, so this finds the fragment at page i without a reference
            // to the adapter.
            Fragment shown = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertNotNull("tab " + (i + 1), shown);
            assertEquals(tabs[i], shown.getClass());
            // The visible hint and a shown view together prove the tab is on screen, not only
            // created off screen by the pager.
            assertTrue(shown.getUserVisibleHint());
            View view = shown.getView();
            assertTrue(view != null && view.isShown());
        }
    }
}
