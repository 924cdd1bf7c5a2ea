/*
 * Shows the rooms of one house and lets the user assign each room a rental platform, then send
 * those choices to the server. The house id, name and room count arrive in the launching intent;
 * the room list is fetched with a cookie-authenticated POST and refetched on resume when
 * ConstantUtils.roomIsAlter is set. Tapping a room's button in the list opens a full-screen popup
 * of platforms read from SQLite tag "11", with a "no rent" entry added in front. A pick updates
 * that room in memory and marks it selected, and Save posts only the marked rooms as JSON.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.adapter.HouseRoomAdapter;
import com.cydelor.monthrentboss.adapter.RentFlatformAdapter;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;
import com.cydelor.monthrentboss.bean.HouseRoomBean;
import com.cydelor.monthrentboss.bean.HouseRoomDataBean;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.OnListItemListener;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class HouseRoomActivity extends Activity {
	private final String mPageName = "HouseRoomActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvName = null;
	private ListView listView = null;
	private Button btnSave = null;
	private Button btnEdit = null;
	/**
	 * Backing list shared by reference with HouseRoomAdapter; getData replaces its contents in
	 * place so the adapter keeps seeing the same object.
	 */
	private List<HouseRoomDataBean> list = new ArrayList<HouseRoomDataBean>();
	private HouseRoomAdapter adapter = null;
	private View view = null;
	private PopupWindow pop = null;
	private LinearLayout layout = null;
	private LinearLayout layoutPopRentPlatformBg = null;
	private TextView tvPopRentPlatformCancel = null;
	private ListView listViewPopRentPlatform = null;
	/**
	 * Replaced by initPlatValues with the SQLite result, so it must be loaded before the adapters
	 * receive it.
	 */
	private List<HouseCommTypeDataBean> platList = new ArrayList<HouseCommTypeDataBean>();
	private RentFlatformAdapter platAdapter = null;
	/**
	 * Index in list of the room whose popup is open; the popup item handler writes the chosen
	 * platform into this room.
	 */
	private int mPosition = 0;
	private String houseId = "";
	/**
	 * Starts as the intent's value and is overwritten with the number of loaded rooms after each
	 * successful fetch; it is forwarded to AddHouseActivity.
	 */
	private String roomCount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_room);
		// 将当前Activity压入栈
		ComponentsManager.getComponentManager().pushComponent(this);
		// Must run before initViews and initPopView, because both adapters capture the platList
		// reference and initPlatValues assigns a new list.
		initPlatValues();
		initViews();
		initValues();
		initPopView();
	}

	// 初始化UI
	private void initViews() {
		layout = (LinearLayout) findViewById(R.id.layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_house));
		tvName = (TextView) findViewById(R.id.tvName);
		listView = (ListView) findViewById(R.id.listView);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		// The adapter's row callback reports a position; it is stored before showPop so the popup
		// knows which room to update.
		adapter = new HouseRoomAdapter(HouseRoomActivity.this, list, new OnListItemListener() {

			@Override
			public void handler(int position) {
				mPosition = position;
				showPop();
			}
		});
		adapter.setPlatForm(platList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(HouseRoomActivity.this, AddRoomActivity.class);
				intent.putExtra("houseId", houseId);
				intent.putExtra("roomId", list.get(arg2).getId());
				intent.putExtra("roomName", list.get(arg2).getTitle());
				startActivity(intent);
			}
		});

		// 添加事件监听
		btnLeft.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
		btnEdit.setOnClickListener(listener);
	}

	/**
	 * getData runs only when the intent carries a non-empty "id"; without it houseId stays "", the
	 * list stays empty and the Edit button does nothing.
	 */
	private void initValues() {
		Intent intent = getIntent();
		if (intent != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("houseName"))) {
				tvName.setText(intent.getStringExtra("houseName"));
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("roomCount"))) {
				roomCount = intent.getStringExtra("roomCount");
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
				houseId = intent.getStringExtra("id");
				getData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Another screen sets this global flag after changing rooms; it is cleared after the fetch
		// starts so each change triggers one reload.
		if (ConstantUtils.roomIsAlter) {
			// 重新获取数据
			getData();
			ConstantUtils.roomIsAlter = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * The popup view is inflated once and reused; showPop wraps it in a new PopupWindow each time.
	 */
	private void initPopView() {
		view = getLayoutInflater().inflate(R.layout.pop_rent_platform, null);
		layoutPopRentPlatformBg = (LinearLayout) view.findViewById(R.id.layoutPopRentPlatformBg);
		tvPopRentPlatformCancel = (TextView) view.findViewById(R.id.tvPopRentPlatformCancel);
		listViewPopRentPlatform = (ListView) view.findViewById(R.id.listViewPopRentPlatform);
		platAdapter = new RentFlatformAdapter(HouseRoomActivity.this, platList);
		listViewPopRentPlatform.setAdapter(platAdapter);
		listViewPopRentPlatform.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Closes first, so any tap on an item dismisses the popup even when the chosen
				// entry has an empty id or title and is ignored.
				closePop();
				HouseCommTypeDataBean platBean = platList.get(arg2);
				if (platBean != null && !TextUtils.isEmpty(platBean.getId()) && !TextUtils.isEmpty(platBean.getTitle())) {
					HouseRoomDataBean roomBean = list.get(mPosition);
					if (roomBean != null) {
						roomBean.setAttrID(platBean.getId());
						// Id "0" is the synthetic "no rent" entry from initPlatValues; choosing it
						// also clears the room's rent flag, while other platforms leave isrent
						// unchanged.
						if ("0".equals(platBean.getId())) {// 不出租
							roomBean.setIsrent("0");
						}
						// Marks the room so getAttr includes it in the save payload; unmarked
						// rooms are never sent.
						roomBean.setIsSelect(1);
						list.set(mPosition, roomBean);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 事件监听
		layoutPopRentPlatformBg.setOnClickListener(listener);
		tvPopRentPlatformCancel.setOnClickListener(listener);
	}

	private void closePop() {
		if (pop != null) {
			pop.dismiss();
		}
	}

	private void showPop() {
		// Dismisses any earlier window so two popups never stack over the same view.
		closePop();
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setOutsideTouchable(true);
		// Setting a background drawable, together with outside-touchable, lets touches outside and
		// the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	private void initPlatValues() {
		// Tag "11" selects the rental-platform entries; the same tag is written into the save
		// payload.
		platList = SQLite.getHouseType(HouseRoomActivity.this, "11");
		if (platList != null) {
			HouseCommTypeDataBean bean = new HouseCommTypeDataBean();
			bean.setId("0");
			bean.setTagID("0");
			bean.setTitle(getString(R.string.room_no_rent));
			// Inserted at index 0 so "no rent" is always the first popup row; skipped when the
			// query returns null.
			platList.add(0, bean);
		}
	}

	// 获取本人房间数据
	private void getData() {
		// 请求参数
		RequestParams params = new RequestParams();
		// Server call that lists the rooms of houseId, using the stored login cookie.
		params.put("houseID", houseId);
		final AsyncHttpRequest client = new AsyncHttpRequest(HouseRoomActivity.this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ROOM_LIST, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				client.closeProgressDialog();
				try {
					// Responses are checked in order: error payload, success, no data, login
					// expired. Any other status is silently ignored, and a parse exception shows
					// the server error toast.
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(HouseRoomActivity.this, response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						HouseRoomBean bean = JSON.parseObject(response, HouseRoomBean.class);
						if (bean != null) {
							int code = bean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								if (bean.getData() != null) {
									// 防止数据重复请求获取
									list.clear();
									// The clear before addAll keeps repeated fetches from doubling
									// rows, and any marks from unsaved picks are lost with the old
									// items.
									list.addAll(bean.getData());
									adapter.notifyDataSetChanged();
									// 将房间总数重新赋值
									roomCount = String.valueOf(list.size());
								}
							} else {
								// 弹出报错信息
								CommonUtils.showToast(HouseRoomActivity.this, bean.getMessage());
							}
						} else {
							CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.login_error));
						// 清空登录信息
						CommonUtils.clearSharedPreferences(HouseRoomActivity.this);
						// 返回至登录页
						CommonUtils.changeActivity(HouseRoomActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(HouseRoomActivity.this, statusCode, response, error);
			}
		});
	}

	/**
	 * Builds one entry per selected room, each holding a single-item tag list. A selected room
	 * with id "r7" and attrID "3" yields
	 * [{"roomID":"r7","tagAttrList":[{"tagID":"11","items":[{"attrID":"3","isselected":"1"}]}]}],
	 * with key order left to HashMap. Returns "" when no room is marked.
	 */
	private String getAttr() {
		String data = "";
		if (list != null && list.size() > 0) {
			List<HashMap<String, Object>> listOuter = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					if (1 == list.get(i).getIsSelect()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("attrID", list.get(i).getAttrID());
						map.put("isselected", "" + list.get(i).getIsSelect());
						List<HashMap<String, String>> listInner = new ArrayList<HashMap<String, String>>();
						listInner.add(map);

						HashMap<String, Object> mapInner = new HashMap<String, Object>();
						mapInner.put("items", listInner);
						mapInner.put("tagID", "11");
						List<HashMap<String, Object>> listMiddle = new ArrayList<HashMap<String, Object>>();
						listMiddle.add(mapInner);

						HashMap<String, Object> mapOuter = new HashMap<String, Object>();
						mapOuter.put("tagAttrList", listMiddle);
						mapOuter.put("roomID", list.get(i).getId());
						listOuter.add(mapOuter);
					}
				}
			}
			if (listOuter != null && listOuter.size() > 0) {
				data = JSONObject.toJSONString(listOuter);
			}
		}
		return data;
	}

	/**
	 * Nothing is sent when the list is empty or no room was changed through the popup, since
	 * getAttr then returns "".
	 */
	private void save() {
		String data = getAttr();
		if (list != null && list.size() > 0) {
			if (!TextUtils.isEmpty(data)) {
				RequestParams params = new RequestParams();
				params.put("data", data);
				final AsyncHttpRequest client = new AsyncHttpRequest(HouseRoomActivity.this);
				client.showProgressDialog();
				client.addCookie();
				client.post(HttpRequestAddress.ALTER_PLATFORM, params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(HouseRoomActivity.this, response);
							} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
								// On success only the server message is shown; rooms keep their
								// selected mark, so a second Save resends them.
								StatusBean bean = JSON.parseObject(response, StatusBean.class);
								if (bean != null) {
									// 弹出操作成功信息
									CommonUtils.showToast(HouseRoomActivity.this, bean.getMessage());
								} else {
									CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
								CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
								CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.login_error));
								// 清空登录信息
								CommonUtils.clearSharedPreferences(HouseRoomActivity.this);
								// 返回至登录页
								CommonUtils.changeActivity(HouseRoomActivity.this, LoginActivity.class);
							}
						} catch (Exception e) {
							CommonUtils.showToast(HouseRoomActivity.this, getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
						client.closeProgressDialog();
						HttpRequestResult.onError(HouseRoomActivity.this, statusCode, response, error);
					}
				});
			}
		}
	}

	/**
	 * One listener serves the popup background, its cancel text and the three title-bar buttons,
	 * dispatched by view id.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutPopRentPlatformBg:
				closePop();
				break;
			case R.id.tvPopRentPlatformCancel:
				closePop();
				break;
			case R.id.btnLeft:
				// 关闭页面
				finish();
				break;
			case R.id.btnEdit:
				// houseId is set only when the intent carried an id, so Edit is inert for a screen
				// opened without one.
				if (!TextUtils.isEmpty(houseId)) {
					Intent intent = new Intent(HouseRoomActivity.this, AddHouseActivity.class);
					intent.putExtra("houseId", houseId);
					intent.putExtra("roomCount", roomCount);
					startActivity(intent);
				}
				break;
			case R.id.btnSave:
				save();
				break;
			default:
				break;
			}
		}
	};
}
