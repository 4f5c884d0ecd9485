package com.fennolio.android.picker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.activities.FennolioBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/*
 * A picker is built from one or more spin wheel ListViews. Each part is
 * registered under an id with addPickerPart(), padded with two blank rows
 * at each end, and snapped so that one row sits in the middle of the list.
 */
public abstract class PickerActivity extends FennolioBaseActivity {
	
	//The FastSpeed is the duration (in milliseconds) of a quick smooth scroll (i.e. smooth scroll 
	//between positions) and slow speed is the duration of a longer smooth scroll (i.e. smooth scroll
	//to the correct position)
	public abstract int getFastSpeed();
	public abstract int getSlowSpeed();
	
	//Get the row layout resource
	public abstract int getRowResource();
	
	//Get the height in dips of each row
	public abstract float getRowHeightDips();
	/**
	 * Example: 48 dips at density 1.5 is Math.round(72.0) = 72 pixels; at density 2.0 it is 96.
	 */
	public int getRowHeightPixels()
	{
		//Get the scale factor multiplier (varies by resolution, but based off of density)
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		
		//Compute the total interval based on rounding the height dips times the scale factor multiplier
		return Math.round(getRowHeightDips() * scale);
	}
	
	//A call to the containing subclass when the picker value is changed
	public abstract void onPickerValueChange();
	
	/**
	 * Returns false while any registered wheel still has tag true, i.e. a setSelection scroll is
	 * still pending; with no registered wheels it returns true. Every wheel must have come through
	 * addPickerPart, which sets the tag.
	 */
	public boolean areAllSafe()
	{
		//Get an iterable reference to the keyset of listViews
		Set<Integer> keys = lViews.keySet();
		Iterator<Integer> iterator = keys.iterator();
		
		//While there is a next key...
		while(iterator.hasNext())
		{
			//Get the key and retrieve the list view using it
			ListView lv = lViews.get(iterator.next());
			
			//Check for continuous scrolling (if the tag is false that means scrolling is not running)
			if(!lv.getTag().equals(false))
			{
				return false;
			}
		}
		return true;
	}
	
	//The PickerListener inner scrollview listener class
	private class PickerListener implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
	{
		//The boolean true if scrolling, false if not
		private boolean scrolling = false;
		//The static id associated with the listener
		private int id;
		
		//Default constructor
		public PickerListener(int id)
		{
			this.id = id;
		}

