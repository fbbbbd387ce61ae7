/*
 * Feeds a list view with one row per ProductCenterBean held in an internal list. setList appends
 * to that list rather than replacing it, so repeated calls add up. getView inflates
 * product_center_style rows and reuses them through a HolderView stored as the row's tag. It then
 * fills the title and description from the bean at the row's position and always shows the mark
 * drawable.
 */
package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.ProductCenterBean;

public class ProductCenterAdapter extends BaseAdapter {
	
	
	int count = 0;
	private LayoutInflater mInflater = null;
	private List<ProductCenterBean> datalist = new ArrayList<ProductCenterBean>();
	
	/**文件说明：产品中心适配器
	 * -*/
	public ProductCenterAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Appends every element of list to the held data and returns the argument, not the combined
	 * list. Nothing here calls notifyDataSetChanged, and a null list throws from addAll.
	 */
	public List<ProductCenterBean> setList(List<ProductCenterBean> list) {
		this.datalist.addAll(list);
		return list;
	}
	
	/**
	 * Returns the live backing list, so changes made through it show up in the adapter's count and
	 * rows.
	 */
	public List<ProductCenterBean> getList() {
		return datalist;
	}

	/**
	 * Returns the position boxed as an Integer, not the bean at that position.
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
	 * Rows are built from datalist.get(position), so position must be below getCount, which is the
	 * list size.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holder;
		// A null convertView means no recycled row is available. A new row is inflated, its child
		// views are looked up once and stored in the tag, and recycled rows skip those lookups.
		if(convertView == null){
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.product_center_style, null);
			
			
			
			if(holder.mainlist_img == null){
				holder.mainlist_img = (ImageView)convertView.findViewById(R.id.productlist_img);//小图标
			}

			if(holder.mainlist_title == null){
				holder.mainlist_title = (TextView)convertView.findViewById(R.id.productlist_title);//标题
			}			
			if(holder.mainlist_intr == null){
				holder.mainlist_intr = (TextView)convertView.findViewById(R.id.productlist_intr);//简介
			}
					
			
			convertView.setTag(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		
		if(datalist.size()==0){
			holder.mainlist_title.setText("没有数据");
			holder.mainlist_intr.setText("");
			holder.mainlist_img.setImageResource(R.drawable.mark);
			
		}
		
		holder.mainlist_title.setText(datalist.get(position).getTitle());
		holder.mainlist_intr.setText(datalist.get(position).getDes());
		holder.mainlist_img.setImageResource(R.drawable.mark);
		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows are not searched again with findViewById.
	 */
	class HolderView {
		public ImageView mainlist_img;//图片
		public TextView mainlist_title;//标题
		public TextView mainlist_intr;//简介
		public ImageView mainlist_arrow;//箭头
	}

}
