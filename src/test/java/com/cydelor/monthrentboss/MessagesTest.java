/*
 * Checks the message list and the contacts list against the fake backend's seeded data, logging in
 * with the landlord's mobile before each test. The tests read rows and the load-more footer of
 * each ListView, edit the server's messages array to change what pages return, and fail a request
 * path to check that a pull-down ends. An opened-notification broadcast is followed to the message
 * screen it starts, and from there back to login.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * 我的消息 (also opened from a push notification) and 联系我们: the paged lists of the account's messages and the
 * company's contacts.
 */
public class MessagesTest extends AppTestCase {

	@Before
	public void logIn() throws Exception {
		// Runs before every test, so each screen opens with a logged-in account.
		login("13800000000", "123456");
	}

	/**
	 * The live array the server pages from; any edit shows on the next request.
	 */
	private static JSONArray messages() {
		return BackendServer.state().getJSONArray("messages");
	}

	@Test
	public void myMessagesPageTenAtATimeWithRefreshAndLoadMore() throws Exception {
		MyMessageActivity activity = open(MyMessageActivity.class);
		// The first page holds ten rows, and a visible footer means more may follow.
		ListView list = waitForList(activity, R.id.listView, 10);
		View first = row(list, 0);
		assertEquals("新签约提醒", text(first, R.id.tvTitle));
		assertEquals("2025-06-28 09:10:00", text(first, R.id.tvTime));
		assertEquals("租客刘洋已在线签约，请及时确认。", text(first, R.id.tvContent));
		assertEquals(View.VISIBLE, footer(list).getVisibility());

		footer(list).performClick();
		// The second page adds two more for twelve in all, and a short page hides the footer.
		waitForRows(list, 12);
		assertEquals("租客胡斌的租金已到账。", text(row(list, 11), R.id.tvContent));
		assertEquals(View.GONE, footer(list).getVisibility());

		// A new message on the server shows first after a pull to refresh, which starts at page one again.
		messages().add(0, new JSONObject(true).fluentPut("id", "15").fluentPut("accountID", "1").fluentPut("title", "系统通知")
				.fluentPut("content", "新功能上线。").fluentPut("addtime", "2025-06-30 08:00:00"));
		// Calls the refresh callback directly instead of simulating a pull gesture.
		activity.onRefresh(0);
		waitFor(() -> "系统通知".equals(text(row(list, 0), R.id.tvTitle)));
		// Refresh replaces the list with page one, so it shows ten rows again rather than
		// thirteen, and the footer returns.
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, footer(list).getVisibility());
	}

	@Test
	public void failedRefreshEndsOnEachList() throws Exception {
		// Each list loads its first page before its own request path is failed.
		pullDownFails(waitForList(open(MyMessageActivity.class), R.id.listView, 10), "/app/message/list");
		pullDownFails(waitForList(open(TouchUsActivity.class), R.id.listView, 3), "/app/company/list");
	}

	@Test
	public void loadMorePastAFullLastPageGetsNoData() throws Exception {
		// Removing ids 11 and 12 leaves exactly ten messages, a full first page, so the footer
		// still shows although nothing follows.
		messages().removeIf(m -> ((JSONObject) m).getString("id").matches("11|12"));
		MyMessageActivity activity = open(MyMessageActivity.class);
		ListView list = waitForList(activity, R.id.listView, 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());

		footer(list).performClick();
		// The empty second page only shows a toast; the ten rows stay as they were.
		waitForToast("暂无数据");
		assertEquals(10, rows(list));
		assertEquals("新签约提醒", text(row(list, 0), R.id.tvTitle));
	}

	@Test
	public void openedNotificationShowsMessagesAndBackGoesToLogin() throws Exception {
		// The app's screens are not running (MyMessageActivity.isLoading false) when the push service sends it.
		Application app = RuntimeEnvironment.getApplication();
		// Limited to the app's package so that the app's own receiver gets it.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新签约提醒"));
		final Intent[] started = new Intent[1];
		// Assigns inside the condition so the intent that the poll consumes is kept.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MyMessageActivity.class.getName(), started[0].getComponent().getClassName());
		// isPush marks a launch from a notification, which changes what the back button does
		// below.
		assertTrue(started[0].getBooleanExtra("isPush", false));

		MyMessageActivity activity = open(MyMessageActivity.class, started[0]);
		waitForList(activity, R.id.listView, 10);
		// With isPush set, back starts login and finishes this screen.
		activity.findViewById(R.id.btnLeft).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactUsListsTheContactsAndDialsTheOneTapped() throws Exception {
		TouchUsActivity activity = open(TouchUsActivity.class);
		ListView list = waitForList(activity, R.id.listView, 3);
		View second = row(list, 1);
		assertEquals("绵阳服务中心", text(second, R.id.tvName));
		assertEquals("绵阳", text(second, R.id.tvCity));
		assertEquals("0816-2225678", text(second, R.id.tvPhone));
		// Three contacts fit on one page, so there is no load-more footer.
		assertEquals(View.GONE, footer(list).getVisibility());

		tapRow(list, 1);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the tapped contact's number and does not place the
		// call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0816-2225678", dial.getDataString());
	}
}
