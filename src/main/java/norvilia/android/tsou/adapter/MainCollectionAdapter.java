/*
 * Lists collected items, one row each, showing each item's title and registration time from the
 * static datalist. getView fills only the two text views. The class also holds the bitmap request
 * path used by the image adapters: submitDownLoadBitmap records each URL in downloadData and asks
 * DataCacheManager or TaskManager for the bitmap, onFinish stores the result, and mHandler redraws
 * on the thread that built the adapter.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.CollectBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;

public class MainCollectionAdapter extends BaseAdapter implements BitmapCacheListener {

	/**
	 * Message code posted by onFinish; handleMessage redraws only for this value.
	 */
	public static final int GETDATAOK = 0;
	private static String TAG = "MainListViewAdapter";
	/**
	 * Static, so all instances show the same items; refresh stores the caller's list object, not a
	 * copy.
	 */
	public static List<CollectBean> datalist = new ArrayList<CollectBean>();
	int count = 0;
	private LayoutInflater mInflater = null;

	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == GETDATAOK) {
				notifyDataSetChanged();
			}

		}
	};

	public MainCollectionAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * One row per item, unlike the grid adapters.
	 */
	public int getCount() {
		return datalist.size();
	}

	public void refresh(List<CollectBean> set) {

		datalist = set;
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying the view and returns the argument rather than the merged list.
	 */
	public List<CollectBean> setList(List<CollectBean> set) {

		datalist.addAll(set);

		return set;

	}

	public List<CollectBean> getList() {

		return datalist;

	}

	/**
	 * Returns the position itself, not a bean.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops every download entry, so getView or later calls start from an empty cache.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;
		if (convertView == null) {

			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.main_collection_list_item,
					null);
			// The holder was just created, so each check passes and every view is looked up once
			// per inflate.
			if (holder.img == null) {
				holder.img = (ImageView) convertView
						.findViewById(R.id.collection_item_img);
			}
			if (holder.title == null) {
				holder.title = (TextView) convertView
						.findViewById(R.id.collection_item_title);
			}
			if (holder.date == null) {
				holder.date = (TextView) convertView
						.findViewById(R.id.collection_item_time);

			}

			convertView.setTag(holder);
		} else {
			// A reused view carries the holder set when it was inflated, so no lookups happen
			// here.
			holder = (HolderView) convertView.getTag();
		}

		holder.title.setText(datalist.get(position).getInfotitle());

		holder.date.setText(datalist.get(position).getRegtime());

		return convertView;
	}

	/**
	 * Creates the map entry before requesting, so a second call for the same key only adds the key
	 * to the entry's keys set; isMd5 true asks DataCacheManager, false queues a
	 * BitmapDownloadTask.
	 */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener listener) {
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (null == imageInfo) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5)
				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			else
				TaskManager.getInstance().submit(
						new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL,
								downloadKey, isMd5));
		} else {
			if (!imageInfo.keys.contains(downloadKey)) {
				imageInfo.keys.add(downloadKey);
			}
		}
	}

	/**
	 * Can be called from TaskManager's worker thread; it only stores the bitmap and posts, leaving
	 * the redraw to mHandler.
	 */
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		imangeInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);

	}

	class ImageInfo {

		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();

	}

	class HolderView {
		ImageView img;
		TextView title;
		TextView date;
	}

	/**
	 * doTask picks the fetch by isMd5 and reports only non-null bitmaps.
	 */
	class BitmapDownloadTask extends Task {

		private boolean isMd5;
		private String downloadKey;

		public BitmapDownloadTask(int taskPriority, String downloadKey,
				boolean isMd5) {
			super(taskPriority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		@Override
		protected void doTask() {
			Bitmap bitmap;
			if (isMd5)
				bitmap = Protocol.downLoadBitmap(downloadKey);
			else
				bitmap = Protocol.downLoadBitmapFormURL(downloadKey);

			if (null != bitmap) {
				onFinish(downloadKey, bitmap);
			}
		}
	}

}
