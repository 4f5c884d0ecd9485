/*
 * Tests PDFDisplay through Guide, which reads its download address and shipped file from the
 * static url and shipped fields that each test sets. Before each test a loopback HttpServer on a
 * free port serves two paths. /guide.pdf answers at once and counts requests; /slow.pdf sends part
 * of a body and then blocks until teardown. A viewer activity for application/pdf is also
 * registered. viewed polls until the screen starts that viewer and returns the file it handed on.
 */
package com.fennolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fennolio.activerx.R;
import com.fennolio.util.URLDownload;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PDFDisplayTest
{
	/**
	 * Static because Guide's methods read them while the activity is being built, when the test
	 * instance cannot be reached.
	 */
	static String url;
	static String shipped;

	/** What an app hands in: where the PDF comes from and where it is kept. */
	public static class Guide extends PDFDisplay
	{
		protected int getConnectionTimeout() { return 5000; }
		protected File getSavePDF() { return new File(getFilesDir(), "pdf/guide.pdf"); }
		/**
		 * A relative path, resolved against the working directory; the offline test reads its text
		 * as the shipped copy.
		 */
		protected File getShippedPDF() { return new File(shipped); }
		/**
		 * Only shown in the offline question, as the expected message shows.
		 */
		protected String getOfflineFileDate() { return "12/01/2026"; }
		protected String getURLString() { return url; }
		protected int getErrorDialogTheme() { return R.style.Info_Dialog; }
		protected int getQuestionDialogTheme() { return R.style.Info_Dialog; }
		public String getHeaderString() { return "Guide"; }
		public String getFlurryKey() { return null; }
		public String getProjectName() { return "LibraryTest"; }
	}

	private static final byte[] PDF = "%PDF-1.0 downloaded copy".getBytes(StandardCharsets.UTF_8);
	private final AtomicInteger requests = new AtomicInteger();
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void startServerAndViewer() throws Exception
	{
		shipped = "guide.pdf";
		// Port 0 lets the system choose a free port, which is read back into base. A backlog of 0
		// means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/guide.pdf", exchange -> {
			requests.incrementAndGet();
			// With the length known up front, the client receives exactly the 24 bytes of PDF.
			exchange.sendResponseHeaders(200, PDF.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(PDF);
			}
		});
		server.createContext("/slow.pdf", exchange -> {
			// Length 0 means a chunked body with no set length. The handler writes the bytes,
			// flushes them, and then blocks until release is counted down.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(PDF);
				body.flush();
				release.await();
			}
			catch (InterruptedException e)
			{
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewerActivity");
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addCategory(Intent.CATEGORY_DEFAULT);
		pdfs.addDataType("application/pdf");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
	}

	@After
	public void stopServer()
	{
		// Releasing the latch lets a blocked slow.pdf handler return before the server stops.
		release.countDown();
		server.stop(0);
	}

	private static File saved()
	{
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdf/guide.pdf");
	}

	private static String content(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void save(String text, long modified) throws Exception
	{
		saved().getParentFile().mkdirs();
		Files.write(saved().toPath(), text.getBytes(StandardCharsets.UTF_8));
		// The screen judges a copy's age by this modification time, as the stale and the fresh
		// cases below show.
		saved().setLastModified(modified);
	}

	/** Waits for the screen to hand the file to the viewer and returns the file it handed on. */
	private static File viewed(Guide guide) throws Exception
	{
		// Up to 250 rounds of 20 ms, idling the main looper each time so that the download's
		// result can be posted back.
		for (int i = 0; i < 250 && shadowOf(guide).peekNextStartedActivity() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent view = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(guide.isFinishing());
		// The viewer gets the file's path as the intent data, so this is the saved or the shipped
		// file.
		return new File(view.getData().getPath());
	}

	private static String message(Dialog dialog)
	{
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void aStaleCopyIsDownloadedAgainAndTodaysIsReused() throws Exception
	{
		url = base + "/guide.pdf";
		// A copy two days old counts as stale and is fetched again; downloadField then reports the
		// 24 bytes read.
		save("old", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		assertEquals(saved(), viewed(guide));
		assertEquals(new String(PDF, StandardCharsets.UTF_8), content(saved()));
		assertEquals(guide.getString(R.string.label_downloadFile) + " " + PDF.length + " " + guide.getString(R.string.str_bytes),
			((TextView) guide.findViewById(R.id.downloadField)).getText().toString());
		// The .bk backup made during the download is gone once the download succeeds.
		assertTrue(!new File(saved() + ".bk").exists());

		// A second screen on the same day reuses the saved copy, so the server sees one request in
		// all.
		assertEquals(saved(), viewed(Robolectric.buildActivity(Guide.class).setup().get()));
		assertEquals(1, requests.get());
	}

	@Test
	public void aFailedDownloadPutsTheOldCopyBack() throws Exception
	{
		url = base + "/missing.pdf";
		// Time 0 makes the copy stale, so a download is tried and fails, because no context serves
		// /missing.pdf.
		save("old", 0);
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A short extra wait lets the old copy be put back after the dialog appears.
		Thread.sleep(100);
		assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(guide.getString(R.string.str_errorURLDownload)));
		assertEquals("old", content(saved()));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void offlineTheSavedOrShippedCopyIsOffered() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals(guide.getString(R.string.str_offlineMsg1, "12/01/2026"), message(question));
		// Button one accepts the offer; the file handed to the viewer holds the shipped text.
		question.findViewById(R.id.buttonOne).performClick();
		assertEquals("%PDF-1.0 shipped copy\n", content(viewed(guide)));

		guide = Robolectric.buildActivity(Guide.class).setup().get();
		// Button two declines: the screen closes and opens nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTwo).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());

		// With both the saved and the shipped copies gone, accepting leads to the
		// title_errorSaving dialog and the screen closes.
		saved().delete();
		shipped = "missing.pdf";
		guide = Robolectric.buildActivity(Guide.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
		assertEquals(guide.getString(R.string.title_errorSaving), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void withoutAViewerOrWithABadAddressTheScreenExplainsAndCloses()
	{
		// A string that is not a URL fails at once, so the error dialog is already showing when
		// setup returns, with no polling.
		url = "not an address";
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(guide.getString(R.string.str_errorURLDownload)));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());

		// The url is still invalid here, yet msg_noPDFViewer is what shows, so the viewer is
		// checked before the address is used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
			new ComponentName("org.example.viewer", "org.example.viewer.ViewerActivity"));
		guide = Robolectric.buildActivity(Guide.class).setup().get();
		assertEquals(guide.getString(R.string.msg_noPDFViewer), message(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void backCancelsTheDownload() throws Exception
	{
		url = base + "/slow.pdf";
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		// Back during the blocked slow.pdf transfer finishes the screen and marks the running
		// URLDownload, read from the private urlDownload field, as cancelled.
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		assertTrue(((URLDownload) ReflectionHelpers.getField(guide, "urlDownload")).isCancel());
	}
}
