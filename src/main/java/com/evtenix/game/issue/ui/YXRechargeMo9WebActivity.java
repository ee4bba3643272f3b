/*
 * Hosts a WebView that loads the payment URL passed as EXTRA_NAME_URL and returns a result to the
 * caller. onCreate reads the extras and calls startWebView, whose WebViewClient keeps every link
 * inside the view, shows the loading layout while pages load, and cancels loads that hit SSL
 * errors. Reaching EXTRA_NAME_RETURN_URL, pressing BACK with no page history, or a missing URL
 * extra all go through finishActivity, which returns RESULT_OK with retCode 0.
 */
package com.evtenix.game.issue.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evtenix.game.issue.util.YXUtil;

/*
 * 用于加载mo9支付页面：
 * 
 * 1、activity 传值：
 * extra_name_url：必须
 * extra_name_return_url：非必须
 * 2、Activity 返回：
 * RESULT_OK，data 中 retCode 为 0
 * 
 */
public class YXRechargeMo9WebActivity extends Activity {
	/**
	 * YXRechargeMo9Activity uses these names when it launches this screen.
	 */
	public static final String EXTRA_NAME_URL = "extra_name_url";;
	public static final String EXTRA_NAME_RETURN_URL = "extra_name_return_url";

	/**
	 * finishActivity returns this code on every exit path.
	 */
	private static final int CODE_RES_OK = 0;		//成功
	
	private View mView;
	private WebView mWebView;
	private LinearLayout mLayLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_mo9_web");
		setContentView(mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mWebView = (WebView) YXUtil.getView(this, "webview", mView);
		
		Intent it = getIntent();
		// Without a URL the screen closes at once and still reports retCode 0.
		if(!it.hasExtra(EXTRA_NAME_URL)) {
			finishActivity();
		} else {
			String return_url = "";
			if(it.hasExtra(EXTRA_NAME_RETURN_URL))
				return_url = it.getStringExtra(EXTRA_NAME_RETURN_URL);
			//显示loading
			mLayLoading.setVisibility(View.VISIBLE);
			//加载地址
			startWebView(it.getStringExtra(EXTRA_NAME_URL), return_url);
		}
	}
	
	private void finishActivity() {
		Intent it = new Intent();
		it.putExtra("retCode", CODE_RES_OK);
		this.setResult(RESULT_OK, it);
		finish();
	}

	//BACK键事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the BACK release is handled here; the press and all other keys go to the default
		// dispatch.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Steps back through the page history first and closes only when there is none left.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.finishActivity();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	//启动WebView
	private void startWebView(String url_pay, final String return_url) {
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each link inside this WebView and returns true so the link does not leave
				// the app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reaching the return page counts as success and closes the screen as that page
				// starts loading.
				if(url.equals(return_url)) {	//充值成功
					//回到游戏
					YXRechargeMo9WebActivity.this.finishActivity();
				} else {
					mLayLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLayLoading.setVisibility(View.GONE);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error stops the page load.
				handler.cancel();
			}

		});
		mWebView.loadUrl(url_pay);
	}
}
