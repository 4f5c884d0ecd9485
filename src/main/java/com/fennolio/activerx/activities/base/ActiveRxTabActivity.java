/*
 * Base for tab activities that show web pages. It ignores the back button and offers reloadScaled,
 * which sets up a WebView to fit the page to the screen width and then loads a URL. Zoom controls
 * are added only when a subclass sets zoom.
 */
package com.fennolio.activerx.activities.base;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActiveRxTabActivity extends Activity
{
	public static final String copyright = "Copyright (c) 2011, 2011 Fennolio";
	
	protected boolean zoom = false;
	
	@Override
	public void onBackPressed()
	{
		//-- back navigation is deliberately ignored on these tabs
	}
	
	protected void reloadScaled(WebView myWebView, WebViewClient webClient,
			String url)
	{
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(webClient);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		// A scale of 0 leaves the initial scale to the WebView, so with overview mode and a wide
		// viewport the page opens fitted to the screen.
		myWebView.setInitialScale(0);
		if(zoom)
			myWebView.getSettings().setBuiltInZoomControls(true);

		myWebView.loadUrl(url);
	}
}
