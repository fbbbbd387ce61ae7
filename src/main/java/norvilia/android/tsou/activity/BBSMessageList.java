/*
 * Lists the comments on the blog entry given by the "count" extra, an index into
 * BlogAdapter.datalist, twelve per page, in an XListView. NetUse fetches the page in the page
 * field, parses it into list and hands it to the adapter on the main thread; onLoadMore advances
 * the page and reruns it. Report posts a new comment and, on success, resets to page 1 and
 * reloads. The face grid inserts image spans into the comment box, and a switching/GONE_VISIBLE
 * pair drives the keyboard, face grid, back key and bar visibility.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

import norvilia.android.tsou.adapter.BBSMessageListAdapter;
import norvilia.android.tsou.adapter.BlogAdapter;
import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.BBSMessageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.listview.XListView.IXListViewListener;
import norvilia.android.tsou.tuils.Utils;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;
import welrono.widget.KeyboardLayout;

public class BBSMessageList extends Activity implements IXListViewListener,
		OnClickListener {

	private ImageButton btnBack;
	private BBSMessageListAdapter adapter;
	private XListView listView;
	private TextView listTitle;
	private Button btnSpeack, btnExsion;
	private ImageButton btnShare;
	private GridView gv_message_exfaces;
	private EditText mainmessage_comments;
	/**
	 * Holds the page parsed in doInBackground until onPostExecute passes it to the adapter; it is
	 * then set to null, so a later fetch that parses nothing leaves the adapter alone.
	 */
	private List<BBSMessageListBean> list;
	Context context;
	private InputMethodManager imm;
	/**
	 * 1-based page number; onLoadMore increments it, NetUse steps it back on a null response, and
	 * a successful post resets it to 1.
	 */
	private int page = 1;
	private int messageId;
	private GridViewFaceAdapter mGVFaceAdapter;
	private ImageView iv_wirte;
	private RelativeLayout layout2, layout3;
	private boolean switching = false;
	private KeyboardLayout mainView;
	String str;
	/**
	 * Static, so its value is shared across instances; 1 marks keyboard-typing mode for the
	 * keyboard-hide listener.
	 */
	private static int GONE_VISIBLE = 0;
	private Boolean faceShown = true;
	private String uId = "";
	String errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbsmessage_list);
		context = this;
		Intent intent = getIntent();
		messageId = intent.getExtras().getInt("count");
		btnBack = (ImageButton) findViewById(R.id.bbsmessage_list_back);
		btnBack.setOnClickListener(this);
		initView();
		initGridView();
		if(Utils.isConnect(context)){
			// Loads page 1, because page starts at 1.
			new NetUse().execute();			
		}
		else {
			Toast.makeText(context, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainView =  (KeyboardLayout) findViewById(R.id.keyboard_3);
		mainView.setOnkbdStateListener(new onKybdsChange());
		listTitle = (TextView) findViewById(R.id.bbsmessage_list_title);
		listTitle.setText(R.string.BBS);
		btnSpeack = (Button) findViewById(R.id.bbsmessage_list_send);
		btnSpeack.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.bbsmessage_list_back);
		btnBack.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.bbsmessage_list_listView);
		// Pulling up calls onLoadMore; onRefresh has an empty body, so a pull down fetches
		// nothing.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new BBSMessageListAdapter(this);
		gv_message_exfaces = (GridView) findViewById(R.id.bbsmessage_exfaces1);
		gv_message_exfaces.setVisibility(View.GONE);
		btnShare = (ImageButton) findViewById(R.id.bbsmessage_list_share);
		btnShare.setOnClickListener(this);
		btnExsion = (Button) findViewById(R.id.bbsmessage_list_exsion);
		btnExsion.setOnClickListener(this);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		layout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		iv_wirte = (ImageView) findViewById(R.id.bbsmessage_list_wirte);
		iv_wirte.setOnClickListener(this);
		btnSpeack.setText(R.string.send_list);

		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		mainmessage_comments = (EditText) findViewById(R.id.bbsmessage_list_comments);
		// TYPE_NULL stops the field from raising the keyboard on focus; the click listener below
		// toggles it instead.
		mainmessage_comments.setInputType(InputType.TYPE_NULL);

		mainmessage_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switching = true;
				showOrHideIMM();
			}
		});
	}

	/**
	 * 初始化表情包
	 * */
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		gv_message_exfaces.setAdapter(mGVFaceAdapter);
		gv_message_exfaces.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println("biaoqing1 " + view.getTag().toString());

				// Each face cell's tag holds its text; the span covers all of that text, so the
				// box shows the image while getText() still yields the tag text that is later
				// encoded and posted.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				// The adapter's item id is used as the drawable resource id for that face.
				Drawable d = getResources().getDrawable(
						(int) BBSMessageList.this.mGVFaceAdapter
								.getItemId(position));
				// Fixed 45x45-pixel bounds; without them an ImageSpan drawable has zero size.
				d.setBounds(0, 0, 45, 45);
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserted at the cursor's start position, not appended.
				mainmessage_comments
						.getText()
						.insert(mainmessage_comments.getSelectionStart(), ss);
				System.out.println(view.getTag());
			}
		});
	}

	/**
	 * 发表评论
	 * */
	private void refreshListData() {
		// An empty userId means no login; the user is sent to LoadOrRegister with TAG "finish" and
		// nothing is posted.
		uId = AdvDataShare.userId;
		if(uId.equals("")){
			AdvDataShare.TAG = "finish";
			Intent intent = new Intent();
			intent.setClass(this, LoadOrRegister.class);
			startActivity(intent);
			
		}else{
		if (Utils.isConnect(context)) {
			str = mainmessage_comments.getText().toString();
			try {
				// The encoded text is concatenated into Report's query string, e.g. "a b" becomes
				// "a+b".
				str = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new Report().execute();

		} else {
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
	}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Two-state toggle: when false it hides the keyboard and shows faces with a keyboard icon;
	 * when true it shows the keyboard and hides faces with the expression icon. Each call flips
	 * switching.
	 */
	private void showOrHideIMM() {
		if (switching == false) {
			GONE_VISIBLE = 0;
			imm.hideSoftInputFromWindow(btnExsion.getWindowToken(), 0);
			showFace();
			btnExsion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.keyboard));
			switching = true;
		} else {
			GONE_VISIBLE = 1;
			imm.showSoftInput(mainmessage_comments, 0);
			hideFace();
			btnExsion.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.expression));
			switching = false;
		}
	}

	private void showFace() {
		btnExsion.setTag(1);
		gv_message_exfaces.setVisibility(View.VISIBLE);
		faceShown = true;
	}

	private void hideFace() {
		btnExsion.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		faceShown = true;
	}

	private void openKeyboard() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mainmessage_comments, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean bl = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断，如果点击了返回键
			// While switching is true, Back closes the face grid and input bar instead of leaving;
			// other keys return false.
			if (switching == true) {
				gv_message_exfaces.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				switching = false;
				faceShown = true;
			} else {
				bl = super.onKeyDown(keyCode, event);
			}
		}
		return bl;
	}

	@Override
	public void onLoadMore() {
		if(Utils.isConnect(context)){
			// The page is incremented before the request; if the response is null, NetUse
			// decrements it, e.g. 2 goes to 3 and back to 2, so the next load asks for page 3
			// again.
			page++;
			new NetUse().execute();
		}
		else {
			Toast.makeText(context, R.string.waiting_no_net,
					Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bbsmessage_list_back:
			finish();
			break;
		case R.id.bbsmessage_list_send:
			refreshListData();
			break;
		case R.id.bbsmessage_list_exsion:
			showOrHideIMM();
			break;
		case R.id.bbsmessage_list_wirte:
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			openKeyboard();
			mainmessage_comments.requestFocus();
			GONE_VISIBLE = 1;
			break;

		default:
			break;
		}

	}

	/**
	 * Each run requests the page held in page at that moment, so the caller sets page before
	 * execute.
	 */
	public class NetUse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String bbsString = Protocol.getJsonData("BlogRe_List?id="
						+ BlogAdapter.datalist.get(messageId).getBid()
						+ "&size=12&page=" + page);
				// "[]" means no comments on this page; page stays advanced and list stays null, so
				// nothing changes on screen.
				if (bbsString != null && !bbsString.isEmpty() && !bbsString.equals("[]")) {
					Type listType = new TypeToken<ArrayList<BBSMessageListBean>>() {
					}.getType();
					Gson gson = new Gson();
					if (list != null) {
						list.clear();
					}
					list = gson.fromJson(bbsString, listType);

				} else if (bbsString == null) {// 没有返回: 下次加载更多再请求这一页
					page--;
				}

			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (list != null) {
				// Page 1 replaces the contents: the static adapter datalist is cleared and the
				// adapter reattached; later pages skip this and go straight to setList.
				if (page == 1) {
					BBSMessageListAdapter.datalist.clear();
					listView.setAdapter(adapter);
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Cleared so the next onPostExecute cannot resend this page.
				list = null;
			}
		}

	}

	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Query: user id, the entry's bid, the already-encoded comment, a fixed cid of 3, and
			// the entry title encoded with Uri.encode.
			errorCode = UtlJson.getMsgNum("http://appserver.example/MobiSoft/"
					+ "BlogRe_Add?obj.uid=" + uId + "&obj.bid="
					+ BlogAdapter.datalist.get(messageId).getBid()
					+ "&obj.content=" + str + "&obj.cid=3" + "&obj.btitle="
					+ Uri.encode(BlogAdapter.datalist.get(messageId).getTitle()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null or "0" result shows the failure toast; any other value but "1" shows nothing.
			if (errorCode == null || errorCode.equals("0")) {
				Toast.makeText(BBSMessageList.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
			} else if (errorCode.equals("1")) {
				Toast.makeText(BBSMessageList.this, getString(R.string.succeed), Toast.LENGTH_SHORT).show();
				mainmessage_comments.setText("");
				// Resetting to page 1 makes the reload clear the list, so the new comment shows up
				// among the first twelve.
				page = 1;
				new NetUse().execute();
			}
		}

	}

	/**
	 * Collapses the input bar when the keyboard hides in typing mode; faceShown is only ever set
	 * to true, so GONE_VISIBLE decides.
	 */
	class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {

		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_HIDE:
				if (faceShown && GONE_VISIBLE == 1) {
					layout3.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	}
}
