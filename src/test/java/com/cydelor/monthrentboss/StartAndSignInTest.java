/*
 * Runs the first start, login, landlord registration, password reset and the city pickers under
 * Robolectric. It then checks directly the parts those screens rest on: SQLite's city and area
 * tables with their updateData merge, HttpRequestResult's reading of the status, and the phone and
 * ID-card patterns. Screen tests type into the activities, wait for the toasts the backend's
 * answers bring, and then read BackendServer's state to see what was stored. db/db_time.txt holds
 * the city and area update times sent to cityList, and its content decides which rows the server
 * sends back.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.bean.CityDataBean;
import com.cydelor.monthrentboss.bean.UpdateDataDataAreaBean;
import com.cydelor.monthrentboss.bean.UpdateDataDataCityBean;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The start of the app, logging in, registering a landlord, finding the password and choosing a city, through the
 * app's screens against the backend replacement; then the rules these rest on.
 */
public class StartAndSignInTest extends AppTestCase {

	// ---- through the screens ----

	@Test
	public void startCopiesTheDatabaseUpdatesItAndOpensLogin() throws Exception {
		// Deyang's edittime of 1500000000 is above every time the app holds, so cityList sends it
		// and reports 1500000000 as the new city time.
		addDeyangToServer();
		serverRow("areas", "id", "201", "name", "新川", "districtID", "510109", "status", "1", "addtime", "1500000000",
				"edittime", "1500000000");
		// Before the first start the app has no database of its own.
		assertFalse(FileUtils.isExists(app(), "db/xg_app.db"));

		LoadingActivity activity = open(LoadingActivity.class);
		View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The splash is the content view's first child, drawn from R.drawable.loading.
		assertEquals(R.drawable.loading, shadowOf(splash.getBackground()).getCreatedFromResId());
		// The start fills ConstantUtils.registerId.
		assertFalse(ConstantUtils.registerId.isEmpty());
		// Nothing is started at once; the login screen only comes after the database work below.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The copy brings db_time.txt ("0#0"); the server's answer then leaves its current times there.
		waitFor(() -> savedTimes().equals("1500000000#1500000000"));
		// 德阳 arrives through the server's city list and 新川 through its area list, both newer than
		// the copied times.
		waitFor(() -> names(SQLite.getCityList(app())).contains("德阳") && names(SQLite.getBusinessList(app(), "510109")).contains("新川"));
		Intent login = waitForStarted(activity);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void loginStoresTheAccountAndFillsInTheMobileNextTime() throws Exception {
		login("13800000000", "123456");
		// Reopening LoginActivity shows the last mobile that logged in.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ConstantUtils.loginBean.getId());
		assertEquals("7", ConstantUtils.loginBean.getRoleID());
		assertEquals("13800000000", text(open(LoginActivity.class), R.id.etAccount));
	}

	@Test
	public void registerALandlordWhoCanThenLogIn() throws Exception {
		// The camera needs the SD card (Robolectric's is out until put in) and the media store.
		mountStorage();
		// The city picker reads the copied database.
		copyDatabase();
		RegisterActivity activity = open(RegisterActivity.class);
		type(activity, R.id.etCompanyName, "蓉城公寓");
		type(activity, R.id.etBossName, "赵六");
		// Opens the district picker, picks 绵阳 and then 游仙区, and the field shows them as
		// city-district.
		chooseCity(activity, "绵阳", "游仙区");
		assertEquals("绵阳-游仙区", text(activity, R.id.tvCityName));
		type(activity, R.id.etAddress, "临园路1号");
		type(activity, R.id.etPhone, "13600000000");
		type(activity, R.id.etPassword, "123456");
		type(activity, R.id.etIdentify, "510107198506071234");
		// The ID picture comes from the camera; without one, submit is refused.
		addIdPicture(activity, R.id.btnCamera);
		activity.findViewById(R.id.btnSubmit).performClick();
		waitForToast("注册成功");
		assertTrue(activity.isFinishing());

		JSONObject account = account("13600000000");
		assertEquals("7", account.getString("roleID"));
		assertEquals("蓉城公寓", account.getString("departmentName"));
		// The server keeps the cityID and districtID the app sent, 510700 for 绵阳 and 510704 for
		// 游仙区.
		assertEquals("510700", account.getString("cityID"));
		assertEquals("510704", account.getString("districtID"));
		// identifyPic gets a saved upload path only when a file part named img1 was sent, so
		// non-empty proves the picture was uploaded.
		assertFalse(account.getString("identifyPic").isEmpty());
		// The new landlord can log in at once, with role 7.
		login("13600000000", "123456");
		assertEquals("7", ConstantUtils.loginBean.getRoleID());
	}

	@Test
	public void findThePasswordWithTheTextedCode() throws Exception {
		FindPwdActivity activity = open(FindPwdActivity.class);
		type(activity, R.id.etAccount, "13900000000");
		TextView getCode = activity.findViewById(R.id.tvAuthCode);
		getCode.performClick();
		waitForToast("验证码已发送，请注意查收短信");
		// Once the server confirms the send, the code button is locked and shows a countdown.
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().matches("\\d+秒后重新获取"));

		// lastCode gives the code the server made for this mobile, as the text message would.
		type(activity, R.id.etAuthCode, BackendServer.lastCode("13900000000"));
		type(activity, R.id.etPwd, "654321");
		activity.findViewById(R.id.btnComplete).performClick();
		waitForToast("密码已重置，请重新登录");
		assertTrue(activity.isFinishing());
		login("13900000000", "654321");
		endCountdown(activity);
	}

