package com.fennolio.android.event;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SingleSelectCompoundButtonListener Allows a single radiobutton to be allowed to be selected. If there are two radiobuttons
* in a frame/linear layout, and they have the same select behavior, but you want them to select
*uncheck of one will uncheck all others and only the selected radio will be "on", all of the behavior
*will be contained in the this object. Used primarily if you have a radiobutton group where only one selection
* can be made, but the code of each checked radio button should remain seperate.
 */
public abstract class SingleSelectCompoundButtonListener implements CompoundButton.OnCheckedChangeListener {
	public static final String copyright = "Copyright (c) 2011, 2011 Northwind Medical";
	
	private List<CompoundButton> list;
	/**
	 * When true, only the abstract callback is skipped; the single-select exclusion still runs.
	 */
	private boolean disableFireOfExtendedOnCheckChange;
	
	public SingleSelectCompoundButtonListener() {
		list = new ArrayList<CompoundButton>();
		disableFireOfExtendedOnCheckChange = false;
	}
	
	public void setDisableFireOfExtendedOnCheckChange(boolean flag) {
		disableFireOfExtendedOnCheckChange = flag;
	}
	
	/**
	 * Replaces any listener the button already had. The order buttons are added in sets the index
	 * used by the index methods.
	 */
	public void add(CompoundButton button) {
		list.add(button);
		button.setOnCheckedChangeListener(this);
	}
	
	public void onCheckedChanged(CompoundButton parent, boolean isChecked) {
		// Only a check clears the siblings; an uncheck touches nothing else, so all buttons can
		// end up unchecked.
		if (isChecked) {
			Iterator<CompoundButton> it = list.iterator();
			while (it.hasNext()) {
				CompoundButton b = it.next();
				// Detaching first stops setChecked from re-entering this method for every sibling;
				// the listener is reattached right after.
				b.setOnCheckedChangeListener(null);
				b.setChecked(parent.equals(b) && isChecked);
				b.setOnCheckedChangeListener(this);
			}
		}
		
		if (!disableFireOfExtendedOnCheckChange)
			extendedOnCheckedChange(parent, isChecked);
	}
	
	/**
	 * Use extendOnCheckedChange as onCheckedChangeListener would work with non single check options
	 */
	public abstract void extendedOnCheckedChange(CompoundButton parent, boolean isChecked);
	
	public int getCheckedCompoundButtonIndex() {
		int count = 0;
		Iterator<CompoundButton> it = list.iterator();
		while (it.hasNext()) {
			CompoundButton b = it.next();
			if (b.isChecked())
				return count;
			++count;
		}
		return -1;
	}

	public void checkByIndex(int index, boolean check) {
		// An out-of-range index throws. Because this object is the listener, setChecked here runs
		// the exclusion and the callback.
		CompoundButton b = list.get(index);
		if (b != null && b.isChecked() != check)
			b.setChecked(check);
	}
}
