/*
 * Shows one news, image, job or company item in a WebView and lets a logged-in user post a comment
 * on it, open its comment list or add it to favourites. The item is picked by the "count" extra,
 * used as an index into the static datalist of one adapter, and AdvDataShare.contentSign chooses
 * which adapter; a similar chain of string checks repeats in page loading (NetUsedit), posting
 * (Report), favouriting (CollectTask) and the count refresh in onActivityResult. Background work
 * hands its results back through the shared fields commentCount, errorCode and returnCode, which
 * are read in onPostExecute or in mHandler. An emoji grid and the soft keyboard share the bottom
 * input bar, and switching and GONE_VISIBLE track which of them, and which bottom layout, is
 * showing.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.EmploymentAdapter;
import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.adapter.ImageCompanyAdapter;
import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.adapter.MainCollectionAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;
import welrono.widget.KeyboardLayout;

public class MainMessage extends Activity implements View.OnClickListener {

	/**
	 * Position of the item in the chosen adapter's datalist, not a server id; it is also passed on
	 * as "count" to the comment list screen.
	 */
	private int messageId;// 消息ID
	private TextView tv_title;// 标题
	private Button btn_return; //返回
	private Button btn_comments; //评论
	private Button btn_expression; // 表情
	private Button btn_send; //发送
	private Button btn_share;// 分享
	private Button collect_bt; //收藏

	private WebView wv_web;// 浏览器
	private EditText et_comments;// 编辑框

	private ImageView iv_wirte;
	private InputMethodManager imm;// 输入法工具
	private GridView gv_message_exfaces;// 表情
	private GridViewFaceAdapter mGVFaceAdapter;
	private KeyboardLayout  mainView; 
	private RelativeLayout relativeLayout2,relativeLayout3;
	/**
	 * Static, so its value outlives this activity. 1 means the input bar was opened for typing, so
	 * the keyboard-hide listener should fold it back to relativeLayout3; 0 while the emoji grid
	 * stands in for the keyboard.
	 */
	private static int GONE_VISIBLE = 0;
	/**
	 * Request code for the comment list; onActivityResult does not check it and refreshes the
	 * count on any return.
	 */
	private final int ForResult = 10001;
	/**
	 * True while the emoji grid is the active input. showOrHideIMM reads it to pick a direction,
	 * and Back reads it to decide whether to close the grid or leave.
	 */
	private boolean switching = false;
	/**
	 * Filled by a background request and shown on btn_comments; onPostExecute shows a null value
	 * as "0".
	 */
	private String commentCount;
	/**
	 * Copied from AdvDataShare.userId before posting or favouriting; an empty string means no one
	 * is logged in.
	 */
	private String uId = "";
	/**
	 * URL-encoded comment body. errorCode and returnCode hold the server answers for posting and
	 * favouriting.
	 */
	String commentText;
	String errorCode;
	String returnCode;
	Context context;
	private  Boolean layoutSwitched =true;
	public static final int COLLECT_DATA_END = 1001;
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so CollectTask can
	 * send COLLECT_DATA_END here to get its toast shown on that thread. Mapping of returnCode:
	 * "-1" gives delete_repeat, null or "0" gives collect_error, "1" gives collect_succeed, and
	 * any other value shows nothing.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECT_DATA_END:
				if ("-1".equals(returnCode)) {
					Toast.makeText(MainMessage.this, R.string.delete_repeat, Toast.LENGTH_SHORT).show();
				}else if (returnCode == null || returnCode.equals("0")) {
					Toast.makeText(MainMessage.this, R.string.collect_error, Toast.LENGTH_SHORT).show();
				}else if (returnCode.equals("1")) {
					Toast.makeText(MainMessage.this, R.string.collect_succeed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
		setContentView(R.layout.main_message);
		context = MainMessage.this;
		// Utils.onfinishDialog is called once NetUsedit's background work ends, whichever branch
		// it took.
		Utils.onCreateDialog(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Both getExtras and the "mainlistName" extra must be present; a missing bundle or name
		// throws here.
		messageId = bundle.getInt("count");
		// The share text is the view address ending in messageId, then three spaces, then the item
		// name.
		AdvDataShare.shareString = "http://portal.example/service/apk/view/" + messageId + "   " + getIntent().getExtras().getString("mainlistName").toString();
		// intView must run first because initGridView sets an adapter on the grid that intView
		// looks up.
		intView();
		initGridView();
	}

	// 发表评论
	private void speakView() {
		// Without a user id the user is sent to LoadOrRegister with TAG "finish" and nothing is
		// posted.
		uId = AdvDataShare.userId;
		if (uId.equals("")) {
			AdvDataShare.TAG = "finish";
			Intent intent=new Intent();
			intent.setClass(MainMessage.this, LoadOrRegister.class);
			startActivity(intent);
		}else {
			if (Utils.isConnect(context)) {
				commentText = et_comments.getText().toString();
				try {
					// Encoded so the text can be appended raw as a query value in Report; for
					// example a space becomes "+". If encoding throws, the unencoded text is sent.
					commentText = URLEncoder.encode(commentText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new Report().execute();
			} else {
				Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}


	// 初始化组件

	private void intView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_comments = (Button) findViewById(R.id.btn_comments);
		// For company items the comments button is relabelled with the collection title, and
		// onClick turns it into a favourite button.
		if (AdvDataShare.infoTyoe.equals("company")) {
			btn_comments.setText(getString(R.string.collection_title));
		}
		btn_expression = (Button) findViewById(R.id.btn_expression);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_share = (Button) findViewById(R.id.btn_share);
		collect_bt =(Button)findViewById(R.id.collect_bt);
		
		gv_message_exfaces = (GridView) findViewById(R.id.gv_message_exfaces);
		gv_message_exfaces.setVisibility(View.GONE);
		wv_web = (WebView) findViewById(R.id.wv_web);
		// 给webview设置透明背景色，防止白色闪现
		wv_web.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = wv_web.getSettings();
		// JavaScript is enabled so the loaded page can run its scripts; onLoadData sets it again
		// before loading.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);

		et_comments = (EditText) findViewById(R.id.et_comments);
		
		        iv_wirte = (ImageView) findViewById(R.id.iv_wirte);
				iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
				btn_send.setText(R.string.send_list);
				relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
			    relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
				
				// Company items get neither the comment input bar nor its collapsed layout.
				if (AdvDataShare.infoTyoe.equals("company")) {
					relativeLayout2.setVisibility(View.GONE);
					relativeLayout3.setVisibility(View.GONE);
				}
				
				mainView = (KeyboardLayout) findViewById(R.id.keyboard_1);   
				// The listener folds the input bar back when the keyboard closes; see
				// onKybdsChange.
				mainView.setOnkbdStateListener(new onKybdsChange()); 

		tv_title.setText(AdvDataShare.title);
		btn_return.setOnClickListener(this);
		btn_comments.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_wirte.setOnClickListener(this);
		collect_bt.setOnClickListener(this);
		
		// Runs only after every view has been found, because NetUsedit writes to wv_web and
		// btn_comments.
		onLoadData();

		et_comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
		        // Forcing switching to true makes showOrHideIMM take its keyboard branch, so
		        // tapping the text field always hides the emoji grid, shows the keyboard and
		        // leaves switching false.
		        switching = true;
				showOrHideIMM();
			}
		});
		
		
	}

	private void onLoadData() {

		// Offline, only a toast is shown and neither the page nor the count is loaded.
		if (Utils.isConnect(context)) {
			wv_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			wv_web.getSettings().setJavaScriptEnabled(true);
			new NetUsedit().execute();
		} else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}

	}

	// 初始化GridView
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		gv_message_exfaces.setAdapter(mGVFaceAdapter);
		gv_message_exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid cell's tag holds the emoji's text code.
				System.out.println("biaoqing " + view.getTag().toString());

				// 在光标当前位置，插入表情
				SpannableString ss = new SpannableString(view.getTag().toString());
				// The adapter's item id is used as the drawable resource id.
				Drawable d = MainMessage.this.getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));

				// Every emoji is drawn 45 by 45 pixels whatever its source size.
				d.setBounds(0, 0, 45, 45);

				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Inserted at the cursor, so an emoji can go in the middle of typed text.
				et_comments.getText().insert(et_comments.getSelectionStart(),ss);

				System.out.println(view.getTag());

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_comments:
			// Matches the relabel in intView: for company items this button favourites instead of
			// opening comments.
			if (AdvDataShare.infoTyoe.equals("company")) {
				collect();
			}else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("count", messageId);
			intent.setClass(MainMessage.this, MainMessageListActivity.class);
			intent.putExtras(bundle);
			// Started for a result so that onActivityResult refetches the count after the user may
			// have posted in the list.
			startActivityForResult(intent, ForResult);
			}
			break;
		case R.id.btn_expression:
			showOrHideIMM();
			
			break;
		case R.id.btn_send:
			speakView();
			
			break;
		case R.id.iv_wirte:
			// Swaps the collapsed bar for the input bar, forces the keyboard and sets GONE_VISIBLE
			// so the bar folds back once the keyboard hides.
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			 openKeyboard();
			 et_comments.requestFocus();
			 GONE_VISIBLE = 1;
			break;
		case R.id.collect_bt:
			collect();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Uses the same login check as speakView; the favourite request runs as a high-priority
	 * TaskManager task, and its result comes back through mHandler.
	 */
	private void collect() {
		uId = AdvDataShare.userId;
		if (uId.equals("")) {
			AdvDataShare.TAG = "finish";
			Intent intent=new Intent();
			intent.setClass(MainMessage.this, LoadOrRegister.class);
			startActivity(intent);
		}else {
			if (Utils.isConnect(context)) {
				TaskManager.getInstance().submit(new CollectTask(Task.TASK_PRIORITY_HEIGHT));
			} else {
				Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			}	
		}
	}

	/**
	 * Toggles between keyboard and emoji grid. From false it hides the keyboard, shows the grid,
	 * switches the button image to a keyboard and sets switching true; from true it does the
	 * reverse.
	 */
	private void showOrHideIMM() {
		if (!switching) {
			
		// 隐藏软键盘
		GONE_VISIBLE = 0;
		imm.hideSoftInputFromWindow(btn_expression.getWindowToken(), 0);
		showFace();
		// 切换图片
		btn_expression.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.keyboard));
		switching = true;
		} else {
			
		// 隐藏表情
			GONE_VISIBLE = 1;
		imm.showSoftInput(et_comments, 0);
		hideFace();
		// 切换图片
		btn_expression.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.expression));
		switching = false;

		}
	}

	// 表情GridView 显示

	private void showFace() {
			
		btn_expression.setTag(1);
		gv_message_exfaces.setVisibility(View.VISIBLE);
		layoutSwitched = true;
	}

	// 表情GridView 关闭

	private void hideFace() {
		
		btn_expression.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		layoutSwitched = true;
	 
	}

	// 打开键盘
	private void openKeyboard()
	 {

	 // Fetches the input manager again, then both requests the keyboard for et_comments and
	 // toggles it with SHOW_FORCED.
	 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	 imm.showSoftInput(et_comments,InputMethodManager.SHOW_FORCED);
	  
	 //强制弹出键盘

	 imm
	 .toggleSoftInput(InputMethodManager.SHOW_FORCED,
	 InputMethodManager.HIDE_IMPLICIT_ONLY);

	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while switching is true closes the emoji grid and returns to the collapsed bar,
		// skipping super so the default Back handling does not run. Keys other than Back return
		// false without reaching super.
		Boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (switching == true) {
                gv_message_exfaces.setVisibility(View.GONE);
                relativeLayout3.setVisibility(View.VISIBLE); 
                relativeLayout2.setVisibility(View.GONE);
                switching = false;
                layoutSwitched = true;
 
            } else 
                handled = super.onKeyDown(keyCode, event);       
        }
        return handled;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refetches the comment count on the main thread, choosing the endpoint and id getter by
		// contentSign: Company_DisCount with getId for ImageCompanyAdapter, News_DisCount with
		// getIid or getInfoid for the others. Collection items get a count only when their type is
		// news or image.
		try {
			if (Utils.isConnect(context)) {
				if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				} else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ ImageListAdapter.datalist.get(messageId).getIid());
				} else if (AdvDataShare.contentSign.equals("ImageCompanyAdapter")) {
					commentCount = Protocol
							.getJsonData("Company_DisCount?id="
									+ ImageCompanyAdapter.datalist.get(messageId).getId());
				}else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				}else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				}else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ EmploymentAdapter.datalist.get(messageId).getIid());
				}

				if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
					if (MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("news") 
							||MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("image")){
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainCollectionAdapter.datalist.get(messageId).getInfoid());
					}
				} 
			
			} else {
				Toast.makeText(context, R.string.waiting_no_net,
						Toast.LENGTH_SHORT).show();
			}
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}

		// If no branch ran or the request threw, commentCount still holds the value from the last
		// load.
		btn_comments.setText(commentCount);
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Builds a Fav_Add query from the user id, an info type and the item id, then sends it. For
	 * example, uid 7 with an image item whose iid is 42 gives
	 * obj.uid=7&obj.infotype=image&obj.infoid=42.
	 */
	class CollectTask extends Task{

		public CollectTask(int priority) {
			super(priority);
		}

		@Override
		protected void doTask() {
			String url_collect;
			 // Company items take their id from ImageCompanyAdapter via getId; image items from
			 // ImageListAdapter via getIid.
			 if (AdvDataShare.infoTyoe.equals("company")) {
				 url_collect = "Fav_Add?obj.uid=" + AdvDataShare.userId
							+ "&obj.infotype=" + "company" + "&obj.infoid="
							+ ImageCompanyAdapter.datalist.get(messageId).getId();
				 
			} else if (AdvDataShare.infoTyoe.equals("image")) {
				url_collect = "Fav_Add?obj.uid=" + AdvDataShare.userId
						+ "&obj.infotype=" + AdvDataShare.infoTyoe
						+ "&obj.infoid="
						+ ImageListAdapter.datalist.get(messageId).getIid();
			} else {
				String infoType;
				if ( AdvDataShare.infoTyoe == "") {
					infoType ="news";
				}else {
					infoType = AdvDataShare.infoTyoe;
				}
				// Job items are read from EmploymentAdapter; every other item from
				// MainListViewAdapter.
				if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
					url_collect = "Fav_Add?obj.uid=" + AdvDataShare.userId
							+ "&obj.infotype=" + infoType
							+ "&obj.infoid="
							+ EmploymentAdapter.datalist.get(messageId).getIid();
				} else {
					url_collect = "Fav_Add?obj.uid=" + AdvDataShare.userId
							+ "&obj.infotype=" + infoType
							+ "&obj.infoid="
							+ MainListViewAdapter.datalist.get(messageId).getIid();
				}
			}
		
			try {
				// returnCode is written on the task thread and read by mHandler after the message
				// arrives. On a connection exception no message is sent, so the user sees no
				// toast.
				returnCode = Protocol.getJsonData(url_collect);
				mHandler.sendEmptyMessage(COLLECT_DATA_END);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Loads the item page into wv_web and fetches its comment count, both picked by contentSign.
	 * Company pages load Company_Page and fetch no count.
	 */
	public class NetUsedit extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ MainListViewAdapter.datalist.get(messageId).getIid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}

			} else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ ImageListAdapter.datalist.get(messageId).getIid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ ImageListAdapter.datalist.get(messageId).getIid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("ImageCompanyAdapter")) {
				wv_web.loadUrl("http://portal.example/service/Company_Page?id="
						+ ImageCompanyAdapter.datalist.get(messageId).getId());
			} else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ MainListViewAdapter.datalist.get(messageId).getIid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ MainListViewAdapter.datalist.get(messageId).getIid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainListViewAdapter.datalist.get(messageId).getIid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ EmploymentAdapter.datalist.get(messageId).getIid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ EmploymentAdapter.datalist.get(messageId).getIid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			}else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
				// Collection entries are split by their own info type: news and image use the news
				// page and count, company uses the company page.
				if (MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("news") 
						||MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("image")){
				wv_web.loadUrl("http://portal.example/service/News_Page?id="
						+ MainCollectionAdapter.datalist.get(messageId).getInfoid());
				try {
					commentCount = Protocol
							.getJsonData("News_DisCount?id="
									+ MainCollectionAdapter.datalist.get(messageId).getInfoid());
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
				} else if (MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("company")) {
					// Hiding the button has to happen on the UI thread, so it is posted from the
					// background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_comments.setVisibility(View.GONE);
						}
					});
					wv_web.loadUrl("http://portal.example/service/Company_Page?id="
							+ MainCollectionAdapter.datalist.get(messageId).getInfoid());

				} 
			} 
			
			
			// Reached after every branch, including when no contentSign matched.
			Utils.onfinishDialog();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Company items show the collection label in place of a count.
			if (AdvDataShare.infoTyoe.equals("company")) {
				btn_comments.setText(getString(R.string.collection_title));
			}else {
			if (commentCount == null) {
				btn_comments.setText("0");
			} else {
				btn_comments.setText(commentCount);
			}
			}
			
		}

	}

	/**
	 * Posts the encoded comment with uId and the item id, using CompanyDis_Add for
	 * ImageCompanyAdapter items and NewsDis_Add for the rest. Collection entries are posted only
	 * when they are news or image items.
	 */
	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {

				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId).getIid()
								+ "&obj.content=" + commentText);
			} else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ ImageListAdapter.datalist.get(messageId).getIid()
								+ "&obj.content=" + commentText);
			} else if (AdvDataShare.contentSign.equals("ImageCompanyAdapter")) {
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/CompanyDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ ImageCompanyAdapter.datalist.get(messageId).getId()
								+ "&obj.content=" + commentText);
			}else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId).getIid()
								+ "&obj.content=" + commentText);
			}else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId).getIid()
								+ "&obj.content=" + commentText);
			}else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ EmploymentAdapter.datalist.get(messageId).getIid()
								+ "&obj.content=" + commentText);
			}else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
				if (	MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("news") 
						||MainCollectionAdapter.datalist.get(messageId).getInfotype().equals("image")){
				errorCode = UtlJson
						.getMsgNum("http://portal.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainCollectionAdapter.datalist.get(messageId).getInfoid()
								+ "&obj.content=" + commentText);
				}
			} 

			// If no branch matched, errorCode keeps its earlier value, which is null before the
			// first post.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// null or "0" means failure, "1" success and "-1" a duplicate; any other answer shows
			// nothing.
			if (errorCode == null || errorCode.equals("0")) {
				Toast.makeText(MainMessage.this, R.string.publishFailed,
						Toast.LENGTH_SHORT).show();
			} else if (errorCode.equals("1")) {
				Toast.makeText(MainMessage.this, R.string.publishedSuccessfully,
						Toast.LENGTH_SHORT).show();
				// After a successful post the field is cleared and NetUsedit reloads the page and
				// the new count.
				et_comments.setText("");
				new NetUsedit().execute();
			} else if (errorCode.equals("-1")) {
				Toast.makeText(MainMessage.this, R.string.duplicatepublication,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	 /**
	  * Listens for keyboard show and hide events from KeyboardLayout; only the hide event is acted
	  * on.
	  */
	 class onKybdsChange implements KeyboardLayout.onKybdsChangeListener   
	    {   
	       @Override
	       public void onKeyBoardStateChange(int state)   
	       {   
	        switch (state)   
	        {   
	        case KeyboardLayout.KEYBOARD_STATE_HIDE:   
	         // Folds the input bar back to relativeLayout3 only when GONE_VISIBLE is 1, so it
	         // stays open while the emoji grid replaces the keyboard.
	         if(layoutSwitched && GONE_VISIBLE == 1) {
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
