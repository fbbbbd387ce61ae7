/*
 * Shows a shared list of image items as a grid, two cells per list row, each with a picture and a
 * title, and opens a detail screen when a picture is tapped. getView maps row n to items 2n and
 * 2n+1. It draws bitmaps already held in downloadData and requests missing ones through
 * submitDownLoadBitmap. onFinish stores each result and posts GETDATAOK to mHandler, so the list
 * redraws with the loaded image. datalist is static, so all instances share it; refresh replaces
 * it and setList appends to it.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.activity.MainMessage;
import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.ImageListBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;
import welrono.widget.OnClickImageView;

public class ImageListAdapter extends BaseAdapter
		implements BitmapCacheListener, ImageViewListener {
	/**
	 * Message code that onFinish posts to mHandler; handleMessage redraws only for this value.
	 */
	public static final int GETDATAOK = 0;
	private static String TAG = "ImageListAdapter";
	/**
	 * Static and shared by all instances; refresh stores the caller's list object itself, not a
	 * copy.
	 */
	public static List<ImageListBean> datalist = new ArrayList<ImageListBean>();
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Screen size in pixels, read once in the constructor; only width drives the cell sizes.
	 */
	int width, height;
	/**
	 * Only used while sizing a newly inflated row; each inflate overwrites them.
	 */
	LinearLayout imageLinearLayout, imageLinearLayout1;

	/**
	 * Keyed by image URL; an entry with a null bitmap marks a request that is still pending.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();
	/**
	 * Bound to the thread that builds the adapter, so redraws requested from a worker thread run
	 * there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == GETDATAOK) {
				notifyDataSetChanged();
			}

		}
	};

	public ImageListAdapter(Context context, WindowManager wm) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		Display display = wm.getDefaultDisplay();// 取得屏幕大小
		width = display.getWidth();
		height = display.getHeight();
	}

	// two images per row
	public int getCount() {
		// Rounds up so an odd last item gets its own row: 5 items give 5 / 2 = 2 rows plus 1, so
		// 3.
		if (datalist.size() % 2 == 0) {
			return datalist.size() / 2;
		} else {
			return datalist.size() / 2 + 1;
		}
	}

	public void refresh(List<ImageListBean> set) {

		datalist = set;
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying the view and returns the argument, not the merged list.
	 */
	public List<ImageListBean> setList(List<ImageListBean> set) {

		datalist.addAll(set);

		return set;

	}

	public List<ImageListBean> getList() {

		return datalist;

	}

	/**
	 * Returns the row index; tapped items are looked up in datalist by the index stored in each
	 * cell.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Emptying the map makes onFinish drop results still in flight and lets getView request those
	 * images again.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView holder;
		if (convertView == null) {

			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.image_list_adapter,
					null);

			imageLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.imageLinearLayout);
			imageLinearLayout1 = (LinearLayout) convertView
					.findViewById(R.id.imageLinearLayout1);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageLinearLayout
					.getLayoutParams();
			// Each column is half the screen wide and 25 pixels taller than the image. The image
			// height is truncated before multiplying: width 720 gives (720 - 40) / 8 = 85, times 3
			// is 255, plus 25 is 280.
			lp.width = width / 2;
			lp.height = (width - 40) / 8 * 3 + 25;
			imageLinearLayout.setLayoutParams(lp);
			imageLinearLayout1.setLayoutParams(lp);

			holder.imageViewList = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList);
			holder.imageViewList1 = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList1);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.imageViewList
					.getLayoutParams();
			// Images use a 4:3 box inside a 40-pixel total margin: width 720 gives 340 by 255.
			lp1.width = (width - 40) / 2;
			lp1.height = (width - 40) / 8 * 3;
			holder.imageViewList.setLayoutParams(lp1);
			
			holder.imageViewList1.setLayoutParams(lp1);

			holder.textViewList = (TextView) convertView
					.findViewById(R.id.textViewList);
			holder.textViewList1 = (TextView) convertView
					.findViewById(R.id.textViewList1);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (datalist.size() != 0) {
			
			// Row n starts at item 2n: row 2 shows items 4 and 5.
			holder.textViewList.setText(datalist.get(position*2).getTitle());
			String image_url = datalist.get(position*2).getLogo();

			ImageInfo imageInfo = null;
			if (image_url != null) {
				imageInfo = downloadData.get(image_url);
			}

			// A loaded bitmap is drawn at once; otherwise the image is cleared so a reused view
			// does not keep another row's picture, and the download is requested.
			if (imageInfo != null && imageInfo.bitmap != null) {

				holder.imageViewList.setImageBitmap(imageInfo.bitmap);

			} else if (image_url != null) {
				holder.imageViewList.setImageBitmap(null);
				submitDownLoadBitmap(image_url, true, holder.imageViewList);
			}

			// The cell keeps the item index, not the row number, so onClickImageView receives an
			// index into datalist.
			holder.imageViewList.setPosition(position*2);

			holder.imageViewList.setInteractiveClickListener(this);

			// the second image may be missing in the last row: in an odd last row this get throws
			// before setText, and the second column, hidden and without its listener, opens nothing.
			View cell1 = (View) holder.imageViewList1.getParent();
			// The image's parent is hidden rather than the image alone, so the whole second column
			// disappears.
			cell1.setVisibility(View.INVISIBLE);
			holder.imageViewList1.setInteractiveClickListener(null);
			try {
				// With 5 items, row 2 asks for index 5, which throws here.
				holder.textViewList1.setText(datalist.get(position*2+1).getTitle());
				cell1.setVisibility(View.VISIBLE);
				String image_url1 = datalist.get(position*2+1).getLogo();
				ImageInfo imageInfo1 = null;
				if (image_url1 != null) {

					imageInfo1 = downloadData.get(image_url1);
				}

				if (imageInfo1 != null && imageInfo1.bitmap != null) {

					holder.imageViewList1.setImageBitmap(imageInfo1.bitmap);

				} else if (image_url1 != null) {
					holder.imageViewList1.setImageBitmap(null);
					submitDownLoadBitmap(image_url1, true, holder.imageViewList1);
				}

				holder.imageViewList1.setPosition(position*2+1);

				holder.imageViewList1.setInteractiveClickListener(this);
			} catch (Exception e) {
			}
		}

		return convertView;
	}

	/**
	 * Starts at most one request per key; a repeat call only records the key in the existing
	 * entry. getView always passes isMd5 true, which routes through DataCacheManager with this
	 * adapter as listener.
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
	 * Can run on a worker thread. It only stores the bitmap and posts; a result whose entry
	 * clearDownloadData removed meanwhile is dropped.
	 */
	public void onFinish(String key, Bitmap bitmap) {
		ImageInfo imangeInfo = downloadData.get(key);
		Log.d(TAG, "aaa onFinish key ---->" + key);
		if (imangeInfo == null)
			return;
		imangeInfo.bitmap = bitmap;
		mHandler.sendEmptyMessage(GETDATAOK);

	}

	/**
	 * Download state for one URL; bitmap stays null until onFinish fills it.
	 */
	class ImageInfo {

		public Bitmap bitmap;
		public Set<String> keys = new HashSet<String>();

	}

	class HolderView {
		public OnClickImageView imageViewList;
		public OnClickImageView imageViewList1;

		public TextView textViewList;
		public TextView textViewList1;

	}

	/**
	 * Run by TaskManager; it reports only non-null bitmaps, so a failed download leaves its entry
	 * pending until clearDownloadData.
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

	/**
	 * position is an item index from setPosition. The chid, a source marker and the "image" info
	 * type go into static AdvDataShare fields before MainMessage opens with the title and index as
	 * extras.
	 */
	public void onClickImageView(int position) {

		AdvDataShare.mesageId = datalist.get(position).getChid();
		System.out.println(" messageId  " + AdvDataShare.mesageId);
		AdvDataShare.contentSign = "ImageListAdapter";
		
		 // Set only by this adapter; the company image adapter leaves this field as it was.
		 AdvDataShare.infoTyoe="image";
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mainlistName", datalist.get(position).getTitle());
		bundle.putInt("count", position);
		intent.putExtras(bundle);
		intent.setClass(mContext, MainMessage.class);

		mContext.startActivity(intent);

	}
}
