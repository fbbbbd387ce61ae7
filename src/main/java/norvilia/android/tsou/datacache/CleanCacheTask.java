/*
 * Task that frees cached bitmap storage. doTask checks the need and storage availability again
 * when it runs rather than relying on the caller's earlier check.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;

/**
 * 清理缓存的位图, 满足以下条件之一才清理
 * 			1、本地可用的空间不大于 MIN_SDCARD_CACHE_SPACE
 *			2、本地缓存的文件数量大于 MAX_BITMAP_CACHE_COUNT
 *			
 *      清理过程:
 *			扫描本地缓存的图片, 查看数据库中是否有记录, 如果没有, 删除文件
 *			按数据库返回的顺序依次删除文件及其记录, 直到满足清理要求
 */
public class CleanCacheTask extends Task {
	
	private Context context;
	private static String TAG = "CleanCacheTask";
	
	public CleanCacheTask(int priority, Context context){
		super(priority);
		this.context = context;
	}

	@Override
	public void doTask() {
		if (DataCacheManager.isNeedCleanCache() && CacheFileUtils.isSDCardAvaiable()) {
			doClean();
		}
	}
	
	private void doClean(){
		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		List<CacheFIleInfo> dbFiles = databaseManager.getAllChacheBitmap();
		String rootPath = CacheFileUtils.getCacheImageRootPath();
		File rootFolder = new File(rootPath);
		File[] files = rootFolder.listFiles();
		// Counts the files on disk, so each unrecorded file deleted below lowers the number of
		// database entries that must go later.
		int localFileCount = (files != null) ? files.length : 0;
		if (files != null) {
			//扫描本地文件,如果文件没有在数据库中找到记录, 删除之
			for (int i = 0; i < files.length; i++) {
				File tempFile = files[i];
				String tempFilePath = tempFile.getAbsolutePath();
				if (!isFileInList(dbFiles, tempFilePath)) {
					Log.e(TAG,"delete no record in db file path = "+tempFilePath);
					CacheFileUtils.deleteLocalCacheImage(tempFile);
					localFileCount--;
				} 
			}
			//计算需要清理的存储空间
			int needCleanSpaceMB = DataCacheManager.MIN_SDCARD_CACHE_SPACE - CacheFileUtils.freeSpaceOnSd();  
			//计算当前需要删除的缓存文件个数
			int needCleanFileCount = localFileCount - DataCacheManager.MAX_BITMAP_CACHE_COUNT;
			//记录已经清理的空间和文件
			float cleanedSpace = 0;
			// Either target can be zero or negative. For example, 250 files gives a count target
			// of 50, while 180 files gives -20, and a negative target never keeps the loop
			// running.
			int cleanedFilecound = 0;
			int deleteIndex = 0;
			int dbFileCount = dbFiles.size();
			long deleteFileSize = 0;
			//对于每一个数据库中记录的文件, 迭代是否需要删除
			/*
			 * 如果已清理的空间还小于需要清理的空间,
			 * 或者已删除的文件数量还小于需要删除的数量,
			 * 则继续删除
			 * */
			while((cleanedSpace < needCleanSpaceMB || cleanedFilecound < needCleanFileCount) && (deleteIndex < dbFileCount)) {
				// Freed space is the total deleted length converted by getFileSizeForMB, measured
				// against the shortfall below MIN_SDCARD_CACHE_SPACE; with 100 reserved and 70
				// free, 30 must be freed.
				CacheFIleInfo fIleInfo = dbFiles.get(deleteIndex);
				File tempFile = new File(fIleInfo.path);
				if (tempFile != null) {
					// The length is read before the delete below, since File.length reports zero
					// for a file that no longer exists.
					deleteFileSize += tempFile.length(); //累计删除的文件大小
					cleanedSpace = CacheFileUtils.getFileSizeForMB(deleteFileSize); //更新已清理的空间大小
					deleteIndex++;
					cleanedFilecound++; //累计删除的文件数目
					CacheFileUtils.deleteLocalCacheImage(tempFile);
					databaseManager.deleteCacheBitmap(fIleInfo.md5);
					Log.e(TAG,"delete local file path = "+fIleInfo.path);
				}
			}
		}
	}
	
	/**
	 * Linear scan comparing each record's path to the file's absolute path by exact string
	 * equality, so a path stored in any other form counts as unrecorded.
	 */
	private boolean isFileInList(List<CacheFIleInfo> files, String filePath){
		boolean isIn = false;
		int size = files.size();
		for (int i=0; i<size; i++) {
			CacheFIleInfo fileInfo = files.get(i);
			if(fileInfo.path.equals(filePath)){
				isIn = true;
				break;
			}
		}
		return isIn;
	}
}
