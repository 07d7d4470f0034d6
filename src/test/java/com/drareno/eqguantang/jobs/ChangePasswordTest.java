/*
 * Changes the admin password from the Mine tab and checks the hash the server stores. hash
 * recomputes that stored value for a given password, and storedHash reads the current one from the
 * Users table. One test changes the password, logs out and logs in with the new one. The other
 * tries mismatched new entries and then a wrong old password, and checks that the stored value is
 * unchanged.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.EditPwdActivity;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J27: change the password from the Mine tab (editPassword on the server replacement). */
public class ChangePasswordTest extends AppTest {

    /** The password as the server stores it: lower-case hex MD5 of the password and the salt. */
    private static String hash(String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((password + "#cd@drareno").getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits because BigInteger drops leading zeros; a digest starting
        // with a zero byte would otherwise come out shorter.
        return String.format("%032x", new BigInteger(1, md5));
    }

    private String storedHash() throws Exception {
        return server.db().query("SELECT password FROM Users WHERE UserName = 'admin'").get(0).str("password");
    }

    private EditPwdActivity openEditPassword(NewMainActivity main) {
        main.findViewById(R.id.tab_rb_5).performClick();
        click(main, R.id.bt_editpwd);
        return next(main, EditPwdActivity.class);
    }

    private static void submit(EditPwdActivity screen, String old, String first, String second) {
        type(screen, R.id.text_oldpwd, old);
        type(screen, R.id.text_newpwd, first);
        type(screen, R.id.text_comfirepwd, second);
        click(screen, R.id.bt_ok);
    }

    @Test
    public void newPasswordIsStoredAndTakesTheNextLogin() throws Exception {
        NewMainActivity main = login("admin", "admin");
        EditPwdActivity screen = openEditPassword(main);
        submit(screen, "admin", "n3w-pw", "n3w-pw");
        await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals(hash("n3w-pw"), storedHash());

        click(main, R.id.bt_login); // 注销
        next(main, LoginNewActivity.class);
        login("admin", "n3w-pw");
    }

    @Test
    public void wrongOldPasswordOrDifferingNewOnesAreRefused() throws Exception {
        String before = storedHash();
        EditPwdActivity screen = openEditPassword(login("admin", "admin"));

        submit(screen, "admin", "n3w-pw", "n3w-pX");
        // The mismatch is refused at once, without a wait, unlike the wrong old password below,
        // which needs the server's answer.
        assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());

        submit(screen, "wrong", "n3w-pw", "n3w-pw");
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Neither refusal changed the stored hash.
        assertEquals(before, storedHash());
    }
}
