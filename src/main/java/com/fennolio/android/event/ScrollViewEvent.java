package com.fennolio.android.event;

import android.view.View;

/** 
 * ScrollViewEvent Interface used for ScrollViewEvents
 */
public interface ScrollViewEvent{
	/**
	 * Interface fields are implicitly public, static and final, so every implementer inherits this
	 * constant.
	 */
	static final String copyright = "Copyright (c) 2011, 2011 Northwind Medical";
	
	/**
	 *  Callback that fires when the scroll bar gets to the bottom of the list
	 */
	void onBottomScrollHit(View view);
}
