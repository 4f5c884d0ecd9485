/*
 * Reports the single int identifier of a layout to load.
 */
package com.fennolio.android;

import com.fennolio.IFennolioConstants;

public interface IDynamicContent extends IFennolioConstants
{
	public int getDynamicLayoutToLoad();
}
