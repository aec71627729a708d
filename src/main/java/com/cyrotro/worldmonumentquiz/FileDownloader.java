/*
 * Downloads a batch of files on a background thread and reports one result to a listener on the UI
 * thread. The caller passes three parallel lists to execute: URL prefixes, file names and local
 * directories, and entry i is fetched from prefix plus name into directory/name. Files already on
 * disk are skipped, and the first failure stops the batch and returns null. A progress layout from
 * the given activity is shown before the work starts and hidden after the listener has been
 * called.
 */
package com.cyrotro.worldmonumentquiz;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloader extends AsyncTask<ArrayList<String>, Integer, String> {

	Context mContext;
	OnDownloadCompleteListener mListener;
	LinearLayout linlaHeaderProgress;
	ArrayList<String> fileUrls;
	ArrayList<String> fileNames;
	ArrayList<String> localLocations;
	public static boolean LOGGING = false;
	Activity mActivity;

	public interface OnDownloadCompleteListener {
		void onDownloadComplete(String result);
	}

	public FileDownloader(Context context, Activity activity, OnDownloadCompleteListener listner) {
		mContext = context;
		mListener = listner;
		mActivity = activity;
		// The activity's layout must contain linlaHeaderProgress, since onPreExecute and
		// onPostExecute use this view without a null check.
		linlaHeaderProgress = (LinearLayout) mActivity.findViewById(R.id.linlaHeaderProgress);
	}

	@Override
	protected String doInBackground(ArrayList<String>... params) {
		fileUrls = params[0];
		fileNames = params[1];
		localLocations = params[2];
		int i = 0;
		// Stays null for empty lists, so an empty batch reports the same null as a failure;
		// otherwise it ends as the last file name, whether that file was downloaded or skipped.
		String retval = null;

		if (fileUrls.size() != fileNames.size() || fileUrls.size() != localLocations.size()
				|| fileNames.size() != localLocations.size()) {
			if (LOGGING)
				Log.e("quiz", "FileDownload: Input arrays are of different length, can't download..");
			return null;
		}
		for (String fileName : fileNames) {
			String fileUrl = fileUrls.get(i);
			String localLocation = localLocations.get(i);
			retval = fileName;
			File file = new File(localLocation, fileName);
			if (file.exists()) {
				if (LOGGING)
					Log.v("quiz", "FileDownload: " + fileName + ": File already exists, so skipping download");
				i++;
				continue;
			}
			// Connectivity is checked only for files that still need downloading, so a batch that
			// is already fully on disk succeeds offline.
			if (!isNetworkAvailable()) {
				if (LOGGING)
					Log.e("quiz", "FileDownload: Network is not available");
				return null;
			}
			if (LOGGING)
				Log.v("quiz", "FileDownload: Ready to download " + fileUrl + fileName + " ...");
			int count;
			try {
				URL url = new URL(fileUrl + fileName);
				HttpURLConnection conection = (HttpURLConnection) url.openConnection();
				if (LOGGING)
					Log.v("quiz", "FileDownload: Connection opened");

				int lenghtOfFile = conection.getContentLength();
				if (LOGGING)
					Log.v("quiz", "FileDownload: Connection: file length: " + lenghtOfFile);

				InputStream input = new BufferedInputStream(conection.getInputStream());
				OutputStream output = new FileOutputStream(localLocation + "/" + fileName);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is a percentage of the reported length; for example, 512 of 2048
					// bytes gives 25.
					publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);

				}

				if (LOGGING)
					Log.v("quiz", "FileDownload: Downloaded " + total + " bytes");
				conection.disconnect();
				output.flush();
				output.close();
				input.close();

				// A length other than a reported one deletes the file and fails the whole batch.
				// -1 means that none was reported, as for a chunked or compressed reply.
				if (lenghtOfFile != -1 && total != lenghtOfFile) {
					if (LOGGING)
						Log.e("quiz", "FileDownload: File was downloaded partially");
					file.delete();
					return null;
				}

				if (LOGGING)
					Log.v("quiz", "FileDownload: Download successful");
				i++;
				continue;
			} catch (Exception e) {
				if (LOGGING)
					Log.e("quiz", "FileDownload: Failed to download " + fileUrl + fileName + ", Exception: "
							+ e.getMessage());
				// A part that was written is deleted, so that the next run downloads it again.
				file.delete();
				return null;
			}
		}
		return retval;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread and receives null for any failure or an empty batch, or the last
		// file name on success.
		mListener.onDownloadComplete(result);
		linlaHeaderProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		linlaHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// Only an active network that reports itself connected counts; having no active network
		// gives false.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
