/*
 * Tests library widgets and helpers under Robolectric against one activity that each test instance
 * builds. The dialog tests open a dialog through the library, take it with
 * ShadowDialog.getLatestDialog() and reach its views by id with view(). The other tests drive a
 * widget directly and check its state or a recorded list of callbacks: the single-select listener,
 * the regex input filter, data-type lookup in the package manager and the web view's scroll event.
 */
package com.fennolio.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolio.IFennolioConstants;
import com.fennolio.activerx.R;
import com.fennolio.android.event.SingleSelectCompoundButtonListener;
import com.fennolio.android.util.AndroidUtilities;
import com.fennolio.android.util.EditTextFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	/**
	 * JUnit makes a new instance for each test, so this initializer gives every test its own
	 * resumed activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Dialog.findViewById is generic, so the return type makes the cast to TextView.
	 */
	private static TextView view(android.app.Dialog dialog, int id)
	{
		return dialog.findViewById(id);
	}

	@Test
	public void theMessageDialogShowsItsTextsAndClosesOnItsButton()
	{
		List<String> dismissed = new ArrayList<String>();
		// The dismiss listener appends "yes", so the list shows whether and how often it ran.
		AndroidUtilities.showMessageDialog(activity, "Saved", "Your data was saved.", dialog -> dismissed.add("yes"), -1);
		FennolioMessageDialog dialog = (FennolioMessageDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saved", view(dialog, R.id.title).getText().toString());
		assertEquals("Your data was saved.", view(dialog, R.id.message).getText().toString());
		view(dialog, R.id.buttonOne).performClick();
		// A dialog reports its dismissal through a message on the main looper, so the looper is
		// idled before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("yes"), dismissed);

		// An empty title makes the title view GONE, and a null dismiss listener is accepted.
		AndroidUtilities.showMessageDialog(activity, "", "No title", null, R.style.Info_Dialog);
		assertEquals(View.GONE, view(ShadowDialog.getLatestDialog(), R.id.title).getVisibility());
	}

	@Test
	public void theQuestionDialogRunsEachButtonsListener()
	{
		List<String> clicked = new ArrayList<String>();
		FennolioQuestionDialog question = new FennolioQuestionDialog(activity, R.style.Info_Dialog);
		question.setTitle("Delete?");
		question.setButtonOneText("Yes");
		question.setButtonOneListener(v -> clicked.add("one"));
		question.setButtonTwoText("No");
		question.setButtonTwoListener(v -> clicked.add("two"));
		question.show();
		assertEquals("Yes", view(question, R.id.buttonOne).getText().toString());
		assertEquals("No", view(question, R.id.buttonTwo).getText().toString());
		// Each click runs its own listener once, in click order.
		view(question, R.id.buttonOne).performClick();
		view(question, R.id.buttonTwo).performClick();
		assertEquals(List.of("one", "two"), clicked);
		// A listener of its own replaces the button's closing.
		assertTrue(question.isShowing());
	}

	@Test
	public void onlyOneCompoundButtonStaysChecked()
	{
		List<String> changes = new ArrayList<String>();
		// The subclass records each reported change as "text=state".
		SingleSelectCompoundButtonListener group = new SingleSelectCompoundButtonListener()
		{
			@Override
			public void extendedOnCheckedChange(CompoundButton parent, boolean isChecked)
			{
				changes.add(parent.getText() + "=" + isChecked);
			}
		};
		CheckBox[] boxes = new CheckBox[3];
		for (int i = 0; i < boxes.length; i++)
		{
			boxes[i] = new CheckBox(activity);
			boxes[i].setText("b" + i);
			group.add(boxes[i]);
		}
		// Checking b2 unchecks b0, yet only b0=true and b2=true are reported: the group's own
		// unchecking of b0 does not reach extendedOnCheckedChange.
		boxes[0].setChecked(true);
		boxes[2].setChecked(true);
		assertFalse(boxes[0].isChecked());
		assertEquals(2, group.getCheckedCompoundButtonIndex());
		assertEquals(List.of("b0=true", "b2=true"), changes);

		// Unchecking the only checked box leaves none checked, which the index reports as -1.
		boxes[2].setChecked(false);
		assertEquals(-1, group.getCheckedCompoundButtonIndex());

		// The list holds three entries by now, the two above plus b2=false; with firing disabled,
		// checkByIndex checks b1 without adding a fourth.
		group.setDisableFireOfExtendedOnCheckChange(true);
		group.checkByIndex(1, true);
		assertEquals(1, group.getCheckedCompoundButtonIndex());
		assertEquals(3, changes.size());
	}

	@Test
	public void theEditTextFilterKeepsOnlyMatchingCharacters()
	{
		EditText edit = new EditText(activity);
		// Each character is matched on its own against the pattern, so "a1b2" keeps "12".
		edit.setFilters(new InputFilter[] {new EditTextFilter("[0-9]")});
		edit.setText("a1b2");
		assertEquals("12", edit.getText().toString());
		// Only the range given is filtered.
		edit.setText("");
		// append(text, 2, 4) inserts only characters 2 and 3 of "ab12cd34", which are "12".
		edit.append("ab12cd34", 2, 4);
		assertEquals("12", edit.getText().toString());

		// A keyboard that composes a word sends it whole each time; what is kept stays composing.
		EditText word = new EditText(activity);
		word.setFilters(new InputFilter[] {new EditTextFilter("[a-z]")});
		// Each setComposingText replaces the current composing region, so the box ends with the
		// last word, "hell", not the four joined.
		InputConnection keyboard = word.onCreateInputConnection(new EditorInfo());
		for (String composing : new String[] {"h", "he", "hel", "hell"})
		{
			keyboard.setComposingText(composing, 1);
		}
		assertEquals("hell", word.getText().toString());
	}

	@Test
	public void anAppThatViewsTheDataTypeIsFound() throws Exception
	{
		// Before any activity is registered for the type, the lookup returns false.
		assertFalse(AndroidUtilities.deviceCanProcessDataType(activity, IFennolioConstants.DATATYPE_EMAIL));
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.MailActivity");
		IntentFilter messages = new IntentFilter(Intent.ACTION_VIEW);
		messages.addCategory(Intent.CATEGORY_DEFAULT);
		// The test expects this ACTION_VIEW filter for message/rfc822 with CATEGORY_DEFAULT to
		// satisfy the email data-type check.
		messages.addDataType("message/rfc822");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, messages);
		assertTrue(AndroidUtilities.deviceCanProcessDataType(activity, IFennolioConstants.DATATYPE_EMAIL));
	}

	@Test
	public void theWebViewReportsTheBottomFromTheSecondScrollOn()
	{
		EventListeningWebView page = new EventListeningWebView(activity);
		List<View> bottoms = new ArrayList<View>();
		// A null listener sits beside a real one; the first scroll reports nothing, and the second
		// reports the page once to the real listener.
		page.addScrollEvent(null);
		page.addScrollEvent(bottoms::add);
		page.scrollTo(0, 1);
		assertTrue(bottoms.isEmpty());
		page.scrollTo(0, 0);
		assertEquals(List.of(page), bottoms);
	}
}
