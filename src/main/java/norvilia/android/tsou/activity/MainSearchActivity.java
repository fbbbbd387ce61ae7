/*
 * Shows a search box above a pageable list of GrabbleHoodBean rows fetched from the server. Each
 * page is loaded by a GrabbleHoodTask submitted to TaskManager. The task parses the JSON into
 * grabbleHoodBeanList and posts a what-code to mHandler, which then refreshes the adapter, sets
 * ifFinish, or rolls dataPage back. url and dataPage are shared state, so setListData must run
 * before onLoadMore reuses url. Tapping a row copies its text into the box, and the button passes
 * that text to NotMenuNewsListActivity through AdvDataShare.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import norvilia.android.tsou.adapter.GrabbleHoodAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.GrabbleHoodBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class MainSearchActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	EditText grabble_e;// 搜索等短框
	Button grabble_bt;// 搜索按钮
	TextView titTextView;// 标题
	XListView listView;// 展示布局
	Context context;
	/**
	 * Static, so the adapter object outlives this activity instance; init replaces it on every
	 * onCreate.
	 */
	public static GrabbleHoodAdapter adapter;
	List<GrabbleHoodBean> grabbleHoodBeanList;
	String url;
	public int dataPage = 1;
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int DATA_FAIL = 1003;
	/**
	 * Set once the server returns no rows; from then on onLoadMore submits nothing, and nothing
	 * here resets it.
	 */
	public boolean ifFinish = false;
	ImageView title_back_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		context = this;
		init();
		setListData();

	}

	// 获取列表数据
	public void setListData() {
		// The page number is appended per request, so the first request is
		// SchKey_Cid?id=3&size=12&page=1.
		url = "SchKey_Cid?id=3&size=12&page=";
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new GrabbleHoodTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			// Offline at start, DATA_FAIL lowers dataPage from 1 to 0, so the first load more
			// raises it back to 1 and asks for page 1.
			mHandler.sendEmptyMessage(DATA_FAIL);
		}

	}

	// 初始化数据
	private void init() {
		titTextView = (TextView) findViewById(R.id.top_title_tv);
		titTextView.setText("搜索");
		grabble_bt = (Button) findViewById(R.id.grabble_bt);
		grabble_bt.setOnClickListener(this);
		grabble_e = (EditText) findViewById(R.id.grabble_e);
		listView = (XListView) findViewById(R.id.xListView);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.GONE);

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		// The adapter is not attached here; the handler calls setAdapter once the first page
		// arrives.
		adapter = new GrabbleHoodAdapter(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.grabble_bt:
			// Both shared fields are written before startActivity so they are already in place
			// when NotMenuNewsListActivity is created.
			AdvDataShare.contentSign = "MainSearchActivity";
			AdvDataShare.grabbleStr = grabble_e.getText().toString();
			Intent intentnews = new Intent(this, NotMenuNewsListActivity.class);
			startActivity(intentnews);
			break;
		default:
			break;
		}
	}

	// 点击列表
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only fills the box; a search still needs the button.
		grabble_e.setText(adapter.datalist.get(position).getStr());

	}

	// 处理线程的handle
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:

				// setAdapter below makes the list take its rows from the adapter again after
				// setList.
				adapter.notifyDataSetChanged();
				// setList adds the latest fetch to the rows already shown.
				adapter.setList(grabbleHoodBeanList);
				listView.setAdapter(adapter);
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(MainSearchActivity.this, R.string.not_data,
						Toast.LENGTH_SHORT).show();
				break;
			case DATA_FAIL:
				// the page was not loaded: the next load more asks for it again
				dataPage--;
				Toast.makeText(MainSearchActivity.this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh does nothing here; only load more fetches data.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (Utils.isConnect(context)) {
			if (!ifFinish) {
				// Raised before submitting because the task reads dataPage when it builds its URL;
				// after page 1 the request ends in page=2.
				dataPage = dataPage + 1;
				TaskManager.getInstance().submit(
						new GrabbleHoodTask(Task.TASK_PRIORITY_HEIGHT, url));
			}

		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Back is consumed and replaced by a confirm dialog: yes finishes this activity, no just
		// closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(R.string.quit)
					.setMessage(getString(R.string.isQuit));

			b.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNeutralButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	// 获取搜索列表数据
	class GrabbleHoodTask extends Task {

		/**
		 * Shadows the activity's url and holds the base path without a page number.
		 */
		String url;

		public GrabbleHoodTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			try {
				// dataPage is read when the task runs, not when it is submitted.
				String newsListString = Protocol.getJsonData(url + dataPage);
				// null when the server could not be reached or did not answer
				if (newsListString == null) {
					mHandler.sendEmptyMessage(DATA_FAIL);
					return;
				}
				// An empty body or an empty JSON array means no further pages; DATA_END sets
				// ifFinish.
				if (newsListString.isEmpty() || newsListString.equals("[]")) {
					MainSearchActivity.this.mHandler
							.sendEmptyMessage(DATA_END);
					return;
				}
				Type listType = new TypeToken<ArrayList<GrabbleHoodBean>>() {
				}.getType();
				Gson gson = new Gson();

				// Written by the task and read by the handler after NEWSLISTBEAN_DATA_END; each
				// page replaces the list the field held before.
				grabbleHoodBeanList = gson
						.fromJson(newsListString, listType);
				MainSearchActivity.this.mHandler
						.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

		}

	}

}
