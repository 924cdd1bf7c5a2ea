package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * My income and my deposits: the lists with their filters and totals, the details, and returning a deposit.
 * Seed: landlord 13800000000 has 14 incomes in 成都 (8 new leases, 6 renewals) and one in 绵阳; in 成都 five deposits
 * not returned (ids 1-5) and three returned (ids 6-8, id 8 of a cancelled contract).
 */
public class MoneyTest extends AppTestCase {

	/**
	 * Runs before each test, so every screen opens with this landlord's session.
	 */
	@Before
	public void logIn() throws Exception {
		login("13800000000", "123456");
	}

	/** The income list pages the city's records under their total; a picked date range narrows both. */
	@Test
	public void incomeListPagesAndFiltersByDate() throws Exception {
		MyMoneyActivity activity = open(MyMoneyActivity.class);
		ListView list = waitForList(activity, R.id.lvMMA, 10);
		assertEquals("成都", text(activity, R.id.tvAllCity));
		// The total covers all 14 of the city's records, though only the first 10 rows are loaded.
		assertEquals("60588.00", text(activity, R.id.tvAllMoney));
		View first = row(list, 0);
		assertEquals("锦江区-望江名门-2-1-1203", text(first, R.id.tvContent));
		assertEquals("刘洋", text(first, R.id.tvName));
		assertEquals("2025-01-05", text(first, R.id.tvTime));
		assertEquals("4900.50元", text(first, R.id.tvMoney));
		assertEquals("新签", text(first, R.id.tvStatus));
		assertEquals("续租", text(row(list, 8), R.id.tvStatus));

		// The footer loads the last 4 rows, then hides: there is no further page.
		View footer = footer(list);
		footer.performClick();
		// The 10 rows of the first page plus the 4 of the second.
		waitForRows(list, 14);
		assertEquals(View.GONE, footer.getVisibility());

		// Both ends of the range count.
		pickDate(activity, R.id.tvAllStartDate, 2025, 2, 6);
		pickDate(activity, R.id.tvAllEndDate, 2025, 3, 7);
		assertEquals("2025-02-06", text(activity, R.id.tvAllStartDate));
		// The picked range takes effect on the pull-down refresh, which reloads both the list and
		// its total.
		pullDown(list);
		waitForRows(list, 4);
		// The total of just the 4 records in range.
		assertEquals("12870.00", text(activity, R.id.tvAllMoney));
		assertEquals("2025-02-06", text(row(list, 0), R.id.tvTime));
		assertEquals("2025-03-07", text(row(list, 1), R.id.tvTime));
	}

