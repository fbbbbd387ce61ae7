/*
 * Shows the signed-in user's favourites as a paged list: CollectListTask fetches one page of JSON
 * off the UI thread and posts a message code to mHandler, which hands the parsed rows to the
 * adapter. setListData starts the first load, and onLoadMore raises dataPage and reuses the same
 * url prefix. A long-press asks for confirmation, then Fav_DelTask deletes that row on the server
 * and the handler removes it locally. The back key asks before finishing.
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

import norvilia.android.tsou.adapter.MainCollectionAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.CollectBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/** 
 * 收藏页面
 */
public class MainCollectionActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Message codes that mHandler switches on. They need only differ from each other within this
	 * handler.
	 */
	public static final int NEWSLISTBEAN_DATA_END = 0x03E9;
	public static final int DATA_END = 0x03EA;
	public static final int DELETE_DATA_END = 0x03EB;
	Context context;
	List<CollectBean> collectBean;
	/**
	 * Set once a page comes back empty. After that onLoadMore submits nothing, and nothing here
	 * sets it back to false.
	 */
	public boolean ifFinish = false;
	XListView listView;
	private String url;
	/**
	 * Page number that CollectListTask appends to url when it runs. For example, the first load
	 * asks for page=1 and two loadMores ask for 2 and 3. If page 3 gets a null reply, the counter
	 * drops back to 2, so the next loadMore asks for 3 again.
	 */
	private int dataPage = 1;// 更新数据的页数
	int page = 0;
	// 是否刷新
	boolean isRefresh = true;
	boolean isFirstRun = true;
	MainCollectionAdapter adapter = null;
	ImageView title_back_img;
	TextView titTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_collection);
		context = this;
		init();
		setListData();
	}

	public void setListData() {
		if (Utils.isConnect(context)) {
			// The adapter's row list is static and shared, so it is emptied before the first page
			// is fetched.
			if (MainCollectionAdapter.datalist != null) {
				MainCollectionAdapter.datalist.clear();
			}
			// Ends in "page=" so each task can append the current dataPage.
			url = "Fav_List?id=" + AdvDataShare.userId + "&size=12&page=";
			TaskManager.getInstance().submit(
					new CollectListTask(Task.TASK_PRIORITY_HEIGHT, url));
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void init() {
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.GONE);
		titTextView = (TextView) findViewById(R.id.top_title_tv);
		titTextView.setText(R.string.collection_title);
		AdvDataShare.title = getString(R.string.collection_title);
		listView = (XListView) findViewById(R.id.xListView);
		// Enables the pull-to-load-more callback. onRefresh is empty, so a pull-down refresh does
		// nothing.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setXListViewListener(this);
		adapter = new MainCollectionAdapter(getBaseContext());
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
	}

	// 数据加载完毕Handler
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				adapter.notifyDataSetChanged();
				adapter.setList(collectBean);
				listView.setAdapter(adapter);
				break;
			case DATA_END:
				ifFinish = true;
				Toast.makeText(MainCollectionActivity.this,
						R.string.not_data, Toast.LENGTH_SHORT).show();
				break;
			case DELETE_DATA_END:
				// "0" shows an error and "1" removes the task's own row, wherever it is by now. Any
				// other reply, including an empty one or none, changes nothing.
				Fav_DelTask del = (Fav_DelTask) msg.obj;
				if ("0".equals(del.deleteCode)) {
					Toast.makeText(MainCollectionActivity.this, R.string.delete_error, Toast.LENGTH_SHORT).show();
				} else if ("1".equals(del.deleteCode)) {
					MainCollectionAdapter.datalist.remove(del.bean);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AdvDataShare.contentSign = "MainCollectionAdapter";
		// MainMessage receives only the row index and a fixed list name. The row's info type
		// travels through the shared AdvDataShare fields, so these are set before startActivity.
		AdvDataShare.infoTyoe = MainCollectionAdapter.datalist.get(position).getInfotype();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mainlistName", "12345");
		bundle.putInt("count", position);
		intent.putExtras(bundle);
		intent.setClass(this, MainMessage.class);
		startActivity(intent);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (Utils.isConnect(context)) {
			// Once ifFinish is set, further load-more gestures send no request.
			if (!ifFinish) {
				dataPage++;
				CollectListTask task = new CollectListTask(
						Task.TASK_PRIORITY_HEIGHT, url);
				TaskManager.getInstance().submit(task);
			}
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	class CollectListTask extends Task {
		String url;

		public CollectListTask(int priority, String url) {
			super(priority);
			this.url = url;
		}

		@Override
		protected void doTask() {
			String newsListString = "";
			try {
				// Builds, for example, "Fav_List?id=<userId>&size=12&page=2" when dataPage is 2.
				newsListString = Protocol.getJsonData(url + dataPage);
				// No reply (the connection failed or timed out): the next load asks for this page
				// again. An empty body or an empty JSON array both mean there are no more pages.
				if (newsListString == null) {
					dataPage--;
				} else if (newsListString.isEmpty() || newsListString.equals("[]")) {
					mHandler.sendEmptyMessage(DATA_END);
				} else {
					Type listType = new TypeToken<ArrayList<CollectBean>>() {
					}.getType();
					Gson gson = new Gson();
					// The parsed page is stored in the field the handler passes to the adapter.
					// The message itself carries no data.
					collectBean = gson.fromJson(newsListString, listType);
					mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);
				}
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

		}
	}

	// 长按删除
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// The row is taken at the moment of the long-press. The dialog and the delete task then
		// act on that object even if the list changes before the user confirms.
		final CollectBean bean = MainCollectionAdapter.datalist.get(position);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("删除").setMessage(
				"是否删除当前数据？");
		b.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (Utils.isConnect(context)) {
					// Ends in "id=". Fav_DelTask appends the row's id when it runs.
					String Fav_Del_url = "http://service.example/MobiSoft/Fav_Del?uid="
							+ AdvDataShare.userId + "&id=";
					TaskManager.getInstance().submit(
							new Fav_DelTask(Task.TASK_PRIORITY_HEIGHT,
									Fav_Del_url, bean));
				} else {
					Toast.makeText(context, R.string.waiting_no_net,
							Toast.LENGTH_SHORT).show();
				}

				// The dialog closes in every case. The delete result arrives later as
				// DELETE_DATA_END.
				dialog.cancel();
			}
		}).setNeutralButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
		// Returning true consumes the long-press, so onItemClick does not also fire for it.
		return true;
	}

	// 删除
	class Fav_DelTask extends Task {
		String url;
		// The row taken at the long-press: its id is deleted and, on success, the handler removes it.
		CollectBean bean;
		String deleteCode;

		public Fav_DelTask(int priority, String url, CollectBean bean) {
			super(priority);
			this.url = url;
			this.bean = bean;
		}

		@Override
		protected void doTask() {
			// Appends the captured row's id to the base url, which ends in "id=".
			url = url + bean.getId();
			try {
				deleteCode = Protocol.getJsonData(url);
				// The task itself is the message object, so the handler can read both the reply
				// code and the row to remove. If an exception is thrown, no message is posted and
				// the row stays.
				mHandler.obtainMessage(DELETE_DATA_END, this).sendToTarget();
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true below stops the default back handling. The activity finishes only through
		// the dialog's yes button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
					getString(R.string.quit)).setMessage(
					getString(R.string.isQuit));
			b.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNeutralButton(getString(R.string.no),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
