package com.drareno.eqguantang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import eqserver.EqServer;

/**
 * Base of the job tests: a fresh server replacement for each test, with the fixed hosts the app
 * names (trial login, update check) sent to it by the JVM's proxy setting, and the steps a person
 * takes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected EqServer server;

    @Before
    public void startServer() throws Exception {
        useThisTestsStorage();
        // the host plays the sounds the screens load (the beep of a scan) as media of no length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server = EqServer.startInMemory(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Robolectric gives each test its own external storage, but the app's folder (MyApplication.PATH,
     * fixed when the class was loaded) and FileProvider's cached roots belong to the first test of the
     * JVM: put both on this test's storage, as at a start of the app.
     */
    private static void useThisTestsStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication.PATH = new File(Environment.getExternalStorageDirectory(), new File(MyApplication.PATH).getName())
                .getAbsolutePath() + "/";
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds (the app works on threads of its own). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The intent as the receiving screen gets it on a phone: written to a parcel and read back, so
     * lists handed over as extras are copies, not the sender's own objects.
     */
    public static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Waits until the screen starts another one and opens it as the app would (parcelled). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, parcelled(intent)).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Logs in at the login screen with the server address, as a person types it. */
    public NewMainActivity login(String user, String password) {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.ed_net, server.address());
        type(login, R.id.ed_user, user);
        type(login, R.id.ed_pwd, password);
        click(login, R.id.bt_login);
        return next(login, NewMainActivity.class);
    }

    /**
     * Starts the app at its launcher screen (FirstPage) as a user who already accepted the consent
     * dialog and granted the permissions it asks for.
     */
    public static com.drareno.eqguantang.activity.FirstPage startApp() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.drareno.eqguantang.sharedpreferences.MyAppShared.setPrivacyCode(app,
                com.drareno.eqguantang.application.MyApplication.PRIVACY_CODE);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(com.drareno.eqguantang.activity.FirstPage.class).setup().get();
    }

    /** Taps the link (ClickableSpan) over the given words of a text view. */
    public static void clickLink(android.widget.TextView view, String words) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(),
                android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words)) {
                span.onClick(view);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no link " + words + " in " + text);
    }

    /**
     * Hands the result of a finished screen opened with next() back to the screen that started it
     * for a result, as the system does when the child closes.
     */
    public static void returnTo(Activity parent, Activity child) {
        assertTrue("the screen did not close", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                parcelled(shadowOf(child).getResultIntent()));
        ShadowLooper.idleMainLooper();
    }

    /** Turns the phone: the system makes the screen again; returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turned(T activity) {
        activity.recreate();
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(activity), "controller");
        await(() -> screen.get() != activity);
        return (T) screen.get();
    }

    /** A picture of a QR code holding the text, as the camera would see it. */
    public static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** The message of the alert dialog in front, "" when none. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog in front. */
    public static void answer(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
