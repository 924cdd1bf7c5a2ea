package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush push service's Android client (cn.jpush.android.api.JPushInterface),
 * which no package registry serves. It holds only the members the app calls. No push connection
 * is made: init() gives this install a random registration id once and keeps it in its own
 * SharedPreferences; the broadcast action and extra names are this stand-in's own strings.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_ID = "registration_id";

	private static volatile boolean initialized = false;

	/** Starts the service: makes the registration id on the first run of this install. */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(KEY_ID)) {
			prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		initialized = true;
	}

	/**
	 * Empty in this stub, while the real JPush client uses onResume and onPause for usage
	 * statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The id kept for this install, or "" while init has not run. */
	public static String getRegistrationID(Context context) {
		if (!initialized) {
			return "";
		}
		return prefs(context).getString(KEY_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
