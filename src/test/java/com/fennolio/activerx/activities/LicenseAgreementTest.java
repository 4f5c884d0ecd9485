/*
 * Robolectric tests of the license agreement screen. open runs Splash once and then builds
 * LicenseAgreement, keeping it in the agreement field for the assertions. The tests check that the
 * screen loads the license URL behind a read-the-agreement dialog. They check that accept is
 * enabled only by a scroll that ends at 0, that accepting stores the flag and opens the login, and
 * that declining changes nothing for the next launch.
 */
package com.fennolio.activerx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fennolio.activerx.IConst;
import com.fennolio.activerx.R;
import com.fennolio.android.widgets.EventListeningWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementTest
{
	private LicenseAgreement agreement;

	private LicenseAgreement open()
	{
		// Runs Splash once before the agreement screen is built; launch also checks that Splash
		// finishes after its timeout.
		SplashTest.launch();
		return agreement = Robolectric.buildActivity(LicenseAgreement.class).setup().get();
	}

	@Test
	public void acceptingAtTheBottomOpensTheLoginAndIsRemembered()
	{
		open();
		assertEquals(agreement.getString(R.string.title_licenseAgreement), ((TextView) agreement.findViewById(R.id.header)).getText().toString());
		EventListeningWebView page = agreement.findViewById(R.id.webView);
		assertEquals(agreement.getString(R.string.licenseURL), shadowOf(page).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(agreement.getString(R.string.msg_readAgreement), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		// Two scrolls are needed because the move from 1 back to 0 is what turns accept on. The
		// next test shows that a scroll stopping at 1 leaves it off.
		page.scrollTo(0, 1);
		page.scrollTo(0, 0);
		assertTrue(agreement.findViewById(R.id.accept).isEnabled());
		agreement.findViewById(R.id.accept).performClick();

		assertTrue(agreement.getSharedPreferences().getBoolean(IConst.AGREED_TO_TERMS, false));
		// Accepting starts the login screen, and the following launch shows that Splash now skips
		// the agreement.
		assertEquals(LoginActivity.class.getName(), SplashTest.opened(shadowOf(agreement).getNextStartedActivity()));
		assertTrue(agreement.isFinishing());
		assertEquals(LoginActivity.class.getName(), SplashTest.launch());
	}

	@Test
	public void acceptStaysDisabledUntilTheBottomIsReached()
	{
		open();
		EventListeningWebView page = agreement.findViewById(R.id.webView);
		page.scrollTo(0, 2);
		page.scrollTo(0, 1);
		assertFalse(agreement.findViewById(R.id.accept).isEnabled());
	}

	@Test
	public void declineCloses()
	{
		open().findViewById(R.id.decline).performClick();
		assertTrue(agreement.isFinishing());
		// Declining leaves the agreement unaccepted, so the next launch still opens it.
		assertEquals(LicenseAgreement.class.getName(), SplashTest.launch());
	}
}
