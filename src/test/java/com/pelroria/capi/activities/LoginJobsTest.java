/*
 * Robolectric tests of the app's entry flow against a fresh stub server for each test. They cover
 * the welcome screen's routing and update check, the server-address setting, online, offline,
 * automatic and fingerprint login, the home screen's tabs, services and exit, logout, and crash
 * logging. Each test starts from the stub that setUp creates with host_url pointed at it, and ends
 * in TestEnv.tearDown, which closes the interviewer database and stops the stub. Helpers build
 * activities and click views or dialog buttons, then idle the main looper so that posted work runs
 * before the assertions. TestEnv.settle is used where background network work must finish first.
 */
package com.pelroria.capi.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.TestEnv;
import com.pelroria.capi.activities.more.MoreActivity;
import com.pelroria.capi.activities.more.UrlConfigActivity;
import com.pelroria.capi.activities.survey.SurveyListActivity;
import com.pelroria.capi.dbAction.NoticeDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.log.CrashHandler;
import com.pelroria.capi.services.BaiduLocationService;
import com.pelroria.capi.services.DataBaseUpdateService;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.services.SyncNoticteDataService;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * This is the stub from setUp; some tests raise its app version or stop it partway through.
	 */
	private StubServer server;
	/**
	 * The application context, used for preferences, the database and system services.
	 */
	private final Context app = TestEnv.app();

	@Before
	public void setUp() {
		server = TestEnv.startServer();
		// This lets MainActivity's embedded tab activities launch, even in tests that reach the
		// home screen through a real login rather than signIn.
		TestEnv.allowEmbeddedActivities();
	}

	@After
	public void tearDown() {
		TestEnv.tearDown();
	}

	/**
	 * setup() runs create, start and resume, and one idle then runs what those steps posted to the
	 * main looper, but it does not wait for background threads.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		T activity = Robolectric.buildActivity(cls).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static WelcomeActivity welcome() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// The welcome screen checks the server for a new version, so background work must finish
		// before the tests inspect where it went.
		TestEnv.settle();
		return welcome;
	}

	/**
	 * the seed interviewer signed in, with surveys and notices already downloaded (no download races the clicks);
	 * the given SQL runs on the interviewer's database before the home screen starts
	 */
	private MainActivity home(String... sql) {
		TestEnv.signIn();
		Map<String, String> me = new HashMap<String, String>();
		me.put("interviewerId", "1");
		SurveyDao.getInstance(app).downLoadSurveyData(me, new ArrayList<SurveyItem>());
		NoticeDao.getInstance(app).downLoadNoticeData(me, 0);
		// These statements run after the download, so they can change the fresh tables, for
		// example dropping a column to imitate an older schema.
		for (String statement : sql) {
			DBOperation.getInstance(app).getWritableDatabase().execSQL(statement);
		}
		MainActivity main = start(MainActivity.class);
		TestEnv.settle();
		return main;
	}

	/**
	 * Each call consumes one started intent. It returns null when nothing was started, so
	 * assertNull checks that the screen stayed where it was.
	 */
	private static Class<?> next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * This acts on whichever dialog was created last.
	 */
	private static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The tab's child view is passed along with the same number for position and id, as for a tap
	 * on that tab.
	 */
	private static void tab(GridView tabs, int position) {
		tabs.performItemClick(tabs.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void welcomeOpensLoginOrFingerprintLogin() throws Exception {
		WelcomeActivity welcome = welcome();
		// With fingerprint login off, the welcome screen hands over to the password login and
		// finishes itself.
		assertEquals(LoginActivity.class, next(welcome));
		assertTrue(welcome.isFinishing());
		// This setting is held by the application object, so the next welcome run chooses the
		// fingerprint screen instead.
		SurveyApplication.getInstance().setFingerPrint(true);
		assertEquals(FingerPrintLoginActivity.class, next(welcome()));
	}

	@Test
	public void welcomeDownloadsAndInstallsNewerVersion() throws Exception {
		// With the stub reporting app version 2, the welcome screen asks whether to get the new
		// version.
		server.setAppVersion(2);
		WelcomeActivity welcome = welcome();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.settle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download completed (progress equals max) and the progress dialog had closed before
		// the install intent was sent.
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer receives a file that is byte-for-byte the APK the stub serves from its
		// data folder.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/capi.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void welcomeWithoutUsableServerGoesOnToLoginOrReportsFailedDownload() throws Exception {
		// This server answers every path with an HTML page, so the version check gets a reply that
		// holds no usable data.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			byte[] page = "<html><body>欢迎</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		web.start();
		try {
			PreferencesUtil.putString(app, "host_url", "http://127.0.0.1:" + web.getAddress().getPort());
			assertEquals(LoginActivity.class, next(welcome()));
		} finally {
			web.stop(0);
		}
		// Nothing listens at this address, and yet the welcome screen still moves on to login.
		PreferencesUtil.putString(app, "host_url", "http://127.0.0.1:1");
		assertEquals(LoginActivity.class, next(welcome()));
		PreferencesUtil.putString(app, "host_url", server.getBaseUrl());
		server.setAppVersion(2);
		WelcomeActivity welcome = welcome();
		// The stub is stopped after the update prompt appears but before it is accepted, so the
		// download itself fails.
		server.stop();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.settle();
		assertEquals("新版本下载失败!", ShadowToast.getTextOfLatestToast());
		TestEnv.settle();
		assertEquals(LoginActivity.class, next(welcome)); // the version is checked again: no server, so on to login
	}

	@Test
	public void serverAddressIsShownSavedTrimmedAndNeverBlank() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.setting_url);
		assertEquals(UrlConfigActivity.class, next(login));
		UrlConfigActivity config = start(UrlConfigActivity.class);
		// The config screen shows the stored address, which here is the stub's.
		assertEquals(server.getBaseUrl(), ((EditText) config.findViewById(R.id.edt_url)).getText().toString());
		// The surrounding spaces must be trimmed before saving, as the assertion on getHostUrl
		// checks.
		type(config, R.id.edt_url, "  http://127.0.0.2:8080 ");
		click(config, R.id.save_url_btn);
		assertTrue(config.isFinishing());
		assertEquals("http://127.0.0.2:8080", SurveyApplication.getInstance().getHostUrl());

		// An empty stored address makes getHostUrl fall back to a built-in https address, and the
		// config screen shows it as Configuration.HOST_URL.
		PreferencesUtil.putString(app, "host_url", "");
		assertTrue(SurveyApplication.getInstance().getHostUrl().startsWith("https://"));
		config = start(UrlConfigActivity.class);
		assertEquals(Configuration.HOST_URL, ((EditText) config.findViewById(R.id.edt_url)).getText().toString());
		// Input made only of blanks counts as empty after trimming: it gives a toast, and the
		// screen stays open.
		type(config, R.id.edt_url, "   ");
		click(config, R.id.save_url_btn);
		assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());
	}

	@Test
	public void newUserLogsInOnline() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// This user has no local data yet, so the login must build everything from the server's
		// answer.
		type(login, R.id.edt_username, "zhangsan");
		type(login, R.id.edt_password, "654321");
		click(login, R.id.loginBtn);
		TestEnv.settle();
		assertEquals(MainActivity.class, next(login));
		assertTrue(login.isFinishing());
		// The server's interviewer id is stored, a database file named 2_1_survey.db appears, its
		// survey table has the newer column, and the shared survey-panel.html file exists.
		assertEquals("2", PreferencesUtil.getString(app, "interviewer_id"));
		assertTrue(app.getDatabasePath("2_1_survey.db").isFile());
		assertTrue(DBOperation.getInstance(app).checkColumnExist("ws_survey", "random_interview_quota"));
		assertTrue(new File(Configuration.FILE_SHARED, "survey-panel.html").isFile());
	}

	@Test
	public void onlineLoginRefusesMissingOrWrongCredentialsAndBadAddress() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Empty fields are caught without any network call, username first and then password, so
		// these toasts need no settle.
		click(login, R.id.loginBtn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_username, "test");
		click(login, R.id.loginBtn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_password, "000000");
		click(login, R.id.loginBtn);
		TestEnv.settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// With the right credentials but an unreachable address, login shows its own message,
		// opens no next screen and stores no interviewer id.
		PreferencesUtil.putString(app, "host_url", "http://127.0.0.1:1");
		type(login, R.id.edt_password, "123456");
		click(login, R.id.loginBtn);
		TestEnv.settle();
		assertEquals("登陆失败，网址不可用，请重新配置！", ShadowToast.getTextOfLatestToast());
		assertNull(next(login));
		assertEquals("", PreferencesUtil.getString(app, "interviewer_id"));
	}

	@Test
	public void offlineLoginUsesLastUsersCredentials() throws Exception {
		TestEnv.signIn();
		// Turning autologin off keeps the login screen from skipping itself, and a null active
		// network makes login take the offline path.
		PreferencesUtil.putBoolean(app, "autologin", false);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = start(LoginActivity.class);
		assertNull(next(login));
		type(login, R.id.edt_password, "999999");
		click(login, R.id.loginBtn);
		// With a wrong password offline, a dialog asks the user to check the network, and its back
		// button then reports the failed login.
		assertEquals("请确认当前网络配置是否正确", dialogText(R.id.dialog_message));
		clickDialog(R.id.dialog_back_btn);
		assertEquals("登陆失败，用户名或密码错误，请重新登陆！", ShadowToast.getTextOfLatestToast());
		click(login, R.id.loginBtn);
		// The confirm button opens the system wireless settings.
		clickDialog(R.id.dialog_confirm_btn);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		type(login, R.id.edt_password, "123456");
		click(login, R.id.loginBtn);
		// With the stored password the back button reads "离线登录" and leads to the home screen,
		// which turns autologin back on.
		assertEquals("离线登录", dialogText(R.id.dialog_back_btn));
		clickDialog(R.id.dialog_back_btn);
		assertEquals(MainActivity.class, next(login));
		assertTrue(PreferencesUtil.getBoolean(app, "autologin", false));
	}

	@Test
	public void autoLoginOnlyWithRememberedPassword() throws Exception {
		TestEnv.signIn();
		LoginActivity login = start(LoginActivity.class);
		// signIn stored both the password and autologin, so the login screen goes straight on to
		// the home screen.
		assertEquals(MainActivity.class, next(login));
		assertTrue(login.isFinishing());
		SurveyApplication.getInstance().setRecordPassword(false);
		login = start(LoginActivity.class);
		// With password remembering off, the screen stays put and the password field is left
		// empty.
		assertNull(next(login));
		assertEquals("", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
	}

	@Test
	public void fingerprintLogin() throws Exception {
		TestEnv.signIn();
		// The permission, one enrolled fingerprint and a secured lock screen are the conditions
		// set here before the screen starts.
		shadowOf(TestEnv.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		FingerPrintLoginActivity finger = start(FingerPrintLoginActivity.class);
		sensor.authenticationSucceeds();
		assertEquals(MainActivity.class, next(finger));

		finger = start(FingerPrintLoginActivity.class);
		// Three failed reads in a row bring a toast and a request for the device credential, and a
		// RESULT_OK from that screen counts as success.
		for (int i = 0; i < 3; i++) {
			sensor.authenticationFails();
		}
		assertEquals("失败次数过多,请输入锁屏密码", ShadowToast.getTextOfLatestToast());
		Intent credential = shadowOf(finger).getNextStartedActivity();
		assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.getAction());
		shadowOf(finger).receiveResult(credential, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class, next(finger));

		finger = start(FingerPrintLoginActivity.class);
		// Cancelling finishes the screen without opening anything else.
		click(finger, R.id.cancel_tv);
		assertTrue(finger.isFinishing());
		assertNull(next(finger));

		// The fingerprint service is removed from this activity's own base context before setup,
		// so the activity finds no fingerprint manager when it is created.
		ActivityController<FingerPrintLoginActivity> noSensor = Robolectric.buildActivity(FingerPrintLoginActivity.class);
		((ShadowContextImpl) Shadow.extract(noSensor.get().getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
		noSensor.setup();
		assertEquals("没有录入指纹", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeScreenTabsBadgeServicesAndExit() throws Exception {
		MainActivity main = home();
		SQLiteDatabase db = DBOperation.getInstance(app).getWritableDatabase();
		// The services start in this order: data submission, notice sync, then location.
		// getNextStartedService returns them one at a time.
		assertEquals(SubmitDataService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(SyncNoticteDataService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(BaiduLocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		GridView tabs = (GridView) main.findViewById(R.id.bottom_tab);
		// The unread badge is hidden on the first tab and shown on the second, given the notices
		// downloaded in home().
		assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.main_tab_unread_tv).getVisibility());
		assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.main_tab_unread_tv).getVisibility());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SurveyListActivity);
		tab(tabs, 2);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
		tab(tabs, 1);
		TestEnv.settle();
		// mTabClassArray maps each tab position to its activity class.
		assertEquals(MainActivity.mTabClassArray[1], main.getLocalActivityManager().getCurrentActivity().getClass());

		// Back asks whether to exit. Confirming stops all three services, in a different order
		// from the one they started in, finishes the activity and closes the database.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出程序?", dialogText(R.id.dialog_message));
		clickDialog(R.id.dialog_confirm_btn);
		assertEquals(SubmitDataService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(BaiduLocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(SyncNoticteDataService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(db.isOpen());
	}

	@Test
	public void homeScreenUpgradesOldSurveyTableAndUnbindsOnce() throws Exception {
		// Binding to DataBaseUpdateService returns a real service binder, so the table upgrade
		// actually runs inside the test.
		shadowOf(TestEnv.app()).setComponentNameAndServiceForBindService(new ComponentName(app, DataBaseUpdateService.class),
				Robolectric.setupService(DataBaseUpdateService.class).onBind(null));
		// Dropping random_interview_quota imitates an older table, and the home screen must add
		// the column back while keeping the three surveys.
		MainActivity main = home("alter table ws_survey drop column random_interview_quota");
		assertEquals(3, SurveyDao.getInstance(app).getSurveyDataList("ALL").size());
		assertTrue(DBOperation.getInstance(app).checkColumnExist("ws_survey", "random_interview_quota"));
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key is pressed twice, but the update service is unbound only once.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertEquals(1, shadowOf(TestEnv.app()).getUnboundServiceConnections().size());
	}

	@Test
	public void logoutFromMoreReturnsToLogin() throws Exception {
		MainActivity main = home();
		// This is a session cookie that logout must clear.
		SurveyApplication.getInstance().setCookie("JSESSIONID=abc");
		SQLiteDatabase db = DBOperation.getInstance(app).getWritableDatabase();
		GridView tabs = (GridView) main.findViewById(R.id.bottom_tab);
		tab(tabs, 2);
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		// Logout stops the services, turns autologin off, clears the cookie, closes the database
		// and returns to the login screen.
		click(more, R.id.btn_logout);
		assertEquals(SubmitDataService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(BaiduLocationService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(SyncNoticteDataService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertFalse(PreferencesUtil.getBoolean(app, "autologin", true));
		assertEquals("", SurveyApplication.getInstance().getCookie());
		assertFalse(db.isOpen());
		assertEquals(LoginActivity.class, next(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void appStartInstallsCrashHandlerAndLogFile() throws Exception {
		// Only setUp runs before this, so starting the application alone must install the crash
		// handler and create today's log file.
		assertEquals(Configuration.VERSION, SurveyApplication.getInstance().getPackageInfo().versionName);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		File log = new File(Configuration.FILE_LOG + DateUtil.getCurrentDayString() + "_log.txt");
		assertTrue(log.isFile());
		// An uncaught exception on another thread reaches the crash handler, which writes its
		// message into the day's log.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("崩溃测试");
		});
		crash.start();
		// join returns only after the dying thread's uncaught-exception handler has run, so the
		// log is written before it is read.
		crash.join();
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("崩溃测试"));
	}
}
