/*
 * Shows one blog post picked by the "count" extra, which is an index into BlogAdapter.datalist,
 * and lets the user comment on it. A ForunTask running on TaskManager fetches the post's JSON,
 * parses it into the static blogBeanList and posts a code to mHandler, which fills the text views
 * on the main thread and closes the progress dialog. Sending a comment checks for a logged-in
 * user, URL-encodes the text and runs a Report AsyncTask. The switching and GONE_VISIBLE flags
 * coordinate the face grid, the soft keyboard, the back key and the keyboard-hide listener, which
 * swap the collapsed bar (relativeLayout3) and the input bar (relativeLayout2).
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.BlogAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BlogBean;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;
import welrono.widget.KeyboardLayout;

public class BBSMessage extends Activity implements OnClickListener{

	private TextView tv_title, bbs_message_head,bbs_message_headDate, bbs_message_body;
	private EditText et_comments;
	private Button btn_return, btn_comments,btn_send,
	btn_share,btn_expression;
	private GridView gv_message_exfaces;
	private RelativeLayout relativeLayout2, relativeLayout3;
	Context context;
	/**
	 * Static, so its value is shared by every instance of this activity: 1 means the input bar was
	 * opened for keyboard typing, 0 means face-grid mode; the keyboard-hide listener collapses the
	 * bar only when it is 1.
	 */
	private static int GONE_VISIBLE = 0;
	/**
	 * Index into BlogAdapter.datalist, not a server id; the post's bid and title are read from
	 * that entry.
	 */
	private int messageId;
	private ImageView iv_wirte;
	/**
	 * What codes ForunTask sends to mHandler: data parsed, or an empty response.
	 */
	public static final int NEWSLISTBEAN_DATA_END = 1001;
	public static final int DATA_END = 1002;
	/**
	 * Request code for BBSMessageList; onActivityResult does not check it.
	 */
	private final int ForResult = 10001;
	/**
	 * Static result of the last fetch; setContent reads only element 0.
	 */
	public static List<BlogBean> blogBeanList;
	public boolean ifFinish = false;
	/**
	 * True while the face grid is up or a tap on the comment field asked for the keyboard;
	 * showOrHideIMM flips it and the back key reads it.
	 */
	private boolean switching = false;
	private InputMethodManager imm;
	String errorCode;
	private String uId = "";
	private KeyboardLayout mainView;
	private Boolean faceShown = true;
	String str;
	/**
	 * Same object as this; used as the Context inside Report, where this is the task.
	 */
	private BBSMessage instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_message);
		// The dialog opened here is closed by Utils.onfinishDialog, either in the offline branch
		// below or when mHandler receives a result code.
		Utils.onCreateDialog(this);
		instance = this;
		context = this;
		Intent intent = getIntent();
		messageId = intent.getExtras().getInt("count");
		intView();
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new ForunTask(Task.TASK_PRIORITY_HEIGHT));
		} else {
			Utils.onfinishDialog();
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setContent() {
		// Precondition: blogBeanList has at least one element; it is called only after
		// NEWSLISTBEAN_DATA_END, which is sent right after parsing.
		bbs_message_head.setText(blogBeanList.get(0).getTitle());
		bbs_message_headDate.setText(blogBeanList.get(0).getRegtime());
		bbs_message_body.setText(blogBeanList.get(0).getContent());
	}

	/**
	 * 发表评论
	 * */
	private void speakView() {
		// An empty userId means no login; the user is sent to LoadOrRegister with TAG "finish" and
		// nothing is posted.
		uId = AdvDataShare.userId;
		if(uId.equals("")){
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(instance, LoadOrRegister.class);
			startActivity(intent);
			
		}else{
		if (Utils.isConnect(context)) {
			str = et_comments.getText().toString();
			try {
				// The encoded text goes straight into Report's query string, e.g. "a b&c" becomes
				// "a+b%26c", so spaces and '&' cannot break the request.
				str = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A new task is needed on each tap because an AsyncTask runs only once; it reads str
			// and uId from the fields when it runs.
			new Report().execute();

		} else {
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
	}
	}
	
	/**
	 * 初始化控件
	 * */
	private void intView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_title = (TextView) findViewById(R.id.bbs_message_title);
		tv_title.setText(R.string.BBS);
		bbs_message_head = (TextView) findViewById(R.id.bbs_message_head);
		bbs_message_headDate = (TextView) findViewById(R.id.bbs_message_headDate);
		bbs_message_body = (TextView) findViewById(R.id.bbs_message_body);
		btn_return = (Button) findViewById(R.id.bbs_message_return);
		btn_comments = (Button) findViewById(R.id.bbs_message_num);
		btn_expression = (Button) findViewById(R.id.bbs_message_expression);
		btn_send = (Button) findViewById(R.id.bbs_message_send);
		btn_share = (Button) findViewById(R.id.bbs_message_share);
		gv_message_exfaces = (GridView) findViewById(R.id.bbs_message_exfaces);
		gv_message_exfaces.setVisibility(View.GONE);
		et_comments = (EditText) findViewById(R.id.bbs_message_comments);
		iv_wirte = (ImageView) findViewById(R.id.bbs_message_wirte);
		btn_send.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.bbs_relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.bbs_relativeLayout3);
		mainView = (KeyboardLayout) findViewById(R.id.bbs_keyboard_1);
		mainView.setOnkbdStateListener(new onKybdsChange());
		btn_return.setOnClickListener(this);
		btn_comments.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_wirte.setOnClickListener(this);
		// TYPE_NULL keeps the field from raising the soft keyboard on its own; the keyboard is
		// shown explicitly by showOrHideIMM and openKeyboard.
		et_comments.setInputType(InputType.TYPE_NULL);

		et_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting switching first makes showOrHideIMM take its keyboard branch: show the
				// keyboard and hide the faces.
				switching = true;
				showOrHideIMM();

			}
		});
	}
	/**
	 * 点击实现方法
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbs_message_return:
			finish();
			break;
		case R.id.bbs_message_num:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("count", messageId);
			intent.setClass(this, BBSMessageList.class);
			intent.putExtras(bundle);
			// Passes the same index, so the comment list reads the same datalist entry.
			startActivityForResult(intent, ForResult);
			break;
		case R.id.bbs_message_expression:
			showOrHideIMM();
			break;
		case R.id.bbs_message_send:
			speakView();
			break;
		case R.id.bbs_message_wirte:
			// Swaps the collapsed bar for the input bar and forces the keyboard up; GONE_VISIBLE=1
			// lets a later keyboard hide collapse the bar again.
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			openKeyboard();
			et_comments.requestFocus();
			GONE_VISIBLE = 1;
			break;

		default:
			break;
		}

	}

	/**
	 * Two-state toggle: when false it hides the keyboard, shows the face grid and gives the button
	 * a keyboard icon; when true it shows the keyboard, hides the grid and gives the button the
	 * expression icon. Each call flips switching.
	 */
	private void showOrHideIMM() {
		if (switching == false) {
			GONE_VISIBLE = 0;
			imm.hideSoftInputFromWindow(btn_expression.getWindowToken(), 0);
			showFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.keyboard));
			switching = true;
		} else {
			GONE_VISIBLE = 1;
			imm.showSoftInput(et_comments, 0);
			hideFace();
			btn_expression.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.expression));
			switching = false;
		}

	}

	private void showFace() {
		// Tag 1 marks face mode on the button; hideFace clears it.
		btn_expression.setTag(1);
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceShown = true;
	}

	private void hideFace() {
		btn_expression.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		faceShown = true;
	}

	private void openKeyboard() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput alone may not raise the keyboard for a TYPE_NULL field, so a forced toggle
		// follows.
		imm.showSoftInput(et_comments, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean bl = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断，如果点击了返回键
			// While switching is true, Back closes the face grid and input bar instead of leaving;
			// other keys return false without calling super.
			if (switching == true) {
				System.out.println("=========back=======");
				gv_message_exfaces.setVisibility(View.GONE);
				relativeLayout3.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
				switching = false;
				faceShown = true;
			} else {
				bl = super.onKeyDown(keyCode, event);
			}
		}
		return bl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches the post on any return from the comment list, whatever the result code.
		if (Utils.isConnect(context)) {
			TaskManager.getInstance().submit(
					new ForunTask(Task.TASK_PRIORITY_HEIGHT));
		} else {
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during field initialization on the UI thread, so handleMessage runs where views may
	 * be touched.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWSLISTBEAN_DATA_END:
				setContent();
				Utils.onfinishDialog();
				break;
			case DATA_END:
				Utils.onfinishDialog();
				ifFinish = true;
				Toast.makeText(BBSMessage.this, R.string.not_data,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	class ForunTask extends Task {
		public ForunTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			try {
				// The bid comes from the shared datalist entry at messageId.
				String newsListString = Protocol.getJsonData("Blog_Json?id="
						+ BlogAdapter.datalist.get(messageId).getBid());
				if (newsListString != null && !newsListString.isEmpty() && !newsListString.equals("")) {
					// The response is a single object; wrapping it in brackets lets Gson read it
					// with the list type, e.g. {…} becomes [{…}].
					newsListString = "[" + newsListString + "]";
					Type listType = new TypeToken<ArrayList<BlogBean>>() {
					}.getType();
					Gson gson = new Gson();

					if (blogBeanList != null) {
						blogBeanList.clear();
					}

					blogBeanList = gson.fromJson(newsListString, listType);
					mHandler.sendEmptyMessage(NEWSLISTBEAN_DATA_END);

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

	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Query: user id, the post's bid, the already-encoded comment, a fixed cid of 3, and
			// the post title encoded with Uri.encode.
			errorCode = UtlJson.getMsgNum("http://appserver.example/MobiSoft/"
					+ "BlogRe_Add?obj.uid="+uId+"&obj.bid="+BlogAdapter.datalist.get(messageId).getBid()+
					"&obj.content=" + str + "&obj.cid=3"+"&obj.btitle="+Uri.encode(BlogAdapter.datalist.get(messageId).getTitle()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null or "0" result shows the failure toast, and "1" shows the success toast and
			// clears the box; any other value shows nothing.
			if (errorCode == null || errorCode.equals("0")) {
				Toast.makeText(instance, "发表失败", Toast.LENGTH_SHORT).show();
			} else if (errorCode.equals("1")) {
				Toast.makeText(instance, "发表成功", Toast.LENGTH_SHORT).show();
				et_comments.setText("");
			}
		}

	}
	
	/**
	 * Collapses the input bar when the keyboard hides, but only in typing mode; faceShown is
	 * always true here, so GONE_VISIBLE decides.
	 */
	class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {

		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_HIDE:
				System.out.println("hint" + faceShown + GONE_VISIBLE);
				if (faceShown && GONE_VISIBLE == 1) {
					relativeLayout3.setVisibility(View.VISIBLE);
					relativeLayout2.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	}


}
