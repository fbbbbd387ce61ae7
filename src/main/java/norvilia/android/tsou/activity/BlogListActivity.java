/*
 * Shows one channel's blog entries, fetched from the server a page at a time. The intent extras
 * page and num select the channel in MainHomeActivity.channelBean and are stored as
 * AdvDataShare.typeid, which BBSReport later reads. setListData builds the URL without a page
 * number, and BlogListTask appends dataPage, fetches on a TaskManager thread, parses the JSON with
 * Gson and signals mHandler. mHandler then updates the list or toasts on the UI thread. Load more
 * raises dataPage until an empty reply sets ifFinish. The send button opens BBSReport in post
 * mode, and tapping a row opens BBSMessage.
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
import android.widget.Button;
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

import norvilia.android.tsou.adapter.BlogAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Constants;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class BlogListActivity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	XListView listView;
	BlogAdapter adapter;
	List<BlogBean> blogBeanList;
	Context context;
	int page, num, count;
	private TextView txtTextView;
	// 返回键
	private ImageView titBackImg;
	public Button login_zc;
	String url;

	/**
	 * The page number appended to url, starting at 1.
	 */
	public int dataPage = 1;

	public static final int IMAGE_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;
	public boolean ifFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_menu_image_list);
		// This progress dialog is closed by mHandler on whichever result message arrives.
		Utils.onCreateDialog(BlogListActivity.this);
		context = this;
		Intent intent = getIntent();
		page = intent.getExtras().getInt("page");
		num = intent.getExtras().getInt("num");
		count = intent.getExtras().getInt("count");
		init();
		setListData();

	}

	public void setListData() {
		// E.g. page 1, num 2 and a PAGECOUNT of 8 give index 10 into channelBean.
		AdvDataShare.typeid = page * Constants.PAGECOUNT + num;
		// The URL ends in "page=", so BlogListTask appends dataPage, e.g. "…&size=12&page=1".
		url = "Blog_List?id="
				+ MainHomeActivity.channelBean.get(AdvDataShare.typeid)
						.getChid() + "&size=12&page=";
		if (Utils.isConnect(context)) {
			if (adapter.datalist != null) {
				adapter.datalist.clear();
			}
			TaskManager.getInstance().submit(
					new BlogListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			// With no network on first load, DATA_FAIL drops dataPage from 1 to 0, and the next
			// load more raises it back to 1.
			mHandler.sendEmptyMessage(DATA_FAIL);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		AdvDataShare.title = MainHomeActivity.channelBean.get(page * Constants.PAGECOUNT + num)
				.getTitle();

		txtTextView = (TextView) findViewById(R.id.top_title_tv);
		txtTextView.setText(AdvDataShare.title);

		login_zc = (Button) findViewById(R.id.login_zc);
		login_zc.setVisibility(View.VISIBLE);
		login_zc.setText(R.string.send_list);
		login_zc.setOnClickListener(this);

		// 显示并设置点击事件
		titBackImg = (ImageView) findViewById(R.id.title_back_img);
		titBackImg.setVisibility(View.VISIBLE);
		titBackImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		adapter = new BlogAdapter(this);
	}

	/**
	 * Created on the main thread as a field, so the messages BlogListTask sends from its worker
	 * thread are handled on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_DATA_END:
				adapter.notifyDataSetChanged();
				adapter.setList(blogBeanList);
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				// Once set, onLoadMore submits no more requests for as long as this screen lives.
				ifFinish = true;
				Toast.makeText(BlogListActivity.this, R.string.not_data,
						Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(BlogListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (Utils.isConnect(context)) {
			if (!ifFinish) {
				Utils.onCreateDialog(BlogListActivity.this);
				// Raised before the submit so the task asks for the next page.
				dataPage++;
				TaskManager.getInstance().submit(
						new BlogListTask(Task.TASK_PRIORITY_HEIGHT, url));
			}
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 数据获取远程服务
	 */
	class BlogListTask extends Task {
		String url;

		public BlogListTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			try {
				String newsListString = Protocol
						.getJsonData(url + dataPage);
				// null when the server could not be reached or did not answer
				if (newsListString == null) {
					mHandler.sendEmptyMessage(DATA_FAIL);
					return;
				}
				// An empty body or "[]" means there are no more entries.
				if (newsListString.isEmpty() || newsListString.equals("[]")) {
					mHandler.sendEmptyMessage(DATA_END);
				} else {
					Type listType = new TypeToken<ArrayList<BlogBean>>() {
					}.getType();
					Gson gson = new Gson();
					// blogBeanList holds only the page just parsed and is replaced on each
					// successful load.
					if (blogBeanList != null)
						blogBeanList.clear();
					blogBeanList = gson.fromJson(newsListString, listType);
					mHandler.sendEmptyMessage(IMAGE_DATA_END);
				}
			} catch (HttpHostConnectException httpE) {
				httpE.printStackTrace();
			} catch (ConnectTimeoutException connE) {
				connE.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.login_zc:
			// TAG "BbsReport" makes BBSReport hide its contact row and post to "Blog_Add".
			AdvDataShare.TAG = "BbsReport";
			intent = new Intent(this, BBSReport.class);
			startActivity(intent);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Set before opening BBSMessage, which gets the tapped row's position under the key
		// "count".
		AdvDataShare.contentSign = "BlogAdapter";
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("count", position);
		intent.putExtras(bundle);
		intent.setClass(this, BBSMessage.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Empties the adapter's list when the screen is destroyed.
		adapter.datalist.clear();
		super.onDestroy();
	}

}
