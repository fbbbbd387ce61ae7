package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import norvilia.android.tsou.config.ConfigManager;

/**
 * 存储卡缓存文件: 图片在 APP_FOLDER/BITMAP_CACHE_FOLDER, 缓存字符串在 APP_FOLDER/BITMAP_CACHE_FILE.
 * The path getters create their folder, so callers can create the file directly.
 */
public class CacheFileUtils {
	private static final String TAG = "CacheFileUtils";
	private static final int MB = 1024 * 1024;

	public static boolean isSDCardAvaiable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The image folder, made when missing.
	 */
	public static String getCacheImageRootPath() {
		return getFolder(ConfigManager.BITMAP_CACHE_FOLDER).getAbsolutePath();
	}

	/**
	 * The key is a server path that may hold '/', so the file is named by the key's MD5 hex to keep
	 * every image directly in the image folder.
	 */
	public static String getCacheImagePath(String md5) {
		return new File(getCacheImageRootPath(), toHex(md5)).getAbsolutePath();
	}

	public static String getCacheStrPath(String name) {
		return new File(getFolder(ConfigManager.BITMAP_CACHE_FILE), name).getAbsolutePath();
	}

	/**
	 * Null when the file is missing or is not an image.
	 */
	public static Bitmap readLocalCacheImage(Context context, String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Null when the file is missing or unreadable. Read in the platform charset, as
	 * DataCacheManager.saveCacheStr writes it.
	 */
	public static String readLocalCacheStr(Context context, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return new String(out.toByteArray());
		} catch (IOException e) {
			Log.w(TAG, "readLocalCacheStr " + e.toString());
			return null;
		}
	}

	public static boolean deleteLocalCacheImage(File file) {
		return file.delete();
	}

	/**
	 * Free space on the card in MB, 0 when it is not mounted.
	 */
	public static int freeSpaceOnSd() {
		if (!isSDCardAvaiable()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (int) ((double) stat.getAvailableBlocks() * stat.getBlockSize() / MB);
	}

	public static float getFileSizeForMB(long size) {
		return (float) size / MB;
	}

	private static File getFolder(String name) {
		File folder = new File(new File(Environment.getExternalStorageDirectory(),
				ConfigManager.APP_FOLDER), name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	private static String toHex(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
