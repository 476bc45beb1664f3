/*
 * Downloads one URL into the public Downloads directory on a background task, reports progress and
 * the outcome to the activity that created it, and can then open the saved file in a viewer. The
 * constructor registers the activity as the only listener, and startDownload runs the GET.
 * onPostExecute reports completion or an error depending on whether saveFile names an existing
 * file. showIntent reads saveFile, so it only has a file to open after a completion event.
 */
package com.tellenix.portal.download;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContentDownLoader2 {
	
	private Activity _activity;
	
	private String userAgent;
	private String cookie;
	private String dlUrl;
	private String dlFileName;
	private String mimetype;
	private long totalByte;
	private String saveFile;
	private ContentDownLoadEventListenerList downloadListeners;
	
	public ContentDownLoader2(
		Activity activity, 
		String userAgent, 
		String cookie, 
		String dlUrl, 
		String dlFileName,
		String mimetype)
	{
		this._activity = activity;
		this.userAgent = userAgent;
		this.cookie = cookie;
		this.dlUrl = dlUrl;
		this.dlFileName = dlFileName;
		this.mimetype = mimetype;
		this.downloadListeners = new ContentDownLoadEventListenerList();
		// The activity must implement ContentDownLoadEventListener, or this cast throws
		// ClassCastException at construction.
		this.downloadListeners.addEventListener((ContentDownLoadEventListener)activity);
	}
	
	public void startDownload(){
		
		// Each call starts a new task, and every task writes the same totalByte and saveFile
		// fields of this instance.
		new downLoadTask().execute();
	}
	
	private class downLoadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... inObject) {
			HttpURLConnection huc = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(dlUrl);
				huc = (HttpURLConnection) url.openConnection();
				// setFollowRedirects is static, so it applies to every HttpURLConnection created
				// afterwards in the process, not only this one.
				HttpURLConnection.setFollowRedirects(true);
				huc.setAllowUserInteraction(false);
				huc.setInstanceFollowRedirects(true);
				huc.setRequestMethod("GET");
				huc.addRequestProperty("User-Agent", userAgent);
				huc.addRequestProperty("Cookie", cookie);
				huc.connect();
				// getContentLength gives -1 when the server sends no length, which turns off the
				// progress reports below.
				totalByte = huc.getContentLength();
				int status = huc.getResponseCode();
				// Any status other than 200, including other 2xx codes, is treated as a failure
				// and goes to the catch block.
				if (status != HttpURLConnection.HTTP_OK) {
					throw new Exception("ERROR CODE=" + status);
				}
				is = huc.getInputStream();
				File downloadDir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
				File target = new File(downloadDir.getPath() + "/" + dlFileName);
				String dirPath = downloadDir.getCanonicalPath();
				// The canonical path must lie inside the Downloads directory, so a name such as
				// ../x that resolves outside it is rejected before any file is opened.
				if (!target.getCanonicalPath().startsWith(dirPath + File.separator)) {
					throw new Exception("Invalid file name: " + dlFileName);
				}
				saveFile = downloadDir.getPath() + "/" + dlFileName;
				fos = new FileOutputStream(saveFile);
				DataInputStream dis = new DataInputStream(is);
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));

				byte b[] = new byte[1024];
				long dlByte = 0;
				int len = 0;

				while ((len = dis.read(b)) > 0) {

					fos.write(b, 0, len);

					dlByte += len;

					// Integer percentage of bytes received so far. For example, 512 of 2048 bytes
					// gives 100*512/2048 = 25. An unknown length (-1) gives no percentage.
					if (totalByte > 0) {
						// This runs inside doInBackground, so listeners receive progress on the
						// background thread, not the UI thread.
						downloadListeners.downloadDownloading((int)Math.floor(100 * dlByte / totalByte));
					}
				}
				dis.close();
				dos.close();

			    Uri uri = Uri.parse("file://" + saveFile);

				// The media scanner is told about the new file so other apps can see it; the scan
				// result is ignored.
				MediaScannerConnection.scanFile(
					_activity.getApplicationContext(), 
					new String[] { uri.getPath() }, 
					new String[] { mimetype },
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			}catch (Exception e) {

				// A failed download keeps no path, so onPostExecute reports it once, as an error.
				saveFile = null;
				e.printStackTrace();
			} finally {
				// The streams are closed here as well, so a failure partway through still releases
				// them; errors from close are swallowed.
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				if (huc != null) {
					huc.disconnect();
				}
			}
			return null;
		}
	    @Override
	    protected void onPostExecute(Object result) {
	    	// onPostExecute runs on the UI thread, so completion and error listeners are called
	    	// there, after all progress reports.
	    	if(saveFile != null && new File(saveFile).exists()){
	    		downloadListeners.downloadCompleteNotify();
	    	} else {
	    		downloadListeners.downloadErrorNotify();
	    	}
	    }
	}
	
	/**
	 * Opens the downloaded file with whatever activity the system picks for its MIME type.
	 */
	public void showIntent() {
		
		Uri uri = Uri.parse("file://" + saveFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(_activity,
					_activity.getApplicationContext().getPackageName() + ".provider", new File(uri.getPath()));
			intent.setDataAndType(contentUri, mimetype);
			intent.putExtra(Intent.EXTRA_STREAM, contentUri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, mimetype);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		_activity.startActivity(intent);
	}
}
