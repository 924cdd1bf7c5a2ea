/*
 * Robolectric tests for the My houses screen and a house's rooms screen, run against an in-process
 * BackendServer whose JSON state the tests seed with house() and room() and later read back
 * through stored(). Each test first copies the attribute database and logs in, then builds its own
 * houses, opens a screen, waits for list rows and taps tabs, rows, popups or the save button.
 * Assertions check both the text the screens show and the server rows they change.
 * ConstantUtils.cityId is static state that picks the city a screen lists, so a test that changes
 * it does so before opening the next screen.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * My houses (the three vacancy tabs), giving houses to a staff member, and a house's rooms with their rental platforms.
 */
public class MyHouseTest extends AppTestCase {

	/**
	 * Runs before every test, so each test starts with the platform database in the cache and a
	 * logged-in session before any screen is opened.
	 */
	@Before
	public void setUp() throws Exception {
		// The bundled attribute database (tag 11 = platforms) is copied to the cache as LoadingActivity does.
		copyDatabase();
		// staffSeeTheirLandlordsHousesWithoutEditing logs in again later as a different account;
		// this login is the default for all other tests.
		login("13800000000", "123456");
	}

	/** Seeds a house of landlord 1 with one room per isrent value ("1" let, "0" vacant); returns its id. */
	private static String house(String cityID, String districtID, String block, String num, String... isrent) {
		// Both arrays come from the live server state, so a house seeded here is what the screen
		// loads next.
		JSONArray houses = BackendServer.state().getJSONArray("houses");
		JSONArray rooms = BackendServer.state().getJSONArray("rooms");
		// The id is one past the current count: the second house a test seeds gets "2", which
		// myHousesShowVacancyTabsAndOpenAHouse expects in the started intent.
		String id = String.valueOf(houses.size() + 1);
		// JSONObject(true) keeps the keys in insertion order.
		houses.add(new JSONObject(true).fluentPut("id", id).fluentPut("landlordID", "1").fluentPut("cityID", cityID)
				.fluentPut("districtID", districtID).fluentPut("blockName", block).fluentPut("houseNum", num));
		// Rooms are titled A, B, C… in argument order and start with attrID "0" (no platform). For
		// example "1", "0", "0" gives A let and B and C vacant: three rooms, two of them vacant.
		for (int i = 0; i < isrent.length; i++) {
			rooms.add(room(id, String.valueOf((char) ('A' + i)), "0", isrent[i]));
		}
		return id;
	}

	/**
	 * The id is rooms.size() + 1 at call time, so the returned room must be added before room() is
	 * called again or two rooms share an id; house() and platformLabelsFollowLetStateAndPlatform
	 * both add each room right away.
	 */
	private static JSONObject room(String houseID, String title, String attrID, String isrent) {
		JSONArray rooms = BackendServer.state().getJSONArray("rooms");
		// The price and finnalPrice values are the 原价 and 平台价 figures the room rows show as 1500
		// and 1600 元/月.
		return new JSONObject(true).fluentPut("id", String.valueOf(rooms.size() + 1)).fluentPut("landlordID", "1")
				.fluentPut("houseID", houseID).fluentPut("title", title).fluentPut("price", "1500").fluentPut("finnalPrice", "1600")
				.fluentPut("attrID", attrID).fluentPut("isrent", isrent);
	}

	/** The row of kind with the id in the server's data. */
	private static JSONObject stored(String kind, String id) {
		// Finds the row by its "id" field; tests call put() on the result to change a seeded
		// house, or read it to check what a screen saved.
		return rowOf(kind, "id", id);
	}

	/** Opens My houses and waits for the list listId to hold count houses. */
	private static MyHouseActivity openMyHouses(int listId, int count) throws Exception {
		// Waits until the list given by listId holds count rows, so a test can read rows without
		// racing the server's answer.
		MyHouseActivity activity = open(MyHouseActivity.class);
		waitForList(activity, listId, count);
		return activity;
	}

