/*
 * Drives the settings tab. On creation it fetches a help list of MainSetBean entries with
 * HelpListTask, and mHandler puts the titles of the first two entries on the about and help rows.
 * Tapping those rows copies the matching entry's id and title into AdvDataShare and swaps the
 * current tab to HelpWebActivity through the TabManager singleton. The update row opens a dialog
 * and runs UpdateSoftware, an AsyncTask that parses version data into verLise and closes the
 * dialog in onPostExecute. The feedback row opens BBSReport.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import norvilia.android.tsou.bean.MainSetBean;
import norvilia.android.tsou.bean.Ver_AndroidBean;
import norvilia.android.tsou.mainTabManage.TabManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

/**
 * 设置的TAB
 */
public class MainSettingActivity extends Activity implements View.OnClickListener {

	RelativeLayout personal_about_layout;// 关于
	RelativeLayout personal_update_layout;// 更新
	RelativeLayout personal_help_layout;// 帮助
	RelativeLayout personal_feedback_layout;// 反馈
	ImageView personal_about_img;// 关于
	ImageView personal_help_img;// 帮助
	ImageView title_back_img;// 返回
	TextView About_Us;
	TextView newHandHelp;
	private TextView top_title_tv;
	Context context;
	String url;
	/**
	 * Version entries parsed by UpdateSoftware; onPostExecute creates UpdateNorviliaApk only when
	 * this is non-null.
	 */
	List<Ver_AndroidBean> verLise;
	/**
	 * Assigned by HelpListTask before HELP_DATA_END is posted; entry 0 feeds the about row and
	 * entry 1 the help row.
	 */
	List<MainSetBean> mainSetBeanList;
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	public static final int DATA_END = 1002;
	public static final int HELP_DATA_END = 1003;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		context = this;
		init();
		// Offline at creation only shows a toast; nothing here fetches the help list later, so the
		// about and help rows ignore taps until the activity is created again.
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new HelpListTask(Task.TASK_PRIORITY_HEIGHT));
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void init() {
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setVisibility(View.GONE);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_title_tv.setText(R.string.install);

		personal_about_layout = (RelativeLayout) findViewById(R.id.personal_about_layout);
		personal_about_layout.setOnClickListener(this);
		personal_update_layout = (RelativeLayout) findViewById(R.id.personal_update_layout);
		personal_update_layout.setOnClickListener(this);
		personal_help_layout = (RelativeLayout) findViewById(R.id.personal_help_layout);
		personal_help_layout.setOnClickListener(this);
		personal_feedback_layout = (RelativeLayout) findViewById(R.id.personal_feedback_layout);
		personal_feedback_layout.setOnClickListener(this);
		personal_about_img = (ImageView) findViewById(R.id.personal_about_img);
		About_Us = (TextView) findViewById(R.id.About_Us);
		personal_help_img = (ImageView) findViewById(R.id.personal_help_img);
		newHandHelp = (TextView) findViewById(R.id.newHandHelp);
	}

	// 按钮事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_about_layout:
			// Needs at least one entry; with an empty or null list the tap does nothing.
			if (mainSetBeanList != null && mainSetBeanList.size() > 0) {
				// Written before toOtherActivity so they are in place when the tab switches to
				// HelpWebActivity.
				AdvDataShare.id = Integer.valueOf(mainSetBeanList.get(0)
						.getId());
				AdvDataShare.title = mainSetBeanList.get(0).getTitle();
				toOtherActivity();
			}
			break;
		case R.id.personal_update_layout:
			if (Utils.isConnect(context)) {
				updateSoftware();
			} else {
				Toast.makeText(context, R.string.waiting_no_net,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.personal_help_layout:
			// Needs two entries: with only one, help does nothing while about still works.
			if (mainSetBeanList != null && mainSetBeanList.size() > 1) {
				AdvDataShare.id = Integer.valueOf(mainSetBeanList.get(1)
						.getId());
				AdvDataShare.title = mainSetBeanList.get(1).getTitle();
				toOtherActivity();
			}
			break;
		case R.id.personal_feedback_layout:
			// The tab host also writes AdvDataShare.TAG, so it holds whatever screen set it last.
			AdvDataShare.TAG = "Feedback";
			Intent intent = new Intent(this, BBSReport.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void toOtherActivity() {
		TabManager tm = TabManager.instance();
		// Replaces the spec of the tab that is showing now, so that slot stays HelpWebActivity
		// until something sets its spec again.
		tm.setTabSpac(tm.getCurPosition(), tm.getTabSpac("activity",
				HelpWebActivity.class));
		tm.startTabActivity(tm.getCurPosition());
	}

	// ------------------启动 软件更新-----------------------------
	private void updateSoftware() {
		// Called before the task starts; every path of onPostExecute then calls
		// Utils.onfinishDialog.
		Utils.onCreateDialog(this);
		// Shared field read by UpdateSoftware, so it must be set before execute.
		url = "Ver_Android?cid=3";
		new UpdateSoftware().execute();
	}

	// 设置view
	private void setView() {
		if (mainSetBeanList != null) {
			// Only indexes 0 and 1 change a label: a one-entry list sets only About_Us, and
			// entries past the second are ignored.
			for (int i = 0; i < mainSetBeanList.size(); i++) {
				if (i == 0) {
					About_Us.setText(mainSetBeanList.get(0).getTitle());
				} else if (i == 1) {
					newHandHelp.setText(mainSetBeanList.get(1).getTitle());
				}
			}

		}

	}

	// 处理线程的handle
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Compares the installed version code with a fixed 2: the dialog is closed when
			// verLise is null, or when the local code is nonzero and below 2, such as 1; a code of
			// 0, or of 2 and above, leaves it open.
			case NEWSLISTBEAN_DATA_END:
				if (verLise != null) {
					int versionLactionCode = Utils.getAppVersionCode(context);
					int versionNewCode = 2;
					if (versionLactionCode != 0) {
						if (versionLactionCode < versionNewCode) {
							Utils.onfinishDialog();
						}
					}

				} else {
					Utils.onfinishDialog();
				}
				break;
			case HELP_DATA_END:
				setView();
				break;
			}
		}
	};

	// 检查更新
	public class UpdateSoftware extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Wrapping in brackets lets a single JSON object parse as a one-element list,
				// {...} becoming [{...}]. The result is never empty, so the check below matches
				// only an empty response.
				String Ver = "[" + Protocol.getJsonData(url) + "]";
				if (Ver.isEmpty() || Ver.equals("[]")) {
					return null;
				}
				Type listType = new TypeToken<ArrayList<Ver_AndroidBean>>() {
				}.getType();
				Gson gson = new Gson();
				if(verLise!=null){
					verLise.clear();
				}
				verLise = gson.fromJson(Ver, listType);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Both branches close the dialog; only a parsed verLise also creates UpdateNorviliaApk
			// with this activity's context.
			if (verLise != null) {
				new UpdateNorviliaApk(context);
				Utils.onfinishDialog();
			} else {
				Utils.onfinishDialog();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Same quit confirmation as the search tab: yes finishes, no closes the dialog, other keys
		// get the default handling.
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

	// 关于与帮助
	class HelpListTask extends Task {

		/**
		 * A full URL is passed to Protocol.getJsonData, while the search and version requests pass
		 * relative paths.
		 */
		String url = "http://appserver.example/app/Help_List?cid=3";

		public HelpListTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				String newsListString = Protocol.getJsonData(url);
				// An empty body or empty array sends no message, so the row labels keep their
				// layout text and the old list stays.
				if (newsListString.isEmpty() || newsListString.equals("[]")) {
					return;
				}
				Type listType = new TypeToken<ArrayList<MainSetBean>>() {
				}.getType();
				Gson gson = new Gson();
				if (mainSetBeanList != null) {
					mainSetBeanList.clear();
				}
				// The field is assigned before HELP_DATA_END is sent, so setView sees the new
				// list.
				mainSetBeanList = gson.fromJson(newsListString, listType);
				MainSettingActivity.this.mHandler
						.sendEmptyMessage(HELP_DATA_END);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}

		}

	}

}
