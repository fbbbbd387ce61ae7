/*
 * Feeds a list view with board message rows, each showing a bean's content, registration time and
 * btitle. Rows live in a static list that every instance shares: setList appends to it,
 * removeMyList empties it and getList exposes it. getView reads that list at each position, so
 * callers must trigger a redraw after changing it. Each row view is inflated once and then reused
 * through a holder kept in its tag.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.BBSMessageListBean;

public class BBSMessageListAdapter extends BaseAdapter {

	/**
	 * Static, so all adapter instances and every holder of getList's result see and change the
	 * same rows.
	 */
	public static List<BBSMessageListBean> datalist = new ArrayList<BBSMessageListBean>();
	int count = 0;

	private LayoutInflater mInflater = null;

	public BBSMessageListAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Appends rather than replaces: loading 10 rows twice gives 20. The argument is returned, not
	 * the combined list.
	 */
	public List<BBSMessageListBean> setList(List<BBSMessageListBean> list) {
		datalist.addAll(list);
		return list;
	}

	public void removeMyList() {
		// Passing the list itself to removeAll removes every element, leaving it empty.
		datalist.removeAll(datalist);
	}

	public List<BBSMessageListBean> getList() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;

		if (convertView == null) {
			holder = new HolderView();

			convertView = mInflater.inflate(R.layout.bbsmessage_list_style,
					null);

			if (holder.date == null) {
				holder.date = (TextView) convertView
						.findViewById(R.id.bbsmessage_list_style_date);
			}

			if (holder.title == null) {
				holder.title = (TextView) convertView
						.findViewById(R.id.bbsmessage_list_style_title);
			}

			if (holder.nickname == null) {
				holder.nickname = (TextView) convertView
						.findViewById(R.id.bbsmessage_list_style_userName);
			}

			convertView.setTag(holder);

		} else {
			holder = (HolderView) convertView.getTag();

		}
		holder.title.setText(datalist.get(position).getContent());
		holder.date.setText(datalist.get(position).getRegtime());
		holder.nickname.setText(datalist.get(position).getBtitle());
		return convertView;
	}

	class HolderView {
		public TextView date;
		public TextView title;
		public TextView nickname;

	}
}
