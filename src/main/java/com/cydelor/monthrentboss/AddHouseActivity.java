/*
 * Runs the form screen that creates or edits one rental house and posts it to the server as a
 * multipart request. onCreate loads option lists from the local SQLite store, builds the views,
 * and when the launching intent carries a house id it fetches that house and fills the form
 * through setHouseDetail. Area and business area come back from two chooser activities through
 * onActivityResult. Every other result is forwarded to the photo picker popup, whose callback
 * compresses the chosen image and adds it to one of two photo grids. Each grid always ends in an
 * add tile until it is full. After a successful submit the returned id is kept, which lets the
 * same screen update the house and open the add-room screen.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.adapter.AddHouseImageAdapter;
import com.cydelor.monthrentboss.adapter.AddHouseTypeAdapter;
import com.cydelor.monthrentboss.adapter.AddImageViewPagerAdapter;
import com.cydelor.monthrentboss.adapter.RentFlatformAdapter;
import com.cydelor.monthrentboss.bean.AddHouseBean;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;
import com.cydelor.monthrentboss.bean.HouseDetailBean;
import com.cydelor.monthrentboss.bean.HouseDetailDataBean;
import com.cydelor.monthrentboss.bean.HouseDetailTagListItemDataBean;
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

public class AddHouseActivity extends Activity {

	/**
	 * Page name reported to the analytics agent in onResume and onPause, so page start and end
	 * events are paired under the same key.
	 */
	private final String mPageName = "AddHouseActivity";

	private Button btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;

	private RelativeLayout layoutArea = null;
	private TextView tvArea = null;
	private RelativeLayout layoutBusinessArea = null;
	private TextView tvBusinessArea = null;
	private EditText etBuildName = null;
	private EditText etHouseNumber = null;
	private EditText etLocalFloor = null;
	private EditText etTotalFloor = null;
	private EditText etArea = null;
	private LinearLayout layoutFitment = null;
	private LinearLayout layoutOrientation = null;
	private LinearLayout layoutRentWay = null;
	private LinearLayout layoutSex = null;
	private EditText etShareMoney = null;
	private GridView gridViewCommunal = null;
	private GridView gridViewHousePic = null;
	private GridView gridViewPappersPic = null;
	private LinearLayout layoutBottom = null;

	/**
	 * Selected option ids sent as decorate, orientation, renttype and sex. They start with these
	 * fixed defaults and are replaced by setTypeValues whenever addRentType highlights an item or
	 * the user taps one.
	 */
	private String fitment = "16";
	private String orientation = "18";
	private String rentWay = "22";
	private String sexRequire = "24";

	/**
	 * Request codes that onActivityResult uses to tell the area chooser from the business chooser;
	 * any other code is treated as a photo picker result.
	 */
	private final int AREA_CODE = 100;// 选择区域代号
	private final int BUSINESS_AREA_CODE = 200;// 选择商圈代号

	/**
	 * Location ids sent with the form. checkInput blocks submit while any of them is empty, and a
	 * new area selection clears businessId.
	 */
	private String cityId = "";
	private String areaId = "";
	private String businessId = "";

	private AddHouseTypeAdapter typeAdapter = null;
	/**
	 * Option lists read from SQLite in initValues. typeList feeds the facility grid and also holds
	 * each item's checked flag, which the grid click handler toggles and getAttr serialises.
	 */
	private List<HouseCommTypeDataBean> typeList = new ArrayList<HouseCommTypeDataBean>();
	private List<HouseCommTypeDataBean> fitmentList = new ArrayList<HouseCommTypeDataBean>();
	private List<HouseCommTypeDataBean> orientationList = new ArrayList<HouseCommTypeDataBean>();
	private List<HouseCommTypeDataBean> rentWayList = new ArrayList<HouseCommTypeDataBean>();
	private List<HouseCommTypeDataBean> sexList = new ArrayList<HouseCommTypeDataBean>();

	/**
	 * Photo kinds passed to the image adapter and used to choose the tile limit and height method.
	 * COMM allows up to 10 tiles and PAPERS up to 5. ROOM is not read in this class.
	 */
	public static final int COMM = 1;// 配套照片
	public static final int PAPERS = 2;// 房产证照片
	public static final int ROOM = 3;// 房间照片

	/**
	 * Empty while adding a new house. It is set from the intent or from a submit response; once it
	 * is set, submit sends it as id and the bottom row may open the add-room screen.
	 */
	private String houseId = "";
	private RelativeLayout layout = null;
	/**
	 * The most recent photo picker popup. It is kept so onActivityResult can hand it the camera or
	 * gallery result.
	 */
	private PopupWindowView mPopupWindowView = null;

	private LinearLayout layoutViewPager = null;
	private ViewPager viewPager = null;
	/**
	 * Images shown in the full-screen pager. deletePhoto rebuilds this list from the tapped grid,
	 * leaving out add tiles.
	 */
	private List<AddImageDataBean> viewPagerList = new ArrayList<AddImageDataBean>();
	private AddImageViewPagerAdapter viewPagerAdapter = null;

	/**
	 * Photo tiles for the two grids. Each entry has a state: 1 is the add tile (id "-1"), 2 is a
	 * local compressed file (id "-2"), and 3 is an image already on the server. When present, the
	 * add tile is always the last entry.
	 */
	private List<AddImageDataBean> commList = new ArrayList<AddImageDataBean>();
	private AddHouseImageAdapter commAdapter = null;
	private List<AddImageDataBean> houseList = new ArrayList<AddImageDataBean>();
	private AddHouseImageAdapter houseAdapter = null;

	private RelativeLayout layoutHouseSize = null;
	private TextView tvHouseSize = null;
	/**
	 * Id of the chosen house size from platList; it stays empty until the popup list or
	 * setHouseDetail sets it, and checkInput requires it.
	 */
	private String houseSize = "";

	/**
	 * Room count read from the intent extra "roomCount" and passed on unchanged to the add-room
	 * screen.
	 */
	private int roomNum = 0;

	private View view = null;
	/**
	 * Popup for choosing a house size. The content view is inflated once in initPopView and reused
	 * each time showPop builds a new window.
	 */
	private PopupWindow pop = null;
	private LinearLayout layoutPopRentPlatformBg = null;
	private TextView tvPopRentPlatformCancel = null;
	private TextView tvPopRentPlatformTitle = null;
	private ListView listViewPopRentPlatform = null;
	private List<HouseCommTypeDataBean> platList = new ArrayList<HouseCommTypeDataBean>();
	private RentFlatformAdapter platAdapter = null;

	// 租房信息类型标记
	private String type_fitment = "fitment";
	private String type_orientation = "orientation";
	private String type_rentWay = "rentWay";
	private String type_sex = "sex";

	/**
	 * Display names looked up from SQLite in setHouseDetail to rebuild the area label when an
	 * existing house is loaded.
	 */
	private String cityName = "";
	private String areaName = "";
	private String businessName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_house);
		ComponentsManager.getComponentManager().pushComponent(this);

		// Order matters here. initValues fills the option lists and starts the add tiles before
		// initViews, addType and the photo grids hand those same list objects to their adapters.
		// If the lists were filled afterwards, the adapters and the grid heights would see empty
		// lists.
		initValues();
		initViews();
		initPopView();
		addType();
		addHouseComm();
		addHousePapers();
	}

	// 初始化控件
	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.add_house));
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(getString(R.string.release));
		layoutArea = (RelativeLayout) findViewById(R.id.layoutArea);
		tvArea = (TextView) findViewById(R.id.tvArea);
		layoutBusinessArea = (RelativeLayout) findViewById(R.id.layoutBusinessArea);
		tvBusinessArea = (TextView) findViewById(R.id.tvBusinessArea);
		etBuildName = (EditText) findViewById(R.id.etBuildName);
		etHouseNumber = (EditText) findViewById(R.id.etHouseNumber);
		etLocalFloor = (EditText) findViewById(R.id.etLocalFloor);
		etTotalFloor = (EditText) findViewById(R.id.etTotalFloor);
		etArea = (EditText) findViewById(R.id.etArea);
		layoutFitment = (LinearLayout) findViewById(R.id.layoutFitment);
		layoutOrientation = (LinearLayout) findViewById(R.id.layoutOrientation);
		layoutRentWay = (LinearLayout) findViewById(R.id.layoutRentWay);
		layoutSex = (LinearLayout) findViewById(R.id.layoutSex);
		etShareMoney = (EditText) findViewById(R.id.etShareMoney);
		gridViewCommunal = (GridView) findViewById(R.id.gridViewCommunal);
		gridViewHousePic = (GridView) findViewById(R.id.gridViewHousePic);
		gridViewPappersPic = (GridView) findViewById(R.id.gridViewPappersPic);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		layoutHouseSize = (RelativeLayout) findViewById(R.id.layoutHouseSize);
		tvHouseSize = (TextView) findViewById(R.id.tvHouseSize);

		layoutViewPager = (LinearLayout) findViewById(R.id.layoutViewPager);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The pager adapter is created before any image is viewed, so the pager holds an empty
		// list until deletePhoto fills viewPagerList.
		setViewPager();

		addRentType(layoutFitment, fitmentList, fitment, type_fitment);
		addRentType(layoutOrientation, orientationList, orientation,
				type_orientation);
		addRentType(layoutRentWay, rentWayList, rentWay, type_rentWay);
		addRentType(layoutSex, sexList, sexRequire, type_sex);

		btnLeft.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);
		layoutArea.setOnClickListener(listener);
		layoutBusinessArea.setOnClickListener(listener);
		layoutBottom.setOnClickListener(listener);
		layoutHouseSize.setOnClickListener(listener);
	}

	// 添加类型
	private void addRentType(final LinearLayout linearLayout,
			final List<HouseCommTypeDataBean> rentList, String id,
			final String type) {
		if (linearLayout == null || rentList == null || rentList.size() <= 0
				|| "0".equals(id)) {
			return;
		}
		linearLayout.removeAllViews();
		for (int i = 0; i < rentList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.house_type_item,
					null);
			TextView tvChoose = (TextView) view.findViewById(R.id.tvChoose);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText(rentList.get(i).getTitle());
			if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
				if (id.equals(rentList.get(i).getId())) {
					tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_s);
					setTypeValues(rentList, i, type);
				} else {
					tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_n);
				}
			} else {
				if (i == 0) {
					tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_s);
					setTypeValues(rentList, i, type);
				} else {
					tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_n);
				}
			}
			// The tag stores position and type as "index#type", for example "2#orientation". The
			// shared click handler reads the tag to learn which item was tapped and which field to
			// update.
			view.setTag(i + "#" + type);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();
					if (TextUtils.isEmpty(tag) || !tag.contains("#")) {
						return;
					}
					String[] array = tag.split("#");
					if (array == null || array.length <= 0) {
						return;
					}
					int position = Integer.valueOf(array[0]);
					String str_type = array[1];
					// Walks every child of the row and toggles its marker, so exactly one item is
					// highlighted. This relies on the row's children being the items added here,
					// in list order.
					for (int j = 0; j < rentList.size(); j++) {
						TextView itemChoose = (TextView) ((LinearLayout) linearLayout
								.getChildAt(j)).findViewById(R.id.tvChoose);
						if (position == j) {
							itemChoose
									.setBackgroundResource(R.drawable.icon_my_customer_choose_s);
							setTypeValues(rentList, j, str_type);
						} else {
							itemChoose
									.setBackgroundResource(R.drawable.icon_my_customer_choose_n);
						}
					}
				}
			});
			linearLayout.addView(view);
		}
	}

	// 设置需要的ID
	private void setTypeValues(List<HouseCommTypeDataBean> rentList, int j,
			String str_type) {
		if (str_type.equals(type_fitment)) {
			fitment = rentList.get(j).getId();
		} else if (str_type.equals(type_orientation)) {
			orientation = rentList.get(j).getId();
		} else if (str_type.equals(type_rentWay)) {
			rentWay = rentList.get(j).getId();
		} else if (str_type.equals(type_sex)) {
			sexRequire = rentList.get(j).getId();
		}
	}

	/**
	 * Creates a new adapter over viewPagerList each time it is called, so a rebuilt list is shown
	 * from scratch. A tap on a page hides the pager again.
	 */
	private void setViewPager() {
		viewPagerAdapter = new AddImageViewPagerAdapter(this, viewPagerList,
				new OnListItemListener() {
					@Override
					public void handler(int position) {
						layoutViewPager.setVisibility(View.GONE);
					}
				});
		viewPager.setAdapter(viewPagerAdapter);
		viewPagerAdapter.notifyDataSetChanged();
	}

	// 初始化PopView,需求大小
	private void initPopView() {
		view = getLayoutInflater().inflate(R.layout.pop_rent_platform, null);
		layoutPopRentPlatformBg = (LinearLayout) view
				.findViewById(R.id.layoutPopRentPlatformBg);
		tvPopRentPlatformCancel = (TextView) view
				.findViewById(R.id.tvPopRentPlatformCancel);
		tvPopRentPlatformTitle = (TextView) view
				.findViewById(R.id.tvPopRentPlatformTitle);
		tvPopRentPlatformTitle.setText(getString(R.string.please_house_size));
		listViewPopRentPlatform = (ListView) view
				.findViewById(R.id.listViewPopRentPlatform);
		platAdapter = new RentFlatformAdapter(this, platList);
		listViewPopRentPlatform.setAdapter(platAdapter);
		listViewPopRentPlatform
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						closePop();
						tvHouseSize.setText(platList.get(position).getTitle());
						houseSize = platList.get(position).getId();
					}
				});
		layoutPopRentPlatformBg.setOnClickListener(listener);
		tvPopRentPlatformCancel.setOnClickListener(listener);
	}

	// 隐藏pop
	private void closePop() {
		if (pop != null) {
			pop.dismiss();
		}
	}

	// 显示pop
	private void showPop() {
		closePop();
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	// gridview添加类型
	private void addType() {
		typeAdapter = new AddHouseTypeAdapter(this, typeList);
		gridViewCommunal.setAdapter(typeAdapter);
		gridViewCommunal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				HouseCommTypeDataBean bean = typeList.get(position);
				if (bean == null || TextUtils.isEmpty(bean.getIsChecked())) {
					return;
				}
				if ("1".equals(bean.getIsChecked())) {
					bean.setIsChecked("0");
				} else {
					bean.setIsChecked("1");
				}
				typeList.set(position, bean);
				typeAdapter.notifyDataSetChanged();
			}
		});
		if (typeList != null && typeList.size() > 0) {
			int count = (int) Math.ceil(typeList.size() / 4.0);
			if (count > 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridViewCommunal
						.getLayoutParams();
				params.height = CommonUtils.dip2px(this, 40) * count;
				gridViewCommunal.setLayoutParams(params);
			}
		}
	}

	// 添加配套照片
	private void addHouseComm() {
		commAdapter = new AddHouseImageAdapter(this, commList, COMM);
		gridViewHousePic.setAdapter(commAdapter);
		setHouseCommHeight();
		gridViewHousePic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (1 == commList.get(position).getState()) {
					addPhoto(commList, commAdapter, COMM);
				} else {
					deletePhoto(commList, position, commAdapter, COMM);
				}
			}
		});
	}

	// 设置配套照片的高度
	private void setHouseCommHeight() {
		if (commList != null && commList.size() > 0) {
			int count = (int) Math.ceil(commList.size() / 3.0);
			if (count >= 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridViewHousePic
						.getLayoutParams();
				params.height = CommonUtils.dip2px(this, 125) * count;
				gridViewHousePic.setLayoutParams(params);
			}
		}
	}

	// 添加房产证照片
	private void addHousePapers() {
		houseAdapter = new AddHouseImageAdapter(this, houseList, PAPERS);
		gridViewPappersPic.setAdapter(houseAdapter);
		setHousePapersHeight();
		gridViewPappersPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (1 == houseList.get(position).getState()) {
					addPhoto(houseList, houseAdapter, PAPERS);
				} else {
					deletePhoto(houseList, position, houseAdapter, PAPERS);
				}
			}
		});
	}

	// 设置房产证照片的高度
	private void setHousePapersHeight() {
		if (houseList != null && houseList.size() > 0) {
			int count = (int) Math.ceil(houseList.size() / 3.0);
			if (count >= 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridViewPappersPic
						.getLayoutParams();
				params.height = CommonUtils.dip2px(this, 125) * count;
				gridViewPappersPic.setLayoutParams(params);
			}
		}
	}

	// 检查用户输入的信息
	private void checkInput() {
		if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(areaId)) {
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_choose_area));
			return;
		}
		if (TextUtils.isEmpty(businessId)) {// 商圈ID
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_choose_business));
			return;
		}
		if (TextUtils.isEmpty(etBuildName.getText().toString().trim())) {// 小区名称
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_build_name));
			return;
		}
		if (TextUtils.isEmpty(etHouseNumber.getText().toString().trim())) {// 楼栋号
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_house_number));
			return;
		}
		if (TextUtils.isEmpty(etLocalFloor.getText().toString().trim())) {// 楼层
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_local_floor));
			return;
		}
		if (TextUtils.isEmpty(etTotalFloor.getText().toString().trim())) {// 总楼层
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_total_floor));
			return;
		}
		if (TextUtils.isEmpty(etArea.getText().toString().trim())) {// 面积
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_house_area));
			return;
		}
		if (TextUtils.isEmpty(houseSize)) {// 户型
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_house_size));
			return;
		}
		if (TextUtils.isEmpty(etShareMoney.getText().toString().trim())) {// 分摊费用
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.please_input_share_money));
			return;
		}
		if (commList == null || commList.size() < 3) {// 配套图片
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.house_comm_image));
			return;
		}
		if (houseList == null || houseList.size() < 3) {// 房产证图片
			CommonUtils.showToast(AddHouseActivity.this,
					getString(R.string.house_papers_image));
			return;
		}
		submit();
	}

	/**
	 * Shared click handler for the title bar, the choosers, the house size popup and the add-room
	 * row. It hides the keyboard first on every click.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.hiddenKeyBoard(AddHouseActivity.this);
			switch (v.getId()) {
			case R.id.btnLeft:
				AddHouseActivity.this.finish();
				break;
			case R.id.btnRight:
				checkInput();
				break;
			case R.id.layoutArea:// 选择地区
				Intent intent = new Intent(AddHouseActivity.this,
						ChooseCityActivity.class);
				intent.putExtra("type", ConstantUtils.AREA);
				startActivityForResult(intent, AREA_CODE);
				break;
			case R.id.layoutBusinessArea:// 商圈
				// The business chooser needs a district id to list from, so it cannot open until
				// an area has been chosen.
				if (TextUtils.isEmpty(areaId)) {
					CommonUtils.showToast(AddHouseActivity.this,
							getString(R.string.please_choose_city));
					return;
				}
				Intent businessIntent = new Intent(AddHouseActivity.this,
						ChooseBusinessActivity.class);
				businessIntent.putExtra("id", areaId);
				startActivityForResult(businessIntent, BUSINESS_AREA_CODE);
				break;
			case R.id.layoutHouseSize:
				showPop();
				break;
			case R.id.layoutPopRentPlatformBg:
				closePop();
				break;
			case R.id.tvPopRentPlatformCancel:
				closePop();
				break;
			case R.id.layoutBottom:
				// Rooms can only be added to a house that has a server id: one passed in when
				// editing, or one returned by a successful submit.
				if (TextUtils.isEmpty(houseId)) {
					CommonUtils.showToast(AddHouseActivity.this,
							getString(R.string.please_add_house));
					return;
				}
				Intent roomIntent = new Intent(AddHouseActivity.this,
						AddRoomActivity.class);
				roomIntent.putExtra("houseId", houseId);
				roomIntent.putExtra("roomNum", roomNum);
				startActivity(roomIntent);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AREA_CODE && data != null) {
			if (!TextUtils.isEmpty(data.getStringExtra("cityId"))
					&& !TextUtils.isEmpty(data.getStringExtra("areaId"))) {
				cityId = data.getStringExtra("cityId");
				areaId = data.getStringExtra("areaId");
			}
			if (!TextUtils.isEmpty(data.getStringExtra("cityName"))
					&& !TextUtils.isEmpty(data.getStringExtra("areaName"))) {
				tvArea.setText(data.getStringExtra("cityName") + "-"
						+ data.getStringExtra("areaName"));
				// 清除商圈信息
				businessId = "";
				tvBusinessArea.setText("");
			}
		} else if (requestCode == BUSINESS_AREA_CODE && data != null) {
			if (!TextUtils.isEmpty(data.getStringExtra("businessId"))) {
				businessId = data.getStringExtra("businessId");
			}
			if (!TextUtils.isEmpty(data.getStringExtra("businessName"))) {
				tvBusinessArea.setText(data.getStringExtra("businessName"));
			}
		} else {
			// Any other request code is taken to be a camera or gallery result. It goes to the
			// picker popup created by the last addPhoto call, or is dropped if no picker has been
			// opened yet.
			if (mPopupWindowView != null) {
				mPopupWindowView.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// 获取类型数据及传入参数
	private void initValues() {
		fitmentList = SQLite.getHouseType(this, "1");
		orientationList = SQLite.getHouseType(this, "2");
		rentWayList = SQLite.getHouseType(this, "3");
		sexList = SQLite.getHouseType(this, "4");
		typeList = SQLite.getHouseType(this, "5");
		platList = SQLite.getHouseType(this, "10");
		Intent intent = getIntent();
		if (intent != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("roomCount"))) {// 房间数量
				roomNum = Integer.valueOf(intent.getStringExtra("roomCount"));
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("houseId"))) {
				houseId = intent.getStringExtra("houseId");
				getHouseInfo();
			}
		}
		AddImageDataBean bean = new AddImageDataBean();
		bean.setId("-1");
		bean.setImage(String.valueOf(R.drawable.icon_add_image_house_comm_bg));
		bean.setState(1);
		commList.add(bean);

		AddImageDataBean bean1 = new AddImageDataBean();
		bean1.setId("-1");
		bean1.setImage(String.valueOf(R.drawable.icon_add_image_house_bg));
		bean1.setState(1);
		houseList.add(bean1);
	}

	// 发布
	private void submit() {
		try {
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(houseId)) {// 编辑时的ID
				params.put("id", houseId);
			}
			params.put("cityID", cityId);
			params.put("districtID", areaId);
			params.put("areaID", businessId);
			params.put("blockName", etBuildName.getText().toString().trim());
			params.put("houseNum", etHouseNumber.getText().toString().trim());
			params.put("floorNum", etLocalFloor.getText().toString().trim());
			params.put("floorTotalNum", etTotalFloor.getText().toString()
					.trim());
			params.put("area", etArea.getText().toString().trim());
			params.put("tagAttrList", getAttr());
			params.put("sharePrice", etShareMoney.getText().toString().trim());
			params.put("decorate", fitment);
			params.put("orientation", orientation);
			params.put("renttype", rentWay);
			params.put("sex", sexRequire);
			params.put("room", houseSize);
			if (commList != null && commList.size() > 0) {
				for (int i = 0; i < commList.size(); i++) {
					if (commList.get(i) != null
							&& 2 == commList.get(i).getState()
							&& !TextUtils.isEmpty(commList.get(i).getImage())) {
						params.put("img" + i,
								new File(commList.get(i).getImage()),
								"image/jpg");
					}
				}
			}
			if (houseList != null && houseList.size() > 0) {
				for (int i = 0; i < houseList.size(); i++) {
					if (houseList.get(i) != null
							&& 2 == houseList.get(i).getState()
							&& !TextUtils.isEmpty(houseList.get(i).getImage())) {
						params.put("identifypic" + i,
								new File(houseList.get(i).getImage()),
								"image/jpg");
					}
				}
			}
			final AsyncHttpRequest client = new AsyncHttpRequest(this);
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.ADD_HOUSE,
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							client.closeProgressDialog();
							try {
								// Each response is classified in turn: an error payload, success,
								// no data, or expired login. An expired login clears saved
								// preferences and switches to the login screen. A parse failure of
								// any kind falls into the catch and shows a generic server error.
								if (HttpRequestResult.isError(response)) {// 错误返回值，自行处理返回码
									HttpRequestResult.parseError(
											AddHouseActivity.this, response);
								} else if (HttpRequestResult.SUCCESS == HttpRequestResult
										.getStatus(response)) {// 成功返回获取数据
									AddHouseBean bean = JSON
											.parseObject(response,
													AddHouseBean.class);
									if (bean != null) {
										int code = bean.getStatus();
										if (HttpRequestResult.SUCCESS == code
												&& bean.getData() != null
												&& !TextUtils.isEmpty(bean
														.getData().getId())) {
											// The returned id is kept, so a later submit updates
											// this house instead of creating another, and the
											// add-room row becomes usable. The form is reloaded, so
											// the photos just sent show as the server's and are not
											// sent again.
											houseId = bean.getData().getId();
											getHouseInfo();
										}
										// The server message is shown for every parsed response,
										// whether or not it carried an id.
										CommonUtils.showToast(
												AddHouseActivity.this,
												bean.getMessage());
									} else {
										CommonUtils
												.showToast(
														AddHouseActivity.this,
														getString(R.string.server_error));
									}
								} else if (HttpRequestResult.NO_DATA == HttpRequestResult
										.getStatus(response)) {// 没有返回数据
									CommonUtils.showToast(
											AddHouseActivity.this,
											getString(R.string.no_data));
								} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
										.getStatus(response)) {// 登录失效
									CommonUtils.showToast(
											AddHouseActivity.this,
											getString(R.string.login_error));
									CommonUtils.clearSharedPreferences(AddHouseActivity.this);
									CommonUtils.changeActivity(
											AddHouseActivity.this,
											LoginActivity.class);
								}
							} catch (Exception e) {
								CommonUtils.showToast(AddHouseActivity.this,
										getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							client.closeProgressDialog();
							HttpRequestResult.onError(AddHouseActivity.this,
									statusCode, response, error);
						}
					});
		} catch (Exception e) {
			CommonUtils.showToast(this, getString(R.string.file_upload_error));
		}
	}

	// 获取配套信息
	private String getAttr() {
		String result = "";
		if (typeList == null || typeList.size() <= 0) {
			return result;
		}
		HashMap<String, Object> outer = new HashMap<String, Object>();
		outer.put("tagID", "5");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < typeList.size(); i++) {
			if (typeList.get(i) != null) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("attrID", typeList.get(i).getId());
				map.put("isselected", typeList.get(i).getIsChecked());
				list.add(map);
			}
		}
		if (list != null && list.size() > 0) {
			outer.put("items", list);
			result = JSONObject.toJSONString(outer);
		}
		return result;
	}

	// 添加图片
	private void addPhoto(final List<AddImageDataBean> list,
			final AddHouseImageAdapter adapter, final int type) {
		mPopupWindowView = new PopupWindowView(this, layout, false,
				new PopupWindowView.FetchImageCallback() {
					@Override
					public void handleResult(final String imgpath) {
						if (!TextUtils.isEmpty(imgpath)) {
							List<String> imgList = new ArrayList<String>();
							imgList.add(imgpath);
							new CompressImage(AddHouseActivity.this, imgList,
									true, new CompressImage.CompressImageListener() {
										@Override
										public void hanlder(List<String> imgPath) {
											if (imgPath != null
													&& imgPath.size() > 0) {
												String imgUrl = imgPath.get(0);
												if (!TextUtils.isEmpty(imgUrl)) {
													AddImageDataBean bean = new AddImageDataBean();
													bean.setId("-2");
													bean.setImage(imgUrl);
													bean.setState(2);
													if (COMM == type) {
														// With only the add tile present, the photo goes in
														// front of it: [add] becomes [photo, add].
														if (1 == list.size()) {
															list.add(0, bean);
														} else if (10 == list
																.size()) {
															list.set(
																	list.size() - 1,
																	bean);
														} else {
															addImageDefault(
																	list,
																	adapter,
																	bean, type);
														}
														setHouseCommHeight();
													} else if (PAPERS == type) {
														if (1 == list.size()) {
															list.add(0, bean);
														} else if (5 == list
																.size()) {
															list.set(
																	list.size() - 1,
																	bean);
														} else {
															addImageDefault(
																	list,
																	adapter,
																	bean, type);
														}
														setHousePapersHeight();
													}
													adapter.notifyDataSetChanged();
												}
											}
										}
									}).execute();
						}
					}
				});
	}

	/**
	 * Puts the new photo in the add tile's slot and appends a fresh add tile of the right kind, so
	 * the tile stays last. For example, [a, b, add] becomes [a, b, photo, add]. Lists shorter than
	 * 2 are left alone, but the adapter is refreshed either way.
	 */
	private void addImageDefault(List<AddImageDataBean> list,
			AddHouseImageAdapter adapter, AddImageDataBean bean, int type) {
		if (list != null && list.size() >= 2 && bean != null) {
			list.set(list.size() - 1, bean);
			AddImageDataBean data = new AddImageDataBean();
			data.setId("-1");
			if (COMM == type) {
				data.setImage(String
						.valueOf(R.drawable.icon_add_image_house_comm_bg));
			} else if (PAPERS == type) {
				data.setImage(String
						.valueOf(R.drawable.icon_add_image_house_bg));
			}
			data.setState(1);
			list.add(data);
		}
		adapter.notifyDataSetChanged();
	}

	// 删除图片
	private void deletePhoto(final List<AddImageDataBean> list,
			final int position, final AddHouseImageAdapter adapter, final int type) {
		new PopupWindowViewDelete(this, layout,
				new PopupWindowViewDelete.OnPopupWindowViewDeleteListener() {
					@Override
					public void handler(int state) {
						if (PopupWindowViewDelete.REVIEW == state) {// 查看大图
							if (list != null && list.size() > 0) {
								if (viewPagerList != null) {
									viewPagerList.clear();
								}
								for (int i = 0; i < list.size(); i++) {
									AddImageDataBean bean = list.get(i);
									if (bean != null && 1 != bean.getState()) {
										viewPagerList.add(bean);
									}
								}
								if (viewPagerList != null
										&& viewPagerList.size() > 0) {
									layoutViewPager.setVisibility(View.VISIBLE);
									setViewPager();
								}
								return;
							}
						} else if (PopupWindowViewDelete.DELETE == state) {// 删除
							if (2 == list.get(position).getState()) {
								list.remove(position);
								addDefaultImage(list, adapter, type);
							} else {
								delPic(list, position, type, adapter);
							}
							if (COMM == type) {
								setHouseCommHeight();
							} else if (PAPERS == type) {
								setHousePapersHeight();
							}
						}
					}
				});
	}

	/**
	 * Appends an add tile only when the list has none, which restores it after a full list loses a
	 * photo. The adapter is refreshed in every case.
	 */
	private void addDefaultImage(List<AddImageDataBean> list,
			AddHouseImageAdapter adapter, int type) {
		if (list != null) {
			boolean hasDefaultImage = false;
			for (int i = 0; i < list.size(); i++) {
				if (1 == list.get(i).getState()) {
					hasDefaultImage = true;
					break;
				}
			}
			if (!hasDefaultImage) {// 不包含默认的图片
				AddImageDataBean bean = new AddImageDataBean();
				bean.setId("-1");
				if (COMM == type) {
					bean.setImage(String
							.valueOf(R.drawable.icon_add_image_house_comm_bg));
				} else if (PAPERS == type) {
					bean.setImage(String
							.valueOf(R.drawable.icon_add_image_house_bg));
				}
				bean.setState(1);
				list.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts houseId to fetch the house detail and passes the data to setHouseDetail on success. It
	 * handles errors, missing data and an expired login in the same way as submit.
	 */
	private void getHouseInfo() {
		RequestParams params = new RequestParams();
		params.put("id", houseId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.GET_HOUSE_INFO,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(response)) {// 错误返回值，自行处理返回码
								HttpRequestResult.parseError(
										AddHouseActivity.this, response);
							} else if (HttpRequestResult.SUCCESS == HttpRequestResult
									.getStatus(response)) {// 成功返回获取数据
								HouseDetailBean bean = JSON.parseObject(
										response, HouseDetailBean.class);
								if (bean != null) {
									int code = bean.getStatus();
									if (HttpRequestResult.SUCCESS == code) {
										setHouseDetail(bean.getData());
									} else {
										CommonUtils.showToast(
												AddHouseActivity.this,
												bean.getMessage());
									}
								} else {
									CommonUtils.showToast(
											AddHouseActivity.this,
											getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult
									.getStatus(response)) {// 没有返回数据
								CommonUtils.showToast(AddHouseActivity.this,
										getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
									.getStatus(response)) {// 登录失效
								CommonUtils.showToast(AddHouseActivity.this,
										getString(R.string.login_error));
								CommonUtils.clearSharedPreferences(AddHouseActivity.this);
								CommonUtils.changeActivity(
										AddHouseActivity.this,
										LoginActivity.class);
							}
						} catch (Exception e) {
							CommonUtils.showToast(AddHouseActivity.this,
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						client.closeProgressDialog();
						HttpRequestResult.onError(AddHouseActivity.this,
								statusCode, response, error);
					}
				});
	}

	/**
	 * Fills the form from server data, copying only the non-empty fields. The area label is
	 * written even when no ids came back, which shows just "-". Radio rows are rebuilt with the
	 * server's ids, and the house size is set only if its id is found in platList. Facility flags
	 * are copied by matching attrID, so unmatched items keep their flags.
	 */
	private void setHouseDetail(HouseDetailDataBean dataBean) {
		if (dataBean == null) {
			return;
		}
		if (!TextUtils.isEmpty(dataBean.getCityID())) {// 城市代码id
			cityId = dataBean.getCityID();
			cityName = SQLite.getCityName(this, cityId);
		}
		if (!TextUtils.isEmpty(dataBean.getDistrictID())) {// 地区代码id
			areaId = dataBean.getDistrictID();
			areaName = SQLite.getCityName(this, areaId);
		}
		tvArea.setText(cityName + "-" + areaName);
		if (!TextUtils.isEmpty(dataBean.getAreaID())) {// 商圈代码id
			businessId = dataBean.getAreaID();
			businessName = SQLite.getBusinessName(this, businessId);
			tvBusinessArea.setText(businessName);
		}
		if (!TextUtils.isEmpty(dataBean.getBlockName())) {// 小区
			etBuildName.setText(dataBean.getBlockName());
		}
		if (!TextUtils.isEmpty(dataBean.getHouseNum())) {// 楼栋号
			etHouseNumber.setText(dataBean.getHouseNum());
		}
		if (!TextUtils.isEmpty(dataBean.getFloorNum())) {// 楼层
			etLocalFloor.setText(dataBean.getFloorNum());
		}
		if (!TextUtils.isEmpty(dataBean.getFloorTotalNum())) {// 总楼层
			etTotalFloor.setText(dataBean.getFloorTotalNum());
		}
		if (!TextUtils.isEmpty(dataBean.getArea())) {// 面积
			etArea.setText(dataBean.getArea());
		}
		if (!TextUtils.isEmpty(dataBean.getSharePrice())) {// 分摊费用
			etShareMoney.setText(dataBean.getSharePrice());
		}
		if (!TextUtils.isEmpty(dataBean.getDecorate())) {// 装修
			addRentType(layoutFitment, fitmentList, dataBean.getDecorate(),
					type_fitment);
		}
		if (!TextUtils.isEmpty(dataBean.getOrientation())) {// 房屋朝向
			addRentType(layoutOrientation, orientationList,
					dataBean.getOrientation(), type_orientation);
		}
		if (!TextUtils.isEmpty(dataBean.getRenttype())) {// 出租方式
			addRentType(layoutRentWay, rentWayList, dataBean.getRenttype(),
					type_rentWay);
		}
		if (!TextUtils.isEmpty(dataBean.getSex())) {// 性别要求
			addRentType(layoutSex, sexList, dataBean.getSex(), type_sex);
		}
		if (!TextUtils.isEmpty(dataBean.getRoom()) && platList != null && platList.size() > 0) {
			for(int i = 0; i < platList.size(); i ++){
				if (dataBean.getRoom().equals(platList.get(i).getId())) {
					tvHouseSize.setText(platList.get(i).getTitle());
					houseSize = dataBean.getRoom();
					break;
				}
			}
		}
		if (dataBean.getTagAttrList() != null
				&& dataBean.getTagAttrList().getItems() != null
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
		// Server photos replace both lists only when the response has images; otherwise the local
		// lists are kept. Photo types "1" and "2" go to the facility and certificate lists, and
		// other types are skipped. An add tile is appended while a list is below its cap of 10 or
		// 5. The photo order follows the server's order.
		if (dataBean.getImg() != null && dataBean.getImg().size() > 0) {
			commList.clear();
			houseList.clear();
			for (int i = 0; i < dataBean.getImg().size(); i++) {
				if (dataBean.getImg().get(i) != null
						&& !TextUtils.isEmpty(dataBean.getImg().get(i).getId())
						&& !TextUtils.isEmpty(dataBean.getImg().get(i)
								.getPath())
						&& !TextUtils.isEmpty(dataBean.getImg().get(i)
								.getHousePicType())) {
					AddImageDataBean bean = new AddImageDataBean();
					bean.setId(dataBean.getImg().get(i).getId());
					bean.setImage(dataBean.getImg().get(i).getPath());
					bean.setState(3);
					if ("1".equals(dataBean.getImg().get(i).getHousePicType())) {
						commList.add(bean);
					} else if ("2".equals(dataBean.getImg().get(i)
							.getHousePicType())) {
						houseList.add(bean);
					}
				}
			}
			if (commList.size() < 10) {
				AddImageDataBean bean = new AddImageDataBean();
				bean.setId("-1");
				bean.setImage(String
						.valueOf(R.drawable.icon_add_image_house_comm_bg));
				bean.setState(1);
				commList.add(bean);
			}
			if (houseList.size() < 5) {
				AddImageDataBean bean = new AddImageDataBean();
				bean.setId("-1");
				bean.setImage(String
						.valueOf(R.drawable.icon_add_image_house_bg));
				bean.setState(1);
				houseList.add(bean);
			}
			setHouseCommHeight();
			setHousePapersHeight();
			commAdapter.notifyDataSetChanged();
			houseAdapter.notifyDataSetChanged();
		}
	}

	// 删除服务器上的图片
	private void delPic(final List<AddImageDataBean> list,
			final int position, final int type, final AddHouseImageAdapter adapter) {
		RequestParams params = new RequestParams();
		params.put("id", list.get(position).getId());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.DEL_PIC,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(response)) {// 错误返回值，自行处理返回码
								HttpRequestResult.parseError(
										AddHouseActivity.this, response);
							} else if (HttpRequestResult.SUCCESS == HttpRequestResult
									.getStatus(response)) {// 成功返回获取数据
								StatusBean bean = JSON.parseObject(response,
										StatusBean.class);
								if (bean != null) {
									int code = bean.getStatus();
									if (HttpRequestResult.SUCCESS == code) {
										list.remove(position);
										addDefaultImage(list, adapter, type);
										if (COMM == type) {
											setHouseCommHeight();
										} else if (PAPERS == type) {
											setHousePapersHeight();
										}
									}
									CommonUtils.showToast(
											AddHouseActivity.this,
											bean.getMessage());
								} else {
									CommonUtils
											.showToast(
													AddHouseActivity.this,
													getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult
									.getStatus(response)) {// 没有返回数据
								CommonUtils.showToast(AddHouseActivity.this,
										getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
									.getStatus(response)) {// 登录失效
								CommonUtils.showToast(AddHouseActivity.this,
										getString(R.string.login_error));
								CommonUtils.clearSharedPreferences(AddHouseActivity.this);
								CommonUtils.changeActivity(
										AddHouseActivity.this,
										LoginActivity.class);
							}
						} catch (Exception e) {
							CommonUtils.showToast(AddHouseActivity.this,
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						client.closeProgressDialog();
						HttpRequestResult.onError(AddHouseActivity.this,
								statusCode, response, error);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layoutViewPager.getVisibility() == View.VISIBLE) {
				layoutViewPager.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

}
