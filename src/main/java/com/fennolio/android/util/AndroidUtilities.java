package com.fennolio.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.Spanned;

import com.fennolio.android.widgets.FennolioMessageDialog;

import java.util.List;

/**
 * Some useful android utility methods that may be handy
 */
public class AndroidUtilities 
{
	public static final String copyright = "Copyright (c) 2011, 2011 Northwind Medical";

	/**
	 * Determine if a device is able to process the given 
	 * datatype
	 */
	public static boolean deviceCanProcessDataType(Context context, String dataType)
	{
		// True only if at least one activity resolves ACTION_VIEW for this MIME type. No data URI
		// is set; only the type is matched.
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);  
		testIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		testIntent.setType(dataType);
		List<ResolveInfo> list = packageManager.queryIntentActivities(
		testIntent, 0);
		  
		return list.size() > 0;	
	}

	/** 
	 * Determine if an internet connection is available
	 * @param appcontext The Activity Context
	 * @return True if internet connection is available
	 * 
	 */
	public static boolean hasInternetConnection(Context appcontext) 
	{
		// True only when an active network exists and reports connected; this does not show that
		// any remote host answers.
		ConnectivityManager cm = (ConnectivityManager) appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// test for connection
		if (cm.getActiveNetworkInfo() != null 
				&& cm.getActiveNetworkInfo().isConnected()) { 
			return true;
		} else {
			return false; 
		}
	}

	/**
	 * Display a message dialog
	 * @param context The activity/application context
	 * @param title The title formatted as a string
	 * @param message The message formatted as a string
	 * @param dist The dismiss listener
	 * @param theme The theme
	 */
	public static void showMessageDialog(Context context, String title, String message, DialogInterface.OnDismissListener dist, int theme)
	{
		// The string overloads wrap text in SpannableString and all end in the Spanned/Spanned
		// version.
		showMessageDialog(context, new SpannableString(title), new SpannableString(message), dist, theme);
	}

	/**
	 * Show the message dialog
	 * @param context The activity/application context
	 * @param title The title formatted as a string
	 * @param message The message formatted as a Spanned object (meaning it is a styled string)
	 * @param dist The dismiss listener
	 * @param theme The theme
	 */
	public static void showMessageDialog(Context context, String title, Spanned message, DialogInterface.OnDismissListener dist, int theme)
	{
		showMessageDialog(context, new SpannableString(title), message, dist, theme);
	}
	
	/**
	 * Show the message dialog
	 * @param context The activity/application context
	 * @param title The title formatted as a Spanned object (meaning it is a styled string)
	 * @param message The message formatted as a string
	 * @param dist The dismiss listener
	 * @param theme The theme
	 */
	public static void showMessageDialog(Context context, Spanned title, String message, DialogInterface.OnDismissListener dist, int theme)
	{
		showMessageDialog(context, title, new SpannableString(message), dist, theme);
	}
	
	/**
	 * Show the message dialog
	 * @param context The activity/application context
	 * @param title The title formatted as a Spanned object (meaning it is a styled string)
	 * @param message The message formatted as a Spanned object (meaning it is a styled string)
	 * @param dist The dismiss listener
	 * @param theme The theme, or -1 for the default dialog theme
	 */
	public static void showMessageDialog(Context context, Spanned title, Spanned message, DialogInterface.OnDismissListener dist, int theme)
	{
		// Only -1 is replaced with Theme_Dialog; any other value is passed to the dialog
		// unchanged.
		if(-1 == theme)
		{
			theme = android.R.style.Theme_Dialog;
		}
		FennolioMessageDialog dialog = new FennolioMessageDialog(context, theme);
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setOnDismissListener(dist);
		dialog.show();
	}
	
	/**
	 * Returns the apps version name
	 */
	public static String getVersionName(Context appContext) throws PackageManager.NameNotFoundException {
		// Looks up this app's own package, so NameNotFoundException is declared but comes only
		// from the package manager.
		PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		return pinfo.versionName;
	}


}
