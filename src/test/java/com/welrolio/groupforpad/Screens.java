/*
 * Drives the app's screens in Robolectric tests the way a user and Android would: intents are
 * resolved through the manifest, activities are taken through their whole start-up, and background
 * work is awaited by repeatedly draining the main looper until a condition holds. Most helpers end
 * in waitUntil, so a step that never completes fails after 20 seconds instead of hanging. stub
 * talks to the replacement server directly, outside the app, to set up test data.
 */
package com.welrolio.groupforpad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.welrolio.groupforpad.activity.SignUpActivity;

/** Test helpers: start screens the way the app starts them, and wait for their background work. */
public final class Screens {
	private Screens() {
	}

	/** Starts the activity the manifest names as the launcher. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welrolio.groupforpad");
		// getLaunchIntentForPackage gives null when the manifest declares no launcher activity for
		// the package.
		assertNotNull("no launcher in the manifest", intent);
		return start(intent);
	}

	/** Resolves an intent as Android would (explicit class or intent filter) and starts that activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		String name;
		// An explicit component is used as named; otherwise the package manager matches the action
		// against the manifest's intent filters, so a missing filter fails the assertion below.
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no activity for " + intent, info);
			name = info.activityInfo.name;
		}
		try {
			// The unchecked cast is only tested where the caller assigns the result, so asking for
			// the wrong T fails there with a ClassCastException.
			Class<T> cls = (Class<T>) Class.forName(name);
			// setup() runs create, start and resume and makes the window visible, so views are
			// attached and clickable when it returns.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that `from` asked for last (waiting for it), and returns it. */
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so the one seen by the condition
		// is kept in this array instead of being asked for a second time.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitUntil(BooleanSupplier condition) {
		// Each wait has its own 20-second limit.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Results that background work posts to the main thread run only when the looper is
			// idled, so this comes before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so one that becomes true on the last
			// pass still succeeds.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs in through the sign-in screen, started by the action the app's screens use. */
	public static void signIn(String name, String password) {
		// Started by action, so the manifest's intent filter chooses the screen.
		Activity signIn = start(new Intent("com.welrolio.groupforpad.activity.LOGIN"));
		((TextView) signIn.findViewById(R.id.email)).setText(name);
		((TextView) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.loginbtn).performClick();
		// Only a successful sign-in finishes the screen; a refused one leaves it open, and this
		// wait then fails at its limit.
		waitUntil(signIn::isFinishing);
	}

	/** Signs up a new user through the sign-up screen (which signs it in), as MyWelroLio opens it. */
	public static void signUp(String name, String password) {
		// The e-mail is built from the name, so every fresh name also gets a fresh, well-formed
		// address.
		Activity signUp = start(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
		((TextView) signUp.findViewById(R.id.email)).setText(name + "@example.com");
		((TextView) signUp.findViewById(R.id.username)).setText(name);
		((TextView) signUp.findViewById(R.id.password)).setText(password);
		signUp.findViewById(R.id.reg_btn).performClick();
		waitUntil(signUp::isFinishing);
	}

	/** All texts shown in a view tree. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view is skipped together with all its children, whether INVISIBLE or GONE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The result has one line per non-empty text in depth-first order; empty fields add
		// nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** A test's own call to the replacement server (its /stub/ hooks). */
	public static String stub(String path, String... params) {
		try {
			StringBuilder query = new StringBuilder();
			// Params come as name/value pairs and a trailing unpaired name is ignored;
			// "user","u1","amount","88.8" becomes "?user=u1&amount=88.8". Only the values are
			// URL-encoded.
			for (int i = 0; i + 1 < params.length; i += 2) {
				query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// A plain GET whose body is read back as UTF-8; any failure becomes an AssertionError,
			// so tests need not declare exceptions.
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.groupbuy.example/stub/" + path + query)
					.openConnection();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets an ActivityGroup start its embedded activities (LocalActivityManager) under Robolectric:
	 * Android 15 asks the system context, which Robolectric's ActivityThread lacks, whether each
	 * launch is an SDK-sandbox activity; this turns that check's feature flag off.
	 */
	public static void allowEmbeddedActivities() {
		// Wrapping the real flag set keeps every other flag at its real value; only this one is
		// overridden to false.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static FEATURE_FLAGS field is what puts the fake into effect for the
		// launch check.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Clicks a control that reloads a list screen and waits until its list is rebuilt. */
	public static android.widget.ListView reload(android.app.ListActivity a, int button) {
		// A reload is detected by a new adapter instance; a screen that refilled the same adapter
		// would make this wait time out.
		android.widget.ListAdapter before = a.getListView().getAdapter();
		a.findViewById(button).performClick();
		waitUntil(() -> a.getListView().getAdapter() != before);
		return a.getListView();
	}

	/** Taps a row of a list screen and starts the activity it asks for. */
	public static <T extends Activity> T openRow(android.app.ListActivity a, int position) {
		// The click passes no row view and id 0, so the screen's item listener must act on the
		// position alone.
		a.getListView().performItemClick(null, position, 0);
		return follow(a);
	}

	/** The text of a TextView of a screen. */
	public static String text(Activity a, int id) {
		// Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
		// the screen lacks it.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
