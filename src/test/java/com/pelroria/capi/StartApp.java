/*
 * Drives the app end to end under Robolectric against a local stub server. It starts the stub,
 * stores its address as host_url, and then follows the chain of activities started from the
 * launcher intent. Each activity is built and resumed, the looper is settled, and the activity's
 * visible text, any showing dialog and the latest toast are printed. On the first login screen it
 * fills in the credentials and presses the login button. The stub is stopped in finally, whatever
 * happens.
 */
package com.pelroria.capi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelroria.capi.activities.LoginActivity;
import com.pelroria.capi.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The program's start: the app from its launcher activity under Robolectric, its server address setting
 * (host_url) pointed at the stub interview server on this machine; prints each screen as the app moves on
 * and signs in as a user would (-Dstart.user, -Dstart.password).
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// When stub.port is unset the port is 0, and the actual address is read back from
		// getBaseUrl.
		StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The address is stored before any activity starts, so the first screen's network
			// calls already go to the stub.
			PreferencesUtil.putString(app, "host_url", server.getBaseUrl());
			// This must run before the home screen builds its embedded tab activities.
			TestEnv.allowEmbeddedActivities();
			System.out.println("stub interview server: " + server.getBaseUrl());
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			boolean signedIn = false;
			// At most eight screens are followed, and the walk ends early when a screen starts
			// nothing, so a screen loop cannot run forever.
			for (int step = 0; step < 8 && intent != null; step++) {
				// The component class named in the intent decides which activity is built; setup()
				// takes it through create, start and resume.
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				settle();
				show(activity);
				// Because of signedIn, the credentials go in only once; a login that fails and
				// returns to the login screen is printed but not retried.
				if (activity instanceof LoginActivity && !signedIn) {
					signedIn = true;
					((EditText) activity.findViewById(R.id.edt_username)).setText(System.getProperty("start.user", "test"));
					((EditText) activity.findViewById(R.id.edt_password)).setText(System.getProperty("start.password", "123456"));
					System.out.println("-- signing in, then pressing " + ((Button) activity.findViewById(R.id.loginBtn)).getText());
					activity.findViewById(R.id.loginBtn).performClick();
					settle();
					show(activity);
				}
				// This pops the next intent the screen started; any further intents it started are
				// not followed.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	/** runs the main looper until the background tasks are done and the delayed steps have come */
	private static void settle() throws InterruptedException {
		// Sixty rounds of idling, each followed by a 100 ms sleep, give background threads about
		// six seconds of real time to post their results. At round 30 the looper clock jumps ahead
		// 3 s, so delayed posts come due.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			if (i == 30) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			}
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		// The latest dialog may come from an earlier screen, and isShowing skips one that was
		// already dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		// The latest toast is never cleared between screens, so one toast can be printed under
		// several screens.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only views with non-empty text are printed, all at the same indent whatever their depth.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons and input fields get a tag, and plain labels print without one.
			String kind = view instanceof Button ? "[button] " : view instanceof EditText ? "[input] " : "";
			System.out.println(indent + kind + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
