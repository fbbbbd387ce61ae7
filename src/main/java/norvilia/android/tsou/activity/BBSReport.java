/*
 * A form screen that sends a blog post or a feedback message, chosen by the shared
 * AdvDataShare.TAG: "BbsReport" hides the contact row and posts to "Blog_Add", while "Feedback"
 * shows it and posts to "Sug_Add". The report button puts the typed fields into a URL-encoded
 * query in sBuilder, and NetUse sends it off the UI thread and toasts the reply kept in
 * reportCode. The face button switches between the soft keyboard and a grid of faces. GONE_VISIBLE
 * records which text field was touched last, and a picked face is inserted into that field as an
 * image span.
 */
package norvilia.android.tsou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.adapter.GridViewFaceAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class BBSReport extends Activity {
	private Button reportButton, btnex;
	private EditText phone, titleEditText, contentEditText;
	private TextView headView, chooseExces, title, content;
	private ImageButton btnBack;
	private RelativeLayout contact;
	Context context;
	private StringBuilder sBuilder;
	private String reportCode;
	/**
	 * False while the keyboard is the active input; showOrHideIMM flips it on each face-button
	 * press.
	 */
	private boolean switching = false;
	private InputMethodManager imm;
	private GridView exfaces;
	private GridViewFaceAdapter mGVFaceAdapter;
	/**
	 * Static, so all instances of this screen share one value and it outlives any one of them; the
	 * touch listeners set 0 for the title field and 1 for the content field.
	 */
	private static int GONE_VISIBLE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_report);
		context = this;
		init();
		btnBack = (ImageButton) findViewById(R.id.bbs_report_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returning false lets the EditText still handle the touch, so it gains focus and a cursor
		// for a later face insert.
		titleEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GONE_VISIBLE = 0;
				openKeyboard();
				return false;
			}
		});
		contentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GONE_VISIBLE = 1;
				openKeyboard1();
				return false;
			}
		});
		btnex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘 显示表情radioButton
				showOrHideIMM();
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isConnect(context)) {
					// Any TAG other than "BbsReport" ("finish" after a login from here) or
					// "Feedback" makes this button do nothing.
					if (AdvDataShare.TAG.equals("BbsReport") || AdvDataShare.TAG.equals("finish")) {
						// An empty userId means nobody is signed in, so the typed text stays in
						// the form and nothing is sent until after login.
						if (AdvDataShare.userId.equals("")) {
							// TAG is set to "finish" before opening login, so that the login
							// closes itself and returns to this form.
							AdvDataShare.TAG = "finish";
							Intent intent = new Intent();
							intent.setClass(BBSReport.this,
									LoadOrRegister.class);
							startActivity(intent);
						} else {
							// NetUse posts only for "BbsReport".
							AdvDataShare.TAG = "BbsReport";
							String tt = titleEditText.getText().toString();
							String cont = contentEditText.getText().toString();
							// A new builder on each press keeps a second press from appending to
							// the first query; NetUse reads this field after the press.
							sBuilder = new StringBuilder();
							sBuilder.append("?obj.uid=");
							sBuilder.append(AdvDataShare.userId);
							sBuilder.append("&obj.chid=");
							// typeid is the channel index that BlogListActivity set as page *
							// PAGECOUNT + num, so the post goes to the channel whose list opened
							// this screen.
							sBuilder.append(MainHomeActivity.channelBean.get(
									AdvDataShare.typeid).getChid());
							sBuilder.append("&obj.cid=");
							sBuilder.append("3");
							try {
								sBuilder.append("&obj.title=");
								// URLEncoder with UTF-8 escapes the user text for the query, e.g.
								// a title "a b&c" becomes "a+b%26c", so an '&' typed by the user
								// cannot start a new parameter.
								sBuilder.append(URLEncoder.encode(tt, "UTF-8"));
								sBuilder.append("&obj.content=");
								sBuilder.append(URLEncoder
										.encode(cont, "UTF-8"));
							} catch (Exception e) {
								e.printStackTrace();
							}

							new NetUse().execute();
						}
					} else if (AdvDataShare.TAG.equals("Feedback")) {
						String tt = titleEditText.getText().toString();
						String cont = contentEditText.getText().toString();
						// The feedback query carries no uid or chid, only the phone text as
						// relation, so this branch needs no login.
						sBuilder = new StringBuilder();
						sBuilder.append("?obj.cid=");
						sBuilder.append("3");
						sBuilder.append("&obj.relation=");
						try {
							sBuilder.append(URLEncoder.encode(phone.getText()
									.toString(), "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							sBuilder.append("&obj.title=");
							sBuilder.append(URLEncoder.encode(tt, "UTF-8"));
							sBuilder.append("&obj.content=");
							sBuilder.append(URLEncoder.encode(cont, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						new NetUse().execute();
					}
				} else {
					Toast.makeText(context, R.string.waiting_no_net,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void init() {
		contact = (RelativeLayout) this.findViewById(R.id.contact);
		// Any other TAG leaves the contact row at the visibility the layout gives it.
		if (AdvDataShare.TAG.equals("BbsReport")) {
			contact.setVisibility(View.GONE);
		} else if (AdvDataShare.TAG.equals("Feedback")) {
			contact.setVisibility(View.VISIBLE);
		}
		phone = (EditText) findViewById(R.id.phone);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		reportButton = (Button) this.findViewById(R.id.bbs_report_report);
		reportButton.setText(R.string.BBS_write);
		headView = (TextView) this.findViewById(R.id.bbs_report_head);
		chooseExces = (TextView) this.findViewById(R.id.bbs_report_check);
		chooseExces.setText(R.string.choose_expres);
		headView.setText(R.string.BBS_report);
		title = (TextView) this.findViewById(R.id.bbs_report_title);
		title.setText(R.string.BBS_title);
		content = (TextView) this.findViewById(R.id.bbs_report_cotent);
		content.setText(R.string.BBS_content);
		titleEditText = (EditText) this.findViewById(R.id.bbs_report_titleET);
		contentEditText = (EditText) this
				.findViewById(R.id.bbs_report_cotentET);
		exfaces = (GridView) this.findViewById(R.id.bbs_report_exfaces);
		exfaces.setVisibility(View.GONE);
		btnex = (Button) this.findViewById(R.id.bbs_report_ex);
	}

	private void showOrHideIMM() {
		// First press: hide the keyboard and show the face grid; second press: reopen the keyboard
		// and hide the grid.
		if (!switching) {
			imm.hideSoftInputFromWindow(btnex.getWindowToken(), 0);
			showFace();
			switching = true;
		} else {
			openKeyboard();
			hideFace();
			switching = false;
		}
	}

	private void showFace() {
		initGridView();// 初始化表情
		btnex.setTag(1);
		exfaces.setVisibility(View.VISIBLE);
	}

	private void hideFace() {
		btnex.setTag(null);
		exfaces.setVisibility(View.GONE);
	}

	// 打开软键盘
	private void openKeyboard() {
		// Always aims at titleEditText, also when showOrHideIMM reopens the keyboard after the
		// content field was in use; toggleSoftInput with SHOW_FORCED then forces the keyboard up.
		imm.showSoftInput(titleEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	// 打开软键盘
	private void openKeyboard1() {
		imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	// 加载表情
	private void initGridView() {
		// A new adapter and click listener are set each time the grid is shown.
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		exfaces.setAdapter(mGVFaceAdapter);
		exfaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("biaoqing " + view.getTag().toString());
				// The tapped cell's tag text is the face's code, and the span covers the whole
				// code, so the field shows a 45x45 image while its text, and so the sent title or
				// content, keeps the code characters.
				SpannableString ss = new SpannableString(view.getTag()
						.toString());
				Drawable d = getResources().getDrawable(
						(int) mGVFaceAdapter.getItemId(position));
				d.setBounds(0, 0, 45, 45);
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				ss.setSpan(span, 0, view.getTag().toString().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Only 0 and 1 are ever assigned, so a face always goes in at the cursor of one of
				// the two fields.
				if (GONE_VISIBLE == 0) {
					titleEditText.getText().insert(
							titleEditText.getSelectionStart(), ss);
				} else if (GONE_VISIBLE == 1) {
					contentEditText.getText().insert(
							contentEditText.getSelectionStart(), ss);
				}

				System.out.println(view.getTag());
			}
		});
	}

	public class NetUse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// The request is the name plus sBuilder, e.g.
			// "Blog_Add?obj.uid=…&obj.chid=…&obj.cid=3&obj.title=…&obj.content=…"; a TAG matching
			// neither branch, or a caught connect error, leaves reportCode as it was.
			if (AdvDataShare.TAG.equals("BbsReport")) {
				try {
					// If the connection fails, getJsonData returns null.
					reportCode = Protocol.getJsonData("Blog_Add"
							+ sBuilder.toString());
				} catch (HttpHostConnectException httpE) {
					httpE.printStackTrace();
				} catch (ConnectTimeoutException connE) {
					connE.printStackTrace();
				}

			} else if (AdvDataShare.TAG.equals("Feedback")) {
				try {
					reportCode = Protocol.getJsonData("Sug_Add"
							+ sBuilder.toString());
				} catch (HttpHostConnectException httpE) {
					httpE.printStackTrace();
				} catch (ConnectTimeoutException connE) {
					connE.printStackTrace();
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// "1" shows success and closes the screen; "0", and null when the server was not
			// reached, show failure. Any other value shows nothing.
			if (reportCode == null || "0".equals(reportCode)) {
				Toast.makeText(BBSReport.this, getString(R.string.fail),
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(reportCode)) {
				Toast.makeText(BBSReport.this, getString(R.string.succeed),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
