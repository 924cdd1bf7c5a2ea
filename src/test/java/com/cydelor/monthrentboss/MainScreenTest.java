/*
 * Drives MainActivity under Robolectric after logging in through the inherited AppTestCase
 * helpers. It checks the header text, the tile grid, and where each tile, the city button, the
 * release button and the exit prompt lead. Several tests seed or read the fake server's JSON
 * through BackendServer.state() and poll it with waitFor, because network replies reach the app
 * asynchronously. The version tests must tell the update dialog apart from the login's progress
 * dialog. The push tests build JPushService by hand and watch either the server's devices array or
 * the live thread list for its effects.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import cn.jpush.android.api.JPushInterface;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The main screen: date, landlord, the role's tiles and where they lead, city, release house and log out; the version
 * check and the push service's device report it starts.
 */
public class MainScreenTest extends AppTestCase {

	private static final String LANDLORD = "13800000000";
	private static final String STAFF = "13700000000";
	private static final String NOT_OPEN = "该功能暂未开放";

	/**
	 * Logs in with the shared password before opening the screen, so the activity starts with that
	 * account already logged in; the two mobiles give the landlord and the staff tile sets.
	 */
	private static MainActivity openMain(String mobile) throws Exception {
		return open(MainActivity.class, login(mobile, "123456"));
	}

