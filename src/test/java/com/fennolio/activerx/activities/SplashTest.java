/*
 * Checks which screen Splash opens as the stored state changes. launch builds Splash, asserts that
 * nothing starts before the splash timeout, advances the main looper by exactly that timeout, and
 * turns the started intent into a class name. The other test classes call launch and opened the
 * same way. Preferences persist within one test, so each launch sees what the earlier steps
 * stored.
 */
package com.fennolio.activerx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennolio.IFennolioConstants;
import com.fennolio.activerx.IConst;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	/** Launches Splash, lets the splash time pass and returns the screen it opens, as the manifest resolves it. */
	static String launch()
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IFennolioConstants.SPLASH_TIMEOUT));
		assertTrue(splash.isFinishing());
		return opened(shadowOf(splash).getNextStartedActivity());
	}

	static String opened(Intent intent)
	{
		// Splash's intents may carry only an action, as FennolioBaseActivity's startActivity does,
		// so the class is found by resolving the intent against the manifest rather than by
		// reading its component.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static Splash splash()
	{
		return Robolectric.buildActivity(Splash.class).get();
	}

	@Test
	public void opensTheAgreementThenTheLoginThenTheTabs()
	{
		assertEquals(LicenseAgreement.class.getName(), launch());

		// The agreement flag goes into the preferences Splash itself reads, reached through a
		// Splash that is built but not set up.
		splash().getSharedPreferencesEditor().putBoolean(IConst.AGREED_TO_TERMS, true).commit();
		assertEquals(LoginActivity.class.getName(), launch());

		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).edit()
			.putString("phoneNumber", "15551234567").commit();
		assertEquals(MarketResearchActivity.class.getName(), launch());
	}

	@Test
	public void aVersionChangeAsksForTheAgreementAgain()
	{
		launch();
		// Storing version 0.9 makes the stored version differ from the app's. The next launch must
		// then clear the agreement flag and show the agreement again.
		splash().getSharedPreferencesEditor().putBoolean(IConst.AGREED_TO_TERMS, true)
			.putString(IFennolioConstants.APPLICATION_VERSION, "0.9").commit();

		assertEquals(LicenseAgreement.class.getName(), launch());
		assertFalse(splash().getSharedPreferences().getBoolean(IConst.AGREED_TO_TERMS, true));
	}
}
