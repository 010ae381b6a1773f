/*
 * Collects static helpers that format byte counts as unit strings, read app names and icons from
 * installed packages or APK archives, read RAM totals and delete files. Deletion first tries a
 * plain delete. On secondary storage it then falls back to the Storage Access Framework through
 * getDocumentFile, which walks a tree URI saved in preferences, and on KitKat to a MediaStore
 * delete through getUriFromFile. getExtSdCardPaths supplies the volume roots that
 * getExtSdCardFolder matches against, and StorageUtils reuses it. The unit fields are public and
 * non-final, so every formatter reflects any change to them.
 */
package com.elravo.falconcleaner.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.preference.PrefKeys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;


public class FileUtils {

	public static String kbUnit = "KB";
	public static String mbUnit = "MB";
	public static String gbUnit = "GB";
	public static String kUnit = "K";
	public static String mUnit = "M";
	public static String gUnit = "G";

	/**
	 * Returns only the unit for a byte count: 2048 gives "KB", 500 gives "B", and GB starts at
	 * 1024 MB.
	 */
	public static String computeFileSizeUnit(long size) {
		String hrSize = null;
		String hrSimple = "B";

		float b = size;
		if (b >= 1024) {
			hrSize = kbUnit;
			float k = b / 1024;
			if (k >= 1024) {
				hrSize = mbUnit;
				float m = (float) (k / 1024.0);
				if (m >= 1024) {
					hrSize = gbUnit;
				}
			}
		}

		return hrSize == null ? hrSimple : hrSize;
	}

	/**
	 * Divides by 1024 per unit step and rounds up to two decimals, so 1536 gives "1.5 KB" and
	 * 1,000,000 gives 976.5625, rounded up to "976.57 KB". Counts under 1024, including 0 and
	 * negatives, return "0 KB".
	 */
	public static String convertFileSize(long size) {
		String hrSize = null;

		float b = size;
		if (b >= 1024) {
			hrSize = kbUnit;
			float k = b / 1024;
			b = k;
			if (k >= 1024) {
				hrSize = mbUnit;
				float m = (float) (k / 1024.0);
				b = m;
				if (m >= 1024) {
					hrSize = gbUnit;
					float g = (float) (m / 1024.0);
					b = g;
				}
			}
		}
		if (hrSize != null) {
			return (float) Math.ceil(b * 100) / 100 + " " + hrSize;
		} else if (hrSize == null) {
			return 0 + " " + kbUnit;
		} else {
			return "";
		}
	}
	
	/**
	 * Scales and rounds like convertFileSize but with one-letter units, so 1536 gives "1.5 K";
	 * counts under 1024 still return "0 KB".
	 */
	public static String convertFileSizeInReduceUnit(long size) {
		String hrSize = null;

		float b = size;
		if (b >= 1024) {
			hrSize = kUnit;
			float k = b / 1024;
			b = k;
			if (k >= 1024) {
				hrSize = mUnit;
				float m = (float) (k / 1024.0);
				b = m;
				if (m >= 1024) {
					hrSize = gUnit;
					float g = (float) (m / 1024.0);
					b = g;
				}
			}
		}
		if (hrSize != null) {
			return (float) Math.ceil(b * 100) / 100 + " " + hrSize;
		} else if (hrSize == null) {
			return 0 + " " + kbUnit;
		} else {
			return "";
		}
	}

