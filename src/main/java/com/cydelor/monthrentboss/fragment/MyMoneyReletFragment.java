/*
 * Shows a paged, pull-to-refresh list of renewal income records with a total, filtered by city and
 * by optional start and end dates the user picks. fresh() resets paging and calls getData(), and
 * load-more calls getData() for the next page. getData() posts to the income endpoint through
 * AsyncHttpRequest, and its callback classifies the reply with HttpRequestResult before adding
 * rows to the list shared with the adapter. isInit keeps refreshes from touching views before
 * initViews() has run. isLoad stops getData() from posting again until a refresh or load-more
 * clears it.
 */
package com.cydelor.monthrentboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.MyMoneyDetailActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.MyMoneyAdapter;
import com.cydelor.monthrentboss.bean.MyMoneyBean;
import com.cydelor.monthrentboss.bean.MyMoneyDataListBean;
import com.cydelor.monthrentboss.component.DatePickerDialog;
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

public class MyMoneyReletFragment extends Fragment implements XListView.IXListViewListener{

	private final String mPageName = "MyMoneyReletFragment";
	private TextView tvReletStartDate = null;
	private TextView tvReletEndDate = null;
	private TextView tvReletCity = null;
	private TextView tvReletMoney = null;
	private XListView lvMMR = null;
	/**
	 * The same instance is handed to MyMoneyAdapter, so it is cleared and filled in place and
	 * never reassigned.
	 */
	private List<MyMoneyDataListBean> list = new ArrayList<MyMoneyDataListBean>();
	private MyMoneyAdapter adapter = null;
	private int pageSize = 10;
	/**
	 * Next page to request; a non-empty reply to page 1 moves it to 2, and each later load-more
	 * success adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Only a load-more reply past page 1 advances pageIndex.
	 */
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Until this is set, fresh() does nothing, since setUserVisibleHint() can fire before
	 * onActivityCreated() has bound the views.
	 */
	private boolean isInit = false;
	/**
	 * Set by a successful reply, and while it is true getData() sends nothing; a failed reply
	 * leaves it false.
	 */
	private boolean isLoad = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_my_money_relet, container , false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		
		isInit = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// A resumed fragment may be off screen, so only the visible one reloads.
		if(getUserVisibleHint()){
			fresh();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			fresh();
		}
	}
	
	/**
	 * 初始化布局
	 */
	private void initViews(){
		tvReletStartDate = (TextView) getActivity().findViewById(R.id.tvReletStartDate);
		tvReletEndDate = (TextView) getActivity().findViewById(R.id.tvReletEndDate);
		tvReletCity = (TextView) getActivity().findViewById(R.id.tvReletCity);
		tvReletMoney = (TextView) getActivity().findViewById(R.id.tvReletMoney);
		lvMMR = (XListView) getActivity().findViewById(R.id.lvMMR);
		
		// Load-more stays off until fresh() turns it on; a short page or a no-data reply turns it
		// off again.
		lvMMR.setPullLoadEnable(false);
		lvMMR.setPullRefreshEnable(true);
		lvMMR.setXListViewListener(this, 0);
		adapter = new MyMoneyAdapter(getActivity(), list);
		lvMMR.setAdapter(adapter);
		lvMMR.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is one ahead of the data index, so position 1 opens
				// list.get(0), passed on as "id".
				CommonUtils.changeActivity(getActivity(), MyMoneyDetailActivity.class, "id", list.get(arg2 - 1).getId());
			}
			
		});
		
		// Label only; getData() filters by ConstantUtils.cityId, not by this text.
		tvReletCity.setText(ConstantUtils.cityName);

		tvReletStartDate.setOnClickListener(listener);
		tvReletEndDate.setOnClickListener(listener);
		
	}
	
	/**
	 * 设置日期
	 * @param type
	 */
	private void setDate(final String type){
		// The picked date is written into a text field that getData() later reads as starttime or
		// endtime; any type other than "start" sets the end date.
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateTimePickerDialogListener() {
			
			@Override
			public void handler(String date) {
				if("start".equals(type)){
					tvReletStartDate.setText(date);
				}
				else{
					tvReletEndDate.setText(date);
				}
				
			}
		});
	}
	
	@Override
	public void onRefresh(int id) {
		// Clearing isLoad lets fresh() post even after an earlier success.
		isLoad = false;
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		isLoad = false;
		// pageIndex is left as it is, so this asks for the page after the last one loaded.
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	
	/**
	 * 刷新
	 */
	private void fresh(){
		if(isInit){
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			// Back to page 1 so the reply replaces the rows instead of adding to them.
			pageIndex = 1;
			lvMMR.setPullLoadEnable(true);
			getData();
		}
	}
	
	/**
	 * 请求续租
	 */
	private void getData(){
		if(!isLoad){
			RequestParams params = new RequestParams();
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "2");
			params.put("cityID", ConstantUtils.cityId);
			
			// Both dates are sent empty when none was picked.
			params.put("starttime", tvReletStartDate.getText().toString().trim());
			params.put("endtime", tvReletEndDate.getText().toString().trim());
			
			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.MY_MONEY, params, new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Stops the refresh header and spinner on failure, and isLoad stays false, so
					// a retry can post.
					lvMMR.stopRefresh();
					client.closeProgressDialog();
					HttpRequestResult.onError(getActivity(), statusCode, responseString, throwable);
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					// Set before the detach check, so even an unused reply blocks repeat posts
					// until the next refresh or load-more.
					isLoad = true;
					lvMMR.stopRefresh();
					client.closeProgressDialog();
					// The fragment may be detached by now; toasts and getString() need the
					// activity, so nothing more is done.
					if(null == getActivity()) {
						return;
					}
					
					try{
						if(HttpRequestResult.isError(responseString)){
							HttpRequestResult.parseError(getActivity(), responseString);
						}
						else if(HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(responseString)){
							MyMoneyBean bean = JSON.parseObject(responseString, MyMoneyBean.class);
							if(null != bean){
								int code = bean.getStatus();
								if(HttpRequestResult.SUCCESS == code){
									// An empty total keeps the previous text.
									if(null != bean.getData() && !TextUtils.isEmpty(bean.getData().getTotal())){
										tvReletMoney.setText(bean.getData().getTotal());
									}
									
									if(null != bean.getData() && bean.getData().getList().size() > 0){
										// Example: after fresh(), page 1 with 10 rows clears old
										// rows, adds the new ones and moves pageIndex to 2;
										// load-more then asks for page 2 and moves it to 3.
										if(1 == pageIndex){
											pageIndex ++;
											if(null != list){
												list.clear();
											}
										}
										else{
											if(ConstantUtils.LOADMORE.equals(pull)){
												pageIndex ++;
											}
										}
										
										// A page shorter than pageSize, e.g. 7 of 10, is taken as
										// the last, so load-more is turned off.
										if(bean.getData().getList().size() < pageSize){
											lvMMR.setPullLoadEnable(false);
										}
										
										
										list.addAll(bean.getData().getList());
										adapter.notifyDataSetChanged();
									}
								}
								else{
									CommonUtils.showToast(getActivity(), bean.getMessage());
								}
							}
							else{
								CommonUtils.showToast(getActivity(), getString(R.string.server_error));
							}
						}
						else if(HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(responseString)){
							// On page 1 the list is emptied, on later pages the shown rows stay,
							// and paging restarts at 1 either way.
							lvMMR.setPullLoadEnable(false);
							if(pageIndex <= 1){
								list.clear();
								adapter.notifyDataSetChanged();
							}
							
							pageIndex = 1;
							CommonUtils.showToast(getActivity(), getString(R.string.no_data));
						}
						else if(HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(responseString)){
							CommonUtils.showToast(getActivity(), getString(R.string.login_error));
							CommonUtils.clearSharedPreferences(getActivity());
							// Saved preferences are wiped first, so the login screen starts
							// without the old session.
							CommonUtils.changeActivity(getActivity(), LoginActivity.class);
						}
					}
					catch(Exception e){
						// Any exception while handling the body ends here as a generic
						// server-error toast.
						CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
					
				}
				
			});
		}
		

	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tvReletStartDate:
				setDate("start");
				break;
				
			case R.id.tvReletEndDate:
				setDate("end");
				break;
				
			}
			
		}
		
	};
}
