/*
 * Drives AddHouseActivity and AddRoomActivity against BackendServer. The server holds the rows of
 * SEED, added before each test. Tests fill or edit a form by typing and tapping, press btnRight,
 * wait for the success toast and compare the server's newest row and its images with expected
 * JSON. Robolectric only records the activities a screen starts, so helpers read each started
 * intent, open choosers themselves and feed their results back. Camera and gallery answers come
 * from real JPEG files registered with MediaStoreStandIn.
 */
package com.cydelor.monthrentboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Adding and editing a house (AddHouseActivity with its area and business choosers and photo grids) and its rooms
 * (AddRoomActivity).
 */
public class HouseEditTest extends AppTestCase {

	/** House 1 of the first landlord (in 武侯区, 红牌楼) with three amenity and two deed pictures, and its rooms A and B (B with two pictures). */
	private static final String SEED = "{houses:[{id:'1',landlordID:'1',cityID:'510100',districtID:'510107',areaID:'5',blockName:'中海城南一号',"
			+ "houseNum:'5-2-801',floorNum:'8',floorTotalNum:'18',area:'89',sharePrice:'50',decorate:'15',orientation:'20',renttype:'23',sex:'25',"
			+ "room:'42',tagAttrList:{tagID:'5',items:[{attrID:'1',isselected:'1'},{attrID:'2',isselected:'0'},{attrID:'3',isselected:'0'},"
			+ "{attrID:'4',isselected:'0'},{attrID:'5',isselected:'0'},{attrID:'6',isselected:'0'},{attrID:'7',isselected:'0'},{attrID:'8',isselected:'1'}]}}],"
			+ "rooms:[{id:'1',landlordID:'1',houseID:'1',title:'A室',price:'1800',area:'20',personNum:'2',choice:'26',isrent:'1',airCondition:'30',"
			+ "attrID:'46',finnalPrice:'1800'},{id:'2',landlordID:'1',houseID:'1',title:'B室',price:'1500',area:'15',personNum:'2',choice:'27',"
			+ "isrent:'0',airCondition:'31',attrID:'0',finnalPrice:'1500',tagAttrList:{tagID:'9',items:[{attrID:'33',isselected:'1'},"
			+ "{attrID:'34',isselected:'1'}]}}],"
			+ "images:[{id:'1',landlordID:'1',houseID:'1',path:'upload/h/1.jpg',housePicType:'1'},{id:'2',landlordID:'1',houseID:'1',"
			+ "path:'upload/h/2.jpg',housePicType:'1'},{id:'3',landlordID:'1',houseID:'1',path:'upload/h/3.jpg',housePicType:'1'},"
			+ "{id:'4',landlordID:'1',houseID:'1',path:'upload/h/4.jpg',housePicType:'2'},{id:'5',landlordID:'1',houseID:'1',"
			+ "path:'upload/h/5.jpg',housePicType:'2'},{id:'6',landlordID:'1',roomID:'2',path:'upload/r/6.jpg'},"
			+ "{id:'7',landlordID:'1',roomID:'2',path:'upload/r/7.jpg'}]}";

	@Before
	public void setUpPhone() throws Exception {
		// A phone with its storage mounted and the bundled database copied as the first launch does; the first landlord logged in.
		mountStorage();
		copyDatabase();
		login("13800000000", "123456");
		JSONObject seed = JSON.parseObject(SEED);
		// Each SEED array is appended to the server's array of the same name. As a result, a newly
		// published house gets id 2 and a new room gets id 3.
		for (String kind : seed.keySet()) {
			BackendServer.state().getJSONArray(kind).addAll(seed.getJSONArray(kind));
		}
	}