	@Test
	public void myHousesShowVacancyTabsAndOpenAHouse() throws Exception {
		// The third house is in city 510700, so the Chengdu lists below show two houses with 2 + 3
		// = 5 rooms.
		house("510100", "510104", "望江名门", "2-1-1203", "1", "1");
		house("510100", "510107", "中海城南一号", "5-2-801", "1", "0", "0");
		house("510700", "510703", "富乐山国际", "3-1-501", "0");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 2);
		assertEquals("2", text(activity, R.id.tvMyHoseAllTotal));
		assertEquals("5", text(activity, R.id.tvMyHouseAllRoomTotal));
		ListView all = activity.findViewById(R.id.lvMHA);
		View full = row(all, 0);
		assertEquals("锦江区-望江名门-2-1-1203", text(full, R.id.tvTitle));
		// For a fully let house the row shows its room count (2) and the full mark.
		assertEquals("2", text(full, R.id.tvHouseNum));
		assertEquals(View.VISIBLE, full.findViewById(R.id.tvFill).getVisibility());
		View vacant = row(all, 1);
		assertEquals(View.VISIBLE, vacant.findViewById(R.id.layoutEmpty).getVisibility());
		// The second house has two vacant rooms (B and C), which its row shows instead of the full
		// mark.
		assertEquals("2", text(vacant, R.id.tvRoomNum));