	@Test
	public void leavingThePageEndsTheCodeCountdown() throws Exception {
		// A controller is needed to take the page through pause, stop and destroy.
		ActivityController<FindPwdActivity> page = Robolectric.buildActivity(FindPwdActivity.class).setup();
		type(page.get(), R.id.etAccount, "13900000000");
		TextView getCode = page.get().findViewById(R.id.tvAuthCode);
		getCode.performClick();
		waitForToast("验证码已发送，请注意查收短信");
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Read the text after destroy and again 1.5 s later; a countdown still running would have
		// lowered the seconds in between.
		String shown = getCode.getText().toString();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, getCode.getText().toString());
	}

	@Test
	public void failedDatabaseQueriesSaySo() throws Exception {
		// Before the first start has copied the bundled database there is none, so every query fails.
		PrintStream out = System.out;
		// Captures stdout, where SQLite prints each failed query as ":name---->".
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			// A failing query gives an empty list or "" rather than throwing.
			assertTrue(SQLite.getCityList(app()).isEmpty());
			assertEquals("", SQLite.getCityName(app(), "510100"));
			assertTrue(SQLite.getAreaList(app(), "510100").isEmpty());
			assertTrue(SQLite.getHouseType(app(), "1").isEmpty());
		} finally {
			// Restored in finally, so a failed assertion doesn't leave stdout redirected for later
			// tests.
			System.setOut(out);
		}
		for (String query : new String[] {"getCityList", "getCityName", "getAreaList", "getHouseType"}) {
			assertTrue(query, log.toString("UTF-8").contains(":" + query + "---->"));
		}
	}

	@Test
	public void chooseACityThenItsDistrictsOrBusinessAreas() throws Exception {
		copyDatabase();
		// Type "1" returns the tapped city itself.
		ChooseCityActivity cities = open(ChooseCityActivity.class, new Intent(app(), ChooseCityActivity.class).putExtra("type", "1"));
		ListView list = cities.findViewById(R.id.listView);
		assertEquals(Arrays.asList("成都", "绵阳"), rowNames(list));
		// Rows carry the initial-letter hint; row 0, 成都, shows C.
		assertEquals("C", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_first_char_hint)).getText());
		tapRow(list, "绵阳");
		// The city picker answers with result code 101, and the business-area picker below with
		// 102.
		assertEquals(101, shadowOf(cities).getResultCode());
		assertEquals("510700", shadowOf(cities).getResultIntent().getStringExtra("cityId"));
		assertEquals("绵阳", shadowOf(cities).getResultIntent().getStringExtra("cityName"));

		// Type "2": the city's districts; the title bar's back goes back to the cities.
		ChooseCityActivity districts = open(ChooseCityActivity.class, new Intent(app(), ChooseCityActivity.class).putExtra("type", "2"));
		list = districts.findViewById(R.id.listView);
		// In type 2, a city tap switches the same list to that city's districts instead of
		// returning.
		tapRow(list, "绵阳");
		assertEquals(Arrays.asList("涪城区", "游仙区"), rowNames(list));
		districts.findViewById(R.id.btnLeft).performClick();
		// Back from the districts returns to the cities rather than closing the screen.
		assertFalse(districts.isFinishing());
		assertEquals(Arrays.asList("成都", "绵阳"), rowNames(list));

		// Business areas are listed by district id, here 510109.
		ChooseBusinessActivity business = open(ChooseBusinessActivity.class, new Intent(app(), ChooseBusinessActivity.class).putExtra("id", "510109"));
		list = business.findViewById(R.id.listView);
		assertEquals(Arrays.asList("天府软件园", "金融城", "新会展", "大源", "孵化园"), rowNames(list));
		tapRow(list, "金融城");
		assertEquals(102, shadowOf(business).getResultCode());
		// 金融城 is area 9 in the bundled database.
		assertEquals("9", shadowOf(business).getResultIntent().getStringExtra("businessId"));
		assertEquals("金融城", shadowOf(business).getResultIntent().getStringExtra("businessName"));
	}

	// ---- rules ----

	@Test
	public void secondStartSendsTheTimesSavedByTheFirst() throws Exception {
		// The first start saves the server's newest edittimes, 1467331200 for both tables.
		startApp();
		waitFor(() -> savedTimes().equals("1467331200#1467331200"));

		// Changed after the saved times: sent. Changed without a newer time (a full list would carry it): not sent.
		addDeyangToServer();
		// 绵阳 is closed without raising its edittime; cityList sends only rows whose edittime is
		// above the saved 1467331200, so the app never learns of it.
		city("510700").put("status", "0");
		startApp();
		// Only the city time moves, to Deyang's 1500000000; no area changed, so the area time
		// stays 1467331200.
		waitFor(() -> savedTimes().equals("1500000000#1467331200"));
		waitFor(() -> names(SQLite.getCityList(app())).contains("德阳"));
		// 绵阳 is still listed because its closing was never sent.
		assertEquals(Arrays.asList("成都", "绵阳", "德阳"), names(SQLite.getCityList(app())));
	}

	@Test
	public void updateDataInsertsNewRowsAndUpdatesKnownOnes() throws Exception {
		copyDatabase();
		// 绵阳 is known and is sent closed under a new name, 德阳 is new, and the third has an empty
		// id.
		List<UpdateDataDataCityBean> cities = JSON.parseArray("[{\"id\":\"510700\",\"name\":\"绵阳市\",\"status\":\"0\"},"
				+ "{\"id\":\"510600\",\"name\":\"德阳\",\"pid\":\"510000\",\"levelType\":\"2\",\"pinyin\":\"Deyang\",\"status\":\"1\"},"
				+ "{\"id\":\"\",\"name\":\"无编号\",\"levelType\":\"2\",\"status\":\"1\"}]", UpdateDataDataCityBean.class);
		// Area 1 is known and is now sent under 510109; 201 is new.
		List<UpdateDataDataAreaBean> areas = JSON.parseArray("[{\"id\":\"1\",\"name\":\"春熙路北\",\"districtID\":\"510109\",\"status\":\"1\"},"
				+ "{\"id\":\"201\",\"name\":\"新川\",\"districtID\":\"510109\",\"status\":\"1\"}]", UpdateDataDataAreaBean.class);
		SQLite.updateData(app(), cities, areas);

		// A known city gets only its status (绵阳 is now closed, its name kept); a new one is inserted whole; no id, no row.
		List<CityDataBean> open = SQLite.getCityList(app());
		assertEquals(Arrays.asList("成都", "德阳"), names(open));
		assertEquals("Deyang", open.get(1).getPinyin());
		assertEquals("绵阳", SQLite.getCityName(app(), "510700"));
		// A known area is rewritten (moved to another district); a new one is inserted.
		assertEquals(Arrays.asList("红星路"), names(SQLite.getBusinessList(app(), "510104")));
		// The moved area 春熙路北 now belongs to 510109, and 新川, the new row, comes last.
		assertEquals(Arrays.asList("春熙路北", "天府软件园", "金融城", "新会展", "大源", "孵化园", "新川"),
				names(SQLite.getBusinessList(app(), "510109")));
	}

	@Test
	public void statusIsReadFromTheAnswersExactStart() {
		// Whitespace before the brace doesn't make an answer an error.
		assertFalse(HttpRequestResult.isError(" {\"status\":1,\"message\":\"ok\"}"));
		// Only status 1, 2 and 3, written right at the start as {"status":N, give SUCCESS, NO_DATA
		// and LOGIN_ERROR.
		assertEquals(HttpRequestResult.SUCCESS, HttpRequestResult.getStatus("{\"status\":1,\"message\":\"ok\"}"));
		assertEquals(HttpRequestResult.NO_DATA, HttpRequestResult.getStatus("{\"status\":2,\"message\":\"\"}"));
		assertEquals(HttpRequestResult.LOGIN_ERROR, HttpRequestResult.getStatus("{\"status\":3,\"message\":\"\"}"));
		// Each of these is an error with status 0: null, empty, status 0, a two-digit status, a
		// space after the colon, status not the first key, and an HTML page.
		for (String answer : new String[] {null, "", "{\"status\":0,\"message\":\"账号或密码错误\"}", "{\"status\":10,\"message\":\"\"}",
				"{\"status\": 1,\"message\":\"\"}", "{\"message\":\"ok\",\"status\":1}", "<html>502</html>"}) {
			assertTrue(answer, HttpRequestResult.isError(answer));
			assertEquals(answer, 0, HttpRequestResult.getStatus(answer));
		}
	}

	@Test
	public void phoneAndIdNumbersFollowTheRegularExpressions() {
		// Accepted: 13x, 145, 147, 15x, 170, 173, 177 and 18x, and 138 also with a leading 0.
		for (String phone : new String[] {"13800000000", "14500000000", "14700000000", "15900000000", "17000000000", "17300000000",
				"17700000000", "18600000000", "013800000000"}) {
			assertTrue(phone, CommonUtils.validInput(phone, ConstantUtils.REGEXP_PHONE));
		}
		// Refused: 154, 12x, ten digits, twelve digits without the leading 0, a letter, and null.
		for (String phone : new String[] {"15400000000", "12800000000", "1380000000",
				"138000000000", "1380000000a", null}) {
			assertFalse(phone, CommonUtils.validInput(phone, ConstantUtils.REGEXP_PHONE));
		}
		// Eighteen characters whose last may be a digit, X or x; birth years from both 19xx and
		// 20xx pass.
		for (String id : new String[] {"510104197805061234", "51010419780506123X", "51010419780506123x", "510104200012311234"}) {
			assertTrue(id, CommonUtils.validInput(id, ConstantUtils.REGEXP_IDENTITY_CARD));
		}
		// Each refused id breaks one rule: a leading 0, the year 0978, month 13, day 32, 17 or 19
		// characters, a final Y.
		for (String id : new String[] {"010104197805061234", "510104097805061234", "510104197813061234", "510104197805321234",
				"51010419780506123", "5101041978050612345", "51010419780506123Y"}) {
			assertFalse(id, CommonUtils.validInput(id, ConstantUtils.REGEXP_IDENTITY_CARD));
		}
	}

	@Test
	public void loginRefusesAnEmptyFieldOrAWrongPassword() throws Exception {
		LoginActivity activity = open(LoginActivity.class);
		// Checks run in field order on the phone, mobile first.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.etAccount, "13800000000");
		// A password of spaces counts as empty.
		type(activity, R.id.etPwd, "   ");
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.etPwd, "654321");
		activity.findViewById(R.id.btnLogin).performClick();
		// Only this attempt reaches the server, which answers status 0 with the message shown.
		waitForToast("账号或密码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A failed login leaves no stored account.
		assertNull(ConstantUtils.loginBean);
	}

	@Test
	public void registerChecksEachFieldBeforeSending() throws Exception {
		copyDatabase();
		RegisterActivity activity = open(RegisterActivity.class);
		// Each submit shows only the first failing check, so the fields are put right one by one
		// to reach the next.
		submitExpecting(activity, "请输入公司名称");
		type(activity, R.id.etCompanyName, "蓉城公寓");
		type(activity, R.id.etBossName, "赵六");
		submitExpecting(activity, "请选择城市");
		chooseCity(activity, "成都", "高新区");
		type(activity, R.id.etAddress, "天府大道北段1号");
		type(activity, R.id.etPhone, "15400000000");
		submitExpecting(activity, "手机号格式不正确");
		type(activity, R.id.etPhone, "13800000000");
		type(activity, R.id.etPassword, "12345");
		submitExpecting(activity, "密码不能少于6位");
		type(activity, R.id.etPassword, "123456");
		type(activity, R.id.etIdentify, "51010419780506123Y");
		submitExpecting(activity, "身份证号格式不正确");
		type(activity, R.id.etIdentify, "510104197805061234");
		submitExpecting(activity, "请上传证件照片");

		// With a picture (from the gallery) the server has its say: the mobile is taken.
		addIdPicture(activity, R.id.btnPhoto);
		activity.findViewById(R.id.btnSubmit).performClick();
		// Every check on the phone passes, so the server's duplicate-mobile answer shows and the
		// screen stays open.
		waitForToast("该手机号已注册");
		assertFalse(activity.isFinishing());
		// Still the three starting accounts.
		assertEquals(3, BackendServer.state().getJSONArray("accounts").size());
	}

	@Test
	public void findPasswordChecksTheInputAndTheCode() throws Exception {
		FindPwdActivity activity = open(FindPwdActivity.class);
		type(activity, R.id.etAccount, "15400000000");
		activity.findViewById(R.id.tvAuthCode).performClick();
		// A bad mobile is refused before sending, and the button stays usable.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.tvAuthCode).isEnabled());
		type(activity, R.id.etAccount, "13900000000");
		activity.findViewById(R.id.tvAuthCode).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		activity.findViewById(R.id.btnComplete).performClick();
		// The code field must be filled before anything is sent.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = BackendServer.lastCode("13900000000");
		// Only the first digit changes, to one that surely differs: "912345" becomes "012345", and
		// any other start gets "9".
		type(activity, R.id.etAuthCode, (code.startsWith("9") ? "0" : "9") + code.substring(1));
		type(activity, R.id.etPwd, "65432");
		activity.findViewById(R.id.btnComplete).performClick();
		// The length check runs on the phone, before the code goes to the server.
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());

		// A code other than the texted one: the server refuses, and the old password still logs in.
		type(activity, R.id.etPwd, "654321");
		activity.findViewById(R.id.btnComplete).performClick();
		// The server checks the code before it looks up the account; on a mismatch it changes
		// neither the password nor the stored code.
		waitForToast("验证码错误或已过期");
		assertFalse(activity.isFinishing());
		login("13900000000", "123456");
		// The countdown started in this test has to be ended here.
		endCountdown(activity);
	}

	// ---- shared steps ----

	/** Ends the code countdown, whose thread would otherwise post into later tests, and waits for the button to come back. */
	private static void endCountdown(final FindPwdActivity activity) throws Exception {
		// Works through the field named seconds, so renaming that field in FindPwdActivity makes
		// this throw.
		ReflectionHelpers.setField(activity, "seconds", 0);
		waitFor(() -> activity.findViewById(R.id.tvAuthCode).isEnabled());
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void submitExpecting(RegisterActivity activity, String toast) {
		activity.findViewById(R.id.btnSubmit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** What db/db_time.txt holds ("" before the first start). */
	private static String savedTimes() throws Exception {
		// The file holds the city time, "#", then the area time.
		File file = new File(FileUtils.createDirectory(app(), "db"), "db_time.txt");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** A city the server opens after the bundled database was made. */
	private static void addDeyangToServer() {
		serverRow("cities", "id", "510600", "name", "德阳", "pid", "510000", "levelType", "2", "pinyin", "Deyang", "status", "1",
				"edittime", "1500000000");
	}

	/** Adds a row of kind to the server's data (fields as name, value pairs). */
	private static void serverRow(String kind, String... fields) {
		JSONObject row = new JSONObject(true);
		// Fields come in name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < fields.length; i += 2) {
			row.put(fields[i], fields[i + 1]);
		}
		// Added to the live state, so the next request already sees it.
		BackendServer.state().getJSONArray(kind).add(row);
	}

	private static JSONObject city(String id) {
		return rowOf("cities", "id", id);
	}

	private static JSONObject account(String mobile) {
		return rowOf("accounts", "mobile", mobile);
	}

	private static List<String> names(List<CityDataBean> list) {
		List<String> names = new ArrayList<String>();
		for (CityDataBean bean : list) {
			names.add(bean.getName());
		}
		return names;
	}

	/** What the screen started for a result, taken off both of Robolectric's lists of started activities. */
	private static IntentForResult startedForResult(Activity activity) {
		// Robolectric records a start for a result in both its plain list and its for-result list.
		// Popping the plain one first keeps later getNextStartedActivity checks, such as the
		// login's, from finding this intent.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Chooses the city and then its district on the screen the city field opens, and hands the choice back. */
	private static void chooseCity(RegisterActivity activity, String city, String district) {
		activity.findViewById(R.id.tvCityName).performClick();
		IntentForResult request = startedForResult(activity);
		// The register screen opens the picker in district mode, type "2".
		assertEquals("2", request.intent.getStringExtra("type"));
		chooseCity(activity, request.intent, city, district);
	}

	/** Taps the picture tile, answers the camera (btnCamera) or the gallery (btnPhoto) with a photo and waits for it in the grid. */
	private static void addIdPicture(RegisterActivity activity, int button) throws Exception {
		final GridView grid = activity.findViewById(R.id.gridView);
		// Tile 0 opens the popup holding the camera and gallery buttons.
		tapRow(grid, 0);
		latestPopup().getContentView().findViewById(button).performClick();
		IntentForResult request = startedForResult(activity);
		boolean camera = button == R.id.btnCamera;
		// The camera writes where the app asked through EXTRA_OUTPUT, so the photo goes to the
		// file behind that uri; the gallery answer names its file instead.
		File photo = camera ? MediaStoreStandIn.file(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
				: new File(app().getFilesDir(), "photo.jpg");
		writeJpeg(photo, 1600, 1200);
		// A camera result carries no data, because the app already named the output file; the
		// gallery's result carries the file's uri.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> ((AddImageDataBean) grid.getAdapter().getItem(0)).getState() == 2);
	}
}
