/*
 * Lists messages, one row each, showing the content, the user id and the time. The list belongs to
 * each adapter instance; setList appends to it and removeMyList empties it. Neither method
 * notifies the view, so changes show only after a notifyDataSetChanged call.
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
import norvilia.android.tsou.bean.MainMessageListBean;

public class MainMessageListAdapter extends BaseAdapter {

	int count = 0;
	private LayoutInflater mInflater = null;
	/**
	 * Per-instance, unlike the static lists of the other adapters here.
	 */
	private List<MainMessageListBean> datalist = new ArrayList<MainMessageListBean>();

	private Context context;

	public MainMessageListAdapter(Context context) {

		mInflater = LayoutInflater.from(context);

		this.context = context;
	}

	public int getCount() {
		return datalist.size();

	}

	/**
	 * Appends without notifying the view and returns the argument, not the merged list.
	 */
	public List<MainMessageListBean> setList(List<MainMessageListBean> set) {

		datalist.addAll(set);
		return set;

	}
	public void removeMyList(){
		// Removing the list from itself empties it in place, so a caller that kept getList's
		// result sees it emptied too.
		datalist.removeAll(datalist);
	}
	

	public List<MainMessageListBean> getList() {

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

	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder;
		if (convertView == null) {

			holder = new HolderView();
			convertView = mInflater
					.inflate(R.layout.mainmessage_list_style, null);
			// The holder was just created, so these checks always pass and each view is looked up
			// once per inflate.
			if (holder.date == null) {
				holder.date = (TextView) convertView
						.findViewById(R.id.mainmessage_list_style_date);
			}

			if (holder.title == null) {
				holder.title = (TextView) convertView
						.findViewById(R.id.mainmessage_list_style_title);
			}
			if (holder.nickname == null) {
				holder.nickname = (TextView) convertView
						.findViewById(R.id.mainmessage_list_style_userName);
			}

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (datalist.size() == 0) {

			holder.title.setText("");
			holder.date.setText("");

		}

		holder.title.setText(datalist.get(position).getContent());

		// the date view shows the user id, the nickname view shows the time
		if (datalist.get(position).getUid() == null
				|| datalist.get(position).getUid().equals("")) {

			holder.date.setText("未知用户");
		} else {
			holder.date.setText(datalist.get(position).getUid());
		}

		holder.nickname.setText(datalist.get(position).getRegtime());

		return convertView;
	}


	class HolderView {
		public TextView title;
		public TextView date;
		public TextView nickname;
	}

}