		ListView fill = tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 1);
		assertEquals("锦江区-望江名门-2-1-1203", text(row(fill, 0), R.id.tvTitle));
		assertEquals("1", text(activity, R.id.tvMyHoseFillTotal));
		assertEquals("2", text(activity, R.id.tvMyHouseFillRoomTotal));
		ListView empty = tab(activity, R.id.btnMyHouseEmpty, R.id.lvMHE, 1);
		assertEquals("武侯区-中海城南一号-5-2-801", text(row(empty, 0), R.id.tvTitle));
		assertEquals("3", text(activity, R.id.tvMyHouseEmptyRoomTotal));

		tapRow(empty, 0);
		// getNextStartedActivity returns the intent the row tap recorded; it carries the house
		// name, id "2" and room count "3" on to HouseRoomActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HouseRoomActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("武侯区-中海城南一号-5-2-801", intent.getStringExtra("houseName"));
		assertEquals("2", intent.getStringExtra("id"));
		assertEquals("3", intent.getStringExtra("roomCount"));
	}

	@Test
	public void myHousesLoadMoreAndPullToRefresh() throws Exception {
		// Eleven one-room houses make one page more than the ten the first load shows.
		for (int i = 1; i <= 11; i++) {
			house("510100", "510109", "天府长城", "3-1-" + i, "0");
		}
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 10);
		ListView lv = activity.findViewById(R.id.lvMHA);
		View footer = footer(lv);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitForRows(lv, 11);
		assertEquals("高新区-天府长城-3-1-11", text(row(lv, 10), R.id.tvTitle));
		// After the eleventh row the footer hides because no further page exists.
		assertEquals(View.GONE, footer.getVisibility());

		// A twelfth house with two rooms makes the totals 12 houses and 11 + 2 = 13 rooms.
		house("510100", "510109", "天府长城", "3-1-12", "0", "0");
		pullDown(lv);
		waitForText(activity, R.id.tvMyHoseAllTotal, "12");
		// A pull-down reloads from the first page, so the list drops back to ten rows and the
		// footer shows again.
		assertEquals(10, rows(lv));
		assertEquals("13", text(activity, R.id.tvMyHouseAllRoomTotal));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void vacancyFiltersCountOnlyTheAccountsHousesOfTheCity() throws Exception {
		// The first house has no rooms; the third has a room whose isrent is empty and a let room.
		house("510100", "510104", "东方广场", "2-2-907");
		house("510100", "510105", "光华逸家", "1-3-602", "0", "0");
		house("510100", "510108", "万科城市花园", "8-1-302", "", "1");
		String other = house("510100", "510104", "望江名门", "2-1-1203", "1");
		// Giving this house to landlord "2" leaves three houses and 0 + 2 + 2 = 4 rooms in the
		// totals.
		stored("houses", other).put("landlordID", "2");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 3);
		assertEquals("3", text(activity, R.id.tvMyHoseAllTotal));
		assertEquals("4", text(activity, R.id.tvMyHouseAllRoomTotal));
		// A house without rooms has no vacant room: it shows as full.
		ListView fill = tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 1);
		assertEquals("0", text(row(fill, 0), R.id.tvHouseNum));
		assertEquals(View.VISIBLE, row(fill, 0).findViewById(R.id.tvFill).getVisibility());
		// A room with no let state counts as vacant.
		ListView empty = tab(activity, R.id.btnMyHouseEmpty, R.id.lvMHE, 2);
		// Row 1 is the third house, where the room with an empty let state is its single vacant
		// room.
		assertEquals("1", text(row(empty, 1), R.id.tvRoomNum));
		assertEquals("2", text(activity, R.id.tvMyHoseEmptyTotal));
		// The vacant tab's room total counts every room of its two houses: 2 + 2 = 4.
		assertEquals("4", text(activity, R.id.tvMyHouseEmptyRoomTotal));

		// Another city has none of them: the page is empty.
		activity.finish();
		ConstantUtils.cityId = "510700";
		MyHouseActivity mianyang = open(MyHouseActivity.class);
		waitForToast("暂无数据");
		assertEquals(0, rows(mianyang.findViewById(R.id.lvMHA)));
	}

	@Test
	public void eachTabSearchesItsHousesByTheWords() throws Exception {
		house("510100", "510104", "望江名门", "2-1-1203", "1");
		house("510100", "510105", "光华逸家", "1-3-602", "1");
		house("510100", "510107", "中海城南一号", "5-2-801", "0");
		house("510100", "510104", "东方广场", "2-2-907", "0");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 4);
		ListView all = activity.findViewById(R.id.lvMHA);
		// Each tab searches through its own text field, and the total follows the filtered list (1
		// house).
		search(activity.findViewById(R.id.etMHA), "5-2-801");
		waitForRows(all, 1);
		assertEquals("武侯区-中海城南一号-5-2-801", text(row(all, 0), R.id.tvTitle));
		assertEquals("1", text(activity, R.id.tvMyHoseAllTotal));

		ListView fill = tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 2);
		search(activity.findViewById(R.id.etMHF), "光华");
		waitForRows(fill, 1);
		assertEquals("青羊区-光华逸家-1-3-602", text(row(fill, 0), R.id.tvTitle));

		ListView empty = tab(activity, R.id.btnMyHouseEmpty, R.id.lvMHE, 2);
		search(activity.findViewById(R.id.etMHE), "东方");
		waitForRows(empty, 1);
		assertEquals("锦江区-东方广场-2-2-907", text(row(empty, 0), R.id.tvTitle));
	}

	@Test
	public void tabsReloadWhenShownAgainOrResumed() throws Exception {
		house("510100", "510104", "望江名门", "2-1-1203", "1");
		// Built through a controller so the test can drive the lifecycle at the end.
		ActivityController<MyHouseActivity> screen = Robolectric.buildActivity(MyHouseActivity.class).setup();
		MyHouseActivity activity = screen.get();
		waitForList(activity, R.id.lvMHA, 1);
		ListView fill = tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 1);

		// A house let meanwhile shows when its tab is shown again.
		house("510100", "510107", "中海城南一号", "5-2-801", "1");
		// Switching away and back reloads the full tab, which now holds the second house.
		tab(activity, R.id.btnMyHouseAll, R.id.lvMHA, 2);
		tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 2);

		// One released from another screen shows when the user comes back.
		house("510100", "510108", "万科城市花园", "8-1-302", "1");
		// A full pause-to-resume cycle makes the open tab reload and pick up the third let house.
		screen.pause().stop().restart().start().resume();
		waitForRows(fill, 3);
	}

	@Test
	public void failedRefreshEndsOnEachTab() throws Exception {
		house("510100", "510104", "望江名门", "2-1-1203", "1");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 1);
		pullDownFails(activity.findViewById(R.id.lvMHA), "/app/house/personalHouseList");
		pullDownFails(tab(activity, R.id.btnMyHouseFill, R.id.lvMHF, 1), "/app/house/personalHouseList");
		// The vacant tab is empty because the seeded house's single room is let.
		pullDownFails(tab(activity, R.id.btnMyHouseEmpty, R.id.lvMHE, 0), "/app/house/personalHouseList");
	}

	@Test
	public void giveAllHousesToAStaffMember() throws Exception {
		String a = house("510100", "510104", "望江名门", "2-1-1203", "1");
		String b = house("510100", "510107", "中海城南一号", "5-2-801", "0");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 2);
		TextView edit = activity.findViewById(R.id.tvMHA);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Entering edit mode renames the toggle to 完成, shows the bottom bar and hides the release
		// button.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBottomMHA).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvReleaseHouse).getVisibility());
		// Select-all ticks both houses before allocation opens the staff picker.
		activity.findViewById(R.id.btnChooseMHA).performClick();
		activity.findViewById(R.id.tvAllocationMHA).performClick();

		MyStaffActivity staff = pickStaff(activity, shadowOf(activity).getNextStartedActivity());
		assertEquals(View.GONE, staff.findViewById(R.id.btnRight).getVisibility());

		waitForToast("分配成功");
		// Both houses now carry the manageID of the staff member the picker returned.
		assertEquals("3", stored("houses", a).getString("manageID"));
		assertEquals("3", stored("houses", b).getString("manageID"));
	}

	@Test
	public void allocationTakesOnlyTickedHousesInEditMode() throws Exception {
		String a = house("510100", "510104", "望江名门", "2-1-1203", "0");
		String b = house("510100", "510107", "中海城南一号", "5-2-801", "0");
		// Each house has a vacant room, so all three show under the vacant tab.
		String c = house("510100", "510108", "万科城市花园", "8-1-302", "1", "0");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 3);
		ListView lv = tab(activity, R.id.btnMyHouseEmpty, R.id.lvMHE, 3);
		View allocate = activity.findViewById(R.id.tvAllocationMHE);
		// Outside edit mode no row can be ticked and allocation does nothing.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tvChoose).getVisibility());
		allocate.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// In edit mode with nothing ticked it asks for a house.
		activity.findViewById(R.id.tvMHE).performClick();
		allocate.performClick();
		assertEquals("请选择要分配的房源", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Select all, then unselect all, then tick the second and third houses by their marks.
		View chooseAll = activity.findViewById(R.id.btnChooseMHE);
		// Two clicks on select-all tick every row and then untick them again, leaving none
		// selected.
		chooseAll.performClick();
		chooseAll.performClick();
		assertFalse(chooseAll.isSelected());
		// Rows 1 and 2 end ticked; row 0 is ticked and unticked, so house a is left out.
		row(lv, 1).findViewById(R.id.tvChoose).performClick();
		row(lv, 2).findViewById(R.id.tvChoose).performClick();
		row(lv, 0).findViewById(R.id.tvChoose).performClick();
		row(lv, 0).findViewById(R.id.tvChoose).performClick();
		allocate.performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals("empty", pick.getStringExtra("type"));
		// Stands in for the staff screen answering with staff id "3" and the tab type it was
		// opened with.
		shadowOf(activity).receiveResult(pick, MyStaffActivity.RESULT_CODE, new Intent().putExtra("id", "3").putExtra("type", "empty"));
		waitForToast("分配成功");
		// House a never gets a manageID because its mark was cleared before allocating.
		assertNull(stored("houses", a).get("manageID"));
		assertEquals("3", stored("houses", b).getString("manageID"));
		assertEquals("3", stored("houses", c).getString("manageID"));
	}

	@Test
	public void staffSeeTheirLandlordsHousesWithoutEditing() throws Exception {
		house("510100", "510104", "望江名门", "2-1-1203", "1");
		// A second login switches the session to a staff account that still sees the house.
		login("13700000000", "123456");
		MyHouseActivity activity = openMyHouses(R.id.lvMHA, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.tvMHA).getVisibility());
	}

	/** Opens the house's rooms from its row under My houses, as a person would. */
	private static HouseRoomActivity openRooms(int count) throws Exception {
		// Assumes the test seeded one house; row 0 is that house.
		MyHouseActivity houses = openMyHouses(R.id.lvMHA, 1);
		tapRow(houses.findViewById(R.id.lvMHA), 0);
		HouseRoomActivity activity = open(HouseRoomActivity.class, shadowOf(houses).getNextStartedActivity());
		// Waits until the rooms list holds count rows before handing the screen back.
		waitForList(activity, R.id.listView, count);
		return activity;
	}

	/** Taps the platform label of room i and picks entry p of the platform popup (0 = not for rent). */
	private static void choosePlatform(HouseRoomActivity activity, int i, int p) {
		// Each pick closes the popup, which the final assertion checks.
		row(activity.findViewById(R.id.listView), i).findViewById(R.id.tvPlatform).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		ListView platforms = pop.getContentView().findViewById(R.id.listViewPopRentPlatform);
		tapRow(platforms, p);
		assertFalse(pop.isShowing());
	}

	@Test
	public void roomsGetTheirPlatformsSavedAndOpenForEditing() throws Exception {
		String house = house("510100", "510107", "中海城南一号", "5-2-801", "1", "1", "0");
		HouseRoomActivity activity = openRooms(3);
		assertEquals("武侯区-中海城南一号-5-2-801", text(activity, R.id.tvName));
		ListView lv = activity.findViewById(R.id.listView);
		View a = row(lv, 0);
		assertEquals("A", text(a, R.id.tvRoomName));
		assertEquals("原价：1500元/月", text(a, R.id.tvMoney));
		assertEquals("平台价：1600元/月", text(a, R.id.tvPlatMoney));
		// Rooms A and B are let with attrID "0", so their label reads 已出租; vacant C reads 未出租.
		assertEquals("已出租", text(a, R.id.tvPlatform));
		assertEquals("未出租", text(row(lv, 2), R.id.tvPlatform));

		choosePlatform(activity, 0, 2);
		assertEquals("平台二", text(row(lv, 0), R.id.tvPlatform));
		// Entry 0 takes room B off every platform, which the save stores as attrID "0" with isrent
		// "0".
		choosePlatform(activity, 1, 0);
		assertEquals("未出租", text(row(lv, 1), R.id.tvPlatform));
		activity.findViewById(R.id.btnSave).performClick();
		waitForToast("保存成功");
		// Room A, let and given entry 2, is saved with that platform's attrID and stays let.
		assertEquals("47", stored("rooms", "1").getString("attrID"));
		assertEquals("1", stored("rooms", "1").getString("isrent"));
		assertEquals("0", stored("rooms", "2").getString("attrID"));
		assertEquals("0", stored("rooms", "2").getString("isrent"));

		activity.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddHouseActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the house id and room count; tapping room C opens
		// AddRoomActivity with its id "3" and title.
		assertEquals(house, edit.getStringExtra("houseId"));
		assertEquals("3", edit.getStringExtra("roomCount"));
		tapRow(lv, 2);
		Intent room = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(house, room.getStringExtra("houseId"));
		assertEquals("3", room.getStringExtra("roomId"));
		assertEquals("C", room.getStringExtra("roomName"));
	}

	@Test
	public void platformLabelsFollowLetStateAndPlatform() throws Exception {
		// The house gets no rooms here; the four below are added in order A to D with chosen
		// attrID and isrent values.
		String house = house("510100", "510107", "中海城南一号", "5-2-801");
		JSONArray rooms = BackendServer.state().getJSONArray("rooms");
		rooms.add(room(house, "A", "48", "1"));
		rooms.add(room(house, "B", "99", "1"));
		rooms.add(room(house, "C", "47", "0"));
		rooms.add(room(house, "D", "0", "1"));
		HouseRoomActivity activity = openRooms(4);
		ListView lv = activity.findViewById(R.id.listView);
		// A let room shows its platform; an unknown platform or none reads "let"; a room not let reads "not let".
		assertEquals("平台三", text(row(lv, 0), R.id.tvPlatform));
		assertEquals("已出租", text(row(lv, 1), R.id.tvPlatform));
		assertEquals("未出租", text(row(lv, 2), R.id.tvPlatform));
		assertEquals("已出租", text(row(lv, 3), R.id.tvPlatform));
	}

	@Test
	public void platformSaveSendsOnlyChangedRooms() throws Exception {
		house("510100", "510107", "中海城南一号", "5-2-801", "1", "0");
		HouseRoomActivity activity = openRooms(2);
		// Nothing changed: nothing is sent (no loading dialog shows).
		Dialog loading = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.btnSave).performClick();
		assertSame(loading, ShadowDialog.getLatestDialog());
		// The popup's cancel leaves the room as it was.
		row(activity.findViewById(R.id.listView), 0).findViewById(R.id.tvPlatform).performClick();
		PopupWindow pop = latestPopup();
		pop.getContentView().findViewById(R.id.tvPopRentPlatformCancel).performClick();
		assertFalse(pop.isShowing());
		// A vacant room put on a platform is let there; the let room, untouched, keeps its state.
		choosePlatform(activity, 1, 4);
		activity.findViewById(R.id.btnSave).performClick();
		waitForToast("保存成功");
		assertEquals("49", stored("rooms", "2").getString("attrID"));
		assertEquals("1", stored("rooms", "2").getString("isrent"));
		// Room A was never changed, so its attrID "0" and let state stay as seeded.
		assertEquals("0", stored("rooms", "1").getString("attrID"));
		assertEquals("1", stored("rooms", "1").getString("isrent"));
		// Reopened, the room shows the platform the server recorded.
		activity.finish();
		HouseRoomActivity again = openRooms(2);
		// The reopened screen reads the label back from the attrID the server stored for room B.
		assertEquals("自有渠道", text(row(again.findViewById(R.id.listView), 1), R.id.tvPlatform));
	}
}
