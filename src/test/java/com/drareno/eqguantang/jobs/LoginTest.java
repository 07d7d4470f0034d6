/*
 * Covers logging in and the state login leaves behind: the saved login that lets a restart skip
 * the login screen, the tb_Login account list, offline entry from local equipment, the trial login
 * to the demo server, and logging out. Tests that start from the login screen build
 * LoginNewActivity directly with Robolectric, while the others go through the shared login helper.
 */
package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.eqguantang.AppTest;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.Screen;
import com.drareno.eqguantang.activity.FirstPage;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.NewMainActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J3: log in, start again with the saved login, saved accounts, offline entry, trial login, log out. */
public class LoginTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logInThenStartAgainWithTheSavedLogin() {
        NewMainActivity main = login("admin", "admin");
        assertEquals("示例单位", text(main, R.id.title));
        assertTrue(Screen.texts(main).contains("欢迎您!管理员"));
        // A successful login saves one account row holding the user name and the server address.
        List<Map<String, Object>> saved = new DataBaseMethod(main).select_tb(new String[]{"name", "URL"}, "", "tb_Login");
        assertEquals(1, saved.size());
        assertEquals("admin", saved.get(0).get("name"));
        assertEquals(server.address(), saved.get(0).get("URL"));

        // A restart with the saved login goes straight to the main screen.
        FirstPage again = startApp();
        next(again, NewMainActivity.class);
    }

    @Test
    public void savedLoginWhosePasswordChangedOnTheServerGoesBackToLogin() throws Exception {
        login("admin", "admin");
        await(() -> ShadowToast.showedToast("信息更新完毕")); // the first login's sync ends before the app starts again
        // Replacing the stored password means the saved one no longer matches, so a restart lands
        // on the login screen with the server's error.
        server.db().execute("UPDATE Users SET password = ? WHERE UserName = ?", "0123456789abcdef0123456789abcdef", "admin");
        FirstPage again = startApp();
        next(again, LoginNewActivity.class);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCallAndAWrongPasswordWithTheServersMessage() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.ed_net, server.address());
        type(login, R.id.ed_user, "admin");
        // The password is missing, so the login is refused before any call and no service URL is
        // stored.
        click(login, R.id.bt_login);
        assertEquals("服务器地址,用户名,密码不能为空,请确认。", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyAppShared.getURL(login));

        type(login, R.id.ed_pwd, "wrong");
        click(login, R.id.bt_login);
        // A wrong password brings the server's error; the login screen stays open and no account
        // is saved.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(new DataBaseMethod(login).select_tb(new String[]{"name"}, "", "tb_Login").isEmpty());
    }

    @Test
    public void httpsAddressIsKeptAsTyped() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        type(login, R.id.ed_net, "https://" + server.address());
        type(login, R.id.ed_user, "admin");
        type(login, R.id.ed_pwd, "admin");
        click(login, R.id.bt_login);
        // An address typed with https is kept as it is, and the service URL is that address plus
        // /MyEqService.asmx.
        assertEquals("https://" + server.address(), MyAppShared.getWebURL(login));
        assertEquals("https://" + server.address() + "/MyEqService.asmx", MyAppShared.getURL(login));
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the attempt ends
    }

    @Test
    public void logOutThenPickTheSavedAccountAndLogInAgain() {
        NewMainActivity main = login("admin", "admin");
        // On the main screen this button logs out and clears the saved password.
        click(main, R.id.bt_login);
        assertEquals("", MyAppShared.getPassWord(main));
        LoginNewActivity login = next(main, LoginNewActivity.class);
        assertEquals("admin", text(login, R.id.ed_user));
        assertEquals("", text(login, R.id.ed_pwd));

        // Opens the list of saved accounts.
        click(login, R.id.bt_down);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("admin", name.getText().toString());
        // Picking the account fills in its saved password, even though logging out cleared the
        // password in MyAppShared.
        name.performClick();
        assertEquals("admin", ((EditText) login.findViewById(R.id.ed_pwd)).getText().toString());

        click(login, R.id.bt_login);
        next(login, NewMainActivity.class);
    }

    @Test
    public void offlineEntryUsesTheLocalEquipment() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        DataBaseMethod dm = new DataBaseMethod(login);
        dm.Insert_into("tb_Eq", new String[]{"id", "EqName", "Eqbh"}, new String[]{"1", "普通车床", "EQ-0001"});
        dm.Insert_into("tb_Eq", new String[]{"id", "EqName", "Eqbh"}, new String[]{"2", "立式铣床", "EQ-0002"});
        // Offline entry needs no server: it sets login flag -1 and counts only local tb_Eq rows,
        // here the two inserted above.
        click(login, R.id.bt_login_off);
        NewMainActivity main = next(login, NewMainActivity.class);
        assertEquals(-1, MyAppShared.getLoginFlag(main));
        assertEquals("离线登录", text(main, R.id.title));
        assertEquals("总共2台设备", text(main, R.id.tv_eqcount));
        // The main screen's button offers 登录 again.
        assertEquals("登录", text(main, R.id.bt_login));
    }

    @Test
    public void trialLoginReachesTheDemoServer() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // The trial button logs in to the demo server and shows a notice about the trial account
        // that ends with the server's address.
        click(login, R.id.bt_try);
        NewMainActivity main = next(login, NewMainActivity.class);
        assertEquals("示例单位", text(main, R.id.title));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(notice).getMessage()).contains("体验账号"));
        assertTrue(String.valueOf(shadowOf(notice).getMessage()).endsWith("http://demo.example"));
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // "知道了" starts the sync of the demo server's master data.
        await(() -> "http://demo.example".equals(MyAppShared.getPreWebURL(main)));
        // Once the previous URL is the demo server's, the sync has stored its seven fault classes
        // locally.
        assertEquals(7, new DataBaseMethod(main).select_tb(new String[]{"ID"}, "", "tb_FaultClass").size());
    }
}
