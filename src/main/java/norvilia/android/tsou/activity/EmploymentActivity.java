/*
 * Lists the news items of one channel in an XListView, twelve per request. onCreate reads count,
 * page and num from the intent; init shows the title of the item at page*Constants.PAGECOUNT+num,
 * and setListData builds the request from the channel id at count. Each ListTask fetches page
 * dataPage on a worker thread, parses it with Gson into newsListBean and posts a code to mHandler,
 * which binds the list or reports the end or a failure. Fetching happens only while
 * AdvDataShare.contentSign is "EmploymentActivity", the value ChannelActivity sets before starting
 * this screen.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import norvilia.android.tsou.adapter.EmploymentAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.NewsListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class EmploymentActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	ImageView title_back_img;
	TextView titTextView;
	Context context;
	List<NewsListBean> newsListBean;
	String url;
	/**
	 * Set once an empty page comes back; from then on onLoadMore does nothing for the rest of this
	 * activity.
	 */
	public boolean ifFinish = false;
	/**
	 * One-based page number appended to url on each fetch.
	 */
	int dataPage = 1;
	EmploymentAdapter adapter = null;
	XListView listView;
	int count;
	int page;
	int num;
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;

	/**
	 * Runs on the main thread, where the adapter and list view are updated; tasks only post
	 * message codes to it, and each case closes the progress dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				adapter.notifyDataSetChanged();
				adapter.setList(newsListBean);
				// The adapter is set on the list again after each page is handed to it.
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(EmploymentActivity.this, R.string.not_data,
						Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(EmploymentActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_collection);
		
		context = this;
		
		Intent intent = getIntent();

		// count indexes channelBean for the channel id; page and num point to the same item by
		// page and slot, and are used for the title.
		count = intent.getExtras().getInt("count");
		page = intent.getExtras().getInt("page");
		num = intent.getExtras().getInt("num");
		
		init();
		setListData(count);
	}

	private void init() {
		titTextView = (TextView) findViewById(R.id.top_title_tv);
			AdvDataShare.title = MainHomeActivity.channelBean.get(
					page*Constants.PAGECOUNT+num).getTitle();
		titTextView.setText(AdvDataShare.title);
			listView = (XListView) findViewById(R.id.xListView);
			listView.setPullLoadEnable(true);
			listView.setOnItemClickListener(this);
			listView.setXListViewListener(this);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		adapter = new EmploymentAdapter(getBaseContext());
		
		title_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setListData(int count) {
		// The page number is left off so each fetch appends the current dataPage, e.g. a dataPage
		// of 2 ends the request in "&page=2".
		url = "News_List?id=" + MainHomeActivity.channelBean.get(count)
					.getChid() + "&size=12&page=";
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
							new ListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			// Going offline at the start takes the same path as a failed fetch: a toast, and the
			// dialog closed.
			mHandler.sendEmptyMessage(DATA_FAIL);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// position is the row index in the adapter's current list, passed on together with that
		// row's title.
		bundle.putString("mainlistName", adapter.getList().get(position)
				.getTitle());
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
		if (!ifFinish) {
			if (Utils.isConnect(context)) {
				// The page is advanced before the task is submitted so doTask reads the new value;
				// under the "MainSearchActivity" sign nothing is fetched and the end is reported
				// instead.
				dataPage++;
				if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
					Utils.onCreateDialog(this);
					TaskManager.getInstance().submit(
							new ListTask(Task.TASK_PRIORITY_HEIGHT, url));
				} else if (AdvDataShare.contentSign
						.equals("MainSearchActivity")) {
					Utils.onCreateDialog(this);
					mHandler.sendEmptyMessage(DATA_END);
				}

			} else {
				// Offline, only a toast is shown and dataPage is not advanced.
				Toast.makeText(context, R.string.waiting_no_net,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ListTask extends Task {
		String url;

		public ListTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			String newsListString = null;
			// Under any other contentSign nothing is fetched, newsListString stays null and the
			// else branch below reports DATA_END.
			if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				try {
					newsListString = Protocol
							.getJsonData(url + dataPage);
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
				// null when the server could not be reached or did not answer
				if (newsListString == null) {
					mHandler.sendEmptyMessage(DATA_FAIL);
					return;
				}
			}

			// An empty body or an empty JSON array means there are no more pages.
			if (newsListString != null && !newsListString.isEmpty() && !newsListString.equals("[]")) {
				Type type = new TypeToken<ArrayList<NewsListBean>>() {
				}.getType();
				Gson gson = new Gson();

				// The previous list is emptied before the parse result replaces it.
				if (newsListBean != null) {
					newsListBean.clear();
				}
				newsListBean = gson.fromJson(newsListString, type);
				mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
			} else {
				mHandler.sendEmptyMessage(DATA_END);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// EmploymentAdapter.datalist is static and so outlives this screen; it is emptied so a
		// later screen starts without these rows.
		EmploymentAdapter.datalist.clear();
		super.onDestroy();
	}
}
