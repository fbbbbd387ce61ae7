/*
 * Shows the images of one tab chosen in MenuActivity, page by page in an XListView. count indexes
 * MenuActivity.radioButtonBean for the channel id; setListData builds the request and submits an
 * ImageListTask, which fetches page dataPage, parses it with Gson into imageListBean and posts a
 * message code to mHandler. mHandler binds the page, marks the end on an empty page, or steps
 * dataPage back on a failure, and each case closes the progress dialog opened before the load.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.bean.ImageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class ImageListActivity extends Activity implements XListView.IXListViewListener {

	private ImageListAdapter adapter;

	public static final int IMAGE_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;

	/**
	 * The running instance, set in onCreate and used as the context for the connectivity check.
	 */
	static ImageListActivity context;
	int count;
	/**
	 * True after an empty page; onLoadMore then opens no dialog and fetches nothing.
	 */
	public boolean ifFinish = false;
	public int dataPage = 0;

	String url;
	List<ImageListBean> imageListBean;
	XListView listView;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_DATA_END:
				adapter.notifyDataSetChanged();
				adapter.setList(imageListBean);
				listView.setAdapter(adapter);
				Utils.onfinishDialog();
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(ImageListActivity.this, R.string.not_data,
						Toast.LENGTH_SHORT).show();
				Utils.onfinishDialog();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(ImageListActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.gridview_xml);
		// The progress dialog is closed by mHandler on IMAGE_DATA_END, DATA_END or DATA_FAIL.
		Utils.onCreateDialog(this);
		
		context = this;
		Intent intent = getIntent();
		count = intent.getExtras().getInt("count");
		

		
		init();
		// Set to 1 before the first fetch, so page numbers start at 1.
		dataPage=1;
		setListData(count,false);
	}
	public void setListData(int count,boolean delete) {
		// a tab switch gives another list: load more goes on with it
		this.count = count;
		if (Utils.isConnect(context)) {
			// When delete is true the current items are emptied and the adapter refreshed before
			// the new fetch, so the old images vanish at once; dataPage is left as it is.
			if(delete){
				if(imageListBean!=null){
					imageListBean.clear();
					adapter.refresh(imageListBean);	
				}
			}
			// The page number is left off and appended per fetch, e.g. "&page=3" when dataPage is
			// 3.
			url="News_List?id="
							+ MenuActivity.radioButtonBean.get(count).getChid()
							+ "&size=12&page=";
			TaskManager.getInstance().submit(
					new ImageListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			mHandler.sendEmptyMessage(DATA_FAIL);
		}
	}

	private void init() {
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDividerHeight(0);
		adapter = new ImageListAdapter(this, getWindowManager());
	}

	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (!ifFinish) {
			Utils.onCreateDialog(this);
			// The page is advanced before setListData so the task reads the new value; offline,
			// setListData's DATA_FAIL steps it back.
			dataPage++;
			setListData(count,false);
		}
	}
	@Override
	protected void onDestroy() {
		// ImageListAdapter.datalist is static, so it is emptied here for the next screen that uses
		// it.
		ImageListAdapter.datalist.clear();
		super.onDestroy();
	}
	class ImageListTask extends Task {
		String url;

		public ImageListTask(int priority, String url) {
			super(priority);
			this.url = url;

		}

		@Override
		protected void doTask() {
			try {
				String newsListString = Protocol.getJsonData(url+ dataPage);
				// null when the server could not be reached or did not answer
				if (newsListString == null) {
					mHandler.sendEmptyMessage(DATA_FAIL);
					return;
				}
				// An empty body or an empty JSON array means there are no more pages.
				if (!newsListString.isEmpty()
						&& !newsListString.equals("[]")) {
					Type type = new TypeToken<ArrayList<ImageListBean>>() {
					}.getType();
					Gson gson = new Gson();

					// The previous list is emptied before the parse result replaces it.
					if (imageListBean != null) {
						imageListBean.clear();
					}
					imageListBean = gson.fromJson(newsListString, type);
					mHandler.sendEmptyMessage(IMAGE_DATA_END);
				} else {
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
