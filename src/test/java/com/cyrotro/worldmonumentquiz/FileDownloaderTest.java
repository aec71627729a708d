/*
 * Tests FileDownloader against a local HttpServer that serves the stub images, including responses
 * that end early. Each test runs the task, blocks on get() until the background work is done, then
 * idles the main looper so the completion callback runs and stores its argument in received. The
 * cases cover a normal download with the progress view, unequal list lengths, offline runs with
 * and without cached files, and truncated bodies.
 */
package com.cyrotro.worldmonumentquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	/**
	 * Relative path, resolved against the working directory of the test run.
	 */
	static final File IMAGES = new File("stubs/images");

	/**
	 * Serves stubs/images on 127.0.0.1. A path under /short/ claims one byte more than it sends;
	 * one under /dropped/ is sent chunked, and the connection drops after half of it.
	 */
	static HttpServer serveImages(int port) throws IOException {
		// Port 0 asks the system for a free port; a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only the last path segment picks the file, so /short/x.png and /dropped/x.png both
			// serve stubs/images/x.png.
			byte[] body = Files.readAllBytes(new File(IMAGES, new File(path).getName()).toPath());
			boolean dropped = path.startsWith("/dropped/");
			// A length of 0 selects chunked encoding for dropped; for short, a 1000-byte file is
			// announced as 1001, so the client sees the body end early.
			exchange.sendResponseHeaders(200, dropped ? 0 : body.length + (path.startsWith("/short/") ? 1 : 0));
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, dropped ? body.length / 2 : body.length);
			out.flush();
			// Throwing after a partial write ends the exchange without finishing the chunked body.
			if (dropped)
				throw new IOException("connection dropped");
			out.close();
		});
		server.start();
		return server;
	}

	private final HttpServer server;
	private final String baseUrl;
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final String dir = activity.getFilesDir().getPath();
	/**
	 * Sentinel value, so a callback that never ran shows up plainly in a failed assertion.
	 */
	private String received = "not called";

	public FileDownloaderTest() throws IOException {
		server = serveImages(0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The layout provides the progress view that the test reads through activity.
		activity.setContentView(R.layout.activity_main);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsEachFileAndHandsOnTheLastName() throws Exception {
		View progress = activity.findViewById(R.id.linlaHeaderProgress);
		FileDownloader task = new FileDownloader(activity, activity, result -> received = result);
		task.execute(list(baseUrl, baseUrl), list("taj_mahal.png", "colosseum.png"), list(dir, dir));
		// Visible already when execute returns, before get() waits on the background work.
		assertEquals(View.VISIBLE, progress.getVisibility());
		task.get();
		// Runs the completion step posted to the main thread, which sets received and hides the
		// progress view.
		shadowOf(Looper.getMainLooper()).idle();

		// The callback gets the name of the last file in the list, not a list.
		assertEquals("colosseum.png", received);
		assertEquals(View.GONE, progress.getVisibility());
		for (String name : new String[] { "taj_mahal.png", "colosseum.png" })
			assertArrayEquals(Files.readAllBytes(new File(IMAGES, name).toPath()),
					Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void listsOfUnequalLengthGiveNull() throws Exception {
		// The first pair is not downloaded either (checked below), so the lengths are checked
		// before any file is fetched.
		assertNull(download(list(baseUrl, baseUrl), list("taj_mahal.png"), list(dir, dir)));
		assertFalse(new File(dir, "taj_mahal.png").exists());
	}

	@Test
	public void onlyAMissingFileNeedsTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(download(list(baseUrl), list("taj_mahal.png"), list(dir)));

		// The one-byte files do not match the stubs, so only their existence lets the offline run
		// succeed without fetching.
		Files.write(new File(dir, "taj_mahal.png").toPath(), new byte[] { 1 });
		Files.write(new File(dir, "colosseum.png").toPath(), new byte[] { 2 });
		assertEquals("colosseum.png",
				download(list(baseUrl, baseUrl), list("taj_mahal.png", "colosseum.png"), list(dir, dir)));
	}

	@Test
	public void aShortOrDroppedDownloadGivesNullAndLeavesNoFile() throws Exception {
		assertNull(download(list(baseUrl + "short/"), list("eiffel_tower.png"), list(dir)));
		// A truncated download must leave no partial file behind.
		assertFalse(new File(dir, "eiffel_tower.png").exists());
		assertNull(download(list(baseUrl + "dropped/"), list("eiffel_tower.png"), list(dir)));
		assertFalse(new File(dir, "eiffel_tower.png").exists());
	}

	/**
	 * received is only overwritten when the callback runs, so a later call in the same test that
	 * gets no callback returns the earlier value.
	 */
	private String download(ArrayList<String> urls, ArrayList<String> names, ArrayList<String> dirs)
			throws Exception {
		FileDownloader task = new FileDownloader(activity, activity, result -> received = result);
		task.execute(urls, names, dirs).get();
		shadowOf(Looper.getMainLooper()).idle();
		return received;
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}
}
