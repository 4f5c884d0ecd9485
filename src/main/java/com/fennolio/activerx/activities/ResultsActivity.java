/*
 * Builds a page URL from the base address, a string resource, the time-zone offset and the phone
 * number saved under phoneNumber in myPrefsFile, without a device type, then loads it on creation.
 * On each resume it shows an error layout when offline, or reloads the URL through reloadScaled
 * with a MarketResearchWebView client.
 */
package com.fennolio.activerx.activities;

import android.content.SharedPreferences;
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

public class ResultsActivity extends ActiveRxTabActivity {
	WebView myWebView;
	String url;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_webview);
		myWebView = (WebView) findViewById(R.id.webview);
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		SharedPreferences settings = getSharedPreferences("myPrefsFile",
				MODE_PRIVATE);
		// When nothing was saved, the null default is concatenated as the text "null".
		String phoneNumber = settings.getString("phoneNumber", null);
		// With an offset of -18000000 and the number 15550000000, the query reads
		// ?dMilliseconds=-18000000&sPhoneNumber=15550000000.
		url = IConst.BASE_URL
				+ getResources().getString(R.string.result_url)+ "?dMilliseconds="
						+ tz.getOffset(cal.getTimeInMillis())+"&sPhoneNumber="+phoneNumber;
		url = url.replace(" ", "%20");
		myWebView.loadUrl(url);
	}

	@Override
	protected void onResume() {

		if (!AndroidUtilities.hasInternetConnection(this.getApplicationContext())) {
			setContentView(R.layout.conn_err);
		} else {
			setContentView(R.layout.main);
			myWebView = (WebView) findViewById(R.id.webview);
			reloadScaled(myWebView,new MarketResearchWebView(ResultsActivity.this), url);

		}
		// The superclass onResume runs after the layout swap and the reload.
		super.onResume();
	}
}
