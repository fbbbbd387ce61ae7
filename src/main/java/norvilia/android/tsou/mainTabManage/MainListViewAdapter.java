/*
 * Supplies list rows of news titles and registration times from a static list that every instance
 * of this adapter shares, and reuses row views through a holder stored as each view's tag. It can
 * also fetch bitmaps by key: the cache manager or a background task is asked only when the key has
 * no entry yet, and the returned bitmap is stored in this adapter's map. Completion then goes
 * through a handler, which refreshes the list on the handler's thread.
 */
package norvilia.android.tsou.mainTabManage;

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
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;

public class MainListViewAdapter extends BaseAdapter implements BitmapCacheListener {

	private static String TAG = "MainListViewAdapter";
	/**
	 * Static, so every adapter instance and every caller of getList sees the same list; refresh
	 * replaces it and setList appends to it.
	 */
	public static List<NewsListBean> datalist = new ArrayList<NewsListBean>();
	public static final int GETDATAOK = 0;
	int count = 0;
	private LayoutInflater mInflater = null;

	/**
	 * Keyed by download key; an entry is created before a fetch is requested, so an existing entry
	 * means the key was already submitted.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, MainListViewAdapter.ImageInfo>();

	public MainListViewAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return datalist.size();
	}

	public void refresh(List<NewsListBean> list) {
		this.datalist = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the shared list without notifying the view, and returns the argument rather than
	 * the combined list.
	 */
	public List<NewsListBean> setList(List<NewsListBean> list) {
		datalist.addAll(list);
		return list;
	}

	public List<NewsListBean> getList() {
		return MainListViewAdapter.datalist;
	}

	/**
	 * Returns the position itself, boxed, not the bean at that position.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Emptying the map lets later submissions for the same keys request their bitmaps again.
	 */
	public void clearDownloadData(){
		if (downloadData != null) {
			downloadData.clear();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;

		// A row is inflated only when no recycled view is passed in; the holder spares repeated
		// findViewById lookups on reuse.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.mainlist_style, null);

			holder.mainlist_title = (TextView) convertView.findViewById(R.id.mainlist_title);
			holder.mainlist_date = (TextView) convertView.findViewById(R.id.mainlist_date);
			convertView.setTag(holder);

		} else {
			holder = (HolderView) convertView.getTag();

		}

		if (datalist.size() == 0) {
			holder.mainlist_title.setText("没有数据");
			holder.mainlist_date.setText("");
		}

		holder.mainlist_title.setText(datalist.get(position).getTitle());
		holder.mainlist_date.setText(datalist.get(position).getRegtime());
		return convertView;
	}

	// 提交下载位图
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5, BitmapCacheListener bitmapCacheListener) {
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {// 没有下载过，且没有监听等待
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			// Keys flagged as MD5 go to the cache manager with this adapter as listener; other
			// keys are treated as URLs and fetched by a task submitted at normal priority.
			if (isMd5) {

				DataCacheManager.getInstance().getBitmap(downloadKey, this);
			} else {
				TaskManager.getInstance().submit(new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL, downloadKey, isMd5));
			}
		} else {// 正在下载，只需要注册监听

			// A key that already has an entry only records itself in the entry's key set, so no
			// second fetch starts.
			if (!imageInfo.keys.contains(downloadKey)) {
				imageInfo.keys.add(downloadKey);
			}
		}
	}

	/**
	 * Stores the bitmap in the entry created at submission, then sends GETDATAOK so
	 * notifyDataSetChanged runs on the handler's thread rather than the caller's.
	 */
	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		imangeInfo.bitmap = bitmap;

		mHandler.sendEmptyMessage(GETDATAOK);
	}

	class ImageInfo {
		public Set<String> keys = new HashSet<String>();
		public Bitmap bitmap;
	}

	class BitmapDownloadTask extends Task {
		private boolean isMd5;
		private String downloadKey;

		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		@Override
		protected void doTask() {

			Bitmap bitmap = null;
			if (isMd5) {
				bitmap = Protocol.downLoadBitmap(downloadKey);
			} else {
				bitmap = Protocol.downLoadBitmapFormURL(downloadKey);
			}
			// A null result is dropped, so no callback fires and the key's entry stays without a
			// bitmap until clearDownloadData removes it.
			if (bitmap != null) {
				MainListViewAdapter.this.onFinish(downloadKey, bitmap);
			}
		}
	}

	/**
	 * Built with the default constructor, so it binds to the looper of the thread that creates the
	 * adapter, which must have one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATAOK:

				notifyDataSetChanged();

				break;

			}
		};
	};

	/**
	 * Kept in the row view's tag so recycled rows reuse their already looked-up views.
	 */
	class HolderView {
		public TextView mainlist_title;
		public TextView mainlist_date;
		public ImageView mainlist_arrow;

	}
}