	/** A renewal opens its details, with the relet kind and the "x 3" of payment method "2". */
	@Test
	public void reletIncomeShowsItsDetails() throws Exception {
		MyMoneyActivity activity = open(MyMoneyActivity.class);
		ListView list = tab(activity, R.id.btnRelet, R.id.lvMMR, 6);
		// The new-lease total 33561.00 plus this 27027.00 gives the 60588.00 of the all tab.
		assertEquals("27027.00", text(activity, R.id.tvReletMoney));
		tapRow(list, 1);
		Intent intent = waitForStarted(activity);
		assertEquals(MyMoneyDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 of the renewal list is income "10", passed as a string extra.
		assertEquals("10", intent.getStringExtra("id"));

		final MyMoneyDetailActivity detail = open(MyMoneyDetailActivity.class, intent);
		// Waiting on one field confirms the detail has loaded. The others are then read directly.
		waitForText(detail, R.id.tvRealMoney, "8068.50元");
		assertEquals("武侯区-中海城南一号-5-2-801", text(detail, R.id.tvContractHouse));
		assertEquals("马超", text(detail, R.id.tvCustomerName));
		assertEquals("13600000010", text(detail, R.id.tvCustomerPhone));
		assertEquals("续租", text(detail, R.id.tvMoneyType));
		assertEquals("2000.00元", text(detail, R.id.tvMonthMoney));
		// Payment method "2" reads 押一付三 and puts "x 3" on the rent and shared amounts.
		assertEquals("押一付三", text(detail, R.id.tvCashPledgeMonth));
		assertEquals("2000.00元x 3", text(detail, R.id.tvPayMoney));
		assertEquals("2000.00元", text(detail, R.id.tvCashPledge));
		assertEquals("50.00元x 3", text(detail, R.id.tvShareMoney));
		// 8150.00 = 3 x 2000.00 rent + 2000.00 deposit + 3 x 50.00 shared.
		assertEquals("8150.00元", text(detail, R.id.tvTotalMoney));
		// 81.50 is 1% of 8150.00, and 8150.00 - 81.50 gives the 8068.50 awaited above.
		assertEquals("81.50元", text(detail, R.id.tvHandCharge));
	}

	/** The deposits by state, each tab under its own total; a date range narrows them. */
	@Test
	public void depositListsByState() throws Exception {
		MyCashPledgeActivity activity = open(MyCashPledgeActivity.class);
		ListView noBack = waitForList(activity, R.id.lvCPNB, 5);
		assertEquals("成都", text(activity, R.id.tvNoBackCity));
		assertEquals("8000.00", text(activity, R.id.tvNoBackMoney));
		View first = row(noBack, 0);
		assertEquals("锦江区-望江名门-2-1-1203", text(first, R.id.tvContent));
		assertEquals("刘洋", text(first, R.id.tvName));
		assertEquals("押金：1200.00元", text(first, R.id.tvMoney));
		assertEquals("未退", text(first, R.id.tvStatus));

		pickDate(activity, R.id.tvNoStartDate, 2025, 2, 1);
		pickDate(activity, R.id.tvNoEndDate, 2025, 4, 30);
		pullDown(noBack);
		waitForRows(noBack, 3);
		// Three of the five fall between 2025-02-01 and 2025-04-30.
		assertEquals("4800.00", text(activity, R.id.tvNoBackMoney));

		ListView back = tab(activity, R.id.btnAlreadyBack, R.id.lvCPAB, 3);
		assertEquals("4600.00", text(activity, R.id.tvAlreadyMoney));
		assertEquals("已退", text(row(back, 0), R.id.tvStatus));
		assertEquals("押金：1600.00元", text(row(back, 0), R.id.tvMoney));
	}

	/** Returning a deposit after the prompt moves it to the returned list; it can't be returned again. */
	@Test
	public void returnDepositMovesItToReturned() throws Exception {
		MyCashPledgeActivity activity = open(MyCashPledgeActivity.class);
		ListView noBack = waitForList(activity, R.id.lvCPNB, 5);
		tapRow(noBack, 0);
		Intent intent = waitForStarted(activity);
		assertEquals("1", intent.getStringExtra("id"));

		CashPledgeDetailActivity detail = open(CashPledgeDetailActivity.class, intent);
		waitForText(detail, R.id.tvCashPledgeStatus, "未退");
		assertEquals("锦江区-望江名门-2-1-1203", text(detail, R.id.tvContractHouse));
		assertEquals("刘洋", text(detail, R.id.tvCustomerName));
		assertEquals("13600000001", text(detail, R.id.tvCustomerPhone));
		assertEquals("签约", text(detail, R.id.tvContractStatus));
		assertEquals("1200.00元", text(detail, R.id.tvMonthMoney));
		// The return button shows only while the deposit is unreturned.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnSubmit).getVisibility());

		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals("确定退还押金吗？", text(latestPopup().getContentView(), R.id.tvPopTitle));
		latestPopup().getContentView().findViewById(R.id.btnConfirm).performClick();
		waitForToast("押金已退还给租客");
		// A successful return closes the detail screen.
		assertTrue(detail.isFinishing());
		// The server stores a returned deposit as "1", with today's ISO date as its return time.
		assertEquals("1", pledge(0).getString("pledgeStatus"));
		assertEquals(LocalDate.now().toString(), pledge(0).getString("returntime"));

		// This refreshes the list opened before the return, which still holds the old five rows.
		pullDown(noBack);
		waitForRows(noBack, 4);
		// 8000.00 less the 1200.00 just returned.
		assertEquals("6800.00", text(activity, R.id.tvNoBackMoney));
		ListView back = tab(activity, R.id.btnAlreadyBack, R.id.lvCPAB, 4);
		// The returned tab gains the same amount: 4600.00 + 1200.00.
		assertEquals("5800.00", text(activity, R.id.tvAlreadyMoney));

		// Opened again, it shows returned and offers no return.
		CashPledgeDetailActivity again = open(CashPledgeDetailActivity.class, intent);
		waitForText(again, R.id.tvCashPledgeStatus, "已退");
		assertEquals(View.GONE, again.findViewById(R.id.btnSubmit).getVisibility());
	}

	/** A deposit of a cancelled contract (status "3") shows the cancelled text. */
	@Test
	public void cancelledContractDepositShowsCancelled() throws Exception {
		MyCashPledgeActivity activity = open(MyCashPledgeActivity.class);
		ListView back = tab(activity, R.id.btnAlreadyBack, R.id.lvCPAB, 3);
		// The third returned row is the cancelled contract's deposit.
		tapRow(back, 2);
		CashPledgeDetailActivity detail = open(CashPledgeDetailActivity.class, waitForStarted(activity));
		waitForText(detail, R.id.tvCashPledgeStatus, "已退");
		assertEquals("林峰", text(detail, R.id.tvCustomerName));
		assertEquals("合同撤销", text(detail, R.id.tvContractStatus));
		assertEquals(View.GONE, detail.findViewById(R.id.btnSubmit).getVisibility());
	}

	/** The type tabs, an open-ended date range, an empty range and the city each pick the records and their total. */
	@Test
	public void incomeFiltersAndTotals() throws Exception {
		MyMoneyActivity activity = open(MyMoneyActivity.class);
		ListView list = tab(activity, R.id.btnNewRent, R.id.lvMMN, 8);
		assertEquals("33561.00", text(activity, R.id.tvNewMoney));
		for (int i = 0; i < 8; i++) {
			assertEquals("新签", text(row(list, i), R.id.tvStatus));
		}

		// A start date alone leaves the end open.
		pickDate(activity, R.id.tvNewStartDate, 2025, 5, 1);
		pullDown(list);
		// Only the 2 new leases from 2025-05-01 on remain.
		waitForRows(list, 2);
		assertEquals("6435.00", text(activity, R.id.tvNewMoney));

		// A range holding no record empties the list.
		pickDate(activity, R.id.tvNewEndDate, 2025, 4, 30);
		pullDown(list);
		waitForToast("暂无数据");
		assertEquals(0, rows(list));

		// Another city shows only its own record.
		ConstantUtils.cityId = "510700";
		ConstantUtils.cityName = "绵阳";
		MyMoneyActivity other = open(MyMoneyActivity.class);
		ListView all = waitForList(other, R.id.lvMMA, 1);
		assertEquals("绵阳", text(other, R.id.tvAllCity));
		assertEquals("4009.50", text(other, R.id.tvAllMoney));
		assertEquals("高燕", text(row(all, 0), R.id.tvName));
	}

	/** Payment method "1" shows 押一付一 and "x 1"; without a method the amounts show bare. */
	@Test
	public void incomeDetailPaymentMethods() throws Exception {
		MyMoneyDetailActivity detail = openIncome("2");
		waitForText(detail, R.id.tvRealMoney, "2821.50元");
		assertEquals("新签", text(detail, R.id.tvMoneyType));
		assertEquals("押一付一", text(detail, R.id.tvCashPledgeMonth));
		assertEquals("1400.00元x 1", text(detail, R.id.tvPayMoney));
		assertEquals("50.00元x 1", text(detail, R.id.tvShareMoney));

		// The server's record at index 2 is the one opened as id "3" below. It is changed before
		// that screen loads, so the detail reads an empty method.
		BackendServer.state().getJSONArray("incomes").getJSONObject(2).put("paymentMethod", "");
		detail = openIncome("3");
		waitForText(detail, R.id.tvRealMoney, "3217.50元");
		assertEquals("", text(detail, R.id.tvCashPledgeMonth));
		assertEquals("1600.00元", text(detail, R.id.tvPayMoney));
		assertEquals("50.00元", text(detail, R.id.tvShareMoney));
	}

	/** Cancelling the prompt sends nothing; a screen opened before the return can't return the deposit again. */
	@Test
	public void depositReturnsOnceAfterConfirming() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashPledgeDetailActivity.class).putExtra("id", "2");
		CashPledgeDetailActivity first = open(CashPledgeDetailActivity.class, intent);
		CashPledgeDetailActivity stale = open(CashPledgeDetailActivity.class, intent);
		waitForText(first, R.id.tvCashPledgeStatus, "未退");
		waitForText(stale, R.id.tvCashPledgeStatus, "未退");

