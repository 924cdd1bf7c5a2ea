/*
 * Runs the screen that creates a room under an existing house, or edits one when a room id is
 * passed in. The form holds price, area and a people limit, three radio groups whose choices are
 * kept as code strings, a grid of toggleable tags loaded from SQLite, and a grid of photos. Each
 * photo entry carries a state: 1 is the trailing "add" tile, 2 is a locally picked and compressed
 * file, and 3 is an image already on the server. Releasing validates the form and posts it as a
 * multipart request that uploads every state-2 file. On success a new room resets the form for the
 * next lettered room, while an edited room is reloaded from the server. Deleting a state-3 photo
 * calls the server first, and the entry leaves the list only after the server reports success.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.adapter.AddHouseImageAdapter;
import com.cydelor.monthrentboss.adapter.AddHouseTypeAdapter;
import com.cydelor.monthrentboss.adapter.AddImageViewPagerAdapter;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.bean.AddRoomBean;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;
import com.cydelor.monthrentboss.bean.HouseDetailTagListItemDataBean;
import com.cydelor.monthrentboss.bean.RoomDetailBean;
import com.cydelor.monthrentboss.bean.RoomDetailDataBean;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.CompressImage;
import com.cydelor.monthrentboss.component.OnListItemListener;
import com.cydelor.monthrentboss.component.PopupWindowView;
import com.cydelor.monthrentboss.component.PopupWindowViewDelete;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 前提是已经有房源了，不然不能添加房间 添加房间
 * 
 * */
public class AddRoomActivity extends Activity {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "AddRoomActivity";

