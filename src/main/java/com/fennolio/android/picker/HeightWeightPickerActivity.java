/*
 * Runs a height and weight entry screen on top of PickerActivity, with subclasses supplying every
 * view id through the abstract getters. Picker changes reach onPickerValueChange, which parses the
 * selected digits, converts between inches and centimeters or pounds and kilograms, clamps the
 * results and stores both systems' values before writing them into the read-only edit boxes.
 * selectSpinner switches the active system and unit, swaps the visible picker layout, restores
 * picker positions from the stored values and recomputes. Changing the system zeroes all four
 * values, and the choose methods act only when areAllSafe() returns true.
 */
package com.fennolio.android.picker;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolio.activerx.R;

/**
 * HeightWeightPickerActivity
 *
 * All UI thread methods!
 */
public abstract class HeightWeightPickerActivity extends PickerActivity {
	private static final double CENTIMETERS_PER_INCH = 2.54;
	private static final double POUNDS_PER_KILOGRAM = 2.2046226200000003;

	public static final int METRIC = 0;
	public static final int IMPERIAL = 1;

	/**
	 * HEIGHT and WEIGHT are unit codes. RETAIN tells selectSpinner to keep the current system or
	 * unit, and as the starting selectedSystem it means that no system has been chosen yet.
	 */
	private static final int HEIGHT = 2;
	private static final int WEIGHT = 3;
	private static final int RETAIN = -1;

	public static final String copyright = "Copyright (c) 2011, 2011 Northwind Medical";

	private int selectedUnit = HEIGHT;
	private int selectedSystem = RETAIN;

	/**
	 * The same measurement is held in both systems and kept in step by onPickerValueChange:
	 * imperial height is in total inches, imperial weight in pounds.
	 */
	private int metricWeight;
	private int metricHeight;
	private int imperialWeight;
	private int imperialHeight;

	public HeightWeightPickerActivity() {
		metricWeight = 0;
		metricHeight = 0;
		imperialWeight = 0;
		imperialHeight = 0;
	}

	/**
	 * Any value other than METRIC or IMPERIAL falls back to IMPERIAL.
	 */
	public void init(int system) {
		switch (system) {
			case METRIC:
			case IMPERIAL:
				selectedSystem = system;
				break;
			default:
				selectedSystem = IMPERIAL;
				break;
		}
		init();
	}

	public void init() {
		final EditText weightEdit = (EditText) this.findViewById(getWeightEditBox());
		final EditText heightEdit = (EditText) this.findViewById(getHeightEditBox());

		// TYPE_NULL blocks typing, so values come only from the pickers.
		if (weightEdit != null)
			weightEdit.setInputType(InputType.TYPE_NULL);
		if (heightEdit != null)
			heightEdit.setInputType(InputType.TYPE_NULL);

		// Each string equals its own index, so a selection index is also the digit. Pickers 0 to 2
		// are the hundreds, tens and ones wheels, 3 is feet (0 to 9) and 4 is inches (0 to 11).
		final String[] ten = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		final String[] twelve = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
		addPickerPart(0, getThreeDigitPickerOne(), ten);
		addPickerPart(1, getThreeDigitPickerTwo(), ten);
		addPickerPart(2, getThreeDigitPickerThree(), ten);
		addPickerPart(3, getTwoDigitPickerOne(), ten);
		addPickerPart(4, getTwoDigitPickerTwo(), twelve);
		setLabel(getTwoDigitPickerOneLabel(), "ft");
		setLabel(getTwoDigitPickerTwoLabel(), "in");

		// chooseImperial and chooseMetric also zero the stored values, so the screen always starts
		// from 0.
		if (selectedSystem == RETAIN)
			chooseImperial();
		else if (selectedSystem == METRIC)
			chooseMetric();
		else
			chooseImperial();

		// updateEditTexts is called here as well because chooseHeight does nothing when
		// areAllSafe() is false, and the boxes would otherwise stay empty.
		chooseHeight(null);
		updateEditTexts();
	}

