/*
 * Opens the About screen from the login screen and from the Mine tab. The first test checks the
 * version text and the phone link. It then follows two linked phrases in the policy text, each to
 * its own screen, and closes each with its back button. The second test only checks that About
 * opens from the Mine tab after a login.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.About;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.activity.PrivacyContentActivity;
import com.drareno.eqguantang.activity.WebHelperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J30: About (version, telephone link) and the policy pages it links to. */
public class AboutTest extends AppTest {

    @Test
    public void aboutFromTheLoginScreenShowsVersionPhoneAndPolicies() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        click(login, R.id.bt_appointment);
        About about = next(login, About.class);
        assertEquals("(1.0)", ((TextView) about.findViewById(R.id.ver)).getText().toString());
        Spanned phone = (Spanned) ((TextView) about.findViewById(R.id.phone)).getText();
        URLSpan[] tel = phone.getSpans(0, phone.length(), URLSpan.class);
        // The span's URL must equal "tel:" plus the whole displayed text, so the phone text can
        // carry nothing besides the number.
        assertEquals("tel:" + phone, tel[0].getURL());

        TextView links = about.findViewById(R.id.text);
        // The link is picked by its visible phrase; the first phrase opens the web page screen,
        // whose title and url extra are checked before it is closed.
        clickLink(links, "《隐私权政策》");
        WebHelperActivity web = next(about, WebHelperActivity.class);
        assertEquals("隐私权政策", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("http://docs.example/page1000162", web.getIntent().getStringExtra("url"));
        click(web, R.id.back);
        assertTrue(web.isFinishing());

        // The second phrase opens a local content screen instead of the web page screen.
        clickLink(links, "《权限使用说明》");
        PrivacyContentActivity privacy = next(about, PrivacyContentActivity.class);
        click(privacy, R.id.back);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void aboutFromTheMineTab() {
        NewMainActivity main = login("admin", "admin");
        click(main, R.id.bt_about);
        next(main, About.class);
    }
}
