/*
 * Tests the main tab screen and the four web pages it hosts. Each test runs with the default time
 * zone set to SUMMER and puts the earlier zone back afterwards, so the offset the pages add to
 * their addresses is fixed. page and url find a screen's web view and the last address it loaded.
 * The tests check the tab list, each page's address, zoom and client, the offline layout, and the
 * progress dialog of MarketResearchWebView.
 */
package com.fennolio.activerx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TabHost;

import com.fennolio.activerx.IConst;
import com.fennolio.activerx.MarketResearchWebView;
import com.fennolio.activerx.R;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabsTest
{
	/** A zone one hour ahead of UTC that keeps summer time, one hour more, all year. */
	private static final TimeZone SUMMER = new SimpleTimeZone(3600000, "Summer",
		Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 24 * 3600000);
	/**
	 * Under SUMMER the current offset is the raw 3600000 ms plus 3600000 ms of summer time,
	 * 7200000 ms in all. That is the value each page must put first in its query.
	 */
	private static final String OFFSET = "?dMilliseconds=7200000";
	/**
	 * Read when the test instance is made, before useSummerTime changes the default, so that
	 * restoreTheZone can put the real zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void useSummerTime()
	{
		TimeZone.setDefault(SUMMER);
	}

	@After
	public void restoreTheZone()
	{
		TimeZone.setDefault(zone);
	}

	private static WebView page(Activity activity)
	{
		return activity.findViewById(R.id.webview);
	}

	private static String url(Activity activity)
	{
		return shadowOf(page(activity)).getLastLoadedUrl();
	}

	@Test
	public void theMainScreenHostsTheFourPages()
	{
		MarketResearchActivity main = Robolectric.buildActivity(MarketResearchActivity.class).setup().get();
		// The shadow keeps the added tab specs in its private list tabSpecs, read here by
		// reflection in the order they were added.
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
		Class<?>[] pages = {AgendaActivity.class, MedicationsActivity.class, ResultsActivity.class, AboutActivity.class};
		assertEquals(pages.length, tabs.size());
		for (int i = 0; i < pages.length; i++)
		{
			ShadowTabHost.ShadowTabSpec tab = shadowOf(tabs.get(i));
			assertEquals(pages[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
			assertFalse(tab.getIndicatorLabel().isEmpty());
			assertNotNull(tab.getIndicatorIcon());
		}
		// Only the first tab's label comes from a resource, so it alone is checked by value.
		assertEquals(main.getString(R.string.title_shedule), shadowOf(tabs.get(0)).getIndicatorLabel());
	}

	@Test
	public void eachPageLoadsItsAddressAndIgnoresBack()
	{
		// The stored number is what the medications and results pages append as sPhoneNumber.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).edit()
			.putString("phoneNumber", "15551234567").commit();

		AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		// Each page builds its own query. Agenda and medications add iDeviceType=1, medications
		// and results add the phone number, and about adds only the offset.
		assertEquals(IConst.BASE_URL + "Agenda.aspx" + OFFSET + "&iDeviceType=1", url(agenda));
		assertTrue(page(agenda).getSettings().getBuiltInZoomControls());
		MedicationsActivity medications = Robolectric.buildActivity(MedicationsActivity.class).setup().get();
		assertEquals(IConst.BASE_URL + "Medications.aspx" + OFFSET + "&sPhoneNumber=15551234567&iDeviceType=1", url(medications));
		ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
		assertEquals(IConst.BASE_URL + "Results.aspx" + OFFSET + "&sPhoneNumber=15551234567", url(results));
		// Results and about load through MarketResearchWebView, so a progress dialog shows while
		// they load.
		assertTrue(shadowOf(page(results)).getWebViewClient() instanceof MarketResearchWebView);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(IConst.BASE_URL + "About.aspx" + OFFSET, url(about));
		assertTrue(shadowOf(page(about)).getWebViewClient() instanceof MarketResearchWebView);

		// Back is swallowed on these pages, so the about page stays open.
		about.onBackPressed();
		assertFalse(about.isFinishing());
	}

	@Test
	public void withoutANetworkThePageShowsTheConnectionError()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set on the application's connectivity service before the page is built, so that its
		// create already sees no network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MedicationsActivity medications = Robolectric.buildActivity(MedicationsActivity.class).setup().get();
		// Offline, the page has no web view at all and shows the msg_offline text in its place.
		assertNull(medications.findViewById(R.id.webview));
		assertTrue(shadowOf(medications.getWindow().getDecorView()).innerText().contains(medications.getString(R.string.msg_offline)));
	}

	@Test
	public void theProgressDialogShowsWhileAPageLoads()
	{
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		MarketResearchWebView client = (MarketResearchWebView) shadowOf(page(about)).getWebViewClient();
		// The callbacks are called by hand so that showing and dismissing the dialog can be
		// observed in order.
		client.onPageStarted(page(about), url(about), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(shadowOf(progress.getWindow().getDecorView()).innerText().contains(about.getString(R.string.page_progress)));
		client.onPageFinished(page(about), url(about));
		assertFalse(progress.isShowing());
	}
}