	private void updateEditTexts() {
		final EditText weight = (EditText) this.findViewById(getWeightEditBox());
		final EditText height = (EditText) this.findViewById(getHeightEditBox());

		if (selectedSystem == METRIC) {
			if (weight != null)
				weight.setText(metricWeight + " " + getString(R.string.str_kg));
			if (height != null)
				height.setText(metricHeight + " " + getString(R.string.str_cm));
		} else if (selectedSystem == IMPERIAL) {
			if (weight != null)
				weight.setText(imperialWeight + " " + getString(R.string.str_lb));
			// Example: 70 inches gives feet 5 and inches 70 - 60 = 10, shown as "5 ft 10 in" using
			// the string resources.
			final int feet = imperialHeight / 12;
			final int inches = imperialHeight - (feet*12);
			if (height != null)
				height.setText(feet + " " + getString(R.string.str_ft) + " " + inches + " " + getString(R.string.str_in));
		}
	}

	/**
	 * Rounds to the nearest whole unit, for example 150 lb / 2.2046 = 68.04, which gives 68 kg. An
	 * unknown target system returns -1.
	 */
	private int convertWeight(int weight, int toSystem) {
		if (toSystem == METRIC)
			return (int) Math.round(weight/POUNDS_PER_KILOGRAM);
		else if (toSystem == IMPERIAL)
			return (int) Math.round(weight*POUNDS_PER_KILOGRAM);
		return -1;
	}

	/**
	 * Example: 70 in * 2.54 = 177.8, which rounds to 178 cm, and 178 / 2.54 = 70.08, which rounds
	 * back to 70 in.
	 */
	private int convertHeight(int height, int toSystem) {
		if (toSystem == METRIC)
			return (int) Math.round(height*CENTIMETERS_PER_INCH);
		else if (toSystem == IMPERIAL)
			return (int) Math.round(height/CENTIMETERS_PER_INCH);
		return -1;
	}

	public int getMetricWeight() {
		return metricWeight;
	}

	public int getMetricHeight() {
		return metricHeight;
	}

	public int getImperialWeight() {
		return imperialWeight;
	}

	public int getImperialHeight() {
		return imperialHeight;
	}

	/**
	 * Recomputes both systems from whichever pickers belong to the current unit and system, then
	 * refreshes the edit boxes.
	 */
	public void onPickerValueChange() {
		if (selectedUnit == HEIGHT) {
			int totalInches = 0;
			int centimeters = 0;
			if (selectedSystem == IMPERIAL) {
				final int feet = Integer.parseInt(getSelectedString(3));
				final int inches = Integer.parseInt(getSelectedString(4));
				totalInches = feet*12 + inches;
				centimeters = convertHeight(totalInches, METRIC);
			} else if (selectedSystem == METRIC) {
				// The three digit strings are concatenated before parsing, so "1", "7", "8" gives
				// 178.
				centimeters = Integer.parseInt(getSelectedString(0)+getSelectedString(1)+getSelectedString(2));
				totalInches = convertHeight(centimeters, IMPERIAL);
			}

			// 119 inches (9 ft 11 in) is the most the feet and inch pickers can show, so 999 cm
			// (393 in after conversion) is stored as 119.
			if (totalInches > 119) totalInches = 119;
			if (centimeters > 999) centimeters = 999;
			imperialHeight = totalInches;
			metricHeight = centimeters;
		} else if (selectedUnit == WEIGHT) {
			final String tmp = getSelectedString(0)+getSelectedString(1)+getSelectedString(2);

			int i,m;
			i=m=0;
			if (selectedSystem == IMPERIAL) {
				i = Integer.parseInt(tmp);
				m = convertWeight(i, METRIC);
			} else if (selectedSystem == METRIC) {
				m = Integer.parseInt(tmp);
				i = convertWeight(m, IMPERIAL);
			}

			// Each value is capped at what three digit wheels can show, for example 999 kg
			// converts to 2202 lb, which is stored as 999.
			if (i > 999) i = 999;
			if (m > 999) m = 999;

			imperialWeight = i;
			metricWeight = m;
		}

		updateEditTexts();
	}

