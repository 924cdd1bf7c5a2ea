/*
 * Shows a pull-to-refresh list of contact entries fetched from the server page by page; tapping an
 * entry with a telephone number starts a call to it. fresh() resets to page 1 and onLoadMore asks
 * for the next page, and both go through getData(), whose success handler uses pageIndex and pull
 * to decide whether to replace or append the loaded rows. A login error sends the user to
 * LoginActivity and closes this screen.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.adapter.TouchUsAdapter;
import com.cydelor.monthrentboss.bean.TouchUsBean;
import com.cydelor.monthrentboss.bean.TouchUsDataBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.xlistview.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
* 说明：联系我们
**/
public class TouchUsActivity extends Activity implements XListView.IXListViewListener{
	//友盟页面统计
	private final String mPageName = "TouchUsActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private XListView listView = null;
	private List<TouchUsDataBean> list = new ArrayList<TouchUsDataBean>();
	private TouchUsAdapter adapter = null;
	
	/**
	 * Page size sent with each request; the success handler treats fewer than 10 rows as the last
	 * page.
	 */
	private int pageSize = 10;
	/**
	 * Next page to request; fresh() resets it to 1, and it advances only after a successful
	 * non-empty response.
	 */
	private int pageIndex = 1;
	/**
	 * Marks the pending request as a refresh or a load-more; for pages after the first, pageIndex
	 * advances only on load-more.
	 */
	private String pull = ConstantUtils.REFRESH;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_us);
		ComponentsManager.getComponentManager().pushComponent(this);
		
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_touch_us));
		
		listView = (XListView) findViewById(R.id.listView);
		// Load-more starts off and is switched on by fresh() just before the first request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this,0);
		adapter = new TouchUsAdapter(TouchUsActivity.this, list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the data index, so position-1 picks the
				// entry; a tap on an entry without a telephone number is ignored.
				if(!TextUtils.isEmpty(list.get(position-1).getTelephone())){
					CommonUtils.startCallPhone(TouchUsActivity.this,list.get(position-1).getTelephone());
				}
			}
		});
		
		btnLeft.setOnClickListener(listener);
		
		fresh();
	}
	
	
	@Override
	public void onRefresh(int id) {
		fresh();
	}
	@Override
	public void onLoadMore(int id) {
		pull = ConstantUtils.LOADMORE;
		getData();
	}
	
	/**
	 * 刷新
	 */
	private void fresh(){
		// A refresh restarts from page 1 and re-enables load-more, which a short last page may
		// have turned off.
		pull = ConstantUtils.REFRESH;
		pageIndex = 1;
		listView.setPullLoadEnable(true);
		getData();
	}
	
	
	/**
	 * 获取网络数据
	 */
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize",  String.valueOf(pageSize));
		
		final AsyncHttpRequest client = new AsyncHttpRequest(TouchUsActivity.this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.TOUCH_PLATFORM, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// The refresh indicator and the progress dialog are stopped before the response is
				// examined, here and in onFailure.
				listView.stopRefresh();
				client.closeProgressDialog();
				try{
					if(HttpRequestResult.isError(response)){
						HttpRequestResult.parseError(TouchUsActivity.this, response);
					}else{
						TouchUsBean bean = JSON.parseObject(response, TouchUsBean.class);
						if(bean != null){
							int code = bean.getStatus();
							if(HttpRequestResult.SUCCESS == code){
								// An empty or missing page changes nothing: the list is neither
								// cleared nor extended, and pageIndex stays where it was.
								if(bean.getData() != null && bean.getData().size() > 0){
									//清空数据
									if(1 == pageIndex){
										pageIndex++;
										if(list != null){
											list.clear();
										}
									}else if(ConstantUtils.LOADMORE.equals(pull)){
										pageIndex++;
									}
									
									//数据不足一页时关闭上拉加载
									if(bean.getData().size() < 10){
										listView.setPullLoadEnable(false);
									}
									list.addAll(bean.getData());
									adapter.notifyDataSetChanged();
								}
							}else if(HttpRequestResult.LOGIN_ERROR == code){
								CommonUtils.showToast(TouchUsActivity.this, bean.getMessage());
								CommonUtils.changeActivity(TouchUsActivity.this, LoginActivity.class);
								finish();
							}else{
								CommonUtils.showToast(TouchUsActivity.this, bean.getMessage());
							}
						}else{
							CommonUtils.showToast(TouchUsActivity.this, getString(R.string.server_error));
						}
					}
				}catch(Exception e){
					CommonUtils.showToast(TouchUsActivity.this, getString(R.string.server_error));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				listView.stopRefresh();
				client.closeProgressDialog();
				HttpRequestResult.onError(TouchUsActivity.this, statusCode, response, error);
			}
		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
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
}
