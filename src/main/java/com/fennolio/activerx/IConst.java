/*
 * Adds project constants to the inherited set. The page activities build their addresses from
 * BASE_URL.
 */
package com.fennolio.activerx;

import com.fennolio.IFennolioConstants;

/**
 * Constants specific to this project.
 *
 */
public interface IConst extends IFennolioConstants
{
	public static final String MEASUREMENT = "measurement";
	public static final String PROJECT_NAME = "MarkeResearchApp";
	public static final boolean quit = false;
	/**
	 * This hides the inherited key, so IConst.AGREED_TO_TERMS yields this spelling.
	 */
	public static final String AGREED_TO_TERMS = "agreedToTerms";
	public static final String BASE_URL="http://203.0.113.10/";
	public static final String HTML_LISTCOLOR = "#357EC7";
}
