/*
 * Base web screen that inflates the basic_webview layout on creation and closes when done is
 * clicked; subclasses supply the URL and the header.
 */
package com.fennolio.android.activities;

import android.os.Bundle;
import android.view.View;

import com.fennolio.activerx.R;
import com.fennolio.android.IWebView;

public abstract class BasicWebView extends FennolioBaseActivity
	implements IWebView
{
	public static final String copyright = "Copyright (c) 2011, 2011 Fennolio";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.basic_webview);
    }
	
	/**
	 * Takes a View so that a layout's onClick attribute can call it.
	 */
	public void doneClicked(View v)
	{
        finish();
	}
}
