/*
 * Robolectric tests that drive the home screen's message and "more" tabs and several standalone
 * screens: password change, settings, fingerprint, about, feedback, update check, the numeric
 * keypad and the video player. They work through clicks and touch events, then check texts,
 * toasts, dialogs, stored preferences and the requests the stub server received. Each test begins
 * with the stub server running and TestEnv's signed-in state, and TestEnv.tearDown runs after it.
 * The helper tab builds MainActivity and returns one tab's embedded activity, and open clicks a
 * view and builds the screen it started. settle, settleUntil and idle pump the main looper and
 * background work so asynchronous downloads end before any assertion.
 */
package com.pelroria.capi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.activities.more.AboutActivity;
import com.pelroria.capi.activities.more.ChangePassWordActivity;
import com.pelroria.capi.activities.more.FeedbackActivity;
import com.pelroria.capi.activities.more.SettingsActivity;
import com.pelroria.capi.activities.notice.NoticeDetailActivity;
import com.pelroria.capi.activities.notice.NoticeMainActivity;
import com.pelroria.capi.activities.notice.NoticeTabFragment;
import com.pelroria.capi.activities.notice.PersonalFragment;
import com.pelroria.capi.activities.notice.SystemFragment;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.framework.component.InputNumber;
import com.pelroria.capi.framework.component.MediaPlayers;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.view.ProcedureVersionUpdateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Messages, the "more" screen and its screens, the numeric keypad and the video player. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	/**
	 * Set only by tab and null until then, so badge and backHome work only after tab has run in
	 * the same test.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Runs before each test, so every test starts with the server up and signed in; the tests that
	 * stop the server do so partway through.
	 */
	@Before
	public void setUp() {
		TestEnv.startServer();
		TestEnv.signIn();
	}

	@After
	public void tearDown() {
		TestEnv.tearDown();
	}

	/** the home screen with the bottom tab at pos chosen: the embedded activity of that tab */
	private Activity tab(int pos) {
		// setup() runs create, start and resume; settling next lets the home screen's startup work
		// finish before the grid is read.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		GridView grid = (GridView) main.get().findViewById(R.id.bottom_tab);
		// View, position and id are all pos; in these tests 1 is the message tab and 2 the "more"
		// tab.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		settle();
		// Embedded activities are keyed by the tab position plus " subactivity", for example "1
		// subactivity" for the message tab.
		return main.get().getLocalActivityManager().getActivity(pos + " subactivity");
	}

	/** clicks the view and builds the activity it started, which must be expected */
	private static <T extends Activity> T open(Activity a, int id, Class<T> expected) {
		a.findViewById(id).performClick();
		// The click may post its startActivity, so the looper is idled before the started intent
		// is read.
		idle();
		// getNextStartedActivity removes the intent it returns, so two opens from the same
		// activity each see their own screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The activity is built from the very intent that was started, so it receives the extras
		// the click put there.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** lets the looper and the background threads run until done holds (at most 20 rounds) */
	private static void settleUntil(BooleanSupplier done) {
		// The condition is checked before each round, so nothing runs once it holds; after 20
		// rounds the loop gives up without failing, and the caller's assertions report it.
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			TestEnv.settle();
		}
	}

	/** lets the looper run until the AsyncTasks (the app's and the tabs') are done */
	private static void settle() {
		TestEnv.settle();
		// Waits until no pool thread is executing a task; getActiveCount is an estimate that
		// counts running tasks only, not queued ones.
		settleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// A final idle runs whatever the finished tasks posted back to the main thread, for
		// example onPostExecute.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static stubserver.StubServer server() {
		return TestEnv.server;
	}

	private boolean badge() {
		GridView grid = (GridView) main.get().findViewById(R.id.bottom_tab);
		// The second grid cell is the message tab, and its unread marker is the badge.
		return grid.getChildAt(1).findViewById(R.id.main_tab_unread_tv).getVisibility() == View.VISIBLE;
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has appeared. A toast whose view is a TextView is read from
		// that view, otherwise from the shadow's text. The latest toast stays the same until a new
		// one is shown.
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** the message of the MyDialog on screen */
	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog exists or the latest one has been dismissed; only dialogs
		// whose layout contains dialog_message can be read.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	/** a finger pulls the list down and lets go, and the refresh runs */
	private static void pull(Activity a, int listId) {
		drag(a, listId);
		settle();
	}

	private static void drag(Activity a, int listId) {
		View list = a.findViewById(listId);
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp, and the finger moves 390 px down (y 10 to 400).
		// They go straight to the list's onTouchEvent, so no parent can intercept them.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void tap(Activity a) {
		long t = SystemClock.uptimeMillis();
		// Unlike drag, the tap goes through the activity's dispatch at (5, 300), with the lift 50
		// ms after the press.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 300, 0));
	}

	/** back from a screen started over the home screen */
	private void backHome() {
		// Pausing and resuming the home controller replays the return to the home screen, so its
		// resume work runs before the next check.
		main.pause().resume();
		idle();
	}

	@Test
	public void messageTabDownloadsOpensAndMarksRead() {
		// Starts on the system list, empty and with no badge, before anything is downloaded.
		NoticeMainActivity notices = (NoticeMainActivity) tab(1);
		assertEquals("我的消息", text(notices, R.id.tv_title));
		assertEquals("当前无系统公告的数据！", text(notices, R.id.no_data));
		assertFalse(badge());
		// Pulling the system list downloads both kinds of message, yet the personal list still
		// shows its empty text until it is pulled in turn.
		pull(notices, R.id.system_listview);
		assertEquals("消息更新成功", toast());
		notices.findViewById(R.id.tv_personal_notict).performClick();
		idle();
		assertEquals("当前无个人私信的数据！", text(notices, R.id.no_data));
		pull(notices, R.id.personal_listview);
		assertEquals("消息更新成功", toast());
		// The interviewer id "1" comes from the signed-in state set up in setUp.
		assertEquals("1", server().received("getMessages").get(0).get("interviewerId"));

		ListView personal = (ListView) notices.findViewById(R.id.personal_listview);
		assertEquals(1 + 2, personal.getCount()); // the pull header, m2 (read), m1
		// Position 2 is the row below the header and m2, so the message opened here is m1.
		personal.performItemClick(null, 2, 2);
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		assertEquals("个人私信", text(detail, R.id.tv_title));
		assertEquals("请补充样本联系方式", text(detail, R.id.notice_titleTv));
		detail.findViewById(R.id.btn_title_left).performClick();
		backHome();
		// Opening the personal message does not clear the badge, because the system notice is
		// still unread.
		assertTrue(badge()); // n1 is still unread

		notices.findViewById(R.id.tv_system_notice).performClick();
		idle();
		ListView system = (ListView) notices.findViewById(R.id.system_listview);
		// Position 1 is the first row under the pull header.
		system.performItemClick(null, 1, 1);
		detail = Robolectric.buildActivity(NoticeDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		assertEquals("系统通知", text(detail, R.id.tv_title));
		assertEquals("    各位访问员：春季调查项目已经启动，请及时下载项目并按要求完成访问。", text(detail, R.id.notice_contentTv));
		backHome();
		assertFalse(badge());
		// The count from the database agrees with the badge once both messages have been opened.
		assertEquals(0, NoticeDao.getInstance(notices).getUnReadDataNum());
	}

	@Test
	public void messageListKeepsItsPullHeaderHiddenAndOutOfTheRows() {
		NoticeMainActivity notices = (NoticeMainActivity) tab(1);
		ListView system = (ListView) notices.findViewById(R.id.system_listview);
		// Child 0 is the pull header, kept at zero height whenever no pull is in progress.
		View header = system.getChildAt(0);
		assertEquals(0, header.getHeight()); // hidden at rest
		drag(notices, R.id.system_listview);
		// The drag starts a download without settling, so the screen goes to the background while
		// the download is still running.
		main.pause(); // Home before the download ends
		settle();
		backHome();
		settle();
		// After the interrupted refresh, the header is still the first child and still collapsed,
		// and the downloaded notice fills the first real row.
		assertEquals(header, system.getChildAt(0));
		assertEquals(0, header.getHeight());
		assertEquals("关于春季调查项目启动的通知", ((TextView) system.getChildAt(1).findViewById(R.id.tv_sample_name)).getText().toString());
	}

	@Test
	public void noticeRefreshFailuresAndEmptyResults() {
		// Built alone and not through tab, so main stays null here.
		NoticeMainActivity notices = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
		View noData = notices.findViewById(R.id.no_data);
		// The stub server answers according to the interviewer id stored in preferences.
		PreferencesUtil.putString(notices, "interviewer_id", "2"); // has no personal messages
		notices.findViewById(R.id.tv_personal_notict).performClick();
		pull(notices, R.id.personal_listview);
		assertEquals("消息更新成功", toast());
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals("当前无个人私信的数据！", text(notices, R.id.no_data));
		notices.findViewById(R.id.tv_system_notice).performClick();
		// An id the server does not know produces a server error message, shown in a dialog.
		PreferencesUtil.putString(notices, "interviewer_id", "99");
		pull(notices, R.id.system_listview);
		assertEquals("访问员不存在", dialog());
		assertEquals(View.VISIBLE, noData.getVisibility());
		// Dismissing the dialog ensures the next dialog() read comes from a new dialog, not this
		// one.
		ShadowDialog.getLatestDialog().dismiss();
		// With the server down, the refresh fails through the network-error path, and the empty
		// text stays.
		TestEnv.stopServer();
		pull(notices, R.id.system_listview);
		assertEquals("通知公告数据下载失败，请检查网络是否正常！", dialog());
		assertEquals("当前无系统公告的数据！", text(notices, R.id.no_data));
		assertEquals(View.VISIBLE, noData.getVisibility());
	}

	@Test
	public void oldMessageScreenStillWorks() {
		// Fills the notice table directly before the screen opens, so the fragments show stored
		// data without pulling.
		NoticeDao.getInstance(TestEnv.app()).downLoadNoticeData(Collections.singletonMap("interviewerId", "1"), 0);
		NoticeTabFragment tabs = Robolectric.buildActivity(NoticeTabFragment.class).setup().get();
		settle();
		View system = null, personal = null;
		// The two fragments are found by type because the fragment manager's list order is not
		// relied on.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f instanceof SystemFragment) system = f.getView();
			if (f instanceof PersonalFragment) personal = f.getView();
		}
		assertEquals("当前无个人私信的相关数据！", ((TextView) personal.findViewById(R.id.no_data)).getText().toString());
		ListView list = (ListView) system.findViewById(R.id.list);
		// This list has no pull header, so its count is the number of notices.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, NoticeDao.getInstance(tabs).getUnReadDataNum());
	}

	@Test
	public void changePasswordStoresTheNewOne() {
		// Tab 2 is the "more" screen; the user name field shows the signed-in name.
		ChangePassWordActivity a = open(tab(2), R.id.pwd, ChangePassWordActivity.class);
		assertEquals("test", text(a, R.id.edtUserName));
		type(a, R.id.edtOriginalPwd, "123456");
		type(a, R.id.edtNewPwd, "abc123");
		type(a, R.id.edtEnsurePwd, "abc123");
		a.findViewById(R.id.change_passowd_btn).performClick();
		settle();
		assertEquals("修改成功!", toast());
		assertTrue(a.isFinishing());
		assertEquals("abc123", PreferencesUtil.getString(a, "password"));
		Map<String, String> sent = server().received("modifyInterviewerPassword").get(0);
		// The three sent fields are joined with slashes so one assertion checks them all, for
		// example "1/123456/abc123".
		assertEquals("1/123456/abc123", sent.get("interviewerId") + "/" + sent.get("oldPassword") + "/" + sent.get("newPassword"));
	}

	@Test
	public void changePasswordRules() {
		ChangePassWordActivity a = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		// Each row holds the original, new and confirm values plus the expected toast. The rows
		// follow the checks in order: missing fields first, then mismatch, then new equal to
		// original, then a wrong original.
		String[][] cases = {{"", "", "", "请输入原始密码"}, {"123456", "", "", "请输入新密码"}, {"123456", "1", "", "请输入确认密码"},
				{"123456", "1", "2", "新密码与确认密码不一致"}, {"123456", "123456", "123456", "新密码不能跟原始密码一致！"},
				{"000000", "1", "1", "原始密码输入错误"}};
		for (String[] c : cases) {
			type(a, R.id.edtOriginalPwd, c[0]);
			type(a, R.id.edtNewPwd, c[1]);
			type(a, R.id.edtEnsurePwd, c[2]);
			a.findViewById(R.id.change_passowd_btn).performClick();
			assertEquals(c[3], toast());
		}
		// No case above reached the server: even the wrong original "000000" is rejected before
		// any request.
		assertTrue(server().received("modifyInterviewerPassword").isEmpty());
		// The stored password now differs from the server's, so the local check passes and the
		// server's refusal is what is tested.
		PreferencesUtil.putString(a, "password", "999999"); // the server knows another one
		type(a, R.id.edtOriginalPwd, "999999");
		a.findViewById(R.id.change_passowd_btn).performClick();
		settle();
		assertEquals("原密码错误", toast());
		assertFalse(a.isFinishing());
		assertEquals("999999", PreferencesUtil.getString(a, "password"));
		// With no active network, the button shows a dialog and sends no request.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.change_passowd_btn).performClick();
		assertEquals("请确认当前网络环境是否正常", dialog());
	}

	@Test
	public void settingsSwitchesFlipAndPersist() {
		SettingsActivity a = open(tab(2), R.id.services, SettingsActivity.class);
		// Each row holds the clickable layout, the "on" image and the "off" image; all three
		// switches start on.
		int[][] switches = {{R.id.record_password_layout, R.id.iv_record_password, R.id.iv_unrecord_password},
				{R.id.wifi_submit_voice_layout, R.id.iv_wifi_submit_voice, R.id.iv_wifi_unsubmit_voice},
				{R.id.wifi_submit_pic_layout, R.id.iv_wifi_submit_pic, R.id.iv_wifi_unsubmit_pic}};
		for (int[] s : switches) {
			assertEquals(View.VISIBLE, a.findViewById(s[1]).getVisibility());
			a.findViewById(s[0]).performClick();
			assertEquals(View.GONE, a.findViewById(s[1]).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(s[2]).getVisibility());
		}
		SurveyApplication app = SurveyApplication.getInstance();
		// One click on each switch turned off every matching application flag.
		assertFalse(app.getRecordPassword() || app.getWifiSubmitVoice() || app.getWifiSubmitPic());
		// A new settings screen reads the stored state, so it opens with each "off" image showing.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int[] s : switches) {
			assertEquals(View.VISIBLE, again.findViewById(s[2]).getVisibility());
			again.findViewById(s[0]).performClick();
		}
		assertTrue(app.getRecordPassword() && app.getWifiSubmitVoice() && app.getWifiSubmitPic());
		// the login screen fills in the password only while "remember" is on
		again.findViewById(R.id.record_password_layout).performClick();
		// With remember-password off and auto-login off, the login screen leaves the password
		// field empty.
		PreferencesUtil.putBoolean(again, "autologin", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(login, R.id.edt_password));
	}

	@Test
	public void fingerprintTurnsOnOnlyWhenTheDevicePasses() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The switch checks run in this order: permission, hardware, lock-screen security,
		// enrolled fingerprints. Each failure shows its own toast and leaves the switch off.
		ShadowFingerprintManager fp = Shadow.extract(a.getSystemService(Context.FINGERPRINT_SERVICE));
		KeyguardManager keyguard = (KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE);
		View sw = a.findViewById(R.id.iv_fingerprint);
		shadowOf(TestEnv.app()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
		sw.performClick();
		assertEquals("没有指纹解锁的权限", toast());
		shadowOf(TestEnv.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		fp.setIsHardwareDetected(false);
		sw.performClick();
		assertEquals("该手机不支持指纹解锁", toast());
		fp.setIsHardwareDetected(true);
		shadowOf(keyguard).setIsKeyguardSecure(false);
		sw.performClick();
		assertEquals("请设置锁屏密码", toast());
		shadowOf(keyguard).setIsKeyguardSecure(true);
		fp.setHasEnrolledFingerprints(false);
		sw.performClick();
		assertEquals("没有录入指纹", toast());
		assertFalse(SurveyApplication.getInstance().getFingerPrint());
		assertEquals(R.drawable.close_icon, shadowOf(sw.getBackground()).getCreatedFromResId());
		fp.setHasEnrolledFingerprints(true);
		sw.performClick();
		assertTrue(SurveyApplication.getInstance().getFingerPrint());
		assertEquals(R.drawable.open_icon, shadowOf(sw.getBackground()).getCreatedFromResId());
		// A click while the switch is on, here with the hardware reported missing, turns it off
		// again.
		fp.setIsHardwareDetected(false);
		sw.performClick();
		assertFalse(SurveyApplication.getInstance().getFingerPrint());
		assertEquals(R.drawable.close_icon, shadowOf(sw.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackIsSent() {
		Activity more = tab(2);
		assertEquals("版本号:1.11.1", text(open(more, R.id.btn_about, AboutActivity.class), R.id.versioNumner));
		// Both screens open from the same "more" activity, since open consumes each started
		// intent.
		FeedbackActivity a = open(more, R.id.feedbackBtn, FeedbackActivity.class);
		type(a, R.id.feedback_content, "问卷第三题的选项显示不全");
		a.findViewById(R.id.submit_feedback).performClick();
		settle();
		assertEquals("提交成功!", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void feedbackNeedsNetworkAndMoreThanTenCharacters() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Exactly ten characters are refused, so feedback must be longer than ten.
		type(a, R.id.feedback_content, "0123456789");
		a.findViewById(R.id.submit_feedback).performClick();
		assertEquals("建议反馈的内容不能少于10个字，谢谢", toast());
		// With no network, the submit opens an AlertDialog instead of sending.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(a, R.id.feedback_content, "问卷第三题的选项显示不全");
		a.findViewById(R.id.submit_feedback).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络无法连接", shadowOf(d).getTitle().toString());
		// The positive button opens the system settings, and the feedback screen stays open.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(a.isFinishing());
	}

	@Test
	public void checkForUpdates() throws Exception {
		Activity more = tab(2);
		// The server's version matches the app's, so the check ends with the up-to-date toast.
		more.findViewById(R.id.check_update).performClick();
		settle();
		assertEquals("当前已经是最新版本！", toast());
		// With the server stopped, the version fetch fails and the failure toast is shown.
		TestEnv.stopServer();
		more.findViewById(R.id.check_update).performClick();
		settle();
		assertEquals("获取版本失败!", toast());
		TestEnv.startServer();
		// A higher server version makes the check offer the update, with the server's release
		// notes as the message.
		server().setAppVersion(2);
		more.findViewById(R.id.check_update).performClick();
		settle();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("1. 修复已知问题\n2. 优化数据上传", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleUntil(() -> shadowOf(more).peekNextStartedActivity() != null); // the download runs on its own thread
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries the APK MIME type and points at the downloaded file under an
		// apk directory.
		assertTrue(install.getData().getPath().endsWith("/apk/wellsurvey-android-client.apk"));

		// a version file without its download address gives no version record
		File xml = File.createTempFile("update", ".xml");
		// A version file holding only a version number is parsed into null.
		Files.write(xml.toPath(), "<update><version>2</version></update>".getBytes());
		assertNull(ProcedureVersionUpdateUtil.getServerVersion(xml.toURI().toString()));
	}

	@Test
	public void numericKeypadEditsAndReturnsTheValue() {
		Intent in = new Intent(TestEnv.app(), InputNumber.class).putExtra("strResult", "0").putExtra("resultId", 7);
		InputNumber a = Robolectric.buildActivity(InputNumber.class, in).setup().get();
		assertEquals("0", text(a, R.id.etValue));
		// The starting "0" is replaced by the 1 rather than prefixed, the second dot is ignored,
		// and del removes the 5, giving "12.7".
		for (int key : new int[]{R.id.btnOne, R.id.btnTwo, R.id.btnDot, R.id.btnDot, R.id.btnFive, R.id.btnDel, R.id.btnSeven}) {
			a.findViewById(key).performClick();
		}
		assertEquals("12.7", text(a, R.id.etValue));
		a.findViewById(R.id.btOK).performClick();
		assertTrue(a.isFinishing());
		// The result code is the resultId passed in (7).
		assertEquals(7, shadowOf(a).getResultCode());
		assertEquals("12.7", shadowOf(a).getResultIntent().getStringExtra("strResult"));
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("onTouch", false));
	}

	@Test
	public void numericKeypadRules() {
		Intent in = new Intent(TestEnv.app(), InputNumber.class).putExtra("strResult", "").putExtra("resultId", 3);
		InputNumber a = Robolectric.buildActivity(InputNumber.class, in).setup().get();
		// The leading dot is ignored on an empty value, a second leading zero is not added, 3
		// replaces the 0, and the digits follow the dot, giving "3.123".
		for (int key : new int[]{R.id.btnDot, R.id.btnZero, R.id.btnZero, R.id.btnThree, R.id.btnDot, R.id.btnOne, R.id.btnTwo, R.id.btnThree}) {
			a.findViewById(key).performClick();
		}
		assertEquals("3.123", text(a, R.id.etValue));
		a.findViewById(R.id.btOK).performClick();
		assertEquals("小数点最大只支持2位数！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		// Five deletions empty "3.123"; nine nines are then refused on OK for length, not for
		// decimals.
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.btnDel).performClick();
		}
		for (int i = 0; i < 9; i++) {
			a.findViewById(R.id.btnNine).performClick();
		}
		a.findViewById(R.id.btOK).performClick();
		assertEquals("数值超出长度，您的输入有误！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Cancel returns the starting value "" with code 3, not what was typed.
		a.findViewById(R.id.btCancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(3, shadowOf(a).getResultCode());
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("strResult"));
	}

	@Test
	public void videoPlaysWithItsControls() {
		String path = "/sdcard/pelroria/video/intro.mp4";
		MediaPlayers a = Robolectric.buildActivity(MediaPlayers.class, new Intent(TestEnv.app(), MediaPlayers.class).putExtra("path", path)).setup().get();
		VideoView video = (VideoView) a.findViewById(R.id.videoView);
		ShadowVideoView player = shadowOf(video);
		// The screen hands the path to the VideoView as the URI string it received.
		assertEquals(path, player.getVideoURIString());
		// Calling the prepared listener by hand takes the place of the file finishing its load,
		// and playback starts.
		player.getOnPreparedListener().onPrepared(null); // the player has loaded the file
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(3000, video.getCurrentPosition());
		assertEquals(View.GONE, a.findViewById(R.id.title_rel).getVisibility());
		// A tap anywhere pauses playback and shows the play button.
		tap(a);
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play_image).getVisibility());
		a.findViewById(R.id.play_image).performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.GONE, a.findViewById(R.id.play_image).getVisibility());
		// When the video ends, the screen closes itself.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}
}
