/*
 * Shows one channel's items as an image list, twelve per request, fetched page by page. onCreate
 * reads page, num and count from the intent, sets the title and builds the request URL. An
 * ImageListTask submitted to TaskManager fetches url plus dataPage, parses the JSON and reports
 * back through mHandler with one of three message codes. The handler gives the parsed page to the
 * adapter, marks the list finished, or rolls dataPage back. onLoadMore raises dataPage and submits
 * again until the list is marked finished.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.ImageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class NotMenuImageListActivity extends Activity implements XListView.IXListViewListener{
	public static final int IMAGE_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;
	XListView listView;
	Context context;
	int num, page, count;
	List<ImageListBean> imageListBean;
	private ImageListAdapter adapter;
	/**
	 * Set by DATA_END. Once it is true, onLoadMore submits no further requests.
	 */
	public boolean ifFinish = false;
	/**
	 * The page number is appended to url when the task runs. It starts at 1, onLoadMore adds one
	 * and DATA_FAIL takes one back.
	 */
	public int dataPage = 1;
	private TextView txtTextView;
	private ImageView titBackImg;
	String url;
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hands the newly parsed page to the adapter and sets the adapter on the list view
			// again, then closes the loading dialog.
			case IMAGE_DATA_END:
				adapter.notifyDataSetChanged();
				adapter.setList(imageListBean);
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(NotMenuImageListActivity.this,
						R.string.not_data, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(NotMenuImageListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.not_menu_image_list);
		context = this;
		Utils.onCreateDialog(this);
		Intent intent = this.getIntent();
		// The extras are read without a null check, so the intent must carry page, num and count.
		page = intent.getExtras().getInt("page");
		num = intent.getExtras().getInt("num");
		count = intent.getExtras().getInt("count");
		init();
		setListData(count);
	}
	public void setListData(int count) {
		// The URL ends with "page=" so the task can append dataPage: with dataPage 1 it requests
		// News_List?id=<chid>&size=12&page=1. When offline, DATA_FAIL lowers dataPage to 0, so the
		// next load more raises it back to 1 and asks for the first page again.
		url = "News_List?id="
				+ MainHomeActivity.channelBean.get(count).getChid()
				+ "&size=12&page=";
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new ImageListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			mHandler.sendEmptyMessage(DATA_FAIL);
		}
	}

	private void init() {
		// The title comes from entry page * PAGECOUNT + num of the shared channel list, while the
		// URL uses entry count. For example, page 1 and num 2 give entry PAGECOUNT + 2.
		AdvDataShare.title = MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT + num)
				.getTitle();
		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);
		titBackImg = (ImageView) findViewById(R.id.title_back_img);
		titBackImg.setVisibility(View.VISIBLE);
		titBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
		adapter= new ImageListAdapter(this,getWindowManager());
	}
	@Override
	public void onRefresh() {
	
	}
	@Override
	public void onLoadMore() {
		// The dialog opened here is closed by whichever message the task sends to mHandler.
		if (Utils.isConnect(context)) {
			if (!ifFinish) {
				Utils.onCreateDialog(this);
				dataPage++;
				TaskManager.getInstance().submit(new ImageListTask(Task.TASK_PRIORITY_HEIGHT, url));
			}
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}
	
	}

	@Override
	protected void onDestroy() {
		// datalist is reached through the class, so it outlives this activity; it is emptied when
		// the activity ends.
		ImageListAdapter.datalist.clear();
		super.onDestroy();
	}
	
	class ImageListTask extends Task{
		String url;
		public ImageListTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			try {
				// dataPage is read when the task runs, not when the task was submitted.
				String newsListString = Protocol.getJsonData(url+dataPage);
				// null when the server could not be reached or did not answer
				if (newsListString == null) {
					mHandler.sendEmptyMessage(DATA_FAIL);
					return;
				}
				// An empty body or "[]" means no more pages.
				if(!newsListString.isEmpty()&&newsListString.equals("[]")==false){
					Type listType = new TypeToken<ArrayList<ImageListBean>>() {
					}.getType();
					Gson gson = new Gson();
					// The previous page's list is cleared before the field is replaced by the new
					// parse.
					if (imageListBean !=null){
						 imageListBean.clear();	
					}
					imageListBean = gson.fromJson(newsListString, listType);
					mHandler.sendEmptyMessage(IMAGE_DATA_END);
				}else {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}	
		}
	}

}
