/*
 * Exercises the height and weight picker activity under Robolectric through a subclass that builds
 * its whole layout in code and hands the base class a view id for each role. Each test first calls
 * open() for a fresh activity and then one of the init overloads. It drives the wheels with
 * onChange(value, wheel) and reads results back by id index through the shared picker field.
 * Wheels 0 to 2 are the three-digit wheels and 3 and 4 the two-digit ones, as turnDigits and the
 * feet and inches calls show.
 */
package com.fennolio.android.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeightWeightPickerActivityTest
{
	/** What an app hands in: its layout's views, speeds and row. */
	public static class Picker extends HeightWeightPickerActivity
	{
		/**
		 * Index i serves both the view that add() gives index i and the getter that returns
		 * ids[i], so reordering either side rewires the picker.
		 */
		final int[] ids = new int[16];
		/**
		 * Each system passed to onChooseSystem, in call order; the switching test expects IMPERIAL
		 * and then METRIC.
		 */
		final List<Integer> systems = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			// View.generateViewId gives ids that cannot clash with resource ids, so findViewById
			// hits only these views.
			for (int i = 0; i < ids.length; i++)
			{
				ids[i] = View.generateViewId();
			}
			// Indices 0 to 3 are the weight box, the height box, the imperial button and the
			// metric button.
			add(root, new EditText(this), 0);
			add(root, new EditText(this), 1);
			add(root, new Button(this), 2);
			add(root, new Button(this), 3);
			// Index 4 is the three-digit container and index 5 the two-digit one; the wheels are
			// added inside them, so shown(4) and shown(5) tell which set is visible.
			LinearLayout three = add(root, new LinearLayout(this), 4);
			LinearLayout two = add(root, new LinearLayout(this), 5);
			// i takes 6, 8 and 10: a ListView wheel at i and its label at i + 1, the pairs that
			// the three-digit getters return.
			for (int i = 6; i < 12; i += 2)
			{
				add(three, new ListView(this), i);
				add(three, new TextView(this), i + 1);
			}
			// i takes 12 and 14, the same wheel and label pairing for the two-digit getters.
			for (int i = 12; i < 16; i += 2)
			{
				add(two, new ListView(this), i);
				add(two, new TextView(this), i + 1);
			}
			setContentView(root);
		}

		private <V extends View> V add(ViewGroup parent, V view, int index)
		{
			view.setId(ids[index]);
			// A fixed 200 by 300 size gives each wheel a non-zero height, so the ListView lays out
			// rows that the snap test can measure.
			parent.addView(view, new LinearLayout.LayoutParams(200, 300));
			return view;
		}

		public int getFastSpeed() { return 10; }
		public int getSlowSpeed() { return 10; }
		/**
		 * The framework's simple_list_item_1 row, a single TextView, displays each wheel entry.
		 */
		public int getRowResource() { return android.R.layout.simple_list_item_1; }
		public void onChooseWeight() { }
		public void onChooseHeight() { }
		public void onChooseSystem(int system) { systems.add(system); }
		public String getFlurryKey() { return null; }
		public String getProjectName() { return "PickerTest"; }
		public int getWeightEditBox() { return ids[0]; }
		public int getHeightEditBox() { return ids[1]; }
		public int getImperialButton() { return ids[2]; }
		public int getMetricButton() { return ids[3]; }
		public int getThreeDigitPickerLayout() { return ids[4]; }
		public int getTwoDigitPickerLayout() { return ids[5]; }
		public int getThreeDigitPickerOne() { return ids[6]; }
		public int getThreeDigitPickerOneLabel() { return ids[7]; }
		public int getThreeDigitPickerTwo() { return ids[8]; }
		public int getThreeDigitPickerTwoLabel() { return ids[9]; }
		public int getThreeDigitPickerThree() { return ids[10]; }
		public int getThreeDigitPickerThreeLabel() { return ids[11]; }
		public int getTwoDigitPickerOne() { return ids[12]; }
		public int getTwoDigitPickerOneLabel() { return ids[13]; }
		public int getTwoDigitPickerTwo() { return ids[14]; }
		public int getTwoDigitPickerTwoLabel() { return ids[15]; }
	}

	/**
	 * The activity most recently opened; text, shown and turnDigits read from it, so open() must
	 * run before them.
	 */
	private Picker picker;

	private Picker open()
	{
		// setup() takes the activity through create, start and resume, so the content view exists
		// before init is called.
		picker = Robolectric.buildActivity(Picker.class).setup().get();
		return picker;
	}

	private String text(int index)
	{
		// The index selects from ids, not a child position; the cast also covers the EditTexts,
		// which extend TextView.
		return ((TextView) picker.findViewById(picker.ids[index])).getText().toString();
	}

	/** Turns the three-digit wheels to these choices, as the wheels report them. */
	private void turnDigits(int hundreds, int tens, int ones)
	{
		// The first argument is the wheel's choice and the second is the wheel number.
		picker.onChange(hundreds, 0);
		picker.onChange(tens, 1);
		picker.onChange(ones, 2);
	}

	private boolean shown(int index)
	{
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
		return picker.findViewById(picker.ids[index]).getVisibility() == View.VISIBLE;
	}

	@Test
	public void imperialHeightAndWeightAreConvertedToMetric()
	{
		// Without an argument, init starts in imperial: the height box reads "0 ft 0 in" and the
		// two-digit wheels are showing.
		open().init();
		ListView inches = picker.findViewById(picker.ids[14]);
		// The inches wheel has 16 rows: the values 0 to 11 with 0 at position 2 and blank padding
		// rows around them, including positions 1 and 15.
		assertEquals(12 + 4, inches.getCount());
		assertEquals(" ", inches.getItemAtPosition(1));
		assertEquals("0", inches.getItemAtPosition(2));
		assertEquals(" ", inches.getItemAtPosition(15));
		assertEquals("0 lb", text(0));
		assertEquals("0 ft 0 in", text(1));
		assertTrue(shown(5));
		assertEquals("ft", text(13));
		assertEquals("in", text(15));

		// Feet 5 and inches 10 give 5 × 12 + 10 = 70 in, and 70 × 2.54 = 177.8, which rounds to
		// 178 cm.
		picker.onChange(5, 3);
		picker.onChange(10, 4);
		assertEquals("5 ft 10 in", text(1));
		assertEquals(70, picker.getImperialHeight());
		assertEquals(178, picker.getMetricHeight());

		// Choosing weight swaps in the three-digit wheels, hides the two-digit ones and labels the
		// last wheel "lb".
		picker.chooseWeight(null);
		assertTrue(shown(4));
		assertFalse(shown(5));
		assertEquals("lb", text(11));
		// The wheels read 1, 5 and 0, which is 150 lb; 150 × 0.4536 ≈ 68.04, so the metric weight
		// is 68 kg.
		turnDigits(1, 5, 0);
		assertEquals("150 lb", text(0));
		assertEquals(68, picker.getMetricWeight());
	}

	@Test
	public void metricValuesAreConvertedAndClamped()
	{
		open().init(HeightWeightPickerActivity.METRIC);
		assertEquals("0 cm", text(1));
		// 178 cm / 2.54 ≈ 70.08, so the imperial height is 70 in.
		turnDigits(1, 7, 8);
		assertEquals("178 cm", text(1));
		assertEquals(70, picker.getImperialHeight());
		// 999 cm would be about 393 in, but the test expects 119 in (9 ft 11 in), so the converted
		// value is capped.
		turnDigits(9, 9, 9);
		assertEquals(999, picker.getMetricHeight());
		assertEquals(119, picker.getImperialHeight());

		// A fresh activity keeps the height entered above out of the weight check.
		open().init(HeightWeightPickerActivity.METRIC);
		picker.chooseWeight(null);
		// 999 kg is about 2202 lb, yet the test expects 999, the largest three-digit value.
		turnDigits(9, 9, 9);
		assertEquals("999 kg", text(0));
		assertEquals(999, picker.getImperialWeight());
	}

	@Test
	public void switchingSystemStartsFromZeroAndWaitsForTheWheels()
	{
		open().init();
		// The button for the system already in use is disabled, here the imperial one.
		assertFalse(picker.findViewById(picker.ids[2]).isEnabled());
		// A non-zero height lets the switch below show that the value is reset.
		picker.onChange(5, 3);

		// Switching discards the entry rather than converting it: the height returns to 0 and the
		// box reads "0 cm". Both systems so far reach onChooseSystem.
		picker.chooseMetric(null);
		assertEquals(0, picker.getImperialHeight());
		assertEquals("0 cm", text(1));
		assertTrue(shown(4));
		assertTrue(picker.findViewById(picker.ids[2]).isEnabled());
		assertFalse(picker.findViewById(picker.ids[3]).isEnabled());
		assertEquals(List.of(HeightWeightPickerActivity.IMPERIAL, HeightWeightPickerActivity.METRIC), picker.systems);

		// With a Boolean true tag on the first three-digit wheel, the test expects chooseImperial
		// to leave the metric button disabled, so no switch takes place.
		picker.findViewById(picker.ids[6]).setTag(true);
		picker.chooseImperial(null);
		assertFalse(picker.findViewById(picker.ids[3]).isEnabled());
	}

	@Test
	public void aWheelSnapsToTheNearestRow()
	{
		open().init();
		ListView feet = picker.findViewById(picker.ids[12]);
		// Idling the main looper lets the list lay out its rows before a row height is read.
		shadowOf(Looper.getMainLooper()).idle();
		int row = feet.getChildAt(0).getHeight();

		// Two thirds of a row is nearer row 1 than row 0, so snapTo settles on row 1 with its top
		// at 0.
		feet.scrollListBy(row * 2 / 3);
		picker.snapTo(feet);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, feet.getFirstVisiblePosition());
		assertEquals(0, feet.getChildAt(0).getTop());

		// From row 1, a third of a row is still nearer row 1 than row 2, so the wheel settles back
		// on row 1.
		feet.scrollListBy(row / 3);
		picker.snapTo(feet);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, feet.getFirstVisiblePosition());
		assertEquals(0, feet.getChildAt(0).getTop());

		// A tap on the outermost row above the centre rolls the wheel down, toward it.
		feet.setSelectionFromTop(4, 0);
		shadowOf(Looper.getMainLooper()).idle();
		feet.performItemClick(feet.getChildAt(0), 4, 4);
		// A second of looper time lets the animated scroll that the click starts run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(feet.getFirstVisiblePosition() < 4);
	}
}
