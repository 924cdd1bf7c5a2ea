/*
 * Drives the 我的客户 screen against the in-memory BackendServer. Each test logs in, opens
 * MyCustomerActivity, waits for a tab's ListView to fill, and then acts as a user would: it taps
 * rows and footers, pulls lists down, types searches and answers the staff picker. Some tests
 * first edit the server's `members` or `renewals` rows so the lists show those changes. Others
 * read the same rows afterwards to check what an allocation wrote. The tests expect each page of a
 * list to hold ten rows, so twelve contracts need one "load more".
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * 我的客户: the contract lists by type and search words, handing customers to a staff member,
 * the customer's details, the contract page and the renewal records.
 */
public class CustomerTest extends AppTestCase {

	/** Logs in as the first landlord and opens 我的客户 as the main screen does. */
	private static MyCustomerActivity openCustomers() throws Exception {
		// The landlord logs in before the screen opens, so the screen's first list request already
		// runs under that account.
		login("13800000000", "123456");
		return open(MyCustomerActivity.class);
	}

	/** Taps the "load more" footer, which must be showing. */
	private static void loadMore(ListView list) {
		// The footer must be visible first, so a test that expects another page fails here instead
		// of clicking a hidden view.
		View footer = footer(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
	}

	/** Whether the "load more" footer shows. */
	private static boolean canLoadMore(ListView list) {
		// After the last page loads, the footer is hidden, so false means the list asks for no
		// further page.
		return footer(list).getVisibility() == View.VISIBLE;
	}

	private static JSONObject member(String id) {
		// Tests edit the returned row in place, and that edit changes what the server answers on
		// its next request.
		return rowOf("members", "id", id);
	}

	/** Waits until the list shows count rows, the first of them for the given tenant. */
	private static void waitForRows(final ListView list, final int count, final String first) throws Exception {
		// The check needs both the row count and the first tenant, so an older list of the same
		// length does not end the wait.
		waitFor(() -> rows(list) == count && text(row(list, 0), R.id.tvName).equals(first));
	}

	/** Taps row i of a list of contracts and opens the details it starts, once they show. */
	private static CustomerDetailActivity openDetail(MyCustomerActivity activity, ListView list, int i) throws Exception {
		// The tap only records the intent the list started. The test checks which class it targets
		// and then opens that activity with the same intent.
		tapRow(list, i);
		Intent intent = waitForStarted(activity);
		assertEquals(CustomerDetailActivity.class.getName(), intent.getComponent().getClassName());
		final CustomerDetailActivity detail = open(CustomerDetailActivity.class, intent);
		// The details load asynchronously, so the wait lasts until the customer's name shows.
		waitFor(() -> text(detail, R.id.tvCustomerName).length() > 0);
		return detail;
	}

	/** In the staff picker the tab opened (for its type), taps 张小明; the picker answers the tab. */
	private static void pickStaff(MyCustomerActivity activity, String type) throws Exception {
		// The "type" extra names the tab that asked: "sign" for the contracts tab,
		// "extension_warn" for the renewal warning tab.
		Intent pick = waitForStarted(activity);
		assertEquals(type, pick.getStringExtra("type"));
		// This calls the two-argument overload, which chooses the staff member and returns the
		// result to the activity.
		pickStaff(activity, pick);
	}

	private static void term(String id, String start, String end) {
		// The tests use the start and end dates to check the month count shown as the last term.
		member(id).put("starttime", start);
		member(id).put("endtime", end);
	}

	/** Whether row i's check box shows it ticked. */
	private static boolean ticked(ListView list, int i) {
		View box = row(list, i).findViewById(R.id.tvChoose);
		// The check box is visible only in edit mode, so this also checks that the list is in edit
		// mode.
		assertEquals(View.VISIBLE, box.getVisibility());
		// A ticked box is recognised by the resource its background drawable was created from, the
		// selected icon.
		return shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.icon_my_customer_choose_s;
	}

	private static void tick(ListView list, int i) {
		// Each tap toggles the tick, so tapping the same row twice leaves it unticked.
		row(list, i).findViewById(R.id.tvChoose).performClick();
	}

	@Test
	public void customerListsByTypeSearchAndPaging() throws Exception {
		MyCustomerActivity activity = openCustomers();
		// The first page of the contracts tab shows ten of its twelve contracts.
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		View first = row(sign, 0);
		assertEquals("刘洋", text(first, R.id.tvName));
		assertEquals("13600000001", text(first, R.id.tvPhone));
		// The address line joins district, estate and house number with "-".
		assertEquals("锦江区-望江名门-2-1-1203", text(first, R.id.tvContent));
		assertEquals("签约时间：2024-12-30", text(first, R.id.tvTime));

		loadMore(sign);
		// The second page holds the remaining two contracts and hides the footer.
		waitForRows(sign, 12);
		assertEquals("胡斌", text(row(sign, 11), R.id.tvName));
		assertFalse(canLoadMore(sign));

		// A contract signed meanwhile shows after pulling the list down.
		member("16").put("signStatus", "1");
		// A pull-down reloads from the first page, so the newly signed contract appears only after
		// paging again: 10, then 13.
		pullDown(sign);
		waitForRows(sign, 10);
		loadMore(sign);
		waitForRows(sign, 13);

		search(activity.findViewById(R.id.etCS), "陈静");
		waitForRows(sign, 1);
		assertEquals("13600000002", text(row(sign, 0), R.id.tvPhone));

		search(activity.findViewById(R.id.etCS), "王五");
		// A search with no match empties the list and shows the 暂无数据 toast.
		waitForRows(sign, 0);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

		// Each tab has its own ListView. `tab` switches to the tab and waits for the given number
		// of rows.
		ListView warn = tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		assertEquals("梁雪", text(row(warn, 0), R.id.tvName));
		assertEquals("上次租期：2025-01-15至2025-04-15（3个月）", text(row(warn, 0), R.id.tvRentTime));

		ListView renewed = tab(activity, R.id.btnContractExtension, R.id.lvCE, 3);
		assertEquals("郭芳", text(row(renewed, 0), R.id.tvName));

		ListView cancelled = tab(activity, R.id.btnContractCancel, R.id.lvCC, 2);
		assertEquals("罗佳", text(row(cancelled, 0), R.id.tvName));
	}

	@Test
	public void tabShownAgainReloadsAndPagesOnFromThere() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		loadMore(sign);
		waitForRows(sign, 12);
		tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		// When the tab is shown again, it reloads page one. One more "load more" then gives
		// exactly twelve rows, with no repeated pages.
		tab(activity, R.id.btnContractSign, R.id.lvCS, 10);
		loadMore(sign);
		waitForRows(sign, 12);
		assertEquals("刘洋", text(row(sign, 0), R.id.tvName));
		assertEquals("胡斌", text(row(sign, 11), R.id.tvName));
		assertFalse(canLoadMore(sign));
	}

