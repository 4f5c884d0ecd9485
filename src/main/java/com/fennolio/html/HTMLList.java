/*
 * Builds HTML list markup from a list of items: each public method opens a StringBuffer with its
 * list tag, shares the private item loop, then closes the tag.
 */
package com.fennolio.html;

import java.util.List;

public class HTMLList {
	public static final String copyright = "Copyright (c) 2011, 2011 Example Corp";
	public static StringBuffer getUnorderedList(List<CharSequence> items){
		StringBuffer list = new StringBuffer();
		list.append("<ul>");
		addList(items, list);
		list.append("</ul>");
		return list;
	}
	public static StringBuffer getOrderedList(List<CharSequence> items){
		StringBuffer list = new StringBuffer();
		list.append("<ol>");
		addList(items, list);
		list.append("</ol>");
		return list;
	}
	/**
	 * Items are appended unescaped; an empty list gives just the two tags, such as "<ul></ul>".
	 */
	private static void addList(List<CharSequence> items, StringBuffer list){
		for(CharSequence string: items){
			list.
			append("<li>").
			append(string).
			append("</li>");
		}
	}
}
