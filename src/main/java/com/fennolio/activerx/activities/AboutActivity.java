/*
 * Builds a page URL from the base address, a string resource and the device's current time-zone
 * offset, then loads it when the activity is created. On each resume it switches to an error
 * layout when offline. Otherwise it reloads the same URL through reloadScaled with a
 * MarketResearchWebView client.
 */
package com.fennolio.activerx.activities;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.fennolio.activerx.IConst;
import com.fennolio.activerx.MarketResearchWebView;
import com.fennolio.activerx.R;
import com.fennolio.activerx.activities.base.ActiveRxTabActivity;
import com.fennolio.android.util.AndroidUtilities;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutActivity extends ActiveRxTabActivity{
	WebView myWebView;
	String url;
	
/** Called when the activity is first created. */

public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);

	  setContentView(R.layout.main_webview);
	  
	  Calendar cal = Calendar.getInstance();
	  TimeZone tz = cal.getTimeZone();
	  // getOffset is evaluated at the current instant, so daylight saving is included. For
	  // example, at UTC+2 the query reads ?dMilliseconds=7200000.
	  url = IConst.BASE_URL + getResources().getString(R.string.about_url)+"?dMilliseconds="+tz.getOffset(cal.getTimeInMillis());
      url = url.replace(" ", "%20");
      myWebView = (WebView) findViewById(R.id.webview);
      myWebView.loadUrl(url);
	}
@Override
protected void onResume() {
	super.onResume();
	
	if (!AndroidUtilities.hasInternetConnection(this.getApplicationContext()))
	{
		setContentView(R.layout.conn_err);
	} else
	{	
		 setContentView(R.layout.main);			 
		 myWebView = (WebView) findViewById(R.id.webview);				  
	  reloadScaled(myWebView, new MarketResearchWebView(AboutActivity.this), url);	  
	}
	
}
}
