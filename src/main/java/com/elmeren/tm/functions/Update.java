/*
 * Checks whether a newer build of the app is published online and, if so, downloads it and opens
 * it for installation. startCheck reads the installed version code and gets the online one from
 * getVersionCode, which parses the first line of a text file. When the online code is larger, it
 * shows a dialog. Accepting runs downloadApk, which writes the APK to an "update" folder on
 * external storage from a background thread while a progress bar fills. A Handler then dismisses
 * the bar and, on success, hands the file to the package installer, which needs the Context to be
 * an Activity.
 */
package com.elmeren.tm.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elmeren.tm.R;
import com.elmeren.tm.TmConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <b>Update</b>
 * <p>
 * This class update the game.
 * </p>
 */
public class Update implements TmConstants {
	final static String	TAG	= "Update";

	/**
	 * The first line of this text file is expected to hold the published integer version code.
	 */
	final static String	URL_UPDATE_TEXT			= "http://updates.example/apk/tetrix.txt";
	final static String	URL_UPDATE_APK				= "http://updates.example/jdownloads/Jeux/tetrix_mania.apk";
	/**
	 * The download thread writes this file name and the Handler builds the install Uri from it, so
	 * both sides always point at the same file.
	 */
	final static String	UPDATE_APK_NAME		= "tetrix_mania.apk";

	/**
	 * Compares the installed version code with the online one and offers the download when a newer one exists.
	 */
	public static void startCheck(final Context context) {
		int version_code_enligne;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version_code_actuelle = pinfo.versionCode;

			version_code_enligne = getVersionCode();
			// Only a strictly larger online code prompts. For example, installed 5 and online 6
			// shows the dialog, while the fallback value 1 stays silent unless the installed code
			// is below 1.
			if (version_code_enligne > version_code_actuelle) {
				final AlertDialog.Builder alerte_dialog_update = new AlertDialog.Builder(context);
				// The dialog is not cancelable, so it closes only through one of its two buttons.
				alerte_dialog_update.setMessage(R.string.update_message).setCancelable(false).setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							downloadApk(context);
						}
					}).setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = alerte_dialog_update.create();
				alert.setTitle(R.string.update_title);
				alert.setIcon(R.drawable.icon);
				alert.show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the online version code from the first line of the update text file; 1 when it is missing or not a number.
	 */
	public static int getVersionCode() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL_UPDATE_TEXT);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF8"), 8192);
			String line = rd.readLine();
			if (line != null) {
				// An empty line or "<html>" counts as 1. Anything else is trimmed and parsed, so "
				// 12 " gives 12, and "abc" throws NumberFormatException, which the catch turns
				// into the fallback below.
				int version_code_enligne = line.equals("") || line.equals("<html>") ? 1 : Integer.parseInt(line.trim());
				is.close();
				rd.close();
				return version_code_enligne;
			}

		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();

		}
		// Reached when the response body has no first line or when reading or parsing fails.
		return 1;
	}

	/**
	 * Downloads the new APK to external storage while showing progress, then starts its installation once it is complete.
	 */
	private static void downloadApk(final Context context) {
		final ProgressDialog ProgressDialogHome = new ProgressDialog(context);
		ProgressDialogHome.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		ProgressDialogHome.setTitle(R.string.progress_wait);
		ProgressDialogHome.setCancelable(false);
		ProgressDialogHome.setMessage(context.getString(R.string.progress_downloading));
		// A placeholder maximum, replaced once the server reports the content length.
		ProgressDialogHome.setMax(1);
		ProgressDialogHome.setProgress(0);
		ProgressDialogHome.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ProgressDialogHome.dismiss();
				// msg.what carries resultat from the thread: 0 means the whole file was written.
				if (msg.what != 0) return; // the download failed: nothing to install
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/update/" + UPDATE_APK_NAME)), "application/vnd.android.package-archive");
				((Activity) context).startActivityForResult(intent, 1);
			}
		};
		final Thread t = new Thread(new Runnable() {
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory() + "/update/");
				file.mkdirs();
				File outputFile = new File(file, UPDATE_APK_NAME);
				// Starts as failure (1) and becomes 0 only after every byte is written and both
				// streams are closed.
				int resultat = 1;
				try {
					URL url = new URL(URL_UPDATE_APK);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.setDoInput(true);
					c.connect();
					// The bar's maximum is the byte count the server reports, and each chunk read
					// adds its length to the progress.
					ProgressDialogHome.setMax(c.getContentLength());
					FileOutputStream fos = new FileOutputStream(outputFile);
					InputStream is = c.getInputStream();
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len1);
						ProgressDialogHome.incrementProgressBy(len1);
					}
					fos.close();
					is.close();
					resultat = 0;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Fills the bar whatever the outcome, just before the Handler dismisses it.
				ProgressDialogHome.setProgress(ProgressDialogHome.getMax());
				// Posts the result to the Handler, which runs on the thread that created it, not
				// on this download thread.
				handler.sendEmptyMessage(resultat);
			}
		});
		t.start();
	}
}