	@Test
	public void addHouseStoresItWithItsPicturesThenOpensAddRoom() throws Exception {
		AddHouseActivity a = open(AddHouseActivity.class);
		chooseArea(a, "成都", "高新区");
		chooseBusiness(a, "天府软件园");
		assertEquals("成都-高新区", text(a, R.id.tvArea));
		assertEquals("天府软件园", text(a, R.id.tvBusinessArea));
		type(a, R.id.etBuildName, "天府长城");
		type(a, R.id.etHouseNumber, "3-1-1502");
		type(a, R.id.etLocalFloor, "15");
		type(a, R.id.etTotalFloor, "30");
		type(a, R.id.etArea, "89.5");
		a.findViewById(R.id.layoutHouseSize).performClick();
		// Row 2 of the house size popup is 三室一厅, which the server stores as room 43.
		tapRow(popup().findViewById(R.id.listViewPopRentPlatform), 2);
		assertEquals("三室一厅", text(a, R.id.tvHouseSize));
		choose(a, R.id.layoutFitment, 1); // 精装修
		choose(a, R.id.layoutOrientation, 2); // 东
		choose(a, R.id.layoutRentWay, 1); // 整租
		choose(a, R.id.layoutSex, 1); // 限女生
		GridView amenities = a.findViewById(R.id.gridViewCommunal);
		tapRow(amenities, 0); // 宽带
		tapRow(amenities, 2); // 冰箱
		type(a, R.id.etShareMoney, "60");
		GridView comm = a.findViewById(R.id.gridViewHousePic);
		GridView deeds = a.findViewById(R.id.gridViewPappersPic);
		takePhoto(a, comm);
		pickFromGallery(a, comm);
		takePhoto(a, deeds);
		pickFromGallery(a, deeds);
		// Two pictures plus the trailing add tile make three tiles in each grid.
		assertEquals(3, comm.getCount());
		assertEquals(3, deeds.getCount());

		a.findViewById(R.id.btnRight).performClick();
		waitForToast("发布成功");
		// A new house is appended, so it is the last row, with id 2 after the seeded house.
		JSONObject house = newest("houses");
		assertFields(house, "{id:'2',landlordID:'1',cityID:'510100',districtID:'510109',areaID:'8',blockName:'天府长城',houseNum:'3-1-1502',"
				+ "floorNum:'15',floorTotalNum:'30',area:'89.5',sharePrice:'60',decorate:'15',orientation:'20',renttype:'23',sex:'25',room:'43'}");
		// Every tag-5 facility, selected or not
		assertEquals(JSON.parseObject("{tagID:'5',items:[{attrID:'1',isselected:'1'},{attrID:'2',isselected:'0'},{attrID:'3',isselected:'1'},"
				+ "{attrID:'4',isselected:'0'},{attrID:'5',isselected:'0'},{attrID:'6',isselected:'0'},{attrID:'7',isselected:'0'},"
				+ "{attrID:'8',isselected:'0'}]}"), house.get("tagAttrList"));
		// Two amenity pictures have type 1 and two deed pictures have type 2.
		assertEquals(List.of("1", "1", "2", "2"), pictures("houseID", "2", "housePicType"));

		// The form comes back with the server's pictures: publishing again sends none of them again.
		waitForAnswer();
		ShadowToast.reset();
		a.findViewById(R.id.btnRight).performClick();
		waitForToast("发布成功");
		waitForAnswer();
		// Still four pictures: the pictures already returned by the server are not uploaded again.
		assertEquals(4, pictures("houseID", "2", "id").size());

		a.findViewById(R.id.layoutBottom).performClick();
		// AddRoom gets the new house's id. A house without rooms starts at A室.
		Intent room = shadowOf(a).getNextStartedActivity();
		assertEquals(AddRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("2", room.getStringExtra("houseId"));
		assertEquals("A室租金", text(open(AddRoomActivity.class, room), R.id.tvLocalFloor));
	}

	@Test
	public void publishingStopsAtTheFirstMissingField() throws Exception {
		AddHouseActivity a = open(AddHouseActivity.class);
		// Adding a room before the house is published only shows a toast.
		a.findViewById(R.id.layoutBottom).performClick();
		assertEquals("请先发布房源", ShadowToast.getTextOfLatestToast());
		// The business chooser needs a city first, so without one it only shows a toast.
		a.findViewById(R.id.layoutBusinessArea).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		stops(a, "请选择区域");
		chooseArea(a, "成都", "武侯区");
		stops(a, "请选择商圈");
		chooseBusiness(a, "红牌楼");
		// Another area clears the business area chosen for the first
		chooseArea(a, "成都", "锦江区");
		// Choosing another district clears the business area chosen for the previous one.
		assertEquals("", text(a, R.id.tvBusinessArea));
		stops(a, "请选择商圈");
		chooseBusiness(a, "春熙路");
		stops(a, "请输入小区名称");
		type(a, R.id.etBuildName, "东方广场");
		stops(a, "请输入楼栋号");
		type(a, R.id.etHouseNumber, "2-2-907");
		stops(a, "请输入所在楼层");
		type(a, R.id.etLocalFloor, "9");
		stops(a, "请输入总楼层");
		type(a, R.id.etTotalFloor, "20");
		stops(a, "请输入面积");
		type(a, R.id.etArea, "70");
		stops(a, "请选择户型");
		a.findViewById(R.id.layoutHouseSize).performClick();
		tapRow(popup().findViewById(R.id.listViewPopRentPlatform), 0);
		stops(a, "请输入分摊费用");
		type(a, R.id.etShareMoney, "40");
		stops(a, "请至少上传两张配套照片");
		GridView comm = a.findViewById(R.id.gridViewHousePic);
		takePhoto(a, comm);
		// The toast stays the same, so one amenity photo is still not enough.
		stops(a, "请至少上传两张配套照片");
		takePhoto(a, comm);
		stops(a, "请至少上传两张房产证照片");
		takePhoto(a, a.findViewById(R.id.gridViewPappersPic));
		stops(a, "请至少上传两张房产证照片");
		// Nothing was published: only the seeded house exists.
		assertEquals(1, BackendServer.state().getJSONArray("houses").size());
	}

	@Test
	public void editHouseDeletesAServerPictureAndUpdatesTheSameHouse() throws Exception {
		AddHouseActivity a = open(AddHouseActivity.class, editHouse());
		waitFor(() -> text(a, R.id.etBuildName).length() > 0);
		assertEquals("成都-武侯区", text(a, R.id.tvArea));
		assertEquals("红牌楼", text(a, R.id.tvBusinessArea));
		assertEquals("中海城南一号", text(a, R.id.etBuildName));
		assertEquals("5-2-801", text(a, R.id.etHouseNumber));
		assertEquals("8", text(a, R.id.etLocalFloor));
		assertEquals("18", text(a, R.id.etTotalFloor));
		assertEquals("89", text(a, R.id.etArea));
		assertEquals("两室一厅", text(a, R.id.tvHouseSize));
		assertEquals("50", text(a, R.id.etShareMoney));
		GridView comm = a.findViewById(R.id.gridViewHousePic);
		GridView deeds = a.findViewById(R.id.gridViewPappersPic);
		// Three server amenity pictures plus the add tile make four tiles. Two deed pictures plus
		// the tile make three.
		assertEquals(4, comm.getCount());
		assertEquals(3, deeds.getCount());

		tapRow(comm, 0);
		popup().findViewById(R.id.btnDelete).performClick();
		waitForToast("删除成功");
		assertEquals(3, comm.getCount());
		// The delete goes to the server right away, removing image 1 from house 1.
		assertEquals(List.of("2", "3", "4", "5"), pictures("houseID", "1", "id"));
		// Three tiles take one row of the grid.
		assertEquals(CommonUtils.dip2px(a, 125), comm.getLayoutParams().height);

		type(a, R.id.etHouseNumber, "5-2-802");
		tapRow(a.findViewById(R.id.gridViewCommunal), 1); // 电视
		a.findViewById(R.id.btnRight).performClick();
		waitForToast("发布成功");
		waitForAnswer();
		// Editing updates house 1 in place, so no second house is added.
		assertEquals(1, BackendServer.state().getJSONArray("houses").size());
		assertFields(newest("houses"), "{id:'1',blockName:'中海城南一号',houseNum:'5-2-802',area:'89',districtID:'510107',areaID:'5',"
				+ "decorate:'15',orientation:'20',renttype:'23',sex:'25',room:'42'}");
		// Tapping amenity index 1 ticks attrID 2. The earlier ticks on 1 and 8 are kept.
		assertEquals(JSON.parseObject("{tagID:'5',items:[{attrID:'1',isselected:'1'},{attrID:'2',isselected:'1'},{attrID:'3',isselected:'0'},"
				+ "{attrID:'4',isselected:'0'},{attrID:'5',isselected:'0'},{attrID:'6',isselected:'0'},{attrID:'7',isselected:'0'},"
				+ "{attrID:'8',isselected:'1'}]}"), newest("houses").get("tagAttrList"));
		// The remaining pictures are not uploaded again when the house is published.
		assertEquals(List.of("2", "3", "4", "5"), pictures("houseID", "1", "id"));
	}

	@Test
	public void addRoomStoresItAndReadiesTheFormForTheNextLetter() throws Exception {
		AddHouseActivity house = open(AddHouseActivity.class, editHouse());
		house.findViewById(R.id.layoutBottom).performClick();
		// `roomCount` "2" from the edit intent makes the next room C.
		AddRoomActivity a = open(AddRoomActivity.class, shadowOf(house).getNextStartedActivity());
		assertEquals("C室租金", text(a, R.id.tvLocalFloor));
		type(a, R.id.etPrice, "1600");
		type(a, R.id.etArea, "18");
		type(a, R.id.etLimit, "1");
		a.findViewById(R.id.rbBedroom).performClick();
		a.findViewById(R.id.rbAlreayRent).performClick();
		a.findViewById(R.id.rbNoNo).performClick();
		GridView facilities = a.findViewById(R.id.gridViewType);
		tapRow(facilities, 0); // 床
		// Facility indexes 0 and 6 are attrIDs 33 and 39 of tag 9.
		tapRow(facilities, 6); // 空调
		GridView pics = a.findViewById(R.id.gridViewRoomPic);
		takePhoto(a, pics);
		pickFromGallery(a, pics);

		a.findViewById(R.id.btnRight).performClick();
		waitForToast("保存成功");
		JSONObject room = newest("rooms");
		assertFields(room, "{id:'3',houseID:'1',title:'C室',price:'1600',area:'18',personNum:'1',choice:'27',isrent:'1',airCondition:'32'}");
		assertEquals(JSON.parseObject("{tagID:'9',items:[{attrID:'33',isselected:'1'},{attrID:'34',isselected:'0'},{attrID:'35',isselected:'0'},"
				+ "{attrID:'36',isselected:'0'},{attrID:'37',isselected:'0'},{attrID:'38',isselected:'0'},{attrID:'39',isselected:'1'},"
				+ "{attrID:'40',isselected:'0'}]}"), room.get("tagAttrList"));
		assertEquals(2, pictures("roomID", "3", "id").size());
		// Saving a room sets `ConstantUtils.roomIsAlter`.
		assertTrue(ConstantUtils.roomIsAlter);
		// Ready for the next room
		assertEquals("D室租金", text(a, R.id.tvLocalFloor));
		assertEquals("", text(a, R.id.etPrice));
		assertEquals("", text(a, R.id.etArea));
		assertEquals("", text(a, R.id.etLimit));
		assertTrue(((CompoundButton) a.findViewById(R.id.rbMainRoom)).isChecked());
		assertTrue(((CompoundButton) a.findViewById(R.id.rbNoRent)).isChecked());
		assertTrue(((CompoundButton) a.findViewById(R.id.rbHave)).isChecked());
		// The picture grid returns to the add tile alone.
		assertEquals(1, pics.getCount());
	}

	@Test
	public void theLastLetterNamesTheRoomsPastIt() throws Exception {
		// `roomNum` 25 names the room Z.
		assertEquals("Z室租金", text(open(AddRoomActivity.class, new Intent().putExtra("houseId", "1").putExtra("roomNum", 25)),
				R.id.tvLocalFloor));
		// `roomNum` 24 also names it Z. After saving, the next name stays Z instead of going past
		// it.
		AddRoomActivity a = open(AddRoomActivity.class, new Intent().putExtra("houseId", "1").putExtra("roomNum", 24));
		assertEquals("Z室租金", text(a, R.id.tvLocalFloor));
		type(a, R.id.etPrice, "1200");
		type(a, R.id.etArea, "12");
		type(a, R.id.etLimit, "1");
		GridView pics = a.findViewById(R.id.gridViewRoomPic);
		takePhoto(a, pics);
		takePhoto(a, pics);
		a.findViewById(R.id.btnRight).performClick();
		waitForToast("保存成功");
		assertEquals("Z室", newest("rooms").getString("title"));
		assertEquals("Z室租金", text(a, R.id.tvLocalFloor));
	}

	@Test
	public void serverPicturesGivenAsFullHttpsAddressesShow() throws Exception {
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.jpg");
		// A real 40×30 JPEG is served at the picture's path so Glide can decode it.
		writeJpeg(jpeg, 40, 30);
		serveFile("upload/h/1.jpg", Files.readAllBytes(jpeg.toPath()));
		// The image row now holds a full https address instead of a relative path.
		rowOf("images", "id", "1").put("path", "https://www.image-host.example/upload/h/1.jpg");
		AddHouseActivity a = open(AddHouseActivity.class, editHouse());
		GridView comm = a.findViewById(R.id.gridViewHousePic);
		// The first tile and the first preview page must both show the picture Glide loaded.
		waitFor(() -> comm.getCount() == 4 && loaded(comm.getChildAt(0)));
		tapRow(comm, 0);
		popup().findViewById(R.id.btnReview).performClick();
		ViewPager pager = a.findViewById(R.id.viewPager);
		waitFor(() -> loaded(pager.getChildAt(0)));
	}

	/** Whether the view is an image view showing a picture Glide loaded (fading in from the placeholder). */
	private static boolean loaded(View view) {
		// Glide fades a loaded picture in from the placeholder, so layer 1 of the
		// TransitionDrawable is the loaded picture.
		return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof TransitionDrawable
				&& ((TransitionDrawable) ((ImageView) view).getDrawable()).getDrawable(1) instanceof GlideDrawable;
	}

	@Test
	public void galleryPictureGivenAsADocumentIsAddedAndItsLookupClosed() throws Exception {
		AddRoomActivity a = open(AddRoomActivity.class, new Intent().putExtra("houseId", "1"));
		GridView pics = a.findViewById(R.id.gridViewRoomPic);
		tapRow(pics, 0);
		popup().findViewById(R.id.btnPhoto).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		File photo = new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "IMG_0.jpg");
		writeJpeg(photo, 40, 30);
		// The media store id of the registered photo goes into a documents-provider Uri, the form
		// some gallery apps return.
		String id = MediaStoreStandIn.add(photo).getLastPathSegment();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A" + id)));
		waitForPicture(pics, 0);
		// The cursor used to resolve that Uri must be closed once the picture shows.
		assertTrue(MediaStoreStandIn.cursors.get(0).isClosed());
	}

