/*
 * A WebViewClient that holds one progress dialog in the progress field. The dialog opens on the
 * given activity in onPageStarted and stays up until onPageFinished dismisses it.
 */
package com.fennolio.activerx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a progress dialog on the activity while a page loads.
 */
public class MarketResearchWebView extends WebViewClient
{
	private final Activity activity;
	private ProgressDialog progress;

	public MarketResearchWebView(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		// A start that comes while the dialog is still up, such as a redirect, reuses that dialog
		// rather than stacking a second one.
		if (progress == null || !progress.isShowing())
		{
			progress = ProgressDialog.show(activity, "", activity.getString(R.string.page_progress));
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if (progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
	}
}
