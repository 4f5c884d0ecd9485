package com.fennolio.util;

import java.util.ArrayList;

/**
 * 
 * class to build a customized array list
 */
public class Array {
	public static final String copyright = "Copyright (c) 2011, 2011 Example Corp";
	//static member functions
	/**
	 * build and return an array list with appended String values, usually for drop down menu entries
	 * @param startNumber number with which to start the list
	 * @param endNumber highest number in the list, inclusive
	 * @param stringToAppend String to append, null will not append any
	 * @param stringInterval interval for when to append String, 0 is no String appending, -1 is append to every, 10 is every 10th value get String appended
	 * @param startNumberInterval the interval for the list, 1 is one increment, 10 is ten increments
	 * @return list of String with appropriate values
	 */
	public static ArrayList<String> createPostfixValuedArrayList(int startNumber, int endNumber, String stringToAppend, int stringInterval, int startNumberInterval){
		ArrayList<String> list = new ArrayList<String>();
		// startNumberInterval must be positive for the loop to end.
		for(int x=startNumber;x<=endNumber;x+=startNumberInterval){
			StringBuffer b = new StringBuffer();
			b.
			append(x);
			//add the hr thing
			if(stringToAppend != null && stringInterval != 0)
				if(stringInterval == -1 || x % stringInterval == 0)
					b.append(" ").append(stringToAppend);
			list.add(b.toString());
		}
		return list;
	}
}
