/*
 * Runs the login screen against a ContactService that is started before each test and stopped
 * after it, so each submission makes a real request. submit builds a fresh LoginActivity, types a
 * number and presses submit. answer and assertLoggedIn then poll the main looper through await
 * until the outcome shows: a message dialog, or a started activity. The cases are a new number and
 * then a known one, a wrong length, no network, a failed request and a refused number.
 */
package com.fennolio.activerx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolio.activerx.R;
import com.fennolio.android.widgets.FennolioMessageDialog;

import contactservice.ContactService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	private ContactService service;

	@Before
	public void startContactService() throws Exception
	{
		// The app reaches the stand-in through the proxy setting that the build gives the tests.
		service = new ContactService(Integer.getInteger("http.proxyPort"), null);
		service.start();
	}

	@After
	public void stopContactService()
	{
		service.stop();
	}

	private static LoginActivity submit(String number)
	{
		// setup runs create, start and resume, so the field and button are live before the text is
		// typed and the click is made.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edittext)).setText(number);
		login.findViewById(R.id.submitBtn).performClick();
		return login;
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 500 times at 20 ms, about 10 seconds in all. Each round idles the main
		// looper so that work the request posts to the main thread gets to run. The final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the request to end and returns the message dialog it left. */
	private static String answer(LoginActivity login) throws InterruptedException
	{
		await(() -> ShadowDialog.getLatestDialog() instanceof FennolioMessageDialog && ShadowDialog.getLatestDialog().isShowing());
		// The submit button must be enabled again once a request ends, whatever its outcome.
		assertTrue(login.findViewById(R.id.submitBtn).isEnabled());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private static void assertLoggedIn(LoginActivity login) throws InterruptedException
	{
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MarketResearchActivity.class.getName(), next.getComponent().getClassName());
		// The stored number carries a leading 1 before the ten digits typed, so 5551234567 is kept
		// as 15551234567.
		assertEquals("15551234567", login.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).getString("phoneNumber", null));
	}

	@Test
	public void aNewAndThenAKnownNumberLogIn() throws Exception
	{
		SplashTest.launch();
		LicenseAgreement agreement = Robolectric.buildActivity(LicenseAgreement.class).setup().get();
		// The accept handler is called directly with a null view, so it has to work without its
		// argument.
		agreement.acceptClicked(null);
		assertEquals(LoginActivity.class.getName(), SplashTest.opened(shadowOf(agreement).getNextStartedActivity()));

		assertLoggedIn(submit("5551234567"));
		// Submitting the same number a second time must also log in, now that the service knows
		// it.
		assertLoggedIn(submit("5551234567"));
		// With a number stored, Splash skips both the agreement and the login and opens the tabs.
		assertEquals(MarketResearchActivity.class.getName(), SplashTest.launch());
	}

	@Test
	public void aNumberOfAnotherLengthIsNotSent()
	{
		// Nine digits fail the length check before any request is sent, so the error dialog is
		// already showing when submit returns, with no waiting.
		LoginActivity login = submit("555123456");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.alert_invalid_mobileno), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertTrue(login.findViewById(R.id.submitBtn).isEnabled());
	}

	@Test
	public void withoutANetworkNothingIsSent()
	{
		Context context = Robolectric.buildActivity(LoginActivity.class).get();
		// This activity is only built so that it can reach the connectivity service. With no
		// active network the screen answers at once, which is why the dialog is read without
		// polling.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity login = submit("5551234567");
		assertEquals(login.getString(R.string.networkUnavailable), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertTrue(login.findViewById(R.id.submitBtn).isEnabled());
	}

	@Test
	public void aFailedRequestShowsTheErrorDialog() throws Exception
	{
		// Stopping the service makes the request fail. The screen must then show the generic
		// error_msg and start nothing.
		service.stop();
		LoginActivity login = submit("5551234567");
		assertEquals(login.getString(R.string.error_msg), answer(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRefusalShowsTheServiceAnswer() throws Exception
	{
		// Ten characters that include a letter pass the app's own length check and reach the
		// service. The service's refusal text is shown as it is, and no number is stored.
		LoginActivity login = submit("555123456x");
		assertEquals("Invalid phone number.", answer(login));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).contains("phoneNumber"));
	}
}
