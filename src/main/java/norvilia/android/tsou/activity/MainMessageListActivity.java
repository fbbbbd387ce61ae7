/*
 * Shows the comment list for one item picked on another screen and lets a logged-in user post a
 * comment with inline face images. onCreate reads the item's list position, builds the views and
 * runs NetUse, which picks the item id from one of several static adapter lists according to
 * AdvDataShare.contentSign, fetches page 1 as JSON and binds the Gson-parsed beans to the adapter.
 * Pulling up for more runs onLoadMore, which fetches the next page through the Handler; the send
 * button runs refreshListData, which checks login and starts Report, whose result code decides the
 * toast and a reload of page 1. The fields switching, GONE_VISIBLE and keyboardSwitchAllowed are
 * shared by the click, key and keyboard listeners to keep the face grid, the soft keyboard and the
 * two bottom bars layout2 and layout3 in step.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import norvilia.android.tsou.adapter.EmploymentAdapter;
import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.adapter.MainCollectionAdapter;
import norvilia.android.tsou.adapter.MainMessageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.MainMessageListBean;
import norvilia.android.tsou.listview.XListView;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;
import norvilia.android.tsou.util.UtlJson;

import welrono.protocol.Protocol;
import welrono.widget.KeyboardLayout;

public class MainMessageListActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

	private MainMessageListAdapter adapter;
	private XListView listView;
	private KeyboardLayout mainView;

	private TextView listTitle;
	private Button btnSpeack;
	private ImageButton btnBack;
	private Button btnExsion;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private ImageView iv_wirte;
	private EditText mainmessage_comments;
	private GridView gv_message_exfaces;
	/**
	 * Set to 1 when the input bar is opened for typing and to 0 when the face grid replaces the
	 * keyboard; onKybdsChange restores the bottom bars on keyboard hide only when it is 1. Being
	 * static, its value is shared by every instance of this activity.
	 */
	private static int GONE_VISIBLE = 0;

	/**
	 * Holds the most recently parsed page; each load replaces it rather than appending to it.
	 */
	private List<MainMessageListBean> list;
	private Handler mHandler;
	/**
	 * One-based page number sent as the page query parameter, with 12 entries requested per page.
	 */
	private int page;

	private InputMethodManager imm;
	/**
	 * Written by Report.doInBackground and read in its onPostExecute.
	 */
	String errorCode;
	/**
	 * URL-encoded comment text built by refreshListData and appended to Report's request.
	 */
	String content;
	/**
	 * 表情
	 */
	private GridViewFaceAdapter mGVFaceAdapter;
	/* 分享 */
	private ImageButton btnShare;
	/**
	 * 记录消息在列表中位置
	 */
	private int messageId;
	/**
	 * 消息Id
	 */
	private String id;
	/**
	 * 用户id
	 */
	private String uId = "";

	/**
	 * True while the face grid is showing; showOrHideIMM flips it on every call.
	 */
	private boolean switching = false;
	private Boolean keyboardSwitchAllowed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainmessage_list);

		mHandler = new Handler();

		/* 消息正文 */
		Intent intent = getIntent();
		// Position of the chosen item in whichever static datalist contentSign selects; the
		// launching Intent must carry extras, since getExtras() returns null otherwise.
		messageId = intent.getExtras().getInt("count");
		id = AdvDataShare.mesageId;// 消息id
		System.out.println("   mesageId  " + id);
		page = 1;
		System.out.println("uid  " + uId);

		btnBack = (ImageButton) findViewById(R.id.mainmessage_list_back);// 返回
		btnBack.setOnClickListener(this);

		// initView must run first: it assigns gv_message_exfaces, which initGridView uses, and
		// creates the adapter that NetUse fills.
		initView();
		initGridView();
		new NetUse().execute();
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainView = (KeyboardLayout) findViewById(R.id.keyboard_2);
		// Reports soft keyboard show/hide changes to onKybdsChange.
		mainView.setOnkbdStateListener(new onKybdsChange());
		listTitle = (TextView) findViewById(R.id.mainmessage_list_title);
		listTitle.setText(R.string.message);
		btnSpeack = (Button) findViewById(R.id.mainmessage_list_send);// 发表
		btnSpeack.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.mainmessage_list_back);// 返回
		btnBack.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.mainmessage_list_listView);

		// Enables the pull-up footer that calls onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// The adapter is attached to the list only once NetUse has parsed data.
		adapter = new MainMessageListAdapter(this);

		gv_message_exfaces = (GridView) findViewById(R.id.gv_message_exfaces1);
		gv_message_exfaces.setVisibility(View.GONE);

		btnShare = (ImageButton) findViewById(R.id.mainmessage_list_share);
		btnShare.setOnClickListener(this);
		btnExsion = (Button) findViewById(R.id.mainmessage_list_exsion);
		btnExsion.setOnClickListener(this);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		layout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		iv_wirte = (ImageView) findViewById(R.id.mainmessage_list_wirte);
		iv_wirte.setOnClickListener(this);
		btnSpeack.setText(R.string.send_list);
		iv_wirte.setBackgroundResource(R.drawable.bg_comment_box);
		mainmessage_comments = (EditText) findViewById(R.id.mainmessage_list_comments);
		// TYPE_NULL keeps focus on the field from raising the soft keyboard by itself; the
		// keyboard is opened explicitly by openKeyboard and showOrHideIMM.
		mainmessage_comments.setInputType(InputType.TYPE_NULL);

		mainmessage_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forcing switching to true makes showOrHideIMM take its else branch, so tapping
				// the field always shows the keyboard, hides the grid and resets switching to
				// false.
				switching = true;
				showOrHideIMM();
			}
		});

	}

	/**
	 * 初始化表情布局
	 */
	private void initGridView() {

		mGVFaceAdapter = new GridViewFaceAdapter(this);
		gv_message_exfaces.setAdapter(mGVFaceAdapter);

		gv_message_exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each face cell's tag carries its text code, which becomes the text under the
				// image span.
				System.out.println("biaoqing1 " + view.getTag().toString());
				SpannableString spannableString = new SpannableString(view
						.getTag().toString());

				// The face adapter's item id is used as a drawable resource id.
				Drawable drawable = getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));
				// An ImageSpan draws its drawable within these bounds, so each face is shown at 45
				// by 45 pixels.
				drawable.setBounds(0, 0, 45, 45);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BOTTOM);

				// The span covers the whole code, so the field shows the image while
				// getText().toString() still yields the code text that is sent as the comment.
				spannableString.setSpan(span, 0,
						view.getTag().toString().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Inserts at the cursor position, so faces can be placed between typed characters.
				mainmessage_comments.getText()
						.insert(mainmessage_comments.getSelectionStart(),
								spannableString);

				System.out.println(view.getTag());
			}
		});

	}

	/**
	 * 获取用户输入的评论信息，与后台交互
	 */
	private void refreshListData() {

		// An empty userId means no one is logged in: the login/register screen is opened with TAG
		// set to "finish" and no request is made.
		uId = AdvDataShare.userId;
		if (uId.equals("")) {
			AdvDataShare.TAG = "finish";//判断是否登录
			Intent intent = new Intent();
			intent.setClass(this, LoadOrRegister.class);
			startActivity(intent);
		} else {
			/* 获取评论 */
			content = mainmessage_comments.getText().toString();

			try {
				// The text is concatenated into a query string, so it must be encoded; for example
				// "a b&c" becomes "a+b%26c", keeping the ampersand from starting a new parameter.
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Report reads the uId and content fields set just above.
			new Report().execute();

		}

	}

	/**
	 * Toggles between face mode (keyboard hidden, grid shown, button shows the keyboard icon) and
	 * typing mode (keyboard shown, grid hidden, button shows the face icon).
	 */
	private void showOrHideIMM() {
		if (!switching) {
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

	// 表情列表显示
	private void showFace() {
		// Tag 1 marks face mode on the button; hideFace clears it to null.
		btnExsion.setTag(1);

		gv_message_exfaces.setVisibility(View.VISIBLE);
		keyboardSwitchAllowed = true;
	}

	// 表情列表隐藏
	private void hideFace() {
		btnExsion.setTag(null);
		gv_message_exfaces.setVisibility(View.GONE);
		keyboardSwitchAllowed = true;
	}

	// 打开键盘
	private void openKeyboard() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Requests the keyboard for the comment field and then also toggles it with SHOW_FORCED.
		imm.showSoftInput(mainmessage_comments, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; any other key returns false.
		Boolean b = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In face mode, back closes the grid and returns to the collapsed bar instead of going
			// to the default handling in super.
			if (switching) {
				gv_message_exfaces.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				switching = false;
				keyboardSwitchAllowed = true;
			} else {
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}

	/**
	 * 获取消息内容列表
	 */
	public class NetUse extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Stays null when no branch matches or a connection exception is caught, which leaves
			// list unchanged.
			String result = null;
			//判断加载哪个新闻列表
			if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
				try {
					result = Protocol
							.getJsonData("NewsDis_List?id="
									+ MainListViewAdapter.datalist
											.get(messageId).getIid()
									+ "&page="
									+ page
									+ "&size=12");
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
				try {
					result = Protocol.getJsonData("NewsDis_List?id="
							+ ImageListAdapter.datalist.get(messageId).getIid()
							+ "&page=" + page + "&size=12");
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
				try {
					result = Protocol.getJsonData("NewsDis_List?id="
							+ MainListViewAdapter.datalist.get(messageId).getIid()
							+ "&page=" + page + "&size=12");
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
				try {
					result = Protocol.getJsonData("NewsDis_List?id="
							+ MainListViewAdapter.datalist.get(messageId).getIid()
							+ "&page=" + page + "&size=12");
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				try {
					result = Protocol.getJsonData("NewsDis_List?id="
							+ EmploymentAdapter.datalist.get(messageId)
									.getIid() + "&page=" + page + "&size=12");
				} catch (HttpHostConnectException e) {
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
			} else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
				// Collection entries are fetched by their info id, and only when their type is
				// "news" or "image"; other types make no request.
				if (MainCollectionAdapter.datalist
						.get(messageId).getInfotype()
						.equals("news")
						|| MainCollectionAdapter.datalist
								.get(messageId).getInfotype()
								.equals("image")) {


					try {
						result = Protocol
								.getJsonData("NewsDis_List?id="
										+ MainCollectionAdapter.datalist
												.get(messageId)
												.getInfoid() + "&page=" + page
										+ "&size=12");
					} catch (HttpHostConnectException e) {
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					}
				}

			}
			// A null body, an empty body or the literal "[]" skips parsing, so an item with no
			// comments keeps list null and no adapter is attached.
			if (result != null && !(result.isEmpty() || result.equals("[]"))) {
				Type listType = new TypeToken<ArrayList<MainMessageListBean>>() {
				}.getType();
				Gson gson = new Gson();
				// Assigned on the background thread and read by onPostExecute on the main thread.
				list = gson.fromJson(result, listType);// 获取数据
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (list != null) {
				adapter.setList(list);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Posting to the Handler created in onCreate runs this Runnable, including its network
		// call, on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The page advances before the request; the null-result branch below rolls it
				// back.
				page = page + 1;
				// 加载下一页数据，结束后执行onLoad
				if (list != null) {// 当前列表有数据
					String result = null;
					if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
						try {
							result = Protocol
									.getJsonData("http://appserver.example/service/NewsDis_List?id="
											+ MainListViewAdapter.datalist
													.get(messageId).getIid()
											+ "&page="
											+ page
											+ "&size=12");
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
					}else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
						try {
							result = Protocol
									.getJsonData("http://appserver.example/service/NewsDis_List?id="
											+ ImageListAdapter.datalist
													.get(messageId).getIid()
											+ "&page="
											+ page
											+ "&size=12");
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
					}else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
						try {
							result = Protocol
									.getJsonData("http://appserver.example/service/NewsDis_List?id="
											+ MainListViewAdapter.datalist
													.get(messageId).getIid()
											+ "&page="
											+ page
											+ "&size=12");
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
					}else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
						try {
							result = Protocol
									.getJsonData("http://appserver.example/service/NewsDis_List?id="
											+ MainListViewAdapter.datalist
													.get(messageId).getIid()
											+ "&page="
											+ page
											+ "&size=12");
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
					}else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
						try {
							result = Protocol
									.getJsonData("http://appserver.example/service/NewsDis_List?id="
											+ EmploymentAdapter.datalist
													.get(messageId).getIid()
											+ "&page="
											+ page
											+ "&size=12");
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
						}
					}else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
						if (MainCollectionAdapter.datalist
								.get(messageId).getInfotype()
								.equals("news")
								|| MainCollectionAdapter.datalist
										.get(messageId).getInfotype()
										.equals("image")) {

							try {
								result = Protocol
										.getJsonData("http://appserver.example/service/NewsDis_List?id="
												+ MainCollectionAdapter.datalist
														.get(messageId)
														.getInfoid()
												+ "&page="
												+ page
												+ "&size=12");
							} catch (HttpHostConnectException e) {
								e.printStackTrace();
							} catch (ConnectTimeoutException e) {
								e.printStackTrace();
							}
						}

					}
					
					// The new page replaces the adapter's contents instead of extending them; for
					// example, if page 2 returns 12 comments the list then shows just those 12.
					if (result != null && !(result.isEmpty() || result.equals("[]"))) {
						Type listType = new TypeToken<ArrayList<MainMessageListBean>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(result, listType);// 获取数据
						if (list != null) {
							adapter.setList(list);
							adapter.notifyDataSetChanged();

						} else {
							// Shown when Gson yields null for a non-empty body.
							Toast.makeText(MainMessageListActivity.this,
									"暂时没有数据", Toast.LENGTH_SHORT).show();
						}
					} else if (result == null) {// 没有返回: 下次加载更多再请求这一页
						page = page - 1;
					}

				}
				// Always called so the footer's loading state ends whether or not data arrived.
				onLoad();
			}
		});
	}

	private void onLoad() {
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.mainmessage_list_exsion:// 表情按钮
			showOrHideIMM();
			break;
		case R.id.mainmessage_list_send:// 发送评论
			refreshListData();
			break;
		case R.id.mainmessage_list_wirte:// 写评论
			// Swaps the collapsed bar for the input bar, raises the keyboard and marks typing mode
			// so a later keyboard hide collapses the bar again.
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			openKeyboard();
			mainmessage_comments.requestFocus();
			GONE_VISIBLE = 1;
			break;
		case R.id.mainmessage_list_back:// 返回
			Intent intent0 = new Intent();
			// Returns result code 20 to the caller before closing.
			setResult(20, intent0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 评论信息发送任务
	 */
	public class Report extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Uses the same contentSign selection as NetUse to pick the commented item's id; when
			// no branch matches, errorCode keeps its previous value.
			if (AdvDataShare.contentSign.equals("MainListViewAdapter")) {
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId)
										.getIid() + "&obj.content=" + content);
			}else if (AdvDataShare.contentSign.equals("ImageListAdapter")) {
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ ImageListAdapter.datalist.get(messageId)
										.getIid() + "&obj.content=" + content);
			}else if (AdvDataShare.contentSign.equals("MainSearchActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId)
										.getIid() + "&obj.content=" + content);
			}else if (AdvDataShare.contentSign.equals("ChannelActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainListViewAdapter.datalist.get(messageId)
										.getIid() + "&obj.content=" + content);
			}else if (AdvDataShare.contentSign.equals("EmploymentActivity")) {
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ EmploymentAdapter.datalist.get(messageId)
										.getIid() + "&obj.content=" + content);
			}else if (AdvDataShare.contentSign.equals("MainCollectionAdapter")) {
				if (MainCollectionAdapter.datalist
						.get(messageId).getInfotype()
						.equals("news")
						|| MainCollectionAdapter.datalist
								.get(messageId).getInfotype()
								.equals("image")) {
					
				errorCode = UtlJson
						.getMsgNum("http://appserver.example/service/NewsDis_Add?obj.uid="
								+ uId
								+ "&obj.iid="
								+ MainCollectionAdapter.datalist.get(messageId)
										.getInfoid() + "&obj.content=" + content);
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// The server code is read as a string: null or "0" is failure, "1" success, "-1" a
			// duplicate post; any other value shows nothing.
			if (errorCode == null || errorCode.equals("0")) {// 发表失败
				Toast.makeText(MainMessageListActivity.this,
						R.string.publishFailed, Toast.LENGTH_SHORT).show();
			} else if (errorCode.equals("1")) {// 发表成功
				Toast.makeText(MainMessageListActivity.this,
						R.string.publishedSuccessfully, Toast.LENGTH_SHORT)
						.show();
				// On success the field is cleared and page 1 is fetched again from the start.
				mainmessage_comments.setText("");
				page = 1;
				new NetUse().execute();

				// This runs on the main thread before the new NetUse task can post back, so the
				// old rows are cleared first and refilled when that task finishes.
				if (list != null) {
					if (adapter.getCount() > 0) {
						adapter.removeMyList();
					}

					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}

			} else if (errorCode.equals("-1")) {// 重复发表
				Toast.makeText(MainMessageListActivity.this,
						R.string.duplicatepublication, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * 监听软键盘状态变化
	 */
	class onKybdsChange implements KeyboardLayout.onKybdsChangeListener {
		@Override
		public void onKeyBoardStateChange(int state) {
			// Only the hide event is handled; it collapses the input bar after typing, but not in
			// face mode, where GONE_VISIBLE is 0.
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_HIDE:// 键盘隐藏
				if (keyboardSwitchAllowed == true && GONE_VISIBLE == 1) {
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
