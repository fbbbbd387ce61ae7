/*
 * Tests the LoadOrRegister screen, which is shown in the bottom tabs while logged out and opened
 * when a screen asks for a login. setUp starts the app for each test. login clears toasts and
 * field errors first, so each check reads only the answer to the latest attempt. text with error
 * true reads a field's error, and with false its contents. A success shows in AdvDataShare.userId,
 * the saved UserInfo preferences, and the screen the host switches to.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.listview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class LoadOrRegisterTest {

	private MainTabhostActivity host;

	@Before
	public void setUp() {
		Phone.setUp(true);
		host = Phone.start();
	}

	@Test
	public void registerPromptsEmptyFieldsThenFillsTheLoginFormAndRefusesATakenName() throws Exception {
		LoadOrRegister form = tab(0);
		form.findViewById(R.id.userload_register).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.registerxml).getVisibility());
		int[] fields = { R.id.register_userName_edit, R.id.register_userEmail_edit, R.id.register_pw_edit,
				R.id.register_pwAgain_edit };
		int[] prompts = { R.string.promptUsername, R.string.promptemail, R.string.promptPassword, R.string.promptAgainPw };
		// The repeated password differs from the first, so the next click hits the mismatch
		// prompt.
		String[] values = { "lisi", "lisi@example.com", "654321", "654312" };
		// Each click stops at the first empty field and shows its prompt as that field's error;
		// the field is then filled, so the next click reaches the next field in order.
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.register_btn).performClick();
			assertEquals(form.getString(prompts[i]), text(form, fields[i], true));
			set(form, fields[i], values[i]);
		}
		form.findViewById(R.id.register_btn).performClick();
		assertEquals(form.getString(R.string.promptPwDiffer), text(form, R.id.register_pwAgain_edit, true));
		set(form, R.id.register_pwAgain_edit, "654321");
		// A registration that succeeds swaps back to the login layout and copies the name and
		// password into it. The server then logs this new user in with id 2.
		assertEquals("注册成功！", Phone.toastAfter(form, R.id.register_btn));
		assertEquals(View.VISIBLE, form.findViewById(R.id.userLoadxml).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.registerxml).getVisibility());
		assertEquals("lisi", text(form, R.id.load_userName_edit, false));
		assertEquals("654321", text(form, R.id.load_userPw_edit, false));
		assertEquals("2", Protocol.getJsonData("User_Log?username=lisi&password=654321"));

		form.findViewById(R.id.userload_register).performClick();
		// Registering the same name again is refused, and the registration layout stays shown.
		assertEquals("该用户已存在！！", Phone.toastAfter(form, R.id.register_btn));
		assertEquals(View.VISIBLE, form.findViewById(R.id.registerxml).getVisibility());
	}

	@Test
	public void loginTellsTheRepliesApartAndStoresTheUserOnSuccess() {
		LoadOrRegister form = tab(0);
		login(form, "", "");
		assertEquals(form.getString(R.string.promptUsername), text(form, R.id.load_userName_edit, true));
		login(form, "zhangsan", "");
		assertEquals(form.getString(R.string.promptPassword), text(form, R.id.load_userPw_edit, true));
		// An unknown name gives the promptLoginState toast, not a field error.
		login(form, "wangwu", "123456");
		Phone.waitUntil("unknown name", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(form.getString(R.string.promptLoginState), ShadowToast.getTextOfLatestToast());
		// A wrong password sets the promptPwState error on the password field, and no user is
		// stored.
		login(form, "zhangsan", "000000");
		Phone.waitUntil("wrong password", () -> ((EditText) form.findViewById(R.id.load_userPw_edit)).getError() != null);
		assertEquals(form.getString(R.string.promptPwState), text(form, R.id.load_userPw_edit, true));
		assertEquals("", AdvDataShare.userId);
		// When User_Log does not answer, the screen shows the no-network toast and still stores no
		// user.
		PortalServer.fail("User_Log");
		login(form, "zhangsan", "123456");
		Phone.waitUntil("no reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(form.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
		assertEquals("", AdvDataShare.userId);

		// Success from the personal tab switches the host to the personal centre, and the name,
		// password and id are saved in UserInfo.
		login(form, "zhangsan", "123456");
		Phone.waitUntil("the personal centre", () -> Phone.shown(host) instanceof PersonalCenterActivity);
		assertEquals("1", AdvDataShare.userId);
		SharedPreferences prefs = host.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals("zhangsan", prefs.getString("userName", null));
		assertEquals("123456", prefs.getString("passWord", null));
		assertEquals("1", prefs.getString("userId", null));
	}

	@Test
	public void loginReturnsToTheTabOrTheScreenThatAsked() {
		LoadOrRegister form = tab(1);
		((CheckBox) form.findViewById(R.id.auto_save_password)).setChecked(false);
		login(form, "zhangsan", "123456");
		Phone.waitUntil("the favourites", () -> Phone.shown(host) instanceof MainCollectionActivity);
		assertNull(host.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("passWord", null));

		// logged out again (as the personal centre's logout does), an article's send button asks
		MainCollectionActivity favs = Phone.shown(host);
		XListView list = (XListView) favs.findViewById(R.id.xListView);
		Phone.waitUntil("the favourites list", () -> list.getAdapter() != null);
		// Clicks item 0 with no view; the favourites list only needs the position to start
		// MainMessage.
		list.performItemClick(null, 0, 0);
		MainMessage article = Robolectric.buildActivity(MainMessage.class, shadowOf(favs).getNextStartedActivity())
				.setup().get();
		// Clears the user, as the comment says, so that the article's send button asks for a
		// login.
		AdvDataShare.userId = "";
		article.findViewById(R.id.btn_send).performClick();
		Intent ask = shadowOf(article).getNextStartedActivity();
		assertEquals(LoadOrRegister.class.getName(), ask.getComponent().getClassName());
		LoadOrRegister asked = Robolectric.buildActivity(LoadOrRegister.class, ask).setup().get();
		// The name comes back already filled from the saved preferences; the password was not
		// saved.
		assertEquals("zhangsan", text(asked, R.id.load_userName_edit, false));
		login(asked, "zhangsan", "123456");
		// A login that was asked for by a screen finishes the form so that the asking screen is
		// shown again, and it still stores user id 1.
		Phone.waitUntil("the form to close", () -> asked.isFinishing());
		assertEquals("1", AdvDataShare.userId);
	}

	/** Taps bottom tab i (0 personal, 1 favourites) while logged out: it shows the login form. */
	private LoadOrRegister tab(int i) {
		MainTabhostActivity.mBtnList.get(i).performClick();
		return Phone.shown(host);
	}

	private static void login(LoadOrRegister form, String name, String password) {
		// Clears the toasts so that a wait for a non-null toast only sees the answer to this
		// attempt.
		ShadowToast.reset();
		set(form, R.id.load_userName_edit, name);
		set(form, R.id.load_userPw_edit, password);
		form.findViewById(R.id.userload_login).performClick();
	}

	private static void set(LoadOrRegister form, int id, String value) {
		EditText edit = (EditText) form.findViewById(id);
		// Clears the error left by an earlier attempt, so a later check does not read a stale
		// error.
		edit.setError(null);
		edit.setText(value);
	}

	private static String text(LoadOrRegister form, int id, boolean error) {
		EditText edit = (EditText) form.findViewById(id);
		CharSequence s = error ? edit.getError() : edit.getText();
		// Gives null when the field has no error set.
		return s == null ? null : s.toString();
	}
}
