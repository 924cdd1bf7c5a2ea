package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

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

	private static JSONArray accounts() {
		return BackendServer.state().getJSONArray("accounts");
	}

	private static JSONObject account(String mobile) {
		for (Object o : accounts()) {
			if (mobile.equals(((JSONObject) o).getString("mobile"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Adds a staff account of landlord 1 straight to the server's data. */
	private static void seedStaff(String mobile, String cityID, String landlordID) {
		accounts().add(new JSONObject(true).fluentPut("id", String.valueOf(accounts().size() + 1)).fluentPut("roleID", "8")
				.fluentPut("landlordID", landlordID).fluentPut("mobile", mobile).fluentPut("password", "123456")
				.fluentPut("name", "员工" + mobile.substring(9)).fluentPut("cityID", cityID));
	}

	/** The data rows a list shows (without XListView's header and footer). */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	/** The view of data row i, as the list draws it. */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void tapRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void type(AddStaffActivity form, String name, String identify, String phone, String pwd) {
		((EditText) form.findViewById(R.id.etUserName)).setText(name);
		((EditText) form.findViewById(R.id.etIdentify)).setText(identify);
		((EditText) form.findViewById(R.id.etPhone)).setText(phone);
		((EditText) form.findViewById(R.id.etPwd)).setText(pwd);
	}

	/** The "load more" footer of an XListView. */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

	@Test
	public void staffListShowsTheLandlordsStaff() throws Exception {
		login("13800000000", "123456");
		MyStaffActivity activity = open(MyStaffActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitForRows(list, 1);
		assertEquals("张小明", text(row(list, 0), R.id.tvName));
		assertEquals("13700000000", text(row(list, 0), R.id.tvPhone));
		assertEquals("我的员工", text(activity.findViewById(android.R.id.content), R.id.tvTitle));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRight).getVisibility());
	}

	@Test
	public void pickModeReturnsTheTappedStaffMember() throws Exception {
		login("13800000000", "123456");
		// As the house list's 分配 starts it.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyStaffActivity.class).putExtra("isChoose", true).putExtra("type", "fill");
		MyStaffActivity activity = open(MyStaffActivity.class, pick);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(View.GONE, activity.findViewById(R.id.btnRight).getVisibility());
		waitForRows(list, 1);
		tapRow(list, 0);
		assertEquals(MyStaffActivity.RESULT_CODE, shadowOf(activity).getResultCode());
		assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("id"));
		assertEquals("fill", shadowOf(activity).getResultIntent().getStringExtra("type"));
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void staffListPagesTheChosenCitysStaff() throws Exception {
		for (int i = 0; i < 11; i++) {
			seedStaff(String.format("137000001%02d", i), "510100", "1");
		}
		seedStaff("13700000200", "510700", "1");
		seedStaff("13700000300", "510100", "2");
		login("13800000000", "123456");
		MyStaffActivity activity = open(MyStaffActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitForRows(list, 10);
		footer(list).performClick();
		waitForRows(list, 12);
		assertEquals("员工10", text(row(list, 11), R.id.tvName));
		// The short second page was the last: no more loading.
		assertEquals(View.GONE, footer(list).getVisibility());
	}

	@Test
	public void addedStaffMemberLogsInWithTheCommonTiles() throws Exception {
		login("13800000000", "123456");
		ActivityController<MyStaffActivity> staff = Robolectric.buildActivity(MyStaffActivity.class).setup();
		ListView list = (ListView) staff.get().findViewById(R.id.listView);
		waitForRows(list, 1);
		staff.get().findViewById(R.id.btnRight).performClick();
		Intent intent = shadowOf(staff.get()).getNextStartedActivity();
		assertEquals(AddStaffActivity.class.getName(), intent.getComponent().getClassName());
		staff.pause().stop();
		AddStaffActivity form = open(AddStaffActivity.class, intent);
		type(form, "赵敏", "51010719950312002X", "13711112222", "654321");
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("保存成功");
		assertEquals("", ((EditText) form.findViewById(R.id.etUserName)).getText().toString());
		JSONObject added = account("13711112222");
		assertEquals("8", added.getString("roleID"));
		assertEquals("1", added.getString("landlordID"));
		assertEquals("510100", added.getString("cityID"));
		assertEquals("51010719950312002X", added.getString("identify"));

		// Back on the list, it shows the new staff member.
		form.finish();
		staff.restart().resume();
		waitForRows(list, 2);
		assertEquals("赵敏", text(row(list, 1), R.id.tvName));

		MainActivity main = open(MainActivity.class, login("13711112222", "654321"));
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(6, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(!"我的员工".equals(text(grid.getAdapter().getView(i, null, grid), R.id.tvTitle)));
		}
	}

	@Test
	public void rowTapEditsTheStaffMember() throws Exception {
		login("13800000000", "123456");
		MyStaffActivity activity = open(MyStaffActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitForRows(list, 1);
		tapRow(list, 0);
		AddStaffActivity form = open(AddStaffActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("编辑员工", ((TextView) form.findViewById(R.id.tvTitle)).getText().toString());
		EditText name = (EditText) form.findViewById(R.id.etUserName);
		assertEquals("张小明", name.getText().toString());
		assertEquals("13700000000", ((EditText) form.findViewById(R.id.etPhone)).getText().toString());
		assertEquals("510107199001011111", ((EditText) form.findViewById(R.id.etIdentify)).getText().toString());
		name.setText("张小明明");
		((EditText) form.findViewById(R.id.etPwd)).setText("abcdef");
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("保存成功");
		// Editing keeps the form filled and changes the same account.
		assertEquals("张小明明", name.getText().toString());
		assertEquals(3, accounts().size());
		assertEquals("张小明明", account("13700000000").getString("name"));
		login("13700000000", "abcdef");
	}

	@Test
	public void staffFormRefusesEachBadField() throws Exception {
		login("13800000000", "123456");
		AddStaffActivity form = open(AddStaffActivity.class);
		String[][] cases = {
				{"", "", "", "", "请输入姓名"},
				{"赵敏", "", "", "", "请输入身份证号"},
				{"赵敏", "51010719951312002X", "", "", "身份证号格式不正确"},
				{"赵敏", "51010719950312002X", "", "", "请输入手机号"},
				{"赵敏", "51010719950312002X", "17011112222", "", "手机号格式不正确"},
				{"赵敏", "51010719950312002X", "13711112222", " ", "请输入密码"},
				{"赵敏", "51010719950312002X", "13711112222", "12345 ", "密码不能少于6位"}};
		for (String[] c : cases) {
			type(form, c[0], c[1], c[2], c[3]);
			form.findViewById(R.id.btnSubmit).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, accounts().size());

		// The server refuses a mobile that already has an account; the form stays filled.
		type(form, "赵敏", "51010719950312002X", "13900000000", "123456");
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast("该手机号已注册");
		assertEquals("13900000000", ((EditText) form.findViewById(R.id.etPhone)).getText().toString());
		assertEquals(3, accounts().size());
	}
}
