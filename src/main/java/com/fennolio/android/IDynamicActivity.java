/*
 * Hands out int identifiers for the header, content and footer, each paired with a callback for
 * when that part has loaded.
 */
package com.fennolio.android;

import com.fennolio.IFennolioConstants;

public interface IDynamicActivity extends IFennolioConstants
{
	public int getDynamicHeader();
	public void headerLoaded();
	public int getDynamicContent();
	public void contentLoaded();
	public int getDynamicFooter();
	public void footerLoaded();
}
