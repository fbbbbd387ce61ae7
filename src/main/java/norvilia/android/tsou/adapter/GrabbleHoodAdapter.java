/*
 * Renders a ranked list of GrabbleHoodBean rows, each showing its position number, the bean's str
 * and click text, and a background image chosen by rank. datalist belongs to each instance;
 * refresh replaces it with the caller's list and redraws, while setList appends and leaves the
 * redraw to the caller. Row views are inflated once and reused through a holder kept in the tag.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import norvilia.android.tsou.bean.GrabbleHoodBean;

public class GrabbleHoodAdapter extends BaseAdapter {

	private static String TAG = "GrabbleHoodAdapter";
	public static final int GETDATAOK = 0;

	int count = 0;
	private LayoutInflater mInflater = null;

	public List<GrabbleHoodBean> datalist = new ArrayList<GrabbleHoodBean>();

	private HashMap<String, ImageInfo> downloadData = new HashMap<String, ImageInfo>();

	public GrabbleHoodAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Keeps the caller's list object itself, so later setList calls append into it.
	 */
	public void refresh(List<GrabbleHoodBean> list) {
		datalist = list;
		this.notifyDataSetChanged();
	}

	public List<GrabbleHoodBean> setList(List<GrabbleHoodBean> list) {
		datalist.addAll(list);
		return list;
	}

	public List<GrabbleHoodBean> getList() {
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

		// Only fresh rows look up their views; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.grabble_hood_xml, null);

			if (holder.hood_num == null) {
				holder.hood_num = (TextView) convertView
						.findViewById(R.id.hood_num);
			}

			if (holder.hood_str == null) {
				holder.hood_str = (TextView) convertView
						.findViewById(R.id.hood_str);
			}

			if (holder.hood_click == null) {
				holder.hood_click = (TextView) convertView
						.findViewById(R.id.hood_click);
			}
			if (holder.hood_img == null) {
				holder.hood_img = (ImageView) convertView
						.findViewById(R.id.hood_img);
			}
			convertView.setTag(holder);
			
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// With an empty list nothing is bound, and the view is returned as inflated or recycled.
		if (datalist.size() != 0) {
			// Numbers start at 0. String.valueOf matters because setText with an int would treat
			// the number as a resource id.
			holder.hood_num.setText(String.valueOf(position));
			holder.hood_str.setText(datalist.get(position).getStr());
			holder.hood_click.setText(datalist.get(position).getClick());
			// The first three entries get a highlighted background
			if(position<3)
			{
				holder.hood_img.setImageResource(R.drawable.bg_1);
			}else{
				// The image is set on every bind, so a view recycled from position 1 to position 5
				// swaps bg_1 for bg_2.
				holder.hood_img.setImageResource(R.drawable.bg_2);
			}
			
		}

		return convertView;
	}

	class ImageInfo {
		public Bitmap bitmap;
		public Set<String> keys;

		public ImageInfo() {
			keys = new HashSet<String>();
		}
	}
	
	class HolderView {
		public ImageView hood_img;
		public TextView hood_num;
		public TextView hood_str;
		public TextView hood_click;
	}
}
