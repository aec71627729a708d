/*
 * Opens the quiz database in onCreate and keeps it open until onDestroy, because
 * onDownloadComplete reads from it later. onCreate builds three lists with one entry per row: the
 * same base URL, the row's image name, and the app's files directory. It hands these lists to
 * FileDownloader. The downloader calls back onDownloadComplete, where a null result shows a
 * failure message and any other result shows row 1's question and its saved picture.
 */
package com.cyrotro.worldmonumentquiz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher screen: opens the quiz, downloads the pictures that its rows name from image_url, then
 * shows question 1 with its picture. Back opens DialogActivity, whose answer closes the app.
 */
public class MainActivity extends Activity implements FileDownloader.OnDownloadCompleteListener {
	/**
	 * Request code for the rating dialog; onActivityResult ignores it and finishes on any code.
	 */
	static final int RATE_REQUEST = 1;
	QuizDB quizDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		quizDB = new QuizDB(this);
		quizDB.open();
		// The three lists stay in step: index i of each describes one file, so each row adds to
		// all three.
		ArrayList<String> fileUrls = new ArrayList<String>();
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> localLocations = new ArrayList<String>();
		String imageUrl = getString(R.string.image_url);
		String localLocation = getFilesDir().getPath();
		Cursor rows = quizDB.getAllRows();
		while (rows.moveToNext()) {
			// Every file shares one base URL; only the name taken from the row differs.
			fileUrls.add(imageUrl);
			fileNames.add(rows.getString(QuizDB.COL_IMAGE));
			localLocations.add(localLocation);
		}
		rows.close();
		new FileDownloader(this, this, this).execute(fileUrls, fileNames, localLocations);
	}

	@Override
	public void onDownloadComplete(String result) {
		TextView questionView = (TextView) findViewById(R.id.question_text_view);
		if (result == null) {
			questionView.setText("Could not download the pictures. Please check the network connection.");
			return;
		}
		// Beyond the null check, result is unused; question 1 is fetched by its number, and its
		// picture is read from the files directory where the download saved it.
		Cursor row = quizDB.getOneRow(1);
		row.moveToFirst();
		questionView.setText(row.getString(QuizDB.COL_QUESTION));
		File picture = new File(getFilesDir(), row.getString(QuizDB.COL_IMAGE));
		((ImageView) findViewById(R.id.image_view)).setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
		row.close();
	}

	@Override
	public void onBackPressed() {
		startActivityForResult(new Intent(this, DialogActivity.class), RATE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any answer from DialogActivity, OK or canceled, closes this activity.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with open in onCreate; the download callback reads quizDB, so the database stays
		// open until here.
		quizDB.close();
		super.onDestroy();
	}
}
