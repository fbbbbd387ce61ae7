/*
 * Supplies an endlessly repeating banner strip whose images come through DataCacheManager. getView
 * wraps each position onto the banner list and looks up the logo key in downloadData. A stored
 * bitmap is shown; otherwise the bg_body placeholder is shown, and a key with no entry yet also
 * starts a fetch with this adapter as listener. onFinish stores the result in that entry and posts
 * GETDATAOK to mHandler, whose notifyDataSetChanged makes the list redraw and pick up the bitmap.
 * clearDownloadData empties the map so later views fetch again.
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

import java.util.HashMap;
import java.util.List;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;

import welrono.widget.UpdateBgImageView;

public class BananerItemAdapter extends BaseAdapter implements
		BitmapCacheListener {
	private LayoutInflater mInflater;
	private List<AdvertisingBean> bannerInfos;
	/**
	 * Maps a logo key to its image entry; once an entry exists, that key is not fetched again
	 * until the map is cleared.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	private static String TAG = "Banners";

	public BananerItemAdapter(Context context, List<AdvertisingBean> banerInfo) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.bannerInfos = banerInfo;
		Log.d(TAG, "BananerItemAdapter");
	}

	public static final int GETDATAOK = 0;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the adapter; onFinish
	 * posts here instead of redrawing directly.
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

	// Effectively endless so the banner can keep scrolling
	@Override
	public int getCount() {
		return bannerInfos.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return bannerInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item, null);
			holder = new ViewHolder();
			holder.imageView = (UpdateBgImageView) convertView
					.findViewById(R.id.home_banner_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Wraps the endless position onto the list: with 3 banners, position 7 shows index 1.
		AdvertisingBean bannerInfo = bannerInfos.get(position % bannerInfos.size());
		ImageInfo imageInfo = downloadData.get(bannerInfo.getLogo());
		if (imageInfo != null && imageInfo.bitmap != null) {
			holder.imageView.setImageBitmap(imageInfo.bitmap);
		} else if (imageInfo != null && imageInfo.bitmap == null) {
			// 长时间加载不到
			holder.imageView.setImageResource(R.drawable.bg_body);
		} else {
			// The placeholder goes in first so the row has a background while the image is
			// fetched.
			holder.imageView.setImageResource(R.drawable.bg_body);
			submitDownLoadBitmap(bannerInfo.getLogo(), this);
		}
		return convertView;
	}

	public void clearDownloadData() {
		if (downloadData != null) {
			downloadData.clear();
		}
	}

	class ImageInfo {
		public Bitmap bitmap;
	}

	private void submitDownLoadBitmap(String downloadKey,
			BitmapCacheListener bitmapCacheListener) {
		// The entry is stored before the cache call, so getView calls for the same key while the
		// fetch is pending find it and skip fetching. An existing entry is reported back at once
		// with its bitmap, which may still be null.
		ImageInfo imageInfo = downloadData.get(downloadKey);
		if (imageInfo == null) {
			imageInfo = new ImageInfo();
			downloadData.put(downloadKey, imageInfo);
			DataCacheManager.getInstance().getBitmap(downloadKey,
					bitmapCacheListener);
		} else {

			bitmapCacheListener.onFinish(downloadKey, imageInfo.bitmap);
		}
	}

	class ViewHolder {
		public UpdateBgImageView imageView;
	}

	@Override
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData
				.get(key);
		// A result whose entry clearDownloadData removed meanwhile is dropped.
		if (imangeInfo == null) {
			return;
		}
		imangeInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);
	}

}