	/**
	 * Returns true for a null file or when the plain delete succeeds. Otherwise, on Lollipop and
	 * later, a file on a secondary volume is deleted through its DocumentFile. If that throws,
	 * including when getDocumentFile returns null, control falls through to the final existence
	 * check.
	 */
	public final static boolean deleteFile(File currentFile, Context context) {
		if (currentFile!=null && !currentFile.delete()){
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && isOnExtSdCard(currentFile,context)){
				try {
					DocumentFile df = getDocumentFile(currentFile, false, context);
					return df.delete();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			// Only KitKat takes the MediaStore route: the path is resolved to a media row, or
			// inserted as one, that row is deleted, and success is then judged by whether the file
			// still exists.
			if(Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
				ContentResolver contentResolver = context.getContentResolver();
				try {
					contentResolver.delete(getUriFromFile(currentFile.getAbsolutePath(), context),
							null, null);
					return (!currentFile.exists()) ? true : false;
				} catch (Exception e) {
					Log.e("AmazeFileUtils", "Error when deleting file "+currentFile.getAbsolutePath(),
							e);
					return false;
				}
			} else {
				return !currentFile.exists();
			}
		} else
			return true;
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public static Drawable getIconFromPackage(String pname, Context mContext) {
		Drawable d = null;
		PackageManager pm = mContext.getPackageManager();
		try {
		    d = pm.getApplicationIcon(pname);

		} catch (PackageManager.NameNotFoundException e) {
		}
		return d;

	}
	

	public static String getApkAppName(Context mContext,final String filepath) {
		String appName = filepath;
		try {
			final PackageManager pm = mContext.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageArchiveInfo(filepath, 0);
			// Pointing the archive's application info at the file path lets loadLabel read the
			// label from the archive's own resources.
			packageInfo.applicationInfo.sourceDir = filepath;
			packageInfo.applicationInfo.publicSourceDir = filepath;
			appName = (String)packageInfo.applicationInfo.loadLabel(pm);
		} catch (NullPointerException npe) {
			int lastIndex = appName.lastIndexOf('/');
			if (lastIndex < 0) {
				appName = filepath;
			} else {
				appName = filepath.substring(lastIndex + 1);
			}
		}
		return appName;
	}

	public static Drawable getApkAppIcon(Context mContext,final String filepath) {
		Drawable appIcon = null;
		try {
			final PackageManager pm = mContext.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageArchiveInfo(filepath, 0);
			packageInfo.applicationInfo.sourceDir = filepath;
			packageInfo.applicationInfo.publicSourceDir = filepath;
			appIcon = packageInfo.applicationInfo.loadIcon(pm);
		} catch (NullPointerException npe) {
			// Unparseable archives get the app's generic APK drawable.
			appIcon = mContext.getResources().getDrawable(R.drawable.ic_apk);
		}
		return appIcon;
	}

	public static String getAppNameFromPackage(Context context ,String packageName) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		// Returned unchanged when the package is not installed.
		String appName = "Unknown app";
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			appName = (String) pm.getApplicationLabel(ai);
		}catch (PackageManager.NameNotFoundException nse) {
		}
		return appName;
	}
	
	public static long getFreeRAM(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// The value is in bytes.
		return mi.availMem;
	}