	public float getRowHeightDips() {
		return 41;
	}

	/**
	 * The id must name a TextView that exists, because the result is cast and used without a null
	 * check.
	 */
	public void setLabel(int id, String value) {
		((TextView) this.findViewById(id)).setText(value);
	}

	/**
	 * RETAIN arguments are replaced by the current selection, and the result is stored before
	 * branching. A combination that matches no branch, such as an unset system, returns without
	 * recomputing.
	 */
	private void selectSpinner(int system, int unit) {
		if (system == RETAIN)
			system = selectedSystem;
		if (unit == RETAIN)
			unit = selectedUnit;

		selectedSystem = system;
		selectedUnit = unit;

		if (unit == HEIGHT && system == METRIC) {
			selectThree();
			setLabel(getThreeDigitPickerThreeLabel(), getString(R.string.str_cm));
			// Positions come from the stored values, so switching between height and weight brings
			// back the earlier entry for that unit.
			final int[] vals = getSpinnerPositionFromValues(METRIC, HEIGHT);
			setSelection(0, vals[0]);
			setSelection(1, vals[1]);
			setSelection(2, vals[2]);
		} else if (unit == WEIGHT && system == METRIC) {
			selectThree();
			setLabel(getThreeDigitPickerThreeLabel(), getString(R.string.str_kg));
			final int[] vals = getSpinnerPositionFromValues(METRIC, WEIGHT);
			setSelection(0, vals[0]);
			setSelection(1, vals[1]);
			setSelection(2, vals[2]);
		} else if (unit == HEIGHT && system == IMPERIAL) {
			selectTwo();
			setLabel(getTwoDigitPickerOneLabel(), "ft");
			setLabel(getTwoDigitPickerTwoLabel(), "in");
			final int[] vals = getSpinnerPositionFromValues(IMPERIAL, HEIGHT);
			setSelection(3, vals[0]);
			setSelection(4, vals[1]);
		} else if (unit == WEIGHT && system == IMPERIAL) {
			selectThree();
			setLabel(getThreeDigitPickerThreeLabel(), "lb");
			final int[] vals = getSpinnerPositionFromValues(IMPERIAL, WEIGHT);
			setSelection(0, vals[0]);
			setSelection(1, vals[1]);
			setSelection(2, vals[2]);
		} else
			return;

		onPickerValueChange();
	}

	/**
	 * "%3d" pads with leading spaces, which are then turned into zeros, for example 68 becomes "
	 * 68", then "068", then [0, 6, 8], and 0 becomes [0, 0, 0]. Any combination not handled
	 * returns null.
	 */
	private int[] getSpinnerPositionFromValues(int system, int unit) {
		int[] vals = null;
		if (system == METRIC && unit == HEIGHT) {
			vals = new int[3];
			final String value = String.format("%3d", metricHeight).replace(" ", "0");
			vals[0] = Integer.valueOf(String.valueOf(value.charAt(0))).intValue();
			vals[1] = Integer.valueOf(String.valueOf(value.charAt(1))).intValue();
			vals[2] = Integer.valueOf(String.valueOf(value.charAt(2))).intValue();
			return vals;
		} else if (system == METRIC && unit == WEIGHT) {
			vals = new int[3];
			final String value = String.format("%3d", metricWeight).replace(" ", "0");
			vals[0] = Integer.valueOf(String.valueOf(value.charAt(0))).intValue();
			vals[1] = Integer.valueOf(String.valueOf(value.charAt(1))).intValue();
			vals[2] = Integer.valueOf(String.valueOf(value.charAt(2))).intValue();
			return vals;
		} else if (system == IMPERIAL && unit == HEIGHT) {
			vals = new int[2];
			// Example: 70 inches gives [5, 10], which are valid indices into the feet and inch
			// pickers.
			final int feet = imperialHeight / 12;
			final int inches = imperialHeight - (feet*12);
			vals[0] = feet;
			vals[1] = inches;
			return vals;
		} else if (system == IMPERIAL && unit == WEIGHT) {
			vals = new int[3];
			final String value = String.format("%3d", imperialWeight).replace(" ", "0");
			vals[0] = Integer.valueOf(String.valueOf(value.charAt(0))).intValue();
			vals[1] = Integer.valueOf(String.valueOf(value.charAt(1))).intValue();
			vals[2] = Integer.valueOf(String.valueOf(value.charAt(2))).intValue();
			return vals;
		}
		return vals;
	}

