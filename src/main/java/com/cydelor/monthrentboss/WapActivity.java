/*
 * Shows a web page in an in-app WebView, taking the page address and header title from the
 * launching intent's "url" and "title" extras. Both the header's back button and the device back
 * key go through goBack, which steps back in the page history before closing the screen.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cydelor.monthrentboss.component.ComponentsManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页展示（合同详情、关注微信），intent中传入"url"和"title"
 */
public class WapActivity extends Activity {
	//友盟页面统计
	private final String mPageName = "WapActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_detail);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is turned on so that pages relying on scripts run inside the view.
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置WebViewClient后，页面内的链接在本页打开而不是跳转到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		btnLeft.setOnClickListener(listener);
	}

	/**
	 * 网页能后退时后退，否则关闭页面
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				goBack();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen closes only through goBack once no
		// page history is left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired so the analytics agent times this
		// screen under mPageName.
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
