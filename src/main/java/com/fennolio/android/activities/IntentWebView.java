/*
 * Web screen whose URL, header and instance handler all come from the launching intent's extras,
 * read in preInflateDynamicLayout. The handler is built by reflection from a class name carried
 * under BASEINSTANCE_HANDLER. getProjectName and getFlurryKey pass straight through to that
 * handler.
 */
package com.fennolio.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fennolio.android.IBaseInstanceHandler;

public class IntentWebView extends BasicWebView
	implements IBaseInstanceHandler
{
	public static final String copyright = "Copyright (c) 2011, 2011 Fennolio";
	
	/**
	 * The launcher must put the URL and the header under these extra keys.
	 */
	public static final String INTENT_WEBVIEW_URL = "intent_webview_url";
	public static final String INTENT_WEBVIEW_HEADER = "intent_webview_header";
	
	private String webURL = null;
	private String header = null;
	private IBaseInstanceHandler instanceHandler = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }

	@Override
	protected void preInflateDynamicLayout()
	{
		Bundle extras = this.getIntent().getExtras();		
		header = extras.getString(INTENT_WEBVIEW_HEADER);
		webURL = extras.getString(INTENT_WEBVIEW_URL);
		String handlerClassName = extras.getString(BASEINSTANCE_HANDLER);
		try
		{
			// The named class needs a public no-argument constructor. Any failure, including a
			// missing name or a class that does not implement the interface, is only logged and
			// leaves instanceHandler null.
			instanceHandler = (IBaseInstanceHandler) Class.forName(
				handlerClassName).newInstance();
		}
		catch(Exception e)
		{
			Log.e(LIBRARY,
				"Error while creating IBaseInstanceHandler instance",
				e);
		}
	}
	
	public String getWebViewURL()
	{
		return webURL;
	}
	
	public String getHeaderString()
	{
		return header;
	}

	@Override
	public String getFlurryKey()
	{
		return instanceHandler.getFlurryKey();
	}

	@Override
	public String getProjectName()
	{
		return instanceHandler.getProjectName();
	}

	@Override
	public void doneClicked(View v)
	{
		 finish();
	}
}
