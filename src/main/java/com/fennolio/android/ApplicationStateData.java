package com.fennolio.android;

import java.io.Serializable;

/**
 * The application state that FennolioBaseActivity keeps in its EncryptedDataManager, saved on
 * pause and restored on the next load.
 */
public class ApplicationStateData implements Serializable
{
	private static final long serialVersionUID = 1L;
}
