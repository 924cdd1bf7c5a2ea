/*
 * Collects a landlord's registration details and one document photo, checks them in a fixed order,
 * and posts everything as a multipart request. The photo grid is driven by list, whose beans carry
 * a state: 1 marks the add tile that opens the photo picker, and 2 marks a compressed local
 * picture that can be previewed in the pager overlay or deleted. The city picker is started for a
 * result with CODE and fills cityId and areaId, which the checks require before register() runs.
 * Activity results that are not city choices are passed on to the photo popup.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.adapter.AddImageAdapter;
import com.cydelor.monthrentboss.adapter.AddImageViewPagerAdapter;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.bean.LoginBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.CompressImage;
import com.cydelor.monthrentboss.component.OnListItemListener;
import com.cydelor.monthrentboss.component.PopupWindowView;
import com.cydelor.monthrentboss.component.PopupWindowViewDelete;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
* 说明：注册
**/
public class RegisterActivity extends Activity{
	//友盟页面统计
	private final String mPageName = "RegisterActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private EditText etCompanyName = null;
	private EditText etBossName = null;
	private TextView tvCityName = null;
	private EditText etAddress = null;
	private EditText etPhone = null;
	private EditText etPassword = null;
	private EditText etIdentify = null;
	private GridView gridView = null;
	private Button btnSubmit = null;
	
	/**
	 * Request code for ChooseCityActivity; onActivityResult uses it to tell the city result apart
	 * from results meant for the photo popup.
	 */
	private final int CODE = 100;
	
	/**
	 * These stay empty until the city picker returns a complete pair; checkInput refuses to submit
	 * while cityId or areaId is empty.
	 */
	private String cityId = "";
	private String cityName = "";
	private String areaId = "";
	private String areaName = "";
	
	//九宫格视图
	private List<AddImageDataBean> list = new ArrayList<AddImageDataBean>();
	/**
	 * Renders list in the grid; every change to list has to be followed by notifyDataSetChanged on
	 * this adapter for the grid to show it.
	 */
	private AddImageAdapter adapter = null;
	/**
	 * Kept so that onActivityResult can hand camera or gallery results to the popup that asked for
	 * them; each addPhoto call replaces it.
	 */
	private PopupWindowView mPopupWindowView = null;
	private RelativeLayout layout = null;
	//视图显示
	private LinearLayout layoutViewPager = null;
	private ViewPager viewPager = null;
	/**
	 * Pager data is rebuilt on each preview request from the entries of list that are not the add
	 * tile; when it is empty the overlay is not shown.
	 */
	private List<AddImageDataBean> viewPagerList = new ArrayList<AddImageDataBean>();
	private AddImageViewPagerAdapter viewPagerAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ComponentsManager.getComponentManager().pushComponent(this);
		
