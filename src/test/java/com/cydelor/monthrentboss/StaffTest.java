/*
 * Drives the landlord's staff screens under Robolectric against the in-process backend. Before
 * each test it logs in as the landlord 13800000000, whose data holds three accounts at the start
 * of a test, as the counts below assert; one of them is the staff member 张小明 (id 3, mobile
 * 13700000000). Some tests put accounts straight into BackendServer.state(), and others go through
 * MyStaffActivity and AddStaffActivity. Each then checks both what the screen shows and the rows
 * the server kept.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * 我的员工: the landlord's staff list, picking a staff member for the house and customer lists,
 * and adding or editing a staff member, who then logs in as staff.
 */
public class StaffTest extends AppTestCase {

	@Before
	public void logIn() throws Exception {
		// Every test acts as this landlord; without the session this login sets, the server
		// answers status 3 to any call that isn't public.
		login("13800000000", "123456");
	}

	private static JSONArray accounts() {
		return BackendServer.state().getJSONArray("accounts");
	}

	private static JSONObject account(String mobile) {
		return rowOf("accounts", "mobile", mobile);
	}

	/** Adds a staff account of the given landlord straight to the server's data. */
	private static void seedStaff(String mobile, String cityID, String landlordID) {
		// The id is the account count plus one, so with the three starting accounts the first
		// seeded row gets "4". roleID "8" makes it staff, and staffList shows it only to the
		// landlord whose id is landlordID. The name is 员工 plus the mobile from index 9 on, e.g.
		// 13700000105 gives 员工05.
		accounts().add(new JSONObject(true).fluentPut("id", String.valueOf(accounts().size() + 1)).fluentPut("roleID", "8")
				.fluentPut("landlordID", landlordID).fluentPut("mobile", mobile).fluentPut("password", "123456")
				.fluentPut("name", "员工" + mobile.substring(9)).fluentPut("cityID", cityID));
	}

	/**
	 * Sets all four fields on every call, so each call overwrites whatever an earlier one typed.
	 */
	private static void type(AddStaffActivity form, String name, String identify, String phone, String pwd) {
		type(form, R.id.etUserName, name);
		type(form, R.id.etIdentify, identify);
		type(form, R.id.etPhone, phone);
		type(form, R.id.etPwd, pwd);
	}

	@Test
	public void staffListShowsTheLandlordsStaff() throws Exception {
		MyStaffActivity activity = open(MyStaffActivity.class);
		ListView list = waitForList(activity, R.id.listView, 1);
		assertEquals("张小明", text(row(list, 0), R.id.tvName));
		assertEquals("13700000000", text(row(list, 0), R.id.tvPhone));
		assertEquals("我的员工", text(activity.findViewById(android.R.id.content), R.id.tvTitle));
		// btnRight, which adds a staff member, shows in the plain list mode.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRight).getVisibility());
	}

	@Test
	public void failedRefreshEnds() throws Exception {
		pullDownFails(waitForList(open(MyStaffActivity.class), R.id.listView, 1), "/app/manage/salesmanList");
	}

