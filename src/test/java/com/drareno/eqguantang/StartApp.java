package com.drareno.eqguantang;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: Robolectric brings up the application class and the launcher
 * activity that the manifest names, and this prints what the screen shows.
 * Run: mvn -B test -Dtest=StartApp (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("== activity: " + activity.getClass().getName());
        for (String t : Screen.texts(activity)) {
            System.out.println("   " + t);
        }
        System.out.println("== dialog:");
        for (String t : Screen.dialogTexts()) {
            System.out.println("   " + t);
        }
    }
}