		// Views have to be bound and the adapter created before initValues adds the first tile and
		// notifies that adapter.
		initViews();
		initValues();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.houser_register));
		
		etCompanyName = (EditText) findViewById(R.id.etCompanyName);
		etBossName = (EditText) findViewById(R.id.etBossName);
		tvCityName = (TextView) findViewById(R.id.tvCityName);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etIdentify = (EditText) findViewById(R.id.etIdentify);
		gridView = (GridView) findViewById(R.id.gridView);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		adapter = new AddImageAdapter(RegisterActivity.this,list);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// State 1 is the add tile, so tapping it opens the picker; any other entry is a
				// chosen picture and gets the preview/delete popup.
				if(1 == list.get(position).getState()){
					addPhoto();	
				}else{
					deletePhoto(position);
				}
			}
		});
		
		layoutViewPager  = (LinearLayout) findViewById(R.id.layoutViewPager);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPagerAdapter = new AddImageViewPagerAdapter(RegisterActivity.this, viewPagerList, new OnListItemListener(){
			@Override
			public void handler(int position) {
				// The pager's item callback closes the preview overlay and returns to the form.
				layoutViewPager.setVisibility(View.GONE);
			}
			
		});
		viewPager.setAdapter(viewPagerAdapter);
		
		btnLeft.setOnClickListener(listener);
		tvCityName.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}
	/**
	 * 初始化默认值
	 */
	private void initValues(){
		//默认显示第一个图片
		AddImageDataBean bean = new AddImageDataBean();
		// Seeds list with the single add tile (id -1, no image, state 1), so the grid shows one
		// tappable cell before any picture is chosen.
		bean.setId("-1");
		bean.setImage("");
		bean.setState(1);
		list.add(bean);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 添加相片
	 */
	private void addPhoto() {
		// The popup returns a picked file path through handleResult; an empty path means nothing
		// was chosen and is ignored.
		mPopupWindowView = new PopupWindowView(RegisterActivity.this, layout, false,new PopupWindowView.FetchImageCallback(){
			@Override
			public void handleResult(String imgpath) {
				if (!TextUtils.isEmpty(imgpath)) {
					List<String> imgList = new ArrayList<String>();
					imgList.add(imgpath);
					(new CompressImage(RegisterActivity.this, imgList, true, new CompressImage.CompressImageListener() {
						@Override
						public void hanlder(List<String> imgPath) {
							if (imgPath != null && imgPath.size() > 0) {
								String imgUrl = imgPath.get(0);
								if(!TextUtils.isEmpty(imgUrl)){
									AddImageDataBean bean = new AddImageDataBean();
									bean.setId("-2");
									bean.setImage(imgUrl);
									bean.setState(2);
									
									// Clearing before adding replaces everything in the grid, the
									// add tile included, so the form holds exactly one picture;
									// deleting it brings the add tile back.
									list.clear();
									list.add(bean);
									adapter.notifyDataSetChanged();
								}
							}
						}
					})).execute();
				}
			}
		});
	}

	/**
	 * 弹出删除框
	 * @param position
	 */
	private void deletePhoto(final int position){
		new PopupWindowViewDelete(RegisterActivity.this, layout,new PopupWindowViewDelete.OnPopupWindowViewDeleteListener(){
			@Override
			public void handler(int state) {
				// REVIEW shows every picked picture in the pager overlay; entries with state 1 are
				// skipped so the add tile never appears as a slide, and with only the add tile
				// present the overlay stays hidden.
				if(PopupWindowViewDelete.REVIEW == state){
					if(list != null && list.size() > 0){
						//初始化一下
						if(viewPagerList != null){
							viewPagerList.clear();
						}
						//添加数据源
						for(int i = 0; i < list.size();i++){
							AddImageDataBean  bean = list.get(i);
							if(bean != null){
								if(1 != bean.getState()){
									viewPagerList.add(bean);
								}
							}
						}
						
						if(viewPagerList != null && viewPagerList.size() > 0){
							layoutViewPager.setVisibility(View.VISIBLE);
							viewPagerAdapter.notifyDataSetChanged();
						}
					}
				}else if(PopupWindowViewDelete.DELETE == state){
					// Only local pictures (state 2) are removed. Removing one leaves the grid
					// without an add tile, so addDefaultImage restores it; any other state only
					// shows a toast.
					if(2 == list.get(position).getState()){
						list.remove(position);
						addDefaultImage();
					}else{
						CommonUtils.showToast(RegisterActivity.this, "删除网络图片");
					}
				}
			}
		});
	}
	/**
	 * 添加默认最后一张
	 */
	private void addDefaultImage(){
		// Appends a new add tile only when none of the remaining entries has state 1, so repeated
		// deletes never produce two add tiles; the adapter is refreshed either way.
		if(list != null ){
			boolean isContain = false;
			for(int i = 0; i < list.size(); i++){
				if(1 == list.get(i).getState()){
					isContain = true;
					break;
				}
			}
			
			if(!isContain){
				AddImageDataBean bean = new AddImageDataBean();
				bean.setId("-1");
				bean.setImage("");
				bean.setState(1);
				list.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 检查输入
	 */
	private void checkInput(){
		// Checks run in display order and stop at the first failure, each showing its own toast;
		// register() is reached only when every check passes.
		if(TextUtils.isEmpty(etCompanyName.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_company_name));
		}else if(TextUtils.isEmpty(etBossName.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_boss_name));
		}else if(TextUtils.isEmpty(cityId) || TextUtils.isEmpty(areaId)){
			//未选择城市
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_choose_city));
		}else if(TextUtils.isEmpty(etAddress.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_detail_address));
		}else if(TextUtils.isEmpty(etPhone.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_phone));
		}else if(!CommonUtils.validInput(etPhone.getText().toString().trim(), ConstantUtils.REGEXP_PHONE)){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.phone_error));
		}else if(TextUtils.isEmpty(etPassword.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_pwd));
		}else if(etPassword.getText().toString().trim().length() < 6){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.pwd_must_more_six));
		}else if(TextUtils.isEmpty(etIdentify.getText().toString().trim())){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.please_input_identify_num));
		}else if(!CommonUtils.validInput(etIdentify.getText().toString().trim(), ConstantUtils.REGEXP_IDENTITY_CARD)){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.identify_error));
		}else if(list == null || list.size() < 1){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.pic_less_one));
		}else{
			//检查是否已选择图片
			for(int i = 0; i < list.size();i++){
				if(1 == list.get(i).getState()){
					CommonUtils.showToast(RegisterActivity.this, getString(R.string.pic_less_one));
					return;
				}
			}
			register();
		}
	}
	/**
	 * 检测证件图片是否都已选择
	 * @return
	 */
	private boolean checkPapers(){
		// Returns true only when the list has at least two entries and exactly two of them are
		// local pictures (state 2); for example states [2, 2, 1] pass and [2, 1] do not.
		if(list != null && list.size() >= 2){
			int count = 0;
			for(int i=0; i < list.size(); i++){
				if(2 == list.get(i).getState()){
					count++;
				}
			}
			
			if(count == 2){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 注册
	 */
	private void register(){
		// The outer catch covers building the parameters: when a file cannot be opened,
		// RequestParams throws and the user sees the upload error toast, and no request is sent.
		try{
			RequestParams params = new RequestParams();
			params.put("departmentName", etCompanyName.getText().toString().trim());
			params.put("name", etBossName.getText().toString().trim());
			params.put("mobile", etPhone.getText().toString().trim());
			params.put("password", etPassword.getText().toString().trim());
			params.put("identify", etIdentify.getText().toString().trim());
			// The city and district chosen on this screen.
			params.put("cityID", cityId);
			params.put("districtID", areaId);
			params.put("address", etAddress.getText().toString().trim());
			params.put("registrationID", ConstantUtils.registerId);
			// Each list entry becomes a part named img1, img2 and so on in list order, sent as
			// image/jpg; checkInput has already made sure that no entry is the add tile with its
			// empty path.
			for(int i = 0; i < list.size();i++){
				File identityFile = new File(list.get(i).getImage());
				params.put("img"+(i+1), identityFile, "image/jpg");
			}
			
			final AsyncHttpRequest client = new AsyncHttpRequest(RegisterActivity.this);
			client.showProgressDialog();
			client.clearCookie();
			client.addCookie();
			client.post(HttpRequestAddress.REGISTER, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					client.closeProgressDialog();
					try{
						// A response flagged as an error goes to the shared parser. Otherwise the
						// body is read as a LoginBean whose status chooses between finishing with
						// a success toast and showing the server's message; a null bean or any
						// parse exception shows the server error toast.
						if(HttpRequestResult.isError(response)){
							HttpRequestResult.parseError(RegisterActivity.this, response);
						}else{
							LoginBean status = JSON.parseObject(response, LoginBean.class);
							if(status != null){
								int code = status.getStatus();
								if(HttpRequestResult.SUCCESS == code){
									CommonUtils.showToast(RegisterActivity.this, getString(R.string.register_success));
									CommonUtils.hiddenKeyBoard(RegisterActivity.this);
									finish();
								}else{
									CommonUtils.showToast(RegisterActivity.this, status.getMessage());
								}
							}else{
								CommonUtils.showToast(RegisterActivity.this, getString(R.string.server_error));
							}
						}
					}catch(Exception e){
						CommonUtils.showToast(RegisterActivity.this, getString(R.string.server_error));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
					// The progress dialog is closed on the failure path too, before the shared
					// handler reports the error.
					client.closeProgressDialog();
					HttpRequestResult.onError(RegisterActivity.this, statusCode, response, error);
				}
			});
		}catch(Exception e){
			CommonUtils.showToast(RegisterActivity.this, getString(R.string.file_upload_error));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a CODE result with data is taken as the city choice. Ids and names are each updated
		// only when both halves of the pair are non-empty, so a partial result keeps the previous
		// choice; everything else, including a CODE result without data, goes to the photo popup
		// if one was opened.
		if(requestCode == CODE && data != null){
			if(!TextUtils.isEmpty(data.getStringExtra("cityId")) && !TextUtils.isEmpty(data.getStringExtra("areaId"))){
				cityId = data.getStringExtra("cityId");
				areaId = data.getStringExtra("areaId");
			}
			
			if(!TextUtils.isEmpty(data.getStringExtra("cityName")) && !TextUtils.isEmpty(data.getStringExtra("areaName"))){
				cityName = data.getStringExtra("cityName");
				areaName = data.getStringExtra("areaName");
				
				// Shown as city and area joined by a dash, e.g. city A with area B displays as
				// A-B.
				tvCityName.setText(cityName + "-" +areaName);
			}
			
		}else{
			if(mPopupWindowView != null){
				mPopupWindowView.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before any click is handled, including the ones that open the
			// city picker or submit the form.
			CommonUtils.hiddenKeyBoard(RegisterActivity.this);
			switch(v.getId()){
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btnSubmit:
				checkInput();
				break;
			case R.id.tvCityName:
				Intent intent = new Intent(RegisterActivity.this,ChooseCityActivity.class);
				// The picker is launched with ConstantUtils.AREA as its type and reports back
				// under CODE.
				intent.putExtra("type", ConstantUtils.AREA);
				startActivityForResult(intent, CODE);
				break;
			default:
				break;	
			}
		}	
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start/end and session resume/pause are paired across onResume and onPause
		// for this screen.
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
		// Back is always consumed, since flag stays true: it first closes an open preview overlay
		// and finishes the activity only when none is shown. Other keys keep the default handling.
		boolean flag =true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(layoutViewPager.getVisibility() == View.VISIBLE){
				layoutViewPager.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;
	
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}	
}