	@Test
	public void pullingDownWhileLoadingMoreStartsNoRefresh() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		loadMore(sign);
		// This pull-down happens while the second page is still loading.
		pullDown(sign);
		// The pull-down is ignored while a page is loading, so the list shows no refresh and keeps
		// the first page's rows.
		assertFalse(refreshing(sign));
		waitForRows(sign, 12);
		assertEquals("刘洋", text(row(sign, 0), R.id.tvName));
		// Row 10 is the first row of the second page, which follows the first page unchanged.
		assertEquals("朱琳", text(row(sign, 10), R.id.tvName));
	}

	@Test
	public void failedRefreshEndsOnEachList() throws Exception {
		MyCustomerActivity activity = openCustomers();
		// Each list must end its refresh spinner when the given endpoint fails.
		pullDownFails(waitForList(activity, R.id.lvCS, 10), "/app/member/list");
		pullDownFails(tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3), "/app/member/list");
		pullDownFails(tab(activity, R.id.btnContractExtension, R.id.lvCE, 3), "/app/member/list");
		pullDownFails(tab(activity, R.id.btnContractCancel, R.id.lvCC, 3), "/app/member/list");
		Intent records = new Intent().putExtra("id", "13");
		// The records screen opens directly with contract 13 and loads its records from a separate
		// endpoint.
		pullDownFails(waitForList(open(ContractExtensionRecordActivity.class, records), R.id.listView, 2), "/app/member/memOrderList");
	}

	@Test
	public void recycledRowShowsNothingOfTheRowBefore() throws Exception {
		// Members 2 and 20 are the rows at position 2 of the contracts tab and the warning tab.
		for (String id : new String[] {"2", "20"}) {
			for (String field : new String[] {"memName", "memMobile", "addtime", "starttime"}) {
				member(id).put(field, "");
			}
		}
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		// Binding position 2 into row 0's view acts like a recycled row. Empty server fields must
		// clear the old text, not leave row 0's values.
		View bound = sign.getAdapter().getView(2, row(sign, 0), sign);
		assertEquals("", text(bound, R.id.tvName));
		assertEquals("", text(bound, R.id.tvPhone));
		assertEquals("", text(bound, R.id.tvTime));
		ListView warn = tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		bound = warn.getAdapter().getView(2, row(warn, 0), warn);
		assertEquals("", text(bound, R.id.tvName));
		assertEquals("", text(bound, R.id.tvPhone));
		assertEquals("", text(bound, R.id.tvTime));
		assertEquals("", text(bound, R.id.tvRentTime));
	}

	@Test
	public void giveCustomersToStaffMember() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		TextView edit = activity.findViewById(R.id.tvCS);
		// Edit mode switches the button text to 完成 and shows the bottom bar with the allocate
		// action.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBottomCS).getVisibility());
		tick(sign, 0);
		tick(sign, 2);
		// Rows 0 and 2 hold members 1 and 3.
		activity.findViewById(R.id.tvAllocationCS).performClick();

		// Choosing staff member 3 writes that id as `manageID` on each ticked contract only.
		pickStaff(activity, "sign");
		waitForToast("分配成功");
		assertEquals("3", member("1").getString("manageID"));
		assertEquals("", member("2").getString("manageID"));
		assertEquals("3", member("3").getString("manageID"));

		// The details of an allocated contract show the staff member instead of the landlord.
		CustomerDetailActivity detail = openDetail(activity, sign, 2);
		assertEquals("张小明", text(detail, R.id.tvStaffName));
		assertEquals("13700000000", text(detail, R.id.tvStaffPhone));
	}

	@Test
	public void customerDetails() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		// Row 0 is member 1, the contract whose fields are checked below.
		CustomerDetailActivity screen = openDetail(activity, sign, 0);
		assertEquals("客户详情", text(screen, R.id.tvTitle));
		assertEquals("锦江区-望江名门-2-1-1203", text(screen, R.id.tvContractHouse));
		assertEquals("刘洋", text(screen, R.id.tvCustomerName));
		assertEquals("13600000001", text(screen, R.id.tvCustomerPhone));
		assertEquals("1200元", text(screen, R.id.tvMonthMoney));
		assertEquals("押一付三", text(screen, R.id.tvCashPledge));
		assertEquals("6个月", text(screen, R.id.tvContractMonth));
		assertEquals("2024-12-30", text(screen, R.id.tvContract));
		assertEquals("2025-01-01", text(screen, R.id.tvStartDate));
		assertEquals("2025-07-01", text(screen, R.id.tvEndDate));
		assertEquals("2025-07-01", text(screen, R.id.tvSaveDate));
		assertEquals("2025-06-21", text(screen, R.id.tvNextDate));
		assertEquals("签约", text(screen, R.id.tvContractStatus));
		// No staff member looks after this customer: the landlord shows.
		assertEquals("王建国", text(screen, R.id.tvStaffName));
		assertEquals("13800000000", text(screen, R.id.tvStaffPhone));
	}

	@Test
	public void contractPage() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		CustomerDetailActivity detail = openDetail(activity, sign, 0);
		// The contract text opens WapActivity with the contract page for this contract's id.
		detail.findViewById(R.id.tvContractText).performClick();
		Intent intent = waitForStarted(detail);
		assertEquals(WapActivity.class.getName(), intent.getComponent().getClassName());
		WapActivity wap = open(WapActivity.class, intent);
		assertEquals("租房合同", text(wap, R.id.tvTitle));
		String url = shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("https://www.rentboss.example//app/user/contractDetail?id=1", url);

		// The page itself, fetched without the app's session.
		String page = new String(get(url), StandardCharsets.UTF_8);
		for (String data : new String[] {"HT20250001", "王建国", "13800000000", "刘洋", "13600000001", "锦江区望江名门2-1-1203",
				"1200元", "租期6个月", "2025-01-01", "2025-07-01", "2024-12-30"}) {
			assertTrue(data, page.contains(data));
		}
	}

	@Test
	public void renewalRecords() throws Exception {
		// Ten more earlier terms of 郭芳's contract, so the records take two pages.
		for (int i = 0; i < 10; i++) {
			JSONObject record = new JSONObject(true);
			record.put("id", String.valueOf(100 + i));
			record.put("contractID", "13");
			record.put("orderID", "XQ2020" + i);
			record.put("addtime", "2020-01-01");
			record.put("starttime", "2020-01-03");
			record.put("endtime", "2020-04-03");
			BackendServer.state().getJSONArray("renewals").add(record);
		}
		MyCustomerActivity activity = openCustomers();
		// The first row of the renewed tab is contract 13, the one the seeded records belong to.
		ListView renewed = tab(activity, R.id.btnContractExtension, R.id.lvCE, 3);
		CustomerDetailActivity detail = openDetail(activity, renewed, 0);
		assertEquals("郭芳", text(detail, R.id.tvCustomerName));
		detail.findViewById(R.id.tvRecord).performClick();
		Intent intent = waitForStarted(detail);
		assertEquals(ContractExtensionRecordActivity.class.getName(), intent.getComponent().getClassName());
		ContractExtensionRecordActivity records = open(ContractExtensionRecordActivity.class, intent);
		assertEquals("续约记录", text(records, R.id.tvTitle));
		ListView list = waitForList(records, R.id.listView, 10);
		View first = row(list, 0);
		assertEquals("郭芳", text(first, R.id.tvName));
		assertEquals("签约时间：2024-07-15", text(first, R.id.tvTime));
		// Each record shows the term it replaced, with the month count taken from that term's
		// dates.
		assertEquals("上次租期：2024-07-17至2025-01-17（6个月）", text(first, R.id.tvRentTime));
		assertEquals("上次租期：2024-01-17至2024-07-17（6个月）", text(row(list, 1), R.id.tvRentTime));
		loadMore(list);
		waitForRows(list, 12);
		// The seeded records are the oldest, so they come last. Row 11 is one of them: 2020-01-03
		// to 2020-04-03 gives 3 months.
		assertEquals("上次租期：2020-01-03至2020-04-03（3个月）", text(row(list, 11), R.id.tvRentTime));
		assertFalse(canLoadMore(list));
	}

	@Test
	public void typeCityAndSearchFiltersWithPaging() throws Exception {
		// Ten more contracts of one tenant: a search for him fills exactly one page.
		for (int i = 0; i < 10; i++) {
			// Each clone keeps member 1's contract fields, such as type, landlord and city. Only
			// the ids, the name and the phone number change.
			JSONObject contract = (JSONObject) member("1").clone();
			contract.put("id", String.valueOf(100 + i));
			contract.put("memID", String.valueOf(200 + i));
			contract.put("memName", "张伟");
			contract.put("memMobile", "1350000000" + i);
			BackendServer.state().getJSONArray("members").add(contract);
		}
		MyCustomerActivity activity = openCustomers();
		ListView sign = activity.findViewById(R.id.lvCS);
		EditText words = activity.findViewById(R.id.etCS);
		waitForRows(sign, 10, "刘洋");

		// The next page keeps the words: it is empty, and the rows shown stay.
		search(words, "张伟");
		waitForRows(sign, 10, "张伟");
		// With exactly ten matches, the next page comes back empty.
		loadMore(sign);
		waitForToast("暂无数据");
		// An empty next page shows the toast, keeps the ten rows already shown and hides the
		// footer.
		assertEquals(10, rows(sign));
		assertFalse(canLoadMore(sign));

		// Part of a mobile number; only this tab's type, this landlord and this city.
		search(words, "1360000001");
		waitForRows(sign, 3, "马超");
		assertEquals("朱琳", text(row(sign, 1), R.id.tvName));
		assertEquals("胡斌", text(row(sign, 2), R.id.tvName));
		search(words, "梁雪");
		// That tenant's contract belongs to the warning tab, so the contracts tab finds nothing
		// and the warning tab's own search finds it.
		waitForRows(sign, 0);
		ListView warn = tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		search(activity.findViewById(R.id.etCEW), "梁雪");
		waitForRows(warn, 1, "梁雪");

		// Another city chosen on the main screen.
		ConstantUtils.cityId = "510700";
		ListView mianyang = open(MyCustomerActivity.class).findViewById(R.id.lvCS);
		waitForRows(mianyang, 2, "唐亮");
		assertEquals("韩梅", text(row(mianyang, 1), R.id.tvName));
		assertFalse(canLoadMore(mianyang));
	}

	@Test
	public void monthCountOfLastTerm() throws Exception {
		term("19", "2024-11-15", "2025-02-15");
		term("20", "2025-02-18", "2026-02-18");
		term("21", "2024-12-01", "2026-06-01");
		MyCustomerActivity activity = openCustomers();
		ListView warn = tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		// Worked example: 2024-11-15 to 2025-02-15 is 3 months. A whole year gives 12, and
		// 2024-12-01 to 2026-06-01 gives 18.
		assertEquals("上次租期：2024-11-15至2025-02-15（3个月）", text(row(warn, 0), R.id.tvRentTime));
		assertEquals("上次租期：2025-02-18至2026-02-18（12个月）", text(row(warn, 1), R.id.tvRentTime));
		assertEquals("上次租期：2024-12-01至2026-06-01（18个月）", text(row(warn, 2), R.id.tvRentTime));
	}

	@Test
	public void editModeTickAndSelectAll() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView sign = waitForList(activity, R.id.lvCS, 10);
		TextView edit = activity.findViewById(R.id.tvCS);
		View all = activity.findViewById(R.id.btnChooseCS);
		View allocate = activity.findViewById(R.id.tvAllocationCS);
		// Outside edit mode, the check boxes are hidden.
		assertEquals(View.GONE, row(sign, 0).findViewById(R.id.tvChoose).getVisibility());
		edit.performClick();

		// Nothing ticked: the staff picker does not open. A row ticked twice is not ticked.
		tick(sign, 0);
		assertTrue(ticked(sign, 0));
		tick(sign, 0);
		assertFalse(ticked(sign, 0));
		allocate.performClick();
		assertEquals("请选择要分配的客户", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, allocating only shows a toast and starts no picker.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// "Select all" ticks the rows loaded later too; one is then unticked.
		loadMore(sign);
		waitForRows(sign, 12);
		// "Select all" also covers rows loaded after it was first possible, here the second page.
		all.performClick();
		assertTrue(all.isSelected());
		for (int i = 0; i < 12; i++) {
			assertTrue(ticked(sign, i));
		}
		// Row 5 is member 6, so it alone stays unallocated: row i holds member i+1.
		tick(sign, 5);
		allocate.performClick();
		pickStaff(activity, "sign");
		waitForToast("分配成功");
		for (int i = 1; i <= 12; i++) {
			assertEquals(i == 6 ? "" : "3", member(String.valueOf(i)).getString("manageID"));
		}

		// "Select all" again unticks every row.
		all.performClick();
		assertFalse(all.isSelected());
		assertFalse(ticked(sign, 0) || ticked(sign, 11));
		// The toast is cleared so the assertion below sees a new toast, not the earlier one with
		// the same text.
		ShadowToast.reset();
		allocate.performClick();
		assertEquals("请选择要分配的客户", ShadowToast.getTextOfLatestToast());

		// 完成 hides the check boxes and the bar; an empty list has no edit mode.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutBottomCS).getVisibility());
		assertEquals(View.GONE, row(sign, 0).findViewById(R.id.tvChoose).getVisibility());
		search(activity.findViewById(R.id.etCS), "王五");
		waitForRows(sign, 0);
		// An empty list does not enter edit mode, so the button keeps 编辑 and the bar stays hidden.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutBottomCS).getVisibility());
	}

	@Test
	public void staffPickerAnswersItsTab() throws Exception {
		MyCustomerActivity activity = openCustomers();
		ListView warn = tab(activity, R.id.btnContractExtensionWarn, R.id.lvCEW, 3);
		// The warning tab has its own edit button, "select all" and allocate views, ending in CEW.
		activity.findViewById(R.id.tvCEW).performClick();
		activity.findViewById(R.id.btnChooseCEW).performClick();

		// Back from the picker without choosing gives nobody away; then 梁雪 is unticked and the
		// other two are given to 张小明.
		activity.findViewById(R.id.tvAllocationCEW).performClick();
		// A cancelled picker result leaves every `manageID` unchanged.
		shadowOf(activity).receiveResult(waitForStarted(activity), Activity.RESULT_CANCELED, null);
		// Row 0 of the warning tab is member 19. Unticking it leaves members 20 and 21 for the
		// allocation.
		tick(warn, 0);
		activity.findViewById(R.id.tvAllocationCEW).performClick();
		pickStaff(activity, "extension_warn");
		waitForToast("分配成功");
		assertEquals("", member("19").getString("manageID"));
		assertEquals("3", member("20").getString("manageID"));
		assertEquals("3", member("21").getString("manageID"));
		// Member 1 is on the contracts tab, which the warning tab's allocation does not touch.
		assertEquals("", member("1").getString("manageID"));

		// A staff member sees the landlord's customers but gives none away.
		login("13700000000", "123456");
		activity = open(MyCustomerActivity.class);
		waitForRows(activity.findViewById(R.id.lvCS), 10);
		assertEquals(View.GONE, activity.findViewById(R.id.tvCS).getVisibility());
	}
}