	private Button btnLeft = null, btnRight = null;
	private TextView tvTitle = null;
	private EditText etPrice = null, etArea = null;
	private RadioGroup rgMainBed = null, rgRentStatus = null, rgAir = null;
	private GridView gridViewType = null;
	/**
	 * Defaults match the buttons that clearData checks (rbMainRoom, rbNoRent, rbHave), so an
	 * untouched form sends the same codes the change listener would set.
	 */
	private String mainBed = "26", rentStatus = "0", air = "30";
	/**
	 * Replaced by the SQLite result in initValues before addType hands it to the adapter; after
	 * that it is only cleared and refilled, so the adapter keeps the same list instance.
	 */
	private List<HouseCommTypeDataBean> typeList = new ArrayList<HouseCommTypeDataBean>();
	private AddHouseTypeAdapter typeAdapter = null;
	/**
	 * Must be non-empty before checkInput allows a submit; it is sent as "houseID".
	 */
	private String houseId = "";
	/**
	 * Index into num that picks the letter of the next room name; incremented after each
	 * successful create.
	 */
	private int roomNum = 0;
	/**
	 * A non-empty roomId puts the screen in edit mode: it is sent as "id" on submit and triggers
	 * getRoomInfo.
	 */
	private String roomName = "", roomId = "";
	private RelativeLayout layout = null;
	private PopupWindowView mPopupWindowView = null;
	private LinearLayout layoutViewPager = null;
	private ViewPager viewPager = null;
	/**
	 * Rebuilt on each preview request from every roomList entry that is not the add tile.
	 */
	private List<AddImageDataBean> viewPagerList = new ArrayList<AddImageDataBean>();
	private AddImageViewPagerAdapter viewPagerAdapter = null;
	/**
	 * Photo grid model. At most 10 entries: up to 9 photos plus the add tile, or 10 photos with no
	 * tile.
	 */
	private List<AddImageDataBean> roomList = new ArrayList<AddImageDataBean>();
	private AddHouseImageAdapter roomAdapter = null;
	private GridView gridViewRoomPic = null;
	private EditText etLimit = null;
	/**
	 * Letters used for default room names, chosen by roomNum; for example roomNum 2 gives "C".
	 */
	private String[] num = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z" };
	private TextView tvLocalFloor = null;
	private RadioButton rbMainRoom = null, rbBedroom = null, rbNoRent = null,
			rbAlreayRent = null, rbHave = null, rbNoHave = null, rbNoNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_room);
		ComponentsManager.getComponentManager().pushComponent(this);

		// Order matters. roomAdapter must exist before initValues notifies it. initValues must
		// load typeList before addType builds typeAdapter on it, because the tag grid and its
		// height depend on the loaded list.
		initViews();
		addRoomPic();
		initValues();
		addType();
	}

	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.add_room));
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(getString(R.string.release));
		tvLocalFloor = (TextView) findViewById(R.id.tvLocalFloor);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etArea = (EditText) findViewById(R.id.etArea);
		rgMainBed = (RadioGroup) findViewById(R.id.rgMainBed);
		rgRentStatus = (RadioGroup) findViewById(R.id.rgRentStatus);
		rgAir = (RadioGroup) findViewById(R.id.rgAir);
		gridViewType = (GridView) findViewById(R.id.gridViewType);
		layoutViewPager = (LinearLayout) findViewById(R.id.layoutViewPager);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		etLimit = (EditText) findViewById(R.id.etLimit);
		gridViewRoomPic = (GridView) findViewById(R.id.gridViewRoomPic);
		// Any item callback from the preview pager hides the full-screen preview overlay.
		viewPagerAdapter = new AddImageViewPagerAdapter(this, viewPagerList,
				new OnListItemListener() {
					@Override
					public void handler(int position) {
						layoutViewPager.setVisibility(View.GONE);
					}
				});
		viewPager.setAdapter(viewPagerAdapter);
		rbMainRoom = (RadioButton) findViewById(R.id.rbMainRoom);
		rbBedroom = (RadioButton) findViewById(R.id.rbBedroom);
		rbNoRent = (RadioButton) findViewById(R.id.rbNoRent);
		rbAlreayRent = (RadioButton) findViewById(R.id.rbAlreayRent);
		rbHave = (RadioButton) findViewById(R.id.rbHave);
		rbNoHave = (RadioButton) findViewById(R.id.rbNoHave);
		rbNoNo = (RadioButton) findViewById(R.id.rbNoNo);

		// Both buttons share one click listener and all three groups share one change listener,
		// each of which dispatches on the view or group it receives.
		btnLeft.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);
		rgMainBed.setOnCheckedChangeListener(changeListener);
		rgRentStatus.setOnCheckedChangeListener(changeListener);
		rgAir.setOnCheckedChangeListener(changeListener);
	}

	private void addRoomPic() {
		roomAdapter = new AddHouseImageAdapter(this, roomList, AddHouseActivity.ROOM);
		gridViewRoomPic.setAdapter(roomAdapter);
		gridViewRoomPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the add tile (state 1) starts photo picking; a tap on any photo opens
				// the review/delete popup.
				if (1 == roomList.get(position).getState()) {
					addPhoto();
				} else {
					deletePhoto(position);
				}
			}
		});
	}

	private void setGridViewHeight() {
		if (roomList != null && roomList.size() > 0) {
			// Three photos per row, rounded up. For example, 4 entries give ceil(4/3) = 2 rows.
			int length = (int) Math.ceil((double) roomList.size() / 3);
			if (length >= 1) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridViewRoomPic
						.getLayoutParams();
				// Row height is 125 dp converted to pixels, so 2 rows give twice that value.
				layoutParams.height = CommonUtils.dip2px(this, 125) * length;
				gridViewRoomPic.setLayoutParams(layoutParams);
			}
		}
	}

	private void checkInput() {
		// Checks run in order and stop at the first failure with a toast; submit is reached only
		// when every check passes.
		if (TextUtils.isEmpty(houseId)) {
			CommonUtils.showToast(this, getString(R.string.no_house_id));
			return;
		}
		if (TextUtils.isEmpty(etPrice.getText().toString().trim())) {
			CommonUtils.showToast(this,
					getString(R.string.please_input_room_rent_price));
			return;
		}
		// The price text is parsed as an integer, and zero or negative values are rejected.
		if (Integer.valueOf(etPrice.getText().toString().trim()) <= 0) {
			CommonUtils.showToast(this, getString(R.string.price_must_than_0));
			return;
		}
		if (TextUtils.isEmpty(etArea.getText().toString().trim())) {
			CommonUtils.showToast(this,
					getString(R.string.please_input_house_area));
			return;
		}

		if (TextUtils.isEmpty(etLimit.getText().toString().trim())) {
			CommonUtils
					.showToast(this, getString(R.string.please_input_limit_people));
			return;
		}
		// The count includes the add tile. Two photos plus the tile give 3 entries and pass, while
		// a single photo with the tile gives 2 and fails.
		if (roomList == null || roomList.size() < 3) {
			CommonUtils.showToast(this,
					getString(R.string.room_pic_more_than_two));
			return;
		}
		submit();
	}

	/* 点击东西 */
	private android.view.View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden on every button click before the action runs. Back finishes
			// without saving, and release goes through validation.
			CommonUtils.hiddenKeyBoard(AddRoomActivity.this);
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btnRight:
				checkInput();
				break;
			}
		}
	};

	private void addType() {
		typeAdapter = new AddHouseTypeAdapter(this, typeList);
		gridViewType.setAdapter(typeAdapter);
		gridViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a tag flips its isChecked between "1" and "0". Tags with an empty
				// isChecked are left untouched.
				HouseCommTypeDataBean dataBean = typeList.get(position);
				if (dataBean != null
						&& !TextUtils.isEmpty(dataBean.getIsChecked())) {
					if ("1".equals(dataBean.getIsChecked())) {
						dataBean.setIsChecked("0");
					} else {
						dataBean.setIsChecked("1");
					}
					typeList.set(position, dataBean);
					typeAdapter.notifyDataSetChanged();
				}
			}
		});
		if (typeList != null && typeList.size() > 0) {
			int length = (int) Math.ceil((double) typeList.size() / 4);
			// Four tags per row. The grid is only enlarged when more than one row is needed; for
			// example, 9 tags give ceil(9/4) = 3 rows, each 40 dp tall.
			if (length > 1) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridViewType
						.getLayoutParams();
				layoutParams.height = CommonUtils.dip2px(this, 40) * length;
				gridViewType.setLayoutParams(layoutParams);
			}
		}
	}

	private void initValues() {
		Intent intent = getIntent();
		if (intent != null) {
			// Each extra is used only when it is non-empty, so missing extras keep the field
			// defaults.
			if (!TextUtils.isEmpty(intent.getStringExtra("houseId"))) {
				houseId = intent.getStringExtra("houseId");
			}
			// In edit mode, room details are requested right away. The response arrives
			// asynchronously and fills the form through setRoomData.
			if (!TextUtils.isEmpty(intent.getStringExtra("roomId"))) {
				roomId = intent.getStringExtra("roomId");
				getRoomInfo();
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("roomName"))) {
				roomName = intent.getStringExtra("roomName");
			}
			// roomNum indexes num, so it is kept within 0..24 for setRoomName and for the name
			// shown after a save.
			roomNum = Math.min(intent.getIntExtra("roomNum", 0), num.length - 1);
		}
		// Loads the selectable tags for group "9". The same group id is sent back as "tagID" by
		// getAttr.
		typeList = SQLite.getHouseType(this, "9");
		setRoomName();
		// Seeds the photo grid with the add tile alone: id "-1", an image drawable id stored as a
		// string, and state 1.
		AddImageDataBean dataBean = new AddImageDataBean();
		dataBean.setId("-1");
		dataBean.setImage(String.valueOf(R.drawable.icon_add_image_house_comm_bg));
		dataBean.setState(1);
		roomList.add(dataBean);
		roomAdapter.notifyDataSetChanged();
		setGridViewHeight();
	}

	private void setRoomName() {
		// With no passed name, the name and the label are built from the letter at roomNum.
		// Otherwise the passed name is shown through a different label format.
		if (TextUtils.isEmpty(roomName)) {
			roomName = String.format(getString(R.string.room_name_f),
					num[roomNum]);
			tvLocalFloor.setText(String.format(
					getString(R.string.room_name_price_f), num[roomNum]));
		} else {
			tvLocalFloor.setText(String.format(
					getString(R.string.room_name_price_f_1), roomName));
		}
	}

	private void addPhoto() {
		// Control runs from the picker popup (whose camera or gallery result arrives through
		// onActivityResult) to CompressImage, and then to the listener below, which adds the first
		// compressed path to the grid.
		mPopupWindowView = new PopupWindowView(this, layout, false,
				new PopupWindowView.FetchImageCallback() {
					@Override
					public void handleResult(String imgpath) {
						if (!TextUtils.isEmpty(imgpath)) {
							final List<String> imgList = new ArrayList<String>();
							imgList.add(imgpath);
							new CompressImage(AddRoomActivity.this, imgList,
									true, new CompressImage.CompressImageListener() {
										@Override
										public void hanlder(List<String> imgPath) {
											if (imgPath != null
													&& imgPath.size() > 0
													&& !TextUtils
															.isEmpty(imgPath
																	.get(0))) {
												AddImageDataBean dataBean = new AddImageDataBean();
												// Locally picked photos get id "-2" and state 2;
												// submit uploads these entries as files.
												dataBean.setId("-2");
												dataBean.setImage(imgPath
														.get(0));
												dataBean.setState(2);
												// There are three placement cases. With only the
												// tile present, the photo is inserted before it.
												// With 10 entries, the tile at index 9 is replaced,
												// leaving 10 photos and no tile. Otherwise
												// addImageDefault puts the photo where the tile was
												// and appends a new tile.
												if (1 == roomList.size()) {
													roomList.add(0, dataBean);
												} else if (10 == roomList
														.size()) {
													roomList.set(9, dataBean);
												} else {
													addImageDefault(dataBean);
												}
												setGridViewHeight();
												roomAdapter
														.notifyDataSetChanged();
											}
										}
									}).execute();
						}
					}
				});
	}

	private void addImageDefault(AddImageDataBean dataBean) {
		// Requires at least two entries; for example, [p, tile] becomes [p, p2, tile]. With fewer
		// entries, the adapter is only refreshed.
		if (roomList != null && roomList.size() >= 2 && dataBean != null) {
			roomList.set(roomList.size() - 1, dataBean);
			AddImageDataBean dataBean1 = new AddImageDataBean();
			dataBean1.setId("-1");
			dataBean1.setImage(String.valueOf(R.drawable.icon_add_room_bg));
			dataBean1.setState(1);
			roomList.add(dataBean1);
		}
		roomAdapter.notifyDataSetChanged();
	}

	private void deletePhoto(final int position) {
		new PopupWindowViewDelete(this, layout,
				new PopupWindowViewDelete.OnPopupWindowViewDeleteListener() {
					@Override
					public void handler(int state) {
						// REVIEW shows every non-tile photo in the pager overlay. DELETE removes
						// the tapped photo.
						if (PopupWindowViewDelete.REVIEW == state) {
							if (roomList != null && roomList.size() > 0) {
								if (viewPagerList != null) {
									viewPagerList.clear();
								}
								// Every entry except the add tile is previewed, including both
								// local (state 2) and server (state 3) photos.
								for (int i = 0; i < roomList.size(); i++) {
									AddImageDataBean dataBean = roomList
											.get(i);
									if (dataBean != null
											&& 1 != dataBean.getState()) {
										viewPagerList.add(dataBean);
									}
								}
								if (viewPagerList != null
										&& viewPagerList.size() > 0) {
									layoutViewPager.setVisibility(View.VISIBLE);
									viewPagerAdapter.notifyDataSetChanged();
								}
							}
						} else if (PopupWindowViewDelete.DELETE == state) {
							// A local photo is removed immediately, while a server photo goes
							// through delPic and is removed only after the server confirms. The
							// height recalculated here reflects only the local removal; delPic
							// recalculates again on success.
							if (2 == roomList.get(position).getState()) {
								roomList.remove(position);
								addDefaultImage();
							} else {
								delPic(position);
							}
							setGridViewHeight();
						}
					}
				});
	}

	private void addDefaultImage() {
		// Appends an add tile only if none exists. For example, deleting from 10 photos with no
		// tile brings the tile back as the 10th entry.
		if (roomList != null) {
			boolean isHas = false;
			for (int i = 0; i < roomList.size(); i++) {
				if (1 == roomList.get(i).getState()) {
					isHas = true;
					break;
				}
			}
			if (!isHas) {
				AddImageDataBean dataBean = new AddImageDataBean();
				dataBean.setId("-1");
				dataBean.setImage(String.valueOf(R.drawable.icon_add_room_bg));
				dataBean.setState(1);
				roomList.add(dataBean);
			}
		}
		roomAdapter.notifyDataSetChanged();
	}

	private String getAttr() {
		// Builds JSON of the form {"tagID":"9","items":[{"attrID":id,"isselected":flag},...]}
		// covering every non-null tag, whether checked or not. It returns an empty string when
		// there are no tags.
		String str = "";
		if (typeList != null && typeList.size() > 0) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("tagID", "9");
			List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < typeList.size(); i++) {
				if (typeList.get(i) != null) {
					HashMap<String, String> type = new HashMap<String, String>();
					type.put("attrID", typeList.get(i).getId());
					type.put("isselected", typeList.get(i).getIsChecked());
					results.add(type);
				}
			}
			if (results != null && results.size() > 0) {
				hashMap.put("items", results);
				str = JSONObject.toJSONString(hashMap);
			}
		}
		return str;
	}

	private void submit() {
		try {
			// The radio codes, the text fields and the tag JSON are sent as plain fields. The "id"
			// field is added only in edit mode, so without it the request creates a room.
			RequestParams params = new RequestParams();
			params.put("houseID", houseId);
			if (!TextUtils.isEmpty(roomId)) {
				params.put("id", roomId);
			}
			params.put("title", roomName);
			params.put("price", etPrice.getText().toString().trim());
			params.put("area", etArea.getText().toString().trim());
			params.put("personNum", etLimit.getText().toString().trim());
			params.put("choice", mainBed);
			params.put("isrent", rentStatus);
			params.put("airCondition", air);
			params.put("tagAttrList", getAttr());
			if (roomList != null && roomList.size() > 0) {
				for (int i = 0; i < roomList.size(); i++) {
					// Only state-2 entries with a path are uploaded. Each part is named "img" plus
					// its roomList index, so names can skip numbers; for [server, local, tile]
					// only "img1" is sent.
					if (roomList.get(i) != null && 2 == roomList.get(i).getState()
							&& !TextUtils.isEmpty(roomList.get(i).getImage())) {
						params.put("img" + i, new File(roomList.get(i).getImage()),
								"image/jpg");
					}
				}
			}
			final AsyncHttpRequest client = new AsyncHttpRequest(this);
			// The progress dialog stays up until one of the two callbacks closes it.
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.ADD_ROOM, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							client.closeProgressDialog();
							try {
								// A response is first checked as an error body. Otherwise its
								// status selects success, no-data, or login-error handling, and
								// any parsing exception falls back to a server-error toast.
								if (HttpRequestResult.isError(response)) {
									HttpRequestResult.parseError(
											AddRoomActivity.this, response);
								} else if (HttpRequestResult.SUCCESS == HttpRequestResult
										.getStatus(response)) {
									AddRoomBean bean = JSON.parseObject(
											response, AddRoomBean.class);
									if (bean != null) {
										int code = bean.getStatus();
										if (HttpRequestResult.SUCCESS == code) {
											// The shared flag is set whenever a create or edit
											// succeeds.
											ConstantUtils.roomIsAlter = true;

											// After a new room is created, the form is reset for
											// the next room, named by the following letter (the
											// last letter is kept once reached). When editing, the
											// entered values and the name stay, and the room is
											// reloaded so its new photos are not sent again.
											if (TextUtils.isEmpty(roomId)) {
												roomNum = Math.min(roomNum + 1, num.length - 1);
												clearData();
												roomName = String
														.format(getString(R.string.room_name_f),
																num[roomNum]);
												tvLocalFloor
														.setText(String
																.format(getString(R.string.room_name_price_f),
																		num[roomNum]));
											} else {
												getRoomInfo();
											}
										}
										// The server message is shown whatever status the parsed
										// bean carries.
										CommonUtils.showToast(
												AddRoomActivity.this,
												bean.getMessage());
									} else {
										CommonUtils
												.showToast(
														AddRoomActivity.this,
														getString(R.string.server_error));
									}
								} else if (HttpRequestResult.NO_DATA == HttpRequestResult
										.getStatus(response)) {
									CommonUtils.showToast(AddRoomActivity.this,
											getString(R.string.no_data));
								} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
										.getStatus(response)) {
									// A login error clears stored preferences and switches to
									// LoginActivity.
									CommonUtils.showToast(AddRoomActivity.this,
											getString(R.string.login_error));
									CommonUtils
											.clearSharedPreferences(AddRoomActivity.this);
									CommonUtils.changeActivity(
											AddRoomActivity.this,
											LoginActivity.class);
								}
							} catch (Exception e) {
								CommonUtils.showToast(AddRoomActivity.this,
										getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							client.closeProgressDialog();
							HttpRequestResult.onError(AddRoomActivity.this,
									statusCode, responseString, throwable);
						}
					});
		} catch (Exception e) {
			// Reached when building the request throws, for example when a photo file cannot be
			// opened for the multipart upload.
			CommonUtils.showToast(this, getString(R.string.file_upload_error));
		}
	}

	private void clearData() {
		etPrice.setText("");
		etArea.setText("");
		etLimit.setText("");
		// Checking the default buttons also fires the change listener. The codes are still
		// assigned directly below, so they do not depend on that callback.
		rbMainRoom.setChecked(true);
		rbBedroom.setChecked(false);
		rbNoRent.setChecked(true);
		rbAlreayRent.setChecked(false);
		rbHave.setChecked(true);
		rbNoHave.setChecked(false);
		rbNoNo.setChecked(false);
		mainBed = "26";
		rentStatus = "0";
		air = "30";
		// The list is refilled in place rather than reassigned, because typeAdapter holds this
		// same instance.
		typeList.clear();
		typeList.addAll(SQLite.getHouseType(this, "9"));
		typeAdapter.notifyDataSetChanged();
		// Resets the photo grid to the add tile alone, as initValues does, and shrinks the grid
		// back to one row.
		roomList.clear();
		AddImageDataBean dataBean = new AddImageDataBean();
		dataBean.setId("-1");
		dataBean.setImage(String.valueOf(R.drawable.icon_add_image_house_comm_bg));
		dataBean.setState(1);
		roomList.add(dataBean);
		roomAdapter.notifyDataSetChanged();
		setGridViewHeight();
	}

	// 获取房间信息
	private void getRoomInfo() {
		// Requests the room by roomId. The response is handled like a submit response, and on
		// success the data goes to setRoomData.
		RequestParams params = new RequestParams();
		params.put("id", roomId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.GET_ROOM_INFO, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(AddRoomActivity.this,
										response);
							} else if (HttpRequestResult.SUCCESS == HttpRequestResult
									.getStatus(response)) {
								RoomDetailBean bean = JSON.parseObject(response,
										RoomDetailBean.class);
								if (bean != null) {
									int code = bean.getStatus();
									if (HttpRequestResult.SUCCESS == code) {
										setRoomData(bean.getData());
									} else {
										CommonUtils.showToast(AddRoomActivity.this,
												bean.getMessage());
									}
								} else {
									CommonUtils.showToast(AddRoomActivity.this,
											getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult
									.getStatus(response)) {
								CommonUtils.showToast(AddRoomActivity.this,
										getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
									.getStatus(response)) {
								CommonUtils.showToast(AddRoomActivity.this,
										getString(R.string.login_error));
								CommonUtils.clearSharedPreferences(AddRoomActivity.this);
								CommonUtils.changeActivity(AddRoomActivity.this,
										LoginActivity.class);
							}
						} catch (Exception e) {
							CommonUtils.showToast(AddRoomActivity.this,
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(AddRoomActivity.this, statusCode,
								responseString, throwable);
					}
				});
	}

	// 设置房间数据
	private void setRoomData(RoomDetailDataBean dataBean) {
		// Only non-empty fields overwrite the form, so values the server omits keep what is
		// already shown.
		if (dataBean != null) {
			if (!TextUtils.isEmpty(dataBean.getPrice())) {
				etPrice.setText(dataBean.getPrice());
			}
			if (!TextUtils.isEmpty(dataBean.getArea())) {
				etArea.setText(dataBean.getArea());
			}
			if (!TextUtils.isEmpty(dataBean.getPersonNum())) {
				etLimit.setText(dataBean.getPersonNum());
			}
			if (!TextUtils.isEmpty(dataBean.getChoice())) {
				// Checking the buttons lets the radio-group listener update mainBed, rentStatus
				// and air to match. Choice codes other than "26" and "27" leave the bed buttons as
				// they are.
				if ("26".equals(dataBean.getChoice())) {
					rbMainRoom.setChecked(true);
					rbBedroom.setChecked(false);
				} else if ("27".equals(dataBean.getChoice())) {
					rbMainRoom.setChecked(false);
					rbBedroom.setChecked(true);
				}
				etLimit.setText(dataBean.getPersonNum());
			}
			if (!TextUtils.isEmpty(dataBean.getIsrent())) {
				// Any non-empty isrent value other than "1" selects rbNoRent.
				if ("1".equals(dataBean.getIsrent())) {
					rbNoRent.setChecked(false);
					rbAlreayRent.setChecked(true);
				} else {
					rbNoRent.setChecked(true);
					rbAlreayRent.setChecked(false);
				}
			}
			if (!TextUtils.isEmpty(dataBean.getAirCondition())) {
				if ("30".equals(dataBean.getAirCondition())) {
					rbHave.setChecked(true);
					rbNoHave.setChecked(false);
					rbNoNo.setChecked(false);
				} else if ("31".equals(dataBean.getAirCondition())) {
					rbHave.setChecked(false);
					rbNoHave.setChecked(true);
					rbNoNo.setChecked(false);
				} else if ("32".equals(dataBean.getAirCondition())) {
					rbHave.setChecked(false);
					rbNoHave.setChecked(false);
					rbNoNo.setChecked(true);
				}
			}

			if (dataBean.getTagAttrList() != null) {
				// Tags are matched by id against the server items. A match sets isChecked to "1"
				// only when isselected is "1", otherwise to "0", and tags with no match keep their
				// current state.
				if (dataBean.getTagAttrList().getItems() != null
						&& typeList != null && typeList.size() > 0
						&& dataBean.getTagAttrList().getItems().size() > 0) {
					List<HouseDetailTagListItemDataBean> temp = dataBean
							.getTagAttrList().getItems();
					for (int i = 0; i < typeList.size(); i++) {
						for (int j = 0; j < temp.size(); j++) {
							if (typeList.get(i).getId().equals(temp.get(j).getAttrID())) {
								HouseCommTypeDataBean bean = typeList.get(i);
								if ("1".equals(temp.get(j).getIsselected())) {
									bean.setIsChecked("1");
								} else {
									bean.setIsChecked("0");
								}
								typeList.set(i, bean);
							}
						}
					}
					typeAdapter.notifyDataSetChanged();
				}
			}
			// The photo list is replaced only when the server returns at least one image. Entries
			// missing an id or a path are skipped, and kept images become state 3 with their
			// server id, which delPic later sends.
			if (dataBean.getImg() != null && dataBean.getImg().size() > 0) {
				roomList.clear();
				for (int i = 0; i < dataBean.getImg().size(); i++) {
					if (dataBean.getImg().get(i) != null
							&& !TextUtils.isEmpty(dataBean.getImg().get(i).getId())
							&& !TextUtils.isEmpty(dataBean.getImg().get(i).getPath())) {
						AddImageDataBean imageDataBean = new AddImageDataBean();
						imageDataBean.setId(dataBean.getImg().get(i).getId());
						imageDataBean.setImage(dataBean.getImg().get(i).getPath());
						imageDataBean.setState(3);
						roomList.add(imageDataBean);
					}
				}
				// The add tile is appended only while fewer than 10 images are shown, which keeps
				// the 10-entry limit.
				if (roomList.size() < 10) {
					AddImageDataBean imageDataBean = new AddImageDataBean();
					imageDataBean.setId("-1");
					imageDataBean.setImage(String.valueOf(R.drawable.icon_add_image_house_comm_bg));
					imageDataBean.setState(1);
					roomList.add(imageDataBean);
				}
				setGridViewHeight();
				roomAdapter.notifyDataSetChanged();
			}
		}
	}

	private void delPic(final int position) {
		RequestParams params = new RequestParams();
		// Sends the server id of the photo at the position captured when the delete popup was
		// opened.
		params.put("id", roomList.get(position).getId());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.DEL_PIC, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(AddRoomActivity.this, response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult
							.getStatus(response)) {
						StatusBean bean = JSON.parseObject(response, StatusBean.class);
						if (bean != null) {
							int code = bean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								// On success, the entry at that position is removed, the tile is
								// restored if missing, and the grid is resized. On failure, the
								// list is unchanged and the server message is shown.
								roomList.remove(position);
								addDefaultImage();
								setGridViewHeight();
							}
							CommonUtils.showToast(AddRoomActivity.this,
									bean.getMessage());
						} else {
							CommonUtils.showToast(AddRoomActivity.this,
									getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult
							.getStatus(response)) {
						CommonUtils.showToast(AddRoomActivity.this,
								getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
							.getStatus(response)) {
						CommonUtils.showToast(AddRoomActivity.this,
								getString(R.string.login_error));
						CommonUtils
								.clearSharedPreferences(AddRoomActivity.this);
						CommonUtils.changeActivity(AddRoomActivity.this,
								LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(AddRoomActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(AddRoomActivity.this, statusCode,
						responseString, throwable);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are forwarded to the current popup so its callback can deliver the image
		// path; there is nothing to forward until addPhoto has run.
		if (mPopupWindowView != null) {
			mPopupWindowView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/* 单选框改变监听 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked button of each group to the code string that submit sends as
			// "choice", "isrent" or "airCondition". Unknown ids leave the code unchanged.
			if (group == rgMainBed) {
				if (checkedId == R.id.rbMainRoom) {
					mainBed = "26";
				} else if (checkedId == R.id.rbBedroom) {
					mainBed = "27";
				}
			} else if (group == rgRentStatus) {
				if (checkedId == R.id.rbNoRent) {
					rentStatus = "0";
				} else if (checkedId == R.id.rbAlreayRent) {
					rentStatus = "1";
				}
			} else if (group == rgAir) {
				if (checkedId == R.id.rbHave) {
					air = "30";
				} else if (checkedId == R.id.rbNoHave) {
					air = "31";
				} else if (checkedId == R.id.rbNoNo) {
					air = "32";
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking here and ends it in onPause, so each visible period is reported as
		// one page view.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open photo preview, and only when no preview is showing does it
			// finish the activity.
			if (layoutViewPager.getVisibility() == View.VISIBLE) {
				layoutViewPager.setVisibility(View.GONE);
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
