/*
 * Checks four small helpers: HTML list building, postfix-valued number lists, stream copying and
 * URL downloading. The download test serves a fixed 3000-byte body from a JDK HttpServer on a free
 * loopback port. It runs URLDownload synchronously against that server three times, recording each
 * callback in a Listener. The runs cover a full download, one cancelled after its first progress
 * report and one for a missing path.
 */
package com.fennolio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolio.html.HTMLList;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HelpersTest
{
	@Test
	public void htmlListsWrapEachItem()
	{
		// Items go in as they are, so markup is not escaped, and an empty list still gets its
		// opening and closing tags.
		assertEquals("<ul><li>a</li><li><b>b</b></li></ul>", HTMLList.getUnorderedList(List.<CharSequence>of("a", "<b>b</b>")).toString());
		assertEquals("<ol><li>a</li></ol>", HTMLList.getOrderedList(List.<CharSequence>of("a")).toString());
		assertEquals("<ol></ol>", HTMLList.getOrderedList(List.<CharSequence>of()).toString());
	}

	@Test
	public void postfixValuedListsFollowTheInterval()
	{
		// Values 0 to 10 in steps of 5 give 0, 5 and 10; with 10 as the fourth argument only 0 and
		// 10 carry the postfix. -1 gives it to each value, 0 gives it to none, and a null postfix
		// leaves every value bare.
		assertEquals(List.of("0 hr", "5", "10 hr"), Array.createPostfixValuedArrayList(0, 10, "hr", 10, 5));
		assertEquals(List.of("1 kg", "2 kg"), Array.createPostfixValuedArrayList(1, 2, "kg", -1, 1));
		assertEquals(List.of("1", "2"), Array.createPostfixValuedArrayList(1, 2, "kg", 0, 1));
		assertEquals(List.of("1", "2"), Array.createPostfixValuedArrayList(1, 2, null, -1, 1));
	}

	@Test
	public void copyStreamsCopiesEveryByte() throws Exception
	{
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
		{
			// The bytes cycle through all 256 values, so a dropped or reordered chunk changes the
			// copy.
			data[i] = (byte) i;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Copy.copyStreams(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
	}

	/** Records what a download reports. */
	static class Listener implements URLDownload.DownloadListener
	{
		final List<Long> totals = new ArrayList<Long>();
		final List<Boolean> completions = new ArrayList<Boolean>();
		Exception error;
		URLDownload download;
		/**
		 * Stored on every progress report; when true, the download is cancelled after its first
		 * chunk, which gives cancelled.totals a single entry.
		 */
		boolean cancelAfterFirst;

		public void bytesDownloaded(int currentBytes, long totalDownloaded)
		{
			totals.add(totalDownloaded);
			download.setCancel(cancelAfterFirst);
		}

		public void complete(boolean success)
		{
			completions.add(success);
		}

		public void error(Exception e)
		{
			error = e;
		}
	}

	private static Listener download(URL url, File file, boolean cancel)
	{
		Listener listener = new Listener();
		listener.cancelAfterFirst = cancel;
		listener.download = new URLDownload(url, file, listener, 5000);
		// doDownload runs to its end before returning, so the listener's lists are complete when
		// they are read.
		listener.download.doDownload();
		return listener;
	}

	@Test
	public void urlDownloadReportsProgressAndCanBeCancelledOrFail() throws Exception
	{
		byte[] data = new byte[3000];
		// Port 0 lets the system choose a free port, which the test reads back from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/file", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				body.write(data);
			}
		});
		server.start();
		try
		{
			// The parent directory "sub" does not exist; the first download still writes 3000
			// bytes, so the download creates it.
			File file = new File(Files.createTempDirectory("download").toFile(), "sub/file.bin");
			String base = "http://127.0.0.1:" + server.getAddress().getPort();

			Listener done = download(new URL(base + "/file"), file, false);
			// The last reported total equals the full body.
			assertEquals(3000L, (long) done.totals.get(done.totals.size() - 1));
			assertEquals(List.of(true), done.completions);
			assertEquals(3000, file.length());

			Listener cancelled = download(new URL(base + "/file"), file, true);
			assertEquals(1, cancelled.totals.size());
			assertEquals(List.of(false), cancelled.completions);

			// A 404 surfaces as a FileNotFoundException, as HttpURLConnection reports it, with
			// complete(false), and the file from before keeps its length.
			long kept = file.length();
			Listener failed = download(new URL(base + "/missing"), file, false);
			assertTrue(failed.error instanceof java.io.FileNotFoundException);
			assertEquals(List.of(false), failed.completions);
			assertEquals(kept, file.length());
		}
		finally
		{
			// The server stops in finally, so its threads end even when an assertion fails.
			server.stop(0);
		}
	}
}