	/** The tile labels the grid shows, in order. */
	private static List<String> tiles(GridView grid) {
		// Collects the tvTitle text of every adapter position, in position order, so list equality
		// also checks the order.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(text(row(grid, i), R.id.tvTitle));
		}
		return names;
	}

	/** The dialog shown last unless it is a progress dialog (the login's, also an AlertDialog), or null. */
	private static AlertDialog updateDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The login leaves a ProgressDialog as the latest AlertDialog; without this filter the
		// waits would stop early on it and the null check for an unchanged version would fail.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	/** Runs the main looper for the given time. */
	private static void idle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	@Test
	public void mainScreenShowsTheDayAndLandlordAndEachTileOpensItsScreen() throws Exception {
		MainActivity main = openMain(LANDLORD);
		LocalDate today = LocalDate.now();
		// getDayOfWeek runs from Monday=1 to Sunday=7, and % 7 turns Sunday into 0, the first
		// character of the weekday string; Wednesday gives 3, the fourth character.
		assertEquals(String.format("%d年%d月%d日 星期%s", today.getYear(), today.getMonthValue(), today.getDayOfMonth(),
				"日一二三四五六".charAt(today.getDayOfWeek().getValue() % 7)), text(main, R.id.tvDate));
		assertEquals("王建国", text(main, R.id.tvName));

		String[] labels = {"我的客户", "我的房源", "我的收入", "我的押金", "我的员工", "无房证明", "我的装修", "我的账户", "我的消息", "联系我们"};
		// Kept parallel to labels, so reordering one array means reordering the other; null marks
		// a tile that starts nothing and shows the not-open toast instead.
		Class<?>[] screens = {MyCustomerActivity.class, MyHouseActivity.class, MyMoneyActivity.class, MyCashPledgeActivity.class,
				MyStaffActivity.class, null, null, MyAccountActivity.class, MyMessageActivity.class, TouchUsActivity.class};
		GridView grid = main.findViewById(R.id.gridView);
		assertEquals(List.of(labels), tiles(grid));
		for (int i = 0; i < labels.length; i++) {
			// Cleared every round so that a null tile cannot pass on a toast left by an earlier
			// tile.
			ShadowToast.reset();
			tapRow(grid, i);
			// getNextStartedActivity consumes the recorded intent, so each tap sees only what it
			// started itself.
			Intent started = shadowOf(main).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(labels[i], started);
				assertEquals(labels[i], NOT_OPEN, ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(labels[i], screens[i].getName(), started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void cityButtonShowsTheCityChosen() throws Exception {
		startApp();
		MainActivity main = openMain(LANDLORD);
		// The button is expected to show the default city once startApp has run.
		assertEquals("成都", text(main, R.id.btnRight));

		main.findViewById(R.id.btnRight).performClick();
		// The city screen is started for a result, so its intent is found in the for-result queue,
		// not in the plain started queue.
		ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChooseCityActivity.class.getName(), choose.intent.getComponent().getClassName());
		chooseCity(main, choose.intent, "绵阳");

		assertEquals("绵阳", text(main, R.id.btnRight));
		// The choice also changes the global cityId, not only the button text.
		assertEquals("510700", ConstantUtils.cityId);
	}

	@Test
	public void releaseHouseOpensTheFormAndLogOutAsksFirst() throws Exception {
		MainActivity main = openMain(LANDLORD);
		main.findViewById(R.id.tvReleaseHouse).performClick();
		assertEquals(AddHouseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.tvExit).performClick();
		PopupWindow prompt = latestPopup();
		assertEquals("确定退出当前账号吗？", text(prompt.getContentView(), R.id.tvPopTitle));
		// The exit tap only shows the confirm popup; nothing starts until its confirm button is
		// pressed.
		assertNull(shadowOf(main).getNextStartedActivity());
		prompt.getContentView().findViewById(R.id.btnConfirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Confirming also clears the global login bean and then closes the popup.
		assertNull(ConstantUtils.loginBean);
		assertFalse(prompt.isShowing());
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
		MainActivity main = openMain(LANDLORD);
		// The version reply arrives off the main thread, so the test polls until a dialog other
		// than the progress dialog appears.
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		// The message carries the version name of the server's newest entry.
		assertEquals("1.1", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = waitForStarted(main);
		// The download is expected as a view intent on the server's download address.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.rentapp.example/app/download", download.getDataString());
	}

	@Test
	public void sameVersionAsTheAppOffersNothing() throws Exception {
		// The server's newest version becomes the app's own (manifest versionCode 1); the flag tells when it is read.
		final AtomicBoolean read = new AtomicBoolean();
		JSONArray versions = BackendServer.state().getJSONArray("versions");
		versions.remove(1);
		// The subclass copies the remaining entries and sets the flag when the server streams
		// them, which marks when the version request is being served.
		BackendServer.state().put("versions", new JSONArray(versions) {
			@Override
			public Stream<Object> stream() {
				read.set(true);
				return super.stream();
			}
		});
		openMain(LANDLORD);
		waitFor(read::get);
		// Without this pause, the null check could pass only because the reply had not yet been
		// handled.
		idle(500); // the answer arrives within milliseconds over loopback
		assertNull(updateDialog());
	}

	@Test
	public void staffSeeOnlyTheSixCommonTiles() throws Exception {
		MainActivity main = openMain(STAFF);
		// Staff lack four of the landlord's ten tiles, and the six that remain keep the landlord's
		// order.
		assertEquals(List.of("我的客户", "我的房源", "我的收入", "我的押金", "我的账户", "我的消息"),
				tiles(main.findViewById(R.id.gridView)));
		assertEquals("张小明", text(main, R.id.tvName));
	}

	@Test
	public void pushServiceReportsTheDeviceWithItsCity() throws Exception {
		startApp();
		openMain(LANDLORD);
		// Opening main starts the push service, but Robolectric only records the intent, so the
		// test builds the service from it.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(JPushService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(JPushService.class, service).create();

		final JSONArray devices = BackendServer.state().getJSONArray("devices");
		// The device report is posted asynchronously, so the test polls the server's array until
		// one entry exists.
		waitFor(() -> devices.size() == 1);
		JSONObject device = devices.getJSONObject(0);
		assertEquals("510100", device.getString("cityID"));
		assertEquals("2", device.getString("deviceType"));
		assertEquals("7", device.getString("type"));
		String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
		// The id must be non-empty, or the equality below could pass on two empty values.
		assertFalse(id.isEmpty());
		assertEquals(id, device.getString("registrationID"));
	}

	@Test
	public void pushServiceAsksForTheIdWhenTheSavedOneIsZero() throws Exception {
		startApp();
		openMain(LANDLORD);
		Application app = RuntimeEnvironment.getApplication();
		// Storing "0" as the saved id makes the service ask JPushInterface for the id instead of
		// reporting the stored one.
		CommonUtils.saveSharedPreferences(app, app.getString(R.string.JPushId), "0");
		// Built without an intent, unlike in the previous test.
		Robolectric.buildService(JPushService.class).create();
		final JSONArray devices = BackendServer.state().getJSONArray("devices");
		waitFor(() -> devices.size() == 1);
		assertEquals(JPushInterface.getRegistrationID(app), devices.getJSONObject(0).getString("registrationID"));
	}

	@Test
	public void pushServiceStopsPollingWhenDestroyed() throws Exception {
		// No city yet: the service keeps polling for it.
		ServiceController<JPushService> service = Robolectric.buildService(JPushService.class).create();
		// Exactly one polling thread must exist before destroy; otherwise the later zero check
		// would prove nothing.
		waitFor(() -> pollers() == 1);
		service.destroy();
		// Destroy has to end that thread; the wait ends once no stack holds a JPushService
		// inner-class frame.
		waitFor(() -> pollers() == 0);
	}

	/** The threads running the push service's polling. */
	private static long pollers() {
		// The "$" suffix selects frames of JPushService's nested or anonymous classes; a thread
		// counts once however many such frames it holds.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Stream.of(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(JPushService.class.getName() + "$"))).count();
	}
}