	public static long getTotalRAM(Context mContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(
					Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			return mi.totalMem;
		} else {
			// On an IOException totalMegs stays 0, so 0 bytes is returned.
			long totalMegs = 0;
			try {
				RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
				String load = reader.readLine();

				// The first meminfo line is MemTotal in kB. Stripping non-digits and dividing by
				// 1024 gives whole MB, which are returned in bytes, as on newer versions.
				load = load.replaceAll("\\D+", "");
				totalMegs = Integer.parseInt(load)/1024;
				reader.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return totalMegs*1024*1024;
		}
	}
	
	/**
	 * Returns only the number. Sizes under 1024 are returned unchanged, and KB or MB values are
	 * rounded up, so 1536 gives "2". GB values are rounded up to two decimals.
	 */
	public static String roundFileSize(long size) {

		float b = size;
		String hrSize = null;
		String hrSimple = Long.toString(size);
		if (b >= 1024) {
			hrSize = kbUnit;
			float k = b / 1024;
			b = k;
			if (k >= 1024) {
				hrSize = mbUnit;
				float m = (float) (k / 1024.0);
				b = m;
				if (m >= 1024) {
					hrSize = gbUnit;
					float g = (float) (m / 1024.0);
					b = g;
				}
			}
		}

		// Below 1024 the raw count is returned as text; otherwise hrSize is reused to hold the
		// number, so no unit ever appears in the result.
		if (hrSize == null) {
			hrSize = hrSimple;
		} else {
			String result = "";
			if (hrSize.equals("KB") || hrSize.equals("MB")) {
				b = (float) Math.ceil(b);
				result = (int)b + "";
			} else if (hrSize.equals("GB")) {
				b = (float) Math.ceil(b * 100) / 100;
				result = b + "";
			}
			hrSize = result;
		}
		return hrSize;
	}
	
	/**
	 * Returns the first secondary volume root that the file's canonical path starts with, or null
	 * when none matches or the path cannot be resolved.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getExtSdCardFolder(final File file, Context context) {
		String[] extSdPaths = getExtSdCardPaths(context);
		try {
			for (int i = 0; i < extSdPaths.length; i++) {
				if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
					return extSdPaths[i];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isOnExtSdCard(final File file, Context context) {
		return getExtSdCardFolder(file, context) != null;
	}
	
	/**
	 * On KitKat and later, derives secondary volume roots from the app's external files
	 * directories, skipping the primary one and cutting each path at "/Android/data", so
	 * "/storage/XXXX/Android/data/pkg/files/external" gives "/storage/XXXX". If none is found,
	 * "/storage/sdcard1" is used. Before KitKat, the single entry is the SECONDARY_STORAGE
	 * variable or an empty string.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String[] getExtSdCardPaths(Context context) {
		List<String> paths = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (File file : context.getExternalFilesDirs("external")) {
				if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
					int index = file.getAbsolutePath().lastIndexOf("/Android/data");
					if (index < 0) {
						Log.w("AmazeFileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
					}
					else {
						String path = file.getAbsolutePath().substring(0, index);
						try {
							path = new File(path).getCanonicalPath();
						}
						catch (IOException e) {
						}
						paths.add(path);
					}
				}
			}
			if (paths.isEmpty()) paths.add("/storage/sdcard1");
			return paths.toArray(new String[0]);
		}
		else {
			paths.add(System.getenv("SECONDARY_STORAGE") != null ? System.getenv("SECONDARY_STORAGE") : "");
		}
		return paths.toArray(new String[paths.size()]);
	}
	
	/**
	 * Maps a file on a secondary volume to a DocumentFile under the tree URI saved in the
	 * clean-setting preferences. It returns null when the file is on no such volume, its canonical
	 * path fails or no URI is saved, and the volume root itself maps to the tree root.
	 */
	public static DocumentFile getDocumentFile(final File file, final boolean isDirectory, Context context) {

		String baseFolder = getExtSdCardFolder(file, context);
		boolean originalDirectory = false;
		if (baseFolder == null) {
			return null;
		}

		String relativePath = null;
		try {
			String fullPath = file.getCanonicalPath();
			if (!baseFolder.equals(fullPath)) {
				// The + 1 skips the separator: root "/storage/X" and file "/storage/X/DCIM/a.jpg"
				// give "DCIM/a.jpg".
				relativePath = fullPath.substring(baseFolder.length() + 1);
			}
			else {
				originalDirectory = true;
			}
		} catch (IOException e) {
			return null;
		} catch (Exception e){
			originalDirectory = true;
		}
		SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
		String uriString = prefs.getString(PrefKeys.KEY_URI, null);

		Uri treeUri = null;
		if (uriString != null) treeUri = Uri.parse(uriString);
		if (treeUri == null) {
			return null;
		}

		DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
		if (originalDirectory){
        return document;
		}
		// Each missing segment is created on the way down: directories for all but the last, and
		// for the last too when isDirectory is set; otherwise the last becomes a file with MIME
		// type "image".
		String[] parts = relativePath.split("\\/");
		for (int i = 0; i < parts.length; i++) {
			DocumentFile nextDocument = document.findFile(parts[i]);

			if (nextDocument == null) {
				if ((i < parts.length - 1) || isDirectory) {
					nextDocument = document.createDirectory(parts[i]);
				}
				else {
					nextDocument = document.createFile("image", parts[i]);
				}
			}
			document = nextDocument;
		}

		return document;
	}
	
	/**
	 * Looks up the newest MediaStore files row whose data column equals the path and returns its
	 * content URI; if there is none, a row for the path is inserted and the insert's URI is
	 * returned.
	 */
	public static Uri getUriFromFile(String path, Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor filecursor = resolver.query(MediaStore.Files.getContentUri("external"),
				new String[] {BaseColumns._ID}, MediaStore.MediaColumns.DATA + " = ?",
				new String[] {path}, MediaStore.MediaColumns.DATE_ADDED + " desc");

		filecursor.moveToFirst();

		if (filecursor.isAfterLast()) {
			filecursor.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			return resolver.insert(MediaStore.Files.getContentUri("external"), values);
		}
		else {
			int imageId = filecursor.getInt(filecursor.getColumnIndex(BaseColumns._ID));
			Uri uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(
					Integer.toString(imageId)).build();
			filecursor.close();
			return uri;
		}
	}
}
