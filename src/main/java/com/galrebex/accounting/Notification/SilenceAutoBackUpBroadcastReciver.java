/*
 * Copies the app's database file to a backup folder on external storage whenever the broadcast
 * arrives. The backup is named from the current Persian calendar date and the clock time. If the
 * copy succeeds, the Google Drive preference is on and a network is connected or connecting, it
 * starts the syncGalrebexFolder activity to upload that one file. Exceptions thrown anywhere in
 * onReceive are printed rather than propagated to the caller.
 */
package com.galrebex.accounting.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.helper.syncGalrebexFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class SilenceAutoBackUpBroadcastReciver extends BroadcastReceiver {
	public final static String DATABASE_NAME = "GalrebexDB";
	public final static String PACKAGE_NAME = "com.galrebex.accounting";
	/**
	 * This is the live database file, /data/data/<package>/databases/GalrebexDB, which is the
	 * source of every copy.
	 */
	private final static File DATA_DIRECTORY_DATABASE = new
			File(Environment.getDataDirectory() + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);
	public static String GALREBEX_BACKUP = "GalrebexBackup";
	public static String AutoGalrebexDb = "AutoGalrebexDb_";
	/**
	 * Backups go into the GalrebexBackup folder at the root of external storage.
	 */
	private final static File DATABASE_DIRECTORY = new File(
			Environment.getExternalStorageDirectory(),
			GALREBEX_BACKUP);
	Context mContext;
	public static String __KEY_GoogleDriveConnectivity="googledrivesync";
	public static String GoogleDriveSyncType = "googleDriveType";
	public static String GoogleDriveFile = "googleDriveFile";
	public static int GoogleDriveOneFileSync = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mContext = context;
			Date date = new Date();
			CivilDate civilDate = new CivilDate(date.getTime());
			PersianDate persianDate = DateConverter.civilToPersian(civilDate);
			// Date and time fields are not zero-padded, so 7 minutes and 9 seconds become "7-9".
			// Two runs within the same second produce the same name, and the second copy
			// overwrites the first.
			String NameDate = persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDayOfMonth() + "_" + date.getHours() + "-" + date.getMinutes() + "-" + date.getSeconds();
			NameDate = AutoGalrebexDb + NameDate + ".db";
			// A failed export ends the run, so the Drive sync is started only for a backup that
			// now exists.
			if (!exportDb(NameDate))
				return;
			// google drive sync
			SharedPreferences googleDriveConnectivitypreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
			// The sync flag defaults to false when the key has never been stored.
			boolean googleDriveConnectivity=googleDriveConnectivitypreferences != null ? googleDriveConnectivitypreferences.getBoolean(__KEY_GoogleDriveConnectivity, false) : false;
			if (googleDriveConnectivity) {
				if (isOnline(mContext)) {
					Intent intent1 = new Intent(context, syncGalrebexFolder.class);
					// NEW_TASK is required because the activity is started from a receiver context
					// rather than from an Activity.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.putExtra(GoogleDriveSyncType, GoogleDriveOneFileSync);
					// Only the bare file name is passed; the activity must resolve it inside the
					// backup folder.
					intent1.putExtra(GoogleDriveFile, NameDate);
					context.startActivity(intent1);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Counts a network that is still connecting as online; with no active network it returns
	 * false.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the backup folder if it is missing, then copies the database into it. It returns
	 * false only when an IOException occurs, for example when the source database file does not
	 * exist. The results of mkdirs and createNewFile are ignored; an existing file is simply
	 * overwritten by the copy.
	 */
	private static boolean exportDb(String name) {
		boolean result = true;
		File data = DATA_DIRECTORY_DATABASE;

		File dir = DATABASE_DIRECTORY;
		File out = new File(dir, name);

		if (!dir.exists())
			dir.mkdirs();

		try {
			out.createNewFile();
			copyFile(data, out);
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copies the whole source, from position 0 for its current size, through a single channel
	 * transfer. Both channels are closed in the finally block.
	 */
	private static void copyFile(File fromFile, File toFile) throws IOException {
		FileChannel fromChannel = new FileInputStream(fromFile).getChannel();
		FileChannel toChannel = null;

		try {
			toChannel = new FileOutputStream(toFile).getChannel();
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} finally {
			if (fromChannel != null)
				fromChannel.close();

			if (toChannel != null)
				toChannel.close();
		}
	}

}