	@Test
	public void savingARoomStopsAtTheFirstMissingField() throws Exception {
		AddRoomActivity a = open(AddRoomActivity.class, new Intent().putExtra("houseId", "1"));
		stops(a, "请输入房间租金");
		type(a, R.id.etPrice, "0");
		// A price of 0 is rejected with its own message, separate from an empty price.
		stops(a, "租金必须大于0");
		type(a, R.id.etPrice, "1200");
		stops(a, "请输入面积");
		type(a, R.id.etArea, "12");
		stops(a, "请输入限住人数");
		type(a, R.id.etLimit, "1");
		stops(a, "请至少上传两张房间照片");
		takePhoto(a, a.findViewById(R.id.gridViewRoomPic));
		stops(a, "请至少上传两张房间照片");
		// Nothing was saved: only the two seeded rooms exist.
		assertEquals(2, BackendServer.state().getJSONArray("rooms").size());
	}

	@Test
	public void editRoomShowsAddsAndDeletesPicturesAndKeepsItsName() throws Exception {
		// As a row of HouseRoomActivity opens it
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddRoomActivity.class)
				.putExtra("houseId", "1").putExtra("roomId", "2").putExtra("roomName", "B室");
		AddRoomActivity a = open(AddRoomActivity.class, edit);
		waitFor(() -> text(a, R.id.etPrice).length() > 0);
		assertEquals("B室租金", text(a, R.id.tvLocalFloor));
		assertEquals("1500", text(a, R.id.etPrice));
		assertEquals("15", text(a, R.id.etArea));
		assertEquals("2", text(a, R.id.etLimit));
		assertTrue(((CompoundButton) a.findViewById(R.id.rbBedroom)).isChecked());
		assertTrue(((CompoundButton) a.findViewById(R.id.rbNoRent)).isChecked());
		assertTrue(((CompoundButton) a.findViewById(R.id.rbNoHave)).isChecked());
		GridView pics = a.findViewById(R.id.gridViewRoomPic);
		// Two server pictures plus the add tile make three tiles.
		assertEquals(3, pics.getCount());

