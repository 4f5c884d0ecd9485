/*
 * Adds the URL that a web view screen loads to the header string.
 */
package com.fennolio.android;

public interface IWebView extends IHeader
{	
	public String getWebViewURL();

}