	@Test
	public void pickModeReturnsTheTappedStaffMember() throws Exception {
		// As the house list's 分配 starts it.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyStaffActivity.class).putExtra("isChoose", true).putExtra("type", "fill");
		// isChoose turns the list into a picker: the add button is hidden and a row tap hands the
		// choice back instead of opening the form.
		MyStaffActivity activity = open(MyStaffActivity.class, pick);
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(View.GONE, activity.findViewById(R.id.btnRight).getVisibility());
		waitForRows(list, 1);
		tapRow(list, 0);
		assertEquals(MyStaffActivity.RESULT_CODE, shadowOf(activity).getResultCode());
		// "3" is 张小明's account id; type comes back exactly as the caller sent it.
		assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("id"));
		assertEquals("fill", shadowOf(activity).getResultIntent().getStringExtra("type"));
		assertTrue(activity.isFinishing());
		// Picking starts nothing, unlike a tap in the plain list, which opens the edit form.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void staffListPagesTheChosenCitysStaff() throws Exception {
		// Eleven staff in city 510100 plus 张小明 make 12 rows for landlord 1; the 510700 one and
		// landlord 2's one must not show.
		for (int i = 0; i < 11; i++) {
			seedStaff(String.format("137000001%02d", i), "510100", "1");
		}
		seedStaff("13700000200", "510700", "1");
		seedStaff("13700000300", "510100", "2");
		MyStaffActivity activity = open(MyStaffActivity.class);
		// The first page holds 10 of the 12.
		ListView list = waitForList(activity, R.id.listView, 10);
		// The footer asks for page 2, which holds the remaining 2; the last row is the one seeded
		// with i = 10, named 员工10.
		footer(list).performClick();
		waitForRows(list, 12);
		assertEquals("员工10", text(row(list, 11), R.id.tvName));
		// The short second page was the last: no more loading.
		assertEquals(View.GONE, footer(list).getVisibility());
	}

	@Test
	public void addedStaffMemberLogsInWithTheCommonTiles() throws Exception {
		// Built with a controller so the list can be stopped while the form is open and restarted
		// afterwards.
		ActivityController<MyStaffActivity> staff = Robolectric.buildActivity(MyStaffActivity.class).setup();
		ListView list = waitForList(staff.get(), R.id.listView, 1);
		staff.get().findViewById(R.id.btnRight).performClick();
		Intent intent = shadowOf(staff.get()).getNextStartedActivity();
		assertEquals(AddStaffActivity.class.getName(), intent.getComponent().getClassName());
		staff.pause().stop();
		AddStaffActivity form = open(AddStaffActivity.class, intent);
		type(form, "赵敏", "51010719950312002X", "13711112222", "654321");
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("保存成功");
		// Adding empties the form after saving, unlike editing below, which keeps it filled.
		assertEquals("", text(form, R.id.etUserName));
		JSONObject added = account("13711112222");
		assertEquals("8", added.getString("roleID"));
		assertEquals("1", added.getString("landlordID"));
		// The form has no city field; the app sends 510100 on its own.
		assertEquals("510100", added.getString("cityID"));
		assertEquals("51010719950312002X", added.getString("identify"));

		// Back on the list, it shows the new staff member.
		form.finish();
		// Coming back restarts the list, and it reloads, which is how the new row appears.
		staff.restart().resume();
		waitForRows(list, 2);
		assertEquals("赵敏", text(row(list, 1), R.id.tvName));

		// Logged in as the new staff member (roleID 8), the main grid has 6 tiles and none of them
		// is 我的员工.
		MainActivity main = open(MainActivity.class, login("13711112222", "654321"));
		GridView grid = main.findViewById(R.id.gridView);
		assertEquals(6, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(!"我的员工".equals(text(row(grid, i), R.id.tvTitle)));
		}
	}

	@Test
	public void rowTapEditsTheStaffMember() throws Exception {
		MyStaffActivity activity = open(MyStaffActivity.class);
		ListView list = waitForList(activity, R.id.listView, 1);
		tapRow(list, 0);
		AddStaffActivity form = open(AddStaffActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("编辑员工", text(form, R.id.tvTitle));
		EditText name = form.findViewById(R.id.etUserName);
		assertEquals("张小明", name.getText().toString());
		assertEquals("13700000000", text(form, R.id.etPhone));
		assertEquals("510107199001011111", text(form, R.id.etIdentify));
		name.setText("张小明明");
		type(form, R.id.etPwd, "abcdef");
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("保存成功");
		// Editing keeps the form filled and changes the same account.
		assertEquals("张小明明", name.getText().toString());
		// Still three accounts: with an id sent, editSalesman updates that row, and its
		// duplicate-mobile check passes because the mobile belongs to the account being edited.
		assertEquals(3, accounts().size());
		assertEquals("张小明明", account("13700000000").getString("name"));
		// Only the changed password can make this login succeed.
		login("13700000000", "abcdef");
	}

	@Test
	public void staffFormRefusesEachBadField() throws Exception {
		AddStaffActivity form = open(AddStaffActivity.class);
		// Each row is name, ID number, mobile, password and the toast expected. 51010719951312002X
		// fails for its month 13, and 154 is not an accepted mobile prefix. A password of spaces
		// counts as empty, and "12345 " is refused as shorter than 6, so the password is trimmed
		// before it is counted.
		String[][] cases = {
				{"", "", "", "", "请输入姓名"},
				{"赵敏", "", "", "", "请输入身份证号"},
				{"赵敏", "51010719951312002X", "", "", "身份证号格式不正确"},
				{"赵敏", "51010719950312002X", "", "", "请输入手机号"},
				{"赵敏", "51010719950312002X", "15411112222", "", "手机号格式不正确"},
				// A 17x or 14x mobile passes, whatever its third digit.
				{"赵敏", "51010719950312002X", "17311112222", " ", "请输入密码"},
				{"赵敏", "51010719950312002X", "14511112222", " ", "请输入密码"},
				{"赵敏", "51010719950312002X", "13711112222", "12345 ", "密码不能少于6位"}};
		for (String[] c : cases) {
			type(form, c[0], c[1], c[2], c[3]);
			form.findViewById(R.id.btnSubmit).performClick();
			// Read right after the click, so the toast must come from the form's own check and not
			// from a later server answer.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the server.
		assertEquals(3, accounts().size());

		// The server refuses a mobile that already has an account; the form stays filled.
		type(form, "赵敏", "51010719950312002X", "13900000000", "123456");
		// 13900000000 already has an account, so this time every field passes and the refusal
		// comes from the server.
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("该手机号已注册");
		assertEquals("13900000000", text(form, R.id.etPhone));
		assertEquals(3, accounts().size());
	}
}
