/*
 * Shows blog entries as rows of title and registration time, read from a static list that every
 * instance shares. refresh swaps in the caller's list and redraws, while setList appends without
 * redrawing. Images are tracked per key in downloadData: submitDownLoadBitmap creates the entry
 * and starts one fetch, either through DataCacheManager or through a BitmapDownloadTask on
 * TaskManager. The result arrives in onFinish, which stores it in the entry and posts GETDATAOK to
 * mHandler so notifyDataSetChanged runs on the handler's thread. getView binds only the two text
 * fields.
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
import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;

public class BlogAdapter extends BaseAdapter  implements BitmapCacheListener{

	/**
	 * After refresh this field holds the caller's list object itself, so later setList calls
	 * append into that object.
	 */
	public static List<BlogBean> datalist = new ArrayList<BlogBean>();
	int count = 0;

	
	private LayoutInflater mInflater = null;

	private HashMap<String, ImageInfo> downloadData;
	private static String TAG = "MainListViewAdapter";

	public static final int GETDATAOK = 0;

	public BlogAdapter(Context context) {
		super();

		downloadData = new HashMap<String,ImageInfo>();

		mInflater = LayoutInflater.from(context);

	}

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATAOK:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public int getCount() {
		return datalist.size();
	}
	
	public void refresh(List<BlogBean> list)
	{
		datalist = list;
		this.notifyDataSetChanged();
	}

	public List<BlogBean> setList(List<BlogBean> list) {
		datalist.addAll(list);
		return list;
	}

	public List<BlogBean> getList() {
		return datalist;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Forgets every image entry, so the next request for any key starts a new fetch.
	 */
	public void clearDownloadData() {
		if (downloadData != null) {
			downloadData.clear();
		}
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.main_collection_list_item,null);
			if (holder.img == null) {
				holder.img = (ImageView) convertView.findViewById(R.id.collection_item_img);
			}
			if (holder.title == null) {
				holder.title = (TextView) convertView.findViewById(R.id.collection_item_title);
			}
			if (holder.date == null) {
				holder.date = (TextView) convertView.findViewById(R.id.collection_item_time);
			}
			convertView.setTag(holder);

		} else {
			holder = (HolderView) convertView.getTag();
		}

		holder.title.setText(datalist.get(position).getTitle());
		holder.date.setText(datalist.get(position).getRegtime());

		return convertView;
	}



	/**
	 * Only the first request for a key fetches: md5 keys go to DataCacheManager with this adapter
	 * as listener, and others become a BitmapDownloadTask with isMd5 false. Repeat requests just
	 * record the key in the entry's keys set.
	 */
	private void submitDownLoadBitmap(String downloadKey, boolean isMd5,
			BitmapCacheListener bitmapCacheListener) {
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			if (isMd5) {
				DataCacheManager.getInstance().getBitmap(downloadKey,
						this);
			} else {
				TaskManager.getInstance().submit(
					new BitmapDownloadTask(Task.TASK_PRIORITY_NORMAL,
							downloadKey, isMd5));
			}
		} else {
			if (!imageInfo.keys.contains(downloadKey)) {
				imageInfo.keys.add(downloadKey);
			}
		}
	}

	class BitmapDownloadTask extends Task {
		private String downloadKey;
		private boolean isMd5;

		public BitmapDownloadTask(int priority, String downloadKey, boolean isMd5) {
			super(priority);
			this.isMd5 = isMd5;
			this.downloadKey = downloadKey;
		}

		@Override
		protected void doTask() {
			Bitmap bitmap;
			// Tasks built by submitDownLoadBitmap carry isMd5 false, so they take the URL
			// download.
			if (isMd5) {
				bitmap = Protocol.downLoadBitmap(downloadKey);
			} else {
				bitmap = Protocol.downLoadBitmapFormURL(downloadKey);
			}
			// A null download is dropped: the entry keeps a null bitmap and no redraw is posted.
			if (bitmap != null) {
				BlogAdapter.this.onFinish(downloadKey, bitmap);
			}
		}

	}

	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData
				.get(key);
		Log.d(TAG,"aaa onFinish key ---->"+key);
		imangeInfo.bitmap = bitmap;
		// Posting through mHandler runs notifyDataSetChanged on mHandler's thread, whichever
		// thread ran the task or cache callback.
		mHandler.sendEmptyMessage(GETDATAOK);
	}
	
	class HolderView {
		ImageView img;
		TextView title;
		TextView date;

	}
	
	/**
	 * Per-key image state: the bitmap once loaded, and the keys that requested it.
	 */
	class ImageInfo {
		public Bitmap bitmap;
		public Set<String> keys;

		public ImageInfo() {
			keys = new HashSet<String>();
		}
	}
}
