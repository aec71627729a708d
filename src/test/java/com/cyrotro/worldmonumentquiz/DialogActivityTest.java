/*
 * Robolectric tests of DialogActivity. Each button must finish the activity with a result code: OK
 * for rate and share, canceled for no thanks. Rate and share must also start an outside activity.
 * assertAnswered checks both the finishing and the result code after each click, and one test
 * checks the caption and the button widths.
 */
package com.cyrotro.worldmonumentquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets a freshly created and resumed
	 * activity.
	 */
	private final DialogActivity activity = Robolectric.setupActivity(DialogActivity.class);

	@Test
	public void rateItOpensTheStorePageAndAnswersOk() {
		activity.findViewById(R.id.btn_rate).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.cyrotro.worldmonumentquiz", started.getDataString());
		assertAnswered(Activity.RESULT_OK);
	}

	@Test
	public void rateItWithNoStoreAppStillAnswersOk() {
		// With activity checking on, starting an intent that no installed activity resolves
		// throws, so this checks that a failed store launch still answers OK.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btn_rate).performClick();
		assertAnswered(Activity.RESULT_OK);
	}

	@Test
	public void shareOffersAChooserOverTheStoreLink() {
		activity.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share the app", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the real share intent under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Only the ending is checked, so the shared text may have any lead-in before the web store
		// link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://play.google.com/store/apps/details?id=com.cyrotro.worldmonumentquiz"));
		assertAnswered(Activity.RESULT_OK);
	}

	@Test
	public void noThanksAnswersCanceled() {
		activity.findViewById(R.id.btn_no_thanks).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertAnswered(Activity.RESULT_CANCELED);
	}

	@Test
	public void showsTheCaptionAndEachButtonIsHalfTheDisplayWidth() {
		TextView caption = (TextView) activity.findViewById(R.id.tv_rate_caption);
		assertTrue(caption.isShown() && caption.getText().toString().contains("rate"));
		// Pixel width halved by integer division, so an odd width such as 481 would give 240.
		int half = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
		for (int id : new int[] { R.id.btn_rate, R.id.btn_share, R.id.btn_no_thanks }) {
			Button button = (Button) activity.findViewById(id);
			// Setting both min and max to the same value pins each button at exactly half the
			// display.
			assertEquals(half, button.getMinWidth());
			assertEquals(half, button.getMaxWidth());
		}
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xxhdpi")
	public void fontSizeIsWidthOver32OverScaledDensityTruncated() {
		// 411dp at xxhdpi is 1233 px; 1233 / 32 / 3 = 12.84, so 12.
		assertEquals(12, activity.getFontSize(activity));
	}

	/**
	 * A result code alone is not enough; the activity must also be finishing, or the caller never
	 * receives it.
	 */
	private void assertAnswered(int resultCode) {
		assertTrue(activity.isFinishing());
		assertEquals(resultCode, shadowOf(activity).getResultCode());
	}
}
