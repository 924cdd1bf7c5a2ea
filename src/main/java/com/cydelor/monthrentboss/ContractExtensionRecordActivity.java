/*
 * Shows the contract extension records for one order as a pull-to-refresh, paged list. The order
 * id arrives as the "id" intent extra. fresh() resets to page 1 and onLoadMore() asks for the next
 * page, and both go through getData(). getData() posts pageIndex, pageSize and the id, then merges
 * each successful page into the list that backs the adapter. pageIndex and pull are the state
 * these calls share, and error, empty and logged-out responses end in a toast.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.adapter.ConstractExtensionWarnAdapter;
import com.cydelor.monthrentboss.bean.ContractSignBean;
import com.cydelor.monthrentboss.bean.ContractSignDataBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.OnListItemListener;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.xlistview.XListView;
import com.cydelor.monthrentboss.xlistview.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 合同续签记录
 */
public class ContractExtensionRecordActivity extends Activity implements IXListViewListener {
	/** 页名称**/
	private final String mPageName = "ContractExtensionRecordActivity";
	
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private XListView listView = null;
	
	/**
	 * Backs the adapter directly; getData() clears and refills this same instance, so the adapter
	 * only needs notifyDataSetChanged().
	 */
	private List<ContractSignDataBean> list = new ArrayList<ContractSignDataBean>();
	private ConstractExtensionWarnAdapter adapter = null;
	
	/**
	 * Rows asked for per request; a page shorter than this is taken as the last one and turns
	 * load-more off.
	 */
	private int pageSize = 10;
	/**
	 * Next page number to request; it starts at 1 and fresh() puts it back there.
	 */
	private int pageIndex = 1;
	/**
	 * Marks the pending request as a refresh or a load-more; getData() reads it to decide whether
	 * to advance pageIndex.
	 */
	private String pull = ConstantUtils.REFRESH;
	
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_extension_record);
		
		ComponentsManager.getComponentManager().pushComponent(this);
		
		// Views must exist before initValues(), because fresh() touches listView and the adapter.
		initViews();
		initValues();
	}
	
	private void initViews(){
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.contract_extension_record));
		
		listView = (XListView) findViewById(R.id.listView);
		// Load-more stays off until fresh() runs, so there is nothing to page past before the
		// first load.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this,0);
		
		adapter = new ConstractExtensionWarnAdapter(this, list, new OnListItemListener() {
			
			@Override
			public void handler(int index) {
				
			}
		});
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
			}
			
		});
		
		btnLeft.setOnClickListener(listener);
	}
	
	private void initValues(){
		Intent intent = getIntent();
		// Without a non-empty "id" extra no request is sent and the list stays empty.
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))){
			orderId = intent.getStringExtra("id");
			fresh();
		}
	}

	@Override
	public void onRefresh(int id) {
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		// Uses pageIndex as the last success left it, so after page 1 has arrived this requests
		// page 2.
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	private void fresh(){
		pull = ConstantUtils.REFRESH;
		pageIndex = 1;
		// Turns load-more back on, since an earlier short page may have switched it off.
		listView.setPullLoadEnable(true);
		getData();
	}
	
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex+"");
		params.put("pageSize", pageSize+"");
		params.put("id", orderId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.EXTENSION_RECORD, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String arg2) {
				// Ends the pull-to-refresh animation and closes the dialog before the body is
				// examined, whatever the outcome.
				listView.stopRefresh();
				client.closeProgressDialog();
				try {
					// A body flagged as an error goes to the shared parser. Otherwise the
					// top-level status selects success, no data or login error, and any other
					// status is ignored.
					if(HttpRequestResult.isError(arg2)){
						HttpRequestResult.parseError(ContractExtensionRecordActivity.this, arg2);
					}else{
						if(HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(arg2)){
							ContractSignBean baseBean = JSON.parseObject(arg2, ContractSignBean.class);
							if(baseBean != null){
								if(HttpRequestResult.SUCCESS == baseBean.getStatus()){
									// An empty page changes nothing: the list, pageIndex and the
									// load-more state stay as they were.
									if(baseBean.getData() != null && baseBean.getData().size() > 0){
										// On the first page the old rows are dropped and pageIndex
										// moves to 2. Later pages advance it only on load-more,
										// e.g. a load-more that requested page 2 leaves pageIndex
										// at 3.
										if(1 == pageIndex){
											pageIndex += 1;
											if(list != null){
												list.clear();
											}
										}else if(ConstantUtils.LOADMORE.equals(pull)){
											pageIndex += 1;
										}
										// With pageSize 10, a page of 7 rows means there are no
										// more pages, so pull-up loading is switched off.
										if(baseBean.getData().size() < pageSize){
											listView.setPullLoadEnable(false);
										}
										list.addAll(baseBean.getData());
										adapter.notifyDataSetChanged();
									}
								}else{
									CommonUtils.showToast(ContractExtensionRecordActivity.this, baseBean.getMessage());
								}
							}else{
								CommonUtils.showToast(ContractExtensionRecordActivity.this, getString(R.string.server_error));
							}
						}else if(HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(arg2)){
							CommonUtils.showToast(ContractExtensionRecordActivity.this, getString(R.string.no_data));
						}else if(HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(arg2)){
							// The login is no longer valid, so stored preferences are wiped and
							// the login screen is opened.
							CommonUtils.showToast(ContractExtensionRecordActivity.this, getString(R.string.login_error));
							CommonUtils.clearSharedPreferences(ContractExtensionRecordActivity.this);
							CommonUtils.changeActivity(ContractExtensionRecordActivity.this, LoginActivity.class);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing the body or updating the list falls back to the
					// generic server error toast.
					CommonUtils.showToast(ContractExtensionRecordActivity.this, getString(R.string.server_error));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2, Throwable arg3) {
				listView.stopRefresh();
				client.closeProgressDialog();
				// Status, body and cause go to the shared handler, which decides what to show.
				HttpRequestResult.onError(ContractExtensionRecordActivity.this, statusCode, arg2, arg3);
			}
		});
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the back button is wired to this listener, and it closes the screen.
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
		
		// Page tracking starts here and ends in onPause, so each visit is counted under mPageName.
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
