/*
 * Lists employment news as rows of title and registration time, taken from NewsListBean items in a
 * static list that all instances share. refresh replaces that list with the caller's and redraws;
 * setList appends and leaves the redraw to the caller. For images, submitDownLoadBitmap keeps one
 * ImageInfo per key in downloadData and starts a single fetch per key. md5 keys are fetched via
 * DataCacheManager and URLs via a BitmapDownloadTask run by TaskManager. onFinish fills the
 * entry's bitmap and posts GETDATAOK so mHandler calls notifyDataSetChanged.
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
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;

/**
 *         就业
 */
public class EmploymentAdapter extends BaseAdapter  implements BitmapCacheListener{

	/**
	 * Static: a list set through one instance's refresh or setList is what every other instance
	 * shows.
	 */
	public static List<NewsListBean> datalist = new ArrayList<NewsListBean>();
	int count = 0;

	
	private LayoutInflater mInflater = null;

	private HashMap<String, ImageInfo> downloadData;
	private static String TAG = "MainListViewAdapter";

	public static final int GETDATAOK = 0;

	public EmploymentAdapter(Context context) {
		super();

		downloadData = new HashMap<String,ImageInfo>();

		mInflater = LayoutInflater.from(context);

	}

	
	/**
	 * Built without a Looper, so it is tied to the thread that constructed the adapter, and
	 * handleMessage runs there.
	 */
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
	
	public void refresh(List<NewsListBean> list)
	{
		datalist = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to whatever list datalist refers to, possibly one passed to refresh, and returns the
	 * argument rather than the combined list.
	 */
	public List<NewsListBean> setList(List<NewsListBean> list) {
		datalist.addAll(list);
		return list;
	}

	public List<NewsListBean> getList() {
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

	public void clearDownloadData() {
		if (downloadData != null) {
			downloadData.clear();
		}
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;

		// Views are looked up only when a row is inflated; recycled rows take them from the holder
		// in the tag.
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
	 * The entry is put in the map before the fetch starts, so a second call for the same key only
	 * adds the key to keys and starts nothing.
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
			// Only URL keys reach this task from submitDownLoadBitmap, since md5 keys go to
			// DataCacheManager there.
			if (isMd5) {
				bitmap = Protocol.downLoadBitmap(downloadKey);
			} else {
				bitmap = Protocol.downLoadBitmapFormURL(downloadKey);
			}
			// Nothing is reported when the download returns null, so the entry's bitmap stays null
			// and no redraw is requested.
			if (bitmap != null) {
				EmploymentAdapter.this.onFinish(downloadKey, bitmap);
			}
		}

	}

	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData
				.get(key);
		Log.d(TAG,"aaa onFinish key ---->"+key);
		imangeInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);
	}
	
	class HolderView {
		ImageView img;
		TextView title;
		TextView date;

	}
	
	class ImageInfo {
		public Bitmap bitmap;
		public Set<String> keys;

		public ImageInfo() {
			keys = new HashSet<String>();
		}
	}
}
