/*
 * Shows a list of news items in one of two modes chosen by AdvDataShare.contentSign: a channel's
 * paged news, or the results of a search. In channel mode a ListTask fetches url plus dataPage,
 * twelve items at a time, and further pages come from onLoadMore. In search mode one search
 * request is made, and load more ends the list at once. ListTask parses the JSON into NewsListBean
 * items and reports through mHandler, which fills the shared adapter, marks the list finished or
 * rolls dataPage back. Tapping a row opens MainMessage with that row's title and position.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * 新闻列表
 *
 */
public class NotMenuNewsListActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;
	/**
	 * Static, so one adapter is shared by every instance; init replaces it each time the activity
	 * is created.
	 */
	public static MainListViewAdapter adapter;
	XListView listView;
	/**
	 * Static reference to the most recently created instance, also used as the Context for
	 * connection checks and toasts.
	 */
	static NotMenuNewsListActivity context;
	int num, page, count;
	/**
	 * Appended to url in channel mode only. DATA_FAIL lowers it, so a failed page is asked for
	 * again on the next load more.
	 */
	public int dataPage = 1;
	public boolean ifFinish = false;
	List<NewsListBean> newsListBean;
	String url;
	private TextView txtTextView;
	private ImageView titBackImg;
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				// Hands the parsed list to the adapter and sets it on the list view again;
				// onItemClick later reads titles back through adapter.getList().
				adapter.notifyDataSetChanged();
				adapter.setList(newsListBean);
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(NotMenuNewsListActivity.this,
						R.string.not_data, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(NotMenuNewsListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.not_menu_list_xml);
		Utils.onCreateDialog(this);
		context = this;
		// Only these two values of contentSign do anything here. Any other value leaves the screen
		// with its layout but no title and no request.
		if (AdvDataShare.contentSign.equals("ChannelActivity")) {
			Intent intent = this.getIntent();
			count = intent.getExtras().getInt("count");
			page = intent.getExtras().getInt("page");
			num = intent.getExtras().getInt("num");
			init();
			setListData(count);
		} else if(AdvDataShare.contentSign.equals("MainSearchActivity")) {
			init();
			// Search mode builds its own URL with the query passed through Uri.encode, so a space
			// becomes %20. It carries no page number, and the url field stays unset.
			String urs = "News_SchAll?id=3&str="
					+ Uri.encode(AdvDataShare.grabbleStr);
			if (Utils.isConnect(context)) {
				TaskManager.getInstance().submit(
						new ListTask(Task.TASK_PRIORITY_HEIGHT, urs));
			} else {
				mHandler.sendEmptyMessage(DATA_FAIL);
			}
		}
	}
	public void setListData(int count) {
		url = "News_List?id="
				+ MainHomeActivity.channelBean.get(count).getChid()
				+ "&size=12&page=";
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new ListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			mHandler.sendEmptyMessage(DATA_FAIL);
		}
	}

	private void init() {
		if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
			// Search mode takes a fixed title from resources instead of a channel entry.
			AdvDataShare.title = getString(R.string.grabble);
		} else {
			// The same index as in the image list: page 1 and num 2 give entry PAGECOUNT + 2.
			AdvDataShare.title = MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT + num)
					.getTitle();
		}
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
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		adapter= new MainListViewAdapter(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The tapped row's title and its position, under the key count, go to MainMessage, and
		// infoTyoe is set to "news" before the start.
		bundle.putString("mainlistName",
				 adapter.getList().get(position).getTitle());
		bundle.putInt("count", position);
		intent.putExtras(bundle);
		AdvDataShare.infoTyoe = "news";
		intent.setClass(this, MainMessage.class);
		startActivity(intent);	
	}
	@Override
	public void onRefresh() {
	
	}
	@Override
	public void onLoadMore() {
		// The finish flag is checked before the connection, so a finished list shows no offline
		// toast.
		if (!ifFinish) {
			if (Utils.isConnect(context)) {
				Utils.onCreateDialog(this);
				dataPage += 1;
				// In search mode there is no next page, so DATA_END is sent right away. It sets
				// ifFinish and closes the dialog just opened.
				if (AdvDataShare.contentSign.equals("ChannelActivity")) {
					TaskManager.getInstance().submit(
							new ListTask(Task.TASK_PRIORITY_HEIGHT, url));
				} else if (AdvDataShare.contentSign
						.equals("MainSearchActivity")) {
					mHandler.sendEmptyMessage(DATA_END);
				}
			} else {
				Toast.makeText(context, R.string.waiting_no_net,
						Toast.LENGTH_SHORT).show();

			}
		}
	}
	@Override
	protected void onDestroy() {
		// Cleared only when it exists. It is static on the adapter, so it outlives this activity.
		if (MainListViewAdapter.datalist != null) {
			MainListViewAdapter.datalist.clear();
		}
		super.onDestroy();
	}
	class ListTask extends Task{
		/**
		 * Shadows the activity's url. In search mode it holds the search URL, because the
		 * activity's field stays unset there.
		 */
		String url;
		public ListTask(int priority, String url) {
			super(priority);
			this.url = url;
		}
		@Override
		protected void doTask() {
			String newsListString = null;
			// contentSign is read when the task runs: channel mode appends dataPage, and search
			// mode sends the URL as given. A caught connection exception leaves newsListString
			// null, which leads to DATA_FAIL below.
			if (AdvDataShare.contentSign.equals("ChannelActivity")) {
				try {
					newsListString = Protocol.getJsonData(url+dataPage);
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if(AdvDataShare.contentSign.equals("MainSearchActivity")) {
						try {
							newsListString = Protocol
									.getJsonData(url);
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
			}
			// nothing was loaded (connection failed)
			if (newsListString == null) {
				mHandler.sendEmptyMessage(DATA_FAIL);
				return;
			}
			// An empty body or "[]" ends the list through DATA_END; anything else is parsed as a
			// JSON array of NewsListBean.
			if(!newsListString.isEmpty()&&newsListString.equals("[]")==false){
				Type listType = new TypeToken<ArrayList<NewsListBean>>() {
				}.getType();
				Gson gson = new Gson();
				// The previous result is cleared before the field is replaced by the new parse.
				if (newsListBean !=null){
					 newsListBean.clear();	
				}
				newsListBean = gson.fromJson(newsListString, listType);
				mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
			}else {
				mHandler.sendEmptyMessage(DATA_END);
			}
		}
	}
}
