/*
 * Supplies a header string, such as a title taken from an intent.
 */
package com.fennolio.android;

import com.fennolio.IFennolioConstants;

public interface IHeader extends IFennolioConstants
{
	public String getHeaderString();
}
