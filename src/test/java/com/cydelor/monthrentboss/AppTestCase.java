package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cydelor.monthrentboss.utils.ConstantUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Shared set-up of the app's tests: the backend replacement runs, fresh, for each test, and the
 * screens are driven through their own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		// The app keeps its session in static fields; each test starts as a fresh launch would.
		ConstantUtils.loginBean = null;
		ConstantUtils.cityId = "510100";
		ConstantUtils.cityName = "成都";
		ConstantUtils.JPushCityName = null;
		ConstantUtils.registerId = null;
		ConstantUtils.roomIsAlter = false;
		AddStaffActivity.isEditer = false;
		MyMessageActivity.isLoading = false;
	}

	@After
	public void stopBackend() {
		BackendServer.stop();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the given toast text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Starts a screen as the app would, with the given intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Logs in through the login screen and returns the intent of the main screen it opens. */
	protected static Intent login(String mobile, String password) throws Exception {
		LoginActivity activity = open(LoginActivity.class);
		((EditText) activity.findViewById(R.id.etAccount)).setText(mobile);
		((EditText) activity.findViewById(R.id.etPwd)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		Intent intent = waitForStarted(activity);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
