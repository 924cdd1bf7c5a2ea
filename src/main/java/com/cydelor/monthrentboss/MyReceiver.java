/*
 * Handles JPush broadcasts, choosing a branch by the intent's action. Custom messages and received
 * notifications both go to processCustomMessage, each tagged with its own type constant. Opening a
 * notification launches MyMessageActivity with the push extras and an isPush flag set to true.
 */
package com.cydelor.monthrentboss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	public static final int MESSAGE_RECEIVED = 1;
	public static final int NOTIFICATION_RECEIVED = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle, MESSAGE_RECEIVED);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle, NOTIFICATION_RECEIVED);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The notification's own extras are forwarded, with isPush added so the message screen
			// can tell it was opened from a push.
			Intent i = new Intent(context, MyMessageActivity.class);
			bundle.putBoolean("isPush", true);
			i.putExtras(bundle);
			// A receiver has no activity task of its own, so NEW_TASK is required to start an
			// activity from it; CLEAR_TOP reuses an existing MyMessageActivity and drops any
			// screens above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	private void processCustomMessage(Context context, Bundle bundle, int type) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	}
}
