/*
 * Starts MainActivity under Robolectric and waits until its picture download and callback have
 * finished. The tests then check question 1 with its picture, the failure text when offline, and
 * the back-button dialog whose answer finishes the activity. Each start goes through start(),
 * which offline runs reach after clearing the active network.
 */
package com.cyrotro.worldmonumentquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsQuestionOneWithItsDownloadedPicture() throws Exception {
		// Fixed port, because MainActivity takes its base URL from the image_url resource, not
		// from this test.
		HttpServer server = FileDownloaderTest.serveImages(8000);
		try {
			MainActivity activity = start();
			TextView question = (TextView) activity.findViewById(R.id.question_text_view);
			assertTrue(question.getText().toString().startsWith("Which monument in Agra"));
			ImageView picture = (ImageView) activity.findViewById(R.id.image_view);
			// The width shows the bitmap was decoded from the downloaded stub file.
			assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNoNetworkTheFailureMessageShows() throws Exception {
		MainActivity activity = startOffline();
		TextView question = (TextView) activity.findViewById(R.id.question_text_view);
		assertEquals("Could not download the pictures. Please check the network connection.",
				question.getText().toString());
	}

	@Test
	public void backAsksForARatingAndItsAnswerClosesTheApp() throws Exception {
		MainActivity activity = startOffline();
		activity.onBackPressed();
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());

		// A canceled answer is enough, since onActivityResult finishes on any result.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	private static MainActivity startOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, so the download fails and onDownloadComplete gets null.
		shadowOf(cm).setActiveNetworkInfo(null);
		return start();
	}

	/** Starts MainActivity and waits for its download: AsyncTask runs its tasks one at a time. */
	private static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A no-op task queued behind the download on the serial executor; get() returns only after
		// the download's background work is done.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		// Then the posted completion step runs on the main thread and fills in the question view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