		// The preview pager shows both pictures; tapping one closes it
		tapRow(pics, 0);
		popup().findViewById(R.id.btnReview).performClick();
		View preview = a.findViewById(R.id.layoutViewPager);
		ViewPager pager = a.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// The pager holds one page for each picture, with no page for the add tile.
		assertEquals(2, pager.getChildCount());
		View first = pager.getChildAt(0);
		first.performClick();
		assertEquals(View.GONE, preview.getVisibility());

		tapRow(pics, 0);
		popup().findViewById(R.id.btnDelete).performClick();
		waitForToast("删除成功");
		// Deleting row 0 removes picture 6 on the server, leaving 7.
		assertEquals(List.of("7"), pictures("roomID", "2", "id"));
		// Previewed again, the pager shows only the picture left, not the deleted one's page
		tapRow(pics, 0);
		popup().findViewById(R.id.btnReview).performClick();
		assertEquals(1, pager.getChildCount());
		// The pager is rebuilt from the remaining pictures, so its only page is a new view.
		assertNotSame(first, pager.getChildAt(0));
		pager.getChildAt(0).performClick();
		takePhoto(a, pics);
		assertEquals(3, pics.getCount());
		type(a, R.id.etPrice, "1550");
		a.findViewById(R.id.btnRight).performClick();
		waitForToast("保存成功");
		// Room 2 is the last seeded room, so `newest` returns the edited row.
		assertFields(newest("rooms"), "{id:'2',title:'B室',price:'1550',choice:'27',airCondition:'31'}");
		// The new photo plus picture 7 make two pictures for room 2.
		assertEquals(2, pictures("roomID", "2", "id").size());
		assertEquals("B室租金", text(a, R.id.tvLocalFloor));
		assertEquals("1550", text(a, R.id.etPrice));