		/**
		 * The stored value is the first visible row, which equals the choice index because two
		 * blank rows come before the choices; the centered row is two below it.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			//If the first visible index changes
			if(PickerActivity.this.lSelected.get(id) != null)
			{
				// The second test stops reports once the last choice has been passed: 10 choices
				// make 14 rows, so firstVisibleItem may be at most 9.
				if(firstVisibleItem != PickerActivity.this.lSelected.get(id) && totalItemCount - firstVisibleItem > 4)
				{
					//If the tag is not equal to true, report the new first visible item (otherwise the list is being scrolled programmatically)
					if(!view.getTag().equals(true))
					{
						//Send a selected value callback
						onChange(firstVisibleItem, id);
					}
					else
					{
						//Send a selected value callback
						onChange(PickerActivity.this.lSelected.get(id), id);
					}
				}
			}
		}
		
		//OnScrollStateChange callback method
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			//Handle the new scroll state
			switch(scrollState)
			{
				// The view has stopped scrolling. 
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// Correction runs only when a touch or fling state came before this idle
					// state.
					if(scrolling == true)
					{
						//If the selected index is either too low or too high
						int selected = getSelected(view);
						// Rows 0, 1 and the last two are blank padding. pointToPosition gives -1
						// when no row is at the center, which also falls into this branch.
						if(selected <= 1 || selected >= view.getCount() - 2)
						{
							// The task runs on the timer's own thread after 750 ms, giving the
							// list time to settle before the padding check.
							Timer timer = new Timer();
							TimerTask task = new TimerTask() 
							{ 
								@Override 
								public void run() 
								{ 
									view.post(new Runnable() 
									{
										public void run() 
										{
											maintainValidSelection(view);
										}
									});
								}
							};
							timer.schedule(task, 750);
							break;
						}
						//Otherwise the selection is within the correct range
						else
						{
							// Child 0 is the topmost, possibly part-hidden row; null means the
							// list has no rows laid out.
							TextView selectedText = (TextView) view.getChildAt(0);
							if(selectedText == null)
							{
								scrolling = false;
								break;
							}
							//Store the top and bottom touchable list items (views) in the view
							int topTouchableList = 0;
							int bottomTouchableList = 1;
							
							//Retrieve a reference to the list's set of touchable components
							ArrayList<View> children = view.getTouchables();
							
							//Retrieve the listView reference
							final ListView lv = (ListView) children.get(0).getParent();
							
							//Grab the top positions of the first two rows and their absolute offsets from the top of the ListView
							int firstTop = children.get(topTouchableList).getTop();
							int secondTop = children.get(bottomTouchableList).getTop();
									
							int firstTopAbs = Math.abs(firstTop);
							int secondTopAbs = Math.abs(secondTop);
							
							//Snap to the next row listed
							//If the top item is valid
							if(PickerActivity.this.getSelected(view) >= 2 && PickerActivity.this.getSelected(view) < view.getCount() - 2)
							{
								//Calculate the proper correction scroll (with fast speed)
								int correct;
								// Scroll toward whichever of the first two rows is nearer the top
								// edge. Example: tops -50 and 22 give 50 >= 22, so the list
								// scrolls by 21; tops -20 and 52 scroll by -19.
								if(firstTopAbs >= secondTopAbs)
									correct = secondTop - 1;
								else
									correct = firstTop + 1;
								final int correction = correct;
								
								// The scroll is posted to the UI thread, and snapTo waits the fast
								// duration plus 50 ms so the smooth scroll has ended first.
								view.post(new Runnable() {

									public void run() {
										view.smoothScrollBy(correction, getFastSpeed());
										TimerTask task = new TimerTask() 
										{ 
											public void run() 
											{ 
												snapTo(view);
											}
										};
										Timer timer = new Timer();
										timer.schedule(task, getFastSpeed() + 50);
									}
									
								});
							}
							else
							{
								// The center is on padding or no row: snap at once, then recheck
								// the padding 500 ms later on the UI thread.
								snapTo(view);
								Timer timer = new Timer();
								TimerTask task = new TimerTask() 
								{ 
									@Override 
									public void run() 
									{ 
										lv.post(new Runnable() 
										{

											public void run() 
											{
												maintainValidSelection(lv);
											}
											
										});
										
									}
								};
								timer.schedule(task, 500);
								break;
							}
						}
					}
					scrolling = false;
					break;

				// The user is scrolling using touch, and their finger is still
				// on the screen
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrolling = true;
					break;

				// The user is scrolling with inertia
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrolling = true;
					break;

				default:
					break;
				
			}
		}

		/**
		 * ArrayAdapter row ids equal positions. Clicks on padding rows are ignored: with 10
		 * choices (14 rows) only ids 2 to 11 pass, and so is a click on the centered row when it
		 * is already selected.
		 */
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) 
		{
			//Compute the visible index in the list in which the view is positioned
			int visibleIndex = position - parent.getFirstVisiblePosition();
			
			//Store the total list items
			int lTotal = parent.getCount();
			
			if(id > 1 && lTotal - id > 2 && !(visibleIndex == 2 && lSelected.get(this.id) + 2 == id))
			{
				//Store the pixel height of a row
				int interval = getRowHeightPixels();
				
				parent.post(new Runnable()
				{
					public void run() 
					{
						//If a row above the centered one was clicked, roll the list down
						if(parent.getFirstVisiblePosition() + 1 >= position)
						{
							//Decrease the offset of the top row by one (to ensure smooth scrolling)
							((ListView) parent).smoothScrollBy(-interval - 1, getFastSpeed());
						}
						//Otherwise the bottom row was clicked, roll the list up
						else
						{
							//Increase the offset of the bottom row by one (to ensure smooth scrolling)
							((ListView) parent).smoothScrollBy(interval + 1, getFastSpeed());
						}
						//Now that the scrolling is finished, correct the scrolling
						TimerTask task = new TimerTask() 
						{ 
							@Override 
							public void run() 
							{ 
								//Ensure that the spin wheel is aligned in correctly after a click
								snapTo((ListView) parent);
							}
						};
						Timer timer = new Timer();
						timer.schedule(task, getFastSpeed() + 50);
					}
				});
			}
		}
	}
	
	//HashMaps of ListViews, their current rotated to selected values, and their values
	HashMap<Integer, ListView> lViews = new HashMap<Integer, ListView>();
	/**
	 * lSelected holds choice indexes without the two leading blank rows; getSelectedString adds 2
	 * back.
	 */
	HashMap<Integer, Integer> lSelected = new HashMap<Integer, Integer>();
	HashMap<Integer, String[]> lValues = new HashMap<Integer, String[]>();

	//A function used to register a list view from the layout as a picker part
	public void addPickerPart(int id, int listItem, String[] text)
	{
		// Look up the listView component
		ListView part = (ListView) findViewById(listItem);
		// The list goes into lViews first because setChoices and bindListeners look it up by id;
		// the tag is set before any listener runs, since getTag().equals is called on it.
		lViews.put(id, part);
		lViews.get(id).setTag(false);
		setChoices(id, text);
		bindListeners(id);
		
		//Roll the list by one row
		lViews.get(id).smoothScrollBy(getRowHeightPixels(), getFastSpeed());
	}
	
	//Bind the ListView listeners to an associated PickerListener
	public void bindListeners(int list)
	{
		PickerListener listener = new PickerListener(list);
		lViews.get(list).setOnScrollListener(listener);
		lViews.get(list).setOnItemClickListener(listener);
	}
	
	//A function used to change the selected choices of the provided listview
	public void setChoices(int list, String[] choices)
	{
		//Create a new array of adjusted choices
		String[] adjustedChoices = new String[choices.length + 4];
		
		//Set the first and last two indices to a blank string value
		adjustedChoices[0] = " ";
		adjustedChoices[1] = " ";
		adjustedChoices[adjustedChoices.length - 1] = " ";
		adjustedChoices[adjustedChoices.length - 2] = " ";

		//Populate the central part of the choice array
		for(int i = 0; i < choices.length; i++)
			adjustedChoices[i + 2] = choices[i];

		//Store the choices and update the adapter with the adjusted choices
		lValues.put(list, adjustedChoices);
		lViews.get(list).setAdapter(new ArrayAdapter<String>(this, getRowResource(), adjustedChoices));
		// Every choice change resets the selection to 0; the list id must already be in lViews.
		lSelected.put(list, 0);
	}
	
	//Scroll the given list to the provided position
	public boolean setSelection(final int list, final int position)
	{
		//Initiate a reference to the list view
		final ListView lv = lViews.get(list);

		//Get the current selected index position reference
		final int original = lSelected.get(list) == null ? 0 : lSelected.get(list);
		
		//If the currently selected value is the same as the new position, return without updating the selection
		if(lSelected.get(list) != null && original == position)
		{
			return true;
		}
		else
		{
			//Tag the current list view as scrolling (in this case programmatically)
			lv.setTag(true);

			//Set the internal reference to the new selected value
			int selected = position;
			lSelected.put(list, selected);

			//Use a new interval value to initialize the number of pixels to scroll the list view
			int intervals = selected - original;
			intervals *= getRowHeightPixels();
			if(intervals < 0)
				intervals -= 1;
			else if(intervals > 0)
				intervals += 1;

			//Perform the smooth transition to the new position
			lSelected.put(list, position);
			// While the tag is true, onScroll reports the target instead of each passing row, and
			// areAllSafe returns false.
			lv.smoothScrollBy(intervals, getSlowSpeed());

			//Create a timer event that will handle the post 
			//execution of the the computation and will allow 
			//for the vertical scroll animation to terminate
			TimerTask task = new TimerTask() 
			{ 
				public void run() 
				{ 
					//Call the snap function to ensure neat alignment, but first re-enable scrolling on the list view
					lv.setTag(false);
					// If the centered row is not the target yet, lSelected is resynced to the
					// actual row and setSelection scrolls the rest of the way.
					if(getSelected(list) - 2 == position)
					{
						snapTo(lv);
					}
					else
					{
						lv.post(new Runnable() 
						{

							public void run() 
							{
								snapTo(lv);
								lSelected.put(list, getSelected(lv) - 2);
								setSelection(list, position);
							}
							
						});
					}
				}
			};
			//Run the timer task after the slow scroll duration plus 50 milliseconds
			Timer timer = new Timer();
			timer.schedule(task, getSlowSpeed() + 50);
			
			return true;
		}
	}
	
	//Report the row at the vertical center of the list view as selected
	public void onChange(AbsListView view, int id)
	{
		// Reports the choice index of the row at the vertical center, probed at x = 0.
		int loc = view.pointToPosition(0, view.getHeight() / 2);
		onChange(loc - 2, id);
	}
	
	/**
	 * A function used to set the internal selected value of a given list.
	 *
	 * @param value	The int position of the selected list item
	 * @param id	The id associated with the list view that was just scrolled
	 */
	public void onChange(int value, int id)
	{
		//Reset the inner value for the selected attribute
		lSelected.put(id, value);
		
		//Callback to the container class
		onPickerValueChange();
	}
	
	//Intercept the trackball motion events
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		//If there is horizontal motion along the trackball...
		if(event.getX() != 0)
		{
			// Horizontal trackball motion is left unhandled; vertical motion is consumed, so the
			// trackball does not scroll the wheels.
			return false;
		}
		//Otherwise consume the event only if there is vertical motion
		else
		{
			return event.getY() != 0;
		}
	}
	
	//Snap to a position
	public void snapTo(final AbsListView view)
	{
		//Add an additional check to ensure that scroll is not going on
		TextView selectedText = (TextView) view.getChildAt(0);
		if(selectedText == null)
		{
			return;
		}
		//If the view is not in the process of continuous scrolling
		if(view.getTag().equals(false))
		{
			//Get the top and bottom offsets of the first child view on the screen
			int top = Math.abs(selectedText.getTop());
			// With a 72 px row at top -40 the bottom is 32; since 40 >= 32 most of it is hidden,
			// so the next row becomes the top one.
			int bottom = Math.abs(selectedText.getBottom());
					
			//Create an int offset to indicate the position of the top
			int position = (top >= bottom) ? view.getFirstVisiblePosition() + 1 : view.getFirstVisiblePosition();
			// Clamped to 0..getCount(); the posted setSelectionFromTop places that row flush with
			// the top edge.
			final int visItem = position < 0 ? 0 : (position > view.getCount() ? view.getCount() : position);
			view.post(new Runnable() 
			{
				public void run() 
				{
					((ListView) view).setSelectionFromTop(visItem, 0);
				}
			});
		}
	}
	
	/**
	 * Example: center row 5 gives choice 3; no row at the center (-1) gives -3.
	 */
	public int getSelectedInt(int list)
	{
		//Retrieve the index of the centered row, without the leading padding rows
		return getSelected(list) - 2;
	}
	
	//Private methods used for retrieving the selected index of a given picker list
	private int getSelected(int key)
	{
		return getSelected(lViews.get(key));
	}
	private int getSelected(AbsListView view)
	{
		return view.pointToPosition(view.getWidth() / 2, view.getHeight() / 2);
	}
	
	//Return the String value of the currently selected list item
	public String getSelectedString(int list)
	{
		ListView lv = lViews.get(list);
		
		//If the listView handle is null, return a space character string object
		if(lv == null)
			return " ";
		
		//Get a reference to the adapter and grab the adjusted index (for leading blank items)
		ListAdapter la = lv.getAdapter();
		// setChoices always stores 0, so a registered list has an entry to add the padding offset
		// to.
		int sel = lSelected.get(list) + 2;
		
		//Return the qualified index location in the adapter's array list of items
		return (String) la.getItem(sel);
	}
	
	//Maintain a valid selection
	public void maintainValidSelection(AbsListView list)
	{
		//Grab the top and bottom indices on the currently visible screen
		int top = list.getFirstVisiblePosition();
		int selected = getSelected(list);
		int bottom = list.getLastVisiblePosition();
		
		//Store the total number of list items
		int total = list.getCount();
		
		//Get an inventory of the touchable objects in the view and store them in a location variable
		Iterator<View> it = list.getTouchables().iterator();
		int index = 0;
		// pos holds the top offset of each touchable row, in the order getTouchables returns them.
		int[] pos = new int[list.getTouchables().size()];
		
		//While iterating over the touchable list, maintain the position of each item on the screen
		while(it.hasNext())
		{
			View tmp = it.next();
			pos[index++] = tmp.getTop();
		}
	
		//While calculating the location of the top indice and bottom indices in the touchable list
		int visible = 0;
		// visible is 1 from the first visible row until the last one, choosing which row top the
		// padding correction uses. A center of -1 matches no i, so nothing scrolls.
		for(int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if(!(list.getAdapter().getItem(i) == null))
			{
				if(i == top)
				{
					//Mark that the top element has been reached
					visible = 1;
				}
				else if(visible > 0 && i == bottom)
				{
					visible = 0;
				}
			
				//If the i-th index is selected.
				if(selected == i)
				{
					//If the selected index is at the top of the scrollable screen area
					if(selected < 2)
					{
						// The center is on a top blank row: scroll that row's top offset to move
						// real choices down into the center.
						final int offset = pos[visible];
						//Perform a scrolling correction that moves the top object a valid initial position
						list.post(new Runnable() 
						{
							public void run() 
							{
								//Perfom a scrolling correction for the top portion of the ListView
								list.smoothScrollBy(offset, getFastSpeed());
							}
						});
					}
					//Else the selected index is located toward the bottom of the scrollable screen area
					else if(selected >= total - 2)
					{
						//Store an interval length equal to the pixel height of a row
						int interval = getRowHeightPixels();
						
						//Calculate the offset position of the first top object from 0 (thus enabling a proper scroll correction)
						int offset = Math.abs(pos[0]);
						
						//With only three touchable rows an additional row interval is needed
						if(list.getTouchables().size() == 3)
						{
							// Example with 72 px rows: pos[0] = -20 and three touchable rows give
							// 20 + 72 = 92, so the list scrolls by -92.
							offset += interval;
						}
						final int fOffset = -offset;
						
						//Perform a scrolling correction that moves the top object a valid initial position (shifts upward toward the beginning of the list view)
						list.post(new Runnable() 
						{
							public void run() 
							{
								//Perfom a scrolling correction for the bottom portion of the ListView
								list.smoothScrollBy(fOffset, getFastSpeed());
							}
						});
					}
				}
			}
		}
	}
}
