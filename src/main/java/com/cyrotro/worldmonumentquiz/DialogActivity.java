/*
 * Shows a feedback dialog whose three buttons each set a result for the calling activity and then
 * close it. Rating opens the app's store page, sharing opens a chooser for a plain-text message,
 * and declining returns RESULT_CANCELED. Rating and sharing both return RESULT_OK, even when no
 * store app handled the request, so the caller cannot tell them apart. The buttons are sized from
 * the display width when the dialog is created.
 */
package com.cyrotro.worldmonumentquiz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogActivity extends Activity {
	Button btnRate, btnShare, btnNoThanks;
	boolean LOGGING = false;
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		TextView captionView = (TextView) findViewById(R.id.tv_rate_caption);
		if (LOGGING)
			Log.i("AppFeedback", "Default text view font size = " + captionView.getTextSize());
		btnRate = (Button) findViewById(R.id.btn_rate);
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LOGGING)
					Log.i("AppFeedback", "onClick - Clicked RATE IT button ");
				// rateTheApp swallows a missing store handler, so the result and finish() below
				// still run.
				rateTheApp();
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LOGGING)
					Log.i("AppFeedback", "onClick - Clicked SHARE button ");
				// The chooser lets the user pick any app that accepts plain text, and the dialog
				// finishes right after starting it.
				startActivity(Intent.createChooser(prepareShareIntent(), "Share the app"));
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		btnNoThanks = (Button) findViewById(R.id.btn_no_thanks);
		btnNoThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LOGGING)
					Log.i("AppFeedback", "onClick - Clicked NO THANKS button ");
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// Each button gets half the display width in pixels, for example 540 on a 1080-pixel-wide
		// screen; odd widths round down.
		btnRate.setWidth(width / 2);
		btnShare.setWidth(width / 2);
		btnNoThanks.setWidth(width / 2);
	}

	void rateTheApp() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.cyrotro.worldmonumentquiz")));
		} catch (ActivityNotFoundException e) {
			// No app store is installed: the dialog still answers and closes.
		}
	}

	private Intent prepareShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// With this flag, the chosen sharing app's screen is dropped from the task when the task
		// is reset, so it does not reappear when the app is relaunched from the launcher.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share this app...");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Here is a cool app, please check it - https://play.google.com/store/apps/details?id=com.cyrotro.worldmonumentquiz");
		return shareIntent;
	}

	public int getFontSize(Activity cntxt) {
		DisplayMetrics metrics = new DisplayMetrics();
		cntxt.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float widthPixels = cntxt.getResources().getDisplayMetrics().widthPixels;
		// Divides the width into 32 steps and converts pixels to scaled units; for example, 1080
		// pixels at scaledDensity 3 gives 33.75 / 3 = 11.25, which truncates to 11.
		int fontSize = (int) ((widthPixels / 32.0f) / metrics.scaledDensity);
		if (LOGGING)
			Log.i("AppFeedback", "Display Metrices: widthPixels " + widthPixels + ", scaledDensity "
					+ metrics.scaledDensity);
		return fontSize;
	}

}
