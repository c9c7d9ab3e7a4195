/*
 * Exercises each form on the login screen (SMS-code login, password login, registration and
 * password reset), plus third-party sign-in with phone binding and the agreement page. It checks
 * toasts, the stored token and uid, and the backend store. Tests start logged out at home, so the
 * people button leads to LoginActivity. The login_type, login_register and login_retrieve buttons
 * switch that one screen between forms that share the login_username and login_code fields. Codes
 * are never guessed: code() asks the screen to send one and reads it back from the backend's
 * record of sent SMS. A successful login finishes the screen and opens the profile, except when it
 * was started for the mall page.
 */
package com.qualatia.tips.account;

import static com.qualatia.tips.Screens.home;
import static com.qualatia.tips.Screens.next;
import static com.qualatia.tips.Screens.tap;
import static com.qualatia.tips.Screens.text;
import static com.qualatia.tips.Screens.type;
import static com.qualatia.tips.Screens.uncovered;
import static com.qualatia.tips.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.qualatia.tips.BindMobileActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.UserInfoActivity;
import com.qualatia.tips.WebViewActivity;
import com.qualatia.tips.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Login, registration, password reset, third-party sign-in and phone binding, from the home screen's people button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Home, logged out: the people button opens the login screen (SMS-code login first). */
	private LoginActivity login() throws Exception {
		MainActivity main = home();
		tap(main, R.id.main_bottom_people);
		return next(main, LoginActivity.class);
	}

	/**
	 * A non-null token in the app config is the only sign of being logged in these tests use. It
	 * is read through the application context, so it still works after the screen has finished.
	 */
	private static boolean loggedIn() {
		return ConfigUtils.getUserToken(RuntimeEnvironment.getApplication()) != null;
	}

	/** Asks for a code for the phone on the login (or phone binding) screen and returns the one the SMS would carry. */
	private static String code(Activity screen, String phone) throws Exception {
		// One helper serves both screens. The login screen uses login_username and login_get_code,
		// and any other screen uses the phone-binding ids.
		boolean login = screen instanceof LoginActivity;
		type(screen, login ? R.id.login_username : R.id.et_mobile_input, phone);
		tap(screen, login ? R.id.login_get_code : R.id.btn_getcode_bind);
		// The code exists only after the backend has handled the request, so it is polled for and
		// then read once more to return it.
		assertTrue(waitFor(() -> Backend.store().smsCode(phone) != null));
		return Backend.store().smsCode(phone);
	}

	@Test
	public void smsCodeLoginOpensTheProfile() throws Exception {
		LoginActivity screen = login();
		String code = code(screen, "13800000001");
		// A button text ending in s means the resend countdown has started, so the request went
		// through before the code is typed.
		assertTrue(waitFor(() -> ((TextView) screen.findViewById(R.id.login_get_code)).getText().toString().endsWith("s")));
		type(screen, R.id.login_code, code);
		tap(screen, R.id.login_button);

		assertTrue(waitFor(() -> screen.isFinishing()));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ConfigUtils.getUserUid(screen));
		next(screen, UserInfoActivity.class);
	}

	@Test
	public void smsCodeLoginChecksItsFieldsAndTheCode() throws Exception {
		LoginActivity screen = login();
		// The toasts are readable right after each tap without waiting. The checks run in order:
		// phone number first, then a code of at least four characters.
		tap(screen, R.id.login_button);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.login_username, "13800000001");
		tap(screen, R.id.login_button);
		assertEquals("验证码至少4位", ShadowToast.getTextOfLatestToast());

		// 0000 passes the length check but is not the sent code, so the server refuses it and the
		// screen stays open.
		type(screen, R.id.login_code, "0000");
		tap(screen, R.id.login_button);
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(loggedIn());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void passwordLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
		LoginActivity screen = login();
		// login_type switches to password login, where the login_code field takes the password.
		tap(screen, R.id.login_type);
		type(screen, R.id.login_username, "13800000002");
		type(screen, R.id.login_code, "123456");
		tap(screen, R.id.login_button);
		// The test waits for the first toast and then settles 300 ms before counting, which proves
		// the refusal is shown exactly once.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > 0));
		Host.settle(java.time.Duration.ofMillis(300));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(loggedIn());

		// The same screen, with the right password: the failed attempt left the form usable, and
		// user 2 is logged in.
		type(screen, R.id.login_code, "654321");
		tap(screen, R.id.login_button);
		assertTrue(waitFor(() -> screen.isFinishing()));
		assertEquals("2", ConfigUtils.getUserUid(screen));
		next(screen, UserInfoActivity.class);
	}

	@Test
	public void loginFromTheMallPageAnswersResultCode30() throws Exception {
		Host.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mall", true);
		// The screen is built by hand so that its intent can carry mall=true.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		tap(screen, R.id.login_type);
		type(screen, R.id.login_username, "13800000003");
		type(screen, R.id.login_code, "abcdef");
		tap(screen, R.id.login_button);

		assertTrue(waitFor(() -> screen.isFinishing()));
		// Result code 30 and no started activity: when started for the mall, a login returns to
		// its caller instead of opening the profile.
		assertEquals(30, shadowOf(screen).getResultCode());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void noFormIsSentUntilTheAgreementIsTicked() throws Exception {
		LoginActivity screen = login();
		// code login, then password login, registration and password reset
		for (int form : new int[] {0, R.id.login_type, R.id.login_register, R.id.login_retrieve}) {
			if (form != 0) {
				tap(screen, form);
			}
			type(screen, R.id.login_username, "13800000002");
			type(screen, R.id.login_code, "654321");
			// Only the registration and reset forms have a login_password field, so it is filled
			// only when the current form has one.
			if (screen.findViewById(R.id.login_password) != null) {
				type(screen, R.id.login_password, "654321");
			}
			// Other tests log in without touching this box, so it starts ticked and this tap
			// unticks it. Every form must then refuse with the same toast.
			tap(screen, R.id.login_agree_deal_select);
			tap(screen, R.id.login_button);
			assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		}
		// Settling afterwards would let any request that got out come back, yet there is still no
		// token.
		Host.settle(java.time.Duration.ofMillis(300));
		assertFalse(loggedIn());
	}

	@Test
	public void aLoginThatAnswersAfterTheFormWasLeftIsKeptQuietly() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_type);
		type(screen, R.id.login_username, "13800000002");
		type(screen, R.id.login_code, "654321");
		// performClick rather than tap, so nothing waits between the two clicks and the form
		// changes while the login request is still pending.
		screen.findViewById(R.id.login_button).performClick();
		screen.findViewById(R.id.login_type).performClick(); // back to the code login before the answer
		// The late answer still logs the user in. Afterwards the loading overlay must be gone
		// rather than left over the other form.
		assertTrue(waitFor(() -> loggedIn()));
		Host.settle(java.time.Duration.ofMillis(300));
		assertTrue(uncovered());
	}

	@Test
	public void registrationLogsInWithTheNewAccount() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_register);
		String code = code(screen, "13900000009");
		type(screen, R.id.login_code, code);
		type(screen, R.id.login_password, "qwer1234");
		tap(screen, R.id.login_button);

		assertTrue(waitFor(() -> screen.isFinishing()));
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		// A new account is named 用户 plus the last four digits of its phone: 13900000009 gives
		// 用户0009.
		assertEquals("用户0009", Backend.store().user(ConfigUtils.getUserUid(screen)).optString("uname"));
		next(screen, UserInfoActivity.class);
	}

	@Test
	public void resetPasswordLogsInWithTheNewPassword() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_retrieve);
		String code = code(screen, "13800000003");
		type(screen, R.id.login_code, code);
		type(screen, R.id.login_password, "newpass");
		tap(screen, R.id.login_button);

		assertTrue(waitFor(() -> screen.isFinishing()));
		// The stored password is replaced with the typed one. User 3's old password, abcdef, is
		// the one other tests log in with.
		assertEquals("newpass", Backend.store().user("3").optString("password"));
		next(screen, UserInfoActivity.class);
	}

	@Test
	public void resetPasswordWithAWrongCodeKeepsThePasswordAndFreesTheScreen() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_retrieve);
		type(screen, R.id.login_username, "13800000003");
		type(screen, R.id.login_code, "0000");
		type(screen, R.id.login_password, "newpass");
		tap(screen, R.id.login_button);

		// A wrong code on the reset form shows a generic failure toast and leaves the stored
		// password unchanged.
		assertTrue(waitFor(() -> "登录失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("abcdef", Backend.store().user("3").optString("password"));
		assertTrue("the loading bar is still over the screen", uncovered());
	}

	@Test
	public void qqSignInBindsAPhoneAndOpensThatUsersProfile() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_qq);
		// The login_qq sign-in answers asynchronously, so the test waits until the screen has
		// started the binding screen.
		assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		BindMobileActivity bind = next(screen, BindMobileActivity.class);
		String code = code(bind, "13900000008");
		// Appending a digit makes the code certainly wrong, so the first bind must fail and leave
		// the binding screen open.
		type(bind, R.id.et_code_input, code + "1");
		tap(bind, R.id.btn_bindmobile);
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(bind.isFinishing());

		type(bind, R.id.et_code_input, code);
		tap(bind, R.id.btn_bindmobile);
		// After a successful bind it is the login screen that finishes, and the new user's name
		// carries the expected prefix.
		assertTrue(waitFor(() -> screen.isFinishing()));
		String name = Backend.store().user(ConfigUtils.getUserUid(screen)).optString("uname");
		assertTrue(name, name.startsWith("QQ用户"));
		UserInfoActivity profile = next(screen, UserInfoActivity.class);
		// The profile loads the name after it opens, so the name is polled until it matches the
		// stored one.
		assertTrue(waitFor(() -> text(profile, R.id.user_info_user_name).equals(name)));
	}

	@Test
	public void theAgreementOpensInAWebPage() throws Exception {
		LoginActivity screen = login();
		tap(screen, R.id.login_agree_deal_text);
		WebViewActivity page = next(screen, WebViewActivity.class);
		// The agreement is HTML loaded into the near_web WebView, so its content is read from that
		// view's shadow.
		String shown = shadowOf((android.webkit.WebView) page.findViewById(R.id.near_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("<h1>用户协议</h1>"));
	}
}