		// A second save keeps the name too, and sends the picture added before no more
		waitForAnswer();
		ShadowToast.reset();
		a.findViewById(R.id.btnRight).performClick();
		waitForToast("保存成功");
		waitForAnswer();
		assertEquals("B室", newest("rooms").getString("title"));
		assertEquals(2, BackendServer.state().getJSONArray("rooms").size());
		// The second save uploads nothing again and adds no room.
		assertEquals(2, pictures("roomID", "2", "id").size());
	}

	@Test
	public void photoGridsHoldTheirCapWithTheAddTileUntilFull() throws Exception {
		AddHouseActivity house = open(AddHouseActivity.class);
		// The amenity grid holds at most 10 pictures, the deed grid at most 5, and each grid has
		// its own add drawable.
		fillToCap(house, house.findViewById(R.id.gridViewHousePic), 10, R.drawable.icon_add_image_house_comm_bg);
		fillToCap(house, house.findViewById(R.id.gridViewPappersPic), 5, R.drawable.icon_add_image_house_bg);
		AddRoomActivity room = open(AddRoomActivity.class, new Intent().putExtra("houseId", "1"));
		fillToCap(room, room.findViewById(R.id.gridViewRoomPic), 10, R.drawable.icon_add_room_bg);
	}

	/**
	 * Takes pictures into the grid up to cap: the add tile (drawable tile) follows the pictures until the last picture takes its
	 * place; deleting a picture brings it back.
	 */
	private static void fillToCap(Activity a, GridView grid, int cap, int tile) throws Exception {
		// An empty grid holds only the add tile.
		assertEquals(1, grid.getCount());
		assertTile(grid, 0, tile);
		for (int i = 1; i <= cap; i++) {
			takePhoto(a, grid);
			// Worked example for cap 5: after 4 photos there are 5 tiles (4 plus add). After the
			// 5th photo there are still 5, all pictures.
			assertEquals(Math.min(i + 1, cap), grid.getCount());
			// Tile 0 marks a picture, which replaces the add tile once the grid is full.
			assertTile(grid, grid.getCount() - 1, i < cap ? tile : 0);
		}
		tapRow(grid, 0);
		popup().findViewById(R.id.btnDelete).performClick();
		// Deleting a picture from a full grid brings the add tile back in the last slot, keeping
		// the count at cap.
		assertEquals(cap, grid.getCount());
		assertTile(grid, cap - 1, tile);
	}

	/** The grid's tile at position shows the add drawable tile, or a picture for 0. */
	private static void assertTile(GridView grid, int position, int tile) {
		Drawable background = row(grid, position).getBackground();
		// Picture tiles have no background. The add tile's background comes from its drawable
		// resource.
		if (tile == 0) {
			assertEquals(null, background);
		} else {
			assertEquals(tile, shadowOf(background).getCreatedFromResId());
		}
	}

	// ---- screens ----

	/** The intent HouseRoomActivity's Edit button opens house 1 with. */
	private static Intent editHouse() {
		// The room count "2" makes AddRoom, opened from this house, continue at C.
		return new Intent(RuntimeEnvironment.getApplication(), AddHouseActivity.class).putExtra("houseId", "1").putExtra("roomCount", "2");
	}

	/** Chooses city, then district in ChooseCityActivity (type "2") and answers AddHouse with its result. */
	private static void chooseArea(AddHouseActivity a, String city, String district) {
		a.findViewById(R.id.layoutArea).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		// Type "2" asks ChooseCityActivity for a city and district. The inherited `chooseCity`
		// returns the result to AddHouse.
		assertEquals("2", request.getStringExtra("type"));
		chooseCity(a, request, city, district);
	}

	/** Chooses a business area of the chosen district in ChooseBusinessActivity and answers AddHouse with its result. */
	private static void chooseBusiness(AddHouseActivity a, String name) {
		a.findViewById(R.id.layoutBusinessArea).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		// The chooser opens with AddHouse's request, so it lists the business areas of the chosen
		// district.
		ChooseBusinessActivity chooser = open(ChooseBusinessActivity.class, request);
		tapRow(chooser.findViewById(R.id.listView), name);
		answer(a, request, chooser);
	}

	/** Publishing (saving) stops with message. */
	private static void stops(Activity a, String message) {
		a.findViewById(R.id.btnRight).performClick();
		// Only the latest toast is read. If the message repeats, validation stopped at the same
		// field again.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the option of a choice row (fitment, orientation, rent way, sex). */
	private static void choose(Activity a, int row, int option) {
		((ViewGroup) a.findViewById(row)).getChildAt(option).performClick();
	}

	// ---- pictures ----

	/**
	 * Taps the grid's add tile and takes a picture with the camera: a real JPEG where the app asked for it (its file Uri, which
	 * Android hands the camera as that file's media store Uri).
	 */
	private static void takePhoto(Activity a, GridView grid) throws Exception {
		// The add tile is always the last tile, so its slot is the count minus one.
		int slot = grid.getCount() - 1;
		tapRow(grid, slot);
		popup().findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG goes to the file behind the EXTRA_OUTPUT Uri, as a real camera would write it.
		writeJpeg(MediaStoreStandIn.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class)), 40, 30);
		// A camera that wrote to EXTRA_OUTPUT answers without data
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitForPicture(grid, slot);
	}

	/** Taps the grid's add tile and picks a new picture of the gallery. */
	private static void pickFromGallery(Activity a, GridView grid) throws Exception {
		int slot = grid.getCount() - 1;
		tapRow(grid, slot);
		popup().findViewById(R.id.btnPhoto).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file is named after the number of files already registered, so each pick writes a
		// new file.
		File photo = new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "IMG_" + MediaStoreStandIn.files.size() + ".jpg");
		writeJpeg(photo, 40, 30);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(photo)));
		waitForPicture(grid, slot);
	}

	/** Waits until the picture, compressed, shows in the grid where the add tile was. */
	private static void waitForPicture(GridView grid, int slot) throws Exception {
		// Once the slot loses the add tile's background, the compressed picture has taken its
		// place.
		waitFor(() -> row(grid, slot).getBackground() == null);
	}

	// ---- views and server state ----

	/** The view of the popup shown last. */
	private static View popup() {
		return latestPopup().getContentView();
	}

	/** The last row of kind on the server. */
	private static JSONObject newest(String kind) {
		List<?> rows = BackendServer.state().getJSONArray(kind);
		// Callers rely on the server appending new rows at the end. For an edit, the edited row
		// must already be last.
		return (JSONObject) rows.get(rows.size() - 1);
	}

	/** The field of each picture on the server whose key (houseID or roomID) is id, sorted. */
	private static List<String> pictures(String key, String id, String field) {
		List<String> values = new ArrayList<>();
		for (Object o : BackendServer.state().getJSONArray("images")) {
			if (id.equals(((JSONObject) o).getString(key))) {
				values.add(((JSONObject) o).getString(field));
			}
		}
		// Sorting makes the result independent of the server's order. The sort is by string, which
		// gives numeric order for the single-digit ids used here.
		Collections.sort(values);
		return values;
	}

	private static void assertFields(JSONObject row, String expected) {
		// Only the listed keys are compared, so any other fields of the row are ignored. Each
		// failure names its key.
		JSONObject fields = JSON.parseObject(expected);
		for (String k : fields.keySet()) {
			assertEquals(k, fields.get(k), row.get(k));
		}
	}
}