	/**
	 * The View argument is never read, so null is accepted. Disabling the button for the active
	 * system keeps it from being chosen again.
	 */
	public void chooseMetric(View view) {
		if (areAllSafe()) {
			resetValues();
			this.findViewById(getImperialButton()).setEnabled(true);
			this.findViewById(getMetricButton()).setEnabled(false);
			selectSpinner(METRIC, RETAIN);
			onChooseSystem(METRIC);
		}
	}

	protected void chooseMetric() {
		chooseMetric(null);
	}

	public void chooseImperial(View view) {
		if (areAllSafe()) {
			resetValues();
			this.findViewById(getImperialButton()).setEnabled(false);
			this.findViewById(getMetricButton()).setEnabled(true);
			selectSpinner(IMPERIAL, RETAIN);
			onChooseSystem(IMPERIAL);
		}
	}

	protected void chooseImperial() {
		chooseImperial(null);
	}

	/**
	 * All four values are cleared together, so nothing entered in the old system carries over to
	 * the new one.
	 */
	protected void resetValues() {
		metricHeight = 0;
		metricWeight = 0;
		imperialWeight = 0;
		imperialHeight = 0;
	}

	/**
	 * The system is kept and only the unit changes, then the subclass is notified.
	 */
	public void chooseWeight(View view) {
		if (areAllSafe()) {
			selectSpinner(RETAIN, WEIGHT);
			onChooseWeight();
		}
	}

	public void chooseHeight(View view) {
		if (areAllSafe()) {
			selectSpinner(RETAIN, HEIGHT);
			onChooseHeight();
		}
	}

	/**
	 * INVISIBLE hides the layout but keeps its space, so the two layouts can share one area
	 * without the screen shifting.
	 */
	protected void selectTwo() {
		findViewById(getThreeDigitPickerLayout()).setVisibility(View.INVISIBLE);
		findViewById(getTwoDigitPickerLayout()).setVisibility(View.VISIBLE);
	}

	protected void selectThree() {
		findViewById(getTwoDigitPickerLayout()).setVisibility(View.INVISIBLE);
		findViewById(getThreeDigitPickerLayout()).setVisibility(View.VISIBLE);
	}

	protected int getSelectedSystem() {
		return selectedSystem;
	}

	/**
	 * Each onChoose callback runs after selectSpinner has updated the pickers and recomputed the
	 * values.
	 */
	public abstract void onChooseWeight();

	public abstract void onChooseHeight();

	public abstract void onChooseSystem(int system);

	/**
	 * The buttons, layouts and labels named by these ids are dereferenced without null checks, so
	 * they must exist in the layout. The edit boxes may be absent.
	 */
	public abstract int getImperialButton();

	public abstract int getMetricButton();

	public abstract int getTwoDigitPickerLayout();

	public abstract int getThreeDigitPickerLayout();

	public abstract int getWeightEditBox();

	public abstract int getHeightEditBox();

	public abstract int getThreeDigitPickerOne();

	public abstract int getThreeDigitPickerOneLabel();

	public abstract int getThreeDigitPickerTwo();

	public abstract int getThreeDigitPickerTwoLabel();

	public abstract int getThreeDigitPickerThree();

	public abstract int getThreeDigitPickerThreeLabel();

	public abstract int getTwoDigitPickerOne();

	public abstract int getTwoDigitPickerOneLabel();

	public abstract int getTwoDigitPickerTwo();

	public abstract int getTwoDigitPickerTwoLabel();
}
