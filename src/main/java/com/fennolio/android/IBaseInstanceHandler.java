/*
 * Supplies a project name and a key; BASEINSTANCE_HANDLER is the intent extra that holds an
 * implementing class name.
 */
package com.fennolio.android;

import com.fennolio.IFennolioConstants;

public interface IBaseInstanceHandler extends IFennolioConstants
{
	static String BASEINSTANCE_HANDLER = "baseinstance_handler";

	public String getProjectName();
	public String getFlurryKey();
}
