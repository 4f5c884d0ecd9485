/*
 * Holds shared constants: preference and state keys, MIME type strings, a read size limit and two
 * timeouts, all of which IConst inherits.
 */
package com.fennolio;

/**
 * Useful constants
 *
 */
public interface IFennolioConstants
{
	public static final String APPLICATION_VERSION = "ApplicationVersion";
	public static final String APPLICATION_STATE_DATA = "ApplicationStateData";

	public static final int    MAX_READ_BYTES = 1024;
	public static final String DATATYPE_EMAIL = "message/rfc822";
	public static final String DATATYPE_PDF = "application/pdf";
	public static final String LIBRARY = "Fennolio.Library";
	/**
	 * IConst declares a field with the same name, which hides this one.
	 */
	public static final String AGREED_TO_TERMS = "agreedtoterms";
	public static final long SPLASH_TIMEOUT = 1000;
	static public final int ESTABLISH_CONNECTION_TIMEOUT = 10000;
}
