/*
 * Exercises FennolioBaseActivity through small activities declared here. Screen fills three
 * placeholders of its own and sets a header and page, Content adds IDynamicContent on top of that,
 * ContentOnly uses IDynamicContent alone, and Home marks a starting point. Handler is the class
 * IntentWebView is given by name. Before each test the base class's static encryption manager and
 * state data are cleared by reflection, so every test loads them afresh. The tests cover layout
 * filling, starting screens, start-over, the idle timeout, preferences and the encrypted state.
 */
package com.fennolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolio.activerx.R;
import com.fennolio.android.ApplicationStateData;
import com.fennolio.android.IBaseInstanceHandler;
import com.fennolio.android.IDynamicActivity;
import com.fennolio.android.IDynamicContent;
import com.fennolio.android.IStartingPoint;
import com.fennolio.android.IWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FennolioBaseActivityTest
{
	/** A caller's screen: placeholders of its own, filled with the app's layouts. */
	public static class Screen extends FennolioBaseActivity implements IDynamicActivity, IWebView, IBaseInstanceHandler
	{
		/**
		 * Records the order in which the base class reports each placeholder as loaded.
		 */
		final List<String> loaded = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			// Each placeholder starts with a TextView, so a test can tell whether it was replaced
			// or left alone.
			for (int id : new int[] {R.id.dynamic_header, R.id.dynamic_content, R.id.dynamic_footer})
			{
				FrameLayout placeholder = new FrameLayout(this);
				placeholder.setId(id);
				placeholder.addView(new TextView(this));
				root.addView(placeholder);
			}
			setContentView(root);
		}

		/**
		 * conn_err holds the offline message, so the filled header placeholder shows msg_offline.
		 */
		public int getDynamicHeader() { return R.layout.conn_err; }
		public void headerLoaded() { loaded.add("header"); }
		public int getDynamicContent() { return R.layout.basic_webview; }
		public void contentLoaded() { loaded.add("content"); }
		/**
		 * Zero means no footer layout: the footer placeholder keeps its TextView and footerLoaded
		 * is never reported.
		 */
		public int getDynamicFooter() { return 0; }
		public void footerLoaded() { loaded.add("footer"); }
		public String getHeaderString() { return "Guide"; }
		/**
		 * Loaded into the webView of basic_webview, the content layout, once the placeholders are
		 * filled.
		 */
		public String getWebViewURL() { return "http://127.0.0.1/guide.html"; }
		public String getFlurryKey() { return "key"; }
		public String getProjectName() { return "LibraryTest"; }
	}

	public static class Content extends Screen implements IDynamicContent
	{
		public int getDynamicLayoutToLoad() { return R.layout.pdf_download; }
	}

	/** IDynamicContent alone. */
	public static class ContentOnly extends FennolioBaseActivity implements IDynamicContent
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			FrameLayout placeholder = new FrameLayout(this);
			placeholder.setId(R.id.dynamic_content);
			setContentView(placeholder);
		}

		public int getDynamicLayoutToLoad() { return R.layout.pdf_download; }
		public String getFlurryKey() { return null; }
		public String getProjectName() { return "LibraryTest"; }
	}

	/**
	 * Adds only the IStartingPoint marker, which is where start-over stops finishing screens.
	 */
	public static class Home extends ContentOnly implements IStartingPoint
	{
	}

	/** The handler class that an app names to IntentWebView. */
	public static class Handler implements IBaseInstanceHandler
	{
		public String getFlurryKey() { return null; }
		public String getProjectName() { return "HandlerProject"; }
	}

	@Before
	public void forgetTheStoredState()
	{
		// Both fields are static, so without this reset the state of one test would carry into the
		// next.
		ReflectionHelpers.setStaticField(FennolioBaseActivity.class, "encryptionManager", null);
		ReflectionHelpers.setStaticField(FennolioBaseActivity.class, "applicationStateData", null);
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void placeholdersAreFilledBeforeTheHeaderAndPageAreSet()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		ViewGroup header = screen.findViewById(R.id.dynamic_header);
		// Filling replaces the placeholder's children rather than adding to them, so exactly one
		// child remains.
		assertEquals(1, header.getChildCount());
		assertEquals(screen.getString(R.string.msg_offline), ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Guide", text(screen.getWindow().getDecorView(), R.id.header));
		assertEquals("http://127.0.0.1/guide.html", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(List.of("header", "content"), screen.loaded);
		// A layout id of zero leaves the footer placeholder as it was.
		assertTrue(((ViewGroup) screen.findViewById(R.id.dynamic_footer)).getChildAt(0) instanceof TextView);

		// After create, replaceFooter still swaps the footer's content, here for pdf_download, and
		// reports true.
		assertTrue(screen.replaceFooter(R.layout.pdf_download));
		assertNotNull(screen.findViewById(R.id.downloadField));

		// replaceContentInPreinflate swaps the placeholder itself out of its parent. The header id
		// disappears and the new layout becomes the parent's last child.
		screen.replaceContentInPreinflate(R.id.dynamic_header, R.layout.pdf_download);
		assertNull(screen.findViewById(R.id.dynamic_header));
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.dynamic_content).getParent();
		assertEquals(R.id.downloadField, root.getChildAt(root.getChildCount() - 1).getId());
	}

	@Test
	public void dynamicContentFillsOnlyTheContentPlaceholder()
	{
		ContentOnly screen = Robolectric.buildActivity(ContentOnly.class).setup().get();
		assertNotNull(screen.findViewById(R.id.downloadField));
		// IDynamicActivity takes precedence over IDynamicContent.
		Content both = Robolectric.buildActivity(Content.class).setup().get();
		// Content gets Screen's basic_webview, not its own pdf_download.
		assertNull(both.findViewById(R.id.downloadField));
		assertNotNull(both.findViewById(R.id.webView));
	}

	@Test
	public void startsByActionNowOrLaterAndIntoTheIntentWebView()
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The intent's action is the class's canonical name, so the target is found through an
		// intent filter on that action.
		screen.startActivity(ContentOnly.class);
		assertEquals(ContentOnly.class.getCanonicalName(), shadowOf(screen).getNextStartedActivity().getAction());
		// With a 500 ms delay nothing starts until the main looper has run for 500 ms, and with
		// true the screen is finishing by then.
		screen.startActivity(ContentOnly.class, 500, true);
		assertNull(shadowOf(screen).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ContentOnly.class.getCanonicalName(), shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());

		// The handler goes in as a class name; the opened page then reports that class's project
		// name.
		screen.startIntentWebViewActivity("Terms", "http://127.0.0.1/terms.html", Handler.class.getName());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(IntentWebView.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		IntentWebView page = Robolectric.buildActivity(IntentWebView.class, intent).setup().get();
		assertEquals("Terms", text(page.getWindow().getDecorView(), R.id.header));
		assertEquals("http://127.0.0.1/terms.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("HandlerProject", page.getProjectName());
		ViewGroup layout = (ViewGroup) page.findViewById(R.id.webView).getParent();
		// The last child of the web view's parent acts as a close control: clicking it finishes
		// the page.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void startOverClosesScreensDownToTheStartingPoint()
	{
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		ActivityController<ContentOnly> middle = Robolectric.buildActivity(ContentOnly.class).setup();
		Screen top = Robolectric.buildActivity(Screen.class).setup().get();
		// Start-over finishes the top screen at once. Each screen below it finishes when it next
		// resumes, until the screen that is an IStartingPoint.
		top.startOverClicked(null);
		assertTrue(top.isFinishing());
		middle.pause().resume();
		assertTrue(middle.get().isFinishing());
		home.pause().resume();
		assertFalse(home.get().isFinishing());
		// Once the starting point has resumed, a newly opened screen is left open, so the
		// start-over no longer applies.
		assertFalse(Robolectric.buildActivity(ContentOnly.class).setup().get().isFinishing());
	}

	@Test
	public void theIdleTimeoutFinishesTheScreenOnTop() throws Exception
	{
		Robolectric.buildActivity(Home.class).setup();
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// lastUserActivity is static and is moved 1000 ms into the past, so the 1000 passed to
		// setApplicationTimeout has already elapsed.
		FennolioBaseActivity.lastUserActivity = System.currentTimeMillis() - 1000;
		screen.setApplicationTimeout(1000, 10);
		// The loop never idles the main looper, so the check that finishes the screen runs on
		// another thread. It waits up to 250 rounds of 20 ms, about 5 seconds.
		for (int i = 0; i < 250 && !screen.isFinishing(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void preferencesAreTheProjectsAndAnUpdateIsSeenOnce() throws Exception
	{
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.getSharedPreferencesEditor().putString("colour", "blue").commit();
		// The editor writes to the preferences file named by getProjectName, here LibraryTest,
		// opened in mode 0, which is private.
		assertEquals("blue", RuntimeEnvironment.getApplication().getSharedPreferences("LibraryTest", 0).getString("colour", null));
		// The first call reports an update, and the second call in the same run does not.
		assertTrue(screen.isApplicationUpdate());
		assertFalse(screen.isApplicationUpdate());
		assertEquals(screen.getString(R.string.format_dateFormat1), screen.getDateFormatter().toPattern());
	}

	@Test
	public void theApplicationStateIsSavedEncryptedAndRestored() throws Exception
	{
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		ApplicationStateData state = screen.getApplicationStateData();
		// Set so that the pause below writes the state.
		screen.saveApplicationState = true;
		controller.pause();
		File dir = screen.getDir("encryptedData", 0);
		byte[] stored = java.nio.file.Files.readAllBytes(new File(dir, "encrypted_data.enc").toPath());
		// Java serialization puts the class name in its stream, so finding no ApplicationStateData
		// in the stored bytes shows they are encrypted. ISO-8859-1 maps each byte to exactly one
		// char, so no byte is lost in the search.
		assertFalse(new String(stored, "ISO-8859-1").contains("ApplicationStateData"));

		forgetTheStoredState();
		Screen fresh = Robolectric.buildActivity(Screen.class).setup().get();
		Object restored = fresh.getApplicationStateData();
		// The restored object is a new instance, not the one that was saved, and it is the very
		// object the manager holds under the ApplicationStateData key.
		assertTrue(restored != state && restored == fresh.getEncryptedDataManager().getData("ApplicationStateData"));

		// With the key file gone, the newly made manager cannot read the stored data back and
		// returns null.
		assertTrue(new File(dir, "encrypted_data.key").delete());
		forgetTheStoredState();
		assertNull(fresh.getEncryptedDataManager().getData("ApplicationStateData"));
	}
}