		first.findViewById(R.id.btnSubmit).performClick();
		// Cancel only closes the popup. The return is confirmed on the second try.
		latestPopup().getContentView().findViewById(R.id.btnCancel).performClick();
		assertFalse(latestPopup().isShowing());
		first.findViewById(R.id.btnSubmit).performClick();
		latestPopup().getContentView().findViewById(R.id.btnConfirm).performClick();
		waitForToast("押金已退还给租客");
		// Index 1 of the stored deposits is the one opened here as id "2".
		assertEquals("1", pledge(1).getString("pledgeStatus"));

		// The stale screen still shows the button. The second return gets the already-returned
		// toast instead of the success one, and this screen stays open.
		stale.findViewById(R.id.btnSubmit).performClick();
		latestPopup().getContentView().findViewById(R.id.btnConfirm).performClick();
		waitForToast("押金已退还");
		assertFalse(stale.isFinishing());
	}

	/** A tab shown again reloads its first page, and its footer then loads the second. */
	@Test
	public void tabShownAgainReloadsAndPagesOnFromThere() throws Exception {
		MyMoneyActivity activity = open(MyMoneyActivity.class);
		ListView list = waitForList(activity, R.id.lvMMA, 10);
		footer(list).performClick();
		waitForRows(list, 14);
		tab(activity, R.id.btnNewRent, R.id.lvMMN, 8);
		tab(activity, R.id.btnAll, R.id.lvMMA, 10);
		footer(list).performClick();
		waitForRows(list, 14);
		// Row 0 is still the first record, so showing the tab again restarted paging instead of
		// appending to the earlier rows.
		assertEquals("锦江区-望江名门-2-1-1203", text(row(list, 0), R.id.tvContent));
		assertEquals(View.GONE, footer(list).getVisibility());
	}

	/**
	 * The money tabs share one endpoint and the deposit tabs another. Each list's refresh must end
	 * even when its request fails.
	 */
	@Test
	public void failedRefreshEndsOnEachList() throws Exception {
		MyMoneyActivity money = open(MyMoneyActivity.class);
		pullDownFails(waitForList(money, R.id.lvMMA, 10), "/app/order/proceedsList");
		pullDownFails(tab(money, R.id.btnNewRent, R.id.lvMMN, 8), "/app/order/proceedsList");
		pullDownFails(tab(money, R.id.btnRelet, R.id.lvMMR, 6), "/app/order/proceedsList");
		MyCashPledgeActivity pledges = open(MyCashPledgeActivity.class);
		pullDownFails(waitForList(pledges, R.id.lvCPNB, 5), "/app/order/pledgeList");
		pullDownFails(tab(pledges, R.id.btnAlreadyBack, R.id.lvCPAB, 3), "/app/order/pledgeList");
	}

	/** An answer that comes after the screen is closed changes nothing, even an empty one. */
	@Test
	public void answerAfterLeavingIsDropped() throws Exception {
		ActivityController<MyMoneyActivity> screen = Robolectric.buildActivity(MyMoneyActivity.class).setup();
		waitForList(screen.get(), R.id.lvMMA, 10);
		ConstantUtils.cityId = "510600";
		screen.get().findViewById(R.id.btnNewRent).performClick();
		// The screen is destroyed while the new-lease request for the changed city is unanswered.
		// The test passes if handling the late answer throws nothing.
		screen.pause().stop().destroy();
		waitForAnswer();
	}

	/** A deposit list answered without its data shows no server error. */
	@Test
	public void depositAnswerWithoutDataShowsNoError() throws Exception {
		// Status 1 with no data field. Both tabs must take it without an error toast.
		serverAnswers("/app/order/pledgeList", "{\"status\":1,\"message\":\"获取成功\"}");
		// Cleared so the check below sees only toasts from this screen.
		ShadowToast.reset();
		MyCashPledgeActivity activity = open(MyCashPledgeActivity.class);
		waitForAnswer();
		activity.findViewById(R.id.btnAlreadyBack).performClick();
		waitForAnswer();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** A session the server no longer knows sends the deposit list back to login. */
	@Test
	public void lostSessionGoesBackToLogin() throws Exception {
		// Starting the server again forgets the session logged in before each test.
		BackendServer.start();
		MyCashPledgeActivity activity = open(MyCashPledgeActivity.class);
		Intent intent = waitForStarted(activity);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	private static MyMoneyDetailActivity openIncome(String id) {
		return open(MyMoneyDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyMoneyDetailActivity.class).putExtra("id", id));
	}

	/**
	 * This is a position in the server's deposit array, not a deposit id.
	 */
	private static JSONObject pledge(int index) {
		return BackendServer.state().getJSONArray("pledges").getJSONObject(index);
	}

	/** Taps the date field, sets the picker and confirms the dialog. */
	private static void pickDate(Activity activity, int id, int year, int month, int day) {
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands the click to its listener through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
