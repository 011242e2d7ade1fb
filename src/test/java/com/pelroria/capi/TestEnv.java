package com.pelroria.capi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelroria.capi.dbAction.CreateTableSQL;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.PreferencesUtil;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared test setup: a new stub interview server, the signed-in seed interviewer, the main looper. */
public final class TestEnv {
	public static StubServer server;

	private TestEnv() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** a new stub server from its seed data, the app's server address (host_url) pointed at it */
	public static StubServer startServer() {
		stopServer();
		server = StubServer.start(0);
		PreferencesUtil.putString(app(), "host_url", server.getBaseUrl());
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** what an online login of the seed interviewer "test" leaves behind: its preferences and the local tables */
	public static void signIn() {
		PreferencesUtil.putString(app(), "username", "test");
		PreferencesUtil.putString(app(), "password", "123456");
		PreferencesUtil.putString(app(), "interviewer_id", "1");
		PreferencesUtil.putString(app(), "interviewer_name", "测试访问员");
		PreferencesUtil.putBoolean(app(), "autologin", true);
		DBOperation.getInstance(app()).createLocalTable(CreateTableSQL.load());
		allowEmbeddedActivities();
	}

	/**
	 * MainActivity's tabs start through LocalActivityManager, whose SDK 35 launch asks the package manager for the
	 * SDK sandbox (behind a platform flag); Robolectric answers neither that nor the system context, so the flag goes off.
	 */
	public static void allowEmbeddedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** closes the interviewer's database, as the app does on logout (call it after each test) */
	public static void tearDown() {
		DBOperation.getInstance(app()).initInstance();
		stopServer();
	}

	/** runs the main looper until background tasks are done and delayed steps (up to 3 s) have come */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
