/*
 * Shows a feedback web page inside a fragment. getUrl builds the address from the feedback URL in
 * TGlobalData.baseData plus the stored sim number. onCreateView loads that address in a WebView
 * with JavaScript on and caching off, and keeps a progress overlay visible until the page reports
 * full progress. Links followed inside the page stay in the same WebView, and a load error hides
 * the WebView. The header back button returns to the previous fragment through TPageCtrl.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

@SuppressLint("InflateParams")
public class TFeedBackFragment extends TBaseFragment implements View.OnClickListener{	
	protected TextView txt_info_title;
	private ImageButton btn_head_back;
	private WebView webview;
	private RelativeLayout layoutProgress;
	
	/**
	 * Returns an empty string when baseData is null; otherwise, with a feedback URL of "F" and a
	 * sim of "123", the result is "F?tel=123&apptype=1".
	 */
	protected String getUrl(){
		String res = "";
		if(TGlobalData.baseData!=null){
			res = TGlobalData.baseData.getFeedbackUrl()+"?tel="+TGlobalData.sim+"&apptype=1";
		}
		return res;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.f_feedback, null);
		
		txt_info_title = (TextView)view.findViewById(R.id.txt_info_title);
		
		btn_head_back = (ImageButton)view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);
		
		layoutProgress = (RelativeLayout)view.findViewById(R.id.layout_zxxx_progress);
		
		webview = (WebView)view.findViewById(R.id.webview);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		// The overlay is shown before loading starts, and only the chrome client below hides it
		// again.
		layoutProgress.setVisibility(View.VISIBLE);
		
		webview.setVisibility(View.VISIBLE);
		webview.setVisibility(View.VISIBLE);
		webview.loadUrl(getUrl());
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Intermediate progress values leave the overlay up, so a page that never reaches
				// 100 keeps it showing.
				if (progress == 100) {
					layoutProgress.setVisibility(View.GONE);
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				webview.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the WebView is hidden; the progress overlay keeps whatever state it had.
				webview.setVisibility(View.GONE);
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this fragment as its listener, so any click here means go back.
		TPageCtrl.backFragment();
	}
}
