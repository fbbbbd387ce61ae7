/*
 * Shows a shared list of company images as a grid, three square cells per list row, and opens a
 * detail screen when a cell is tapped. getView maps row n to items 3n, 3n+1 and 3n+2. It draws
 * bitmaps already held in downloadData and requests missing ones through submitDownLoadBitmap.
 * Results arrive in onFinish, which stores the bitmap in that map and posts GETDATAOK to mHandler,
 * so the list redraws and getView then finds the bitmap. datalist is static, so all instances
 * share the same items: refresh replaces the list and setList appends to it.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvilia.android.tsou.activity.MainMessage;
import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CompanyImageBean;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import welrono.protocol.Protocol;
import welrono.widget.OnClickImageView;

public class ImageCompanyAdapter extends BaseAdapter
		implements BitmapCacheListener, ImageViewListener {
	/**
	 * Message code that onFinish posts to mHandler; handleMessage redraws only for this value.
	 */
	public static final int GETDATAOK = 0;
	private static String TAG = "ImageListAdapter";
	/**
	 * Static, so it is shared by all instances and outlives any one adapter; refresh stores the
	 * caller's list object itself, so later setList calls append to that caller's list.
	 */
	public static List<CompanyImageBean> datalist = new ArrayList<CompanyImageBean>();
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Screen size in pixels, read once in the constructor; only width is used, to size the cells.
	 */
	int width, height;

	/**
	 * Keyed by image URL. An entry is created before its request starts, so an entry whose bitmap
	 * is still null marks a pending request and is not submitted again.
	 */
	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();

	/**
	 * The no-argument Handler binds to the thread that builds the adapter, so notifyDataSetChanged
	 * runs there even when onFinish is called from a worker thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == GETDATAOK) {
				notifyDataSetChanged();
			}

		}
	};

	public ImageCompanyAdapter(Context context, WindowManager wm) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		Display display = wm.getDefaultDisplay();// 取得屏幕大小
		width = display.getWidth();
		height = display.getHeight();
	}

	// three images per row
	public int getCount() {
		// Rounds up so a partial last row still counts: 7 items give 7 / 3 = 2 full rows plus one
		// row for the seventh item, so 3 rows.
		if (datalist.size() % 3 == 0) {
			return datalist.size() / 3;
		} else {
			return datalist.size() / 3 + 1;
		}
	}

	/**
	 * Redraws at once; downloadData is kept, so bitmaps already loaded for the same URLs are
	 * reused.
	 */
	public void refresh(List<CompanyImageBean> set) {

		datalist = set;
		notifyDataSetChanged();
	}

	/**
	 * Appends without notifying the list view, and returns the argument rather than the merged
	 * list; the view updates only at the next notifyDataSetChanged.
	 */
	public List<CompanyImageBean> setList(List<CompanyImageBean> set) {

		datalist.addAll(set);

		return set;

	}

	public List<CompanyImageBean> getList() {

		return datalist;

	}

	/**
	 * Returns the row index, not a bean; a tapped cell's item is looked up in datalist by the
	 * index stored in the cell.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Emptying the map also makes onFinish drop results of requests still in flight, and lets
	 * getView request those images again.
	 */
	public void clearDownloadData() {

		if (downloadData != null) {

			downloadData.clear();
		}

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView holder;
		// Row views are reused for other rows, so every cell below is reset on each call, not only
		// when the view is created.
		if (convertView == null) {

			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.image_company_list_adapter,
					null);
			holder.imageViewList = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList);

			holder.imageViewList1 = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList1);
			holder.imageViewList2 = (OnClickImageView) convertView
					.findViewById(R.id.imageViewList2);
			
				// One LayoutParams object is shared by all three cells, making each a square a
				// third of the screen wide: on a 1080-pixel-wide screen, 360 by 360.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageViewList
						.getLayoutParams();
				lp.width = width / 3;
				lp.height = width / 3 ;
			holder.imageViewList.setLayoutParams(lp);
			holder.imageViewList1.setLayoutParams(lp);
			holder.imageViewList2.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (datalist.size() != 0) {
			// Row n starts at item 3n: row 2 shows items 6, 7 and 8.
			String image_url = datalist.get(position*3).getLogo();

			ImageInfo imageInfo = null;
			if (image_url != null) {
				imageInfo = downloadData.get(image_url);
			}

			// A loaded bitmap is drawn at once; otherwise the cell is cleared so a reused view
			// does not keep another row's image, and the download is requested.
			if (imageInfo != null && imageInfo.bitmap != null) {

				holder.imageViewList.setImageBitmap(imageInfo.bitmap);

			} else if (image_url != null) {
				holder.imageViewList.setImageBitmap(null);
				// The view passed here is not stored; the image reaches it only through onFinish
				// and the next getView.
				submitDownLoadBitmap(image_url, true, holder.imageViewList);
			}

			// The cell keeps the item index, not the row number, so onClickImageView receives an
			// index into datalist.
			holder.imageViewList.setPosition(position*3);

			holder.imageViewList.setInteractiveClickListener(this);

			// the second and third images may be missing in the last row: in a short last row the
			// get throws, and the cell, hidden and without its listener, opens nothing.
			holder.imageViewList1.setVisibility(View.INVISIBLE);
			holder.imageViewList1.setInteractiveClickListener(null);
			try {
				// With 8 items, row 2 asks for index 7, which exists, and then index 8 for the
				// third cell, which throws.
				String image_url1 = datalist.get(position*3+1).getLogo();
				holder.imageViewList1.setVisibility(View.VISIBLE);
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

				holder.imageViewList1.setPosition(position*3+1);

				holder.imageViewList1.setInteractiveClickListener(this);
			} catch (Exception e) {
			}

			holder.imageViewList2.setVisibility(View.INVISIBLE);
			holder.imageViewList2.setInteractiveClickListener(null);
			try {
				String image_url2 = datalist.get(position*3+2).getLogo();
				holder.imageViewList2.setVisibility(View.VISIBLE);
				ImageInfo imageInfo2 = null;
				if (image_url2 != null) {

					imageInfo2 = downloadData.get(image_url2);
				}

				if (imageInfo2 != null && imageInfo2.bitmap != null) {

					holder.imageViewList2.setImageBitmap(imageInfo2.bitmap);

				} else if (image_url2 != null) {
					holder.imageViewList2.setImageBitmap(null);
					submitDownLoadBitmap(image_url2, true, holder.imageViewList2);
				}

				holder.imageViewList2.setPosition(position*3+2);

				holder.imageViewList2.setInteractiveClickListener(this);
			} catch (Exception e) {
				
			}
		
			
		}

		return convertView;
	}

	/**
	 * Starts at most one request per key; a later call for the same key only records the key in
	 * the existing entry's keys set. isMd5 picks the route: true asks DataCacheManager with this
	 * adapter as listener, false queues a BitmapDownloadTask. getView always passes true.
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
	 * Can run on a worker thread. It only stores the bitmap and posts GETDATAOK; a result whose
	 * entry clearDownloadData removed meanwhile is dropped.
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

	/**
	 * Keeps the three cells of one row so a reused view skips findViewById.
	 */
	class HolderView {
		public OnClickImageView imageViewList;
		public OnClickImageView imageViewList1;
		public OnClickImageView imageViewList2;
	}

	/**
	 * Run by TaskManager. doTask fetches by key or by plain URL depending on isMd5 and reports
	 * only non-null bitmaps, so a failed download leaves its entry pending, and the image is not
	 * requested again until clearDownloadData.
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
	 * position is the item index stored by setPosition in getView. The item's chid and a source
	 * marker go into static AdvDataShare fields, then MainMessage opens with the title and index
	 * as the mainlistName and count extras.
	 */
	public void onClickImageView(int position) {

		AdvDataShare.mesageId = datalist.get(position).getChid();
		System.out.println(" messageId  " + AdvDataShare.mesageId);
		AdvDataShare.contentSign = "ImageCompanyAdapter";
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mainlistName", datalist.get(position).getTitle());
		bundle.putInt("count", position);
		intent.putExtras(bundle);
		intent.setClass(mContext, MainMessage.class);

		mContext.startActivity(intent);

	}
}
